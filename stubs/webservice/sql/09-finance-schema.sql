-- Finance dashboards: CashBank, PaymentCollection(+Zoom), DebtAgingSummary(+Zoom),
-- AccountsPayableSummary(+Zoom). Tables other screens share (accompcode, filterset, the trnxmain tables,
-- the dept tables) are made IF NOT EXISTS, with every column the finance and sales screens read.
-- CashBank unions lower(sysmenu.app)+'trnxmain' for every such table: each needs the columns below.

-- The company of each accounting module, with the date its general ledger starts.
CREATE TABLE IF NOT EXISTS accompcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    glcommence DATETIME NULL
);

CREATE TABLE IF NOT EXISTS glchart (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    acctno NVARCHAR(20) NOT NULL,
    acctname NVARCHAR(100) NOT NULL,
    header BIT NOT NULL DEFAULT 0,
    acctlink INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS glfinyear (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    yearbegin DATETIME NOT NULL,
    yearend DATETIME NOT NULL
);

-- General ledger lines: amount is debit + / credit -, balance the part not yet offset.
-- acctlink: 2 cash/bank, 3 debtor, 4 creditor.
CREATE TABLE IF NOT EXISTS gltrnxmain (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    source NVARCHAR(10) NOT NULL DEFAULT '',
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    acctno NVARCHAR(20) NOT NULL,
    acctname NVARCHAR(100) NOT NULL DEFAULT '',
    acctlink INT NOT NULL DEFAULT 0,
    docno NVARCHAR(20) NOT NULL,
    refno NVARCHAR(50) NOT NULL DEFAULT '',
    manualno NVARCHAR(50) NOT NULL DEFAULT '',
    partyname NVARCHAR(100) NOT NULL DEFAULT '',
    itemdscp NVARCHAR(200) NULL,
    datetrnx DATETIME NULL,
    dateacct DATETIME NULL,
    dateinput DATETIME NULL,
    datepost DATETIME NULL,
    amount DECIMAL(18,2) NOT NULL DEFAULT 0,
    balance DECIMAL(18,2) NOT NULL DEFAULT 0
);

-- Which item (critemid) settled which (dritemid), per ledger.
CREATE TABLE IF NOT EXISTS gloffset (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    critemid INT NOT NULL,
    dritemid INT NOT NULL,
    offsetamount DECIMAL(18,2) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS redpmoffset (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    critemid INT NOT NULL,
    dritemid INT NOT NULL,
    offsetamount DECIMAL(18,2) NOT NULL DEFAULT 0
);

-- Document codes of the modules, with the cash/bank account each one debits or credits.
CREATE TABLE IF NOT EXISTS glcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    deptcode NVARCHAR(50) NOT NULL,
    glcode NVARCHAR(10) NOT NULL,
    app NVARCHAR(10) NOT NULL,
    debitacctno NVARCHAR(20) NOT NULL DEFAULT '',
    creditacctno NVARCHAR(20) NOT NULL DEFAULT ''
);

-- Module ledgers: drcr 0 charge (debit), 1 receipt (credit); docno is a number (glcode tells the kind).
CREATE TABLE IF NOT EXISTS redpmtrnxmain (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL DEFAULT '',
    deptcode NVARCHAR(50) NOT NULL,
    glcode NVARCHAR(10) NOT NULL,
    docno INT NOT NULL,
    refno NVARCHAR(50) NOT NULL DEFAULT '',
    manualno NVARCHAR(50) NOT NULL DEFAULT '',
    partyid INT NOT NULL DEFAULT 0,
    partycode NVARCHAR(20) NOT NULL DEFAULT '',
    partyname NVARCHAR(100) NOT NULL DEFAULT '',
    lotno NVARCHAR(20) NOT NULL DEFAULT '',
    name NVARCHAR(100) NOT NULL DEFAULT '',
    itemdscp NVARCHAR(200) NULL,
    drcr INT NOT NULL DEFAULT 0,
    void BIT NOT NULL DEFAULT 0,
    gstvoid BIT NOT NULL DEFAULT 0,
    datetrnx DATETIME NULL,
    dateacct DATETIME NULL,
    dateinput DATETIME NULL,
    datepost DATETIME NULL,
    datevoid DATETIME NULL,
    amount DECIMAL(18,2) NOT NULL DEFAULT 0,
    balance DECIMAL(18,2) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS redpmdeptcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    deptcode NVARCHAR(50) NOT NULL,
    deptdscp NVARCHAR(100) NOT NULL DEFAULT ''
);

-- Saved filters: expression is a SQL condition the screens paste into their WHERE.
CREATE TABLE IF NOT EXISTS filterset (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    modulecode NVARCHAR(20) NOT NULL,
    itemname NVARCHAR(100) NOT NULL,
    expression NVARCHAR(1000) NOT NULL
);
