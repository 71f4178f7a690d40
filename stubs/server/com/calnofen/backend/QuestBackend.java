// Part of the small working replacement of the app's backend (BackendServer): questionnaires and follow-up schedules.
// The questionnaire library is seeded from data.json ("questionnaires"); each doctor's own questionnaires (added from the
// library or built new) and schedules are kept in memory.
package com.calnofen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuestBackend {
    private static final int BLANK = 5, SINGLE = 10, MULTI = 15, PICTURE = 20;

    private final BackendServer s;
    /** Every questionnaire by id: the library's ("library": true) and the ones doctors built ("owner"). */
    private final Map<Integer, JsonObject> questionnaires = new LinkedHashMap<Integer, JsonObject>();
    /** Doctor id -> the ids of the doctor's own questionnaires, in the order they were added. */
    private final Map<Integer, List<Integer>> own = new LinkedHashMap<Integer, List<Integer>>();
    private int nextQuestionnaireId = 1;
    /** Schedule id -> schedule (with "doctorId"). */
    private final Map<Integer, JsonObject> schedules = new LinkedHashMap<Integer, JsonObject>();
    private int nextScheduleId = 1;

    QuestBackend(BackendServer s) {
        this.s = s;
        for (JsonElement e : s.dataList("questionnaires")) {
            JsonObject q = e.getAsJsonObject();
            q.addProperty("library", true);
            int id = q.get("id").getAsInt();
            questionnaires.put(id, q);
            nextQuestionnaireId = Math.max(nextQuestionnaireId, id + 1);
        }
        s.routes.put("questionnaires/library/list", this::libraryList);
        s.routes.put("questionnaires/doctor/list", this::doctorList);
        s.routes.put("questionnaires/details", this::details);
        s.routes.put("questionnaires/doctor/save", this::save);
        s.routes.put("doctor/schedules/getSchedulesList", this::scheduleList);
        s.routes.put("doctor/schedules/saveSchedules", this::saveSchedule);
        s.routes.put("doctor/schedules/getSchedulesInfo", this::scheduleInfo);
        s.routes.put("doctor/schedules/updateSchedules", this::updateSchedule);
        s.routes.put("doctor/schedules/deleteSchedules", this::deleteSchedule);
    }

    // ---- state read by the tests ----

    /** The names of the doctor's own questionnaires, in the order they were added. */
    public List<String> ownQuestionnaires(String phone) {
        synchronized (s) {
            List<String> names = new ArrayList<String>();
            for (int id : ownIds(s.findDoctor("phone", phone))) names.add(BackendServer.str(questionnaires.get(id), "name"));
            return names;
        }
    }

    /** A copy of one questionnaire (name, introduction, questions), null when there is none of that name. */
    public JsonObject questionnaire(String name) {
        synchronized (s) {
            for (JsonObject q : questionnaires.values()) {
                if (name.equals(BackendServer.str(q, "name"))) return q.deepCopy();
            }
            return null;
        }
    }

    /** Copies of the doctor's schedules. */
    public List<JsonObject> schedules(String phone) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject o : mySchedules(s.findDoctor("phone", phone))) out.add(o.deepCopy());
            return out;
        }
    }

    // ---- questionnaires ----

    private List<Integer> ownIds(JsonObject me) {
        if (me == null) return new ArrayList<Integer>();
        List<Integer> ids = own.get(me.get("id").getAsInt());
        if (ids == null) {
            ids = new ArrayList<Integer>();
            own.put(me.get("id").getAsInt(), ids);
        }
        return ids;
    }

    private static JsonObject summary(JsonObject q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.get("id").getAsInt());
        o.addProperty("name", BackendServer.str(q, "name"));
        o.addProperty("introduction", BackendServer.str(q, "introduction"));
        return o;
    }

    private JsonElement libraryList(Request req, JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonObject q : questionnaires.values()) {
            if (q.has("library")) out.add(summary(q));
        }
        return out;
    }

    /** The doctor's own questionnaires (also what the chat's questionnaire list shows). */
    private JsonElement doctorList(Request req, JsonObject me) {
        JsonArray out = new JsonArray();
        for (int id : ownIds(me)) out.add(summary(questionnaires.get(id)));
        return out;
    }

    /** The questions of a library questionnaire or of one of the doctor's own. */
    private JsonElement details(Request req, JsonObject me) {
        JsonObject q = questionnaires.get(req.intParam("id", -1));
        if (q == null || !q.has("library") && !ownIds(me).contains(q.get("id").getAsInt())) {
            throw new BackendServer.Refused("问卷不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("type", question.get("type").getAsInt());
            o.addProperty("name", BackendServer.str(question, "name"));
            JsonArray options = new JsonArray();
            for (JsonElement option : question.getAsJsonArray("options")) {
                JsonObject a = new JsonObject();
                a.addProperty("name", option.getAsString());
                options.add(a);
            }
            o.add("quesAnswerVOList", options);
            out.add(o);
        }
        return out;
    }

    /** A library questionnaire (form field id) added to the doctor's own, or a new one (JSON body) built and added. */
    private JsonElement save(Request req, JsonObject me) {
        List<Integer> mine = ownIds(me);
        if (req.has("id")) {
            JsonObject q = questionnaires.get(req.intParam("id", -1));
            if (q == null || !q.has("library")) throw new BackendServer.Refused("问卷不存在");
            int id = q.get("id").getAsInt();
            if (mine.contains(id)) throw new BackendServer.Refused("该问卷已在我的问卷中");
            mine.add(id);
            return null;
        }
        JsonElement body = req.json();
        if (body == null || !body.isJsonObject()) throw new BackendServer.Refused("请输入问诊表名称");
        JsonObject in = body.getAsJsonObject();
        String name = BackendServer.str(in, "name").trim();
        String introduction = BackendServer.str(in, "introduction").trim();
        if (name.isEmpty()) throw new BackendServer.Refused("请输入问诊表名称");
        if (introduction.isEmpty()) throw new BackendServer.Refused("请输入问诊表介绍");
        JsonArray questions = new JsonArray();
        JsonElement list = in.get("quesAnswersList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) questions.add(question(e.getAsJsonObject()));
        }
        if (questions.size() == 0) throw new BackendServer.Refused("至少保留一个题目");
        JsonObject q = new JsonObject();
        int id = nextQuestionnaireId++;
        q.addProperty("id", id);
        q.addProperty("name", name);
        q.addProperty("introduction", introduction);
        q.add("questions", questions);
        q.addProperty("owner", me.get("id").getAsInt());
        questionnaires.put(id, q);
        mine.add(id);
        return null;
    }

    /** One question of a new questionnaire: a name, a known type, and options for the choice questions. */
    private static JsonObject question(JsonObject in) {
        int type = in.has("type") ? in.get("type").getAsInt() : 0;
        String name = BackendServer.str(in, "name").trim();
        if (type != BLANK && type != SINGLE && type != MULTI && type != PICTURE) {
            throw new BackendServer.Refused("题目类型错误");
        }
        if (name.isEmpty()) throw new BackendServer.Refused("请输入题目");
        JsonArray options = new JsonArray();
        JsonElement list = in.get("quesAnswersList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                String option = e.isJsonObject() ? BackendServer.str(e.getAsJsonObject(), "name").trim() : "";
                if (option.isEmpty()) throw new BackendServer.Refused("请输入正确的题目信息");
                options.add(option);
            }
        }
        if ((type == SINGLE || type == MULTI) && options.size() == 0) {
            throw new BackendServer.Refused("请输入正确的题目信息");
        }
        JsonObject q = new JsonObject();
        q.addProperty("type", type);
        q.addProperty("name", name);
        q.add("options", options);
        return q;
    }

    // ---- schedules ----

    private List<JsonObject> mySchedules(JsonObject me) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (me == null) return out;
        int doctorId = me.get("id").getAsInt();
        for (JsonObject o : schedules.values()) {
            if (o.get("doctorId").getAsInt() == doctorId) out.add(o);
        }
        out.sort(Comparator.comparing((JsonObject o) -> BackendServer.str(o, "weekTime"))
                .thenComparing(o -> BackendServer.str(o, "todayTime"))
                .thenComparingInt(o -> o.get("id").getAsInt()));
        return out;
    }

    /** The doctor's schedules in date and time order, one group a day. */
    private JsonElement scheduleList(Request req, JsonObject me) {
        JsonArray out = new JsonArray();
        JsonObject day = null;
        for (JsonObject o : mySchedules(me)) {
            String weekTime = BackendServer.str(o, "weekTime");
            if (day == null || !weekTime.equals(BackendServer.str(day, "weekTime"))) {
                day = new JsonObject();
                day.addProperty("weekTime", weekTime);
                day.add("doctorSchedulesListSingleVOList", new JsonArray());
                out.add(day);
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", o.get("id").getAsInt());
            row.addProperty("yearAndMonth", weekTime.substring(0, 7));
            row.addProperty("weekTime", weekTime);
            row.addProperty("todayTime", BackendServer.str(o, "todayTime"));
            row.addProperty("title", BackendServer.str(o, "title"));
            day.getAsJsonArray("doctorSchedulesListSingleVOList").add(row);
        }
        return out;
    }

    /** Checks and writes title, date (yyyy-MM-dd), time (HH:mm) and remark into the schedule. */
    private static void fill(JsonObject schedule, String title, String weekTime, String todayTime, String mark) {
        if (title.isEmpty()) throw new BackendServer.Refused("请输入标题");
        try {
            if (!weekTime.matches("\\d{4}-\\d{2}-\\d{2}")) throw new BackendServer.Refused("请选择日期");
            LocalDate.parse(weekTime);
        } catch (DateTimeParseException e) {
            throw new BackendServer.Refused("请选择日期");
        }
        try {
            if (!todayTime.matches("\\d{2}:\\d{2}")) throw new BackendServer.Refused("请选择时间");
            LocalTime.parse(todayTime);
        } catch (DateTimeParseException e) {
            throw new BackendServer.Refused("请选择时间");
        }
        if (mark.isEmpty()) throw new BackendServer.Refused("请输入备注");
        schedule.addProperty("title", title);
        schedule.addProperty("weekTime", weekTime);
        schedule.addProperty("todayTime", todayTime);
        schedule.addProperty("mark", mark);
    }

    private JsonElement saveSchedule(Request req, JsonObject me) {
        JsonObject o = new JsonObject();
        fill(o, req.param("title"), req.param("weekTime"), req.param("todayTime"), req.param("mark"));
        int id = nextScheduleId++;
        o.addProperty("id", id);
        o.addProperty("doctorId", me.get("id").getAsInt());
        schedules.put(id, o);
        return null;
    }

    private JsonObject mySchedule(JsonObject me, int id) {
        JsonObject o = schedules.get(id);
        if (o == null || o.get("doctorId").getAsInt() != me.get("id").getAsInt()) {
            throw new BackendServer.Refused("日程不存在");
        }
        return o;
    }

    private JsonElement scheduleInfo(Request req, JsonObject me) {
        JsonObject o = mySchedule(me, req.intParam("schedulesId", -1)), out = new JsonObject();
        for (String k : new String[] {"id", "title", "weekTime", "todayTime", "mark"}) out.add(k, o.get(k));
        return out;
    }

    /** The whole schedule comes as one JSON form field, jsonString. */
    private JsonElement updateSchedule(Request req, JsonObject me) {
        JsonObject in;
        try {
            in = JsonParser.parseString(req.param("jsonString")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BackendServer.Refused("日程不存在");
        }
        JsonObject o = mySchedule(me, in.has("id") ? in.get("id").getAsInt() : -1);
        JsonObject changed = new JsonObject();
        fill(changed, BackendServer.str(in, "title").trim(), BackendServer.str(in, "weekTime").trim(),
                BackendServer.str(in, "todayTime").trim(), BackendServer.str(in, "mark").trim());
        for (Map.Entry<String, JsonElement> e : changed.entrySet()) o.add(e.getKey(), e.getValue());
        return null;
    }

    private JsonElement deleteSchedule(Request req, JsonObject me) {
        schedules.remove(mySchedule(me, req.intParam("schedulesId", -1)).get("id").getAsInt());
        return null;
    }
}
