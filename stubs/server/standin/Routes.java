// Part of the stand-in for the app's PHP backend: the one table from script path (the part of the URL after
// /Ration_New/) to the Script that answers it, and the folders served as plain files.
//
// To add a group: write XxxScripts.java with `static void register(Routes r)` that calls r.tag(...) or
// r.add(...) once per script or tag, and add one line `XxxScripts.register(r);` in all() below.
package standin;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Routes {
    public static final String LOGIN_API = "android/login_api/";
    public static final String EDIT_INFO = "android/edit_info/";
    public static final String PAGES = "Ration/";
    public static final String REPORTS = "Ration/Reports/";

    static Routes all() {
        Routes r = new Routes();
        r.files("Ration/pdf_created/", "pdf_created");
        r.files("android/pdf/", "pdf");
        r.files(LOGIN_API + "uploads/", "uploads");
        LoginScripts.register(r);
        GeneralScripts.register(r);
        NewsScripts.register(r);
        ReportScripts.register(r);
        EditScripts.register(r);
        ShopScripts.register(r);
        HomeScripts.register(r);
        PublicScripts.register(r);
        return r;
    }

    private final Map<String, Script> plain = new HashMap<>();
    private final Map<String, Map<String, Script>> tagged = new HashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();

    /** A script that ignores the tag parameter. */
    public void add(String path, Script script) {
        if (tagged.containsKey(path) || plain.put(path, script) != null) throw new IllegalStateException(path);
    }

    /** A script that answers only this tag; other tags of the same path may be added by other groups. */
    public void tag(String path, String tag, Script script) {
        Map<String, Script> tags = tagged.computeIfAbsent(path, k -> new HashMap<>());
        if (plain.containsKey(path) || tags.put(tag, script) != null) throw new IllegalStateException(path + " " + tag);
    }

    /** URLs under prefix are served from the folder of that name in Db.dir(), else from standin/folder/ on the class path. */
    public void files(String prefix, String folder) {
        files.put(prefix, folder);
    }

    Reply dispatch(String path, Map<String, String> p, Db db) throws Exception {
        Script script = plain.get(path);
        if (script != null) return script.handle(p, db);
        Map<String, Script> tags = tagged.get(path);
        if (tags != null) {
            script = tags.get(Script.str(p, "tag"));
            return script != null ? script.handle(p, db) : Reply.object("error", "unknown tag");
        }
        for (Map.Entry<String, String> e : files.entrySet()) {
            if (path.startsWith(e.getKey())) return file(db, e.getValue(), path.substring(e.getKey().length()));
        }
        return Reply.notFound();
    }

    private static Reply file(Db db, String folder, String name) throws IOException {
        if (name.isEmpty() || !name.equals(safeName(name))) return Reply.notFound();
        Path f = db.dir().resolve(folder).resolve(name);
        byte[] bytes = null;
        if (Files.isRegularFile(f)) {
            bytes = Files.readAllBytes(f);
        } else {
            try (InputStream in = Routes.class.getResourceAsStream(folder + "/" + name)) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    bytes = out.toByteArray();
                }
            }
        }
        if (bytes == null) return Reply.notFound();
        String lower = name.toLowerCase();
        String type = lower.endsWith(".pdf") ? "application/pdf"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        return Reply.file(type, bytes);
    }

    /** The last segment of a file name, with anything but letters, digits, '.', '_' and '-' made '_'. */
    static String safeName(String name) {
        String last = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        String safe = last.replaceAll("[^\\p{L}\\p{M}\\p{N}._-]", "_");
        return safe.startsWith(".") ? "_" + safe.substring(1) : safe;
    }
}
