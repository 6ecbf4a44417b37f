-- Stand-in data for the CSSSqlServer.asmx web service stand-in: the core tables (login, settings, main menu,
-- tasks and messages) in SQL Server syntax that H2 accepts in MSSQLServer mode.
-- Types follow how the app reads the columns: BIT for Boolean.parseBoolean, INT for Integer.parseInt,
-- DATETIME for dates, DECIMAL for Float.parseFloat, NVARCHAR otherwise. Every table has an itemid identity.
-- NCHAR columns are blank-padded, so an empty value reaches the app as spaces (trimmed to "") rather than
-- as an empty element ("anyType{}").

CREATE TABLE users (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    usercode NVARCHAR(50) NOT NULL,
    name NVARCHAR(100) NOT NULL DEFAULT '',
    password NVARCHAR(200) NOT NULL DEFAULT '',
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    level INT NOT NULL DEFAULT 0,
    email NVARCHAR(100) NOT NULL DEFAULT '',
    suspend BIT NOT NULL DEFAULT 0,
    systemuser BIT NOT NULL DEFAULT 1,
    proxyusercode NVARCHAR(50) NULL,
    proxybegin DATETIME NULL,
    proxyend DATETIME NULL,
    pooldmessagedisplay INT NOT NULL DEFAULT 30
);

-- Remote captions: one column per culture; DBHelper.getCaption selects [<culture>] AS caption by control.
CREATE TABLE caption (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    control NVARCHAR(100) NOT NULL,
    [en-AU] NVARCHAR(400) NULL,
    [zh-CN] NVARCHAR(400) NULL,
    [ms-MY] NVARCHAR(400) NULL
);

-- Main menu rows. The first character of sequence is the group: 1 inbox, 2 outbox, 3 message, 4 dashboard.
CREATE TABLE mobileappmodule (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    sequence NVARCHAR(10) NOT NULL,
    titlecode NVARCHAR(50) NOT NULL,
    app NCHAR(10) NOT NULL DEFAULT '',
    modulepass NCHAR(20) NOT NULL DEFAULT '',
    icon NVARCHAR(50) NOT NULL DEFAULT '',
    activity NVARCHAR(50) NOT NULL,
    badgeview BIT NOT NULL DEFAULT 0,
    taskdoc NCHAR(10) NOT NULL DEFAULT '',
    productseries NVARCHAR(10) NOT NULL DEFAULT 'BASIC'
);

-- Installed applications (CashBank also reads lower(app)+'trnxmain' table names from here).
CREATE TABLE sysmenu (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    app NVARCHAR(10) NOT NULL,
    appdscp NVARCHAR(100) NOT NULL DEFAULT '',
    active BIT NOT NULL DEFAULT 1
);

CREATE TABLE usergroup (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    usercode NVARCHAR(50) NOT NULL,
    groupcode NVARCHAR(50) NOT NULL
);

CREATE TABLE groupmodule (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    groupcode NVARCHAR(50) NOT NULL,
    modulecode NVARCHAR(50) NOT NULL
);

-- Running numbers: lasttm (TaskEntry proposal), lastte (task entry docno), lastti (task id), lastwo (work order docno).
CREATE TABLE sysconfig (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    lasttm INT NOT NULL DEFAULT 0,
    lastte INT NOT NULL DEFAULT 0,
    lastti INT NOT NULL DEFAULT 0,
    lastwo INT NOT NULL DEFAULT 0
);

CREATE TABLE company (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    compname NVARCHAR(100) NOT NULL DEFAULT ''
);

CREATE TABLE usercomp (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    usercode NVARCHAR(50) NOT NULL,
    compcode NVARCHAR(20) NOT NULL
);

CREATE TABLE userdept (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    usercode NVARCHAR(50) NOT NULL,
    deptcode NVARCHAR(50) NOT NULL
);

-- One row per assignment of a task (owner usercode, assignee or observer assignuser).
CREATE TABLE potasks (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    modulepage NVARCHAR(100) NOT NULL DEFAULT '',
    taskid INT NOT NULL,
    taskdoc NVARCHAR(10) NOT NULL DEFAULT '',
    jobdocument NVARCHAR(100) NOT NULL DEFAULT '',
    jobtitle NVARCHAR(200) NOT NULL DEFAULT '',
    statussql NVARCHAR(500) NOT NULL DEFAULT '',
    datesubmit DATETIME NOT NULL DEFAULT GETDATE(),
    datetarget DATETIME NULL,
    priority INT NOT NULL DEFAULT 0,
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    usercode NVARCHAR(50) NOT NULL DEFAULT '',
    assigndept NVARCHAR(50) NOT NULL DEFAULT '',
    assignuser NVARCHAR(50) NOT NULL DEFAULT '',
    taskclose BIT NOT NULL DEFAULT 0,
    assignrole INT NOT NULL DEFAULT 1,
    useradd NVARCHAR(50) NOT NULL DEFAULT ''
);

-- A user has seen a task (Inbox/Outbox insert it as VALUES (taskid, usercode), without a column list).
CREATE TABLE potasksnotice (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    taskid INT NOT NULL,
    usercode NVARCHAR(50) NOT NULL
);

-- itemid must be the first column, and there must be no usercode column (SystemProcedure.subMessageZone).
CREATE TABLE messagelog (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    taskid INT NOT NULL,
    datesubmit DATETIME NOT NULL DEFAULT GETDATE(),
    sender NVARCHAR(100) NOT NULL DEFAULT '',
    receiver NVARCHAR(100) NOT NULL DEFAULT '',
    header NVARCHAR(200) NOT NULL DEFAULT '',
    action NVARCHAR(200) NOT NULL DEFAULT '',
    message NVARCHAR(4000) NOT NULL DEFAULT ''
);

CREATE TABLE messageread (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    messageid INT NOT NULL,
    usercode NVARCHAR(50) NOT NULL
);

CREATE TABLE requestjournal (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    register DATETIME NOT NULL DEFAULT GETDATE(),
    complete DATETIME NULL,
    usercode NVARCHAR(50) NOT NULL DEFAULT '',
    app NVARCHAR(20) NOT NULL DEFAULT '',
    applicationdscp NVARCHAR(100) NOT NULL DEFAULT '',
    modulecode NVARCHAR(50) NOT NULL DEFAULT '',
    moduledscp NVARCHAR(100) NOT NULL DEFAULT '',
    editmode NVARCHAR(50) NOT NULL DEFAULT '',
    compcode NVARCHAR(20) NOT NULL DEFAULT '',
    branchcode NVARCHAR(20) NOT NULL DEFAULT '',
    deptcode NVARCHAR(50) NOT NULL DEFAULT ''
);
