// Part of the stand-in for the app's PHP backend: the shop keeper's home (tables in home.sql): the Ration/ pages
// dashboard_app.php (HomeFragment; tid=demo: the demo shop, MyActivity) and user_display_app.php (ViewUserDetails),
// android/login_api/get_banner_campaign_info.php (BannerCampaign) and the request form android/pdf/
// myrationrequestform1.pdf (LoginActivity, DownLoadPDFForm), made with PDFBox. Page is the HTML the pages share.
package standin;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import static standin.Routes.LOGIN_API;
import static standin.Routes.PAGES;
import static standin.Script.num;
import static standin.Script.str;

/**
 * Maps four paths to handlers: the dashboard and card pages query the database and build HTML
 * through Page, the banner check answers one row with status A or B, and the request form is drawn
 * as a single A4 PDF page of Helvetica text lines. Page collects its markup in one builder and
 * escapes every title, line, caption, heading and cell. reply() closes the document, so it comes
 * last in each chain.
 */
final class HomeScripts {
    private HomeScripts() {}

    static void register(Routes r) {
        r.add(PAGES + "dashboard_app.php", HomeScripts::dashboard);
        r.add(PAGES + "user_display_app.php", HomeScripts::userDisplay);
        r.tag(LOGIN_API + "get_banner_campaign_info.php", "checkBannerCampaign", HomeScripts::banner);
        r.add("android/pdf/myrationrequestform1.pdf", HomeScripts::requestForm);
    }

    /** tid (a tenant id, or "demo"): the shop's villages, card types and this month's stock. */
    static Reply dashboard(Map<String, String> p, Db db) {
        boolean demo = "demo".equals(str(p, "tid"));
        Map<String, Object> t = db.one("SELECT id, name, shop_name, licence_no FROM tenants WHERE "
                + (demo ? "demo ORDER BY id LIMIT 1" : "id = ?"), demo ? new Object[0] : new Object[] {num(p, "tid")});
        if (t == null) return new Page("डॅशबोर्ड").text("दुकान सापडले नाही.").reply();
        Object id = t.get("id");
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        return new Page((demo ? "डेमो: " : "") + t.get("shop_name"))
                .text(t.get("name") + " | " + t.get("licence_no"))
                .table("गावनिहाय कार्डधारक", new String[] {"गाव", "कार्ड", "सदस्य", "गॅस", "या महिन्यात वाटप"}, db.query(
                        "SELECT v.village_name, COUNT(h.id), COALESCE(SUM(h.family_member), 0),"
                        + " COUNT(CASE WHEN h.gas_connection = '1' THEN 1 END), COUNT(CASE WHEN EXISTS (SELECT 1"
                        + " FROM receipts r WHERE r.card_id = h.id AND r.sale_date >= ? AND r.sale_date < ?) THEN 1 END)"
                        + " FROM villages v LEFT JOIN card_holders h ON h.village_id = v.id WHERE v.tenant_id = ?"
                        + " GROUP BY v.id, v.village_name ORDER BY v.id", month, month.plusMonths(1), id))
                .table("कार्ड प्रकार", new String[] {"प्रकार", "कार्ड", "सदस्य"}, db.query(
                        "SELECT t.card_name, COUNT(h.id), COALESCE(SUM(h.family_member), 0) FROM card_types t"
                        + " LEFT JOIN card_holders h ON h.card_type = t.id AND h.tenant_id = ? GROUP BY t.id, t.card_name"
                        + " ORDER BY t.id", id))
                .table("या महिन्याचा साठा " + month.getMonthValue() + "/" + month.getYear(),
                        new String[] {"वस्तू", "एकक", "आवक", "घट", "वाटप", "शिल्लक"}, db.query(
                        "SELECT material_name, unit, got, ghat, sold, got - ghat - sold FROM (SELECT m.id, m.material_name,"
                        + " m.unit, (SELECT COALESCE(SUM(quantity), 0) FROM stock s WHERE s.tenant_id = ? AND"
                        + " s.material_id = m.id AND s.kind = 'in' AND s.month_start = ?) got, (SELECT COALESCE("
                        + "SUM(quantity), 0) FROM stock s WHERE s.tenant_id = ? AND s.material_id = m.id AND s.kind = 'ghat'"
                        + " AND s.month_start = ?) ghat, (SELECT COALESCE(SUM(quantity), 0) FROM receipts r WHERE"
                        + " r.tenant_id = ? AND r.material_id = m.id AND r.sale_date >= ? AND r.sale_date < ?) sold"
                        + " FROM materials m) x ORDER BY id", id, month, id, month, id, month, month.plusMonths(1)))
                .reply();
    }

    /** id=tenant,village,card number (the local register drops leading zeros): the card and its members. */
    static Reply userDisplay(Map<String, String> p, Db db) {
        String[] id = (str(p, "id") + ",,").split(",");
        Map<String, Object> c = db.one("SELECT c.id, c.ration_card_no, t.card_name, v.village_name, c.gas_connection,"
                + " c.bank_name, c.branch_name, c.bank_account_no, c.ifsc_code, c.income FROM cards c"
                + " JOIN card_types t ON t.id = c.card_type JOIN villages v ON v.id = c.village_id WHERE c.tenant_id = ?"
                + " AND c.village_id = ? AND TRIM(LEADING '0' FROM c.ration_card_no) = TRIM(LEADING '0' FROM ?)",
                number(id[0]), number(id[1]), id[2].trim());
        if (c == null) return new Page("शिधापत्रिका").text("कार्ड सापडले नाही.").reply();
        return new Page("शिधापत्रिका " + c.get("ration_card_no"))
                .text("प्रकार: " + c.get("card_name") + " | गाव: " + c.get("village_name") + " | गॅस: "
                        + ("1".equals(c.get("gas_connection")) ? "आहे" : "नाही") + " | उत्पन्न: " + c.get("income"))
                .text("बँक: " + c.get("bank_name") + " " + c.get("branch_name") + " " + c.get("bank_account_no")
                        + " " + c.get("ifsc_code"))
                .table("सदस्य", new String[] {"नाव", "Name", "नाते", "लिंग", "वय", "आधार", "मोबाइल"}, db.query(
                        "SELECT marathi_name, CONCAT_WS(' ', NULLIF(first_name, ''), NULLIF(middle_name, ''),"
                        + " NULLIF(last_name, '')), relation, gender, age, adhar_card_no, contact FROM members"
                        + " WHERE card_id = ? ORDER BY id", c.get("id")))
                .reply();
    }

    private static Long number(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** tenant_id: the newest campaign not yet ended (the same for every shop), else status B. */
    static Reply banner(Map<String, String> p, Db db) {
        Map<String, Object> c = db.one("SELECT id, camp_title, image, website, created, end_date FROM banner_campaigns"
                + " WHERE end_date >= CURRENT_DATE ORDER BY created DESC, id DESC LIMIT 1");
        return c == null ? Reply.row("checkBannerCampaign", "bannerStatus", "B", "banner_Id", "", "camp_title", "",
                "banner_url", "", "website", "", "creation_date", "", "end_date", "")
                : Reply.row("checkBannerCampaign", "bannerStatus", "A", "banner_Id", c.get("id"), "camp_title",
                c.get("camp_title"), "banner_url", c.get("image"), "website", c.get("website"), "creation_date",
                c.get("created"), "end_date", c.get("end_date"));
    }

    /** The blank request form for a ration card, offering the card types (in English: Helvetica has no Devanagari). */
    static Reply requestForm(Map<String, String> p, Db db) throws Exception {
        StringBuilder types = new StringBuilder("Card type: ");
        for (Map<String, Object> t : db.query("SELECT short_name FROM card_types ORDER BY id")) {
            types.append("[ ] ").append(t.get("short_name")).append("   ");
        }
        String[] lines = {"Ration card request form", "", "Name of the head of the family: ________________",
                "Address: ________________", "Village: __________  Taluka: __________  District: __________",
                "Mobile number: __________  Aadhaar number: __________", types.toString(),
                "Members (name, relation, age): ________________", "", "Date: __________      Signature: __________"};
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                cs.setLeading(24);
                cs.newLineAtOffset(50, 780);
                for (String line : lines) {
                    cs.showText(line);
                    cs.newLine();
                }
                cs.endText();
            }
            doc.save(out);
            return Reply.file("application/pdf", out.toByteArray());
        }
    }

    /** A small HTML page: a title, then lines of text and tables. */
    static final class Page {
        private final StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>");

        Page(String title) {
            sb.append(Reply.esc(title)).append("</title></head><body><h3>").append(Reply.esc(title)).append("</h3>");
        }

        Page text(String line) {
            sb.append("<p>").append(Reply.esc(line)).append("</p>");
            return this;
        }

        Page table(String caption, String[] heads, List<Map<String, Object>> rows) {
            sb.append("<h4>").append(Reply.esc(caption)).append("</h4><table border=\"1\"><tr>");
            for (String h : heads) sb.append("<th>").append(Reply.esc(h)).append("</th>");
            sb.append("</tr>");
            for (Map<String, Object> row : rows) {
                sb.append("<tr>");
                for (Object v : row.values()) sb.append("<td>").append(Reply.esc(cell(v))).append("</td>");
                sb.append("</tr>");
            }
            if (rows.isEmpty()) sb.append("<tr><td colspan=\"").append(heads.length).append("\">नोंद नाही</td></tr>");
            sb.append("</table>");
            return this;
        }

        Reply reply() {
            return Reply.html(sb.append("</body></html>").toString());
        }

        /** A decimal without trailing zeros (100.00 is "100"), as the PHP pages print it. */
        private static String cell(Object v) {
            return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : Reply.str(v);
        }
    }
}
