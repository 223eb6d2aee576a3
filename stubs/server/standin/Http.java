// Part of the stand-in for the app's PHP backend: reads a request's parameters the way PHP fills
// $_REQUEST: the query string plus a form body (AQuery's x-www-form-urlencoded, or loopj's multipart, whose
// files are saved under uploads/ like move_uploaded_file, the parameter then holding the saved file name).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gathers the query and body parameters into one map, with body values replacing query values of
 * the same name; uploaded file parts are written to disk and mapped to their saved names.
 */
final class Http {
    private Http() {}

    static Map<String, String> params(HttpExchange ex, Db db) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            multipart(body, attr(type, "boundary"), p, db);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Keys stay as sent, unlike PHP, which renames a.b to a_b and turns a[]=1 into an
            // array.
            if (!key.isEmpty()) p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Db db) throws IOException {
        if (boundary == null) return;
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes match body
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = s.indexOf("\r\n", pos) + 2;
            int headEnd = s.indexOf("\r\n\r\n", start);
            int next = s.indexOf("\r\n" + delim, start);
            if (start < 2 || headEnd < 0 || next < 0) break;
            String head = new String(s.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (name != null) {
                if (file == null) {
                    p.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    String saved = Routes.safeName(file);
                    Path dir = Files.createDirectories(db.dir().resolve("uploads"));
                    Files.write(dir.resolve(saved), content);
                    p.put(name, saved);
                }
            }
            pos = next + 2;
        }
    }

    /** key=value or key="value" from a header such as Content-Type or Content-Disposition. */
    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
