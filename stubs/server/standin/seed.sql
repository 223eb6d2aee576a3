-- Stand-in for the PHP backend's data: a small seed (one shop with its tenant, two villages, the card types,
-- six cards with their members, the materials and the shop's rates). Tests add what they need through the app.
-- Rows here carry fixed ids; the identity columns restart at 1000 at the end.

INSERT INTO tenants (id, name, shop_name, address, taluka, district, licence_no, mobile, email, password,
                     password_date, roll, end_date, report_status) VALUES
(1, 'Ramesh Patil', 'स्वस्त धान्य दुकान, देवगाव', 'मु. पो. देवगाव', 'हवेली', 'पुणे', 'FPS/HVL/001',
 '9876543210', 'patil.shop@example.com', '1234', '2030-12-31', 2, '2030-12-31', 'A');

INSERT INTO villages (id, tenant_id, village_name) VALUES
(1, 1, 'देवगाव'),
(2, 1, 'शिवापूर');

INSERT INTO card_types (id, card_name, short_name) VALUES
(1, 'अंत्योदय', 'AAY'),
(2, 'प्राधान्य कुटुंब', 'PHH'),
(3, 'केशरी', 'APL'),
(4, 'शुभ्र', 'WHITE');

INSERT INTO cards (id, tenant_id, village_id, card_type, ration_card_no, gas_connection, bank_name, branch_name,
                   bank_account_no, ifsc_code, income, ref_no) VALUES
(1, 1, 1, 1, '272700100001', '1', 'Bank of Maharashtra', 'Devgaon', '60123456789', 'MAHB0000123', '20000', 'REF001'),
(2, 1, 1, 2, '272700100002', '0', '', '', '', '', '45000', 'REF002'),
(3, 1, 1, 3, '272700100003', '1', 'State Bank of India', 'Haveli', '30987654321', 'SBIN0001234', '80000', 'REF003'),
(4, 1, 2, 2, '272700200001', '0', '', '', '', '', '35000', 'REF004'),
(5, 1, 2, 1, '272700200002', '1', 'Bank of Maharashtra', 'Shivapur', '60123450002', 'MAHB0000456', '15000', 'REF005'),
(6, 1, 2, 4, '272700200003', '1', 'State Bank of India', 'Haveli', '30987650003', 'SBIN0001234', '150000', 'REF006');

INSERT INTO members (id, card_id, first_name, middle_name, last_name, marathi_name, relation, gender, age,
                     adhar_card_no, contact) VALUES
(1, 1, 'Ganesh', 'Rao', 'Jadhav', 'गणेश राव जाधव', 'स्वतः', 'Male', 45, '234567890123', '9000000001'),
(2, 1, 'Sunita', 'Ganesh', 'Jadhav', 'सुनीता गणेश जाधव', 'पत्नी', 'Female', 40, '234567890124', ''),
(3, 1, 'Rahul', 'Ganesh', 'Jadhav', 'राहुल गणेश जाधव', 'मुलगा', 'Male', 18, '', ''),
(4, 2, 'Sita', 'Ram', 'Shinde', 'सीता राम शिंदे', 'स्वतः', 'Female', 60, '', ''),
(5, 3, 'Vijay', 'Anand', 'Kulkarni', 'विजय आनंद कुलकर्णी', 'स्वतः', 'Male', 38, '345678901234', '9000000003'),
(6, 3, 'Meera', 'Vijay', 'Kulkarni', 'मीरा विजय कुलकर्णी', 'पत्नी', 'Female', 35, '345678901235', ''),
(7, 3, 'Anjali', 'Vijay', 'Kulkarni', 'अंजली विजय कुलकर्णी', 'मुलगी', 'Female', 10, '', ''),
(8, 4, 'Raju', 'Bapu', 'More', 'राजू बापू मोरे', 'स्वतः', 'Male', 50, '', '9000000004'),
(9, 4, 'Lata', 'Raju', 'More', 'लता राजू मोरे', 'पत्नी', 'Female', 46, '', ''),
(10, 5, 'Kamal', 'Shankar', 'Pawar', 'कमल शंकर पवार', 'स्वतः', 'Female', 55, '456789012345', ''),
(11, 6, 'Anil', 'Suresh', 'Deshmukh', 'अनिल सुरेश देशमुख', 'स्वतः', 'Male', 42, '567890123456', '9000000006'),
(12, 6, 'Kavita', 'Anil', 'Deshmukh', 'कविता अनिल देशमुख', 'पत्नी', 'Female', 39, '567890123457', ''),
(13, 6, 'Om', 'Anil', 'Deshmukh', 'ओम अनिल देशमुख', 'मुलगा', 'Male', 12, '', '');

INSERT INTO materials (id, material_name, unit) VALUES
(1, 'रॉकेल', 'लिटर'),
(2, 'गहू', 'किलो'),
(3, 'तांदूळ', 'किलो'),
(4, 'साखर', 'किलो'),
(5, 'तूरडाळ', 'किलो'),
(6, 'चनाडाळ', 'किलो'),
(7, 'पामतेल', 'लिटर');

INSERT INTO rates (tenant_id, material_id, card_type, rate) VALUES
(1, 1, 0, 25.00),
(1, 2, 1, 2.00), (1, 3, 1, 3.00), (1, 4, 1, 20.00),
(1, 2, 2, 2.00), (1, 3, 2, 3.00),
(1, 2, 3, 22.00), (1, 3, 3, 23.00);

ALTER TABLE tenants ALTER COLUMN id RESTART WITH 1000;
ALTER TABLE villages ALTER COLUMN id RESTART WITH 1000;
ALTER TABLE cards ALTER COLUMN id RESTART WITH 1000;
ALTER TABLE members ALTER COLUMN id RESTART WITH 1000;
