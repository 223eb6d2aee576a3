// Part of the stand-in for the app's PHP backend: what a script answers (JSON, HTML, a file or an error),
// with the tiny JSON writer the replies need. Every JSON value is written as a string, because the app
// reads each one with get(key).toString(); null becomes "".
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Reply {
    final int status;
    final String type;
    final byte[] body;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** {"name":[{...},{...}]}: the shape the app's callbacks read. */
    public static Reply rows(String name, List<Map<String, Object>> rows) {
        StringBuilder sb = new StringBuilder("{").append(quote(name)).append(":[");
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) sb.append(',');
            object(sb, rows.get(i));
        }
        return json(sb.append("]}").toString());
    }

    /** One row: row("tbluser", "status", "A", "tenant_id", 1) gives {"tbluser":[{"status":"A","tenant_id":"1"}]}. */
    public static Reply row(String name, Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return rows(name, Collections.singletonList(row));
    }

    /** A plain object: {"key":"value"}. */
    public static Reply object(String key, Object value) {
        StringBuilder sb = new StringBuilder();
        object(sb, Collections.singletonMap(key, value));
        return json(sb.toString());
    }

    public static Reply json(String json) {
        return new Reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Text made safe to put in an HTML page. */
    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static Reply file(String type, byte[] bytes) {
        return new Reply(200, type, bytes);
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply notFound() {
        return text(404, "not found");
    }

    private static void object(StringBuilder sb, Map<String, Object> row) {
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append(quote(e.getKey())).append(':').append(quote(str(e.getValue())));
        }
        sb.append('}');
    }

    /** A database value as the PHP backend would print it. */
    static String str(Object v) {
        if (v == null) return "";
        if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
        if (v instanceof Timestamp) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Timestamp) v);
        return v.toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
