// Part of the stand-in for the app's PHP backend: the report group. Each Ration/Reports/<script>.php?id=...
// builds a PDF from the stored data with PDFBox, keeps it under pdf_created/ (served by Routes.files),
// registers it in table reports (report.sql) and returns it; android/login_api/download_report.php lists those
// made for a tenant, village and type. Data: card_holders and members (schema.sql), edit_requests
// (editcard.sql), receipts and stock (shop.sql).
//
// id is comma-separated: tenant,village,1 (village reports), tenant,village,1,card_type (card-wise reports),
// tenant,village,month,year (month reports; a date d-M-yyyy or yyyy-M-d among the values gives the month too;
// neither: this month). Script: the type it registers under (the `type` its screen lists with), its screen:
//   village: dashboard_pdf dashboard (DashboardReport), user_info card_summery (CardSummery),
//     takrar_report complaint_book (ComplaintBook), takrar_report_solve solved_complaint_book (SolvedComplaintBook)
//   card-wise (no card type: all of them): GasHolder_report gas_report (GasReport), na_GasHolder_report
//     notgas_report (NotGasReport), bankAccount_report bank_report (BankAccountReport), na_bankAccount_report
//     notbank_report (NotBankDetails), adharCard_report adhar_report (AdharCardReport), na_adharCard_report
//     notadhar_report (NotAdharDetails), mobile_report mobileNumber (MobileNumberReport), na_mobile_report
//     na_mobileNumber (NotMobileNumber)
//   month: panchanama panchanama (PanchanamaReport), vikri_register vikri_register (VikriRegisterReport),
//     vikri_register_rokel stock_book_rockel (StockBookRockelReport), stock_book stock_book
//     (StockBookReportActivity), rokel_receipt rockel_receipts (ReportRockelReceiptActivity), receipt receipts
//     (ActivityReceiptReport), monthlyreaming remain_users (RemainUserReport), monthly_material_report
//     monthly_report (ReportMonthlyActivity)
//   day (the old menu, ActivityReport; id tenant,village,date[,1]): sms_report SMSReport, daily_report DailyReport,
//     opening_stock OpeningStock, buy_report BuyReport (the screen's class name, which ViewReport lists by). Only
//     with the trailing 1 (the screen's download) is the PDF made and registered; without it (the screen's
//     preview in its WebView) the same table comes back as an HTML page.
// The PDFs use the Standard 14 font Helvetica, which has no Devanagari: they show the English names and
// numbers, and drop whatever else is not ASCII.
package standin;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.Routes.LOGIN_API;
import static standin.Routes.REPORTS;
import static standin.Script.num;
import static standin.Script.str;

final class ReportScripts {
    private ReportScripts() {}

    private enum Form { VILLAGE, CARD, MONTH, DAY }

    /** What one report script writes into its sheet. */
    private interface Body {
        void fill(Req q, Db db, Sheet s);
    }

    static void register(Routes r) {
        // tag (getReportDetails, getCardWiseReport, getRockelWiseReport, ...) only names the reply's shape: every
        // row carries all its keys. tenant_id, village_Id, type.
        r.add(LOGIN_API + "download_report.php", (p, db) -> Reply.rows("tblReportDetails", db.query(
                "SELECT id, created AS \"date\", type, path, card_name, material_name FROM reports"
                        + " WHERE tenant_id = ? AND village_id = ? AND type = ? ORDER BY id DESC",
                num(p, "tenant_id"), num(p, "village_Id"),
                str(p, "type"))));
        report(r, "dashboard_pdf", "dashboard", Form.VILLAGE, ReportScripts::dashboard);
        report(r, "user_info", "card_summery", Form.VILLAGE, (q, db, s) -> s.holders(q, db, "",
                "Card summary", new String[] {"Card no", "Name", "Type", "Members", "Gas", "Mobile", "Aadhaar"},
                h -> new Object[] {h.get("ration_card_no"), h.get("english_name"), h.get("short_name"),
                        h.get("family_member"), "1".equals(h.get("gas_connection")) ? "Yes" : "No",
                        h.get("contact"), h.get("adhar_card_no")}));
        cards(r, "GasHolder_report", "gas_report", "Gas holders", "h.gas_connection = '1'");
        cards(r, "na_GasHolder_report", "notgas_report", "Card holders without gas", "h.gas_connection <> '1'");
        report(r, "bankAccount_report", "bank_report", Form.CARD, (q, db, s) -> s.holders(q, db,
                " AND h.bank_account_no <> ''", "Bank accounts",
                new String[] {"Card no", "Name", "Bank", "Branch", "Account no", "IFSC"},
                h -> new Object[] {h.get("ration_card_no"), h.get("english_name"), h.get("bank_name"),
                        h.get("branch_name"), h.get("bank_account_no"), h.get("ifsc_code")}));
        cards(r, "na_bankAccount_report", "notbank_report", "Card holders without a bank account",
                "h.bank_account_no = ''");
        adhar(r, "adharCard_report", "adhar_report", "Members with Aadhaar", "<>");
        adhar(r, "na_adharCard_report", "notadhar_report", "Members without Aadhaar", "=");
        cards(r, "mobile_report", "mobileNumber", "Mobile numbers", "h.contact <> ''");
        cards(r, "na_mobile_report", "na_mobileNumber", "Card holders without a mobile number", "h.contact = ''");
        requests(r, "takrar_report", "complaint_book", "Pending edit requests", "pending");
        requests(r, "takrar_report_solve", "solved_complaint_book", "Solved edit requests", "solved");
        report(r, "panchanama", "panchanama", Form.MONTH, ReportScripts::panchanama);
        report(r, "vikri_register", "vikri_register", Form.MONTH, (q, db, s) -> s.table("Sales register",
                new String[] {"Date", "Material", "Cards", "Quantity", "Amount"}, db.query(
                "SELECT r.sale_date, m.english_name, COUNT(DISTINCT r.card_id), SUM(r.quantity), SUM(r.amount)"
                        + " FROM receipts r JOIN materials m ON m.id = r.material_id" + q.sales("r")
                        + " AND r.material_id <> 1 GROUP BY r.sale_date, m.id, m.english_name"
                        + " ORDER BY r.sale_date, m.id", q.salesParams())));
        report(r, "vikri_register_rokel", "stock_book_rockel", Form.MONTH, ReportScripts::keroseneRegister);
        report(r, "stock_book", "stock_book", Form.MONTH, ReportScripts::stockBook);
        report(r, "rokel_receipt", "rockel_receipts", Form.MONTH, (q, db, s) -> s.kerosene(db)
                .table("Kerosene receipts", new String[] {"Receipt", "Date", "Card no", "Name", "Litres", "Rate",
                        "Amount"}, db.query("SELECT r.receipt_no, r.sale_date, h.ration_card_no, h.english_name,"
                        + " r.quantity, r.rate, r.amount FROM receipts r JOIN card_holders h ON h.id = r.card_id"
                        + q.sales("r") + " AND r.material_id = 1 ORDER BY r.receipt_no, r.id", q.salesParams())));
        report(r, "receipt", "receipts", Form.MONTH, (q, db, s) -> s.table("Receipts",
                new String[] {"Receipt", "Date", "Card no", "Name", "Material", "Quantity", "Rate", "Amount"},
                db.query("SELECT r.receipt_no, r.sale_date, h.ration_card_no, h.english_name, m.english_name AS material,"
                        + " r.quantity, r.rate, r.amount FROM receipts r JOIN card_holders h ON h.id = r.card_id"
                        + " JOIN materials m ON m.id = r.material_id" + q.sales("r")
                        + " AND r.material_id <> 1 ORDER BY r.receipt_no, r.id", q.salesParams())));
        report(r, "monthlyreaming", "remain_users", Form.MONTH, (q, db, s) -> s.holders(q, db,
                " AND NOT EXISTS (SELECT 1 FROM receipts r" + q.sales("r") + " AND r.card_id = h.id)",
                "Card holders not yet served", new String[] {"Card no", "Name", "Type", "Members", "Mobile"},
                h -> new Object[] {h.get("ration_card_no"), h.get("english_name"), h.get("short_name"),
                        h.get("family_member"), h.get("contact")}, q.salesParams()));
        report(r, "monthly_material_report", "monthly_report", Form.MONTH, ReportScripts::monthlyMaterial);
        report(r, "sms_report", "SMSReport", Form.DAY, (q, db, s) -> s.table("SMS sent to card holders",
                new String[] {"Time", "Card no", "Name", "Mobile", "Message"}, db.query("SELECT s.created,"
                        + " h.ration_card_no, h.english_name, s.mobile, s.body FROM sms s JOIN card_holders h"
                        + " ON h.contact = s.mobile WHERE h.tenant_id = ? AND h.village_id = ?"
                        + " AND CAST(s.created AS DATE) = ? ORDER BY s.id", q.tenant, q.village, q.day())));
        report(r, "daily_report", "DailyReport", Form.DAY, (q, db, s) -> s.table("Daily sales",
                new String[] {"Receipt", "Card no", "Name", "Material", "Quantity", "Rate", "Amount"}, db.query(
                "SELECT r.receipt_no, h.ration_card_no, h.english_name, m.english_name AS material, r.quantity,"
                        + " r.rate, r.amount FROM receipts r JOIN card_holders h ON h.id = r.card_id"
                        + " JOIN materials m ON m.id = r.material_id WHERE r.tenant_id = ? AND r.village_id = ?"
                        + " AND r.sale_date = ? ORDER BY r.receipt_no, r.id", q.tenant, q.village, q.day())));
        report(r, "opening_stock", "OpeningStock", Form.DAY, (q, db, s) -> s.table("Opening stock",
                new String[] {"Material", "Opening", "Sold", "Closing"}, db.query("SELECT m.english_name, o, x, o - x"
                        + " FROM (SELECT m.id, m.english_name, (SELECT COALESCE(SUM(CASE kind WHEN 'in' THEN quantity"
                        + " ELSE -quantity END), 0.00) FROM stock s WHERE s.tenant_id = ? AND s.village_id = ?"
                        + " AND s.material_id = m.id AND s.month_start <= ?) - (SELECT COALESCE(SUM(quantity), 0.00)"
                        + " FROM receipts r WHERE r.tenant_id = ? AND r.village_id = ? AND r.material_id = m.id"
                        + " AND r.sale_date < ?) o, (SELECT COALESCE(SUM(quantity), 0.00) FROM receipts r"
                        + " WHERE r.tenant_id = ? AND r.village_id = ? AND r.material_id = m.id AND r.sale_date = ?) x"
                        + " FROM materials m) m ORDER BY m.id", q.tenant, q.village, q.day(), q.tenant, q.village,
                        q.day(), q.tenant, q.village, q.day())));
        report(r, "buy_report", "BuyReport", Form.DAY, (q, db, s) -> s.table("Stock received in the month",
                new String[] {"Date", "Material", "Card type", "Quantity"}, db.query("SELECT s.entry_date,"
                        + " m.english_name, COALESCE(t.short_name, 'All'), s.quantity FROM stock s JOIN materials m"
                        + " ON m.id = s.material_id LEFT JOIN card_types t ON t.id = s.card_type WHERE s.tenant_id = ?"
                        + " AND s.village_id = ? AND s.kind = 'in' AND s.month_start = ? ORDER BY s.entry_date, s.id",
                        q.tenant, q.village, q.from())));
    }

    /** A card-wise list of card holders: card no, name, members, mobile. */
    private static void cards(Routes r, String script, String type, String title, String where) {
        report(r, script, type, Form.CARD, (q, db, s) -> s.holders(q, db, " AND " + where, title,
                new String[] {"Card no", "Name", "Type", "Members", "Mobile"},
                h -> new Object[] {h.get("ration_card_no"), h.get("english_name"), h.get("short_name"),
                        h.get("family_member"), h.get("contact")}));
    }

    /** A card-wise list of the members (every person on a card) whose Aadhaar number is (not) given. */
    private static void adhar(Routes r, String script, String type, String title, String op) {
        report(r, script, type, Form.CARD, (q, db, s) -> s.table(title,
                new String[] {"Card no", "Name", "Gender", "Age", "Aadhaar"}, db.query(
                "SELECT c.ration_card_no, CONCAT_WS(' ', NULLIF(m.first_name, ''), NULLIF(m.middle_name, ''),"
                        + " NULLIF(m.last_name, '')), m.gender, m.age, m.adhar_card_no FROM members m"
                        + " JOIN cards c ON c.id = m.card_id WHERE c.tenant_id = ? AND c.village_id = ?"
                        + q.cardFilter("c") + " AND m.adhar_card_no " + op + " '' ORDER BY c.ration_card_no, m.id",
                q.cardParams())));
    }

    /** The village's edit requests (table edit_requests of editcard.sql), pending or solved. */
    private static void requests(Routes r, String script, String type, String title, String status) {
        report(r, script, type, Form.VILLAGE, (q, db, s) -> s.table(title,
                new String[] {"Date", "Card no", "Name", "Request", "Change", "Solved"}, db.query(
                "SELECT CAST(e.created AS DATE), e.ration_card_no, COALESCE(h.english_name, e.ch_name), e.category,"
                        + " e.message, CAST(e.resolved_date AS DATE) FROM edit_requests e LEFT JOIN card_holders h"
                        + " ON h.id = e.u_id"
                        + " WHERE e.tenant_id = ? AND e.village_id = ? AND e.status = ? ORDER BY e.created, e.id",
                q.tenant, q.village, status)));
    }

    /** Per card type: cards, members, with gas, bank account, Aadhaar (holder), mobile, served this month. */
    private static void dashboard(Req q, Db db, Sheet s) {
        s.table("Dashboard", new String[] {"Card type", "Cards", "Members", "Gas", "Bank a/c", "Aadhaar", "Mobile",
                "Served"}, db.query("SELECT t.short_name, COUNT(h.id), CAST(COALESCE(SUM(h.family_member), 0) AS INT),"
                + " COUNT(CASE WHEN h.gas_connection = '1' THEN 1 END), COUNT(NULLIF(h.bank_account_no, '')),"
                + " COUNT(NULLIF(h.adhar_card_no, '')), COUNT(NULLIF(h.contact, '')),"
                + " COUNT(CASE WHEN EXISTS (SELECT 1 FROM receipts r" + q.sales("r") + " AND r.card_id = h.id)"
                + " THEN 1 END) FROM card_types t LEFT JOIN card_holders h ON h.card_type = t.id"
                + " AND h.tenant_id = ? AND h.village_id = ? GROUP BY t.id, t.short_name ORDER BY t.id",
                q.tenant, q.village, q.from(), q.to(), q.tenant, q.village));
        s.about = String.format(" | Served in %02d-%d", q.month, q.year);
        s.total();
    }

    /** Per card type for the month: cards, served, not served, amount taken. */
    private static void panchanama(Req q, Db db, Sheet s) {
        s.table("Panchanama", new String[] {"Card type", "Cards", "Served", "Not served", "Amount"}, db.query(
                "SELECT t.short_name, COUNT(c.id), COUNT(x.card_id), COUNT(c.id) - COUNT(x.card_id),"
                        + " COALESCE(SUM(x.amount), 0.00) FROM card_types t LEFT JOIN cards c ON c.card_type = t.id"
                        + " AND c.tenant_id = ? AND c.village_id = ? LEFT JOIN (SELECT r.card_id, SUM(r.amount) amount"
                        + " FROM receipts r" + q.sales("r") + " GROUP BY r.card_id) x ON x.card_id = c.id"
                        + " GROUP BY t.id, t.short_name ORDER BY t.id",
                q.tenant, q.village, q.tenant, q.village, q.from(), q.to()));
        s.total();
    }

    /** Per material: opening balance, received, sold and shortage in the month, closing balance. */
    private static void stockBook(Req q, Db db, Sheet s) {
        s.table("Stock book", new String[] {"Material", "Opening", "Received", "Sold", "Shortage", "Closing"},
                db.query("SELECT m.english_name, o, i, x, g, o + i - x - g FROM (SELECT m.id, m.english_name,"
                        + " (SELECT COALESCE(SUM(CASE kind WHEN 'in' THEN quantity ELSE -quantity END), 0.00)"
                        + " FROM stock s WHERE s.tenant_id = ? AND s.village_id = ? AND s.material_id = m.id"
                        + " AND s.month_start < ?) - (SELECT COALESCE(SUM(quantity), 0.00) FROM receipts r"
                        + " WHERE r.tenant_id = ? AND r.village_id = ? AND r.material_id = m.id AND r.sale_date < ?) o,"
                        + " (SELECT COALESCE(SUM(quantity), 0.00) FROM stock s WHERE s.tenant_id = ? AND s.village_id = ?"
                        + " AND s.material_id = m.id AND s.kind = 'in' AND s.month_start = ?) i,"
                        + " (SELECT COALESCE(SUM(quantity), 0.00) FROM receipts r" + q.sales("r")
                        + " AND r.material_id = m.id) x,"
                        + " (SELECT COALESCE(SUM(quantity), 0.00) FROM stock s WHERE s.tenant_id = ? AND s.village_id = ?"
                        + " AND s.material_id = m.id AND s.kind = 'ghat' AND s.month_start = ?) g"
                        + " FROM materials m) m ORDER BY m.id",
                        q.tenant, q.village, q.from(), q.tenant, q.village, q.from(), q.tenant, q.village, q.from(),
                        q.tenant, q.village, q.from(), q.to(), q.tenant, q.village, q.from()));
    }

    /**
     * Kerosene's stock and sales register for the month: the opening balance, then per day the litres received,
     * short (ghat), sold and to how many cards, and the balance (stock counts on its entry date if in the month).
     */
    private static void keroseneRegister(Req q, Db db, Sheet s) {
        BigDecimal balance = (BigDecimal) db.value("SELECT (SELECT COALESCE(SUM(CASE kind WHEN 'in' THEN quantity"
                + " ELSE -quantity END), 0.00) FROM stock WHERE tenant_id = ? AND village_id = ? AND material_id = 1"
                + " AND month_start < ?) - (SELECT COALESCE(SUM(quantity), 0.00) FROM receipts WHERE tenant_id = ?"
                + " AND village_id = ? AND material_id = 1 AND sale_date < ?)",
                q.tenant, q.village, q.from(), q.tenant, q.village, q.from());
        s.kerosene(db).table("Kerosene stock and sales register",
                new String[] {"Date", "Received", "Shortage", "Sold", "Cards", "Balance"}, new ArrayList<>());
        s.rows.add(new String[] {"Opening", "", "", "", "", ascii(balance)});
        for (Map<String, Object> day : db.query("SELECT d, SUM(i) i, SUM(g) g, SUM(x) x, CAST(SUM(n) AS INT) n FROM ("
                + "SELECT CASE WHEN s.entry_date >= ? AND s.entry_date < ? THEN s.entry_date ELSE s.month_start END d,"
                + " CASE s.kind WHEN 'in' THEN s.quantity ELSE 0.00 END i, CASE s.kind WHEN 'ghat' THEN s.quantity"
                + " ELSE 0.00 END g, 0.00 x, 0 n FROM stock s WHERE s.tenant_id = ? AND s.village_id = ?"
                + " AND s.material_id = 1 AND s.month_start = ? UNION ALL SELECT r.sale_date, 0.00, 0.00, SUM(r.quantity),"
                + " COUNT(DISTINCT r.card_id) FROM receipts r" + q.sales("r") + " AND r.material_id = 1"
                + " GROUP BY r.sale_date) k GROUP BY d ORDER BY d",
                q.from(), q.to(), q.tenant, q.village, q.from(), q.tenant, q.village, q.from(), q.to())) {
            BigDecimal in = (BigDecimal) day.get("i"), ghat = (BigDecimal) day.get("g"), sold = (BigDecimal) day.get("x");
            balance = balance.add(in).subtract(ghat).subtract(sold);
            s.rows.add(new String[] {ascii(day.get("d")), ascii(in), ascii(ghat), ascii(sold), ascii(day.get("n")),
                    ascii(balance)});
        }
    }

    /** Per card type and material for the month: received, sold, cards served (kerosene: every card type). */
    private static void monthlyMaterial(Req q, Db db, Sheet s) {
        s.table("Monthly material report", new String[] {"Card type", "Material", "Received", "Sold", "Cards"},
                db.query("SELECT COALESCE(t.short_name, 'All'), m.english_name, SUM(k.i), SUM(k.x), CAST(SUM(k.n) AS INT)"
                        + " FROM (SELECT s.card_type ct, s.material_id mid, s.quantity i, 0.00 x, 0 n FROM stock s"
                        + " WHERE s.tenant_id = ? AND s.village_id = ? AND s.kind = 'in' AND s.month_start = ?"
                        + " UNION ALL SELECT CASE WHEN r.material_id = 1 THEN 0 ELSE c.card_type END, r.material_id,"
                        + " 0.00, SUM(r.quantity), COUNT(DISTINCT r.card_id) FROM receipts r JOIN cards c ON c.id = r.card_id"
                        + q.sales("r") + " GROUP BY CASE WHEN r.material_id = 1 THEN 0 ELSE c.card_type END, r.material_id)"
                        + " k JOIN materials m ON m.id = k.mid"
                        + " LEFT JOIN card_types t ON t.id = k.ct GROUP BY k.ct, t.short_name, m.id, m.english_name"
                        + " ORDER BY k.ct, m.id", q.tenant, q.village, q.from(), q.tenant, q.village, q.from(), q.to()));
    }

    private static void report(Routes r, String script, String type, Form form, Body body) {
        r.add(REPORTS + script + ".php", (p, db) -> {
            Req q = Req.parse(str(p, "id"), form);
            Map<String, Object> v = q == null ? null : db.one("SELECT v.village_name, t.name FROM villages v"
                    + " JOIN tenants t ON t.id = v.tenant_id WHERE v.id = ? AND v.tenant_id = ?", q.village, q.tenant);
            if (v == null) return Reply.notFound();
            Sheet s = new Sheet();
            if (form == Form.CARD && q.card != null) {
                Map<String, Object> t = db.one("SELECT card_name, short_name FROM card_types WHERE id = ?", q.card);
                if (t == null) return Reply.notFound();
                s.cardName = Reply.str(t.get("card_name"));
                s.about = " | Card type " + t.get("short_name");
            } else if (form == Form.MONTH) {
                s.cardName = String.format("%02d-%d", q.month, q.year);
                s.about = " | Month " + s.cardName;
            } else if (form == Form.DAY) {
                s.about = " | Date " + q.day();
            }
            body.fill(q, db, s);
            if (form == Form.MONTH) s.materialName = (s.materialName + " " + s.cardName).trim(); // the month screens show it
            String village = ascii(v.get("village_name"));
            String titleLine = s.title + " | Village " + ("-".equals(village) ? "#" + q.village : village)
                    + s.about + " | " + ascii(v.get("name")) + " | " + LocalDate.now();
            if (form == Form.DAY && !q.make) return Reply.html(s.html(titleLine));
            byte[] pdf = s.pdf(titleLine);
            long id = db.insert("INSERT INTO reports(tenant_id, village_id, type, card_name, material_name)"
                    + " VALUES (?, ?, ?, ?, ?)", q.tenant, q.village, type, s.cardName, s.materialName);
            String name = script + "_" + q.tenant + "_" + q.village + "_" + id + ".pdf";
            Path dir = Files.createDirectories(db.dir().resolve("pdf_created"));
            Files.write(dir.resolve(name), pdf);
            db.update("UPDATE reports SET path = ? WHERE id = ?", name, id);
            return Reply.file("application/pdf", pdf);
        });
    }

    /** Only the printable ASCII of a value (what Helvetica's WinAnsi can show), "-" when none is left. */
    static String ascii(Object value) {
        String s = value instanceof BigDecimal ? ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP)
                .toPlainString() : Reply.str(value);
        s = s.replaceAll("[^\\x20-\\x7E]", "").replaceAll("\\s+", " ").trim();
        return s.isEmpty() ? "-" : s;
    }

    /** The request's id: tenant, village, and the card type or month of its form. */
    private static final class Req {
        private static final Pattern DMY = Pattern.compile("(\\d{1,2})-(\\d{1,2})-(\\d{4})");
        private static final Pattern YMD = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

        Long tenant, village, card;
        int month, year, date;
        boolean make; // DAY: the trailing 1 of the download, which makes the PDF

        static Req parse(String id, Form form) {
            String[] a = id.split(",", -1);
            Req q = new Req();
            q.tenant = number(a, 0);
            q.village = number(a, 1);
            if (q.tenant == null || q.village == null) return null;
            if (form == Form.CARD) q.card = number(a, 3);
            q.make = form == Form.DAY && a.length > 3 && "1".equals(a[3].trim());
            LocalDate now = LocalDate.now();
            q.month = now.getMonthValue();
            q.year = now.getYear();
            q.date = now.getDayOfMonth();
            for (int i = 2; i < a.length; i++) {
                Matcher d = DMY.matcher(a[i].trim()), y = YMD.matcher(a[i].trim());
                if (d.matches()) return q.month(d.group(2), d.group(3), d.group(1));
                if (y.matches()) return q.month(y.group(2), y.group(1), y.group(3));
            }
            Long month = number(a, 2), year = number(a, 3);
            return form == Form.MONTH && month != null && year != null ? q.month(month.intValue(), year.intValue()) : q;
        }

        private Req month(String m, String y, String d) {
            date = Integer.parseInt(d);
            return month(Integer.parseInt(m), Integer.parseInt(y));
        }

        private Req month(int m, int y) {
            if (m >= 1 && m <= 12 && y >= 1900 && y <= 9999) {
                month = m;
                year = y;
            }
            return this;
        }

        private static Long number(String[] a, int i) {
            try {
                return i < a.length ? Long.valueOf(a[i].trim()) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Date from() { return Date.valueOf(LocalDate.of(year, month, 1)); }

        Date to() { return Date.valueOf(LocalDate.of(year, month, 1).plusMonths(1)); }

        /** DAY: the date asked for (this month's day when the date was not valid). */
        Date day() {
            return Date.valueOf(from().toLocalDate().withDayOfMonth(Math.max(1, Math.min(date,
                    from().toLocalDate().lengthOfMonth()))));
        }

        /** WHERE for the month's sales of the village; its parameters are salesParams(). */
        String sales(String r) {
            return " WHERE " + r + ".tenant_id = ? AND " + r + ".village_id = ? AND " + r + ".sale_date >= ? AND "
                    + r + ".sale_date < ?";
        }

        Object[] salesParams() { return new Object[] {tenant, village, from(), to()}; }

        /** " AND x.card_type = ?" when a card type was asked for; cardParams() carries tenant, village, card. */
        String cardFilter(String x) { return card == null ? "" : " AND " + x + ".card_type = ?"; }

        Object[] cardParams() { return card == null ? new Object[] {tenant, village} : new Object[] {tenant, village, card}; }
    }

    /** Helvetica and its bold, made once (PDFBox logs its fallback for drawing them on each). */
    private static final class Fonts {
        static final PDType1Font PLAIN = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        static final PDType1Font BOLD = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    }

    /** A report's title, columns and rows, drawn as a one-line-per-row table. */
    private static final class Sheet {
        String title = "", about = "", cardName = "", materialName = "";
        String[] head = {};
        final List<String[]> rows = new ArrayList<>();

        Sheet kerosene(Db db) {
            materialName = Reply.str(db.value("SELECT material_name FROM materials WHERE id = 1"));
            return this;
        }

        void table(String title, String[] head, List<Map<String, Object>> found) {
            this.title = title;
            this.head = head;
            for (Map<String, Object> row : found) {
                List<String> cells = new ArrayList<>();
                for (Object value : row.values()) cells.add(ascii(value));
                rows.add(cells.toArray(new String[0]));
            }
        }

        /** The village's card holders (view card_holders h, with the card type's short_name). */
        void holders(Req q, Db db, String where, String title, String[] head,
                     Function<Map<String, Object>, Object[]> cells, Object... whereParams) {
            List<Object> params = new ArrayList<>(Arrays.asList(q.cardParams()));
            params.addAll(Arrays.asList(whereParams));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> h : db.query("SELECT h.*, t.short_name FROM card_holders h JOIN card_types t"
                    + " ON t.id = h.card_type WHERE h.tenant_id = ? AND h.village_id = ?" + q.cardFilter("h") + where
                    + " ORDER BY h.ration_card_no", params.toArray())) {
                Map<String, Object> row = new LinkedHashMap<>();
                Object[] values = cells.apply(h);
                for (int i = 0; i < values.length; i++) row.put(head[i], values[i]);
                found.add(row);
            }
            table(title, head, found);
        }

        /** The table as the HTML page of a preview. */
        String html(String titleLine) {
            StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body><h3>")
                    .append(Reply.esc(titleLine)).append("</h3><table border=\"1\"><tr>");
            for (String h : head) b.append("<th>").append(Reply.esc(h)).append("</th>");
            for (String[] row : rows) {
                b.append("</tr><tr>");
                for (String cell : row) b.append("<td>").append(Reply.esc(cell)).append("</td>");
            }
            return b.append("</tr></table>").append(rows.isEmpty() ? "No rows." : "").append("</body></html>").toString();
        }

        /** A "Total" row summing the numeric columns (all but the first). */
        void total() {
            String[] sum = new String[head.length];
            sum[0] = "Total";
            for (int c = 1; c < head.length; c++) {
                BigDecimal t = BigDecimal.ZERO;
                boolean decimals = false;
                for (String[] row : rows) {
                    t = t.add(new BigDecimal(row[c]));
                    decimals |= row[c].contains(".");
                }
                sum[c] = decimals ? ascii(t) : t.toPlainString();
            }
            rows.add(sum);
        }

        byte[] pdf(String titleLine) throws IOException {
            PDType1Font font = Fonts.PLAIN, bold = Fonts.BOLD;
            float size = 9, lead = 14, margin = 36;
            PDRectangle box = head.length > 5 ? new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth())
                    : PDRectangle.A4;
            float[] width = new float[head.length];
            float total = 0;
            for (int c = 0; c < head.length; c++) {
                width[c] = bold.getStringWidth(head[c]) / 1000 * size;
                for (String[] row : rows) width[c] = Math.max(width[c], font.getStringWidth(row[c]) / 1000 * size);
                total += width[c] += 10;
            }
            float scale = Math.min(1, (box.getWidth() - 2 * margin) / total);
            try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                PDPageContentStream cs = null;
                float y = 0;
                for (int r = 0; r < Math.max(rows.size(), 1); r++) {
                    if (cs == null || y < margin) { // a new page: the title on the first, the column names on each
                        boolean first = cs == null;
                        if (!first) cs.close();
                        PDPage page = new PDPage(box);
                        doc.addPage(page);
                        cs = new PDPageContentStream(doc, page);
                        y = box.getHeight() - margin;
                        if (first) {
                            for (String part : wrap(bold, 11, titleLine, box.getWidth() - 2 * margin)) {
                                line(cs, bold, 11, margin, y, part);
                                y -= lead;
                            }
                            y -= lead;
                        }
                        row(cs, bold, size, margin, y, head, width, scale);
                        cs.moveTo(margin, y - 4);
                        cs.lineTo(box.getWidth() - margin, y - 4);
                        cs.stroke();
                        y -= lead;
                    }
                    if (rows.isEmpty()) line(cs, font, size, margin, y, "No rows.");
                    else row(cs, font, size, margin, y, rows.get(r), width, scale);
                    y -= lead;
                }
                cs.close();
                doc.save(out);
                return out.toByteArray();
            }
        }

        private static void row(PDPageContentStream cs, PDType1Font font, float size, float x, float y,
                                String[] cells, float[] width, float scale) throws IOException {
            for (int c = 0; c < cells.length; c++) {
                line(cs, font, size, x, y, fit(font, size, cells[c], width[c] * scale - 6));
                x += width[c] * scale;
            }
        }

        private static void line(PDPageContentStream cs, PDType1Font font, float size, float x, float y, String text)
                throws IOException {
            cs.beginText();
            cs.setFont(font, size);
            cs.newLineAtOffset(x, y);
            cs.showText(text);
            cs.endText();
        }

        /** The text in lines that fit the width, broken between its " | " parts (a part too long alone is cut). */
        private static List<String> wrap(PDType1Font font, float size, String text, float max) throws IOException {
            List<String> lines = new ArrayList<>();
            for (String part : text.split(" \\| ")) {
                int last = lines.size() - 1;
                if (last >= 0 && font.getStringWidth(lines.get(last) + " | " + part) / 1000 * size <= max) {
                    lines.set(last, lines.get(last) + " | " + part);
                } else {
                    lines.add(fit(font, size, part, max));
                }
            }
            return lines;
        }

        /** The text cut to fit the width. */
        private static String fit(PDType1Font font, float size, String text, float max) throws IOException {
            while (text.length() > 1 && font.getStringWidth(text) / 1000 * size > max) {
                text = text.substring(0, text.length() - 1);
            }
            return text;
        }
    }
}
