-- Stand-in data of the leave screens. Dates are made relative to the day the stand-in starts:
--   @T today, @Y 1 January this year, @L 1 January last year,
--   @M 1 September this year when today is in January to June, else 1 March: sample leave of this year lies in
--      month @M and tests pick their dates in the three months after it, so none of it is near today.
-- Employees (itemid): 1 BEN (CSS01 ACC, reports to ANN), 2 ANN (CSS02 IT, no reporting officer, not confirmed),
--   3 FAY (CSS01 ACC), 4 GUS (CSS01 IT, calendar NIGHT that has no days), 5 EVE (CSS03, a company no user has).
-- Every employee: entitlement 14, carry-forward 3 (1 January) and addition 1 (1 February) for last, this and next year.
-- CSS01: entitlement from the employment date, no carry-forward expiry. CSS02: from the confirmation date,
--   carry-forward expires after January.
-- Tasks (taskid, potasks owner -> assignee):
--   8001 BEN annual leave approved this year (2 days, taken)
--   8002, 8005, 8006 BEN annual leave rejected this year (BEN -> ANN, then ANN -> BEN)
--   8003 BEN annual leave rejected last year (BEN -> ANN, ANN -> BEN)
--   8004 BEN medical leave submitted this year without clinic information (BEN -> ANN)
--   8011 FAY annual leave submitted last year in March (FAY -> ANN)
--   8012 ANN annual leave submitted last year in March (ANN -> BEN)
--   8013 FAY annual leave submitted last year in June (FAY -> ANN); GUS has leave (8014) in the same days
--   8021 FAY maternity leave approved yesterday to tomorrow, 8022 FAY compassionate leave submitted in 3 to 4
--   days, 8023 GUS annual leave submitted in 20 to 21 days (the leave calendar)

SET @T = CAST(CURRENT_DATE AS DATETIME);
SET @Y = DATEADD(YEAR, YEAR(CURRENT_DATE) - 2000, CAST('2000-01-01' AS DATETIME));
SET @L = DATEADD(YEAR, -1, @Y);
SET @M = DATEADD(MONTH, CASE WHEN MONTH(CURRENT_DATE) <= 6 THEN 8 ELSE 2 END, @Y);

INSERT INTO employee (usercode, compcode, deptcode, name, dateemploy, dateconfirm, dateterminate, calendar) VALUES
(N'BEN', N'CSS01', N'ACC', N'Ben Tan', '2015-03-02', '2015-06-01', NULL, N'STD'),
(N'ANN', N'CSS02', N'IT', N'Ann Lee', '2012-01-03', NULL, NULL, N'STD'),
(N'', N'CSS01', N'ACC', N'Fay Lim', '2018-07-02', '2018-10-01', NULL, N'STD'),
(N'', N'CSS01', N'IT', N'Gus Tan', '2019-01-07', '2019-04-01', NULL, N'NIGHT'),
(N'', N'CSS03', N'ACC', N'Eve Ong', '2020-02-03', '2020-05-04', NULL, N'STD');

INSERT INTO hrlmsetting (compcode, leavecommence, proratamonths, carryforwarperiod) VALUES
(N'CSS01', 1, 12, 0),
(N'CSS02', 2, 12, 1);

INSERT INTO hrcompcode (compcode, lastls) VALUES (N'CSS01', 10000100), (N'CSS02', 20000100);

INSERT INTO deptcode (deptcode, deptdscp) VALUES (N'ACC', N'Accounts'), (N'HR', N'Human Resource'), (N'IT', N'Information Technology');

INSERT INTO reportchain (usercode, reportto) VALUES (N'BEN', N'ANN');

-- 3 medical, 4 hospitalization, 5 maternity, 6 paternity, 7 compassionate
INSERT INTO hrlmeventleave (compcode, leavetype, leavedays, workday) VALUES
(N'CSS01', 3, 14, 1), (N'CSS01', 4, 60, 1), (N'CSS01', 5, 60, 0), (N'CSS01', 6, 3, 1), (N'CSS01', 7, 3, 0),
(N'CSS02', 3, 14, 1), (N'CSS02', 4, 60, 1), (N'CSS02', 5, 60, 0), (N'CSS02', 6, 3, 1), (N'CSS02', 7, 3, 0);

INSERT INTO hrlmannualleave (staffid, dateentry, inputtype, leavedays)
SELECT e.itemid, DATEADD(YEAR, r.X, @L), 1, 14 FROM employee AS e, SYSTEM_RANGE(0, 2) AS r;
INSERT INTO hrlmannualleave (staffid, dateentry, inputtype, leavedays)
SELECT e.itemid, DATEADD(YEAR, r.X, @L), 2, 3 FROM employee AS e, SYSTEM_RANGE(0, 2) AS r;
INSERT INTO hrlmannualleave (staffid, dateentry, inputtype, leavedays)
SELECT e.itemid, DATEADD(MONTH, 1, DATEADD(YEAR, r.X, @L)), 3, 1 FROM employee AS e, SYSTEM_RANGE(0, 2) AS r;

-- Calendar STD from last year to two years ahead: Monday to Friday are working days; 1 January and the day
-- after tomorrow are holidays.
INSERT INTO calendardata (code, date, workday, holiday)
SELECT N'STD', d,
    CASE WHEN ISO_DAY_OF_WEEK(d) <= 5 AND NOT (MONTH(d) = 1 AND DAY(d) = 1) AND d <> DATEADD(DAY, 2, @T) THEN 1 ELSE 0 END,
    CASE WHEN (MONTH(d) = 1 AND DAY(d) = 1) OR d = DATEADD(DAY, 2, @T) THEN 1 ELSE 0 END
FROM (SELECT DATEADD(DAY, X, @L) AS d FROM SYSTEM_RANGE(0, 1500)) AS r
WHERE d < DATEADD(YEAR, 4, @L);

INSERT INTO hrlmleavetrnx (compcode, deptcode, docno, staffid, name, taskid, leavetype, leavedscp, remarks, clinicname,
    medicalcertno, datebegin, dateend, leavedays, halfday, taskstage, status, dateinput, oicadd, oicsubmit, datesubmit,
    oicapprove, dateapprove) VALUES
(N'CSS01', N'ACC', 10000001, 1, N'Ben Tan', 8001, 1, N'Annual Leave', N'Family trip', N'', N'',
    DATEADD(DAY, 9, @M), DATEADD(DAY, 10, @M), 2, 0, 3, 2, @L, N'BEN', N'BEN', @L, N'ANN', @L),
(N'CSS01', N'ACC', 10000002, 1, N'Ben Tan', 8002, 1, N'Annual Leave', N'Moving house', N'', N'',
    DATEADD(DAY, 16, @M), DATEADD(DAY, 16, @M), 1, 0, 5, 1, @L, N'BEN', N'BEN', @L, NULL, NULL),
(N'CSS01', N'ACC', 10000003, 1, N'Ben Tan', 8003, 1, N'Annual Leave', N'Dentist', N'', N'',
    DATEADD(DAY, 9, DATEADD(MONTH, 2, @L)), DATEADD(DAY, 9, DATEADD(MONTH, 2, @L)), 1, 0, 5, 1, @L, N'BEN', N'BEN', @L, NULL, NULL),
(N'CSS01', N'ACC', 10000004, 1, N'Ben Tan', 8004, 3, N'Medical Leave', N'', NULL, NULL,
    DATEADD(DAY, 23, @M), DATEADD(DAY, 23, @M), 1, 0, 1, 1, @L, N'BEN', N'BEN', @L, NULL, NULL),
(N'CSS01', N'ACC', 10000005, 1, N'Ben Tan', 8005, 1, N'Annual Leave', N'Wedding', N'', N'',
    DATEADD(DAY, 2, @M), DATEADD(DAY, 2, @M), 1, 0, 5, 1, @L, N'BEN', N'BEN', @L, NULL, NULL),
(N'CSS01', N'ACC', 10000006, 1, N'Ben Tan', 8006, 1, N'Annual Leave', N'Course', N'', N'',
    DATEADD(DAY, 4, @M), DATEADD(DAY, 4, @M), 1, 0, 5, 1, @L, N'BEN', N'BEN', @L, NULL, NULL),
(N'CSS01', N'ACC', 10000011, 3, N'Fay Lim', 8011, 1, N'Annual Leave', N'Holiday', N'', N'',
    DATEADD(DAY, 9, DATEADD(MONTH, 2, @L)), DATEADD(DAY, 10, DATEADD(MONTH, 2, @L)), 2, 0, 1, 1, @L, N'FAY', N'FAY', @L, NULL, NULL),
(N'CSS02', N'IT', 20000012, 2, N'Ann Lee', 8012, 1, N'Annual Leave', N'Conference', N'', N'',
    DATEADD(DAY, 9, DATEADD(MONTH, 2, @L)), DATEADD(DAY, 9, DATEADD(MONTH, 2, @L)), 1, 0, 1, 1, @L, N'ANN', N'ANN', @L, NULL, NULL),
(N'CSS01', N'ACC', 10000013, 3, N'Fay Lim', 8013, 1, N'Annual Leave', N'Family', N'', N'',
    DATEADD(DAY, 8, DATEADD(MONTH, 5, @L)), DATEADD(DAY, 8, DATEADD(MONTH, 5, @L)), 1, 0, 1, 1, @L, N'FAY', N'FAY', @L, NULL, NULL),
(N'CSS01', N'IT', 10000014, 4, N'Gus Tan', 8014, 1, N'Annual Leave', N'Trip', N'', N'',
    DATEADD(DAY, 9, DATEADD(MONTH, 5, @L)), DATEADD(DAY, 9, DATEADD(MONTH, 5, @L)), 1, 0, 3, 2, @L, N'GUS', N'GUS', @L, N'ANN', @L),
(N'CSS01', N'ACC', 10000021, 3, N'Fay Lim', 8021, 5, N'Maternity Leave', N'', N'', N'',
    DATEADD(DAY, -1, @T), DATEADD(DAY, 1, @T), 3, 0, 3, 2, @L, N'FAY', N'FAY', @L, N'ANN', @L),
(N'CSS01', N'ACC', 10000022, 3, N'Fay Lim', 8022, 7, N'Compassionate Leave', N'Funeral', N'', N'',
    DATEADD(DAY, 3, @T), DATEADD(DAY, 4, @T), 2, 0, 1, 1, @L, N'FAY', N'FAY', @L, NULL, NULL),
(N'CSS01', N'IT', 10000023, 4, N'Gus Tan', 8023, 1, N'Annual Leave', N'Trip', N'', N'',
    DATEADD(DAY, 20, @T), DATEADD(DAY, 21, @T), 2, 0, 1, 1, @L, N'GUS', N'GUS', @L, NULL, NULL);

INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget, priority,
                     deptcode, usercode, assigndept, assignuser, taskclose, assignrole, useradd) VALUES
(N'poLeaveApproval.aspx', 8002, N'LS', N'CSS01 LEAVE-SUB 10000002', N'LEAVE SUBMISSION', N'', @L, NULL, 2, N'ACC', N'BEN', N'', N'ANN', 1, 1, N'BEN'),
(N'poLeaveApproval.aspx', 8002, N'LS', N'CSS01 LEAVE-SUB 10000002', N'LEAVE SUBMISSION', N'', @L, @L, 2, N'', N'BEN', N'', N'BEN', 0, 1, N'BEN'),
(N'poLeaveApproval.aspx', 8003, N'LS', N'CSS01 LEAVE-SUB 10000003', N'LEAVE SUBMISSION', N'', @L, NULL, 2, N'ACC', N'BEN', N'', N'ANN', 1, 1, N'BEN'),
(N'poLeaveApproval.aspx', 8003, N'LS', N'CSS01 LEAVE-SUB 10000003', N'LEAVE SUBMISSION', N'', @L, @L, 2, N'', N'BEN', N'', N'BEN', 0, 1, N'BEN'),
(N'poLeaveApproval.aspx', 8004, N'LS', N'CSS01 LEAVE-SUB 10000004', N'LEAVE SUBMISSION', N'', @L, NULL, 2, N'ACC', N'BEN', N'', N'ANN', 0, 1, N'BEN'),
(N'poLeaveApproval.aspx', 8005, N'LS', N'CSS01 LEAVE-SUB 10000005', N'LEAVE SUBMISSION', N'', @L, NULL, 2, N'ACC', N'BEN', N'', N'ANN', 1, 1, N'BEN'),
(N'poLeaveApproval.aspx', 8005, N'LS', N'CSS01 LEAVE-SUB 10000005', N'LEAVE SUBMISSION', N'', @L, @L, 2, N'', N'BEN', N'', N'BEN', 0, 1, N'BEN'),
(N'poLeaveApproval.aspx', 8006, N'LS', N'CSS01 LEAVE-SUB 10000006', N'LEAVE SUBMISSION', N'', @L, NULL, 2, N'ACC', N'BEN', N'', N'ANN', 1, 1, N'BEN'),
(N'poLeaveApproval.aspx', 8006, N'LS', N'CSS01 LEAVE-SUB 10000006', N'LEAVE SUBMISSION', N'', @L, @L, 2, N'', N'BEN', N'', N'BEN', 0, 1, N'BEN'),
(N'poLeaveApproval.aspx', 8011, N'LS', N'CSS01 LEAVE-SUB 10000011', N'LEAVE SUBMISSION', N'', @L, NULL, 2, N'ACC', N'FAY', N'', N'ANN', 0, 1, N'FAY'),
(N'poLeaveApproval.aspx', 8012, N'LS', N'CSS02 LEAVE-SUB 20000012', N'LEAVE SUBMISSION', N'', @L, NULL, 2, N'IT', N'ANN', N'', N'BEN', 0, 1, N'ANN'),
(N'poLeaveApproval.aspx', 8013, N'LS', N'CSS01 LEAVE-SUB 10000013', N'LEAVE SUBMISSION', N'', @L, NULL, 2, N'ACC', N'FAY', N'', N'ANN', 0, 1, N'FAY');

INSERT INTO messagelog (taskid, datesubmit, sender, receiver, header, action, message) VALUES
(8002, @L, N'ACC BEN', N'ANN', N'Leave Submission', N'Submit', N''),
(8002, DATEADD(HOUR, 1, @L), N'ANN', N'BEN', N'Leave Submission', N'Rejected', N'Month-end closing, please pick other dates.'),
(8011, @L, N'ACC FAY', N'ANN', N'Leave Submission', N'Submit', N'');
