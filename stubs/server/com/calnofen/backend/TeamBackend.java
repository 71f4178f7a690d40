// Part of the small working replacement of the app's backend (BackendServer), used by the tests and the start command.
// The Team (studio) tab: teams with their leader, members, diseases, pause notices and team services with their time
// slots; each doctor's default team; the team's QR code and the doctor's invitation code (PNG images the server
// serves) with the doctors invited; and the feedback the doctors send.
package com.calnofen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class TeamBackend {

    static final int LEADER = 5, MEMBER = 10;                      // isLeader in the member list
    static final int TYPE_IMAGE = 2, TYPE_PHONE = 3, TYPE_VIDEO = 4; // the team services
    static final int SLOT_OPEN = 1;                                // a bookable time slot
    private static final List<Integer> CYCLES = Arrays.asList(1, 2, 3, 5, 7);

    private final BackendServer s;
    /**
     * The teams: id, name, content, imagesUrl, createdAt, leaderId, memberIds (the leader first), diseases [{id,
     * diseaseName}], notices [{id, toTime, content}], services [{id, doctorTeamId, type, name, price, cycle, content,
     * isFree, isOpen, businessTimesList}] and, once asked for, codeImage.
     */
    final List<JsonObject> teams = new ArrayList<JsonObject>();
    private final Map<Integer, Integer> defaultTeams = new HashMap<Integer, Integer>();      // doctor id -> team id
    private final Map<Integer, JsonArray> invitations = new HashMap<Integer, JsonArray>();   // inviter -> [{doctorId, time}]
    private final Map<Integer, String> inviteCodes = new HashMap<Integer, String>();         // doctor id -> image URL
    private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
    private int nextId = 1;

    TeamBackend(BackendServer s) {
        this.s = s;
        s.routes.put("doctor/teams/getIsTeamDoctor", this::isTeamDoctor);
        s.routes.put("doctor/teams/query", this::myTeams);
        s.routes.put("doctor/teams/chooseDefaultDoctorTeam", this::chooseDefault);
        s.routes.put("doctor/teams/getDoctorTeamsInfo", this::teamInfo);
        s.routes.put("doctor/teams/getIsDoctorTeamLeader", this::isLeader);
        s.routes.put("doctor/teams/changeDoctorTeamsInfo", this::changeInfo);
        s.routes.put("doctor/teams/getDoctorTeamsMembers", this::members);
        s.routes.put("doctor/teams/getDoctorTeamsDiseases", this::diseases);
        s.routes.put("doctor/teams/saveDoctorTeamDiseases", this::saveDiseases);
        s.routes.put("doctor/teams/getDoctorTeamStopDiagnosesList", this::notices);
        s.routes.put("doctor/teams/saveDoctorTeamStopDiagnoses", this::addNotice);
        s.routes.put("doctor/teams/updateDoctorTeamStopDiagnoses", this::updateNotice);
        s.routes.put("doctor/teams/deleteDoctorTeamStopDiagnoses", this::deleteNotice);
        s.routes.put("doctor/team/businesses/query/state", this::serviceStates);
        s.routes.put("doctor/team/businesses/query/imageText", this::imageServices);
        s.routes.put("doctor/team/businesses/add/imageText", this::addImageService);
        s.routes.put("doctor/team/businesses/query/phone", (req, me) -> service(req, me, TYPE_PHONE));
        s.routes.put("doctor/team/businesses/query/video", (req, me) -> service(req, me, TYPE_VIDEO));
        s.routes.put("doctor/team/businesses/add/phone", (req, me) -> addTimedService(req, me, TYPE_PHONE));
        s.routes.put("doctor/team/businesses/add/video", (req, me) -> addTimedService(req, me, TYPE_VIDEO));
        s.routes.put("doctor/team/businesses/update", this::updateService);
        s.routes.put("doctor/team/businesses/delete", this::deleteService);
        // the app deletes a team service's slot through the personal services' path: the slots of the teams the
        // doctor leads are handled here, any other id goes on to the handler registered before (if any)
        BackendServer.Handler personal = s.routes.get("doctor/businesses/time/delete");
        s.routes.put("doctor/businesses/time/delete", (req, me) -> deleteSlot(req, me, personal));
        s.routes.put("doctor/teams/getDoctorTeamCodeImage", this::teamCode);
        s.routes.put("doctor/teams/getDoctorToDoctorCodeImage", this::inviteCode);
        s.routes.put("doctor/teams/getDoctorToDoctorList", this::invitedDoctors);
        s.routes.put("common/feedback/add", this::addFeedback);
    }

    // ======================= the back office (called by tests) =======================

    /** The back office creates a studio led by that doctor, with these member doctors; returns its id. */
    public int createStudio(String leaderPhone, String name, String content, String... memberPhones) {
        synchronized (s) {
            JsonObject team = new JsonObject();
            team.addProperty("id", nextId++);
            team.addProperty("name", name);
            team.addProperty("content", content);
            team.addProperty("imagesUrl", "");
            team.addProperty("createdAt", now());
            team.addProperty("leaderId", id(doctor(leaderPhone)));
            JsonArray members = new JsonArray();
            members.add(id(doctor(leaderPhone)));
            for (String phone : memberPhones) members.add(id(doctor(phone)));
            team.add("memberIds", members);
            team.add("diseases", new JsonArray());
            team.add("notices", new JsonArray());
            team.add("services", new JsonArray());
            teams.add(team);
            return team.get("id").getAsInt();
        }
    }

    /** A doctor registered through the inviter's invitation code (the code's registration page is not this app). */
    public void invited(String inviterPhone, String phone) {
        synchronized (s) {
            int inviter = id(doctor(inviterPhone)), doctor = id(doctor(phone));
            if (inviter == doctor) throw new IllegalArgumentException("a doctor cannot invite himself");
            for (JsonArray list : invitations.values()) {
                for (JsonElement e : list) {
                    if (e.getAsJsonObject().get("doctorId").getAsInt() == doctor) {
                        throw new IllegalArgumentException(phone + " was invited already");
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("doctorId", doctor);
            o.addProperty("time", now());
            invitations.computeIfAbsent(inviter, k -> new JsonArray()).add(o);
        }
    }

    /** A copy of the team as stored. */
    public JsonObject team(int id) {
        synchronized (s) {
            JsonObject t = find(teams, id);
            return t == null ? null : t.deepCopy();
        }
    }

    /** The feedback the doctor of that phone sent, oldest first. */
    public JsonArray feedbacks(String phone) {
        synchronized (s) {
            int doctor = id(doctor(phone));
            JsonArray out = new JsonArray();
            for (JsonObject f : feedbacks) {
                if (f.get("doctorId").getAsInt() == doctor) out.add(f.deepCopy());
            }
            return out;
        }
    }

    // ======================= teams =======================

    private JsonElement isTeamDoctor(Request req, JsonObject me) {
        JsonObject o = new JsonObject();
        o.addProperty("isDoctorTeamMember", !teamsOf(id(me)).isEmpty());
        return o;
    }

    private JsonElement myTeams(Request req, JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonObject t : teamsOf(id(me))) out.add(info(t));
        return out;
    }

    private JsonElement chooseDefault(Request req, JsonObject me) {
        JsonObject team = memberTeam(me, req.intParam("doctorTeamId", -1));
        defaultTeams.put(id(me), team.get("id").getAsInt());
        return null;
    }

    private JsonElement teamInfo(Request req, JsonObject me) {
        return info(current(me));
    }

    private JsonElement isLeader(Request req, JsonObject me) {
        return new JsonPrimitive(leads(current(me), me));
    }

    private JsonElement changeInfo(Request req, JsonObject me) {
        JsonObject team = ledTeam(me, req.intParam("id", -1));
        if (req.param("name").isEmpty() || req.param("content").isEmpty()) throw new BackendServer.Refused("请完善工作室资料");
        team.addProperty("name", req.param("name"));
        team.addProperty("content", req.param("content"));
        return null;
    }

    private JsonElement members(Request req, JsonObject me) {
        JsonObject team = current(me);
        JsonArray out = new JsonArray();
        for (JsonElement e : team.getAsJsonArray("memberIds")) {
            JsonObject d = s.doctors.get(e.getAsInt()), o = new JsonObject();
            o.addProperty("id", id(d));
            for (String f : new String[]{"ossHeadimgurl", "name", "hospital", "department", "position"}) {
                o.addProperty(f, BackendServer.str(d, f));
            }
            o.addProperty("isLeader", leads(team, d) ? LEADER : MEMBER);
            out.add(o);
        }
        return out;
    }

    private JsonElement diseases(Request req, JsonObject me) {
        return current(me).getAsJsonArray("diseases").deepCopy();
    }

    /** The leader's choice of the current team's diseases, each one of the reference list. */
    private JsonElement saveDiseases(Request req, JsonObject me) {
        JsonObject team = current(me);
        if (!leads(team, me)) throw new BackendServer.Refused("只有工作室负责人可以修改");
        JsonArray chosen = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(req.param("jsonString")).getAsJsonArray()) {
                JsonObject known = find(s.dataList("diseases"), e.getAsJsonObject().get("diseaseId").getAsInt());
                if (known == null) throw new BackendServer.Refused("病症不存在");
                JsonObject o = new JsonObject();
                o.addProperty("id", known.get("id").getAsInt());
                o.addProperty("diseaseName", BackendServer.str(known, "name"));
                if (!chosen.contains(o)) chosen.add(o);
            }
        } catch (BackendServer.Refused r) {
            throw r;
        } catch (RuntimeException e) {
            throw new BackendServer.Refused("请选择擅长病症");
        }
        if (chosen.size() == 0) throw new BackendServer.Refused("请选择擅长病症");
        team.add("diseases", chosen);
        return null;
    }

    // ======================= pause notices =======================

    private JsonElement notices(Request req, JsonObject me) {
        JsonObject team = current(me);
        JsonArray out = new JsonArray();
        for (JsonElement e : team.getAsJsonArray("notices")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("doctorTeamId", team.get("id").getAsInt());
            o.addProperty("doctorTeamName", BackendServer.str(team, "name"));
            out.add(o);
        }
        return out;
    }

    private JsonElement addNotice(Request req, JsonObject me) {
        JsonObject team = current(me);
        if (!leads(team, me)) throw new BackendServer.Refused("只有工作室负责人可以发布公告");
        JsonObject notice = new JsonObject();
        notice.addProperty("id", nextId++);
        fillNotice(notice, req);
        team.getAsJsonArray("notices").add(notice);
        return null;
    }

    private JsonElement updateNotice(Request req, JsonObject me) {
        fillNotice(ledNotice(me, req.intParam("id", -1)), req);
        return null;
    }

    private JsonElement deleteNotice(Request req, JsonObject me) {
        int id = req.intParam("doctorStopDiagnosesId", -1);
        ledNotice(me, id);
        for (JsonObject t : teams) remove(t.getAsJsonArray("notices"), id);
        return null;
    }

    private static void fillNotice(JsonObject notice, Request req) {
        if (req.param("content").isEmpty()) throw new BackendServer.Refused("请输入公告内容");
        try {
            LocalDate.parse(req.param("toTime"));
        } catch (DateTimeParseException e) {
            throw new BackendServer.Refused("请选择正确的日期");
        }
        notice.addProperty("toTime", req.param("toTime"));
        notice.addProperty("content", req.param("content"));
    }

    private JsonObject ledNotice(JsonObject me, int id) {
        for (JsonObject t : teams) {
            JsonObject n = find(t.getAsJsonArray("notices"), id);
            if (n != null && leads(t, me)) return n;
        }
        throw new BackendServer.Refused("公告不存在");
    }

    // ======================= team services =======================

    /** 1 once the team has a service of that kind (image-text, phone, video), else 0. */
    private JsonElement serviceStates(Request req, JsonObject me) {
        JsonObject team = memberTeam(me, req.intParam("teamId", -1));
        JsonObject o = new JsonObject();
        o.addProperty("graphicAdvisory", servicesOf(team, TYPE_IMAGE).isEmpty() ? 0 : 1);
        o.addProperty("telAdvisory", servicesOf(team, TYPE_PHONE).isEmpty() ? 0 : 1);
        o.addProperty("videoAdvisory", servicesOf(team, TYPE_VIDEO).isEmpty() ? 0 : 1);
        return o;
    }

    private JsonElement imageServices(Request req, JsonObject me) {
        return BackendServer.page(req, servicesOf(memberTeam(me, req.intParam("teamId", -1)), TYPE_IMAGE));
    }

    private JsonElement addImageService(Request req, JsonObject me) {
        JsonObject body = body(req);
        JsonObject team = ledTeam(me, num(body, "doctorTeamId"));
        JsonObject service = newService(team, TYPE_IMAGE);
        fillImageService(service, body);
        team.getAsJsonArray("services").add(service);
        return null;
    }

    private JsonElement service(Request req, JsonObject me, int type) {
        List<JsonObject> found = servicesOf(memberTeam(me, req.intParam("teamId", -1)), type);
        if (found.isEmpty()) throw new BackendServer.Refused("该服务尚未开通");
        return found.get(0).deepCopy();
    }

    private JsonElement addTimedService(Request req, JsonObject me, int type) {
        JsonObject body = body(req);
        JsonObject team = ledTeam(me, num(body, "doctorTeamId"));
        if (!servicesOf(team, type).isEmpty()) throw new BackendServer.Refused("该服务已开通");
        JsonObject service = newService(team, type);
        service.addProperty("name", BackendServer.str(body, "name").isEmpty()
                ? (type == TYPE_PHONE ? "团队电话咨询" : "团队视频咨询") : BackendServer.str(body, "name"));
        fillTimedService(service, body);
        team.getAsJsonArray("services").add(service);
        return null;
    }

    private JsonElement updateService(Request req, JsonObject me) {
        JsonObject body = body(req);
        JsonObject team = ledTeam(me, num(body, "doctorTeamId"));
        JsonObject service = find(team.getAsJsonArray("services"), num(body, "id"));
        if (service == null || service.get("type").getAsInt() != num(body, "type")) {
            throw new BackendServer.Refused("服务不存在");
        }
        if (service.get("type").getAsInt() == TYPE_IMAGE) fillImageService(service, body);
        else fillTimedService(service, body);
        return null;
    }

    private JsonElement deleteService(Request req, JsonObject me) {
        JsonObject team = ledTeam(me, req.intParam("teamId", -1));
        if (!remove(team.getAsJsonArray("services"), req.intParam("id", -1))) {
            throw new BackendServer.Refused("服务不存在");
        }
        return null;
    }

    private JsonElement deleteSlot(Request req, JsonObject me, BackendServer.Handler personal) {
        int id = req.intParam("id", -1);
        for (JsonObject t : teamsOf(id(me))) {
            for (JsonElement e : t.getAsJsonArray("services")) {
                JsonArray slots = e.getAsJsonObject().getAsJsonArray("businessTimesList");
                if (slots != null && find(slots, id) != null) {
                    if (!leads(t, me)) throw new BackendServer.Refused("只有工作室负责人可以修改");
                    remove(slots, id);
                    return null;
                }
            }
        }
        if (personal != null) return personal.handle(req, me);
        throw new BackendServer.Refused("时间段不存在");
    }

    private JsonObject newService(JsonObject team, int type) {
        JsonObject service = new JsonObject();
        service.addProperty("id", nextId++);
        service.addProperty("doctorTeamId", team.get("id").getAsInt());
        service.addProperty("type", type);
        return service;
    }

    private static void fillImageService(JsonObject service, JsonObject body) {
        if (BackendServer.str(body, "name").isEmpty()) throw new BackendServer.Refused("请输入名称");
        if (!CYCLES.contains(num(body, "cycle"))) throw new BackendServer.Refused("请选择业务周期");
        if (num(body, "price") < 0) throw new BackendServer.Refused("请输入定价");
        if (BackendServer.str(body, "content").isEmpty()) throw new BackendServer.Refused("请输入服务介绍");
        service.addProperty("name", BackendServer.str(body, "name"));
        service.addProperty("cycle", num(body, "cycle"));
        service.addProperty("price", num(body, "price"));
        service.addProperty("content", BackendServer.str(body, "content"));
        service.addProperty("isFree", num(body, "isFree"));
        service.addProperty("isOpen", num(body, "isOpen"));
    }

    /** Price, content, open flag and the slots of a phone or video service; at least one slot must be bookable. */
    private void fillTimedService(JsonObject service, JsonObject body) {
        if (num(body, "price") < 0) throw new BackendServer.Refused("请输入服务定价");
        JsonArray old = service.has("businessTimesList") ? service.getAsJsonArray("businessTimesList") : new JsonArray();
        JsonArray slots = new JsonArray();
        boolean bookable = false;
        JsonElement in = body.get("businessTimesList");
        for (JsonElement e : in != null && in.isJsonArray() ? in.getAsJsonArray() : new JsonArray()) {
            JsonObject sent = e.getAsJsonObject(), slot = new JsonObject();
            if (!BackendServer.str(sent, "times").matches("\\d{2}:\\d{2}-\\d{2}:\\d{2}")
                    || BackendServer.str(sent, "weeks").isEmpty()) {
                throw new BackendServer.Refused("请选择可预约时间段");
            }
            int id = num(sent, "id");
            slot.addProperty("id", id > 0 && find(old, id) != null ? id : nextId++);
            slot.addProperty("businessId", service.get("id").getAsInt());
            slot.addProperty("status", num(sent, "status") == SLOT_OPEN ? SLOT_OPEN : 0);
            slot.addProperty("delFlag", num(sent, "delFlag"));
            slot.addProperty("times", BackendServer.str(sent, "times"));
            slot.addProperty("weeks", BackendServer.str(sent, "weeks"));
            slot.addProperty("type", service.get("type").getAsInt());
            bookable |= num(sent, "status") == SLOT_OPEN;
            slots.add(slot);
        }
        if (!bookable) throw new BackendServer.Refused("请选择可预约时间段");
        if (BackendServer.str(body, "content").isEmpty()) throw new BackendServer.Refused("请输入服务简介");
        service.addProperty("price", num(body, "price"));
        service.addProperty("content", BackendServer.str(body, "content"));
        service.addProperty("isOpen", num(body, "isOpen"));
        service.add("businessTimesList", slots);
    }

    // ======================= QR codes and invitations =======================

    /** The current team's QR code (drawn once), for patients to add the team, with the doctor showing it. */
    private JsonElement teamCode(Request req, JsonObject me) {
        JsonObject team = current(me);
        if (!team.has("codeImage")) {
            team.addProperty("codeImage", qrCode("calnofen://team/" + team.get("id").getAsInt(), "team"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("codeImage", BackendServer.str(team, "codeImage"));
        o.addProperty("position", BackendServer.str(me, "position"));
        o.addProperty("name", BackendServer.str(me, "name"));
        return o;
    }

    /** The doctor's invitation code (drawn once) and how many doctors registered through it. */
    private JsonElement inviteCode(Request req, JsonObject me) {
        String image = inviteCodes.computeIfAbsent(id(me), k -> qrCode("calnofen://doctor/invite/" + k, "invite"));
        JsonObject o = new JsonObject();
        o.addProperty("count", invitations.getOrDefault(id(me), new JsonArray()).size());
        o.addProperty("codeImage", image);
        o.addProperty("position", BackendServer.str(me, "position"));
        o.addProperty("name", BackendServer.str(me, "name"));
        return o;
    }

    private JsonElement invitedDoctors(Request req, JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : invitations.getOrDefault(id(me), new JsonArray())) {
            JsonObject o = new JsonObject();
            o.addProperty("name", BackendServer.str(s.doctors.get(e.getAsJsonObject().get("doctorId").getAsInt()), "name"));
            o.addProperty("time", BackendServer.str(e.getAsJsonObject(), "time"));
            out.add(o);
        }
        return out;
    }

    /** A QR code of that text as a PNG the server serves; returns its URL. */
    private String qrCode(String text, String name) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return s.saveFile(new Request.Upload(name + ".png", "image/png", png.toByteArray()));
        } catch (WriterException | IOException e) {
            throw new IllegalStateException("cannot draw the QR code", e);
        }
    }

    // ======================= feedback =======================

    private JsonElement addFeedback(Request req, JsonObject me) {
        if (req.param("content").isEmpty()) throw new BackendServer.Refused("请输入反馈内容");
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId++);
        f.addProperty("doctorId", id(me));
        f.addProperty("type", req.param("type"));
        f.addProperty("content", req.param("content"));
        JsonArray images = new JsonArray();
        for (Request.Upload file : req.files.values()) {
            if (file.bytes.length > 0) images.add(s.saveFile(file));
        }
        f.add("images", images);
        f.addProperty("createdAt", now());
        feedbacks.add(f);
        return null;
    }

    // ======================= helpers =======================

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private JsonObject doctor(String phone) {
        JsonObject d = s.findDoctor("phone", phone);
        if (d == null) throw new IllegalArgumentException("no doctor with phone " + phone);
        return d;
    }

    /** The teams the doctor is a member of (leading or not), in the order they were created. */
    List<JsonObject> teamsOf(int doctorId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : teams) {
            if (t.getAsJsonArray("memberIds").contains(new JsonPrimitive(doctorId))) out.add(t);
        }
        return out;
    }

    /** The doctor's default team: the one chosen last, else the first one; refused when the doctor has none. */
    JsonObject current(JsonObject me) {
        List<JsonObject> mine = teamsOf(id(me));
        if (mine.isEmpty()) throw new BackendServer.Refused("您还没有加入工作室");
        Integer chosen = defaultTeams.get(id(me));
        for (JsonObject t : mine) {
            if (chosen != null && chosen == id(t)) return t;
        }
        return mine.get(0);
    }

    private JsonObject memberTeam(JsonObject me, int teamId) {
        for (JsonObject t : teamsOf(id(me))) {
            if (id(t) == teamId) return t;
        }
        throw new BackendServer.Refused("您不是该工作室的成员");
    }

    private JsonObject ledTeam(JsonObject me, int teamId) {
        JsonObject team = memberTeam(me, teamId);
        if (!leads(team, me)) throw new BackendServer.Refused("只有工作室负责人可以修改");
        return team;
    }

    private static boolean leads(JsonObject team, JsonObject doctor) {
        return team.get("leaderId").getAsInt() == id(doctor);
    }

    private static JsonObject info(JsonObject team) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "name", "content", "imagesUrl", "createdAt"}) o.add(f, team.get(f));
        return o;
    }

    private static List<JsonObject> servicesOf(JsonObject team, int type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : team.getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean remove(JsonArray list, int id) {
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("id").getAsInt() == id) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static JsonObject body(Request req) {
        JsonElement json = req.json();
        if (json == null || !json.isJsonObject()) throw new BackendServer.Refused("参数错误");
        return json.getAsJsonObject();
    }

    /** A whole number of the body (0 when absent or not a number). */
    private static int num(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
