-- Stand-in for the PHP backend's database: the public card report (PublicScripts), after schema.sql and seed.sql:
-- districts and talukas with the codes of the public report site, and the taluka of each village.
CREATE TABLE districts (
    id INT PRIMARY KEY,
    district_name VARCHAR(60) NOT NULL
);

CREATE TABLE talukas (
    id INT PRIMARY KEY,
    district_id INT NOT NULL REFERENCES districts(id),
    taluka_name VARCHAR(60) NOT NULL
);

ALTER TABLE villages ADD COLUMN taluka_id INT REFERENCES talukas(id);

INSERT INTO districts (id, district_name) VALUES (25, 'पुणे'), (26, 'सातारा');
INSERT INTO talukas (id, district_id, taluka_name) VALUES (2501, 25, 'हवेली'), (2502, 25, 'मावळ'), (2601, 26, 'कराड');
UPDATE villages SET taluka_id = 2501 WHERE id IN (1, 2);
