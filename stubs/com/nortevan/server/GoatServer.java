// Stand-in for the game's server (sign-in, SMS, real name, orders, user info, config, update): an in-process
// HTTP + WebSocket service on OkHttp's MockWebServer. Every answer is computed from the requests and the state
// they built (accounts, tokens, SMS codes, orders), kept in memory. Orders stay unpaid.
package com.nortevan.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class GoatServer {
    private static final String LOGOUT = "{\"type\":\"logout\"}";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static class Acc {
        String userId, account, password, phone, token;
        boolean visitor, weChat;
        LocalDate birth;
        final long created = System.currentTimeMillis();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static String hex() {
        return Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Acc> keys = new HashMap<>(); // "acc:", "phone:", "wx:", "tap:" -> account
    private final Map<String, Acc> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // phone|purpose -> code
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final Random random = new Random();
    private int seq;
    private long visitorSeconds = 3600;
    private int forceVersion, updateVersion;
    private String updateMsg = "";
    private boolean downloadMissing;
    private byte[] apk;

    public static GoatServer start(int port) {
        final GoatServer s = new GoatServer();
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.answer(request);
            }
        });
        try {
            s.server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    /** 服务地址，如 http://127.0.0.1:18930/ ，供 GOAT_SERVER_URL 使用 */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized void setUpdateOffer(int forceVersion, int updateVersion, String msg) {
        this.forceVersion = forceVersion;
        this.updateVersion = updateVersion;
        this.updateMsg = msg;
    }

    public synchronized void setDownloadMissing(boolean missing) {
        downloadMissing = missing;
    }

    public synchronized void setVisitorSeconds(long seconds) {
        visitorSeconds = seconds;
    }

    /** 建一个账号，返回 userId */
    public synchronized String addAccount(String account, String password, String phone) {
        Acc a = newAcc(account);
        a.password = password;
        if (phone != null) {
            a.phone = phone;
            keys.put("phone:" + phone, a);
        }
        return a.userId;
    }

    /** 模拟同一账号在别处登录：旧 token 失效，其 WebSocket 收到 logout；返回新 token */
    public synchronized String loginElsewhere(String userId) {
        for (Acc a : keys.values()) {
            if (a.userId.equals(userId)) return login(a, false, "").getAsJsonObject("data").get("token").getAsString();
        }
        return null;
    }

    public synchronized Map<String, String> lastRole(String userId) {
        return roles.get(userId);
    }

    /** 下载地址返回的安装包内容 */
    public synchronized byte[] apk() {
        if (apk == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest versionCode=\"" + Math.max(forceVersion, updateVersion) + "\"/>").getBytes("UTF-8"));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                byte[] b = new byte[256 * 1024];
                new Random(updateVersion).nextBytes(b);
                zip.write(b);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            apk = out.toByteArray();
        }
        return apk;
    }

    private synchronized MockResponse answer(RecordedRequest req) {
        String path = req.getRequestUrl().encodedPath();
        if (path.equals("/ws")) return ws(req.getRequestUrl().queryParameter("token"));
        if (path.equals("/download/app.apk")) {
            if (downloadMissing) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(apk()));
        }
        if (path.startsWith("/page/")) return page(path.substring(6));
        if (!path.startsWith("/api/")) return new MockResponse().setResponseCode(404);
        JsonObject in;
        try {
            in = JsonParser.parseString(req.getBody().readUtf8()).getAsJsonObject();
        } catch (Exception e) {
            in = new JsonObject();
        }
        Acc me = tokens.get(String.valueOf(req.getHeader("Goat-Token")));
        JsonObject out;
        try {
            out = handle(path.substring(5), in, me, "http://" + req.getHeader("Host") + "/");
        } catch (Fail f) {
            out = new JsonObject();
            out.addProperty("code", f.code);
            out.addProperty("msg", f.getMessage());
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(out.toString());
    }

    private JsonObject handle(String op, JsonObject in, Acc me, String host) {
        switch (op) {
            case "sms": {
                String phone = s(in, "phone"), purpose = s(in, "purpose");
                if (!phone.matches("1\\d{10}")) throw new Fail(1002, "手机号码格式不正确");
                if (purpose.equals("change") && !keys.containsKey("phone:" + phone)) throw new Fail(1003, "该手机号未绑定账号");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "|" + purpose, code);
                lastCodes.put(phone, code);
                System.out.println("[GoatServer] SMS code for " + phone + ": " + code);
                return ok("验证码已发送", null);
            }
            case "login/phone": {
                String phone = s(in, "phone");
                checkCode(phone, "", s(in, "code"));
                return byKey("phone:" + phone, phone);
            }
            case "login/account": {
                Acc a = keys.get("acc:" + s(in, "account"));
                if (a == null || a.password == null || !a.password.equals(s(in, "password"))) throw new Fail(1004, "账号或密码错误");
                return login(a, false, "登录成功");
            }
            case "login/visitor": {
                Acc a = newAcc("visitor");
                a.visitor = true;
                return login(a, true, "登录成功");
            }
            case "login/wechat":
                return byKey("wx:" + need(s(in, "code"), "微信授权失败"), null);
            case "login/taptap":
                return byKey("tap:" + need(s(in, "token"), "TapTap授权失败"), null);
            case "login/onekey": {
                String phone = oneKeyPhone(s(in, "token"));
                return byKey("phone:" + phone, phone);
            }
            case "config": {
                JsonObject d = new JsonObject();
                d.addProperty("teamOfServiceUrl", host + "page/terms");
                d.addProperty("privacyAgreementUrl", host + "page/privacy");
                d.addProperty("customerServiceUrl", host + "page/cs");
                return ok("", d);
            }
            case "update": {
                JsonObject d = new JsonObject();
                d.addProperty("forceUpdateVersion", forceVersion);
                d.addProperty("updateVersion", updateVersion);
                d.addProperty("updateMsg", updateMsg);
                d.addProperty("downloadUrl", updateVersion > 0 || forceVersion > 0 ? host + "download/app.apk" : "");
                return ok("", d);
            }
            case "ads": {
                JsonObject d = JsonParser.parseString("{\"positions\":[{\"positionId\":\"goat_banner\",\"type\":\"banner\"},"
                        + "{\"positionId\":\"goat_reward\",\"type\":\"reward\"}]}").getAsJsonObject();
                return ok("", d);
            }
            case "password": {
                String phone = s(in, "phone"), pwd = s(in, "newPwd");
                checkCode(phone, "change", s(in, "code"));
                Acc a = keys.get("phone:" + phone);
                if (a == null) throw new Fail(1003, "该手机号未绑定账号");
                if (pwd.length() < 6 || pwd.length() > 20) throw new Fail(1008, "密码长度需为6-20位");
                a.password = pwd;
                return ok("密码修改成功", null);
            }
            case "order/query": {
                JsonObject o = orders.get(s(in, "orderId"));
                if (o == null) throw new Fail(3001, "订单不存在");
                JsonObject d = new JsonObject();
                d.addProperty("orderId", o.get("orderId").getAsString());
                d.addProperty("status", "unpaid");
                return ok("", d);
            }
        }
        if (me == null) throw new Fail(1001, "登录已失效，请重新登录");
        switch (op) {
            case "token":
                return login(me, false, "登录成功");
            case "realname":
                me.birth = checkId(need(s(in, "name"), "请输入真实姓名"), s(in, "idNumber"));
                me.visitor = false;
                return ok("实名认证成功", user(me, false));
            case "bind/phone": {
                String phone = s(in, "phone");
                checkCode(phone, "", s(in, "code"));
                return bindPhone(me, phone);
            }
            case "bind/onekey":
                return bindPhone(me, oneKeyPhone(s(in, "token")));
            case "bind/wechat": {
                String key = "wx:" + need(s(in, "code"), "微信授权失败");
                if (keys.containsKey(key) && keys.get(key) != me) throw new Fail(1007, "该微信已绑定其他账号");
                keys.put(key, me);
                me.weChat = true;
                return ok("绑定成功", user(me, false));
            }
            case "userinfo": {
                JsonObject d = new JsonObject();
                d.addProperty("goatAccount", me.account);
                d.addProperty("phone", me.phone == null ? "" : me.phone);
                d.addProperty("weChatBind", me.weChat);
                d.addProperty("authStatus", me.birth == null ? 0 : 1);
                return ok("", d);
            }
            case "role": {
                Map<String, String> role = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) role.put(e.getKey(), e.getValue().getAsString());
                }
                if (in.has("ext") && in.get("ext").isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("ext").entrySet()) role.put(e.getKey(), e.getValue().getAsString());
                }
                roles.put(me.userId, role);
                return ok("", null);
            }
            case "order/create":
                return ok("", createOrder(me, in));
        }
        throw new Fail(404, "接口不存在");
    }

    private JsonObject createOrder(Acc me, JsonObject in) {
        int amount = in.has("amount") ? in.get("amount").getAsInt() : 0;
        if (amount <= 0) throw new Fail(3003, "订单金额不正确");
        if (me.birth == null) throw new Fail(2000, "请先完成实名认证");
        int age = Period.between(me.birth, LocalDate.now()).getYears();
        if (age < 8) throw new Fail(2001, "未满8周岁的用户暂不支持充值");
        if (age < 18) {
            int month = amount;
            String ym = LocalDate.now().toString().substring(0, 7);
            for (JsonObject o : orders.values()) {
                if (o.get("userId").getAsString().equals(me.userId) && o.get("month").getAsString().equals(ym)) month += o.get("amount").getAsInt();
            }
            if (amount > (age < 16 ? 5000 : 10000)) throw new Fail(2002, "单次充值金额超出限制");
            if (month > (age < 16 ? 20000 : 40000)) throw new Fail(2003, "本月充值金额超出限制");
        }
        String orderId = "GO" + System.currentTimeMillis() + (++seq);
        String payWay = s(in, "payWay"), sign = Integer.toHexString((orderId + amount).hashCode());
        JsonObject d = new JsonObject();
        d.addProperty("orderId", orderId);
        if (payWay.equals("Wechat")) {
            JsonObject w = new JsonObject();
            w.addProperty("appid", "wxgoatsandbox");
            w.addProperty("partnerid", "1900000109");
            w.addProperty("prepayid", "wx" + orderId);
            w.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            w.addProperty("package", "Sign=WXPay");
            w.addProperty("sign", sign);
            d.add("pay_way_data", w);
        } else if (payWay.equals("Alipay")) {
            d.addProperty("pay_way_data", "app_id=goatsandbox&out_trade_no=" + orderId + "&total_amount="
                    + String.format("%.2f", amount / 100.0) + "&subject=" + s(in, "skuId") + "&sign=" + sign);
        } else if (payWay.equals("Now")) {
            String sub = "";
            try {
                sub = s(JsonParser.parseString(s(in, "customData")).getAsJsonObject(), "sub_pay_way");
            } catch (Exception ignored) {
            }
            d.addProperty("pay_way_data", "appId=goatsandbox&mhtOrderNo=" + orderId + "&mhtOrderAmt=" + amount
                    + "&payChannelType=" + sub + "&mhtSignature=" + sign);
        } else {
            throw new Fail(3002, "不支持的支付方式");
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("userId", me.userId);
        o.addProperty("amount", amount);
        o.addProperty("month", LocalDate.now().toString().substring(0, 7));
        orders.put(orderId, o);
        return d;
    }

    private JsonObject byKey(String key, String phone) {
        Acc a = keys.get(key);
        boolean create = a == null;
        if (create) {
            a = newAcc("goat");
            a.phone = phone;
            keys.put(key, a);
            if (key.startsWith("wx:")) a.weChat = true;
        }
        return login(a, create, "登录成功");
    }

    private JsonObject bindPhone(Acc me, String phone) {
        Acc other = keys.get("phone:" + phone);
        if (other != null && other != me) throw new Fail(1006, "该手机号已绑定其他账号");
        if (me.phone != null) keys.remove("phone:" + me.phone);
        me.phone = phone;
        keys.put("phone:" + phone, me);
        return ok("绑定成功", user(me, false));
    }

    private JsonObject login(Acc a, boolean create, String msg) {
        if (a.token != null) {
            tokens.remove(a.token);
            List<WebSocket> old = sockets.remove(a.token);
            if (old != null) for (WebSocket ws : old) {
                ws.send(LOGOUT);
                ws.close(1000, "replaced");
            }
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(a.token, a);
        return ok(msg, user(a, create));
    }

    private MockResponse ws(final String token) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (GoatServer.this) {
                    if (tokens.containsKey(token)) {
                        sockets.computeIfAbsent(token, k -> new ArrayList<>()).add(ws);
                    } else {
                        ws.send(LOGOUT);
                        ws.close(1000, "replaced");
                    }
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                forget(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                forget(ws);
            }

            private void forget(WebSocket ws) {
                synchronized (GoatServer.this) {
                    List<WebSocket> l = sockets.get(token);
                    if (l != null) l.remove(ws);
                }
            }
        });
    }

    private MockResponse page(String name) {
        String title = name.equals("terms") ? "用户协议" : name.equals("privacy") ? "隐私政策" : name.equals("cs") ? "客服中心" : null;
        if (title == null) return new MockResponse().setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>Goat " + title + "</p></body></html>");
    }

    private Acc newAcc(String prefix) {
        Acc a = new Acc();
        a.userId = String.valueOf(10001 + seq++);
        a.account = prefix.equals("goat") || prefix.equals("visitor") ? prefix + a.userId : prefix;
        keys.put("acc:" + a.account, a);
        return a;
    }

    private JsonObject user(Acc a, boolean create) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", a.userId);
        u.addProperty("account", a.account);
        u.addProperty("token", a.token);
        u.addProperty("create", create);
        u.addProperty("authentication", a.birth != null);
        u.addProperty("visitor", a.visitor);
        u.addProperty("remainingTime", a.visitor ? Math.max(0, visitorSeconds - (System.currentTimeMillis() - a.created) / 1000) : 0);
        return u;
    }

    private void checkCode(String phone, String purpose, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone + "|" + purpose))) throw new Fail(1009, "验证码错误");
        codes.remove(phone + "|" + purpose);
    }

    /** GB 11643 校验：返回出生日期 */
    private static LocalDate checkId(String name, String id) {
        Fail fail = new Fail(1010, "身份证号码不正确");
        if (!id.matches("\\d{17}[0-9Xx]")) throw fail;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) throw fail;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.isAfter(LocalDate.now())) throw fail;
            return birth;
        } catch (RuntimeException e) {
            throw fail;
        }
    }

    /** 一键登录 token 代表本机号码：11 位号码原样使用，否则由 token 算出 */
    private static String oneKeyPhone(String token) {
        need(token, "一键登录授权失败");
        return token.matches("1\\d{10}") ? token : "1" + String.format("%010d", Math.abs((long) token.hashCode()) % 10000000000L);
    }

    private static String need(String v, String msg) {
        if (v.isEmpty()) throw new Fail(1005, msg);
        return v;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }
}
