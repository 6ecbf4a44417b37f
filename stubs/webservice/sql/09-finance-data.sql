-- Finance dashboards: sample rows for product series SO (company CSS01, CSS02) and REDPM (phase AMBERPARK;
-- CEDARPARK has no rows). Dates are relative to today: M = the first day of the current month.
-- CSS01 Maybank Current (1200-01), current month: B/F 6,500.00 (GL 5,000 + 1,000, REDPM receipt 500),
--   GL OR0002 +250, PV0001 -100, OR5 +75 (posted REDPM receipt), REDPM unposted receipts OR2 +300, OR3 +150,
--   refund RF1 -80 (drcr 0), receipt OR4 999 voided this month: balance c/d 7,095.00.
-- SO debtors: 3000-01 Tan Trading 1,100.00 (oldest 60 days ago, 50.00 unallocated), 3000-02 Lim Holdings 400.00.
-- SO creditors: 4000-01 Delta Supplies 1,150.00 (oldest 50 days ago, 120.00 unallocated debit), 4000-02 Echo
--   Hardware 200.00 (its item has no description).
-- REDPM AMBERPARK debtors: lot A-01-01 Alice Wong 500.00 (oldest 45 days ago; receipt 2 left 100.00 unallocated),
--   A-01-02 Bob Lee 450.00 (receipt 3, 150.00, allocated to nothing). Receipts listed: 1, 2, 3, 5 = 1,025.00.

INSERT INTO accompcode (compcode, glcommence) VALUES
(N'CSS01', DATEADD(MONTH, -24, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE))),
(N'CSS02', DATEADD(MONTH, -24, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE)));

INSERT INTO glfinyear (compcode, yearbegin, yearend) VALUES
(N'CSS01', DATEADD(MONTH, -12, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE)),
           DATEADD(DAY, -1, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE))),
(N'CSS01', DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE),
           DATEADD(DAY, -1, DATEADD(MONTH, 12, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE)))),
(N'CSS02', DATEADD(MONTH, -12, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE)),
           DATEADD(DAY, -1, DATEADD(MONTH, 12, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE))));

INSERT INTO glchart (compcode, acctno, acctname, header, acctlink) VALUES
(N'CSS01', N'1200-00', N'Cash and Bank', 1, 2),
(N'CSS01', N'1200-01', N'Maybank Current', 0, 2),
(N'CSS01', N'1200-02', N'Petty Cash', 0, 2),
(N'CSS01', N'3000-01', N'Tan Trading', 0, 3),
(N'CSS01', N'3000-02', N'Lim Holdings', 0, 3),
(N'CSS01', N'4000-01', N'Delta Supplies', 0, 4),
(N'CSS01', N'4000-02', N'Echo Hardware', 0, 4),
(N'CSS02', N'1200-01', N'CIMB Current', 0, 2);

CREATE TEMP TABLE fin_day (k NVARCHAR(4), d DATETIME);
INSERT INTO fin_day VALUES
(N'M', DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE)),
(N'M-2', DATEADD(MONTH, -2, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE))),
(N'M-1', DATEADD(MONTH, -1, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE))),
(N'M20', DATEADD(DAY, -20, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE))),
(N'M10', DATEADD(DAY, -10, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE))),
(N'T60', DATEADD(DAY, -60, CURRENT_DATE)), (N'T50', DATEADD(DAY, -50, CURRENT_DATE)),
(N'T45', DATEADD(DAY, -45, CURRENT_DATE)), (N'T30', DATEADD(DAY, -30, CURRENT_DATE)),
(N'T20', DATEADD(DAY, -20, CURRENT_DATE)), (N'T15', DATEADD(DAY, -15, CURRENT_DATE)),
(N'T10', DATEADD(DAY, -10, CURRENT_DATE)), (N'T5', DATEADD(DAY, -5, CURRENT_DATE));

CREATE TEMP TABLE fin_gl (c NVARCHAR(20), s NVARCHAR(10), a NVARCHAR(20), l INT, doc NVARCHAR(20), p NVARCHAR(100),
    dscp NVARCHAR(200), k NVARCHAR(4), amt DECIMAL(18,2), bal DECIMAL(18,2));
INSERT INTO fin_gl VALUES
(N'CSS01', N'GL', N'1200-01', 2, N'JV0001', N'', N'Opening balance', N'M-2', 5000.00, 0),
(N'CSS01', N'AR', N'1200-01', 2, N'OR0001', N'Tan Trading', N'Receipt', N'M20', 1000.00, 0),
(N'CSS01', N'AR', N'3000-01', 3, N'OR0001', N'Tan Trading', N'Receipt', N'M20', -1000.00, 0),
(N'CSS01', N'AR', N'1200-01', 2, N'OR0002', N'Tan Trading', N'Receipt', N'M', 250.00, 0),
(N'CSS01', N'AR', N'3000-01', 3, N'OR0002', N'Tan Trading', N'Receipt', N'M', -250.00, 50.00),
(N'CSS01', N'AP', N'1200-01', 2, N'PV0001', N'Delta Supplies', N'Payment', N'M', -100.00, 0),
(N'CSS01', N'AP', N'4000-01', 4, N'PV0001', N'Delta Supplies', N'Payment', N'M', 100.00, 0),
(N'CSS01', N'REDPM', N'1200-01', 2, N'OR5', N'Alice Wong', N'Posted receipt', N'M', 75.00, 0),
(N'CSS01', N'GL', N'1200-02', 2, N'JV0002', N'', N'Petty cash float', N'M10', 300.00, 0),
(N'CSS01', N'AR', N'3000-01', 3, N'IV0001', N'Tan Trading', N'Goods sold', N'T60', 1500.00, 500.00),
(N'CSS01', N'AR', N'3000-01', 3, N'IV0002', N'Tan Trading', N'Goods sold', N'T30', 800.00, 600.00),
(N'CSS01', N'AR', N'3000-02', 3, N'IV0003', N'Lim Holdings', N'Service fee', N'T10', 400.00, 400.00),
(N'CSS01', N'AP', N'4000-01', 4, N'PI0001', N'Delta Supplies', N'Stationery', N'T50', -900.00, 800.00),
(N'CSS01', N'AP', N'4000-01', 4, N'PI0002', N'Delta Supplies', N'Printer toner', N'T20', -350.00, 350.00),
(N'CSS01', N'AP', N'4000-01', 4, N'DN0001', N'Delta Supplies', N'Returned toner', N'T15', 120.00, 120.00),
(N'CSS01', N'AP', N'4000-02', 4, N'PI0003', N'Echo Hardware', NULL, N'T5', -200.00, 200.00),
(N'CSS02', N'GL', N'1200-01', 2, N'JV0101', N'', N'Opening balance', N'M-1', 2000.00, 0),
(N'CSS02', N'AR', N'1200-01', 2, N'OR0101', N'Kim Enterprise', N'Receipt', N'M', 700.00, 0);

INSERT INTO gltrnxmain (compcode, source, deptcode, acctno, acctname, acctlink, docno, partyname, itemdscp,
                        datetrnx, dateacct, dateinput, datepost, amount, balance)
SELECT g.c, g.s, CASE WHEN g.s = 'REDPM' THEN N'AMBERPARK' ELSE N'' END, g.a, h.acctname, g.l, g.doc, g.p, g.dscp,
       f.d, f.d, f.d, f.d, g.amt, g.bal
FROM fin_gl AS g JOIN fin_day AS f ON f.k = g.k JOIN glchart AS h ON h.compcode = g.c AND h.acctno = g.a;

INSERT INTO gloffset (critemid, dritemid, offsetamount)
SELECT a.itemid, b.itemid, 1000.00 FROM gltrnxmain AS a, gltrnxmain AS b
WHERE a.docno = 'OR0001' AND a.acctno = '3000-01' AND b.docno = 'IV0001' AND a.compcode = 'CSS01' AND b.compcode = 'CSS01';
INSERT INTO gloffset (critemid, dritemid, offsetamount)
SELECT a.itemid, b.itemid, 200.00 FROM gltrnxmain AS a, gltrnxmain AS b
WHERE a.docno = 'OR0002' AND a.acctno = '3000-01' AND b.docno = 'IV0002' AND a.compcode = 'CSS01' AND b.compcode = 'CSS01';

INSERT INTO glcode (compcode, deptcode, glcode, app, debitacctno, creditacctno) VALUES
(N'CSS01', N'AMBERPARK', N'OR01', N'REDPM', N'1200-01', N''),
(N'CSS01', N'AMBERPARK', N'RF01', N'REDPM', N'', N'1200-01'),
(N'CSS01', N'AMBERPARK', N'IV01', N'REDPM', N'', N'');

INSERT INTO redpmdeptcode (deptcode, deptdscp) VALUES (N'AMBERPARK', N'Phase 1'), (N'CEDARPARK', N'Phase 2');
INSERT INTO userdept (usercode, deptcode) VALUES (N'ANN', N'AMBERPARK'), (N'ANN', N'CEDARPARK');

CREATE TEMP TABLE fin_pm (g NVARCHAR(10), doc INT, pid INT, lot NVARCHAR(20), nm NVARCHAR(100), dscp NVARCHAR(200),
    drcr INT, vd BIT, k NVARCHAR(4), posted BIT, amt DECIMAL(18,2), bal DECIMAL(18,2));
INSERT INTO fin_pm VALUES
(N'IV01', 1, 101, N'A-01-01', N'Alice Wong', N'Service charge', 0, 0, N'T45', 0, 600.00, 100.00),
(N'IV01', 2, 101, N'A-01-01', N'Alice Wong', N'Service charge', 0, 0, N'T15', 0, 600.00, 400.00),
(N'IV01', 3, 102, N'A-01-02', N'Bob Lee', N'Sinking fund', 0, 0, N'T5', 0, 450.00, 450.00),
(N'OR01', 1, 101, N'A-01-01', N'Alice Wong', N'Receipt', 1, 0, N'M20', 0, 500.00, 0),
(N'OR01', 2, 101, N'A-01-01', N'Alice Wong', N'Receipt', 1, 0, N'M', 0, 300.00, 100.00),
(N'OR01', 3, 102, N'A-01-02', N'Bob Lee', N'Receipt', 1, 0, N'M', 0, 150.00, 150.00),
(N'OR01', 4, 102, N'A-01-02', N'Bob Lee', N'Receipt, voided', 1, 1, N'M', 0, 999.00, 0),
(N'OR01', 5, 101, N'A-01-01', N'Alice Wong', N'Receipt, posted', 1, 0, N'M', 1, 75.00, 0),
(N'RF01', 1, 102, N'A-01-02', N'Bob Lee', N'Deposit refund', 0, 0, N'M', 0, 80.00, 0);

INSERT INTO redpmtrnxmain (compcode, deptcode, glcode, docno, partyid, lotno, name, itemdscp, drcr, void,
                           datetrnx, dateacct, dateinput, datepost, datevoid, amount, balance)
SELECT N'CSS01', N'AMBERPARK', p.g, p.doc, p.pid, p.lot, p.nm, p.dscp, p.drcr, p.vd, f.d, f.d, f.d,
       CASE WHEN p.posted = 1 THEN f.d END, CASE WHEN p.vd = 1 THEN f.d END, p.amt, p.bal
FROM fin_pm AS p JOIN fin_day AS f ON f.k = p.k;

INSERT INTO redpmoffset (critemid, dritemid, offsetamount)
SELECT a.itemid, b.itemid, 500.00 FROM redpmtrnxmain AS a, redpmtrnxmain AS b
WHERE a.glcode = 'OR01' AND a.docno = 1 AND b.glcode = 'IV01' AND b.docno = 1;
INSERT INTO redpmoffset (critemid, dritemid, offsetamount)
SELECT a.itemid, b.itemid, 200.00 FROM redpmtrnxmain AS a, redpmtrnxmain AS b
WHERE a.glcode = 'OR01' AND a.docno = 2 AND b.glcode = 'IV01' AND b.docno = 2;

DROP TABLE fin_day;
DROP TABLE fin_gl;
DROP TABLE fin_pm;

INSERT INTO filterset (modulecode, itemname, expression) VALUES
(N'ACAROR', N'All receipts', N'1=1'),
(N'ACAROR', N'Receipts over 500', N'amount>500'),
(N'REDPMOR', N'All receipts', N'1=1'),
(N'REDPMOR', N'Receipts over 200', N'amount>200');

