// Part of the stand-in for the app's PHP backend: the card edits of android/edit_info/ (edit_user_info,
// edit_age, edit_gender_info, edit_name_details, edit_user_type_5.php), read and posted by the editcard
// screens, and the free requests of login_api/get_user_details.php tag editUserInfo and
// login_api/edit_imagemessage12.php (SendRequestEditActivity). A card is the app's u_id (cards.id); the
// member lists give each member's id, which member changes send back as user_id (card changes send u_id).
// Each change is made on the row and kept in edit_requests (editcard.sql) as a pending request of the shop.
// Updates answer {"<array>":[{"Success":"A"}]}, or "B" when refused.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import static standin.Routes.EDIT_INFO;
import static standin.Routes.LOGIN_API;
import static standin.Script.num;
import static standin.Script.str;

final class EditScripts {
    private EditScripts() {}

    private static final String MEMBERS = "SELECT m.id, c.village_id, m.marathi_name, m.contact, m.adhar_card_no%s"
            + " FROM members m JOIN cards c ON c.id = m.card_id WHERE c.id = ? AND c.tenant_id = ? ORDER BY m.id";

    static void register(Routes r) {
        String info = EDIT_INFO + "edit_user_info.php", age = EDIT_INFO + "edit_age.php";
        String gender = EDIT_INFO + "edit_gender_info.php", name = EDIT_INFO + "edit_name_details.php";
        String type5 = EDIT_INFO + "edit_user_type_5.php";
        // tenant_id, u_id: the card's members
        r.tag(info, "getCardHolder", (p, db) -> members(p, db, "tblCardDetails", ""));
        r.tag(gender, "getGenderInfo", (p, db) -> members(p, db, "genderInfo", ", m.gender"));
        r.tag(name, "getRationCardInfo", (p, db) -> members(p, db, "cardDetailsInfo",
                ", m.first_name, m.middle_name, m.last_name"));
        r.tag(type5, "getFamilyMember", (p, db) -> members(p, db, "familyMember", ", m.relation"));
        // user_id (member), tenant_id, the new value, name, ration_card_no, edit_cat, edit_Msg
        r.tag(info, "updateAdharCard", (p, db) -> member(p, db, "updateAdhar", "adhar_card_no",
                match(p, "adhar_num", "\\d{12}")));
        r.tag(info, "updateMobileNumber", (p, db) -> member(p, db, "updateMobileNumber", "contact",
                match(p, "mobileNumber", "\\d{10}")));
        r.tag(age, "changeAgeInfo", (p, db) -> member(p, db, "changeAgeInfo", "age", match(p, "str_age", "\\d{1,3}")));
        r.tag(gender, "changeGenderType", (p, db) -> member(p, db, "changeGender", "gender",
                match(p, "gender", "Male|Female")));
        r.tag(type5, "changeRelationType", EditScripts::changeRelation);
        r.tag(name, "changeNameTask", EditScripts::changeName);
        // user_id (card), tenant_id, the new value, name, ration_card_no, edit_cat, edit_Msg
        r.tag(age, "changeIncome", (p, db) -> card(p, db, "changeIncome", "income", match(p, "inCome", ".+")));
        r.tag(gender, "changeRefNumber", (p, db) -> card(p, db, "changeRefNumber", "ref_no", match(p, "ref_num", ".+")));
        r.tag(type5, "changeRcNumber", (p, db) -> card(p, db, "changeRcNumber", "ration_card_no",
                db.value("SELECT id FROM cards WHERE tenant_id = ? AND ration_card_no = ?", num(p, "tenant_id"),
                        str(p, "Rc_num")) == null ? match(p, "Rc_num", ".+") : null));
        r.tag(type5, "changeCardType", (p, db) -> card(p, db, "changeCardType", "card_type",
                db.value("SELECT id FROM card_types WHERE id = ?", num(p, "card_type"))));
        r.tag(type5, "updateGasStatus", (p, db) -> card(p, db, "updateGasStatus", "gas_connection",
                match(p, "gasStatus", "[01]")));
        r.tag(info, "updateBankDetails", EditScripts::updateBank);
        r.tag(name, "removeRationCard", EditScripts::removeCard);
        // village_id, u_id (the gas fetch sends no tenant_id)
        r.tag(type5, "getGasStatus", (p, db) -> Reply.rows("getGasStatus", db.query(
                "SELECT gas_connection AS gas_status FROM cards WHERE id = ? AND village_id = ?",
                num(p, "u_id"), num(p, "village_id"))));
        // tenant_id, u_id
        r.tag(info, "getBankDetails", (p, db) -> Reply.rows("getBankDetails", db.query(
                "SELECT id, bank_name, branch_name, bank_account_no, ifsc_code FROM cards WHERE id = ? AND tenant_id = ?",
                num(p, "u_id"), num(p, "tenant_id"))));
        r.tag(LOGIN_API + "get_user_details.php", "editUserInfo", EditScripts::editUserInfo);
        r.add(LOGIN_API + "edit_imagemessage12.php", EditScripts::imageRequest);
    }

    private static Reply members(Map<String, String> p, Db db, String array, String columns) {
        return Reply.rows(array, db.query(String.format(MEMBERS, columns), num(p, "u_id"), num(p, "tenant_id")));
    }

    /** The parameter when it matches the pattern, else null (refused). */
    private static String match(Map<String, String> p, String key, String pattern) {
        return str(p, key).matches(pattern) ? str(p, key) : null;
    }

    private static Reply success(String array, boolean ok) {
        return Reply.row(array, "Success", ok ? "A" : "B");
    }

    /** The card user_id of the shop tenant_id (id, village_id), or null. */
    private static Map<String, Object> card(Map<String, String> p, Db db) {
        return db.one("SELECT id, village_id FROM cards WHERE id = ? AND tenant_id = ?", num(p, "user_id"),
                num(p, "tenant_id"));
    }

    /** The member user_id on a card of the shop tenant_id (id, card_id, village_id), or null. */
    private static Map<String, Object> member(Map<String, String> p, Db db) {
        return db.one("SELECT m.id, m.card_id, c.village_id FROM members m JOIN cards c ON c.id = m.card_id"
                + " WHERE m.id = ? AND c.tenant_id = ?", num(p, "user_id"), num(p, "tenant_id"));
    }

    /** Sets one column of the member's row to value (null: refused) and keeps the change as a request. */
    private static Reply member(Map<String, String> p, Db db, String array, String column, Object value) {
        Map<String, Object> m = member(p, db);
        boolean ok = m != null && value != null
                && db.update("UPDATE members SET " + column + " = ? WHERE id = ?", value, m.get("id")) > 0;
        if (ok) request(p, db, m.get("village_id"), m.get("card_id"), m.get("id"));
        return success(array, ok);
    }

    /** Sets one column of the card's row to value (null: refused) and keeps the change as a request. */
    private static Reply card(Map<String, String> p, Db db, String array, String column, Object value) {
        Map<String, Object> c = card(p, db);
        boolean ok = c != null && value != null
                && db.update("UPDATE cards SET " + column + " = ? WHERE id = ?", value, c.get("id")) > 0;
        if (ok) request(p, db, c.get("village_id"), c.get("id"), null);
        return success(array, ok);
    }

    /** A change made through edit_info: category edit_cat, message edit_Msg. */
    private static void request(Map<String, String> p, Db db, Object village, Object card, Object member) {
        request(db, p, village, card, member, str(p, "name"), str(p, "edit_cat"), str(p, "edit_Msg"));
    }

    private static long request(Db db, Map<String, String> p, Object village, Object card, Object member,
                                String holder, String category, String message) {
        return db.insert("INSERT INTO edit_requests(tenant_id, village_id, u_id, member_id, ration_card_no, ch_name,"
                        + " category, message) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", num(p, "tenant_id"), village, card,
                member, str(p, "ration_card_no"), holder, category, message);
    }

    /** firstName, middleName, lastName: first and last name are needed. */
    static Reply changeName(Map<String, String> p, Db db) {
        Map<String, Object> m = member(p, db);
        boolean ok = m != null && !str(p, "firstName").isEmpty() && !str(p, "lastName").isEmpty()
                && db.update("UPDATE members SET first_name = ?, middle_name = ?, last_name = ? WHERE id = ?",
                        str(p, "firstName"), str(p, "middleName"), str(p, "lastName"), m.get("id")) > 0;
        if (ok) request(p, db, m.get("village_id"), m.get("card_id"), m.get("id"));
        return success("changeName", ok);
    }

    /** relation: a card keeps one holder ('स्वतः'), so another member can't be made holder here. */
    static Reply changeRelation(Map<String, String> p, Db db) {
        Map<String, Object> m = member(p, db);
        String relation = str(p, "relation");
        boolean ok = m != null && !relation.isEmpty() && (!relation.equals("स्वतः") || db.value(
                "SELECT id FROM members WHERE card_id = ? AND relation = ? AND id <> ?", m.get("card_id"), relation,
                m.get("id")) == null);
        return ok ? member(p, db, "changeRelation", "relation", relation) : success("changeRelation", false);
    }

    /** bankName, branchName, bankAccount, ifscCode of the card user_id. */
    static Reply updateBank(Map<String, String> p, Db db) {
        Map<String, Object> c = card(p, db);
        boolean ok = c != null && !str(p, "bankName").isEmpty() && !str(p, "bankAccount").isEmpty()
                && db.update("UPDATE cards SET bank_name = ?, branch_name = ?, bank_account_no = ?, ifsc_code = ?"
                        + " WHERE id = ?", str(p, "bankName"), str(p, "branchName"), str(p, "bankAccount"),
                str(p, "ifscCode"), c.get("id")) > 0;
        if (ok) request(p, db, c.get("village_id"), c.get("id"), null);
        return success("updateBankDetails", ok);
    }

    /** Removes the card user_id with its members; the request keeps its number and holder's name. */
    static Reply removeCard(Map<String, String> p, Db db) {
        Map<String, Object> c = card(p, db);
        boolean ok = c != null && db.update("DELETE FROM cards WHERE id = ?", c.get("id")) > 0;
        if (ok) request(p, db, c.get("village_id"), c.get("id"), null);
        return success("removeRationCard", ok);
    }

    /** tenant_id, village_id, u_id, message, category, ration_card_no, ch_name: a request for the office. */
    static Reply editUserInfo(Map<String, String> p, Db db) {
        Map<String, Object> c = db.one("SELECT id, village_id FROM cards WHERE id = ? AND tenant_id = ?",
                num(p, "u_id"), num(p, "tenant_id"));
        boolean ok = c != null && !str(p, "message").isEmpty();
        if (ok) request(db, p, c.get("village_id"), c.get("id"), null, str(p, "ch_name"), str(p, "category"),
                str(p, "message"));
        return success("tbluserInfo", ok);
    }

    /**
     * The same request with a photo: image (base64), filename, category_type. The photo is stored under
     * uploads/ as "<request id>_<filename>" and named in the request. The app reads only the HTTP status.
     */
    static Reply imageRequest(Map<String, String> p, Db db) throws Exception {
        Map<String, Object> c = db.one("SELECT id, village_id FROM cards WHERE id = ? AND tenant_id = ?",
                num(p, "u_id"), num(p, "tenant_id"));
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(str(p, "image"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (c == null || image.length == 0 || str(p, "message").isEmpty()) return Reply.text(400, "refused");
        long id = request(db, p, c.get("village_id"), c.get("id"), null, str(p, "ch_name"), str(p, "category_type"),
                str(p, "message"));
        String file = id + "_" + Routes.safeName(str(p, "filename").isEmpty() ? "photo.png" : str(p, "filename"));
        Path dir = Files.createDirectories(db.dir().resolve("uploads"));
        Files.write(dir.resolve(file), image);
        db.update("UPDATE edit_requests SET image = ? WHERE id = ?", file, id);
        return success("tbluserInfo", true);
    }
}
