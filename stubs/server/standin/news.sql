-- Stand-in for the PHP backend's news tables (NewsScripts): the posts the office sends to the shops, and one
-- notice per post and shop, which the shop can order from, delete, and which the news service marks seen.

-- image: a file name under uploads/ (login_api/uploads/), or '' for a text post.
CREATE TABLE news_posts (
    id INT AUTO_INCREMENT PRIMARY KEY,
    title VARCHAR(200) NOT NULL,
    message VARCHAR(4000) NOT NULL,
    image VARCHAR(200) DEFAULT '' NOT NULL,
    video_url VARCHAR(300) DEFAULT '' NOT NULL,
    order_count INT DEFAULT 0 NOT NULL,          -- orders from every shop
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- A post as one shop has it: id is what the app calls m_id, post_id its msg_id.
CREATE TABLE news_notices (
    id INT AUTO_INCREMENT PRIMARY KEY,
    post_id INT NOT NULL REFERENCES news_posts(id) ON DELETE CASCADE,
    tenant_id INT NOT NULL REFERENCES tenants(id),
    order_status VARCHAR(1) DEFAULT '0' NOT NULL, -- '1': this shop has ordered
    seen BOOLEAN DEFAULT FALSE NOT NULL,          -- fetched by the news service (updateStatus)
    UNIQUE (post_id, tenant_id)
);

INSERT INTO news_posts (id, title, message, image, order_count, created) VALUES
(1, 'दुकान वेळ बदल', 'सर्व दुकाने सकाळी 8 ते दुपारी 12 आणि दुपारी 4 ते रात्री 8 या वेळेत सुरू राहतील.', '', 0, '2024-01-02 09:00:00'),
(2, 'ई-पॉस प्रशिक्षण', 'ई-पॉस यंत्र वापराचे प्रशिक्षण तहसील कार्यालयात *सोमवारी* होईल.', '', 0, '2024-01-05 09:00:00'),
(3, 'साखर वाटप', 'अंत्योदय कार्डधारकांना या महिन्यात 1 किलो साखर मिळेल.', 'news_sugar.png', 4, '2024-01-08 09:00:00'),
(4, 'रॉकेल कोटा', 'गॅस जोडणी नसलेल्या कार्डधारकांसाठी रॉकेल कोटा जाहीर.', '', 1, '2024-01-11 09:00:00'),
(5, 'आधार जोडणी', 'सर्व सदस्यांचे आधार क्रमांक कार्डाशी जोडून घ्यावेत.', '', 0, '2024-01-14 09:00:00'),
(6, 'तूरडाळ उपलब्ध', 'प्राधान्य कुटुंब कार्डधारकांसाठी तूरडाळ मागणी नोंदवा.', '', 2, '2024-01-17 09:00:00'),
(7, 'साठा तपासणी', 'पुरवठा निरीक्षक पुढील आठवड्यात दुकानांचा साठा तपासतील.', '', 0, '2024-01-20 09:00:00'),
(8, 'नवीन दर', 'गहू आणि तांदूळाचे दर पूर्वीप्रमाणेच राहतील.', '', 0, '2024-01-23 09:00:00'),
(9, 'पावती क्रमांक', 'प्रत्येक विक्रीची पावती क्रमांकासह नोंद ठेवावी.', '', 0, '2024-01-26 09:00:00'),
(10, 'सुट्टी सूचना', 'प्रजासत्ताक दिनी सर्व दुकाने बंद राहतील.', '', 0, '2024-01-29 09:00:00'),
(11, 'गहू वाटप सुरू',
 'या महिन्याचे गहू वाटप सुरू झाले आहे. *अंत्योदय* कार्डधारकांना 35 किलो धान्य मिळेल. प्राधान्य कुटुंब कार्डधारकांना प्रति व्यक्ती 5 किलो धान्य मिळेल. कार्डधारकांनी आपले रेशन कार्ड व आधार कार्ड सोबत आणावे. वाटप महिन्याच्या 25 तारखेपर्यंत चालू राहील. कोणतीही तक्रार असल्यास तहसील कार्यालयाशी संपर्क साधावा.',
 'news_wheat.png', 7, '2024-02-01 09:00:00'),
(12, 'नवीन शिधापत्रिका', 'नवीन शिधापत्रिकेसाठी अर्ज आता ऑनलाइन स्वीकारले जातील.', '', 0, '2024-02-04 09:00:00');

-- The seeded shop has every post; the newest one not yet fetched by its news service.
INSERT INTO news_notices (post_id, tenant_id, order_status, seen)
SELECT id, 1, '0', id < 12 FROM news_posts ORDER BY id;

ALTER TABLE news_posts ALTER COLUMN id RESTART WITH 1000;

-- The solved edit requests (edit_requests, editcard.sql) the shop's request service has been told of
-- (get_edit_userinfo.php updateMessageStatus).
CREATE TABLE edit_requests_notified (
    request_id INT PRIMARY KEY,
    tenant_id INT NOT NULL
);
