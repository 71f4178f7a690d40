// Part of the small working replacement of the app's backend (BackendServer): consultation orders and their
// chats. Orders are placed by patients (placeOrder stands for the patient app); the doctor accepts, closes,
// completes and deletes them, chats in the image-text ones, and hangs up phone and video calls.
package com.calnofen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrdersBackend {

    /** Order states (isState). */
    public static final int WAITING = 5, CONSULTING = 10, COMPLETED = 15, CLOSED = 20;
    /** teamTypeId of an order placed with the doctor alone (its teamId is "-1"); 5 is a team's order. */
    public static final int PERSONAL = 10;
    private static final String[] TYPE_NAMES = {"", "", "图文咨询", "电话咨询", "视频咨询"};

    private final BackendServer s;

    // ---- state (guarded by the server's lock) ----
    /**
     * Every order, oldest first. Fields: id, doctorId, orderNumber, type (2 image-text, 3 phone, 4 video),
     * typeName, price (cents), cycle (days), content, imgUrlList, orderQuestionList [{answer}], intentionTime,
     * patientInfoId, patientName, sex, age, conversationId, teamTypeId, teamId, targetName, imUserVOList,
     * isState, createdAt, acceptedAt, completedAt, closedAt ("yyyy-MM-dd HH:mm:ss", "" until then),
     * settled (paid out to the doctor), deleted (by the doctor), doctorUnread, patientUnread, callCount,
     * callSeconds. Other areas of the server read them here (income, the home consult list).
     */
    final List<JsonObject> orders = new ArrayList<JsonObject>();
    /** order id -> its chat, oldest first: fromUser, fromUserName, fromUserHeadImg, type, msg, url, ext, createdAt. */
    private final Map<Integer, List<JsonObject>> chats = new HashMap<Integer, List<JsonObject>>();
    /** doctor id -> quick replies: id, content, isCanDelete (the platform's are given to every doctor, undeletable). */
    private final Map<Integer, List<JsonObject>> replies = new HashMap<Integer, List<JsonObject>>();
    /** questionnaire sent into a chat: id, orderId, questionnaireId, answers (null until the patient fills it). */
    private final Map<Integer, JsonObject> records = new LinkedHashMap<Integer, JsonObject>();
    /** a patient stands for a person by name here: name -> patientInfoId */
    private final Map<String, Integer> patients = new HashMap<String, Integer>();
    private int nextId = 1;

    OrdersBackend(BackendServer s) {
        this.s = s;
        s.routes.put("doctor/orders/list", this::list);
        s.routes.put("doctor/orders/details", this::details);
        s.routes.put("doctor/orders/accept", (req, me) -> move(req, me, CONSULTING, "acceptedAt", WAITING));
        s.routes.put("doctor/orders/close", (req, me) -> move(req, me, CLOSED, "closedAt", WAITING, CONSULTING));
        s.routes.put("doctor/orders/complete", (req, me) -> move(req, me, COMPLETED, "completedAt", CONSULTING));
        s.routes.put("doctor/orders/delete", this::delete);
        s.routes.put("doctor/orders/update/state", this::callEnded);
        s.routes.put("doctor/orders/queryIMRecord", this::records);
        s.routes.put("doctor/chatMessage/query", this::chat);
        s.routes.put("common/chat/unread/save", (req, me) -> unread(req, me, "patientUnread", true));
        s.routes.put("common/chat/unread/update", (req, me) -> unread(req, me, "doctorUnread", false));
        s.routes.put("questionnaires/record/sendEasemobMsg", this::send);
        s.routes.put("questionnaires/write/link", this::link);
        s.routes.put("questionnaires/record/details", this::recordDetails);
        s.routes.put("doctor/quick/replies/getList", this::replies);
        s.routes.put("doctor/quick/replies/add", this::addReply);
        s.routes.put("doctor/quick/replies/delete", this::deleteReply);
    }

    // ======================= the patient's side and what tests read =======================

    /**
     * A patient places an order with the doctor of that phone (state 5, waiting). Keys of the order: type (2, 3
     * or 4), price (cents), content, patientName, conversationId; optional: sex, age, cycle, intentionTime,
     * imgUrlList, orderQuestionList [{answer}], teamTypeId and teamId (a team's order: 5 and its id), targetName.
     * Returns the order id.
     */
    public int placeOrder(String doctorPhone, JsonObject order) {
        synchronized (s) {
            JsonObject doctor = s.findDoctor("phone", doctorPhone);
            int type = order.get("type").getAsInt();
            if (doctor == null || type < 2 || type > 4) throw new IllegalArgumentException("no such doctor or type");
            JsonObject o = order.deepCopy();
            int id = nextId++;
            String name = BackendServer.str(order, "patientName");
            Integer patientId = patients.get(name);
            if (patientId == null) patients.put(name, patientId = nextId++);
            o.addProperty("id", id);
            o.addProperty("doctorId", doctor.get("id").getAsInt());
            o.addProperty("orderNumber", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + id);
            o.addProperty("typeName", TYPE_NAMES[type]);
            o.addProperty("patientInfoId", String.valueOf(patientId));
            if (!o.has("sex")) o.addProperty("sex", 1);
            if (!o.has("age")) o.addProperty("age", 0);
            if (!o.has("cycle")) o.addProperty("cycle", type == 2 ? 1 : 0);
            if (!o.has("intentionTime")) o.addProperty("intentionTime", "");
            if (!o.has("imgUrlList")) o.add("imgUrlList", new JsonArray());
            if (!o.has("orderQuestionList")) o.add("orderQuestionList", new JsonArray());
            if (!o.has("teamTypeId")) o.addProperty("teamTypeId", PERSONAL);
            if (!o.has("teamId")) o.addProperty("teamId", "-1");
            if (!o.has("targetName")) o.addProperty("targetName", BackendServer.str(doctor, "name"));
            JsonArray members = new JsonArray();
            members.add(imUser(patientAccount(o), name, ""));
            members.add(imUser(BackendServer.str(doctor, "imAccount"), BackendServer.str(doctor, "name"),
                    BackendServer.str(doctor, "ossHeadimgurl")));
            o.add("imUserVOList", members);
            o.addProperty("isState", WAITING);
            o.addProperty("createdAt", now());
            for (String f : new String[]{"acceptedAt", "completedAt", "closedAt"}) o.addProperty(f, "");
            o.addProperty("settled", false);
            o.addProperty("deleted", false);
            for (String f : new String[]{"doctorUnread", "patientUnread", "callCount", "callSeconds"}) o.addProperty(f, 0);
            orders.add(o);
            chats.put(id, new ArrayList<JsonObject>());
            return id;
        }
    }

    /** The patient writes into the order's chat: type "txt" (text), or "img" or "audio" (text is the file's URL). */
    public void patientSends(int orderId, String type, String text) {
        synchronized (s) {
            JsonObject o = order(orderId, null);
            boolean txt = "txt".equals(type);
            chats.get(orderId).add(message(patientAccount(o), BackendServer.str(o, "patientName"), "", type,
                    txt ? text : "", txt ? "" : text, ""));
            o.addProperty("doctorUnread", o.get("doctorUnread").getAsInt() + 1);
        }
    }

    /** The patient fills a questionnaire sent into the chat: the answers are kept and the chat says so. */
    public void fillQuestionnaire(int recordId, JsonArray answers) {
        synchronized (s) {
            JsonObject r = records.get(recordId);
            r.add("answers", answers.deepCopy());
            JsonObject o = order(r.get("orderId").getAsInt(), null);
            JsonObject ext = new JsonObject();
            ext.addProperty("isReadQuestionnaire", "1");
            ext.addProperty("questionnaireId", String.valueOf(recordId));
            chats.get(o.get("id").getAsInt()).add(message(patientAccount(o), BackendServer.str(o, "patientName"), "",
                    "txt", "【问卷已填写】", "", ext.toString()));
            o.addProperty("doctorUnread", o.get("doctorUnread").getAsInt() + 1);
        }
    }

    /** A copy of the order (deleted ones too). */
    public JsonObject order(int id) {
        synchronized (s) {
            return order(id, null).deepCopy();
        }
    }

    /** A copy of the order's chat, oldest first. */
    public List<JsonObject> messages(int orderId) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject m : chats.get(orderId)) out.add(m.deepCopy());
            return out;
        }
    }

    /** The questionnaire records sent into that order's chat, oldest first (copies). */
    public List<JsonObject> questionnaireRecords(int orderId) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject r : records.values()) {
                if (r.get("orderId").getAsInt() == orderId) out.add(r.deepCopy());
            }
            return out;
        }
    }

    // ======================= helpers =======================

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static JsonObject imUser(String account, String nick, String head) {
        JsonObject u = new JsonObject();
        u.addProperty("imUserName", account);
        u.addProperty("imNickName", nick);
        u.addProperty("imHeaderImg", head);
        return u;
    }

    private static String patientAccount(JsonObject order) {
        return "patient" + BackendServer.str(order, "patientInfoId");
    }

    private static JsonObject message(String from, String name, String head, String type, String msg, String url,
                                      String ext) {
        JsonObject m = new JsonObject();
        m.addProperty("fromUser", from);
        m.addProperty("fromUserName", name);
        m.addProperty("fromUserHeadImg", head);
        m.addProperty("type", type);
        m.addProperty("msg", msg);
        m.addProperty("url", url);
        m.addProperty("ext", ext);
        m.addProperty("createdAt", now());
        return m;
    }

    /** The order with that id; with a doctor, only one of that doctor's orders not deleted. */
    private JsonObject order(int id, JsonObject me) {
        for (JsonObject o : orders) {
            if (o.get("id").getAsInt() != id) continue;
            if (me == null) return o;
            if (o.get("doctorId").getAsInt() == me.get("id").getAsInt() && !o.get("deleted").getAsBoolean()) return o;
        }
        throw new BackendServer.Refused("订单不存在");
    }

    private JsonObject myOrder(Request req, JsonObject me, String param) {
        int id = req.intParam(param, -1);
        return order(id, me);
    }

    /** The doctor's order of that conversation (the latest one). */
    private JsonObject byConversation(String conversationId, JsonObject me) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            if (!conversationId.isEmpty() && conversationId.equals(BackendServer.str(o, "conversationId"))) {
                return order(o.get("id").getAsInt(), me);
            }
        }
        throw new BackendServer.Refused("订单不存在");
    }

    private static int state(JsonObject o) {
        return o.get("isState").getAsInt();
    }

    private List<JsonObject> mine(JsonObject me) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : orders) {
            if (o.get("doctorId").getAsInt() == me.get("id").getAsInt() && !o.get("deleted").getAsBoolean()) out.add(o);
        }
        return out;
    }

    // ======================= orders =======================

    /** Newest first; state "0" (or none) lists all. The row's price is in yuan, as the list shows it. */
    private JsonElement list(Request req, JsonObject me) {
        int state = req.intParam("state", 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> all = mine(me);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i);
            if (state != 0 && state(o) != state) continue;
            JsonObject row = o.deepCopy();
            row.addProperty("price", new BigDecimal(o.get("price").getAsInt())
                    .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString());
            rows.add(row);
        }
        return BackendServer.page(req, rows);
    }

    private JsonElement details(Request req, JsonObject me) {
        return myOrder(req, me, "id").deepCopy();
    }

    /** Moves an order in one of the given states to the new one and stamps the time. */
    private JsonElement move(Request req, JsonObject me, int to, String stamp, int... from) {
        JsonObject o = myOrder(req, me, "id");
        for (int f : from) {
            if (state(o) == f) {
                o.addProperty("isState", to);
                o.addProperty(stamp, now());
                return null;
            }
        }
        throw new BackendServer.Refused("订单状态已变更，请刷新后重试");
    }

    private JsonElement delete(Request req, JsonObject me) {
        JsonObject o = myOrder(req, me, "id");
        if (state(o) != COMPLETED && state(o) != CLOSED) throw new BackendServer.Refused("未结束的订单不能删除");
        o.addProperty("deleted", true);
        return null;
    }

    /** A phone or video call of an order in consultation has ended: it is counted with its length (seconds). */
    private JsonElement callEnded(Request req, JsonObject me) {
        JsonObject o = byConversation(req.param("conversationId"), me);
        if (state(o) != CONSULTING || o.get("type").getAsInt() == 2) {
            throw new BackendServer.Refused("订单不在问诊中");
        }
        o.addProperty("callCount", o.get("callCount").getAsInt() + 1);
        o.addProperty("callSeconds", o.get("callSeconds").getAsInt() + Math.max(0, req.intParam("duration", 0)));
        return new JsonPrimitive(state(o));
    }

    /** The image-text orders of a patient with this doctor ("-1": the doctor's own, else that team's), newest first. */
    private JsonElement records(Request req, JsonObject me) {
        String patientId = req.param("patientId"), teamId = req.param("teamId");
        JsonArray out = new JsonArray();
        List<JsonObject> all = mine(me);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i);
            if (o.get("type").getAsInt() != 2 || !patientId.equals(BackendServer.str(o, "patientInfoId"))) continue;
            if ("-1".equals(teamId) ? o.get("teamTypeId").getAsInt() != PERSONAL
                    : !teamId.equals(BackendServer.str(o, "teamId"))) continue;
            JsonObject r = new JsonObject();
            r.addProperty("id", String.valueOf(o.get("id").getAsInt()));
            r.addProperty("typeName", BackendServer.str(o, "typeName"));
            r.addProperty("createdAt", BackendServer.str(o, "createdAt"));
            out.add(r);
        }
        return out;
    }

    // ======================= chat =======================

    private JsonElement chat(Request req, JsonObject me) {
        JsonObject o = myOrder(req, me, "orderId");
        return BackendServer.page(req, chats.get(o.get("id").getAsInt()));
    }

    /** "save": the other side has one more unread message; "update": the doctor has read them all. */
    private JsonElement unread(Request req, JsonObject me, String field, boolean add) {
        JsonObject o = req.has("orderId") && !req.param("orderId").isEmpty() ? myOrder(req, me, "orderId")
                : byConversation(req.param("conversationId"), me);
        o.addProperty(field, add ? o.get(field).getAsInt() + 1 : 0);
        return new JsonPrimitive(o.get(field).getAsInt());
    }

    /** A message the server sends into the conversation for the doctor (text, quick reply, questionnaire). */
    private JsonElement send(Request req, JsonObject me) {
        JsonObject ext;
        try {
            ext = JsonParser.parseString(req.param("ext")).getAsJsonObject();
        } catch (RuntimeException e) {
            ext = new JsonObject();
        }
        String orderId = BackendServer.str(ext, "orderId");
        JsonObject o = orderId.isEmpty() ? byConversation(req.param("toUser"), me)
                : order(parse(orderId), me);
        if (!req.param("toUser").equals(BackendServer.str(o, "conversationId"))) throw new BackendServer.Refused("会话不存在");
        if (!req.param("fromUser").equals(BackendServer.str(me, "imAccount"))) throw new BackendServer.Refused("发送账号错误");
        if (state(o) != CONSULTING) throw new BackendServer.Refused("订单不在咨询中，无法发送消息");
        if (req.param("msg").isEmpty()) throw new BackendServer.Refused("消息内容不能为空");
        chats.get(o.get("id").getAsInt()).add(message(BackendServer.str(me, "imAccount"), BackendServer.str(me, "name"),
                BackendServer.str(me, "ossHeadimgurl"), req.param("type"), req.param("msg"), "", req.param("ext")));
        return null;
    }

    private static int parse(String n) {
        try {
            return Integer.parseInt(n.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A questionnaire for the patient of an order to fill: a new record, and the link to it. */
    private JsonElement link(Request req, JsonObject me) {
        JsonObject o = myOrder(req, me, "orderId");
        if (req.param("questionnaireId").isEmpty()) throw new BackendServer.Refused("请选择问卷");
        JsonObject r = new JsonObject();
        int id = nextId++;
        r.addProperty("id", id);
        r.addProperty("orderId", o.get("id").getAsInt());
        r.addProperty("questionnaireId", req.param("questionnaireId"));
        r.add("answers", null);
        records.put(id, r);
        return new JsonPrimitive(s.baseUrl() + "questionnaires/write?id=" + id);
    }

    /** A filled record's answers, as the JSON text of the list. */
    private JsonElement recordDetails(Request req, JsonObject me) {
        JsonObject r = records.get(req.intParam("id", -1));
        if (r == null) throw new BackendServer.Refused("问卷不存在");
        order(r.get("orderId").getAsInt(), me);
        JsonElement answers = r.get("answers");
        if (answers == null || answers.isJsonNull()) throw new BackendServer.Refused("患者尚未填写问卷");
        return new JsonPrimitive(answers.toString());
    }

    // ======================= quick replies =======================

    private List<JsonObject> repliesOf(JsonObject me) {
        List<JsonObject> list = replies.get(me.get("id").getAsInt());
        if (list == null) {
            list = new ArrayList<JsonObject>();
            for (JsonElement e : s.dataList("quickReplies")) list.add(reply(e.getAsString(), false));
            replies.put(me.get("id").getAsInt(), list);
        }
        return list;
    }

    private JsonObject reply(String content, boolean canDelete) {
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId++);
        r.addProperty("content", content);
        r.addProperty("isCanDelete", canDelete);
        return r;
    }

    private JsonElement replies(Request req, JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonObject r : repliesOf(me)) out.add(r.deepCopy());
        return out;
    }

    private JsonElement addReply(Request req, JsonObject me) {
        if (req.param("content").isEmpty()) throw new BackendServer.Refused("请输入快捷回复语");
        repliesOf(me).add(reply(req.param("content"), true));
        return null;
    }

    private JsonElement deleteReply(Request req, JsonObject me) {
        int id = req.intParam("id", -1);
        List<JsonObject> list = repliesOf(me);
        for (JsonObject r : list) {
            if (r.get("id").getAsInt() != id) continue;
            if (!r.get("isCanDelete").getAsBoolean()) throw new BackendServer.Refused("该快捷回复不能删除");
            list.remove(r);
            return null;
        }
        throw new BackendServer.Refused("快捷回复不存在");
    }
}
