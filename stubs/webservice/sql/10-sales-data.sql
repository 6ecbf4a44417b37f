-- Sample rows for the sales status, sales invoice (REDPM), tenancy status, sales document and system journal
-- screens. Rows in tables other files may fill too are added only when missing.
-- Dates that filters compare with GETDATE() are relative to the day the stand-in starts.
--
-- REDSA phase GREENVALE1 (ANN): lots A-01..A-06. A-01 (its booking cancelled), A-02 and A-06 are available,
--   A-03 and A-04 booked, A-05 SPA signed: 3 available, 2 booking (930,000.00), 1 SPA (520,000.00).
--   GREENVALE2: B-01 available, B-02 SPA signed.
-- REDPM phase PARKTOWER (ANN): lots P-101..P-104. Tenants: P-101 current, P-102 lease ended 35 days ago,
--   P-103 vacant (owner only), P-104 current; built-up of tenancies 1,200 + 800 + 950 = 2,950.
--   BAYTOWER: B-201 let, B-202 vacant.
--   Invoices (IV) of PARKTOWER: 5001 (two lines, 3,450.00, 5 days ago), 5002 (2,800.00, 10 days ago),
--   5003 (1,500.00, 60 days ago); 5004 void, 5005 GST-void, credit note CN 5001. BAYTOWER: 6001.
-- CSS01 sales quotations SQ 1001 (two lines, 1,300.00, 3 days ago), SQ 1002 (2,400.00, 45 days ago), SQ 1003 void;
--   sales order SO 1001 (3,200.00, yesterday), the same number as the quotation; CSS02: SO 2001 (900.00).
-- Request journal: yesterday 3 requests (one not complete), today 1; the core rows are of May 2024.

INSERT INTO redsadeptcode (deptcode) SELECT N'GREENVALE1' WHERE NOT EXISTS (SELECT 1 FROM redsadeptcode WHERE deptcode=N'GREENVALE1');
INSERT INTO redsadeptcode (deptcode) SELECT N'GREENVALE2' WHERE NOT EXISTS (SELECT 1 FROM redsadeptcode WHERE deptcode=N'GREENVALE2');
INSERT INTO redpmdeptcode (deptcode) SELECT N'PARKTOWER' WHERE NOT EXISTS (SELECT 1 FROM redpmdeptcode WHERE deptcode=N'PARKTOWER');
INSERT INTO redpmdeptcode (deptcode) SELECT N'BAYTOWER' WHERE NOT EXISTS (SELECT 1 FROM redpmdeptcode WHERE deptcode=N'BAYTOWER');
INSERT INTO accompcode (compcode) SELECT N'CSS01' WHERE NOT EXISTS (SELECT 1 FROM accompcode WHERE compcode=N'CSS01');
INSERT INTO accompcode (compcode) SELECT N'CSS02' WHERE NOT EXISTS (SELECT 1 FROM accompcode WHERE compcode=N'CSS02');

INSERT INTO userdept (usercode, deptcode) VALUES
(N'ANN', N'GREENVALE1'), (N'ANN', N'GREENVALE2'), (N'ANN', N'PARKTOWER'), (N'ANN', N'BAYTOWER');

INSERT INTO redlotinfo (deptcode, lotno, proptype, builtup, pricelisted) VALUES
(N'GREENVALE1', N'A-01', N'Terrace', 1650, 468000),
(N'GREENVALE1', N'A-02', N'Terrace', 1650, 468000),
(N'GREENVALE1', N'A-03', N'Terrace', 1650, 468000),
(N'GREENVALE1', N'A-04', N'Corner Terrace', 2100, 495000),
(N'GREENVALE1', N'A-05', N'Semi-D', 2600, 540000),
(N'GREENVALE1', N'A-06', N'Semi-D', 2600, 540000),
(N'GREENVALE2', N'B-01', N'Terrace', 1700, 478000),
(N'GREENVALE2', N'B-02', N'Terrace', 1700, 478000),
(N'PARKTOWER', N'P-101', N'Shop', 1200, 0),
(N'PARKTOWER', N'P-102', N'Shop', 800, 0),
(N'PARKTOWER', N'P-103', N'Office', 1500, 0),
(N'PARKTOWER', N'P-104', N'Office', 950, 0),
(N'BAYTOWER', N'B-201', N'Shop', 600, 0),
(N'BAYTOWER', N'B-202', N'Shop', 640, 0);

INSERT INTO redsabillagrm (deptcode, lotid, lotno, name, bastt, pricesold, datebook, datespa, agentno)
SELECT deptcode, itemid, lotno, N'Tan Ah Kow', 3, 460000, '2025-01-06', NULL, NULL FROM redlotinfo WHERE deptcode=N'GREENVALE1' AND lotno=N'A-01';
INSERT INTO redsabillagrm (deptcode, lotid, lotno, name, bastt, pricesold, datebook, datespa, agentno)
SELECT deptcode, itemid, lotno, N'Siti Aminah', 1, 450000, '2025-03-10', NULL, NULL FROM redlotinfo WHERE deptcode=N'GREENVALE1' AND lotno=N'A-03';
INSERT INTO redsabillagrm (deptcode, lotid, lotno, name, bastt, pricesold, datebook, datespa, agentno)
SELECT deptcode, itemid, lotno, N'Wong Mei Ling', 1, 480000, '2025-03-18', NULL, NULL FROM redlotinfo WHERE deptcode=N'GREENVALE1' AND lotno=N'A-04';
INSERT INTO redsabillagrm (deptcode, lotid, lotno, name, bastt, pricesold, datebook, datespa, agentno)
SELECT deptcode, itemid, lotno, N'Raj Kumar', 2, 520000, '2025-02-03', '2025-04-02', NULL FROM redlotinfo WHERE deptcode=N'GREENVALE1' AND lotno=N'A-05';
INSERT INTO redsabillagrm (deptcode, lotid, lotno, name, bastt, pricesold, datebook, datespa, agentno)
SELECT deptcode, itemid, lotno, N'Lee Chong Wei', 2, 470000, '2025-01-20', '2025-02-25', NULL FROM redlotinfo WHERE deptcode=N'GREENVALE2' AND lotno=N'B-02';

INSERT INTO redpmbillagrm (deptcode, lotid, lotno, agrmparty, tenantname, leasebegin, leaseend, builtup)
SELECT deptcode, itemid, lotno, 2, N'Lim Trading', DATEADD(DAY, -200, CAST(GETDATE() AS DATE)), DATEADD(DAY, 165, CAST(GETDATE() AS DATE)), 1200 FROM redlotinfo WHERE deptcode=N'PARKTOWER' AND lotno=N'P-101';
INSERT INTO redpmbillagrm (deptcode, lotid, lotno, agrmparty, tenantname, leasebegin, leaseend, builtup)
SELECT deptcode, itemid, lotno, 2, N'Sunrise Cafe', DATEADD(DAY, -400, CAST(GETDATE() AS DATE)), DATEADD(DAY, -35, CAST(GETDATE() AS DATE)), 800 FROM redlotinfo WHERE deptcode=N'PARKTOWER' AND lotno=N'P-102';
INSERT INTO redpmbillagrm (deptcode, lotid, lotno, agrmparty, tenantname, leasebegin, leaseend, builtup)
SELECT deptcode, itemid, lotno, 1, N'Park Tower Holdings', DATEADD(DAY, -900, CAST(GETDATE() AS DATE)), DATEADD(DAY, 2000, CAST(GETDATE() AS DATE)), 1500 FROM redlotinfo WHERE deptcode=N'PARKTOWER' AND lotno=N'P-103';
INSERT INTO redpmbillagrm (deptcode, lotid, lotno, agrmparty, tenantname, leasebegin, leaseend, builtup)
SELECT deptcode, itemid, lotno, 2, N'Kumar Clinic', DATEADD(DAY, -30, CAST(GETDATE() AS DATE)), DATEADD(DAY, 700, CAST(GETDATE() AS DATE)), 950 FROM redlotinfo WHERE deptcode=N'PARKTOWER' AND lotno=N'P-104';
INSERT INTO redpmbillagrm (deptcode, lotid, lotno, agrmparty, tenantname, leasebegin, leaseend, builtup)
SELECT deptcode, itemid, lotno, 2, N'Harbour Books', DATEADD(DAY, -100, CAST(GETDATE() AS DATE)), DATEADD(DAY, 265, CAST(GETDATE() AS DATE)), 600 FROM redlotinfo WHERE deptcode=N'BAYTOWER' AND lotno=N'B-201';

INSERT INTO redpmtrnxmain (deptcode, glcode, docno, datetrnx, lotno, name, itemdscp, amount, void, gstvoid) VALUES
(N'PARKTOWER', N'IV', 5001, DATEADD(DAY, -5, CAST(GETDATE() AS DATE)), N'P-101', N'Lim Trading', N'Rental', 3000, 0, 0),
(N'PARKTOWER', N'IV', 5001, DATEADD(DAY, -5, CAST(GETDATE() AS DATE)), N'P-101', N'Lim Trading', N'Service charge', 450, 0, 0),
(N'PARKTOWER', N'IV', 5002, DATEADD(DAY, -10, CAST(GETDATE() AS DATE)), N'P-104', N'Kumar Clinic', N'Rental', 2800, 0, 0),
(N'PARKTOWER', N'IV', 5003, DATEADD(DAY, -60, CAST(GETDATE() AS DATE)), N'P-102', N'Sunrise Cafe', N'Rental', 1500, 0, 0),
(N'PARKTOWER', N'IV', 5004, DATEADD(DAY, -4, CAST(GETDATE() AS DATE)), N'P-101', N'Lim Trading', N'Rental (keyed twice)', 3000, 1, 0),
(N'PARKTOWER', N'IV', 5005, DATEADD(DAY, -4, CAST(GETDATE() AS DATE)), N'P-104', N'Kumar Clinic', N'Parking', 120, 0, 1),
(N'PARKTOWER', N'CN', 5001, DATEADD(DAY, -2, CAST(GETDATE() AS DATE)), N'P-101', N'Lim Trading', N'Service charge refund', 450, 0, 0),
(N'BAYTOWER', N'IV', 6001, DATEADD(DAY, -7, CAST(GETDATE() AS DATE)), N'B-201', N'Harbour Books', N'Rental', 2000, 0, 0);

INSERT INTO crminstruct (doccode, docno, compcode, taskid, itemno, datedoc, deptcode, partyname, salesstaff, itemdscp, unitprice, quantity, amount, void) VALUES
(N'SQ', N'1001', N'CSS01', 0, 1, DATEADD(DAY, -3, CAST(GETDATE() AS DATE)), N'ACC', N'Lim Trading', N'ANN', N'Office chair', 250, -2, 500, 0),
(N'SQ', N'1001', N'CSS01', 0, 2, DATEADD(DAY, -3, CAST(GETDATE() AS DATE)), N'ACC', N'Lim Trading', N'ANN', N'Writing desk', 800, -1, 800, 0),
(N'SQ', N'1002', N'CSS01', 0, 1, DATEADD(DAY, -45, CAST(GETDATE() AS DATE)), N'ACC', N'Kumar Clinic', N'ANN', N'Filing cabinet', 1200, -2, 2400, 0),
(N'SQ', N'1003', N'CSS01', 0, 1, DATEADD(DAY, -2, CAST(GETDATE() AS DATE)), N'ACC', N'Sunrise Cafe', N'ANN', N'Bar stool', 350, -2, 700, 1),
(N'SO', N'1001', N'CSS01', 0, 1, DATEADD(DAY, -1, CAST(GETDATE() AS DATE)), N'ACC', N'Sunrise Cafe', N'BEN', N'Coffee machine', 3200, -1, 3200, 0),
(N'SO', N'2001', N'CSS02', 0, 1, DATEADD(DAY, -6, CAST(GETDATE() AS DATE)), N'ACC', N'Harbour Books', N'BEN', N'Book shelf', 450, -2, 900, 0);

INSERT INTO filterset (modulecode, itemname, expression) VALUES
(N'REDPMGB', N'All invoices', N'1=1'),
(N'REDPMGB', N'Last 30 days', N'DATEDIFF(d,datetrnx,GETDATE())<=30'),
(N'REDPMLLR', N'All lots', N'1=1'),
(N'REDPMLLR', N'Current tenancies', N'b.leaseend>=GETDATE()'),
(N'REDPMLLR', N'Vacant lots', N'b.lotid IS NULL'),
(N'CRMSQ', N'All quotations', N'1=1'),
(N'CRMSQ', N'Last 30 days', N'DATEDIFF(d,datedoc,GETDATE())<=30'),
(N'CRMSO', N'All orders', N'1=1'),
(N'CRMSO', N'Last 30 days', N'DATEDIFF(d,datedoc,GETDATE())<=30'),
(N'SMRJ', N'All requests', N'1=1'),
(N'SMRJ', N'Today', N'DATEDIFF(d,register,GETDATE())=0'),
(N'SMRJ', N'Yesterday', N'DATEDIFF(d,register,GETDATE())=1'),
(N'SMRJ', N'Not complete', N'complete IS NULL');

-- As SystemProcedure.requestregister writes them (editmode and descriptions are captions), then completes them.
INSERT INTO requestjournal (register, complete, usercode, app, applicationdscp, modulecode, moduledscp, editmode,
                            compcode, branchcode, deptcode) VALUES
(DATEADD(HOUR, 9, DATEADD(DAY, -1, CAST(GETDATE() AS DATE))), DATEADD(MINUTE, 545, DATEADD(DAY, -1, CAST(GETDATE() AS DATE))),
 N'ANN', N'HR', N'Human Resource', N'LEAVESUBMISSION', N'Leave Submission', N'Add', N'', N'Android', N''),
(DATEADD(HOUR, 11, DATEADD(DAY, -1, CAST(GETDATE() AS DATE))), DATEADD(MINUTE, 662, DATEADD(DAY, -1, CAST(GETDATE() AS DATE))),
 N'BEN', N'HR', N'Human Resource', N'LEAVESUBMISSION', N'Leave Submission', N'Void', N'', N'Android', N''),
(DATEADD(HOUR, 15, DATEADD(DAY, -1, CAST(GETDATE() AS DATE))), NULL,
 N'ANN', N'REDHD', N'Help Desk', N'REDHDWO', N'Work Order', N'Edit', N'', N'Android', N''),
(DATEADD(MINUTE, 1, CAST(GETDATE() AS DATE)), DATEADD(MINUTE, 2, CAST(GETDATE() AS DATE)),
 N'BEN', N'TM', N'Task Management', N'TMTE', N'Task Entry', N'Add', N'', N'Android', N'');
