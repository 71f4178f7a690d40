// Part of the small working replacement of the app's backend (BackendServer): the Mine tab's calls.
// The profile and the diseases are the doctor's own record (kept by BackendServer); notices, collected
// articles and the version record are seeded from data.json.
package com.calnofen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MineBackend {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] SLOTS = {"morning", "afternoon", "night"};
    /** The clinic types of a slot ("" = not set). */
    private static final Set<String> CLINIC_TYPES =
            new HashSet<String>(Arrays.asList("", "无", "普通", "专家", "点诊", "特需"));

    private final BackendServer s;
    private final JsonArray notices;
    private final JsonArray versions;

    MineBackend(BackendServer s) {
        this.s = s;
        notices = s.dataList("notices");
        versions = s.dataList("versions");
        s.routes.put("doctor/info/queryByUserId", this::profile);
        s.routes.put("doctor/info/real", this::realName);
        s.routes.put("doctor/doctorDiseases/getDoctorDiseases", this::diseases);
        s.routes.put("doctor/business/cards/apply", this::applyCard);
        s.routes.put("doctor/offline/time/getOfflineTimes", this::offlineTimes);
        s.routes.put("doctor/offline/time/updateOfflineTimes", this::saveOfflineTimes);
        s.routes.put("notices/getDoctorNoticesList", this::noticeList);
        s.routes.put("notices/getDoctorIsSee", this::unreadNotices);
        s.routes.put("doctor/articles/collects", this::collections);
        s.routes.put("version", this::version);
    }

    /** The back office publishes a build: its version record for that type ("D" = the doctor app) and the APK, served by the server. */
    public void publishVersion(String type, int androidCode, int androidRenew, byte[] apk) {
        synchronized (s) {
            JsonObject v = versionOf(type);
            if (v == null) {
                v = new JsonObject();
                v.addProperty("type", type);
                versions.add(v);
            }
            v.addProperty("androidCode", androidCode);
            v.addProperty("androidRenew", androidRenew);
            v.addProperty("url", s.saveFile(new Request.Upload("doctor.apk", "application/vnd.android.package-archive", apk)));
        }
    }

    private JsonObject versionOf(String type) {
        for (JsonElement e : versions) {
            if (type.equals(BackendServer.str(e.getAsJsonObject(), "type"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static int number(JsonObject o, String key) {
        try {
            return Integer.parseInt(BackendServer.str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ======================= endpoints =======================

    /** The signed-in doctor's profile, typed as the app reads it. */
    private JsonElement profile(Request req, JsonObject me) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"ossHeadimgurl", "name", "phone", "birthday", "hospital", "department", "position", "content"}) {
            o.addProperty(f, BackendServer.str(me, f));
        }
        o.addProperty("sex", number(me, "sex"));
        o.addProperty("positionId", number(me, "positionId"));
        o.addProperty("hospitalId", number(me, "hospitalId"));
        o.addProperty("departmentId", number(me, "departmentId"));
        o.addProperty("realNameStatus", me.get("realNameStatus").getAsInt());
        return o;
    }

    /** The certificate photo for the real-name check: kept, and the doctor's verification is under review. */
    private JsonElement realName(Request req, JsonObject me) {
        Request.Upload file = req.files.get("file");
        if (file == null || file.bytes.length == 0) throw new BackendServer.Refused("请选择认证照片");
        if (me.get("realNameStatus").getAsInt() == BackendServer.STATUS_VERIFIED) throw new BackendServer.Refused("您已通过实名认证");
        me.addProperty("certificateUrl", s.saveFile(file));
        me.addProperty("realNameStatus", BackendServer.STATUS_REVIEW);
        return null;
    }


    private JsonElement diseases(Request req, JsonObject me) {
        return me.getAsJsonArray("diseases").deepCopy();
    }

    /** One business-card application a doctor. */
    private JsonElement applyCard(Request req, JsonObject me) {
        if (me.has("cardApplied")) throw new BackendServer.Refused("名片申请已提交，请勿重复申请");
        me.addProperty("cardApplied", true);
        return null;
    }

    /** The weekly clinic timetable: a row a weekday, each slot's clinic type ("" until set). */
    private JsonElement offlineTimes(Request req, JsonObject me) {
        if (!me.has("offlineTimes")) {
            JsonArray rows = new JsonArray();
            for (String day : WEEK) {
                JsonObject row = new JsonObject(), map = new JsonObject();
                for (String slot : SLOTS) map.addProperty(slot, "");
                row.addProperty("week", day);
                row.add("map", map);
                rows.add(row);
            }
            me.add("offlineTimes", rows);
        }
        return me.getAsJsonArray("offlineTimes").deepCopy();
    }

    /** The whole timetable posted back (JSON body): every weekday once, each slot a known clinic type. */
    private JsonElement saveOfflineTimes(Request req, JsonObject me) {
        JsonArray rows = new JsonArray();
        try {
            JsonArray posted = JsonParser.parseString(req.rawBody).getAsJsonArray();
            if (posted.size() != WEEK.length) throw new IllegalArgumentException();
            for (int i = 0; i < WEEK.length; i++) {
                JsonObject in = posted.get(i).getAsJsonObject(), inMap = in.getAsJsonObject("map");
                if (!WEEK[i].equals(BackendServer.str(in, "week"))) throw new IllegalArgumentException();
                JsonObject row = new JsonObject(), map = new JsonObject();
                for (String slot : SLOTS) {
                    String type = inMap.has(slot) ? BackendServer.str(inMap, slot) : "";
                    if (!CLINIC_TYPES.contains(type)) throw new IllegalArgumentException();
                    map.addProperty(slot, type);
                }
                row.addProperty("week", WEEK[i]);
                row.add("map", map);
                rows.add(row);
            }
        } catch (RuntimeException e) {
            throw new BackendServer.Refused("出诊时间有误");
        }
        me.add("offlineTimes", rows);
        return null;
    }

    /** A page of the notices, newest first; the doctor has then seen those. */
    private JsonElement noticeList(Request req, JsonObject me) {
        List<JsonElement> all = new ArrayList<JsonElement>();
        for (JsonElement e : notices) {
            JsonObject n = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("id", n.get("id").getAsInt());
            o.addProperty("title", BackendServer.str(n, "title"));
            o.addProperty("createdAt", BackendServer.str(n, "createdAt"));
            all.add(o);
        }
        JsonObject page = BackendServer.page(req, all);
        if (!me.has("seenNotices")) me.add("seenNotices", new JsonArray());
        JsonArray seen = me.getAsJsonArray("seenNotices");
        for (JsonElement e : page.getAsJsonArray("list")) {
            JsonElement id = e.getAsJsonObject().get("id");
            if (!seen.contains(id)) seen.add(id);
        }
        return page;
    }

    /** How many notices the doctor has not seen yet. */
    private JsonElement unreadNotices(Request req, JsonObject me) {
        JsonArray seen = me.has("seenNotices") ? me.getAsJsonArray("seenNotices") : new JsonArray();
        int unread = 0;
        for (JsonElement e : notices) {
            if (!seen.contains(e.getAsJsonObject().get("id"))) unread++;
        }
        return new JsonPrimitive(unread);
    }

    /** The doctor's collected articles, paged. */
    private JsonElement collections(Request req, JsonObject me) {
        List<JsonElement> all = new ArrayList<JsonElement>();
        for (JsonElement e : s.dataList("collections")) all.add(e);
        return BackendServer.page(req, all);
    }

    /** The latest version record of that app type. */
    private JsonElement version(Request req, JsonObject me) {
        JsonObject v = versionOf(req.param("type"));
        if (v == null) throw new BackendServer.Refused("暂无版本信息");
        JsonObject o = new JsonObject();
        o.addProperty("androidCode", v.get("androidCode").getAsInt());
        o.addProperty("androidRenew", v.get("androidRenew").getAsInt());
        o.addProperty("url", BackendServer.str(v, "url"));
        return o;
    }
}
