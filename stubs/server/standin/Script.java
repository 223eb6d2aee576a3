// Part of the stand-in for the app's PHP backend: one PHP script (or one tag of a script), as a function of
// the request's parameters (query string and form body merged) and the database.
package standin;

import java.util.Map;

public interface Script {
    Reply handle(Map<String, String> p, Db db) throws Exception;

    /** The parameter trimmed, or "" when absent. */
    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** The parameter as a number, or null when absent or not a number (so "= ?" matches no row). */
    static Long num(Map<String, String> p, String key) {
        try {
            return Long.valueOf(str(p, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
