-- Tables of the sales status, sales invoice (REDPM), tenancy status, sales document (CrmInstruct) and system
-- journal screens. Other screens read some of them too (filterset, accompcode, crminstruct, redlotinfo,
-- redpmdeptcode, redsadeptcode, redpmtrnxmain): each is made here only when no earlier file made it, and
-- given the columns these screens read when it lacks them.
-- redlotinfo must have no bastt, pricesold, tenantname, leasebegin or leaseend column (SalesStatus and
-- TenancyStatus name those unqualified).

CREATE TABLE IF NOT EXISTS filterset (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    modulecode NVARCHAR(20) NOT NULL,
    itemname NVARCHAR(100) NOT NULL,
    expression NVARCHAR(1000) NOT NULL
);

CREATE TABLE IF NOT EXISTS accompcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL
);

-- Phases of the property sales (REDSA) and property management (REDPM) applications.
CREATE TABLE IF NOT EXISTS redsadeptcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    deptcode NVARCHAR(50) NOT NULL
);

CREATE TABLE IF NOT EXISTS redpmdeptcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    deptcode NVARCHAR(50) NOT NULL
);

-- Lots of a phase.
CREATE TABLE IF NOT EXISTS redlotinfo (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    deptcode NVARCHAR(50) NOT NULL,
    lotno NVARCHAR(20) NOT NULL
);
ALTER TABLE redlotinfo ADD COLUMN IF NOT EXISTS proptype NVARCHAR(50) NOT NULL DEFAULT '';
ALTER TABLE redlotinfo ADD COLUMN IF NOT EXISTS builtup DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE redlotinfo ADD COLUMN IF NOT EXISTS pricelisted DECIMAL(14,2) NOT NULL DEFAULT 0;

-- Sales agreements of lots: bastt 1 booking, 2 SPA signed, 3 cancelled (a lot without one below 3 is available).
CREATE TABLE redsabillagrm (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    deptcode NVARCHAR(50) NOT NULL,
    lotid INT NOT NULL,
    lotno NVARCHAR(20) NOT NULL,
    name NVARCHAR(100) NOT NULL,
    bastt INT NOT NULL,
    pricesold DECIMAL(14,2) NOT NULL,
    datebook DATETIME NOT NULL,
    datespa DATETIME NULL,
    agentno NVARCHAR(20) NULL
);

-- Tenancy agreements of lots: agrmparty 2 tenant, 1 owner.
CREATE TABLE redpmbillagrm (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    deptcode NVARCHAR(50) NOT NULL,
    lotid INT NOT NULL,
    lotno NVARCHAR(20) NOT NULL,
    agrmparty INT NOT NULL,
    tenantname NVARCHAR(100) NOT NULL,
    leasebegin DATETIME NOT NULL,
    leaseend DATETIME NOT NULL,
    builtup DECIMAL(12,2) NOT NULL
);

-- Property management transactions; docno is the running number of its glcode (IV invoice, CN credit note).
CREATE TABLE IF NOT EXISTS redpmtrnxmain (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    deptcode NVARCHAR(50) NOT NULL,
    glcode NVARCHAR(10) NOT NULL,
    docno INT NOT NULL
);
ALTER TABLE redpmtrnxmain ADD COLUMN IF NOT EXISTS datetrnx DATETIME NOT NULL DEFAULT GETDATE();
ALTER TABLE redpmtrnxmain ADD COLUMN IF NOT EXISTS lotno NVARCHAR(20) NOT NULL DEFAULT '';
ALTER TABLE redpmtrnxmain ADD COLUMN IF NOT EXISTS name NVARCHAR(100) NOT NULL DEFAULT '';
ALTER TABLE redpmtrnxmain ADD COLUMN IF NOT EXISTS itemdscp NVARCHAR(200) NOT NULL DEFAULT '';
ALTER TABLE redpmtrnxmain ADD COLUMN IF NOT EXISTS amount DECIMAL(14,2) NOT NULL DEFAULT 0;
ALTER TABLE redpmtrnxmain ADD COLUMN IF NOT EXISTS void BIT NOT NULL DEFAULT 0;
ALTER TABLE redpmtrnxmain ADD COLUMN IF NOT EXISTS gstvoid BIT NOT NULL DEFAULT 0;

-- Sales quotation (doccode SQ) and sales order (SO) lines; each document type numbers its own documents.
CREATE TABLE IF NOT EXISTS crminstruct (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    doccode NVARCHAR(10) NOT NULL,
    docno NVARCHAR(20) NOT NULL,
    compcode NVARCHAR(20) NOT NULL
);
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS taskid INT NOT NULL DEFAULT 0;
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS itemno INT NOT NULL DEFAULT 0;
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS datedoc DATETIME NOT NULL DEFAULT GETDATE();
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS deptcode NVARCHAR(50) NOT NULL DEFAULT '';
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS partyname NVARCHAR(100) NOT NULL DEFAULT '';
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS salesstaff NVARCHAR(50) NOT NULL DEFAULT '';
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS itemdscp NVARCHAR(200) NOT NULL DEFAULT '';
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS unitprice DECIMAL(14,2) NOT NULL DEFAULT 0;
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS quantity DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS amount DECIMAL(14,2) NOT NULL DEFAULT 0;
ALTER TABLE crminstruct ADD COLUMN IF NOT EXISTS void BIT NOT NULL DEFAULT 0;
