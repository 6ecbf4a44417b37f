-- Stand-in tables of the leave screens (LeaveSubmission, LeaveApproval, LeaveCalendar).
-- Column names are the ones the app sends, including carryforwarperiod. hrlmleavetrnx has no workday column and
-- hrlmeventleave no staffid, datebegin, dateend or datevoid: the grids join the two tables and name these
-- columns unqualified. remarks, clinicname and medicalcertno are NCHAR so that an empty value reaches the
-- app as spaces (trimmed to "") rather than as an empty element.

CREATE TABLE employee (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    usercode NVARCHAR(50) NOT NULL DEFAULT '',
    compcode NVARCHAR(20) NOT NULL,
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    name NVARCHAR(100) NOT NULL,
    dateemploy DATETIME NOT NULL,
    dateconfirm DATETIME NULL,
    dateterminate DATETIME NULL,
    calendar NVARCHAR(20) NOT NULL DEFAULT ''
);

-- leavecommence 1 = entitlement from the employment date, otherwise from the confirmation date;
-- carryforwarperiod = last month in which the carried-forward leave may be used (0 = no expiry).
CREATE TABLE hrlmsetting (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    leavecommence INT NOT NULL DEFAULT 1,
    proratamonths INT NOT NULL DEFAULT 12,
    carryforwarperiod INT NOT NULL DEFAULT 0
);

-- HR companies and their last leave submission number (document numbers have 8 digits).
CREATE TABLE hrcompcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    lastls INT NOT NULL DEFAULT 0
);

CREATE TABLE deptcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    deptcode NVARCHAR(50) NOT NULL,
    deptdscp NVARCHAR(100) NOT NULL DEFAULT ''
);

CREATE TABLE reportchain (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    usercode NVARCHAR(50) NOT NULL,
    reportto NVARCHAR(50) NOT NULL
);

-- Event leave of a company, one row per leavetype 3 to 7 (read by position after ORDER BY leavetype);
-- workday = counted on working days only.
CREATE TABLE hrlmeventleave (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    leavetype INT NOT NULL,
    leavedays DECIMAL(9,2) NOT NULL,
    workday BIT NOT NULL DEFAULT 1
);

-- Annual leave entries: inputtype 1 entitlement and 2 carry-forward (dated 1 January), 3 addition, >3 adjustment.
CREATE TABLE hrlmannualleave (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    staffid INT NOT NULL,
    dateentry DATETIME NOT NULL,
    inputtype INT NOT NULL,
    leavedays DECIMAL(9,2) NOT NULL
);

-- Leave applications. taskstage 0 new, 1 submitted, 3 approved, 5 rejected, 6 void; status 0 new, 1 submitted,
-- 2 approved, 3 void.
CREATE TABLE hrlmleavetrnx (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    docno INT NOT NULL,
    staffid INT NOT NULL,
    name NVARCHAR(100) NOT NULL DEFAULT '',
    taskid INT NOT NULL,
    leavetype INT NOT NULL,
    leavedscp NVARCHAR(100) NOT NULL DEFAULT '',
    remarks NCHAR(200) NOT NULL DEFAULT '',
    clinicname NCHAR(100) NULL,
    medicalcertno NCHAR(50) NULL,
    datebegin DATETIME NOT NULL,
    dateend DATETIME NOT NULL,
    leavedays DECIMAL(9,2) NOT NULL,
    halfday BIT NOT NULL DEFAULT 0,
    taskstage INT NOT NULL DEFAULT 0,
    status INT NOT NULL DEFAULT 0,
    dateinput DATETIME NOT NULL DEFAULT GETDATE(),
    oicadd NVARCHAR(50) NOT NULL DEFAULT '',
    oicsubmit NVARCHAR(50) NOT NULL DEFAULT '',
    datesubmit DATETIME NULL,
    oicedit NVARCHAR(50) NULL,
    dateedit DATETIME NULL,
    oicapprove NVARCHAR(50) NULL,
    dateapprove DATETIME NULL,
    datevoid DATETIME NULL
);

-- Working calendars: exactly one row per code and date.
CREATE TABLE calendardata (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    code NVARCHAR(20) NOT NULL,
    date DATETIME NOT NULL,
    workday BIT NOT NULL,
    holiday BIT NOT NULL
);
