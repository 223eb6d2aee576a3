// Stand-in for the app's PHP backend: the web server behind ConnectionUrl (the Ration_New/android/login_api,
// edit_info and pdf scripts, and the Ration/ pages, reports and pdf_created files), which is not part of this
// project. A JDK HttpServer on 127.0.0.1 with its own in-memory H2 database (standin/schema.sql + seed.sql).
// Tests start it in-process; `mvn exec:java` runs main(), which prints the port.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    static final String PREFIX = "/Ration_New/";

    private final Db db;
    private final Routes routes = Routes.all();
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile boolean failing;

    private StandInServer(int port) throws IOException {
        db = Db.create();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with a fresh database; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT", the value for the system property bhaskar.server. */
    public String base() { return "http://127.0.0.1:" + port(); }

    public Db db() { return db; }

    public List<Map<String, Object>> query(String sql, Object... params) { return db.query(sql, params); }

    public int update(String sql, Object... params) { return db.update(sql, params); }

    /** The OTP last made for this mobile number by sms_gateway.php, or null. */
    public String lastOtp(String mobile) {
        Object otp = db.value("SELECT otp FROM otps WHERE mobile = ?", mobile);
        return otp == null ? null : otp.toString();
    }

    /** While set, every request gets a 500 error with an empty body, as a failing backend would. */
    public void failRequests(boolean failing) { this.failing = failing; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        db.close();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (failing) {
                reply = Reply.text(500, "");
            } else if (!path.startsWith(PREFIX)) {
                reply = Reply.notFound();
            } else {
                Map<String, String> params = Http.params(ex, db);
                reply = routes.dispatch(path.substring(PREFIX.length()), params, db);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server on " + server.base());
        System.out.flush();
        new CountDownLatch(1).await();
    }
}
