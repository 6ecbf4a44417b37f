-- Stand-in tables for the work order (WorkOrder, redworkordermain) and customer service event
-- (RedhdCustomerService, redhdeventmain) screens: their phases' lots, event types and defect codes,
-- the help desk settings and the attachment counts. Columns read by name without a guard are NOT NULL.
-- The tables other screens also read (redlotinfo, itemdir, attachfile2, attachimage3) are made only
-- if no earlier file made them.

-- One row per taskid; the parent document of a work order is 'CS' + the event's docno.
CREATE TABLE redworkordermain (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    docno INT NOT NULL,
    taskid INT NOT NULL,
    dateentry DATETIME NOT NULL DEFAULT GETDATE(),
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    lotid INT NOT NULL DEFAULT 0,
    lotno NVARCHAR(50) NOT NULL DEFAULT '',
    lotaddress NVARCHAR(200) NOT NULL DEFAULT '',
    contactname NVARCHAR(100) NOT NULL DEFAULT '',
    liability INT NOT NULL DEFAULT 0,
    remarks NVARCHAR(400) NOT NULL DEFAULT '',
    status INT NOT NULL DEFAULT 0,
    eventclose BIT NOT NULL DEFAULT 0,
    eventtype NVARCHAR(100) NOT NULL DEFAULT '',
    eventdscp NVARCHAR(1000) NOT NULL DEFAULT '',
    defectcode NVARCHAR(100) NOT NULL DEFAULT '',
    defectlocation NVARCHAR(200) NOT NULL DEFAULT '',
    estimatecost DECIMAL(18,2) NOT NULL DEFAULT 0,
    severity INT NOT NULL DEFAULT 0,
    priority INT NOT NULL DEFAULT 0,
    parentdocument NVARCHAR(50) NOT NULL DEFAULT '',
    purreqid INT NOT NULL DEFAULT 0,
    purreqdocno INT NOT NULL DEFAULT 0,
    mtrdspid INT NOT NULL DEFAULT 0,
    mtrdspdocno INT NOT NULL DEFAULT 0,
    void BIT NOT NULL DEFAULT 0,
    datetarget DATETIME NULL,
    datetargetorg DATETIME NULL,
    datecomplete DATETIME NULL,
    datecancel DATETIME NULL,
    dateclose DATETIME NULL,
    dateedit DATETIME NULL,
    deptadd NVARCHAR(50) NOT NULL DEFAULT '',
    oicadd NVARCHAR(50) NOT NULL DEFAULT '',
    oicedit NVARCHAR(50) NOT NULL DEFAULT ''
);

-- Customer service events: one row per taskid; status 0 new, 1 in progress, 2 completed, 3 canceled, 4 unresolvable.
CREATE TABLE redhdeventmain (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    docno INT NOT NULL,
    taskid INT NOT NULL,
    dateentry DATETIME NOT NULL DEFAULT GETDATE(),
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    lotid INT NOT NULL DEFAULT 0,
    lotno NVARCHAR(50) NOT NULL DEFAULT '',
    lotaddress NVARCHAR(200) NOT NULL DEFAULT '',
    contactname NVARCHAR(100) NOT NULL DEFAULT '',
    status INT NOT NULL DEFAULT 0,
    eventclose BIT NOT NULL DEFAULT 0,
    eventtype NVARCHAR(100) NOT NULL DEFAULT '',
    eventdscp NVARCHAR(1000) NOT NULL DEFAULT '',
    defectcode NVARCHAR(100) NOT NULL DEFAULT '',
    defectlocation NVARCHAR(200) NOT NULL DEFAULT '',
    severity INT NOT NULL DEFAULT 0,
    priority INT NOT NULL DEFAULT 0,
    datetarget DATETIME NULL,
    datetargetorg DATETIME NULL,
    datecomplete DATETIME NULL,
    datecancel DATETIME NULL,
    dateclose DATETIME NULL,
    dateedit DATETIME NULL,
    deptadd NVARCHAR(50) NOT NULL DEFAULT '',
    oicadd NVARCHAR(50) NOT NULL DEFAULT '',
    oicedit NVARCHAR(50) NOT NULL DEFAULT ''
);

-- Help desk settings (single row).
CREATE TABLE redhdconfig (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    autoclosetask BIT NOT NULL DEFAULT 0
);

-- Lots of a phase (deptcode).
CREATE TABLE IF NOT EXISTS redlotinfo (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    deptcode NVARCHAR(50) NOT NULL,
    lotno NVARCHAR(50) NOT NULL
);

-- Code lists by itemgroup (REDHDEVENTTYPE, DEFECTCODE, ...).
CREATE TABLE IF NOT EXISTS itemdir (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    itemgroup NVARCHAR(50) NOT NULL,
    itemdscp NVARCHAR(200) NOT NULL
);

CREATE TABLE IF NOT EXISTS attachfile2 (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    taskid INT NOT NULL,
    filedscp NVARCHAR(200) NOT NULL DEFAULT '',
    filename NVARCHAR(200) NOT NULL DEFAULT '',
    usercode NVARCHAR(50) NOT NULL DEFAULT '',
    datepost DATETIME NOT NULL DEFAULT GETDATE()
);

CREATE TABLE IF NOT EXISTS attachimage3 (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    taskid INT NOT NULL
);
