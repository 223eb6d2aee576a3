// Part of the stand-in for the app's PHP backend: the news and notices of android/login_api/. get_newsupdate.php
// and check_data_notify.php (tables in news.sql) are read by NewsUpdateActivity, UserNewsActivity,
// CustomAdapterNewsUpdate, CheckAvailableData, MyServiceNewsUpdate and MyServiceUserNews; shop keeper and card
// holder screens send the same tags with the shop's tenant_id, so both see the shop's notices.
// get_edit_userinfo.php lists the shop's edit requests (edit_requests, editcard.sql) for PendingNotifyFragment,
// SolvedNotifyFragment and MyMessageEditService.
package standin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static standin.Routes.LOGIN_API;
import static standin.Script.num;

final class NewsScripts {
    private NewsScripts() {}

    static final int PAGE = 10;

    /** A notice with the keys the app reads from tblnotification[] (id is the notice, msg_id the post). */
    private static final String NOTICES = "SELECT n.id, p.id AS msg_id,"
            + " FORMATDATETIME(p.created, 'yyyy-MM-dd HH:mm:ss') AS cur_date, n.order_status, p.title, p.message,"
            + " p.image, p.video_url, p.order_count FROM news_notices n JOIN news_posts p ON p.id = n.post_id"
            + " WHERE n.tenant_id = ? ";
    private static final String NEWEST = " ORDER BY p.created DESC, p.id DESC";

    static void register(Routes r) {
        String news = LOGIN_API + "get_newsupdate.php";
        // tenant_id: the first page, newest first
        r.tag(news, "getNewsUpdate", (p, db) -> notices(db.query(NOTICES + NEWEST + " LIMIT " + PAGE,
                num(p, "tenant_id"))));
        // tenant_id, offset: the app sends the rows it shows + 1, so the page starts at that (1-based) row
        r.tag(news, "getNewsOnOffset", (p, db) -> notices(db.query(NOTICES + NEWEST + " LIMIT " + PAGE + " OFFSET ?",
                num(p, "tenant_id"), Math.max(0, offset(p) - 1))));
        // tenant_id: the notices the news service has not fetched yet, oldest first (it shows the last one's title)
        r.tag(news, "getNewsUpdateNotify", (p, db) -> notices(db.query(NOTICES + "AND NOT n.seen ORDER BY p.created, p.id",
                num(p, "tenant_id"))));
        // tenant_id: marks them fetched
        r.tag(news, "updateStatus", (p, db) -> Reply.row("tblnotification", "status",
                db.update("UPDATE news_notices SET seen = TRUE WHERE tenant_id = ? AND NOT seen", num(p, "tenant_id"))
                        > 0 ? "A" : "B"));
        r.tag(news, "OrderProduct", NewsScripts::orderProduct);
        // m_id: the shop's notice goes (the post stays for the other shops)
        r.tag(news, "deletePost", (p, db) -> Reply.row("deletePost", "status",
                db.update("DELETE FROM news_notices WHERE id = ?", num(p, "m_id")) > 0 ? "A" : "B"));
        // tenant_id: A while the shop has notices its news service has not fetched, else B
        r.tag(LOGIN_API + "check_data_notify.php", "checkNewsData", (p, db) -> Reply.row("checkNewsData", "messageId",
                db.value("SELECT id FROM news_notices WHERE tenant_id = ? AND NOT seen LIMIT 1", num(p, "tenant_id"))
                        != null ? "A" : "B"));

        String edits = LOGIN_API + "get_edit_userinfo.php";
        // tenant_id, offset (rows shown): a page of pending or solved requests; both answer tbl_edit_message[]
        r.tag(edits, "tbl_edit_PendingMsg", (p, db) -> requests(db, "'pending'", "r.created DESC, r.id DESC LIMIT "
                + PAGE + " OFFSET ?", "", num(p, "tenant_id"), offset(p)));
        r.tag(edits, "tbl_edit_message", (p, db) -> requests(db, "'solved'", "r.resolved_date DESC, r.id DESC LIMIT "
                + PAGE + " OFFSET ?", "", num(p, "tenant_id"), offset(p)));
        // tenant_id: the solved requests the shop has not been told of, each with their count
        r.tag(edits, "getServiceNotify", (p, db) -> requests(db, "'solved' AND " + UNTOLD, "r.resolved_date, r.id",
                ", (SELECT COUNT(*) FROM edit_requests x WHERE x.tenant_id = r.tenant_id AND x.status = 'solved'"
                        + " AND x.id NOT IN (SELECT request_id FROM edit_requests_notified)) AS count",
                num(p, "tenant_id")));
        // tenant_id: marks them told
        r.tag(edits, "updateMessageStatus", (p, db) -> Reply.row("tbl_edit_message", "status", db.update(
                "INSERT INTO edit_requests_notified(request_id, tenant_id) SELECT r.id, r.tenant_id FROM edit_requests r"
                        + " WHERE r.tenant_id = ? AND r.status = 'solved' AND " + UNTOLD, num(p, "tenant_id")) > 0
                ? "A" : "B"));
    }

    private static final String UNTOLD = "r.id NOT IN (SELECT request_id FROM edit_requests_notified)";

    private static Long offset(Map<String, String> p) {
        Long offset = num(p, "offset");
        return offset == null || offset < 0 ? 0 : offset;
    }

    /** The tenant's requests of that status, with the keys the app reads from tbl_edit_message[]. */
    private static Reply requests(Db db, String status, String order, String more, Object... params) {
        return Reply.rows("tbl_edit_message", db.query("SELECT r.id AS mid, r.u_id, r.ration_card_no, r.ch_name,"
                + " r.category, r.message, r.note, FORMATDATETIME(r.created, 'yyyy-MM-dd HH:mm:ss') AS \"date\","
                + " FORMATDATETIME(r.resolved_date, 'yyyy-MM-dd HH:mm:ss') AS resolved_date, v.village_name" + more
                + " FROM edit_requests r LEFT JOIN villages v ON v.id = r.village_id"
                + " WHERE r.tenant_id = ? AND r.status = " + status + " ORDER BY " + order, params));
    }

    private static Reply notices(List<Map<String, Object>> rows) {
        return Reply.rows("tblnotification", rows);
    }

    /**
     * m_id, messageId: the shop orders the post once (its notice becomes order_status 1 and the post's count
     * rises); the reply is the post's count, or no row when the notice is not the shop's notice of that post.
     */
    static Reply orderProduct(Map<String, String> p, Db db) {
        Long notice = num(p, "m_id");
        Long post = num(p, "messageId");
        if (db.value("SELECT id FROM news_notices WHERE id = ? AND post_id = ?", notice, post) == null) {
            return Reply.rows("OrderProduct", Collections.emptyList());
        }
        if (db.update("UPDATE news_notices SET order_status = '1' WHERE id = ? AND order_status <> '1'", notice) > 0) {
            db.update("UPDATE news_posts SET order_count = order_count + 1 WHERE id = ?", post);
        }
        return Reply.rows("OrderProduct", db.query("SELECT order_count FROM news_posts WHERE id = ?", post));
    }
}
