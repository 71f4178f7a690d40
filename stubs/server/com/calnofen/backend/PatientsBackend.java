// Part of the small working replacement of the app's backend (BackendServer): the home tab and the patients.
// A patient comes into being by ordering (OrdersBackend's orders): the doctor's own patients (teamId "-1") are those
// who ordered from the doctor personally, a team's patients those who ordered from that team. Each owner (the doctor
// himself or a team) keeps its own patient groups and remarks. Patient-education materials and help texts come
// from data.json; the home consult list from the stored orders.
package com.calnofen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PatientsBackend {

    /** The built-in group of the patients in no group: it can be neither renamed nor deleted. */
    static final int UNGROUPED = -1;
    /** teamId of the doctor's own patients in the lists the server sends (the screens take "0" for "-1"). */
    static final String OWN = "0";

    private final BackendServer s;
    /** owner ("d" + doctor id, or "t" + team id) -> its groups, oldest first: id, name, patientIds ["patientInfoId"] */
    private final Map<String, List<JsonObject>> groups = new HashMap<String, List<JsonObject>>();
    /** owner + "/" + patientInfoId -> the doctor's remark on the patient */
    private final Map<String, String> labels = new HashMap<String, String>();
    private int nextGroupId = 1;

    PatientsBackend(BackendServer s) {
        this.s = s;
        s.routes.put("doctor/patients/list", this::list);
        s.routes.put("doctor/patients/search", this::search);
        s.routes.put("doctor/patients/details", this::details);
        s.routes.put("doctor/patients/multiple/groups", this::patientGroups);
        s.routes.put("doctor/patients/update/group", this::updateGroups);
        s.routes.put("doctor/patients/update/label", this::updateLabel);
        s.routes.put("doctor/group/list", this::groupList);
        s.routes.put("doctor/group/save", this::saveGroup);
        s.routes.put("doctor/group/update", this::renameGroup);
        s.routes.put("doctor/group/delete", this::deleteGroup);
        s.routes.put("patient/articles/getPatientArticlesList", this::materials);
        s.routes.put("common/helps/list", this::helps);
        s.routes.put("doctor/orders/home/query", this::consults);
    }

    // ======================= what tests read =======================

    /** The groups of the doctor of that phone ("-1") or of a team of his, oldest first (copies, with patientIds). */
    public List<JsonObject> groups(String phone, String teamId) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject g : groupsOf(owner(teamId, s.findDoctor("phone", phone)))) out.add(g.deepCopy());
            return out;
        }
    }

    /** The remark of the doctor of that phone ("-1") or of his team on the patient ("" when none). */
    public String label(String phone, String teamId, String patientId) {
        synchronized (s) {
            return labelOf(owner(teamId, s.findDoctor("phone", phone)), patientId);
        }
    }

    // ======================= helpers =======================

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    /** The owner of teamId: "-1" the doctor himself, else a team the doctor is a member of. */
    private String owner(String teamId, JsonObject me) {
        if ("-1".equals(teamId)) return "d" + id(me);
        for (JsonObject t : s.team.teamsOf(id(me))) {
            if (String.valueOf(id(t)).equals(teamId)) return "t" + teamId;
        }
        throw new BackendServer.Refused("您不是该工作室的成员");
    }

    /**
     * The patients of the doctor himself ("-1") or of a team, in the order of their first order: id, userId, name,
     * sex, age (the latest order's), ossHeadimgurl, createdAt (the day of the first order).
     */
    private Map<String, JsonObject> patientsOf(String teamId, JsonObject me) {
        Map<String, JsonObject> out = new LinkedHashMap<String, JsonObject>();
        for (JsonObject o : s.orders.orders) {
            boolean own = o.get("doctorId").getAsInt() == id(me);
            if (!teamId.equals(BackendServer.str(o, "teamId")) || "-1".equals(teamId) && !own) continue;
            String pid = BackendServer.str(o, "patientInfoId");
            JsonObject p = out.get(pid);
            if (p == null) {
                p = new JsonObject();
                p.addProperty("id", pid);
                p.addProperty("userId", Integer.parseInt(pid));
                p.addProperty("ossHeadimgurl", "");
                p.addProperty("createdAt", BackendServer.str(o, "createdAt").substring(0, 10));
                out.put(pid, p);
            }
            p.addProperty("name", BackendServer.str(o, "patientName"));
            p.add("sex", o.get("sex"));
            p.add("age", o.get("age"));
        }
        return out;
    }

    private JsonObject patient(Request req, JsonObject me) {
        JsonObject p = patientsOf(req.param("teamId"), me).get(req.param("patientId"));
        if (p == null) throw new BackendServer.Refused("患者不存在");
        return p;
    }

    private List<JsonObject> groupsOf(String owner) {
        return groups.computeIfAbsent(owner, k -> new ArrayList<JsonObject>());
    }

    private JsonObject group(String owner, int id) {
        if (id == UNGROUPED) throw new BackendServer.Refused("该分组不能修改");
        for (JsonObject g : groupsOf(owner)) {
            if (id(g) == id) return g;
        }
        throw new BackendServer.Refused("分组不存在");
    }

    private String labelOf(String owner, String patientId) {
        String label = labels.get(owner + "/" + patientId);
        return label == null ? "" : label;
    }

    private static boolean contains(JsonObject group, String patientId) {
        return group.getAsJsonArray("patientIds").contains(new JsonPrimitive(patientId));
    }

    /** A group name of the owner: not empty, not taken by another of its groups (nor the built-in one). */
    private String newName(Request req, String owner, int except) {
        String name = req.param("name").trim();
        if (name.isEmpty()) throw new BackendServer.Refused("请输入分组名称");
        boolean taken = "未分组".equals(name);
        for (JsonObject g : groupsOf(owner)) taken |= id(g) != except && name.equals(BackendServer.str(g, "name"));
        if (taken) throw new BackendServer.Refused("分组名称已存在");
        return name;
    }

    private static JsonObject groupRow(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    // ======================= patients =======================

    /** The owner's groups with their patients; the patients in no group last, under the built-in group. */
    private JsonElement list(Request req, JsonObject me) {
        String teamId = req.param("teamId"), owner = owner(teamId, me);
        Map<String, JsonObject> patients = patientsOf(teamId, me);
        List<JsonObject> ungrouped = new ArrayList<JsonObject>(patients.values());
        JsonArray out = new JsonArray();
        for (JsonObject g : groupsOf(owner)) {
            List<JsonObject> members = new ArrayList<JsonObject>();
            for (JsonObject p : patients.values()) {
                if (contains(g, BackendServer.str(p, "id"))) members.add(p);
            }
            ungrouped.removeAll(members);
            out.add(listGroup(id(g), BackendServer.str(g, "name"), members, teamId, owner));
        }
        out.add(listGroup(UNGROUPED, "未分组", ungrouped, teamId, owner));
        return out;
    }

    private JsonObject listGroup(int id, String name, List<JsonObject> members, String teamId, String owner) {
        JsonObject row = groupRow(id, name);
        JsonArray rows = new JsonArray();
        for (JsonObject p : members) {
            JsonObject m = p.deepCopy();
            m.addProperty("teamId", "-1".equals(teamId) ? OWN : teamId);
            m.addProperty("label", labelOf(owner, BackendServer.str(p, "id")));
            rows.add(m);
        }
        row.add("patientInfosVOS", rows);
        return row;
    }

    /** The doctor's own patients and his teams' whose name holds the text, each with the team it is listed under. */
    private JsonElement search(Request req, JsonObject me) {
        String name = req.param("name").trim();
        if (name.isEmpty()) throw new BackendServer.Refused("搜索内容不能为空");
        List<String[]> owners = new ArrayList<String[]>();
        owners.add(new String[]{"-1", "个人患者"});
        for (JsonObject t : s.team.teamsOf(id(me))) owners.add(new String[]{String.valueOf(id(t)), BackendServer.str(t, "name")});
        JsonArray out = new JsonArray();
        for (String[] o : owners) {
            for (JsonObject p : patientsOf(o[0], me).values()) {
                if (!BackendServer.str(p, "name").contains(name)) continue;
                JsonObject row = p.deepCopy();
                row.addProperty("label", labelOf(owner(o[0], me), BackendServer.str(p, "id")));
                row.addProperty("teamId", "-1".equals(o[0]) ? OWN : o[0]);
                row.addProperty("teamName", o[1]);
                out.add(row);
            }
        }
        return out;
    }

    private JsonElement details(Request req, JsonObject me) {
        String owner = owner(req.param("teamId"), me);
        JsonObject p = patient(req, me), out = new JsonObject();
        String pid = BackendServer.str(p, "id");
        int count = 0;
        for (JsonObject g : groupsOf(owner)) count += contains(g, pid) ? 1 : 0;
        out.addProperty("id", Integer.parseInt(pid));
        out.add("userId", p.get("userId"));
        out.addProperty("name", BackendServer.str(p, "name"));
        out.add("sex", p.get("sex"));
        out.add("age", p.get("age"));
        out.addProperty("countGroup", count);
        out.addProperty("label", labelOf(owner, pid));
        return out;
    }

    /** The owner's groups (not the built-in one), each saying whether the patient is in it. */
    private JsonElement patientGroups(Request req, JsonObject me) {
        String owner = owner(req.param("teamId"), me);
        String pid = BackendServer.str(patient(req, me), "id");
        JsonArray out = new JsonArray();
        for (JsonObject g : groupsOf(owner)) {
            JsonObject row = groupRow(id(g), BackendServer.str(g, "name"));
            row.addProperty("exist", contains(g, pid));
            out.add(row);
        }
        return out;
    }

    /** Puts the patient in exactly the groups listed in groupIds ("3,7"; "" for none). */
    private JsonElement updateGroups(Request req, JsonObject me) {
        String owner = owner(req.param("teamId"), me);
        JsonObject p = patient(req, me);
        if (!req.param("userId").equals(BackendServer.str(p, "userId"))) throw new BackendServer.Refused("患者信息有误");
        List<JsonObject> chosen = new ArrayList<JsonObject>();
        for (String id : req.param("groupIds").split(",")) {
            if (id.trim().isEmpty()) continue;
            try {
                chosen.add(group(owner, Integer.parseInt(id.trim())));
            } catch (NumberFormatException e) {
                throw new BackendServer.Refused("分组不存在");
            }
        }
        JsonPrimitive pid = new JsonPrimitive(BackendServer.str(p, "id"));
        for (JsonObject g : groupsOf(owner)) {
            g.getAsJsonArray("patientIds").remove(pid);
            if (chosen.contains(g)) g.getAsJsonArray("patientIds").add(pid);
        }
        return null;
    }

    private JsonElement updateLabel(Request req, JsonObject me) {
        String owner = owner(req.param("teamId"), me);
        JsonObject p = patient(req, me);
        if (req.param("label").trim().isEmpty()) throw new BackendServer.Refused("请输入备注信息");
        labels.put(owner + "/" + BackendServer.str(p, "id"), req.param("label"));
        return null;
    }

    // ======================= groups =======================

    /** The built-in group first, then the owner's groups. */
    private JsonElement groupList(Request req, JsonObject me) {
        JsonArray out = new JsonArray();
        out.add(groupRow(UNGROUPED, "未分组"));
        for (JsonObject g : groupsOf(owner(req.param("teamId"), me))) out.add(groupRow(id(g), BackendServer.str(g, "name")));
        return out;
    }

    private JsonElement saveGroup(Request req, JsonObject me) {
        String owner = owner(req.param("teamId"), me);
        JsonObject g = groupRow(nextGroupId++, newName(req, owner, UNGROUPED));
        g.add("patientIds", new JsonArray());
        groupsOf(owner).add(g);
        return null;
    }

    private JsonElement renameGroup(Request req, JsonObject me) {
        String owner = owner(req.param("teamId"), me);
        JsonObject g = group(owner, req.intParam("id", 0));
        g.addProperty("name", newName(req, owner, id(g)));
        return null;
    }

    /** Its patients stay the owner's: those in no other group are then in the built-in one. */
    private JsonElement deleteGroup(Request req, JsonObject me) {
        String owner = owner(req.param("teamId"), me);
        if (req.intParam("id", 0) == UNGROUPED) throw new BackendServer.Refused("该分组不能删除");
        groupsOf(owner).remove(group(owner, req.intParam("id", 0)));
        return null;
    }

    // ======================= materials, help, home =======================

    /** Patient-education articles whose title holds the keyword, paged. */
    private JsonElement materials(Request req, JsonObject me) {
        String keyword = req.param("keyword").trim();
        List<JsonElement> hits = new ArrayList<JsonElement>();
        for (JsonElement e : s.dataList("patientArticles")) {
            if (BackendServer.str(e.getAsJsonObject(), "title").contains(keyword)) hits.add(e);
        }
        return BackendServer.page(req, hits);
    }

    /** The help texts of that type (1: the doctor's app), paged. */
    private JsonElement helps(Request req, JsonObject me) {
        List<JsonElement> hits = new ArrayList<JsonElement>();
        for (JsonElement e : s.dataList("helps")) {
            if (BackendServer.str(e.getAsJsonObject(), "type").equals(req.param("type"))) hits.add(e);
        }
        return BackendServer.page(req, hits);
    }

    /** The doctor's orders in consultation, the latest accepted first; beginTime is when it was accepted. */
    private JsonElement consults(Request req, JsonObject me) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (int i = s.orders.orders.size() - 1; i >= 0; i--) {
            JsonObject o = s.orders.orders.get(i);
            if (o.get("doctorId").getAsInt() != id(me) || o.get("deleted").getAsBoolean()
                    || o.get("isState").getAsInt() != OrdersBackend.CONSULTING) continue;
            JsonObject row = o.deepCopy();
            row.addProperty("beginTime", BackendServer.str(o, "acceptedAt"));
            rows.add(row);
        }
        rows.sort((a, b) -> BackendServer.str(b, "beginTime").compareTo(BackendServer.str(a, "beginTime")));
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }
}
