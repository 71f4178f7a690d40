// Part of the small working replacement of the app's backend (BackendServer): the Find tab. Banners, news articles
// and drugs come from data.json; the doctor's column contributions are kept per doctor with their review status.
package com.calnofen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FindBackend {
    static final int COLUMN_REVIEW = 5; // 审核中

    private final BackendServer s;
    private final Map<Integer, List<JsonObject>> columns = new HashMap<Integer, List<JsonObject>>(); // doctor id -> newest first
    private int nextColumnId = 1;

    FindBackend(BackendServer s) {
        this.s = s;
        s.routes.put("common/banner/list", this::banners);
        s.routes.put("doctor/articles/list", this::articles);
        s.routes.put("doctor/columns/list", this::columnList);
        s.routes.put("doctor/columns/save", this::saveColumn);
        s.routes.put("doctor/drug/helper/getDrugTwosList", this::drugs);
        s.routes.put("doctor/drug/helper/getDrugTwos", this::drug);
    }

    /** The contributions of the doctor of that phone, newest first. */
    public List<JsonObject> contributions(String phone) {
        synchronized (s) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject c : columnsOf(s.findDoctor("phone", phone))) out.add(c.deepCopy());
            return out;
        }
    }

    /** The back office's review of a contribution: its status (10 passed, 15 failed, 20 off) and the reason given. */
    public void review(String phone, String title, int status, String reason) {
        synchronized (s) {
            for (JsonObject c : columnsOf(s.findDoctor("phone", phone))) {
                if (title.equals(BackendServer.str(c, "title"))) {
                    c.addProperty("isYes", status);
                    c.addProperty("content", reason);
                    return;
                }
            }
            throw new IllegalArgumentException("no contribution " + title);
        }
    }

    private List<JsonObject> columnsOf(JsonObject doctor) {
        if (doctor == null) return new ArrayList<JsonObject>();
        Integer id = doctor.get("id").getAsInt();
        List<JsonObject> list = columns.get(id);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            columns.put(id, list);
        }
        return list;
    }

    /** The banners of one place in the app (type 15: the Find tab). */
    private JsonElement banners(Request req, JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.dataList("banners")) {
            if (BackendServer.str(e.getAsJsonObject(), "type").equals(req.param("type"))) out.add(onThisHost(e));
        }
        return out;
    }

    private JsonElement articles(Request req, JsonObject me) {
        List<JsonElement> all = new ArrayList<JsonElement>();
        for (JsonElement e : s.dataList("articles")) all.add(onThisHost(e));
        return BackendServer.page(req, all);
    }

    /** The data's pages on the API host (as in Api.BASE_URL), linked on this server's host. */
    private JsonElement onThisHost(JsonElement e) {
        return JsonParser.parseString(e.toString().replace("https://api.doctor-service.example/", s.baseUrl().replace("api/", "")));
    }

    private JsonElement columnList(Request req, JsonObject me) {
        return BackendServer.page(req, columnsOf(me));
    }

    /** A contribution: a title, original (5) or reprint (10), for patients (5) or doctors (10), from a link (5) or a file (10). */
    private JsonElement saveColumn(Request req, JsonObject me) {
        String title = req.param("title");
        if (title.isEmpty()) throw new BackendServer.Refused("请输入标题");
        String cType = req.param("cType"), type = req.param("type"), sourceType = req.param("sourceType");
        if (!cType.equals("5") && !cType.equals("10")) throw new BackendServer.Refused("请选择发表类型");
        if (!type.equals("5") && !type.equals("10")) throw new BackendServer.Refused("请选择文章受众");
        JsonObject c = new JsonObject();
        if (sourceType.equals("5")) {
            if (req.param("url").isEmpty()) throw new BackendServer.Refused("请输入链接");
            c.addProperty("url", req.param("url"));
        } else if (sourceType.equals("10")) {
            Request.Upload file = req.files.get("file");
            if (file == null || file.bytes.length == 0) throw new BackendServer.Refused("请选择文件");
            c.addProperty("fileName", file.filename);
            c.addProperty("url", s.saveFile(file));
        } else {
            throw new BackendServer.Refused("请选择专栏来源");
        }
        c.addProperty("id", nextColumnId++);
        c.addProperty("title", title);
        c.addProperty("cType", Integer.parseInt(cType));
        c.addProperty("type", Integer.parseInt(type));
        c.addProperty("sourceType", Integer.parseInt(sourceType));
        c.addProperty("isYes", COLUMN_REVIEW);
        c.addProperty("content", "");
        c.addProperty("createdAt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        columnsOf(me).add(0, c);
        return null;
    }

    /** Drugs whose name has the keyword (all for none), as id and name. */
    private JsonElement drugs(Request req, JsonObject me) {
        String keyword = req.param("keyword");
        List<JsonElement> hits = new ArrayList<JsonElement>();
        for (JsonElement e : s.dataList("drugs")) {
            JsonObject d = e.getAsJsonObject();
            if (!BackendServer.str(d, "name").contains(keyword)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", d.get("id").getAsInt());
            o.addProperty("name", BackendServer.str(d, "name"));
            hits.add(o);
        }
        return BackendServer.page(req, hits);
    }

    private JsonElement drug(Request req, JsonObject me) {
        for (JsonElement e : s.dataList("drugs")) {
            JsonObject d = e.getAsJsonObject();
            if (BackendServer.str(d, "id").equals(req.param("id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("name", BackendServer.str(d, "name"));
                o.add("map", d.get("map"));
                return o;
            }
        }
        throw new BackendServer.Refused("药品不存在");
    }
}
