/*
 * Builds a JSON POST for each server endpoint and sends it through one private post, which
 * resolves the path against the GOAT_SERVER_URL meta-data entry, adds the stored user's token and
 * enqueues the call on a shared OkHttpClient. post reads the envelope and turns data into None, a
 * raw JsonObject or a Gson-mapped bean. It saves any GoatUser to AccessUserStorage and any Cfg to
 * ConfigStorage, then hands the result to GoatIDispatcherManager. Endpoints that issue a new token
 * go through login, which closes the current WebSocket first and reopens it on failure while the
 * SDK still counts as logged in.
 */
package com.nortevan.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortevan.base.utils.MetaData;
import com.nortevan.bean.Cfg;
import com.nortevan.bean.GoatRole;
import com.nortevan.bean.GoatUser;
import com.nortevan.bean.GoatUserInfo;
import com.nortevan.bean.None;
import com.nortevan.interfaces.GoatIDispatcher;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.interfaces.GoatIDispatcherManager;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.network.storage.ConfigStorage;
import com.nortevan.sdk.GoatApi;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 服务端接口：地址取自 meta-data GOAT_SERVER_URL，POST JSON，请求头 Goat-Token 带已保存用户的 token。
 * 应答 {"code":0,"msg":"","data":{}}：code 非 0 走 onFailure，网络或解析异常走 onError，都在主线程送达。
 */
public class GoatHttpApi {
    /**
     * Package-private so that GoatWsApi opens its WebSocket on the same client, which shares its
     * connection pool and threads.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static void sendSms(Context context, String region, String phone, String purpose, GoatIDispatcher<None> cb) {
        // The None result means any data the server sends is discarded; the code never reaches the
        // app, so the user has to type it.
        post(context, "api/sms", body("region", region, "phone", phone, "purpose", purpose), None.class, cb);
    }

    public static void phoneLogin(Context context, String region, String phone, String code, GoatIDispatcher<GoatUser> cb) {
        login(context, "api/login/phone", body("region", region, "phone", phone, "code", code), cb);
    }

    public static void accountLogin(Context context, String account, String password, GoatIDispatcher<GoatUser> cb) {
        login(context, "api/login/account", body("account", account, "password", password), cb);
    }

    public static void visitor(Context context, GoatIDispatcher<GoatUser> cb) {
        // The body is empty; apart from the path, only a stored user's Goat-Token header reaches
        // the server.
        login(context, "api/login/visitor", new JsonObject(), cb);
    }

    public static void wechatLogin(Context context, String code, GoatIDispatcher<GoatUser> cb) {
        login(context, "api/login/wechat", body("code", code), cb);
    }

    public static void tapTapLogin(Context context, String tapToken, GoatIDispatcher<GoatUser> cb) {
        login(context, "api/login/taptap", body("token", tapToken), cb);
    }

    public static void oneKeyLogin(Context context, String token, GoatIDispatcher<GoatUser> cb) {
        login(context, "api/login/onekey", body("token", token), cb);
    }

    /** 用已保存用户的 token 换新 token；被拒时 onFailure */
    public static void accessToken(Context context, GoatIDispatcher<GoatUser> cb) {
        // Because the body is empty, the refresh depends only on the Goat-Token header; when no
        // user is stored, no header is sent.
        login(context, "api/token", new JsonObject(), cb);
    }

    public static void realName(Context context, String name, String idNumber, GoatIDispatcher<GoatUser> cb) {
        // Real-name and bind calls use post directly, not login, so the WebSocket stays open; post
        // still saves the GoatUser they return.
        post(context, "api/realname", body("name", name, "idNumber", idNumber), GoatUser.class, cb);
    }

    public static void bindPhone(Context context, String region, String phone, String code, GoatIDispatcher<GoatUser> cb) {
        post(context, "api/bind/phone", body("region", region, "phone", phone, "code", code), GoatUser.class, cb);
    }

    public static void bindWechat(Context context, String code, GoatIDispatcher<GoatUser> cb) {
        post(context, "api/bind/wechat", body("code", code), GoatUser.class, cb);
    }

    public static void oneKeyBind(Context context, String token, GoatIDispatcher<GoatUser> cb) {
        post(context, "api/bind/onekey", body("token", token), GoatUser.class, cb);
    }

    public static void cnChangePassword(Context context, String phone, String newPwd, String code, GoatIDispatcher<None> cb) {
        // The result is None, so only success or failure reaches the caller.
        post(context, "api/password", body("phone", phone, "newPwd", newPwd, "code", code), None.class, cb);
    }

    public static void getUserInfo(Context context, GoatIDispatcher<GoatUserInfo> cb) {
        post(context, "api/userinfo", new JsonObject(), GoatUserInfo.class, cb);
    }

    /** 成功时存入 ConfigStorage */
    public static void config(Context context, GoatIDispatcher<Cfg> cb) {
        post(context, "api/config", new JsonObject(), Cfg.class, cb);
    }

    public static void updateApp(Context context, GoatIDispatcher<JsonObject> cb) {
        // The result is the raw data object, or an empty object when data is missing or is not an
        // object.
        post(context, "api/update", new JsonObject(), JsonObject.class, cb);
    }

    public static void adPositions(Context context, GoatIDispatcher<JsonObject> cb) {
        post(context, "api/ads", new JsonObject(), JsonObject.class, cb);
    }

    public static void gameRole(Context context, GoatRole role, HashMap<String, String> ext, GoatIDispatcher<None> cb) {
        JsonObject body = body("serverId", role.getServerId(), "serverName", role.getServerName(), "roleId", role.getRoleId(),
                "roleName", role.getRoleName(), "roleLevel", role.getRoleLevel());
        // A null ext becomes {}, so the body always contains an ext object, and each entry becomes
        // a string property.
        body.add("ext", GSON.toJsonTree(ext == null ? new HashMap<String, String>() : ext));
        post(context, "api/role", body, None.class, cb);
    }

    /** data: {"orderId", "pay_way_data"} */
    public static void createOrder(Context context, String skuId, int amount, String currency, String serverId, String serverName,
                                   String roleId, String roleName, String cpOrderId, String ext, String payWay, String customData,
                                   GoatIDispatcher<JsonObject> cb) {
        JsonObject body = body("skuId", skuId, "currency", currency, "serverId", serverId, "serverName", serverName,
                "roleId", roleId, "roleName", roleName, "cpOrderId", cpOrderId, "ext", ext, "payWay", payWay, "customData", customData);
        // amount is added on its own because body only takes strings, so 600 is sent as the number
        // 600, not "600".
        body.addProperty("amount", amount);
        post(context, "api/order/create", body, JsonObject.class, cb);
    }

    /** data: {"orderId", "status"} */
    public static void queryOrder(Context context, String orderId, GoatIDispatcher<JsonObject> cb) {
        post(context, "api/order/query", body("orderId", orderId), JsonObject.class, cb);
    }

    /**
     * Pairs consecutive arguments as key and value: ("a","1","b","2") gives {"a":"1","b":"2"}. A
     * null value becomes JSON null. An odd count makes the last key read past the array and throw
     * ArrayIndexOutOfBoundsException on the caller's thread.
     */
    private static JsonObject body(String... keyValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return body;
    }

    /**
     * 签发新 token 的请求：先关闭旧会话的 WebSocket，服务端发给它的下线消息不影响新会话；
     * 请求失败而旧会话仍在登录时重新连上
     */
    private static void login(final Context context, String path, JsonObject body, final GoatIDispatcher<GoatUser> cb) {
        GoatWsApi.close();
        final GoatIDispatcherManager manager = GoatIDispatcherManager.getInstance();
        post(context, path, body, GoatUser.class, new GoatIDispatcherCallback<GoatUser>() {
            @Override
            public void onSuccess(String message, GoatUser user) {
                // No socket is opened here on success; post has already saved the new user, so a
                // later wsLoginOut uses the new token.
                manager.onSuccess(cb, message, user);
            }

            @Override
            public void onFailure(int code, String message) {
                // wsLoginOut reopens the socket for the stored user, which is still the old one
                // because post saves a user only on success.
                if (GoatApi.IS_LOGIN_STATE) GoatWsApi.wsLoginOut(context);
                manager.onFailure(cb, code, message);
            }

            @Override
            public void onError(Exception e) {
                if (GoatApi.IS_LOGIN_STATE) GoatWsApi.wsLoginOut(context);
                manager.onError(cb, e);
            }
        });
    }

    private static <T> void post(Context context, String path, JsonObject body, final Class<T> type, final GoatIDispatcher<T> cb) {
        // Only the application context is kept for the asynchronous callback, so no Activity is
        // held while the request runs.
        final Context app = context.getApplicationContext();
        final GoatIDispatcherManager manager = GoatIDispatcherManager.getInstance();
        String base = MetaData.getInstance(app).getValue("GOAT_SERVER_URL");
        // HttpUrl.parse returns null for a malformed or non-http(s) URL, so both a missing and a
        // bad entry end in onError before any request is made.
        HttpUrl url = base == null ? null : HttpUrl.parse(base);
        if (url == null) {
            manager.onError(cb, new IllegalStateException("GOAT_SERVER_URL 未配置"));
            return;
        }
        // resolve follows URL rules: a base ending in .../v1/ turns api/sms into .../v1/api/sms,
        // while a base ending in .../v1 without the slash replaces v1 and gives .../api/sms.
        Request.Builder request = new Request.Builder().url(url.resolve(path)).post(RequestBody.create(body.toString(), JSON));
        // The token is read when the request is sent, so a request made right after a login
        // carries the token that login saved.
        GoatUser user = AccessUserStorage.getAuthUser(app);
        if (user != null && user.getToken() != null) {
            request.header("Goat-Token", user.getToken());
        }
        // OkHttp runs these callbacks on its own worker thread; the manager moves every outcome to
        // the main thread.
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                manager.onError(cb, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        // Non-2xx statuses become an IOException, so they reach onError, not
                        // onFailure; a 502 reports "HTTP 502".
                        throw new IOException("HTTP " + response.code());
                    }
                    // A body that is not a JSON object, including an empty one, makes
                    // getAsJsonObject throw IllegalStateException, and a missing code field causes
                    // a NullPointerException; the catch below routes both to onError.
                    JsonObject answer = JsonParser.parseString(responseBody.string()).getAsJsonObject();
                    int code = answer.get("code").getAsInt();
                    String msg = answer.has("msg") ? answer.get("msg").getAsString() : "";
                    // Any non-zero code counts as a server rejection and skips reading data and
                    // saving anything.
                    if (code != 0) {
                        manager.onFailure(cb, code, msg);
                        return;
                    }
                    JsonElement data = answer.get("data");
                    T result;
                    if (type == None.class) {
                        // None ignores data completely, even when the server sends some.
                        result = type.cast(new None());
                    } else if (type == JsonObject.class) {
                        result = type.cast(data != null && data.isJsonObject() ? data : new JsonObject());
                    } else {
                        // Gson maps data onto the bean's fields by name; missing or null data
                        // yields a null result, which is then delivered as a success with null
                        // data and nothing saved.
                        result = GSON.fromJson(data, type);
                    }
                    // Because the user is saved before onSuccess is posted, the caller's callback
                    // and any request it starts already use the new token.
                    if (result instanceof GoatUser) { // 登录、刷新、绑定、实名：先保存用户
                        AccessUserStorage.save(app, (GoatUser) result);
                    } else if (result instanceof Cfg) {
                        ConfigStorage.setCfg((Cfg) result);
                    }
                    manager.onSuccess(cb, msg, result);
                } catch (Exception e) {
                    // Failures while parsing or saving go to onError; the dispatcher itself runs
                    // later on the main thread, outside this try.
                    manager.onError(cb, e);
                }
            }
        });
    }
}
