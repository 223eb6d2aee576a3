// Part of the stand-in for the app's PHP backend: android/login_api/get_general_details.php (villages and card
// types, read by the village and card-type spinners) and get_user_details.php tag getUserDetails (the shop's
// card holders, cached by UnitRegisterFragment).
package standin;

import static standin.Routes.LOGIN_API;
import static standin.Script.num;

final class GeneralScripts {
    private GeneralScripts() {}

    static void register(Routes r) {
        String general = LOGIN_API + "get_general_details.php";
        // tenant_id: the tenant's villages
        r.tag(general, "getVillageDetails", (p, db) -> Reply.rows("tblvillage",
                db.query("SELECT id, village_name FROM villages WHERE tenant_id = ? ORDER BY id", num(p, "tenant_id"))));
        // tenant_id, village_id: every card type (a shop serves all of them, and ChangeCardType offers them all)
        r.tag(general, "getCardDetails", (p, db) -> Reply.rows("tblCardType",
                db.query("SELECT id, card_name FROM card_types ORDER BY id")));
        // card_type: that type's name (ReceiptDetailsActivity)
        r.tag(general, "getCardName", (p, db) -> Reply.rows("tbl_card_type",
                db.query("SELECT card_name AS \"cardName\" FROM card_types WHERE id = ?", num(p, "card_type"))));
        // tenant_id: all the tenant's card holders
        r.tag(LOGIN_API + "get_user_details.php", "getUserDetails", (p, db) -> Reply.rows("tbluserdetails",
                db.query("SELECT id, village_id, english_name, marathi_name, contact, adhar_card_no, card_type,"
                        + " ration_card_no FROM card_holders WHERE tenant_id = ? ORDER BY village_id, id",
                        num(p, "tenant_id"))));
    }
}
