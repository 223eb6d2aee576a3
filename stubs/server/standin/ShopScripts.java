// Part of the stand-in for the app's PHP backend: the shop's operations of android/login_api/ (tables in shop.sql):
// material_distribute.php (the distribution scale, MaterialDistribute), add_material_details.php (stock received,
// AddMaterial), add_ghat_details.php (shortage, GhatActivity), material_detail.php (sales and receipts: ReshitFragment,
// MakeBlackReceipt, ReceiptDetailsActivity with AdapterReciptDialog, RockelReceiptActivity) and
// remaining_user_details.php (BlackEntryFragment), plus the Ration/ pages ViewMaterialDistribute, ViewAddedMateria and
// RationReceiveFragment show. Every reply row carries every key its callback reads.
package standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Routes.LOGIN_API;
import static standin.Routes.PAGES;
import static standin.Script.num;
import static standin.Script.str;

final class ShopScripts {
    private ShopScripts() {}

    /** The keys of a sale row (tblmaterial[] of BuyRationMaterial and addRockelRecord). */
    private static final String[] SALE_KEYS = {"Success", "id", "u_id", "m_id", "rate", "quantity", "date", "name",
            "per_rate", "tenant_id", "village_Id", "card_type", "receipt_no", "receipt_status"};
    /** The month of a sale: its year and month as two parameters. */
    private static final String IN_MONTH = " EXTRACT(YEAR FROM r.sale_date) = ? AND EXTRACT(MONTH FROM r.sale_date) = ?";

    static void register(Routes r) {
        String dist = LOGIN_API + "material_distribute.php";
        r.tag(dist, "getPreviusDistribute", ShopScripts::previousDistribute);
        r.tag(dist, "DistributeMaterial", (p, db) -> distribute(p, db, false));
        r.tag(dist, "updateDisMaterial", (p, db) -> distribute(p, db, true));
        for (String kind : new String[] {"in", "ghat"}) {
            String script = LOGIN_API + ("in".equals(kind) ? "add_material_details.php" : "add_ghat_details.php");
            r.tag(script, "checkMaterialStatus", (p, db) -> checkStock(p, db, kind, false));
            r.tag(script, "checkRockelStatus", (p, db) -> checkStock(p, db, kind, true));
            r.tag(script, "addRationMaterial", (p, db) -> addStock(p, db, kind, false));
            r.tag(script, "addRockelMaterial", (p, db) -> addStock(p, db, kind, true));
        }
        String stock = LOGIN_API + "add_material_details.php";
        r.tag(stock, "updateRationRecord", (p, db) -> updateStock(p, db, false));
        r.tag(stock, "updateRockelRecord", (p, db) -> updateStock(p, db, true));
        String sale = LOGIN_API + "material_detail.php";
        r.tag(sale, "BuyRationMaterial", (p, db) -> sell(p, db, false));
        r.tag(sale, "addRockelRecord", (p, db) -> sell(p, db, true));
        r.tag(sale, "updateReceiptNumber", ShopScripts::updateReceiptNumber);
        r.tag(sale, "UpdateReceiptRecord", ShopScripts::updateLine);
        r.tag(sale, "UpdateRationRecord", ShopScripts::updateLine);
        r.tag(sale, "DeleteReceiptRecord", ShopScripts::deleteLine);
        r.tag(sale, "deleteRockelDetails", ShopScripts::deleteLine);
        r.tag(LOGIN_API + "remaining_user_details.php", "getUserDetails", ShopScripts::remaining);
        r.add(PAGES + "monthly_distrubution_ratio.php", ShopScripts::scalePage);
        r.add(PAGES + "monthly_material_investigation.php", ShopScripts::stockPage);
        r.add(PAGES + "rationvatappraman.php", (p, db) -> receivedPage(p, db, false));
        r.add(PAGES + "rokelvatappraman.php", (p, db) -> receivedPage(p, db, true));
    }

    // ---- distribution scale ----

    /**
     * tenant_id, village_Id, material_Id, card_Id: the scale in force, or the JSON null when there is none (the app
     * then clears its fields and shows today).
     */
    static Reply previousDistribute(Map<String, String> p, Db db) {
        List<Map<String, Object>> rows = plain(db.query("SELECT id AS d_id, quantity_1, rate AS rate_1, quantity_2,"
                + " quantity_3, quantity_4, quantity_5, dist_date AS \"date\" FROM distribution WHERE tenant_id = ?"
                + " AND village_id = ? AND material_id = ? AND card_type = ? ORDER BY dist_date DESC, id DESC LIMIT 1",
                num(p, "tenant_id"), num(p, "village_Id"), num(p, "material_Id"), num(p, "card_Id")));
        return rows.isEmpty() ? Reply.json("null") : Reply.rows("tblmaterial", rows);
    }

    /** The fields of DistributeMaterial; updateDisMaterial also sends d_id, the row it changes. */
    static Reply distribute(Map<String, String> p, Db db, boolean update) {
        LocalDate day = day(str(p, "month"));
        BigDecimal rate = amount(p, "rate");
        BigDecimal[] q = new BigDecimal[5];
        for (int i = 0; i < 5; i++) q[i] = amount(p, "quantity" + (i + 1));
        boolean ok = day != null && rate != null && q[0] != null && q[1] != null && q[2] != null && q[3] != null
                && q[4] != null;
        if (ok && update) {
            ok = db.update("UPDATE distribution SET rate = ?, quantity_1 = ?, quantity_2 = ?, quantity_3 = ?,"
                    + " quantity_4 = ?, quantity_5 = ?, dist_date = ? WHERE id = ? AND tenant_id = ?",
                    rate, q[0], q[1], q[2], q[3], q[4], day, num(p, "d_id"), num(p, "tenant_id")) > 0;
        } else if (ok) {
            ok = num(p, "tenant_id") != null && num(p, "village_Id") != null && num(p, "material_Id") != null
                    && num(p, "card_Id") != null && db.update("INSERT INTO distribution (tenant_id, village_id,"
                    + " material_id, card_type, rate, quantity_1, quantity_2, quantity_3, quantity_4, quantity_5,"
                    + " dist_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", num(p, "tenant_id"), num(p, "village_Id"),
                    num(p, "material_Id"), num(p, "card_Id"), rate, q[0], q[1], q[2], q[3], q[4], day) > 0;
        }
        return Reply.row("tblmaterial", "Success", ok ? "A" : "B");
    }

    // ---- stock received and ghat ----

    /**
     * tenant_id, village_Id, month, year; for ration also material_Id and card_type: A with the month's record
     * (quantity, id, sql_date), else B.
     */
    static Reply checkStock(Map<String, String> p, Db db, String kind, boolean rockel) {
        Map<String, Object> row = db.one("SELECT id, quantity, entry_date FROM stock WHERE tenant_id = ?"
                + " AND village_id = ? AND material_id = ? AND card_type = ? AND kind = ? AND month_start = ?"
                + " ORDER BY id DESC LIMIT 1", num(p, "tenant_id"), num(p, "village_Id"),
                rockel ? 1L : num(p, "material_Id"), rockel ? 0L : num(p, "card_type"), kind, month(p));
        return row == null ? Reply.row("tblmaterial", "status", "B", "quantity", "", "id", "", "sql_date", "")
                : Reply.row("tblmaterial", "status", "A", "quantity", plain(row.get("quantity")), "id", row.get("id"),
                "sql_date", row.get("entry_date"));
    }

    /** tenant_id, village_Id, material_Id, date, quantity, amount, month, year; for ration also card_Id. */
    static Reply addStock(Map<String, String> p, Db db, String kind, boolean rockel) {
        LocalDate day = day(str(p, "date"));
        BigDecimal quantity = amount(p, "quantity");
        boolean ok = day != null && quantity != null && month(p) != null && num(p, "tenant_id") != null
                && num(p, "village_Id") != null && (rockel || num(p, "material_Id") != null && num(p, "card_Id") != null)
                && db.update("INSERT INTO stock (tenant_id, village_id, material_id, card_type, kind, quantity,"
                + " month_start, entry_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", num(p, "tenant_id"), num(p, "village_Id"),
                rockel ? 1L : num(p, "material_Id"), rockel ? 0L : num(p, "card_Id"), kind, quantity, month(p), day) > 0;
        return Reply.row("tblmaterial", "Success", ok ? "A" : "B");
    }

    /** The fields of addRationMaterial / addRockelMaterial: the month's record takes the new quantity and date. */
    static Reply updateStock(Map<String, String> p, Db db, boolean rockel) {
        LocalDate day = day(str(p, "date"));
        BigDecimal quantity = amount(p, "quantity");
        boolean ok = day != null && quantity != null && db.update("UPDATE stock SET quantity = ?, entry_date = ?"
                + " WHERE tenant_id = ? AND village_id = ? AND material_id = ? AND card_type = ? AND kind = 'in'"
                + " AND month_start = ?", quantity, day, num(p, "tenant_id"), num(p, "village_Id"),
                rockel ? 1L : num(p, "material_Id"), rockel ? 0L : num(p, "card_Id"), month(p)) > 0;
        return Reply.row("tblmaterial", "Success", ok ? "A" : "B");
    }

    // ---- sales and receipts ----

    /**
     * tenant_id, village_Id, card_no, month (the sale's date); ration: materialName (names joined by ","),
     * kerosene: material_Id 1, sms. Each material gets a line with the quantity for the card's family size and the
     * rate of the card type's scale. Success A with the receipt's lines; B ration already received this month or
     * kerosene for a gas holder; C kerosene already received this month; D unknown card or nothing to give.
     * receipt_no follows the shop's last one of that kind; the first has none and receipt_status 1 (the app asks it).
     */
    static Reply sell(Map<String, String> p, Db db, boolean rockel) {
        LocalDate day = day(str(p, "month"));
        Map<String, Object> card = db.one("SELECT id, card_type, family_member, gas_connection FROM card_holders"
                + " WHERE tenant_id = ? AND village_id = ? AND ration_card_no = ?", num(p, "tenant_id"),
                num(p, "village_Id"), str(p, "card_no"));
        if (card == null || day == null) return saleStatus("D");
        if (rockel && "1".equals(card.get("gas_connection"))) return saleStatus("B");
        if (!lines(db, card.get("id"), day, rockel).isEmpty()) return saleStatus(rockel ? "C" : "B");
        Object last = db.value("SELECT MAX(receipt_no) FROM receipts WHERE tenant_id = ? AND material_id "
                + (rockel ? "= 1" : "<> 1"), num(p, "tenant_id"));
        int receiptNo = last == null || ((Number) last).intValue() == 0 ? 0 : ((Number) last).intValue() + 1;
        int size = Math.max(1, Math.min(5, ((Number) card.get("family_member")).intValue()));
        List<Object> materials = new ArrayList<>();
        if (rockel) {
            materials.add(1);
        } else {
            for (String name : str(p, "materialName").split(",")) {
                Object id = db.value("SELECT id FROM materials WHERE material_name = ? AND id <> 1", name.trim());
                if (id != null) materials.add(id);
            }
        }
        for (Object material : materials) {
            Map<String, Object> scale = db.one("SELECT rate, quantity_" + size + " AS quantity FROM distribution"
                    + " WHERE tenant_id = ? AND village_id = ? AND material_id = ? AND card_type = ?"
                    + " ORDER BY dist_date DESC, id DESC LIMIT 1", num(p, "tenant_id"), num(p, "village_Id"), material,
                    rockel ? 0 : card.get("card_type"));
            if (scale == null) continue;
            BigDecimal quantity = (BigDecimal) scale.get("quantity");
            BigDecimal rate = (BigDecimal) scale.get("rate");
            db.update("INSERT INTO receipts (tenant_id, village_id, card_id, material_id, receipt_no, quantity, rate,"
                    + " amount, sale_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", num(p, "tenant_id"),
                    num(p, "village_Id"), card.get("id"), material, receiptNo, quantity, rate,
                    quantity.multiply(rate), day);
        }
        List<Map<String, Object>> rows = lines(db, card.get("id"), day, rockel);
        if (rows.isEmpty()) return saleStatus("D");
        for (Map<String, Object> row : rows) row.put("receipt_status", receiptNo == 0 ? "1" : "0");
        return Reply.rows("tblmaterial", rows);
    }

    /** The lines of a card's ration (or kerosene) receipt of the month of day, as the app reads them. */
    private static List<Map<String, Object>> lines(Db db, Object cardId, LocalDate day, boolean rockel) {
        return plain(db.query("SELECT 'A' AS \"Success\", r.id, r.card_id AS u_id, r.material_id AS m_id,"
                + " r.amount AS rate, r.quantity, r.sale_date AS \"date\", m.material_name AS name, r.rate AS per_rate,"
                + " r.tenant_id, r.village_id AS \"village_Id\", c.card_type,"
                + " CASE WHEN r.receipt_no = 0 THEN '' ELSE CAST(r.receipt_no AS VARCHAR) END AS receipt_no"
                + " FROM receipts r JOIN materials m ON m.id = r.material_id JOIN cards c ON c.id = r.card_id"
                + " WHERE r.card_id = ? AND r.material_id " + (rockel ? "= 1" : "<> 1") + " AND" + IN_MONTH
                + " ORDER BY r.id", cardId, day.getYear(), day.getMonthValue()));
    }

    private static Reply saleStatus(String code) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : SALE_KEYS) row.put(key, "");
        row.put("Success", code);
        row.put("receipt_status", "0");
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(row);
        return Reply.rows("tblmaterial", rows);
    }

    /** DateMonth, entry_id (the card, u_id of the lines), recepit (the number), receipt_type (1 ration, 2 kerosene). */
    static Reply updateReceiptNumber(Map<String, String> p, Db db) {
        LocalDate day = day(str(p, "DateMonth"));
        Long number = num(p, "recepit");
        boolean ok = day != null && number != null && number > 0 && db.update("UPDATE receipts r SET receipt_no = ?"
                + " WHERE r.card_id = ? AND r.material_id " + ("2".equals(str(p, "receipt_type")) ? "= 1" : "<> 1")
                + " AND" + IN_MONTH, number, num(p, "entry_id"), day.getYear(), day.getMonthValue()) > 0;
        return Reply.row("tblUpdateReceipt", "Success", ok ? "A" : "B");
    }

    /** d_id (the line), tenant_id, quantity (new): the line's quantity and amount (quantity * its rate). */
    static Reply updateLine(Map<String, String> p, Db db) {
        BigDecimal quantity = amount(p, "quantity");
        boolean ok = quantity != null && db.update("UPDATE receipts SET quantity = ?, amount = ? * rate"
                + " WHERE id = ? AND tenant_id = ?", quantity, quantity, num(p, "d_id"), num(p, "tenant_id")) > 0;
        return Reply.row("tblUpdateReceipt", "Success", ok ? "A" : "B");
    }

    /** d_id (the line), tenant_id. */
    static Reply deleteLine(Map<String, String> p, Db db) {
        boolean ok = db.update("DELETE FROM receipts WHERE id = ? AND tenant_id = ?", num(p, "d_id"),
                num(p, "tenant_id")) > 0;
        return Reply.row("tblDeleteReceipt", "Success", ok ? "A" : "B");
    }

    /**
     * tenant_id, village_Id, m_id (2 ration, 1 kerosene): the village's card holders without that receipt this
     * month (for kerosene, those without a gas connection).
     */
    static Reply remaining(Map<String, String> p, Db db) {
        boolean rockel = Long.valueOf(1).equals(num(p, "m_id"));
        LocalDate today = LocalDate.now();
        return Reply.rows("tbluserdetails", db.query("SELECT h.id, h.english_name AS \"enName\","
                + " h.marathi_name AS \"mrName\", h.contact, h.card_type, h.ration_card_no, h.family_member,"
                + " h.gas_connection, h.card_name AS \"cardName\" FROM card_holders h WHERE h.tenant_id = ?"
                + " AND h.village_id = ?" + (rockel ? " AND h.gas_connection <> '1'" : "")
                + " AND NOT EXISTS (SELECT 1 FROM receipts r WHERE r.card_id = h.id AND r.material_id "
                + (rockel ? "= 1" : "<> 1") + " AND" + IN_MONTH + ") ORDER BY h.ration_card_no",
                num(p, "tenant_id"), num(p, "village_Id"), today.getYear(), today.getMonthValue()));
    }

    // ---- pages ----

    /** tid: the scale in force for each village, material and card type. */
    static Reply scalePage(Map<String, String> p, Db db) {
        return page("वाटप प्रमाण", new String[] {"गाव", "वस्तू", "कार्ड", "दर", "1", "2", "3", "4", "5+", "दिनांक"},
                db.query("SELECT v.village_name, m.material_name, COALESCE(t.card_name, '-'), d.rate, d.quantity_1,"
                + " d.quantity_2, d.quantity_3, d.quantity_4, d.quantity_5, d.dist_date FROM distribution d"
                + " JOIN villages v ON v.id = d.village_id JOIN materials m ON m.id = d.material_id"
                + " LEFT JOIN card_types t ON t.id = d.card_type WHERE d.tenant_id = ? AND NOT EXISTS (SELECT 1"
                + " FROM distribution n WHERE n.tenant_id = d.tenant_id AND n.village_id = d.village_id"
                + " AND n.material_id = d.material_id AND n.card_type = d.card_type AND (n.dist_date > d.dist_date"
                + " OR n.dist_date = d.dist_date AND n.id > d.id)) ORDER BY d.village_id, d.material_id, d.card_type",
                tenant(p)));
    }

    /** tid: this month's stock of each village, material and card type: received, ghat, sold and what remains. */
    static Reply stockPage(Map<String, String> p, Db db) {
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> rows = db.query("SELECT v.village_name, m.material_name,"
                + " COALESCE(t.card_name, '-') AS card, SUM(CASE WHEN s.kind = 'in' THEN s.quantity ELSE 0 END) AS got,"
                + " SUM(CASE WHEN s.kind = 'ghat' THEN s.quantity ELSE 0 END) AS ghat, (SELECT COALESCE(SUM(r.quantity),"
                + " 0) FROM receipts r JOIN cards c ON c.id = r.card_id WHERE r.tenant_id = s.tenant_id"
                + " AND r.village_id = s.village_id AND r.material_id = s.material_id AND (s.material_id = 1"
                + " OR c.card_type = s.card_type) AND" + IN_MONTH + ") AS sold FROM stock s"
                + " JOIN villages v ON v.id = s.village_id JOIN materials m ON m.id = s.material_id"
                + " LEFT JOIN card_types t ON t.id = s.card_type WHERE s.tenant_id = ? AND s.month_start = ?"
                + " GROUP BY s.tenant_id, s.village_id, v.village_name, s.material_id, m.material_name, s.card_type,"
                + " t.card_name ORDER BY s.village_id, s.material_id, s.card_type", today.getYear(),
                today.getMonthValue(), tenant(p), today.withDayOfMonth(1));
        for (Map<String, Object> row : rows) {
            row.put("left", ((BigDecimal) row.get("got")).subtract((BigDecimal) row.get("ghat"))
                    .subtract((BigDecimal) row.get("sold")));
        }
        return page("मासिक आवक " + today.getMonthValue() + "/" + today.getYear(),
                new String[] {"गाव", "वस्तू", "कार्ड", "आवक", "घट", "वाटप", "शिल्लक"}, rows);
    }

    /** id=tenant,village: this month's ration (or kerosene) receipts of the village, with the total. */
    static Reply receivedPage(Map<String, String> p, Db db, boolean rockel) {
        String[] id = str(p, "id").split(",");
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> rows = db.query("SELECT CASE WHEN r.receipt_no = 0 THEN '' ELSE"
                + " CAST(r.receipt_no AS VARCHAR) END, h.ration_card_no, h.marathi_name, m.material_name, r.quantity,"
                + " r.amount FROM receipts r JOIN card_holders h ON h.id = r.card_id JOIN materials m"
                + " ON m.id = r.material_id WHERE r.tenant_id = ? AND r.village_id = ? AND r.material_id "
                + (rockel ? "= 1" : "<> 1") + " AND" + IN_MONTH + " ORDER BY r.sale_date, r.id", idPart(id, 0),
                idPart(id, 1), today.getYear(), today.getMonthValue());
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> row : rows) total = total.add((BigDecimal) row.get("amount"));
        Map<String, Object> sum = new LinkedHashMap<>();
        for (String key : new String[] {"a", "b", "c", "d"}) sum.put(key, "");
        sum.put("e", "एकूण");
        sum.put("f", total);
        rows.add(sum);
        return page((rockel ? "रॉकेल वाटप " : "धान्य वाटप ") + today.getMonthValue() + "/" + today.getYear(),
                new String[] {"पावती", "कार्ड", "नाव", "वस्तू", "प्रमाण", "रक्कम"}, rows);
    }

    private static Long tenant(Map<String, String> p) {
        return num(p, "tid") != null ? num(p, "tid") : num(p, "tenant_id");
    }

    private static Long idPart(String[] id, int i) {
        try {
            return Long.valueOf(id[i].trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Reply page(String title, String[] heads, List<Map<String, Object>> rows) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
                .append(Reply.esc(title)).append("</title></head><body><h3>").append(Reply.esc(title)).append("</h3><table border=\"1\"><tr>");
        for (String h : heads) sb.append("<th>").append(Reply.esc(h)).append("</th>");
        sb.append("</tr>");
        for (Map<String, Object> row : rows) {
            sb.append("<tr>");
            for (Object v : row.values()) sb.append("<td>").append(Reply.esc(String.valueOf(plain(v)))).append("</td>");
            sb.append("</tr>");
        }
        return Reply.html(sb.append("</table></body></html>").toString());
    }

    // ---- values ----

    /** A date as the app sends it: yyyy-MM-dd, or unpadded y-M-d from its date pickers; null if not one. */
    static LocalDate day(String s) {
        try {
            return LocalDate.parse(s, DateTimeFormatter.ofPattern("y-M-d"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first day of the month of the parameters month (1-12) and year, or null. */
    private static LocalDate month(Map<String, String> p) {
        Long month = num(p, "month");
        Long year = num(p, "year");
        return month == null || year == null || month < 1 || month > 12 ? null
                : LocalDate.of(year.intValue(), month.intValue(), 1);
    }

    /** The parameter as a number of at least 0, or null. */
    private static BigDecimal amount(Map<String, String> p, String key) {
        try {
            BigDecimal v = new BigDecimal(str(p, key));
            return v.signum() < 0 ? null : v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A decimal without trailing zeros (35.00 is "35", 37.50 "37.5"), as the PHP backend prints it; else as is. */
    private static Object plain(Object v) {
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v == null ? "" : v;
    }

    private static List<Map<String, Object>> plain(List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) row.replaceAll((k, v) -> plain(v));
        return rows;
    }
}
