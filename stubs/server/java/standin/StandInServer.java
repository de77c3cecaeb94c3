// Stand-in for the app's backend server, which cannot be had here. It serves every endpoint the app calls, with the
// Base64 + MD5 envelope of DESIGN.md, from seed data (stubs/server/data/seed.json) kept in memory while it runs.
// Run standalone: java standin.StandInServer PORT (the start command does this); tests start it in-process.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StandInServer {

    /** One endpoint of the app's API: gets the decoded request, answers the payload that goes into the envelope. */
    public interface Api {
        JsonObject handle(Request request);
    }

    /** A page or file the server's own URLs point to (GET): answers the body, or null for 404. */
    public interface Page {
        Response serve(String rest, Map<String, String> query, Request form);
    }

    public static final class Response {
        final String type;
        final byte[] body;

        public Response(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public static Response html(String html) {
            return new Response("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A decoded request: the JSON of the envelope, multipart files, and the base URL the app used. */
    public static final class Request {
        public final JsonObject json;
        public final Map<String, String> fields;
        public final Map<String, byte[]> files;
        public final String baseUrl;

        Request(JsonObject json, Map<String, String> fields, Map<String, byte[]> files, String baseUrl) {
            this.json = json;
            this.fields = fields;
            this.files = files;
            this.baseUrl = baseUrl;
        }

        public String str(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    /** Thrown by a handler to answer at once with a result code and message. */
    public static final class Reply extends RuntimeException {
        final int result;

        public Reply(int result, String msg) {
            super(msg);
            this.result = result;
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    /** token -> employee_id */
    private final Map<String, String> tokens = new HashMap<>();
    /** stored uploads and other bytes served under "files/" */
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject data;
    /** the API paths called, in order (tests read it) */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** when set, replies carry a `two` that does not match their `one` (tests of the app's check) */
    public volatile boolean wrongTwo;
    /** seconds added to the real clock (tests move time on) */
    public long clockOffset;
    /** handlers a test puts in place of an API path's own until the next reset (a server that fails or answers otherwise) */
    public final Map<String, Api> overrides = new ConcurrentHashMap<>();

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        reset();
        page("files/", (rest, query, form) -> {
            byte[] bytes = file(rest);
            return bytes == null ? null : new Response(rest.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        });
        page("exam/service_agreement", (rest, query, form) -> Response.html(article(str(data, "service_agreement"))));
        page("exam/privacy_policy", (rest, query, form) -> Response.html(article(str(data, "privacy_policy"))));
        api("upgrade/index", r -> {
            JsonObject o = ok();
            o.add("info", data.getAsJsonObject("version"));
            return o;
        });
        // the areas of the app, each in its own file
        AccountApi.register(this);
        CompanyApi.register(this);
        NoticeApi.register(this);
        SignInApi.register(this);
        CommitmentApi.register(this);
        LearningApi.register(this);
        ExamApi.register(this);
        RegisterApi.register(this);
        MessageApi.register(this);
    }

    /** Loads the seed data again: every test starts from the same state. */
    public final void reset() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        files.clear();
        calls.clear();
        wrongTwo = false;
        clockOffset = 0;
        overrides.clear();
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public JsonObject data() {
        return data;
    }

    public void api(String path, Api api) {
        apis.put(path, api);
    }

    public void page(String pathPrefix, Page page) {
        pages.put(pathPrefix, page);
    }

    // ---- helpers for the handlers ----

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 200);
        return o;
    }

    public static JsonObject result(int result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Unix seconds on the server's one clock. */
    public long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    /** The employee record with that value under that key, or null. */
    public JsonObject employeeBy(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("employees")) {
            if (str(e.getAsJsonObject(), key).equals(value) && !value.isEmpty()) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public String newToken(JsonObject employee) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.values().remove(str(employee, "employee_id"));
        tokens.put(token, str(employee, "employee_id"));
        return token;
    }

    /** The logged-in employee of a request (its token, and employee_id when sent), else a 310 reply. */
    public JsonObject employee(Request r) {
        String id = tokens.get(r.str("token"));
        if (id == null) {
            throw new Reply(310, "登录已失效,请重新登录");
        }
        if (r.json.has("employee_id") && !r.str("employee_id").equals(id)) {
            throw new Reply(320, "登录已失效,请重新登录");
        }
        return employeeBy("employee_id", id);
    }

    /** Page `page` (from 1) of a list, `size` rows a page; adds info/max_page, or answers 210 when empty. */
    public static JsonObject paged(JsonArray all, String page, int size) {
        if (all.size() == 0) {
            return result(210, "暂无数据");
        }
        int p = page.isEmpty() ? 1 : Integer.parseInt(page);
        int max = (all.size() + size - 1) / size;
        if (p < 1 || p > max) {
            return result(241, "没有更多数据");
        }
        JsonArray rows = new JsonArray();
        for (int i = (p - 1) * size; i < Math.min(all.size(), p * size); i++) {
            rows.add(all.get(i));
        }
        JsonObject o = ok();
        o.add("info", rows);
        o.addProperty("max_page", max);
        return o;
    }

    public String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return "files/" + name;
    }

    /** A stored upload, or an image of the seed data under stubs/server/data/files/. */
    public byte[] file(String name) {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("/files/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The face check of the stand-in (a face-matching service can't be had): a decodable image of sane size (100 to
     * 4096 px a side) whose grey levels are not all alike (not blank, as a covered lens gives).
     */
    public static boolean isPhoto(byte[] bytes) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException ex) {
            return false;
        }
        if (img == null || Math.min(img.getWidth(), img.getHeight()) < 100
                || Math.max(img.getWidth(), img.getHeight()) > 4096) {
            return false;
        }
        int min = 255;
        int max = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                int grey = ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                min = Math.min(min, grey);
                max = Math.max(max, grey);
            }
        }
        return max - min > 16;
    }

    public static String article(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head><body>"
                + body + "</body></html>";
    }

    // ---- envelope ----

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String envelope(JsonObject payload) {
        String text = GSON.toJson(payload);
        JsonObject o = new JsonObject();
        o.addProperty("one", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        o.addProperty("two", md5(wrongTwo ? text + " " : text));
        return GSON.toJson(o);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> uploads = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, fields, uploads);
            } else {
                fields.putAll(query(new String(body, StandardCharsets.UTF_8)));
            }
            Api api = overrides.getOrDefault(path, apis.get(path));
            if (api != null && "POST".equals(ex.getRequestMethod())) {
                answerApi(ex, api, path, fields, uploads, base);
                return;
            }
            for (Map.Entry<String, Page> p : pages.entrySet()) {
                if (path.equals(p.getKey()) || p.getKey().endsWith("/") && path.startsWith(p.getKey())) {
                    Response r;
                    synchronized (this) {
                        r = p.getValue().serve(path.substring(p.getKey().length()),
                                query(ex.getRequestURI().getRawQuery()),
                                new Request(new JsonObject(), fields, uploads, base));
                    }
                    if (r != null) {
                        send(ex, 200, r.type, r.body);
                        return;
                    }
                }
            }
            send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void answerApi(HttpExchange ex, Api api, String path, Map<String, String> fields,
                           Map<String, byte[]> uploads, String base) throws IOException {
        JsonObject json = new JsonObject();
        String one = fields.get("one");
        if (one != null) {
            String text = new String(Base64.getDecoder().decode(one), StandardCharsets.UTF_8);
            if (!md5(text).equals(fields.get("two"))) {
                send(ex, 400, "text/plain", "two does not match one".getBytes(StandardCharsets.UTF_8));
                return;
            }
            json = JsonParser.parseString(text).getAsJsonObject();
        }
        calls.add(path);
        JsonObject payload;
        synchronized (this) {
            try {
                payload = api.handle(new Request(json, fields, uploads, base));
            } catch (Reply r) {
                payload = result(r.result, r.getMessage());
            }
        }
        System.out.println("[stand-in server] " + path + " -> " + payload.get("result"));
        send(ex, 200, "application/json; charset=utf-8", envelope(payload).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> query(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new StandInServer(port).start();
        System.out.println("[stand-in server] listening on http://127.0.0.1:" + port + "/");
    }
}
