// Stand-in for the game's server (sign-in, SMS, real name, orders, user info, config, update): an in-process
// HTTP + WebSocket service on OkHttp's MockWebServer. Answers are computed from the requests and the state they
// built (accounts, tokens, SMS codes, orders), kept in memory. Orders stay unpaid.
package com.nortevan.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
        boolean visitor, weChat, createdByToken; // createdByToken: the login that made the account gave the current token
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

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Acc> keys = new HashMap<>(); // "acc:", "phone:", "wx:", "tap:" + id -> account
    private final Map<String, Acc> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // phone|purpose -> code
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final Random random = new Random();
    private int seq, forceVersion, updateVersion;
    private long visitorSeconds = 3600;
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

    /** 服务地址（GOAT_SERVER_URL 的值） */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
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

    /** 建账号（phone 可为 null），返回 userId */
    public synchronized String addAccount(String account, String password, String phone) {
        Acc a = newAcc(account);
        a.password = password;
        if (phone != null) keys.put("phone:" + (a.phone = phone), a);
        return a.userId;
    }

    /** 同一账号在别处登录：旧 token 失效，其 WebSocket 收到 logout；返回新 token */
    public synchronized String loginElsewhere(String userId) {
        for (Acc a : keys.values()) {
            if (a.userId.equals(userId)) return login(a, false, "").getAsJsonObject("data").get("token").getAsString();
        }
        return null;
    }

    public synchronized Map<String, String> lastRole(String userId) {
        return roles.get(userId);
    }

    /** /download/app.apk 的内容：生成的 256 KB */
    public synchronized byte[] apk() {
        if (apk == null) random.nextBytes(apk = new byte[256 * 1024]);
        return apk;
    }

    private synchronized MockResponse answer(RecordedRequest req) {
        String path = req.getRequestUrl().encodedPath();
        if (path.equals("/ws")) return ws(req.getRequestUrl().queryParameter("token"));
        if (path.equals("/download/app.apk")) {
            return downloadMissing ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(apk()));
        }
        String title = path.equals("/page/terms") ? "用户协议" : path.equals("/page/privacy") ? "隐私政策" : path.equals("/page/cs") ? "客服中心" : null;
        if (title != null) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<h1>" + title + "</h1>");
        }
        if (!path.startsWith("/api/")) return new MockResponse().setResponseCode(404);
        JsonObject in, out;
        try {
            in = JsonParser.parseString(req.getBody().readUtf8()).getAsJsonObject();
        } catch (Exception e) {
            in = new JsonObject();
        }
        try {
            out = handle(path.substring(5), in, tokens.get(String.valueOf(req.getHeader("Goat-Token"))), "http://" + req.getHeader("Host") + "/");
        } catch (Fail f) {
            out = obj("code", f.code, "msg", f.getMessage());
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(out.toString());
    }

    private JsonObject handle(String op, JsonObject in, Acc me, String host) {
        switch (op) {
            case "sms": {
                String phone = s(in, "phone"), purpose = s(in, "purpose"), code = String.format("%06d", random.nextInt(1000000));
                if (!phone.matches("1\\d{10}")) throw new Fail(1002, "手机号码格式不正确");
                if (purpose.equals("change") && !keys.containsKey("phone:" + phone)) throw new Fail(1003, "该手机号未绑定账号");
                codes.put(phone + "|" + purpose, code);
                lastCodes.put(phone, code);
                System.out.println("[GoatServer] SMS code for " + phone + ": " + code);
                return ok("验证码已发送", null);
            }
            case "login/phone":
                checkCode(s(in, "phone"), "", s(in, "code"));
                return byKey("phone:", s(in, "phone"));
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
                return byKey("wx:", need(s(in, "code"), "微信授权失败"));
            case "login/taptap":
                // token 为 tap-<账号>-<随机串>：同一 TapTap 账号对应同一用户
                return byKey("tap:", need(s(in, "token"), "TapTap授权失败").replaceAll("-[0-9a-f]{8}$", ""));
            case "login/onekey":
                return byKey("phone:", oneKeyPhone(s(in, "token")));
            case "config":
                return ok("", obj("teamOfServiceUrl", host + "page/terms", "privacyAgreementUrl", host + "page/privacy",
                        "customerServiceUrl", host + "page/cs"));
            case "update":
                return ok("", obj("forceUpdateVersion", forceVersion, "updateVersion", updateVersion, "updateMsg", updateMsg,
                        "downloadUrl", updateVersion + forceVersion > 0 ? host + "download/app.apk" : ""));
            case "ads":
                return ok("", JsonParser.parseString("{\"positions\":[{\"positionId\":\"goat_banner\",\"type\":\"banner\"},"
                        + "{\"positionId\":\"goat_reward\",\"type\":\"reward\"}]}"));
            case "password": {
                String phone = s(in, "phone"), pwd = s(in, "newPwd");
                checkCode(phone, "change", s(in, "code"));
                if (pwd.length() < 6 || pwd.length() > 20) throw new Fail(1008, "密码长度需为6-20位");
                keys.get("phone:" + phone).password = pwd;
                return ok("密码修改成功", null);
            }
            case "order/query":
                if (!orders.containsKey(s(in, "orderId"))) throw new Fail(3001, "订单不存在");
                return ok("", obj("orderId", s(in, "orderId"), "status", "unpaid"));
        }
        if (me == null) throw new Fail(1001, "登录已失效，请重新登录");
        switch (op) {
            case "token":
                return login(me, false, "登录成功");
            case "realname":
                me.birth = checkId(need(s(in, "name"), "请输入真实姓名"), s(in, "idNumber"));
                me.visitor = false;
                return ok("实名认证成功", user(me, me.createdByToken));
            case "bind/phone":
                checkCode(s(in, "phone"), "", s(in, "code"));
                return bindPhone(me, s(in, "phone"));
            case "bind/onekey":
                return bindPhone(me, oneKeyPhone(s(in, "token")));
            case "bind/wechat": {
                String key = "wx:" + need(s(in, "code"), "微信授权失败");
                if (keys.containsKey(key) && keys.get(key) != me) throw new Fail(1007, "该微信已绑定其他账号");
                keys.put(key, me);
                me.weChat = true;
                return ok("绑定成功", user(me, false));
            }
            case "userinfo":
                return ok("", obj("goatAccount", me.account, "phone", me.phone == null ? "" : me.phone, "weChatBind", me.weChat,
                        "authStatus", me.birth == null ? 0 : 1));
            case "role": {
                Map<String, String> role = new HashMap<>();
                JsonObject ext = in.has("ext") && in.get("ext").isJsonObject() ? in.getAsJsonObject("ext") : new JsonObject();
                for (JsonObject o : new JsonObject[]{in, ext}) {
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) role.put(e.getKey(), e.getValue().getAsString());
                    }
                }
                roles.put(me.userId, role);
                return ok("", null);
            }
            case "order/create":
                return ok("", createOrder(me, in));
        }
        throw new Fail(404, "接口不存在");
    }

    /** 未实名 2000；未满8岁 2001；未成年单笔超限 2002、当月累计超限 2003（金额为分） */
    private JsonObject createOrder(Acc me, JsonObject in) {
        int amount = in.has("amount") ? in.get("amount").getAsInt() : 0;
        String month = LocalDate.now().toString().substring(0, 7), payWay = s(in, "payWay");
        if (amount <= 0) throw new Fail(3003, "订单金额不正确");
        if (me.birth == null) throw new Fail(2000, "请先完成实名认证");
        int age = Period.between(me.birth, LocalDate.now()).getYears(), total = amount;
        if (age < 8) throw new Fail(2001, "未满8周岁的用户暂不支持充值");
        for (JsonObject o : orders.values()) {
            if (o.get("user").getAsString().equals(me.userId + month)) total += o.get("amount").getAsInt();
        }
        if (age < 18 && amount > (age < 16 ? 5000 : 10000)) throw new Fail(2002, "单次充值金额超出限制");
        if (age < 18 && total > (age < 16 ? 20000 : 40000)) throw new Fail(2003, "本月充值金额超出限制");
        String orderId = "GO" + System.currentTimeMillis() + (++seq), sign = Integer.toHexString((orderId + amount).hashCode());
        Object data;
        if (payWay.equals("Wechat")) {
            data = obj("appid", "wxgoatsandbox", "partnerid", "1900000109", "prepayid", "wx" + orderId, "noncestr",
                    Long.toHexString(random.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "package", "Sign=WXPay", "sign", sign);
        } else if (payWay.equals("Alipay")) {
            data = "out_trade_no=" + orderId + "&total_amount=" + String.format("%.2f", amount / 100.0) + "&subject=" + s(in, "skuId") + "&sign=" + sign;
        } else if (payWay.equals("Now")) {
            data = "mhtOrderNo=" + orderId + "&mhtOrderAmt=" + amount + "&customData=" + s(in, "customData") + "&sign=" + sign;
        } else {
            throw new Fail(3002, "不支持的支付方式");
        }
        orders.put(orderId, obj("user", me.userId + month, "amount", amount));
        return obj("orderId", orderId, "pay_way_data", data);
    }

    private JsonObject byKey(String kind, String id) {
        Acc a = keys.get(kind + id);
        boolean create = a == null;
        if (create) {
            keys.put(kind + id, a = newAcc("goat"));
            if (kind.equals("phone:")) a.phone = id;
            a.weChat = kind.equals("wx:");
        }
        return login(a, create, "登录成功");
    }

    private JsonObject bindPhone(Acc me, String phone) {
        Acc other = keys.get("phone:" + phone);
        if (other != null && other != me) throw new Fail(1006, "该手机号已绑定其他账号");
        if (me.phone != null) keys.remove("phone:" + me.phone);
        keys.put("phone:" + (me.phone = phone), me);
        return ok("绑定成功", user(me, false));
    }

    /** 签发新 token：旧 token 失效，向旧 token 的 WebSocket 发 logout */
    private JsonObject login(Acc a, boolean create, String msg) {
        List<WebSocket> old = a.token == null ? null : sockets.remove(a.token);
        if (old != null) for (WebSocket ws : old) {
            ws.send(LOGOUT);
            ws.close(1000, "replaced");
        }
        tokens.remove(a.token);
        a.token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(a.token, a);
        a.createdByToken = create;
        return ok(msg, user(a, create));
    }

    private MockResponse ws(final String token) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (GoatServer.this) {
                    // 连上时 token 已失效（账号刚在别处登录）：立即下线
                    if (!tokens.containsKey(token)) {
                        ws.send(LOGOUT);
                        ws.close(1000, "replaced");
                        return;
                    }
                    sockets.computeIfAbsent(token, k -> new ArrayList<>()).add(ws);
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                synchronized (GoatServer.this) {
                    if (sockets.containsKey(token)) sockets.get(token).remove(ws);
                }
            }
        });
    }

    private Acc newAcc(String prefix) {
        Acc a = new Acc();
        a.userId = String.valueOf(10001 + seq++);
        a.account = prefix.equals("goat") || prefix.equals("visitor") ? prefix + a.userId : prefix;
        keys.put("acc:" + a.account, a);
        return a;
    }

    private JsonObject user(Acc a, boolean create) {
        return obj("userId", a.userId, "account", a.account, "token", a.token, "create", create, "authentication", a.birth != null,
                "visitor", a.visitor, "remainingTime", a.visitor ? Math.max(0, visitorSeconds - (System.currentTimeMillis() - a.created) / 1000) : 0);
    }

    private void checkCode(String phone, String purpose, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone + "|" + purpose))) throw new Fail(1009, "验证码错误");
        codes.remove(phone + "|" + purpose);
    }

    /** GB 11643 校验位，返回出生日期 */
    private static LocalDate checkId(String name, String id) {
        int sum = 0;
        for (int i = 0; i < 17 && id.length() == 18; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (id.matches("\\d{17}[0-9Xx]") && "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17))
                    && !birth.isAfter(LocalDate.now())) return birth;
        } catch (RuntimeException ignored) {
        }
        throw new Fail(1010, "身份证号码不正确");
    }

    /** 一键登录 token 代表本机号码：含 11 位号码时用它，否则由 token 算出 */
    private static String oneKeyPhone(String token) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("1\\d{10}").matcher(need(token, "一键登录授权失败"));
        return m.find() ? m.group() : String.format("1%010d", (token.hashCode() & 0x7fffffffL) * 4);
    }

    private static String need(String v, String msg) {
        if (v.isEmpty()) throw new Fail(1005, msg);
        return v;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    private static JsonObject ok(String msg, JsonElement data) {
        return obj("code", 0, "msg", msg, "data", data);
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], new Gson().toJsonTree(keyValues[i + 1]));
        return o;
    }
}
