-- Stand-in for the PHP backend's database: the table of the card-edit group (EditScripts), after schema.sql
-- and seed.sql.

-- The shop's edit requests. Every change made through edit_info/*.php (already made on the card's or the
-- member's row) and every request sent by get_user_details.php editUserInfo or edit_imagemessage12.php is
-- kept here as a request of the shop, pending until the office has made it on the card record ('solved',
-- with resolved_date and its note). For get_edit_userinfo.php's pending and solved lists
-- (keys mid = id, date = created).
CREATE TABLE edit_requests (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tenant_id INT NOT NULL,
    village_id INT NOT NULL,
    u_id INT NOT NULL,                          -- the card (cards.id, the app's u_id); kept after a removal
    member_id INT,                              -- the member, for a member's change; else null
    ration_card_no VARCHAR(20) DEFAULT '' NOT NULL,
    ch_name VARCHAR(150) DEFAULT '' NOT NULL,   -- the card holder's name as the app sent it
    category VARCHAR(100) DEFAULT '' NOT NULL,  -- edit_cat / category / category_type: the menu label
    message VARCHAR(4000) DEFAULT '' NOT NULL,  -- edit_Msg / message: the change made or asked for
    image VARCHAR(200),                         -- the photo's file name under login_api/uploads/, if any
    note VARCHAR(1000) DEFAULT '' NOT NULL,     -- the office's note when solved
    status VARCHAR(10) DEFAULT 'pending' NOT NULL CHECK (status IN ('pending', 'solved')),
    created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
    resolved_date TIMESTAMP
);
