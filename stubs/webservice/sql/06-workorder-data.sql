-- Sample rows for the work order and customer service event screens (tables in 06-workorder-schema.sql).
-- Phases are the departments of userdept (IT: ANN; ACC: ANN and BEN), each with two lots.
--   WO1 task 6001  ANN (IT) -> BEN assignee, CAT observer; completed, not closed; parent CS1; one attached file
--   WO2 task 6002  BEN (ACC) -> ANN assignee
--   WO3 task 6005  entered at the office for ANN: only ANN's owner row, nobody assigned yet
--   WO4 task 6007  ANN (IT) -> BEN assignee; parent document CS1
--   CS1 task 6003  ANN (IT) -> BEN assignee; parent of WO1 and WO4
--   CS2 task 6004  BEN (ACC) -> ANN assignee, CAT observer; one attached file
--   CS3 task 6006  entered at the office for ANN: only ANN's owner row, nobody assigned yet
--   CS4 task 6008  BEN (ACC) -> ANN assignee
-- Messages are two days old, so Message lists them whether read or not. sysconfig.lastwo follows WO4.

INSERT INTO redlotinfo (deptcode, lotno) VALUES
(N'IT', N'A-01'), (N'IT', N'A-02'), (N'ACC', N'B-01'), (N'ACC', N'B-02');

INSERT INTO itemdir (itemgroup, itemdscp) VALUES
(N'REDHDEVENTTYPE', N'Complaint'), (N'REDHDEVENTTYPE', N'Repair Request'),
(N'DEFECTCODE', N'Electrical'), (N'DEFECTCODE', N'Plumbing'), (N'DEFECTCODE', N'Roof Leak');

INSERT INTO redhdconfig (autoclosetask) VALUES (1);

UPDATE sysconfig SET lastwo=4;

INSERT INTO redworkordermain (docno, taskid, dateentry, deptcode, lotno, lotaddress, contactname, status, eventtype,
                              eventdscp, defectcode, defectlocation, severity, priority, parentdocument, datetarget,
                              datetargetorg, deptadd, oicadd) VALUES
(1, 6001, '2024-06-03 09:00:00', N'IT', N'A-01', N'1 Jalan Satu', N'Mr Lim', 2, N'Repair Request',
 N'Kitchen tap leaking', N'Plumbing', N'Kitchen', 3, 2, N'CS1', '2024-06-10', '2024-06-10', N'IT', N'ANN'),
(2, 6002, '2024-06-04 10:00:00', N'ACC', N'B-01', N'3 Jalan Tiga', N'Puan Aminah', 0, N'Complaint',
 N'Corridor light out', N'Electrical', N'Level 2 corridor', 2, 1, N'', NULL, NULL, N'ACC', N'BEN'),
(3, 6005, '2024-06-05 11:00:00', N'IT', N'A-02', N'2 Jalan Dua', N'Mr Tan', 0, N'Repair Request',
 N'Water stain on ceiling', N'Roof Leak', N'Master bedroom', 3, 2, N'CS3', NULL, NULL, N'IT', N'ANN'),
(4, 6007, '2024-06-06 09:00:00', N'IT', N'A-01', N'1 Jalan Satu', N'Mr Lim', 1, N'Repair Request',
 N'Kitchen cabinet door loose', N'Plumbing', N'Kitchen', 2, 2, N'CS1', NULL, NULL, N'IT', N'ANN');

INSERT INTO redhdeventmain (docno, taskid, dateentry, deptcode, lotno, lotaddress, contactname, status, eventtype,
                            eventdscp, defectcode, defectlocation, severity, priority, datetarget, datetargetorg,
                            deptadd, oicadd) VALUES
(1, 6003, '2024-06-02 15:00:00', N'IT', N'A-01', N'1 Jalan Satu', N'Mr Lim', 1, N'Repair Request',
 N'Owner reports a leaking kitchen tap', N'Plumbing', N'Kitchen', 3, 2, '2024-06-10', '2024-06-10', N'IT', N'ANN'),
(2, 6004, '2024-06-03 16:00:00', N'ACC', N'B-02', N'4 Jalan Empat', N'Encik Rahman', 0, N'Complaint',
 N'Noise from the pump room', N'Electrical', N'Pump room', 2, 2, NULL, NULL, N'ACC', N'BEN'),
(3, 6006, '2024-06-04 17:00:00', N'IT', N'A-02', N'2 Jalan Dua', N'Mr Tan', 0, N'Complaint',
 N'Ceiling stained after rain', N'Roof Leak', N'Master bedroom', 3, 2, NULL, NULL, N'IT', N'ANN'),
(4, 6008, '2024-06-05 08:00:00', N'ACC', N'B-01', N'3 Jalan Tiga', N'Puan Aminah', 0, N'Complaint',
 N'Gate motor stuck', N'Electrical', N'Main gate', 2, 2, NULL, NULL, N'ACC', N'BEN');

UPDATE redworkordermain SET lotid=(SELECT MIN(itemid) FROM redlotinfo AS l WHERE l.lotno=redworkordermain.lotno
    AND l.deptcode=redworkordermain.deptcode);
UPDATE redworkordermain SET datecomplete='2024-06-09' WHERE taskid=6001;
UPDATE redhdeventmain SET lotid=(SELECT MIN(itemid) FROM redlotinfo AS l WHERE l.lotno=redhdeventmain.lotno
    AND l.deptcode=redhdeventmain.deptcode);

INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget, priority,
                     deptcode, usercode, assigndept, assignuser, taskclose, assignrole, useradd) VALUES
(N'redWorkOrderSub.aspx', 6001, N'WO', N'WO1', N'Repair Request', N'SELECT status FROM redworkordermain WHERE taskid=6001',
 '2024-06-03 09:00:00', '2024-06-10', 2, N'IT', N'ANN', N'', N'BEN', 0, 1, N'ANN'),
(N'redWorkOrderSub.aspx', 6002, N'WO', N'WO2', N'Complaint', N'SELECT status FROM redworkordermain WHERE taskid=6002',
 '2024-06-04 10:00:00', NULL, 1, N'ACC', N'BEN', N'', N'ANN', 0, 1, N'BEN'),
(N'redWorkOrderSub.aspx', 6001, N'WO', N'WO1', N'Repair Request', N'SELECT status FROM redworkordermain WHERE taskid=6001',
 '2024-06-03 09:05:00', '2024-06-10', 2, N'IT', N'ANN', N'', N'CAT', 0, 2, N'ANN'),
(N'redWorkOrderSub.aspx', 6007, N'WO', N'WO4', N'Repair Request', N'SELECT status FROM redworkordermain WHERE taskid=6007',
 '2024-06-06 09:00:00', NULL, 2, N'IT', N'ANN', N'', N'BEN', 0, 1, N'ANN'),
(N'redWorkOrderSub.aspx', 6005, N'WO', N'WO3', N'Repair Request', N'SELECT status FROM redworkordermain WHERE taskid=6005',
 '2024-06-05 11:00:00', NULL, 2, N'IT', N'ANN', N'', N'', 0, 1, N'ANN'),
(N'redhdCustomerServiceEvent.aspx', 6003, N'CS', N'CS1', N'Repair Request', N'SELECT status FROM redhdeventmain WHERE taskid=6003',
 '2024-06-02 15:00:00', '2024-06-10', 2, N'IT', N'ANN', N'', N'BEN', 0, 1, N'ANN'),
(N'redhdCustomerServiceEvent.aspx', 6004, N'CS', N'CS2', N'Complaint', N'SELECT status FROM redhdeventmain WHERE taskid=6004',
 '2024-06-03 16:00:00', NULL, 2, N'ACC', N'BEN', N'', N'ANN', 0, 1, N'BEN'),
(N'redhdCustomerServiceEvent.aspx', 6004, N'CS', N'CS2', N'Complaint', N'SELECT status FROM redhdeventmain WHERE taskid=6004',
 '2024-06-03 16:05:00', NULL, 2, N'ACC', N'BEN', N'', N'CAT', 0, 2, N'BEN'),
(N'redhdCustomerServiceEvent.aspx', 6008, N'CS', N'CS4', N'Complaint', N'SELECT status FROM redhdeventmain WHERE taskid=6008',
 '2024-06-05 08:00:00', NULL, 2, N'ACC', N'BEN', N'', N'ANN', 0, 1, N'BEN'),
(N'redhdCustomerServiceEvent.aspx', 6006, N'CS', N'CS3', N'Complaint', N'SELECT status FROM redhdeventmain WHERE taskid=6006',
 '2024-06-04 17:00:00', NULL, 2, N'IT', N'ANN', N'', N'', 0, 1, N'ANN');

INSERT INTO messagelog (taskid, datesubmit, sender, receiver, header, action, message) VALUES
(6001, DATEADD(DAY, -2, GETDATE()), N'IT ANN', N'BEN', N'Add Assignee', N'Message', N'Please replace the tap washer.'),
(6002, DATEADD(DAY, -2, GETDATE()), N'ACC BEN', N'ANN', N'Add Assignee', N'Message', N'Please check the corridor wiring.'),
(6003, DATEADD(DAY, -2, GETDATE()), N'IT ANN', N'BEN', N'Add Assignee', N'Message', N'Owner called twice about the tap.'),
(6004, DATEADD(DAY, -2, GETDATE()), N'ACC BEN', N'ANN', N'Add Assignee', N'Message', N'Pump room noise at night.'),
(6006, DATEADD(DAY, -2, GETDATE()), N'IT ANN', N'', N'', N'Message', N'Logged from the owner''s call.');

INSERT INTO attachfile2 (taskid, filedscp, filename, usercode, datepost) VALUES
(6001, N'Photo of the leak', N'WO1-leak.pdf', N'ANN', '2024-06-03 09:30:00'),
(6004, N'Pump room recording', N'CS2-noise.pdf', N'BEN', '2024-06-03 16:30:00');
