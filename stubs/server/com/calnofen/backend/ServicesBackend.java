// Part of the small working replacement of the app's backend (BackendServer), used by the tests and the start command.
// The doctor's personal consultation services: image-text services (many), one phone and one video service with their
// bookable time slots; the three states are derived from which of them are open.
package com.calnofen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServicesBackend {

    static final int IMAGE_TEXT = 2, PHONE = 3, VIDEO = 4;
    static final int OPEN = 5, CLOSED = 10;       // isOpen
    static final int FREE = 10, NOT_FREE = 5;     // isFree: the first patient free or not
    private static final Set<Integer> CYCLES = new HashSet<Integer>(Arrays.asList(1, 2, 3, 5, 7));
    private static final Set<String> WEEKDAYS =
            new HashSet<String>(Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日"));
    private static final Pattern TIMES = Pattern.compile("(\\d{2}):(\\d{2})-(\\d{2}):(\\d{2})");

    private final BackendServer s;
    /** doctor id -> the doctor's services in the order added; a phone/video service holds "businessTimesList" */
    private final Map<Integer, List<JsonObject>> services = new HashMap<Integer, List<JsonObject>>();
    private int nextServiceId = 1;
    private int nextTimeId = 1;

    ServicesBackend(BackendServer s) {
        this.s = s;
        s.routes.put("doctor/businesses/query/state", this::state);
        s.routes.put("doctor/businesses/query/imageText", this::imageTextList);
        s.routes.put("doctor/businesses/add/imageText", this::addImageText);
        s.routes.put("doctor/businesses/query/phone", (req, me) -> telOrVideo(me, PHONE));
        s.routes.put("doctor/businesses/query/video", (req, me) -> telOrVideo(me, VIDEO));
        s.routes.put("doctor/businesses/add/phone", (req, me) -> addTelOrVideo(req, me, PHONE));
        s.routes.put("doctor/businesses/add/video", (req, me) -> addTelOrVideo(req, me, VIDEO));
        s.routes.put("doctor/businesses/update", this::update);
        s.routes.put("doctor/businesses/delete", this::delete);
        s.routes.put("doctor/businesses/time/delete", this::deleteTime);
    }

    /** The services of the doctor with that phone, as stored (a copy). */
    public JsonArray servicesOf(String phone) {
        synchronized (s) {
            JsonArray out = new JsonArray();
            JsonObject d = s.findDoctor("phone", phone);
            if (d != null) {
                for (JsonObject o : mine(d)) out.add(o.deepCopy());
            }
            return out;
        }
    }

    // ======================= endpoints =======================

    /** 1 where the doctor has an open service of that kind, else 0. */
    private JsonElement state(Request req, JsonObject me) {
        JsonObject o = new JsonObject();
        o.addProperty("graphicAdvisory", openOf(me, IMAGE_TEXT));
        o.addProperty("telAdvisory", openOf(me, PHONE));
        o.addProperty("videoAdvisory", openOf(me, VIDEO));
        return o;
    }

    private JsonElement imageTextList(Request req, JsonObject me) {
        return BackendServer.page(req, ofType(me, IMAGE_TEXT));
    }

    private JsonElement addImageText(Request req, JsonObject me) {
        JsonObject body = body(req);
        JsonObject service = newService(me, IMAGE_TEXT);
        setImageText(service, body);
        mine(me).add(service);
        return null;
    }

    private JsonElement telOrVideo(JsonObject me, int type) {
        JsonObject service = single(me, type);
        if (service == null) throw new BackendServer.Refused(type == PHONE ? "尚未开通电话咨询" : "尚未开通视频咨询");
        return service.deepCopy();
    }

    /** A doctor has one phone and one video service: adding again sets up the one there is. */
    private JsonElement addTelOrVideo(Request req, JsonObject me, int type) {
        JsonObject body = body(req);
        String name = BackendServer.str(body, "name").trim();
        if (name.isEmpty()) throw new BackendServer.Refused("请输入名称");
        JsonObject service = single(me, type);
        boolean isNew = service == null;
        if (isNew) service = newService(me, type);
        JsonObject changed = service.deepCopy();
        changed.addProperty("name", name);
        setTelOrVideo(changed, body);
        replace(me, isNew ? null : service, changed);
        return null;
    }

    private JsonElement update(Request req, JsonObject me) {
        JsonObject body = body(req);
        JsonObject service = own(me, intOf(body, "id", -1));
        if (intOf(body, "type", -1) != intOf(service, "type", -1)) throw new BackendServer.Refused("服务类型不符");
        JsonObject changed = service.deepCopy();
        if (intOf(service, "type", -1) == IMAGE_TEXT) {
            setImageText(changed, body);
        } else {
            setTelOrVideo(changed, body);
        }
        replace(me, service, changed);
        return null;
    }

    private JsonElement delete(Request req, JsonObject me) {
        mine(me).remove(own(me, req.intParam("id", -1)));
        return null;
    }

    private JsonElement deleteTime(Request req, JsonObject me) {
        int id = req.intParam("id", -1);
        for (JsonObject service : mine(me)) {
            JsonArray times = service.getAsJsonArray("businessTimesList");
            if (times == null) continue;
            for (Iterator<JsonElement> it = times.iterator(); it.hasNext(); ) {
                if (intOf(it.next().getAsJsonObject(), "id", -1) == id) {
                    it.remove();
                    return null;
                }
            }
        }
        throw new BackendServer.Refused("时间段不存在");
    }

    // ======================= rules =======================

    private void setImageText(JsonObject service, JsonObject body) {
        String name = BackendServer.str(body, "name").trim();
        if (name.isEmpty()) throw new BackendServer.Refused("请输入名称");
        int cycle = intOf(body, "cycle", -1);
        if (!CYCLES.contains(cycle)) throw new BackendServer.Refused("请选择业务周期");
        int isFree = intOf(body, "isFree", -1);
        if (isFree != FREE && isFree != NOT_FREE) throw new BackendServer.Refused("请选择首位患者是否免费");
        setCommon(service, body);
        service.addProperty("name", name);
        service.addProperty("cycle", cycle);
        service.addProperty("isFree", isFree);
    }

    /** Price, text, open flag and the whole list of time slots, of which one at least is bookable. */
    private void setTelOrVideo(JsonObject service, JsonObject body) {
        setCommon(service, body);
        JsonArray old = service.getAsJsonArray("businessTimesList");
        JsonElement sent = body.get("businessTimesList");
        JsonArray times = new JsonArray();
        boolean bookable = false;
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                JsonObject slot = timeSlot(e.getAsJsonObject(), service, old);
                bookable |= intOf(slot, "status", 0) == 1;
                times.add(slot);
            }
        }
        if (!bookable) throw new BackendServer.Refused("请选择可预约时间段");
        service.add("businessTimesList", times);
    }

    private void setCommon(JsonObject service, JsonObject body) {
        int price = intOf(body, "price", -1);
        if (price < 0) throw new BackendServer.Refused("请输入定价");
        String content = BackendServer.str(body, "content").trim();
        if (content.isEmpty()) throw new BackendServer.Refused("请输入服务介绍");
        int isOpen = intOf(body, "isOpen", -1);
        if (isOpen != OPEN && isOpen != CLOSED) throw new BackendServer.Refused("请选择是否开启服务");
        service.addProperty("price", price);
        service.addProperty("content", content);
        service.addProperty("isOpen", isOpen);
    }

    /** One sent slot: id 0 is a new one; another id must be a slot of this service. */
    private JsonObject timeSlot(JsonObject in, JsonObject service, JsonArray old) {
        int id = intOf(in, "id", 0);
        if (id != 0 && !hasSlot(old, id)) throw new BackendServer.Refused("时间段不存在");
        String times = BackendServer.str(in, "times");
        Matcher m = TIMES.matcher(times);
        if (!m.matches()) throw new BackendServer.Refused("请选择时间段");
        int start = minutes(m.group(1), m.group(2)), end = minutes(m.group(3), m.group(4));
        if (start < 0 || end < 0) throw new BackendServer.Refused("请选择时间段");
        if (end <= start) throw new BackendServer.Refused("结束时间须晚于开始时间");
        String weeks = BackendServer.str(in, "weeks");
        for (String w : weeks.split(",")) {
            if (!WEEKDAYS.contains(w)) throw new BackendServer.Refused("请选择星期");
        }
        int status = intOf(in, "status", -1);
        if (status != 0 && status != 1) throw new BackendServer.Refused("参数错误");
        JsonObject slot = new JsonObject();
        slot.addProperty("id", id != 0 ? id : nextTimeId++);
        slot.addProperty("businessId", intOf(service, "id", 0));
        slot.addProperty("status", status);
        slot.addProperty("delFlag", 0);
        slot.addProperty("times", times);
        slot.addProperty("weeks", weeks);
        slot.addProperty("type", intOf(in, "type", 0));
        return slot;
    }

    private static boolean hasSlot(JsonArray old, int id) {
        if (old == null) return false;
        for (JsonElement e : old) {
            if (intOf(e.getAsJsonObject(), "id", -1) == id) return true;
        }
        return false;
    }

    /** "HH", "mm" -> minutes of the day; -1 when out of range. */
    private static int minutes(String h, String m) {
        int hour = Integer.parseInt(h), minute = Integer.parseInt(m);
        return hour > 23 || minute > 59 ? -1 : hour * 60 + minute;
    }

    // ======================= state =======================

    private List<JsonObject> mine(JsonObject me) {
        int id = me.get("id").getAsInt();
        List<JsonObject> list = services.get(id);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            services.put(id, list);
        }
        return list;
    }

    private List<JsonObject> ofType(JsonObject me, int type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : mine(me)) {
            if (intOf(o, "type", -1) == type) out.add(o);
        }
        return out;
    }

    private JsonObject single(JsonObject me, int type) {
        List<JsonObject> of = ofType(me, type);
        return of.isEmpty() ? null : of.get(0);
    }

    private int openOf(JsonObject me, int type) {
        for (JsonObject o : ofType(me, type)) {
            if (intOf(o, "isOpen", -1) == OPEN) return 1;
        }
        return 0;
    }

    private JsonObject own(JsonObject me, int id) {
        for (JsonObject o : mine(me)) {
            if (intOf(o, "id", -1) == id) return o;
        }
        throw new BackendServer.Refused("服务不存在");
    }

    private JsonObject newService(JsonObject me, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextServiceId++);
        o.addProperty("doctorId", me.get("id").getAsInt());
        o.addProperty("type", type);
        o.addProperty("name", type == PHONE ? "个人电话咨询" : type == VIDEO ? "个人视频咨询" : "");
        if (type != IMAGE_TEXT) o.add("businessTimesList", new JsonArray());
        return o;
    }

    /** Stores a changed copy only once all of it passed (old null: a new service). */
    private void replace(JsonObject me, JsonObject old, JsonObject changed) {
        List<JsonObject> list = mine(me);
        if (old == null) list.add(changed);
        else list.set(list.indexOf(old), changed);
    }

    private static JsonObject body(Request req) {
        JsonElement j = req.json();
        if (j == null || !j.isJsonObject()) throw new BackendServer.Refused("参数错误");
        return j.getAsJsonObject();
    }

    private static int intOf(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsInt();
        } catch (RuntimeException ex) {
            return def;
        }
    }
}
