-- Approval screens: PurchaseApproval and ApprovalChain (pcs*), SalesApproval (crm*), ExpensesApproval (hrec*).
-- Columns the screens read by name without a presence check are NOT NULL (a NULL column is left out of the row).
-- crminstruct is also the table of CrmInstruct/CrmInstructZoom (doccode SQ/SO, void, itemid order).

-- Purchase requisition (doccode RQ) and purchase order (doccode PO) lines; one task per requisition.
CREATE TABLE pcsinstruct (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    doccode NVARCHAR(2) NOT NULL,
    docno NVARCHAR(20) NOT NULL,
    taskid INT NOT NULL,
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    itemno INT NOT NULL,
    itemdscp NVARCHAR(200) NOT NULL DEFAULT '',
    unitprice DECIMAL(18,2) NOT NULL DEFAULT 0,
    quantity DECIMAL(18,2) NOT NULL DEFAULT 0,
    amount DECIMAL(18,2) NOT NULL DEFAULT 0,
    oicrequest NVARCHAR(50) NOT NULL,
    datedoc DATETIME NOT NULL,
    partyname NVARCHAR(100) NOT NULL,
    remarks NVARCHAR(400) NOT NULL,
    datevoid DATETIME NULL,
    suspend BIT NOT NULL DEFAULT 0,
    approvalstt INT NOT NULL DEFAULT 1
);

-- Approving officers of a requisition; status 1 pending, 2 approved, 3 rejected; presetadd 2 = added on the phone.
CREATE TABLE pcsapprovechain (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    doccode NVARCHAR(2) NOT NULL DEFAULT 'RQ',
    docno NVARCHAR(20) NOT NULL,
    taskid INT NOT NULL,
    oicrequest NVARCHAR(50) NOT NULL DEFAULT '',
    oicapprove NVARCHAR(50) NOT NULL,
    principal NVARCHAR(50) NOT NULL DEFAULT '',
    approveverify INT NOT NULL DEFAULT 1,
    approvelimit DECIMAL(18,2) NOT NULL DEFAULT 0,
    status INT NOT NULL DEFAULT 1,
    presetadd INT NOT NULL DEFAULT 1,
    oicadd NCHAR(20) NOT NULL DEFAULT '',
    datedoc DATETIME NULL,
    dateaction DATETIME NULL
);

CREATE TABLE pcscompcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    oicpurchase NCHAR(20) NOT NULL DEFAULT ''
);

-- Users who may approve requisitions, with their limits.
CREATE TABLE pcsuserext (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    usercode NVARCHAR(50) NOT NULL,
    approvelimit DECIMAL(18,2) NOT NULL DEFAULT 0
);

-- Task attachments (FileDownload lists them; the approval screen counts them).
CREATE TABLE IF NOT EXISTS attachfile2 (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    taskid INT NOT NULL,
    filedscp NVARCHAR(200) NOT NULL DEFAULT '',
    filename NVARCHAR(200) NOT NULL DEFAULT '',
    usercode NVARCHAR(50) NOT NULL DEFAULT '',
    datepost DATETIME NOT NULL DEFAULT GETDATE()
);

-- Sales document lines (doccode SQ quotation, SO order). Sold quantities are negative. No column may be named
-- normalprice, variance, docrequireapprove or itemrequireapprove (SalesApproval selects those before a.*).
CREATE TABLE crminstruct (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    doccode NVARCHAR(2) NOT NULL,
    docno NVARCHAR(20) NOT NULL,
    taskid INT NOT NULL DEFAULT 0,
    deptcode NVARCHAR(50) NOT NULL DEFAULT '',
    itemno INT NOT NULL,
    acctno NVARCHAR(20) NOT NULL DEFAULT '',
    itemdscp NVARCHAR(200) NOT NULL DEFAULT '',
    unitprice DECIMAL(18,2) NOT NULL DEFAULT 0,
    quantity DECIMAL(18,2) NOT NULL DEFAULT 0,
    amount DECIMAL(18,2) NOT NULL DEFAULT 0,
    discountdocid INT NULL,
    discountitemid INT NULL,
    gsttaxitem BIT NOT NULL DEFAULT 0,
    discount BIT NOT NULL DEFAULT 0,
    datedoc DATETIME NOT NULL,
    salesstaff NVARCHAR(50) NOT NULL,
    partyname NVARCHAR(100) NOT NULL,
    approvalstt INT NOT NULL DEFAULT 0,
    dateapprove DATETIME NULL,
    void BIT NOT NULL DEFAULT 0
);

-- Normal selling price per product (at most one row per acctno and company).
CREATE TABLE crmproductcode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    acctno NVARCHAR(20) NOT NULL,
    unitprice DECIMAL(18,2) NOT NULL DEFAULT 0
);

CREATE TABLE crmdiscountdoc (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    discountdscp NVARCHAR(100) NOT NULL DEFAULT '',
    requireapprove BIT NOT NULL DEFAULT 0
);

CREATE TABLE crmdiscountitem (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    discountdscp NVARCHAR(100) NOT NULL DEFAULT '',
    requireapprove BIT NOT NULL DEFAULT 0
);

CREATE TABLE crmsetting (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL
);

-- Expense claim lines; taskstage 0 new, 1 submitted, 2 verified, 3 approved, 4 paid, 5 rejected, 6 void.
-- No column may be named receipt (ExpensesApproval sorts by the receipt it selects from hrecexpensecode).
CREATE TABLE hrectrnxmain (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    deptcode NVARCHAR(50) NOT NULL,
    docno NVARCHAR(20) NOT NULL,
    taskid INT NOT NULL,
    itemno INT NOT NULL,
    acctno NVARCHAR(20) NOT NULL DEFAULT '',
    acctname NVARCHAR(100) NOT NULL DEFAULT '',
    itemdscp NVARCHAR(200) NOT NULL DEFAULT '',
    gstcode NVARCHAR(10) NOT NULL DEFAULT '',
    gstamount DECIMAL(18,2) NOT NULL DEFAULT 0,
    amount DECIMAL(18,2) NOT NULL DEFAULT 0,
    remarks NVARCHAR(400) NOT NULL DEFAULT '',
    datesubmit DATETIME NOT NULL,
    oicsubmit NVARCHAR(50) NOT NULL,
    status INT NOT NULL DEFAULT 1,
    taskstage INT NOT NULL DEFAULT 1,
    oicverify NVARCHAR(50) NULL,
    dateverify DATETIME NULL,
    oicapprove NVARCHAR(50) NULL,
    dateapprove DATETIME NULL
);

CREATE TABLE hrecexpensecode (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    acctno NVARCHAR(20) NOT NULL,
    receipt BIT NOT NULL DEFAULT 0
);

-- Claim officers per company and department.
CREATE TABLE hrecsetting (
    itemid INT IDENTITY(1,1) PRIMARY KEY,
    compcode NVARCHAR(20) NOT NULL,
    deptcode NVARCHAR(50) NOT NULL,
    oicverify NVARCHAR(50) NOT NULL,
    oicapprove NVARCHAR(50) NOT NULL,
    oicpayment NVARCHAR(50) NOT NULL
);
