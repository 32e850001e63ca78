// Stand-in for ByteDance AppLog (not served by the registries here).
// Keeps what it receives in memory (for tests) and logs it through the config's ILogger.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AppLog {
    private static InitConfig config;
    private static String userUniqueID;
    private static int resumed;
    private static int paused;
    private static final List<String> events = new ArrayList<>();
    private static final List<JSONObject> eventParams = new ArrayList<>();

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.getAppId() + " channel=" + initConfig.getChannel());
    }

    public static void onResume(Context context) {
        resumed++;
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        paused++;
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
        log("userUniqueID=" + id);
    }

    /**
     * Events are only kept in memory and logged, while the real AppLog SDK reports them to its
     * server.
     */
    public static void onEventV3(String event, JSONObject params) {
        events.add(event);
        eventParams.add(params);
        log("event " + event + " " + params);
    }

    public static boolean isInited() {
        return config != null;
    }

    public static String getUserUniqueID() {
        return userUniqueID;
    }

    public static int getResumed() {
        return resumed;
    }

    public static int getPaused() {
        return paused;
    }

    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public static List<JSONObject> getEventParams() {
        return new ArrayList<>(eventParams);
    }

    /** 测试之间清空记录 */
    public static void reset() {
        config = null;
        userUniqueID = null;
        resumed = 0;
        paused = 0;
        events.clear();
        eventParams.clear();
    }

    private static void log(String msg) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().log(msg, null);
        }
    }
}
