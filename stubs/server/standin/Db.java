// Stand-in for the PHP backend's database (and its folders for uploads and created PDFs): one in-memory H2
// database per server instance, made from schema.sql and seed.sql, plus a temporary folder.
package standin;

import org.h2.tools.RunScript;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

public final class Db {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final Connection conn;
    private final Path dir;

    private Db(Connection conn, Path dir) {
        this.conn = conn;
        this.dir = dir;
    }

    static Db create() {
        try {
            String name = "standin" + COUNT.incrementAndGet() + "_" + System.nanoTime();
            Connection c = DriverManager.getConnection(
                    "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE", "sa", "");
            // schema.sql and seed.sql, then each script group's own tables and rows
            for (String script : new String[] {"schema.sql", "seed.sql", "news.sql", "report.sql", "editcard.sql", "shop.sql", "home.sql", "public.sql"}) {
                try (Reader in = sqlFile(script)) {
                    RunScript.execute(c, in);
                }
            }
            return new Db(c, Files.createTempDirectory("standin"));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** standin/NAME from the class path, else from stubs/server/standin/ under the working directory. */
    private static Reader sqlFile(String name) throws IOException {
        InputStream in = Db.class.getResourceAsStream(name);
        if (in == null) in = Files.newInputStream(Paths.get("stubs/server/standin", name));
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** This instance's folder for files (uploads/, pdf_created/, pdf/). */
    public Path dir() { return dir; }

    public synchronized List<Map<String, Object>> query(String sql, Object... params) {
        try (PreparedStatement st = prepare(sql, params, false); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) row.put(md.getColumnLabel(i), rs.getObject(i));
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** The first row, or null. */
    public Map<String, Object> one(String sql, Object... params) {
        List<Map<String, Object>> rows = query(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row, or null. */
    public Object value(String sql, Object... params) {
        Map<String, Object> row = one(sql, params);
        return row == null ? null : row.values().iterator().next();
    }

    /** Runs an INSERT, UPDATE, DELETE or MERGE; returns the row count. */
    public synchronized int update(String sql, Object... params) {
        try (PreparedStatement st = prepare(sql, params, false)) {
            return st.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** Runs an INSERT; returns the new row's id. */
    public synchronized long insert(String sql, Object... params) {
        try (PreparedStatement st = prepare(sql, params, true)) {
            st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : -1;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** "Sends" an SMS: stores it in table sms and prints one line (no SMS gateway can be had here). */
    public void sms(String mobile, String text) {
        update("INSERT INTO sms(mobile, body) VALUES (?, ?)", mobile, text);
        System.out.println("SMS to " + mobile + ": " + text);
    }

    private PreparedStatement prepare(String sql, Object[] params, boolean keys) throws SQLException {
        PreparedStatement st = keys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                : conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
        return st;
    }

    synchronized void close() {
        try (Statement st = conn.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // already closed
        }
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // a temporary folder left behind
        }
    }
}
