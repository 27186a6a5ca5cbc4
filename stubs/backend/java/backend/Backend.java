/*
 * Replacement backend: a stand-in for the app's REST server, which can't be had here. A small
 * HTTPS server on localhost that answers the paths of the app's VitaInterface under /rest/ in JSON
 * and serves images under /files/. Its state lives in memory, seeded from seed.json beside it; the
 * area classes (Account, Profile, Courses, Bank, Competitions, Orders, Messages) do the work.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** The port of the app's setting yxgj.urlPath (FileCache.urlPath), by default 8443. */
    public static final int PORT = Integer.parseInt(System.getProperty("yxgj.urlPath", "localhost:8443").split(":")[1]);
    public static final String DIR = System.getProperty("yxgj.backend.dir", "stubs/backend");
    static final Gson GSON = new Gson();
    private static Backend running;

    private final List<Route> routes = new ArrayList<>();
    private HttpsServer server;
    /** Tables of rows, as in seed.json: table name to an array of JSON objects. */
    private JsonObject db;
    private final Map<String, Long> sessions = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** The pin last issued for each phone, until it is used. */
    final Map<String, String> pins = new HashMap<>();
    /** How many times each request ("GET order/3") has been answered. */
    private final Map<String, Integer> asked = new HashMap<>();
    /** While a test holds it, images under /files/ wait for it to count down (20 s at most), as on a slow network. */
    public volatile CountDownLatch slowFiles;

    /** The backend on PORT, started on the first call and seeded afresh on every call. */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            Backend backend = new Backend();
            backend.listen();
            running = backend;
        }
        running.reset();
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend on https://localhost:" + PORT);
    }

    Backend() {
        Account.register(this);
        Profile.register(this);
        Courses.register(this);
        Bank.register(this);
        Competitions.register(this);
        Orders.register(this);
        Messages.register(this);
    }

    /** Drops all state and sessions and loads the seed again. */
    public synchronized void reset() throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(DIR, "seed.json")), StandardCharsets.UTF_8);
        db = JsonParser.parseString(seed).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> table : db.entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                resolveTimes(row.getAsJsonObject(), now);
            }
        }
        sessions.clear();
        uploads.clear();
        pins.clear();
        asked.clear();
        slowFiles = null;
    }

    /** How many times the request, a method and a path under /rest/ ("GET order/3"), has been answered. */
    public synchronized int asked(String request) {
        return asked.getOrDefault(request, 0);
    }

    private static final Pattern TIME = Pattern.compile("@now(?:([+-]\\d+)([dhm]))?");

    /** A seed value "@now", "@now-2d", "@now+3h" or "@now+30m" becomes that time in epoch ms. */
    private static void resolveTimes(JsonObject row, long now) {
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                Matcher m = TIME.matcher(value.getAsString());
                if (m.matches()) {
                    long unit = m.group(2) == null ? 0 : "d".equals(m.group(2)) ? 86400000L : "h".equals(m.group(2)) ? 3600000L : 60000L;
                    field.setValue(new JsonPrimitive(now + (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * unit)));
                }
            } else if (value.isJsonObject()) {
                resolveTimes(value.getAsJsonObject(), now);
            }
        }
    }

    // ---- state ----

    public synchronized JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public synchronized List<JsonObject> rows(String name, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(name)) {
            if (filter.test(row.getAsJsonObject())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    public JsonObject first(String name, Predicate<JsonObject> filter) {
        List<JsonObject> rows = rows(name, filter);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public JsonObject find(String name, long id) {
        return first(name, row -> row.has("id") && row.get("id").getAsLong() == id);
    }

    /** Adds the row with the next free id and returns it. */
    public synchronized JsonObject insert(String name, JsonObject row) {
        long max = 0;
        for (JsonElement r : table(name)) {
            JsonObject o = r.getAsJsonObject();
            max = Math.max(max, o.has("id") ? o.get("id").getAsLong() : 0);
        }
        row.addProperty("id", max + 1);
        table(name).add(row);
        return row;
    }

    public synchronized String newSession(long memberId) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, memberId);
        return id;
    }

    // ---- routes ----

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.parts = path.split("/");
            this.open = open;
            this.handler = handler;
        }

        int literals() {
            int n = 0;
            for (String p : parts) {
                n += p.startsWith("{") ? 0 : 1;
            }
            return n;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || parts.length != path.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** A path that needs a member: without a valid id and session_id it answers 401. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** A path that answers without a session. */
    public void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** A refusal: HTTP 400 with {"code":…,"errorDetails":"…"}, or another status. */
    public static class Refusal extends RuntimeException {
        final int status;
        final int code;

        public Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public static Refusal refuse(int code, String message) {
        return new Refusal(400, code, message);
    }

    public class Req {
        public final Map<String, String> path;
        public final Map<String, String> query;
        final HttpExchange exchange;
        final byte[] raw;
        Long memberId;

        Req(HttpExchange exchange, Map<String, String> path, byte[] raw) {
            this.exchange = exchange;
            this.path = path;
            this.raw = raw;
            this.query = new HashMap<>();
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    query.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        public Backend backend() {
            return Backend.this;
        }

        public long pathLong(String name) {
            return Long.parseLong(path.get(name));
        }

        /** A query parameter, or "" when it is absent. */
        public String q(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        public int qInt(String name, int fallback) {
            return q(name).isEmpty() ? fallback : Integer.parseInt(q(name));
        }

        public JsonObject body() {
            return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        public byte[] raw() {
            return raw;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public long memberId() {
            return memberId;
        }

        public JsonObject member() {
            return find("members", memberId);
        }
    }

    // ---- helpers for answers ----

    /** A page of rows as the app's EntityList: {"list":[…],"rowAmount":n,"header":[]}. */
    public static JsonObject paged(List<JsonObject> rows, Req req) {
        int offset = req.qInt("offset", 0);
        int count = req.qInt("rows", 10);
        JsonObject page = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.stream().skip(offset).limit(count).collect(Collectors.toList())) {
            list.add(row);
        }
        page.add("list", list);
        page.addProperty("rowAmount", rows.size());
        page.add("header", new JsonArray());
        return page;
    }

    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    public static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    public static long num(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsLong() : 0;
    }

    // ---- HTTP ----

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("yxgj.keystore", "target/localhost.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/rest/", this::serveRest);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void serveRest(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/rest/".length()).trim();
            String[] parts = path.split("/");
            Route best = null;
            Map<String, String> params = null;
            for (Route route : routes) {
                Map<String, String> p = route.match(exchange.getRequestMethod(), parts);
                if (p != null && (best == null || route.literals() > best.literals())) {
                    best = route;
                    params = p;
                }
            }
            if (best == null) {
                throw new Refusal(404, 404, "no such path: " + exchange.getRequestMethod() + " " + path);
            }
            Req req = new Req(exchange, params, readAll(exchange.getRequestBody()));
            synchronized (this) {
                asked.merge(exchange.getRequestMethod() + " " + path, 1, Integer::sum);
                if (!best.open) {
                    Long member = sessions.get(String.valueOf(req.header("session_id")));
                    if (member == null || !String.valueOf(member).equals(req.header("id"))) {
                        throw new Refusal(401, 401, "请先登录");
                    }
                    req.memberId = member;
                }
                answer = best.handler.handle(req);
            }
        } catch (Refusal r) {
            status = r.status;
            answer = obj("code", r.code, "errorDetails", r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = obj("code", 500, "errorDetails", String.valueOf(e));
        }
        byte[] out = (answer instanceof JsonElement ? answer.toString() : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, out);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        CountDownLatch hold = slowFiles;
        try {
            if (hold != null) {
                hold.await(20, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] data;
        synchronized (this) {
            data = uploads.get(name);
        }
        Path file = Paths.get(DIR, "files", name).normalize();
        if (data == null && file.startsWith(Paths.get(DIR, "files")) && Files.isRegularFile(file)) {
            data = Files.readAllBytes(file);
        }
        if (data == null) {
            send(exchange, 404, new byte[0]);
        } else {
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
            send(exchange, 200, data);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] out) throws IOException {
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
