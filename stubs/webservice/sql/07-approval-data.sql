-- Approval screens: one requisition, one sales order and one expense claim, each with its lines and a
-- task for the approver ANN (tasks 7001 RQ, 7002 SA, 7003 EC; BEN raised all three).
--   Requisition RQ24001 (CSS01/ACC): approving officers ANN (limit 1,000) then DAN (10,000), both pending;
--     the purchasing officer of CSS01 is EVE; one attachment.
--   Sales order SO24001 (CSS01, sales staff BEN): a laptop line sold under its normal price (variance), a bulk
--     line of 1,200 mice, a discount line that needs approval and a tax line.
--   Expense claim EC24001 (CSS01/ACC, submitted): verifier ANN, approver DAN, payment EVE.
-- Approving officers (pcsuserext): ANN, BEN, CAT, DAN, EVE. CAT, away, has EVE as proxy from yesterday for a month.

INSERT INTO pcsinstruct (compcode, doccode, docno, taskid, deptcode, itemno, itemdscp, unitprice, quantity, amount,
                         oicrequest, datedoc, partyname, remarks, suspend, approvalstt) VALUES
(N'CSS01', N'RQ', N'RQ24001', 7001, N'ACC', 1, N'A4 paper, box of 5 reams', 85.00, 10, 850.00, N'BEN', '2024-06-03', N'Office Depot Sdn Bhd', N'Stationery for the third quarter', 0, 1),
(N'CSS01', N'RQ', N'RQ24001', 7001, N'ACC', 2, N'Toner cartridge', 320.00, 4, 1280.00, N'BEN', '2024-06-03', N'Office Depot Sdn Bhd', N'Stationery for the third quarter', 0, 1),
(N'CSS01', N'RQ', N'RQ24001', 7001, N'ACC', 3, N'Desk organiser', 45.50, 6, 273.00, N'BEN', '2024-06-03', N'Office Depot Sdn Bhd', N'Stationery for the third quarter', 0, 1);

INSERT INTO pcsapprovechain (compcode, doccode, docno, taskid, oicrequest, oicapprove, principal, approveverify,
                             approvelimit, status, presetadd, oicadd, datedoc) VALUES
(N'CSS01', N'RQ', N'RQ24001', 7001, N'BEN', N'ANN', N'ANN', 1, 1000.00, 1, 1, N'', '2024-06-03'),
(N'CSS01', N'RQ', N'RQ24001', 7001, N'BEN', N'DAN', N'DAN', 1, 10000.00, 1, 1, N'', '2024-06-03');

INSERT INTO pcscompcode (compcode, oicpurchase) VALUES (N'CSS01', N'EVE'), (N'CSS02', N'');

INSERT INTO pcsuserext (usercode, approvelimit) VALUES
(N'ANN', 1000.00), (N'BEN', 500.00), (N'CAT', 20000.00), (N'DAN', 10000.00), (N'EVE', 50000.00);

UPDATE users SET proxyusercode=N'EVE', proxybegin=DATEADD(DAY, -1, GETDATE()), proxyend=DATEADD(DAY, 30, GETDATE())
WHERE usercode=N'CAT';

INSERT INTO attachfile2 (taskid, filedscp, filename, usercode, datepost) VALUES
(7001, N'Supplier quotation', N'RQ24001-quotation.pdf', N'BEN', '2024-06-03 09:00:00');

INSERT INTO crminstruct (compcode, doccode, docno, taskid, deptcode, itemno, acctno, itemdscp, unitprice, quantity,
                         amount, discountdocid, gsttaxitem, discount, datedoc, salesstaff, partyname, approvalstt) VALUES
(N'CSS01', N'SO', N'SO24001', 7002, N'SALES', 1, N'P100', N'Laptop 14 inch', 3400.00, -2, 6800.00, NULL, 0, 0, '2024-06-05', N'BEN', N'Tan Trading Sdn Bhd', 1),
(N'CSS01', N'SO', N'SO24001', 7002, N'SALES', 2, N'P200', N'Wireless mouse', 25.00, -1200, 30000.00, NULL, 0, 0, '2024-06-05', N'BEN', N'Tan Trading Sdn Bhd', 1),
(N'CSS01', N'SO', N'SO24001', 7002, N'SALES', 3, N'D900', N'Year-end discount', 0, 0, -500.00, 1, 0, 1, '2024-06-05', N'BEN', N'Tan Trading Sdn Bhd', 1),
(N'CSS01', N'SO', N'SO24001', 7002, N'SALES', 4, N'G600', N'Service tax 6%', 0, 0, 2178.00, NULL, 1, 0, '2024-06-05', N'BEN', N'Tan Trading Sdn Bhd', 1);

INSERT INTO crmproductcode (compcode, acctno, unitprice) VALUES
(N'CSS01', N'P100', 3500.00), (N'CSS01', N'P200', 25.00);

INSERT INTO crmdiscountdoc (discountdscp, requireapprove) VALUES (N'Year-end promotion', 1);
INSERT INTO crmdiscountitem (discountdscp, requireapprove) VALUES (N'Bundle price', 0);

INSERT INTO crmsetting (compcode) VALUES (N'CSS01');

INSERT INTO hrectrnxmain (compcode, deptcode, docno, taskid, itemno, acctno, acctname, itemdscp, gstcode, gstamount,
                          amount, remarks, datesubmit, oicsubmit, status, taskstage) VALUES
(N'CSS01', N'ACC', N'EC24001', 7003, 1, N'E100', N'Travel', N'Taxi to client site', N'SR', 3.00, 53.00, N'Return trip', '2024-06-10', N'BEN', 1, 1),
(N'CSS01', N'ACC', N'EC24001', 7003, 2, N'E200', N'Meals', N'Lunch with client', N'SR', 7.20, 127.20, N'Four persons', '2024-06-10', N'BEN', 1, 1),
(N'CSS01', N'ACC', N'EC24001', 7003, 3, N'E300', N'Parking', N'Parking at client site', N'ZR', 0, 12.00, N'No receipt', '2024-06-10', N'BEN', 1, 1);

INSERT INTO hrecexpensecode (compcode, acctno, receipt) VALUES
(N'CSS01', N'E100', 1), (N'CSS01', N'E200', 1), (N'CSS01', N'E300', 0);

INSERT INTO hrecsetting (compcode, deptcode, oicverify, oicapprove, oicpayment) VALUES
(N'CSS01', N'ACC', N'ANN', N'DAN', N'EVE');

INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget, priority,
                     deptcode, usercode, assigndept, assignuser, taskclose, assignrole, useradd) VALUES
(N'poPurreqApproval.aspx', 7001, N'RQ', N'CSS01 RQ24001', N'PURCHASE REQUISITION', N'SELECT approvalstt FROM pcsinstruct WHERE taskid=7001',
 '2024-06-03 09:00:00', '2024-06-07', 2, N'ACC', N'BEN', N'', N'ANN', 0, 1, N'BEN'),
(N'poSalesApproval.aspx', 7002, N'SA', N'CSS01 SO24001', N'SALES APPROVAL', N'SELECT approvalstt AS status FROM crminstruct WHERE taskid=7002',
 '2024-06-05 10:00:00', '2024-06-07', 2, N'', N'BEN', N'', N'ANN', 0, 1, N'BEN'),
(N'poExpensesClaimApproval.aspx', 7003, N'EC', N'CSS01 EXP-CLM EC24001', N'EXPENSES CLAIM', N'SELECT status AS status FROM hrectrnxmain WHERE taskid=7003',
 '2024-06-10 11:00:00', '2024-06-14', 2, N'', N'BEN', N'', N'ANN', 0, 1, N'BEN');

INSERT INTO messagelog (taskid, datesubmit, sender, receiver, header, action, message) VALUES
(7001, '2024-06-03 09:00:00', N'ACC BEN', N'ANN', N'Purchase Requisition', N'Submitted', N'Please approve the stationery order.'),
(7002, '2024-06-05 10:00:00', N'BEN', N'ANN', N'Sales Approval', N'Submitted', N'Laptops below list price for a repeat customer.'),
(7003, '2024-06-10 11:00:00', N'BEN', N'ANN', N'Expenses Claim', N'Submitted', N'Client visit on 7 June.');

-- The sender has read his own messages; ANN has not read them yet.
INSERT INTO messageread (messageid, usercode) SELECT itemid, N'BEN' FROM messagelog WHERE taskid IN (7001, 7002, 7003);
