-- Sample rows of the task screens: task entries 1001-1003 and 1901-1903 in tmtaskmain (1001, 1002 and
-- 1901-1903 are the core sample tasks; 1003 is a completed, closed task BEN sent to ANN), their lists, settings and attachments.

-- Inbox and Outbox read the status of every task type in one statement, so the tables of the other task
-- screens must exist. Each owning screen's own *schema*.sql (loaded before every data file) makes the full
-- table; these bare ones are made only where no such file has.
CREATE TABLE IF NOT EXISTS itemdir (itemid INT IDENTITY(1,1) PRIMARY KEY, itemgroup NVARCHAR(50) NOT NULL, itemdscp NVARCHAR(200) NOT NULL);
CREATE TABLE IF NOT EXISTS redhdeventmain (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT NOT NULL, eventdscp NVARCHAR(4000) NOT NULL DEFAULT '', status INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS redworkordermain (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT NOT NULL, eventdscp NVARCHAR(4000) NOT NULL DEFAULT '', status INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS pcsinstruct (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT NOT NULL, approvalstt INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS crminstruct (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT NOT NULL, approvalstt INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS hrlmleavetrnx (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT NOT NULL, status INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS hrectrnxmain (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT NOT NULL, status INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS hrsctrnxmain (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT NOT NULL, status INT NOT NULL DEFAULT 0);

INSERT INTO tmconfig (captioncode1, captioncode2, captionnuminfo1, captionnuminfo2, captiondateinfo1, captiondateinfo2, autoclosetask)
VALUES (N'Project', N'Location', N'Budget', N'Hours', N'Start Date', N'Review Date', 0);

-- Drop-down lists of TaskEntry.
INSERT INTO itemdir (itemgroup, itemdscp) VALUES
(N'TMTASKTYPE', N'GENERAL'), (N'TMTASKTYPE', N'MAINTENANCE'), (N'TMTASKTYPE', N'PURCHASE'),
(N'TMCODE1', N'AUDIT 2024'), (N'TMCODE1', N'OFFICE MOVE'),
(N'TMCODE2', N'HEAD OFFICE'), (N'TMCODE2', N'WAREHOUSE');

INSERT INTO tmtaskmain (docno, taskid, dateentry, parentdocument, deptcode, code1, code2, numinfo1, numinfo2, dateinfo1, dateinfo2,
                        tasktype, tasktitle, taskdscp, severity, priority, status, taskclose, datetarget, datetargetorg,
                        datecomplete, dateclose, deptadd, oicadd) VALUES
(1, 1001, '2024-05-02 09:15:00', N'CS5', N'ACC', N'AUDIT 2024', N'HEAD OFFICE', 1500, NULL, '2024-05-02', NULL,
 N'GENERAL', N'Supplier list review', N'Review the supplier list before the audit.', 3, 2, 1, 0, '2024-05-10', '2024-05-10',
 NULL, NULL, N'ACC', N'BEN'),
(2, 1002, '2024-05-03 10:00:00', NULL, N'IT', NULL, NULL, NULL, NULL, NULL, NULL,
 N'MAINTENANCE', N'Asset register update', N'Update the asset register with the new laptops.', 2, 1, 0, 0, NULL, NULL,
 NULL, NULL, N'IT', N'ANN'),
(3, 1003, '2024-05-06 14:00:00', NULL, N'ACC', NULL, NULL, NULL, NULL, NULL, NULL,
 N'PURCHASE', N'Printer toner order', N'Order toner for the second floor printers.', 2, 1, 2, 1, NULL, NULL,
 '2024-05-07', '2024-05-07 16:00:00', N'ACC', N'BEN'),
-- The task records of the main menu's sample tasks between CAT and DAN (01-core-data.sql).
(1901, 1901, '2024-06-03 09:00:00', NULL, N'HR', NULL, NULL, NULL, NULL, NULL, NULL,
 N'GENERAL', N'Staff roster', N'Draw up the July staff roster.', 2, 1, 0, 0, NULL, NULL, NULL, NULL, N'HR', N'CAT'),
(1902, 1902, '2024-06-04 09:00:00', NULL, N'HR', NULL, NULL, NULL, NULL, NULL, NULL,
 N'GENERAL', N'Roster confirmation', N'Confirm the roster with the team leads.', 2, 1, 0, 0, NULL, NULL, NULL, NULL, N'HR', N'CAT'),
(1903, 1903, '2024-06-05 09:00:00', NULL, N'HR', NULL, NULL, NULL, NULL, NULL, NULL,
 N'GENERAL', N'Training records', N'File the first-aid training records.', 2, 1, 0, 0, NULL, NULL, NULL, NULL, N'HR', N'DAN');

-- Task 1001 also has CAT as an observer (added by BEN); task 1003 is closed and ANN has seen it.
INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget, priority,
                     deptcode, usercode, assigndept, assignuser, taskclose, assignrole, useradd) VALUES
(N'potaskentry.aspx', 1001, N'TE', N'TE1', N'GENERAL', N'SELECT status FROM tmtaskmain WHERE taskid=1001',
 '2024-05-02 09:20:00', NULL, 2, N'ACC', N'BEN', N'', N'CAT', 0, 2, N'BEN'),
(N'potaskentry.aspx', 1003, N'TE', N'TE3', N'PURCHASE', N'SELECT status FROM tmtaskmain WHERE taskid=1003',
 '2024-05-06 14:00:00', NULL, 1, N'ACC', N'BEN', N'', N'ANN', 1, 1, N'BEN');

INSERT INTO potasksnotice (taskid, usercode) VALUES (1003, N'ANN');

INSERT INTO messagelog (taskid, datesubmit, sender, receiver, header, action, message) VALUES
(1003, '2024-05-07 16:00:00', N'IT ANN', N'', N'', N'Job Completed', N'Toner delivered.');
INSERT INTO messageread (messageid, usercode) SELECT MAX(itemid), N'ANN' FROM messagelog WHERE taskid=1003;
INSERT INTO messageread (messageid, usercode) SELECT MAX(itemid), N'BEN' FROM messagelog WHERE taskid=1003;

INSERT INTO attachfile2 (taskid, filedscp, filename, usercode, datepost) VALUES
(1001, N'Supplier list', N'supplierlist.pdf', N'BEN', '2024-05-02 09:16:00'),
(1001, N'Audit checklist', N'auditchecklist.pdf', N'BEN', '2024-05-02 09:17:00');

INSERT INTO attachimage3 (taskid, filename) VALUES (1001, N'storeroom.jpg');

-- Task 1003 took the next numbers.
UPDATE sysconfig SET lasttm=3, lastte=3, lastti=CASE WHEN lastti < 1003 THEN 1003 ELSE lastti END;

-- Task 1001 follows up customer-service event CS5, whose target date and status its actions carry over.
INSERT INTO redhdeventmain (docno, taskid, deptcode, lotno, eventdscp, deptadd, oicadd) VALUES (5, 1950, N'ACC', N'B-01', N'Supplier complaint', N'ACC', N'BEN');
