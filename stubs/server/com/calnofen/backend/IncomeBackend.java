// Part of the small working replacement of the app's backend (BackendServer): the doctor's income and bank account.
// Income comes from the doctor's completed orders (kept by OrdersBackend): a completed order waits for the
// platform's settlement (settle stands for it), then counts in the month it was completed in. The bank of a card
// number is looked up in the "bankBins" table of data.json.
package com.calnofen.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IncomeBackend {
    private static final String[] ACCOUNT_FIELDS = {"openName", "peopleNum", "cardNum", "bankName", "openBank", "imgUrl"};

    private final BackendServer s;
    private final JsonArray bankBins;
    // ---- state (guarded by the server's lock) ----
    /** doctor id -> bank account: the ACCOUNT_FIELDS */
    private final Map<Integer, JsonObject> accounts = new HashMap<Integer, JsonObject>();

    IncomeBackend(BackendServer s) {
        this.s = s;
        bankBins = s.dataList("bankBins");
        s.routes.put("orders/getMoneyCountAll", (req, me) -> sum(completed(me, null, null)));
        s.routes.put("orders/getMoneyCountToBeCollect", (req, me) -> sum(completed(me, false, null)));
        s.routes.put("orders/getOrdersToBeCollect", (req, me) -> BackendServer.page(req, rows(completed(me, false, null))));
        s.routes.put("orders/getMoneyCountCompleteByMonth", (req, me) -> sum(completed(me, true, month(req))));
        s.routes.put("orders/getOrdersCompleteByMonth", (req, me) -> BackendServer.page(req, rows(completed(me, true, month(req)))));
        s.routes.put("doctor/bankAccount/getBankAccountInfo", this::accountInfo);
        s.routes.put("doctor/bankAccount/bankCardCore", this::bankCard);
        s.routes.put("doctor/bankAccount/saveDoctorBankAccountInfo", this::saveAccount);
    }

    /** The platform settles a month (yyyyMM): the doctor's completed orders of that month not settled yet; returns how many. */
    public int settle(String doctorPhone, String month) {
        synchronized (s) {
            int n = 0;
            for (JsonObject o : completed(s.findDoctor("phone", doctorPhone), false, month)) {
                o.addProperty("settled", true);
                n++;
            }
            return n;
        }
    }

    /** A copy of the doctor's bank account, null when none is saved. */
    public JsonObject account(String doctorPhone) {
        synchronized (s) {
            JsonObject a = accounts.get(s.findDoctor("phone", doctorPhone).get("id").getAsInt());
            return a == null ? null : a.deepCopy();
        }
    }

    // ======================= income =======================

    /** The doctor's completed orders, newest completed first; settled and month (yyyyMM of completedAt) when given. */
    private List<JsonObject> completed(JsonObject me, Boolean settled, String month) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (me == null) return out;
        List<JsonObject> all = s.orders.orders;
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i);
            if (o.get("doctorId").getAsInt() != me.get("id").getAsInt()
                    || o.get("isState").getAsInt() != OrdersBackend.COMPLETED) continue;
            if (settled != null && o.get("settled").getAsBoolean() != settled) continue;
            if (month != null && !month.equals(BackendServer.str(o, "completedAt").replace("-", "").substring(0, 6))) continue;
            out.add(o);
        }
        out.sort((a, b) -> BackendServer.str(b, "completedAt").compareTo(BackendServer.str(a, "completedAt")));
        return out;
    }

    private static String yuan(long cents) {
        return new BigDecimal(cents).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonElement sum(List<JsonObject> orders) {
        long cents = 0;
        for (JsonObject o : orders) cents += o.get("price").getAsInt();
        return new JsonPrimitive(yuan(cents));
    }

    /** The list rows: the order with its price in yuan, as the rows show it. */
    private static List<JsonObject> rows(List<JsonObject> orders) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : orders) {
            JsonObject row = new JsonObject();
            for (String f : new String[]{"id", "orderNumber", "type", "typeName", "patientName", "createdAt", "completedAt"}) {
                row.add(f, o.get(f));
            }
            row.addProperty("price", yuan(o.get("price").getAsInt()));
            out.add(row);
        }
        return out;
    }

    private static String month(Request req) {
        String m = req.param("dateTime");
        if (!m.matches("\\d{4}(0[1-9]|1[0-2])")) throw new BackendServer.Refused("请选择月份");
        return m;
    }

    // ======================= bank account =======================

    private JsonElement accountInfo(Request req, JsonObject me) {
        JsonObject a = accounts.get(me.get("id").getAsInt());
        return a == null ? new JsonObject() : a.deepCopy();
    }

    /** The bank of a card number: its longest matching prefix in the table; null when none matches. */
    private String bankOf(String cardNum) {
        if (!cardNum.matches("\\d{15,19}")) throw new BackendServer.Refused("请输入正确的银行卡号");
        String bank = null;
        int best = 0;
        for (JsonElement e : bankBins) {
            String bin = BackendServer.str(e.getAsJsonObject(), "bin");
            if (cardNum.startsWith(bin) && bin.length() > best) {
                best = bin.length();
                bank = BackendServer.str(e.getAsJsonObject(), "bankname");
            }
        }
        return bank;
    }

    private JsonElement bankCard(Request req, JsonObject me) {
        JsonObject o = new JsonObject();
        o.addProperty("bankname", bankOf(req.param("bankCard")));
        return o;
    }

    private JsonElement saveAccount(Request req, JsonObject me) {
        if (req.param("openName").isEmpty()) throw new BackendServer.Refused("请输入持卡人姓名");
        if (!req.param("peopleNum").matches("\\d{15}|\\d{17}[\\dXx]")) throw new BackendServer.Refused("请输入正确的身份证号码");
        String bank = bankOf(req.param("cardNum"));
        if (bank == null) throw new BackendServer.Refused("银行卡错误");
        if (!bank.equals(req.param("bankName"))) throw new BackendServer.Refused("所属银行与银行卡不符");
        if (req.param("openBank").isEmpty()) throw new BackendServer.Refused("请输入开户行网点名称");
        JsonObject old = accounts.get(me.get("id").getAsInt());
        Request.Upload file = req.files.get("file");
        String img = file != null && file.bytes.length > 0 ? s.saveFile(file)
                : old == null ? "" : BackendServer.str(old, "imgUrl");
        if (img.isEmpty()) throw new BackendServer.Refused("请上传身份证正面照");
        JsonObject a = new JsonObject();
        for (String f : ACCOUNT_FIELDS) a.addProperty(f, req.param(f));
        a.addProperty("imgUrl", img);
        accounts.put(me.get("id").getAsInt(), a);
        return null;
    }
}
