/*
 * Stand-in for the app's backend server (test side; the real one can't be had). A small HTTP server
 * on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) answering the paths of config/API.java under
 * "/lxx", with the envelope {"status":int,"msg":string,"result":...} the app's callbacks read. Data
 * is kept in memory in a Store loaded from stubs/server/seed.json. Each part of the app registers
 * its routes from its own file (XxxRoutes.register(this)), see registerRoutes().
 *
 * Alone: java -cp <gson.jar>:<classes> stubserver.StubServer [port]   (default 8099)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** One endpoint: takes the parsed request, gives an envelope or raw content. */
    public interface Route {
        Reply handle(Request req) throws Exception;
    }

    /** What a route answers: HTTP status, content type and body. */
    public static class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] body;

        public Reply(int httpStatus, String contentType, byte[] body) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static final String CONTEXT = "/lxx";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Route> routes = new HashMap<>();
    private final Store store;
    private HttpServer http;
    private ExecutorService executor;

    private StubServer(Store store) {
        this.store = store;
        registerRoutes();
    }

    /** One line per group of routes. */
    private void registerRoutes() {
        AccountRoutes.register(this);
        SchoolRoutes.register(this);
        CircleRoutes.register(this);
        ImRoutes.register(this);
        LeaveRoutes.register(this);
        ClubRoutes.register(this);
        NoticeRoutes.register(this);
        HomeworkRoutes.register(this);
        ActiveRoutes.register(this);
        PersonalRoutes.register(this);
        RecommendRoutes.register(this);
        SportSyllabusRoutes.register(this);
        AddressRoutes.register(this);
        WebRoutes.register(this);
    }

    /** Starts a server with a fresh copy of the seed; port 0 picks a free port. */
    public static StubServer start(int port) {
        StubServer s = new StubServer(Store.load());
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.http.createContext(CONTEXT, s.handler());
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println(s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for API.BASE_URL (system property lxx.base_url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    /** Drops what earlier calls stored: a fresh copy of the seed, no sessions. */
    public void reset() {
        store.reload();
    }

    // ---- registering routes (path = the part after "/lxx", e.g. "/app/setPushToken.do") ----

    /** A route anyone may call (no session needed). */
    public void open(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for a logged-in user: an unknown session answers status 2. */
    public void route(String path, final Route route) {
        routes.put(path, new Route() {
            @Override
            public Reply handle(Request req) throws Exception {
                if (req.user == null) {
                    return fail(2, "会话已过期, 请重新登录");
                }
                return route.handle(req);
            }
        });
    }

    // ---- replies ----

    public static Reply ok(Object result) {
        return envelope(0, "", result);
    }

    public static Reply fail(int status, String msg) {
        return envelope(status, msg, null);
    }

    /** {"status":status,"msg":msg,"result":result}; a null result is sent as {}. */
    public static Reply envelope(int status, String msg, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg == null ? "" : msg);
        o.add("result", result == null ? new JsonObject()
                : result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply raw(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    // ---- sessions (table "sessions": {jsessionid, userId}) ----

    /** Opens a session for the user and gives its id (the account's jsessionid). */
    public String newSession(String userId) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        store.insert("sessions", Store.row("jsessionid", id, "userId", userId));
        return id;
    }

    public void endSession(String jsessionid) {
        JsonObject s = store.find("sessions", "jsessionid", jsessionid == null ? "" : jsessionid);
        if (s != null) {
            store.remove("sessions", s);
        }
    }

    // ---- test hooks ----

    /** The last SMS code issued for this mobile number (any type), or null. */
    public String lastCaptcha(String mobile) {
        List<JsonObject> rows = store.findAll("captchas", "mobile", mobile);
        return rows.isEmpty() ? null : Store.str(rows.get(rows.size() - 1), "code");
    }

    /** Takes the account with this mobile number out of the class (as its head teacher would). */
    public void removeFromClass(String mobile, String classId) {
        String userId = Store.str(store.find("users", "mobileNo", mobile), "userId");
        for (JsonObject m : store.findAll("members", "userId", userId, "classId", classId)) {
            store.remove("members", m);
        }
    }

    /** The push token stored for the account with this mobile number, or null. */
    public String pushToken(String mobile) {
        JsonObject user = store.find("users", "mobileNo", mobile);
        return user == null || !user.has("pushToken") ? null : Store.str(user, "pushToken");
    }

    // ---- what the backend checks before any route, open ones too (logout passes through) ----

    static final String LOGOUT = "/j_spring_security_logout";

    /**
     * A request carrying a session id the server no longer knows (expired, or ended) answers
     * status 2. A logged-in user whose current class no longer holds them (removed from it)
     * answers status 201 with the account object for the class they now fall back to; their
     * current class moves there, so the next call goes through. Else null: the route answers.
     */
    private Reply checkSession(Request req) {
        if (req.sessionId == null || req.path.equals(LOGOUT)) {
            return null;
        }
        if (req.user == null) {
            return fail(2, "会话已过期, 请重新登录");
        }
        String classId = Store.str(req.user, "classId");
        if (!classId.isEmpty() && !AccountRoutes.classIds(store, req.userId()).contains(classId)) {
            JsonObject cls = store.find("classes", "classId", classId);
            req.user.addProperty("classId", AccountRoutes.currentClassId(store, req.user));
            return envelope(201, "您已经不在" + (cls == null ? "该班级" : Store.str(cls, "className")) + "中",
                    AccountRoutes.account(store, req.user, req.sessionId));
        }
        return null;
    }

    // ---- dispatch ----

    private HttpHandler handler() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
                Reply reply;
                try {
                    Route route = routes.get(path);
                    if (route == null) {
                        reply = notFound();
                    } else {
                        Request req = new Request(ex, path);
                        synchronized (store) {
                            JsonObject session = req.sessionId == null ? null : store.find("sessions", "jsessionid", req.sessionId);
                            req.user = session == null ? null : store.find("users", "userId", Store.str(session, "userId"));
                            reply = checkSession(req);
                            if (reply == null) {
                                reply = route.handle(req);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new Reply(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                log(ex.getRequestMethod() + " " + path + " -> " + reply.httpStatus + " "
                        + (reply.contentType.startsWith("application/json") ? shorten(new String(reply.body, StandardCharsets.UTF_8)) : reply.contentType));
                ex.getResponseHeaders().set("Content-Type", reply.contentType);
                // The app's asset pages (file://, e.g. webUI/teacher.html) read the replies too.
                ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
                ex.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        };
    }

    private static Reply notFound() {
        Reply r = fail(1, "接口不存在");
        return new Reply(404, r.contentType, r.body);
    }

    private static String shorten(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }
}
