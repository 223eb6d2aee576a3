// Part of the stand-in for the app's PHP backend and for the public ration-card report site that the card
// holder's screen (WebUserCard) shows (tables in public.sql): android/login_api/web_userinfo.php (the districts
// and talukas of its spinners) and the site's two pages, served under public_report/ (the app takes the site's
// base from the system property bhaskar.publicreport): the district-wise count of cards, and
// LstCardVillageWiseRC.aspx?TAHSIL_CODE=&DISTRICT_CODE= (the taluka's villages).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Routes.LOGIN_API;
import static standin.Script.num;

final class PublicScripts {
    private PublicScripts() {}

    static final String SITE = "public_report/";

    static void register(Routes r) {
        String info = LOGIN_API + "web_userinfo.php";
        r.tag(info, "getDistrictDetails", (p, db) -> Reply.rows("tbldistrict",
                db.query("SELECT id AS district_id, district_name FROM districts ORDER BY id")));
        // disId: the district's talukas
        r.tag(info, "getTalukaDetails", (p, db) -> Reply.rows("tbltaluka", db.query(
                "SELECT id AS taluka_id, taluka_name FROM talukas WHERE district_id = ? ORDER BY id", num(p, "disId"))));
        r.add(SITE, (p, db) -> {
            List<Object> params = new ArrayList<>();
            return new HomeScripts.Page("शिधापत्रिका अहवाल").table("जिल्हानिहाय शिधापत्रिका", heads(db, "जिल्हा"),
                    db.query("SELECT d.district_name" + counts(db, params) + " FROM districts d LEFT JOIN talukas t"
                            + " ON t.district_id = d.id LEFT JOIN villages v ON v.taluka_id = t.id LEFT JOIN card_holders c"
                            + " ON c.village_id = v.id GROUP BY d.id, d.district_name ORDER BY d.id", params.toArray()))
                    .reply();
        });
        r.add(SITE + "LstCardVillageWiseRC.aspx", (p, db) -> {
            Map<String, Object> t = db.one("SELECT t.id, t.taluka_name, d.district_name FROM talukas t JOIN districts d"
                    + " ON d.id = t.district_id WHERE t.id = ? AND d.id = ?", num(p, "TAHSIL_CODE"), num(p, "DISTRICT_CODE"));
            if (t == null) return new HomeScripts.Page("शिधापत्रिका अहवाल").text("तालुका सापडला नाही.").reply();
            List<Object> params = new ArrayList<>();
            String title = t.get("taluka_name") + ", " + t.get("district_name");
            String counts = counts(db, params);
            params.add(t.get("id"));
            return new HomeScripts.Page(title).table("गावनिहाय शिधापत्रिका", heads(db, "गाव"),
                    db.query("SELECT v.village_name" + counts + " FROM villages v LEFT JOIN card_holders c"
                            + " ON c.village_id = v.id WHERE v.taluka_id = ? GROUP BY v.id, v.village_name ORDER BY v.id",
                            params.toArray())).reply();
        });
    }

    /** The place's column, one per card type, then the cards and the persons. */
    private static String[] heads(Db db, String place) {
        List<String> heads = new ArrayList<>();
        heads.add(place);
        for (Map<String, Object> t : db.query("SELECT short_name FROM card_types ORDER BY id")) {
            heads.add(String.valueOf(t.get("short_name")));
        }
        heads.add("एकूण कार्ड");
        heads.add("व्यक्ती");
        return heads.toArray(new String[0]);
    }

    /** The count columns over card_holders c: the cards of each card type (their ids go into params), all, persons. */
    private static String counts(Db db, List<Object> params) {
        StringBuilder sql = new StringBuilder();
        for (Map<String, Object> t : db.query("SELECT id FROM card_types ORDER BY id")) {
            sql.append(", COUNT(CASE WHEN c.card_type = ? THEN 1 END)");
            params.add(t.get("id"));
        }
        return sql.append(", COUNT(c.id), COALESCE(SUM(c.family_member), 0)").toString();
    }
}
