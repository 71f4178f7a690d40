// The small working replacement of the app's backend: an in-memory HTTP/JSON server used by the tests and the start command.
// Every reply is built from the in-memory state and the request; seed data comes from data.json beside this class.
package com.calnofen.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One endpoint: gets the request and the signed-in doctor (null on login calls), returns the envelope's data. */
    interface Handler {
        JsonElement handle(Request req, JsonObject me);
    }

    /** Thrown by a handler to refuse a request: code "500" with this message. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    static final int STATUS_NEW = 5, STATUS_REVIEW = 10, STATUS_VERIFIED = 15, STATUS_REJECTED = 20;
    private static final String[] PROFILE_FIELDS =
            {"name", "birthday", "sex", "hospital", "department", "positionId", "position", "content"};

    private final Gson gson = new GsonBuilder().serializeNulls().create(); // keeps "data": null
    private final SecureRandom random = new SecureRandom();
    final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final JsonObject data = loadData();                                  // the whole data.json

    // ---- in-memory state (guarded by "this") ----
    final Map<Integer, JsonObject> doctors = new LinkedHashMap<Integer, JsonObject>();
    private int nextDoctorId = 1;
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();   // token -> doctor id
    private final Map<String, String> pendingCodes = new HashMap<String, String>(); // phone -> unused code
    private final Map<String, String> lastCodes = new HashMap<String, String>();    // phone -> latest code
    private final List<Request.Upload> files = new ArrayList<Request.Upload>();     // /api/files/<n> = files[n-1]

    // ---- each area's endpoints and state: a class beside this one that registers its routes ----
    public final ServicesBackend services = new ServicesBackend(this);
    public final MineBackend mine = new MineBackend(this);
    public final FindBackend find = new FindBackend(this);
    public final OrdersBackend orders = new OrdersBackend(this);
    public final QuestBackend quest = new QuestBackend(this);
    public final TeamBackend team = new TeamBackend(this);
    public final IncomeBackend income = new IncomeBackend(this);
    public final PatientsBackend patients = new PatientsBackend(this);

    private HttpServer http;
    private ExecutorService executor;

    public BackendServer() {
        // login calls (no token): paths starting with "sms/" or "doctor/login/"
        routes.put("sms/getLoginCode", this::sendCode);
        routes.put("sms/getBindCode", this::sendCode);
        routes.put("doctor/login/sms", this::loginBySms);
        routes.put("doctor/login/weChat", this::loginByWeChat);
        // signed-in calls
        routes.put("doctor/info/checkCode", this::checkCode);
        routes.put("doctor/info/update", this::updateInfo);
        routes.put("doctor/professors/getAllProfessor", this::allProfessors);
        routes.put("doctor/doctorDiseases/updateDoctorDiseases", this::updateDoctorDiseases);
        routes.put("doctor/diseases/getSearchDiseases", this::searchDiseases);
    }

    // ======================= public API =======================

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl()); // the HttpServer thread keeps the JVM running
    }

    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized JsonObject doctorByPhone(String phone) {
        JsonObject d = findDoctor("phone", phone);
        return d == null ? null : d.deepCopy();
    }

    /** The back office's review of a doctor (made if new): sets realNameStatus (15 verified, 20 rejected). */
    public synchronized void review(String phone, int realNameStatus) {
        doctorWithPhone(phone).addProperty("realNameStatus", realNameStatus);
    }

    public synchronized void expireTokens() {
        tokens.clear();
    }

    // ======================= dispatch =======================

    private void serve(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().getPath();
            String path = uri.startsWith("/api/") ? uri.substring("/api/".length()) : null;
            if (path != null && path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            Handler h = path == null ? null : routes.get(path);
            if (h == null) {
                send(ex, 404, "application/json; charset=utf-8",
                        envelope("404", "接口不存在: " + uri, JsonNull.INSTANCE).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request req = new Request(ex, path);
            String reply;
            synchronized (this) {
                reply = call(h, req);
            }
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    envelope("500", "服务器错误", JsonNull.INSTANCE).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Runs a handler under the lock: token check, then the envelope around its data or its refusal. */
    private String call(Handler h, Request req) {
        JsonObject me = null;
        if (!req.path.startsWith("sms/") && !req.path.startsWith("doctor/login/")) {
            Integer id = tokens.get(req.token);
            me = id == null ? null : doctors.get(id);
            if (me == null) return envelope("10006", "身份验证过期", JsonNull.INSTANCE);
        }
        try {
            JsonElement result = h.handle(req, me);
            return envelope("200", "操作成功", result == null ? JsonNull.INSTANCE : result);
        } catch (Refused r) {
            return envelope("500", r.getMessage(), JsonNull.INSTANCE);
        }
    }

    private String envelope(String code, String message, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", payload);
        return gson.toJson(o);
    }

    private void serveFile(HttpExchange ex, String n) throws IOException {
        Request.Upload f = null;
        synchronized (this) {
            try {
                int i = Integer.parseInt(n);
                if (i >= 1 && i <= files.size()) f = files.get(i - 1);
            } catch (NumberFormatException ignored) {
                // falls through to 404
            }
        }
        if (f == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.filename);
        if (type == null) type = f.contentType != null ? f.contentType : "application/octet-stream";
        send(ex, 200, type, f.bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ======================= helpers =======================

    private static JsonObject loadData() {
        InputStream in = BackendServer.class.getResourceAsStream("data.json");
        if (in == null) throw new IllegalStateException("data.json not found beside BackendServer");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data.json", e);
        }
    }

    /** A seed list from data.json (a copy, so handlers may change it freely). */
    JsonArray dataList(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /** The page object used by every paged list: pageNum starts at 1, pageSize < 1 means 10. */
    static JsonObject page(List<? extends JsonElement> all, int pageNum, int pageSize) {
        if (pageNum < 1) pageNum = 1;
        if (pageSize < 1) pageSize = 10;
        int total = all.size();
        int pages = (total + pageSize - 1) / pageSize;
        int from = Math.min((pageNum - 1) * pageSize, total);
        int to = Math.min(from + pageSize, total);
        JsonArray list = new JsonArray();
        for (JsonElement e : all.subList(from, to)) list.add(e.deepCopy());
        JsonObject p = new JsonObject();
        p.addProperty("pageNum", pageNum);
        p.addProperty("pageSize", pageSize);
        p.addProperty("size", list.size());
        p.addProperty("total", total);
        p.addProperty("pages", pages);
        p.add("list", list);
        p.addProperty("isFirstPage", pageNum == 1);
        p.addProperty("isLastPage", pageNum >= pages);
        p.addProperty("hasPreviousPage", pageNum > 1);
        p.addProperty("hasNextPage", pageNum < pages);
        return p;
    }

    static JsonObject page(Request req, List<? extends JsonElement> all) {
        return page(all, req.intParam("pageNum", 1), req.intParam("pageSize", 10));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Keeps an uploaded file; returns the URL the server serves it at. */
    String saveFile(Request.Upload file) {
        files.add(file);
        return baseUrl() + "files/" + files.size();
    }

    JsonObject findDoctor(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject d : doctors.values()) {
            if (value.equals(str(d, field))) return d;
        }
        return null;
    }

    private JsonObject newDoctor() {
        int id = nextDoctorId++;
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("userId", id);
        d.addProperty("phone", "");
        d.addProperty("openid", "");
        d.addProperty("imAccount", "doctor" + id);
        d.addProperty("realNameStatus", STATUS_NEW);
        for (String f : PROFILE_FIELDS) d.addProperty(f, "");
        d.addProperty("ossHeadimgurl", "");
        d.add("diseases", new JsonArray());
        doctors.put(id, d);
        return d;
    }

    private JsonObject loginReply(JsonObject d) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, d.get("id").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("userId", d.get("userId").getAsInt());
        o.addProperty("phone", str(d, "phone"));
        o.addProperty("imAccount", str(d, "imAccount"));
        o.addProperty("realNameStatus", d.get("realNameStatus").getAsInt());
        o.addProperty("name", str(d, "name"));
        return o;
    }

    /** Accepts the pending code for that phone once; refuses otherwise. */
    private void consumeCode(String phone, String code) {
        String expected = pendingCodes.get(phone);
        if (code.isEmpty() || expected == null || !expected.equals(code)) throw new Refused("验证码错误");
        pendingCodes.remove(phone);
    }

    // ======================= endpoints =======================

    /** sms/getLoginCode and sms/getBindCode: a new 6-digit code for the phone replaces the old one. */
    private JsonElement sendCode(Request req, JsonObject me) {
        String phone = req.param("phone");
        if (!phone.matches("\\d{11}")) throw new Refused("请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return null;
    }

    private JsonElement loginBySms(Request req, JsonObject me) {
        String phone = req.param("phone");
        consumeCode(phone, req.param("code"));
        return loginReply(doctorWithPhone(phone));
    }

    /** The doctor of that phone; a new one (status 5) when there is none. */
    private JsonObject doctorWithPhone(String phone) {
        JsonObject d = findDoctor("phone", phone);
        if (d == null) {
            d = newDoctor();
            d.addProperty("phone", phone);
        }
        return d;
    }

    /** No WeChat service here: the authorisation code stands for the WeChat identity (openid = "wx_" + code). */
    private JsonElement loginByWeChat(Request req, JsonObject me) {
        String code = req.param("code");
        if (code.isEmpty()) throw new Refused("微信授权失败");
        String openid = "wx_" + code;
        JsonObject d = findDoctor("openid", openid);
        if (d == null) {
            d = newDoctor();
            d.addProperty("openid", openid);
        }
        return loginReply(d);
    }

    /** Binds a phone to the signed-in (WeChat) doctor after checking the bind code. */
    private JsonElement checkCode(Request req, JsonObject me) {
        String phone = req.param("phone");
        consumeCode(phone, req.param("code"));
        JsonObject holder = findDoctor("phone", phone);
        if (holder != null && holder != me) throw new Refused("该手机号已绑定");
        me.addProperty("phone", phone);
        return null;
    }

    private JsonElement allProfessors(Request req, JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : dataList("professors")) {
            JsonObject p = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("id", str(p, "id"));
            o.addProperty("name", str(p, "name"));
            out.add(o);
        }
        return out;
    }

    private JsonElement updateInfo(Request req, JsonObject me) {
        if (req.param("name").isEmpty()) throw new Refused("请输入姓名");
        String phone = req.param("phone");
        if (!phone.isEmpty()) {
            JsonObject holder = findDoctor("phone", phone);
            if (holder != null && holder != me) throw new Refused("该手机号已绑定");
        }
        for (String f : PROFILE_FIELDS) {
            if (req.has(f)) me.addProperty(f, req.param(f));
        }
        if (!phone.isEmpty()) me.addProperty("phone", phone);
        Request.Upload file = req.files.get("file");
        if (file != null && file.bytes.length > 0) me.addProperty("ossHeadimgurl", saveFile(file));
        return null;
    }

    private JsonElement updateDoctorDiseases(Request req, JsonObject me) {
        JsonArray chosen = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(req.param("jsonString")).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("diseaseId", in.get("diseaseId").getAsInt());
                o.addProperty("diseaseName", str(in, "diseaseName"));
                chosen.add(o);
            }
        } catch (RuntimeException e) {
            throw new Refused("请选择擅长疾病");
        }
        if (chosen.size() == 0) throw new Refused("请选择擅长疾病");
        me.add("diseases", chosen);
        int status = me.get("realNameStatus").getAsInt();
        if ("1".equals(req.param("type")) && (status == STATUS_NEW || status == STATUS_REJECTED)) {
            me.addProperty("realNameStatus", STATUS_REVIEW);
        }
        return null;
    }

    private JsonElement searchDiseases(Request req, JsonObject me) {
        String name = req.param("name");
        List<JsonElement> hits = new ArrayList<JsonElement>();
        for (JsonElement e : dataList("diseases")) {
            if (str(e.getAsJsonObject(), "name").contains(name)) hits.add(e);
        }
        return page(req, hits);
    }
}
