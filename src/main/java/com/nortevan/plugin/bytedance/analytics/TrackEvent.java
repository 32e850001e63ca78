/*
 * Each public method maps its arguments to an event name and flat key/value pairs. send builds a
 * JSONObject from those pairs and passes it to AppLog.onEventV3.
 */
package com.nortevan.plugin.bytedance.analytics;

import android.util.Log;

import com.bytedance.applog.AppLog;
import com.nortevan.plugin.bytedance.GoatByteDance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条统计事件，经 AppLog.onEventV3 上报
 */
public class TrackEvent {
    private static final TrackEvent INSTANCE = new TrackEvent();

    public static TrackEvent getInstance() {
        return INSTANCE;
    }

    /**
     * 付费
     */
    public void trackRevenueEvent(String orderNub, String productName, String currentType, int count, String userId) {
        // Sends "purchase" with order_id, product_name, currency, count and user_id; count is
        // added as an int.
        send("purchase", "order_id", orderNub, "product_name", productName, "currency", currentType,
                "count", count, "user_id", userId);
    }

    /**
     * 注册
     */
    public void trackRegisterEvent(String method) {
        send("register", "method", method);
    }

    /**
     * 创建角色
     */
    public void trackCreateRoleEvent(String method) {
        send("create_role", "method", method);
    }

    public void trackEvent(String name) {
        send(name);
    }

    /** keyValues: 键, 值, 键, 值 ... */
    private void send(String name, Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            // The bound i + 1 < length drops a trailing key with no value: ("a", 1, "b") puts only
            // a=1.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Every even-position argument must be a String, or this cast throws.
                params.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.d(GoatByteDance.TAG, "事件参数异常：" + e.getMessage());
        }
        AppLog.onEventV3(name, params);
    }
}
