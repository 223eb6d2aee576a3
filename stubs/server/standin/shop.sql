-- Stand-in for the PHP backend's database: the shop's operations (ShopScripts), after schema.sql and seed.sql.
-- receipts and stock are also read by the report group (ReportScripts).

-- Distribution scale (material_distribute.php): per village, material and card type (card_type 0 and
-- material 1 for kerosene) the rate per unit and the quantity for a card of 1, 2, 3, 4, 5 or more members.
-- The newest row (by dist_date, then id) is the scale in force.
CREATE TABLE distribution (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT NOT NULL,
    village_id INT NOT NULL,
    material_id INT NOT NULL REFERENCES materials(id),
    card_type INT DEFAULT 0 NOT NULL,
    rate DECIMAL(10, 2) NOT NULL,
    quantity_1 DECIMAL(10, 2) NOT NULL,
    quantity_2 DECIMAL(10, 2) NOT NULL,
    quantity_3 DECIMAL(10, 2) NOT NULL,
    quantity_4 DECIMAL(10, 2) NOT NULL,
    quantity_5 DECIMAL(10, 2) NOT NULL,
    dist_date DATE NOT NULL
);

-- Sales (material_detail.php): one row per material given to a card. The rows of one card, month and kind
-- (kerosene: material 1; ration: the others) are one receipt, all with its receipt_no (0: not numbered yet).
-- rate is per unit; amount = quantity * rate.
CREATE TABLE receipts (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT NOT NULL,
    village_id INT NOT NULL,
    card_id INT NOT NULL REFERENCES cards(id) ON DELETE CASCADE,
    material_id INT NOT NULL REFERENCES materials(id),
    receipt_no INT NOT NULL,
    quantity DECIMAL(10, 2) NOT NULL,
    rate DECIMAL(10, 2) NOT NULL,
    amount DECIMAL(10, 2) NOT NULL,
    sale_date DATE NOT NULL
);

-- Stock of a village for a month: kind 'in' received (awak, add_material_details.php), 'ghat' shortage
-- (add_ghat_details.php). card_type 0: every card (kerosene).
CREATE TABLE stock (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT NOT NULL,
    village_id INT NOT NULL,
    material_id INT NOT NULL REFERENCES materials(id),
    card_type INT DEFAULT 0 NOT NULL,
    kind VARCHAR(4) DEFAULT 'in' NOT NULL CHECK (kind IN ('in', 'ghat')),
    quantity DECIMAL(10, 2) NOT NULL,
    month_start DATE NOT NULL,               -- the first day of the month (the month and year the app sends)
    entry_date DATE DEFAULT CURRENT_DATE NOT NULL
);

-- The scale of village 1 (देवगाव) since January 2024: wheat and rice for the AAY, PHH and APL cards (AAY
-- 35 kg a card, PHH 5 kg a person) and kerosene; village 2 has none yet.
INSERT INTO distribution (tenant_id, village_id, material_id, card_type, rate, quantity_1, quantity_2, quantity_3,
                          quantity_4, quantity_5, dist_date) VALUES
(1, 1, 2, 1, 2.00, 15, 15, 15, 15, 15, '2024-01-01'),
(1, 1, 3, 1, 3.00, 20, 20, 20, 20, 20, '2024-01-01'),
(1, 1, 2, 2, 2.00, 3, 6, 9, 12, 15, '2024-01-01'),
(1, 1, 3, 2, 3.00, 2, 4, 6, 8, 10, '2024-01-01'),
(1, 1, 2, 3, 22.00, 3, 6, 9, 12, 15, '2024-01-01'),
(1, 1, 3, 3, 23.00, 2, 4, 6, 8, 10, '2024-01-01'),
(1, 1, 1, 0, 25.00, 2, 3, 4, 5, 6, '2024-01-01');
