-- Tables of the task screens: TaskEntry's task record and settings, and the attachments
-- that TaskEntry, WorkOrder and FileDownload count and list. Types follow how the app reads them.

-- One row per task entry (taskid = potasks.taskid). Columns the app reads without a guard are NOT NULL;
-- parentdocument, code1/2, numinfo1/2, dateinfo1/2, datetargetorg and datecomplete are read only when present.
CREATE TABLE tmtaskmain (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    docno INT NOT NULL,
    taskid INT NOT NULL,
    dateentry DATETIME NOT NULL DEFAULT GETDATE(),
    parentdocument NVARCHAR(50) NULL,
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    code1 NVARCHAR(100) NULL,
    code2 NVARCHAR(100) NULL,
    numinfo1 DECIMAL(18,2) NULL,
    numinfo2 DECIMAL(18,2) NULL,
    dateinfo1 DATETIME NULL,
    dateinfo2 DATETIME NULL,
    tasktype NVARCHAR(100) NOT NULL DEFAULT '',
    tasktitle NVARCHAR(200) NOT NULL DEFAULT '',
    taskdscp NVARCHAR(4000) NOT NULL DEFAULT '',
    severity INT NOT NULL DEFAULT 0,
    priority INT NOT NULL DEFAULT 0,
    status INT NOT NULL DEFAULT 0,
    taskclose BIT NOT NULL DEFAULT 0,
    datetarget DATETIME NULL,
    datetargetorg DATETIME NULL,
    datecomplete DATETIME NULL,
    datecancel DATETIME NULL,
    dateclose DATETIME NULL,
    void BIT NOT NULL DEFAULT 0,
    deptadd NVARCHAR(50) NOT NULL DEFAULT '',
    oicadd NVARCHAR(50) NOT NULL DEFAULT '',
    dateedit DATETIME NULL,
    oicedit NVARCHAR(50) NULL
);

-- Task entry settings (first row): labels of the free fields, and whether a completed/canceled task closes itself.
CREATE TABLE tmconfig (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    captioncode1 NVARCHAR(50) NOT NULL DEFAULT '',
    captioncode2 NVARCHAR(50) NOT NULL DEFAULT '',
    captionnuminfo1 NVARCHAR(50) NOT NULL DEFAULT '',
    captionnuminfo2 NVARCHAR(50) NOT NULL DEFAULT '',
    captiondateinfo1 NVARCHAR(50) NOT NULL DEFAULT '',
    captiondateinfo2 NVARCHAR(50) NOT NULL DEFAULT '',
    autoclosetask BIT NOT NULL DEFAULT 0
);

-- Files attached to a task; FileDownload opens <service host>/<CSS folder>/Documents/<filename>.
CREATE TABLE IF NOT EXISTS attachfile2 (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    taskid INT NOT NULL,
    filedscp NVARCHAR(200) NOT NULL DEFAULT '',
    filename NVARCHAR(200) NOT NULL,
    usercode NVARCHAR(50) NOT NULL DEFAULT '',
    datepost DATETIME NOT NULL DEFAULT GETDATE()
);

-- Images attached to a task (only counted by the app).
CREATE TABLE IF NOT EXISTS attachimage3 (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    taskid INT NOT NULL,
    filename NVARCHAR(200) NOT NULL DEFAULT ''
);
