/*
 * Stand-in for the app's backend (API, upload host and server-info host): a small HTTP server on this
 * machine, started in-process by the tests and by the start command. It serves the endpoints that the
 * built jobs call, from stubs/server/seed.json and from what earlier calls stored. Point the app at it
 * with the system property xl.server (see net.fenrezo.commons.protocol.ServerSetting).
 * Its licence endpoint always refuses.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class BackendServer {

    /** One request as the server saw it: path and its text parameters (files by field name in files). */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, Function<Request, Object>> routes = new ConcurrentHashMap<>();
    /** token → user id of the logins this server granted */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** key → user id of the accounts the platforms' sign-in page handed out, each for one login */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final List<Runnable> stopActions = Collections.synchronizedList(new ArrayList<>());
    /** every request received, oldest first */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    /** address of the classroom realtime server handed out by GetServerInfo */
    public volatile String rtdpHost = "127.0.0.1";
    public volatile int rtdpPort = 0;
    /** ms each HTTP answer waits before it is handled, as on a slow network (0 = at once) */
    public volatile long delay = 0;

    public BackendServer(String seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        route("system/login", this::login);
        route("witClassLicense/isLicense", r -> refusedLicence());
        route("GetServerInfo", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("host", rtdpHost);
            o.addProperty("port", rtdpPort);
            return o;
        });
        route("wisdomclass/pad/BJDot", r -> status("1"));
        // the public platforms (their sign-in page is this one) and the page's account check, which hands the app
        // the account and a key for system/login, or no key when the seed users don't know the account
        route("member/docking/queryDockings", r -> ok(seed.get("dockings")));
        route("docking/login", r -> page("stubs/server/pages/docking-login.html"));
        route("docking/check", r -> {
            String key = ((JsonObject) login(r)).has("token") ? UUID.randomUUID().toString() : "";
            if (!key.isEmpty()) keys.put(key, r.get("userId"));
            String page = "<script>\nxueleapp.fenrezoLogin('" + (key.isEmpty() ? "" : r.get("userId")) + "', '" + key + "');\n</script>";
            return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
        // the endpoints of each area, from its part of seed.json:
        EnsentRoutes.register(this);
        HandwriteRoutes.register(this);
        TeacherRoutes.register(this);
        UpdateRoutes.register(this);
        ResourceRoutes.register(this);
        HomeworkRoutes.register(this);
        PracticeRoutes.register(this);
        ShellRoutes.register(this);

    }

    /** Adds or replaces the handler of a path (without the leading slash); a path ending in / also takes the files in it. */
    public void route(String path, Function<Request, Object> handler) {
        routes.put(path, handler);
    }

    /** The handler of a path, or null (to wrap a route in a test). */
    public Function<Request, Object> handler(String path) {
        return routes.get(path);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        for (Runnable action : stopActions) action.run();
    }

    /** Runs when the server stops (e.g. to stop a stand-in that an area started with it). */
    public void onStop(Runnable action) {
        stopActions.add(action);
    }

    /** An answer that sends the client on to another address (HTTP 307). */
    public static Raw redirect(String url) {
        Raw raw = new Raw(307, "text/plain", new byte[0]);
        raw.headers.put("Location", url);
        return raw;
    }

    /** "http://127.0.0.1:<port>", the value for the xl.server setting */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public JsonObject seed() {
        return seed;
    }

    /** The user id a token was granted to, or null. */
    public String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public Request last(String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.equals(path)) return received.get(i);
            }
        }
        return null;
    }

    /** A page of stubs/server/pages, answered as HTML. */
    public static Raw page(String file) {
        try {
            return new Raw(200, "text/html; charset=utf-8", Files.readAllBytes(Paths.get(file)));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // ---- handlers ----

    private Object login(Request r) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.get("userid").getAsString().equals(r.get("userId"))) continue;
            if (!u.get("password").getAsString().equals(r.get("password")) && !r.get("userId").equals(keys.remove(r.get("key")))) break;
            String token = UUID.randomUUID().toString();
            tokens.put(token, r.get("userId"));
            JsonObject user = u.deepCopy();
            user.remove("password");
            JsonObject o = ok();
            o.addProperty("token", token);
            o.add("user", user);
            return o;
        }
        return fail("用户名或密码错误");
    }

    private Object refusedLicence() {
        JsonObject o = ok();
        o.addProperty("wrapper", false);
        o.addProperty("padCoachLicense", 0);
        return o;
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("state", "1");
        o.addProperty("message", "");
        return o;
    }

    public static JsonObject ok(Object wrapper) {
        JsonObject o = ok();
        o.add("wrapper", new Gson().toJsonTree(wrapper));
        return o;
    }

    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("state", "0");
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    /** An answer that is not JSON: status, content type, body and headers (e.g. Location of a redirect). */
    public static class Raw {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Answers one request as its route does (null when no route serves the path), and records it. */
    public Object handle(Request r) {
        received.add(r);
        Function<Request, Object> h = routes.get(r.path);
        if (h == null) h = routes.get(r.path.substring(0, r.path.lastIndexOf('/') + 1));
        return h == null ? null : h.apply(r);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Request r = new Request(path);
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
            }
            Object out = handle(r);
            if (out == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
                send(ex, raw.status, raw.type, raw.body);
            } else if (out instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) out);
            } else {
                String json = out instanceof JsonElement ? out.toString() : new Gson().toJson(out);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                r.files.put(name, data);
            } else {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
