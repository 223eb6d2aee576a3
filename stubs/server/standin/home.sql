-- Stand-in for the PHP backend's database: the home group (HomeScripts), after schema.sql and seed.sql.

-- Sponsor banners for every shop's home tab (get_banner_campaign_info.php): the newest one not yet ended is shown.
-- image: a file name under uploads/ (login_api/uploads/).
CREATE TABLE banner_campaigns (
    id INT AUTO_INCREMENT PRIMARY KEY,
    camp_title VARCHAR(150) NOT NULL,
    image VARCHAR(200) NOT NULL,
    website VARCHAR(300) DEFAULT '' NOT NULL,
    created DATE DEFAULT CURRENT_DATE NOT NULL,
    end_date DATE NOT NULL
);

INSERT INTO banner_campaigns (camp_title, image, website, created, end_date) VALUES
('ई-पॉस यंत्र सेवा', 'banner_sponsor.png', 'https://www.banner-sponsor.example', '2024-01-01', '2030-12-31');

-- The shop the login screen's demo shows (dashboard_app.php?tid=demo): the seeded shop.
ALTER TABLE tenants ADD COLUMN demo BOOLEAN DEFAULT FALSE NOT NULL;
UPDATE tenants SET demo = TRUE WHERE id = 1;
