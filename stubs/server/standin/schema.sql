-- Stand-in for the PHP backend's database: the tables its scripts read and write (H2, in memory, one per
-- server; identifiers are lower case). Add the tables of a new script group at the end.

-- Shop keepers. roll is never 3 (premium is a purchase that never happens here).
CREATE TABLE tenants (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    shop_name VARCHAR(150) DEFAULT '' NOT NULL,
    address VARCHAR(200) DEFAULT '' NOT NULL,
    taluka VARCHAR(60) DEFAULT '' NOT NULL,
    district VARCHAR(60) DEFAULT '' NOT NULL,
    licence_no VARCHAR(40) DEFAULT '' NOT NULL,
    mobile VARCHAR(15) NOT NULL UNIQUE,
    email VARCHAR(100),
    password VARCHAR(20),
    password_date DATE,                      -- the password's expiry, sent as passwordDate
    roll INT DEFAULT 2 NOT NULL CHECK (roll <> 3),
    end_date DATE,
    report_status VARCHAR(2) DEFAULT 'B' NOT NULL, -- 'A': reports allowed
    token VARCHAR(400),                      -- Firebase token from store_fcmId.php
    version_name VARCHAR(20),
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

CREATE TABLE villages (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT NOT NULL REFERENCES tenants(id),
    village_name VARCHAR(100) NOT NULL
);

CREATE TABLE card_types (
    id INT PRIMARY KEY,
    card_name VARCHAR(60) NOT NULL,
    short_name VARCHAR(10) NOT NULL
);

-- Ration cards; the persons on a card are in members, its holder (head) being the member with relation 'स्वतः'.
CREATE TABLE cards (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT NOT NULL REFERENCES tenants(id),
    village_id INT NOT NULL REFERENCES villages(id),
    card_type INT NOT NULL REFERENCES card_types(id),
    ration_card_no VARCHAR(20) NOT NULL,
    gas_connection VARCHAR(1) DEFAULT '0' NOT NULL, -- '1': has a gas connection
    bank_name VARCHAR(100) DEFAULT '' NOT NULL,
    branch_name VARCHAR(100) DEFAULT '' NOT NULL,
    bank_account_no VARCHAR(30) DEFAULT '' NOT NULL,
    ifsc_code VARCHAR(15) DEFAULT '' NOT NULL,
    income VARCHAR(20) DEFAULT '' NOT NULL,
    ref_no VARCHAR(30) DEFAULT '' NOT NULL,
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
    UNIQUE (tenant_id, ration_card_no)
);

CREATE TABLE members (
    id INT AUTO_INCREMENT PRIMARY KEY,
    card_id INT NOT NULL REFERENCES cards(id) ON DELETE CASCADE,
    first_name VARCHAR(60) DEFAULT '' NOT NULL,  -- first, middle, last: the English name
    middle_name VARCHAR(60) DEFAULT '' NOT NULL,
    last_name VARCHAR(60) DEFAULT '' NOT NULL,
    marathi_name VARCHAR(150) DEFAULT '' NOT NULL,
    relation VARCHAR(30) DEFAULT '' NOT NULL,    -- as R.array.array_relation: 'स्वतः' is the card holder
    gender VARCHAR(10) DEFAULT 'Male' NOT NULL,  -- 'Male' or 'Female', as the app compares
    age INT DEFAULT 0 NOT NULL,
    adhar_card_no VARCHAR(12) DEFAULT '' NOT NULL,
    contact VARCHAR(15) DEFAULT '' NOT NULL
);

-- One row per card with its holder: the keys the app reads for a card holder.
CREATE VIEW card_holders AS
SELECT c.id, c.tenant_id, c.village_id, v.village_name, c.card_type, t.card_name, c.ration_card_no,
       m.id AS member_id,
       CONCAT_WS(' ', NULLIF(m.first_name, ''), NULLIF(m.middle_name, ''), NULLIF(m.last_name, '')) AS english_name,
       m.first_name, m.middle_name, m.last_name, m.marathi_name, m.gender, m.age, m.contact, m.adhar_card_no,
       (SELECT COUNT(*) FROM members f WHERE f.card_id = c.id) AS family_member,
       c.gas_connection, c.bank_name, c.branch_name, c.bank_account_no, c.ifsc_code, c.income, c.ref_no
FROM cards c
JOIN villages v ON v.id = c.village_id
JOIN card_types t ON t.id = c.card_type
LEFT JOIN members m ON m.card_id = c.id AND m.relation = 'स्वतः';

-- Material ids: 1 is kerosene (rockel); 2.. follow R.array.material_type1 (position + 2).
CREATE TABLE materials (
    id INT PRIMARY KEY,
    material_name VARCHAR(60) NOT NULL,
    unit VARCHAR(20) NOT NULL
);

-- Price per unit of a material for a card type (card_type 0: every card, as the app sends for kerosene).
CREATE TABLE rates (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT NOT NULL REFERENCES tenants(id),
    material_id INT NOT NULL REFERENCES materials(id),
    card_type INT NOT NULL,
    rate DECIMAL(10, 2) NOT NULL,
    UNIQUE (tenant_id, material_id, card_type)
);

CREATE TABLE feedback (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT,
    message VARCHAR(4000) NOT NULL,
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- E-mail addresses from CustomerType (type ShopKeeper / CardHolder).
CREATE TABLE emails (
    id INT AUTO_INCREMENT PRIMARY KEY,
    email VARCHAR(100) NOT NULL,
    type VARCHAR(20) DEFAULT '' NOT NULL,
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- The OTP last sent to each mobile number.
CREATE TABLE otps (
    mobile VARCHAR(15) PRIMARY KEY,
    otp VARCHAR(4) NOT NULL,
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- Every SMS "sent" (printed) by the stand-in.
CREATE TABLE sms (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mobile VARCHAR(15) NOT NULL,
    body VARCHAR(1000) NOT NULL,
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);
