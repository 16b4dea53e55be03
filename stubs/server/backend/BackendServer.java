// A small working replacement of the app's backend server, for tests and local runs; it is not the
// real server. It listens on 127.0.0.1 only, answers the routes the app's Retrofit interfaces call
// (paths relative to the base URL) with the envelope {"ret":int,"msg":"...","data":...}, always
// HTTP 200, and computes every reply from the request and the in-memory Store (seeded from
// /seed.json on the class path). SMS codes go to an in-memory outbox; nothing is sent anywhere.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** A route handler: returns the reply's data (null, a JsonElement or any Gson-serialisable object) or throws Call.Fail. */
    interface Route {
        Object handle(Call call);
    }

    private static final Pattern UPLOAD_PATH = Pattern.compile("upload/(\\d+)\\.png");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final Store store;
    private final UserRoutes userRoutes;
    private final HttpServer http;
    private final ExecutorService executor;

    private BackendServer(int port) throws IOException {
        store = new Store(Store.loadSeed());
        new Routes(store).addTo(routes);
        new OrderRoutes(store).addTo(routes);
        new LoginRoutes(store).addTo(routes);
        userRoutes = new UserRoutes(store);
        userRoutes.addTo(routes);
        new HomeRoutes(store).addTo(routes);
        new LocationRoutes(store).addTo(routes);
        new CardRoutes(store).addTo(routes);
        new CartRoutes(store).addTo(routes);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL the app's Retrofit client should use, e.g. "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code put in the outbox for this mobile and not used yet, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.smsOutbox.get(mobile);
        }
    }

    /** The text of the last feedback received, or null. */
    public String lastFeedback() {
        synchronized (store) {
            int n = userRoutes.feedback.size();
            return n == 0 ? null : userRoutes.feedback.get(n - 1).get("content").getAsString();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call call = new Call(ex, store, baseUrl());
            if (serveUpload(ex, call) || serveDownload(ex, call)) {
                return;
            }
            JsonObject reply = new JsonObject();
            Route route = routes.get(call.path);
            try {
                if (route == null) {
                    throw new Call.Fail("接口不存在：" + call.path);
                }
                Object data;
                synchronized (store) {
                    data = route.handle(call);
                }
                reply.addProperty("ret", 0);
                reply.addProperty("msg", call.msg);
                reply.add("data", data == null ? JsonNull.INSTANCE
                        : data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            } catch (Call.Fail f) {
                call.newToken = null;
                reply.addProperty("ret", f.ret);
                reply.addProperty("msg", f.getMessage());
                reply.add("data", JsonNull.INSTANCE);
            } catch (RuntimeException e) {
                call.newToken = null;
                reply.addProperty("ret", 1);
                reply.addProperty("msg", "服务器出错：" + e);
                reply.add("data", JsonNull.INSTANCE);
            }
            if (call.newToken != null) {
                ex.getResponseHeaders().add("Set-Cookie", "__TOKEN=" + call.newToken + "; Path=/");
            }
            send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** GET upload/&lt;n&gt;.png gives back an uploaded file's bytes. */
    private boolean serveUpload(HttpExchange ex, Call call) throws IOException {
        Matcher m = UPLOAD_PATH.matcher(call.path);
        if (!m.matches()) {
            return false;
        }
        Store.Upload upload;
        synchronized (store) {
            int n = Integer.parseInt(m.group(1));
            upload = n < store.uploads.size() ? store.uploads.get(n) : null;
        }
        if (upload == null) {
            return false;
        }
        send(ex, upload.contentType, upload.bytes);
        return true;
    }

    /** GET of main/version's advertised download gives back the placeholder file kept beside seed.json. */
    private boolean serveDownload(HttpExchange ex, Call call) throws IOException {
        synchronized (store) {
            if (!call.path.equals(store.section("version").get("download").getAsString())) {
                return false;
            }
        }
        try (InputStream in = BackendServer.class.getResourceAsStream("/" + call.path)) {
            if (in == null) {
                return false;
            }
            send(ex, "application/vnd.android.package-archive", Call.readAll(in));
        }
        return true;
    }

    private static void send(HttpExchange ex, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server standalone: java backend.BackendServer [port] (default 0 = a free port). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = start(port);
        synchronized (server.store) {
            server.store.smsLog = System.out;
        }
        System.out.println("Backend server (local replacement) listening on port " + server.port());
        System.out.println("Base URL: " + server.baseUrl());
        // The HttpServer dispatcher thread keeps the JVM running until the process is stopped.
    }
}
