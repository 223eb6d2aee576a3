-- Stand-in for the PHP backend's database: the tables of the report group (ReportScripts), after schema.sql
-- and seed.sql.

-- Every PDF made by a Ration/Reports/<script>.php, listed by download_report.php and served from pdf_created/.
-- card_name / material_name: what the list row shows beside the date: the card type (card-wise reports) or
-- the month (month reports; material_name: kerosene's name and the month for the kerosene ones).
CREATE TABLE reports (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT NOT NULL,
    village_id INT NOT NULL,
    type VARCHAR(40) NOT NULL,
    path VARCHAR(200) DEFAULT '' NOT NULL,  -- the file name under pdf_created/
    card_name VARCHAR(100) DEFAULT '' NOT NULL,
    material_name VARCHAR(100) DEFAULT '' NOT NULL,
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- The materials' English names, written in the PDFs (their Standard 14 font has no Devanagari).
ALTER TABLE materials ADD COLUMN english_name VARCHAR(60) DEFAULT '' NOT NULL;
UPDATE materials SET english_name = CASE id WHEN 1 THEN 'Kerosene' WHEN 2 THEN 'Wheat' WHEN 3 THEN 'Rice'
    WHEN 4 THEN 'Sugar' WHEN 5 THEN 'Tur dal' WHEN 6 THEN 'Chana dal' WHEN 7 THEN 'Palm oil' ELSE '' END;

-- The month reports read the sales (receipts) and stock tables of shop.sql (ShopScripts).
