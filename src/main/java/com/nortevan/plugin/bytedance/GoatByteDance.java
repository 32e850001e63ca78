/*
 * Thin static bridge between the host SDK and the AppLog analytics library. enable checks that the
 * TT_APP_ID and TT_CHANNEL values from MetaData are both present, and init builds an InitConfig
 * from those same two values and starts AppLog. The lifecycle and user-ID methods forward straight
 * to AppLog, and the track methods forward to the TrackEvent singleton.
 */
package com.nortevan.plugin.bytedance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.nortevan.base.utils.MetaData;
import com.nortevan.plugin.bytedance.analytics.TrackEvent;

public class GoatByteDance {

    public static final String TAG = "plugin-toutiao";

    /**
     * Checks TT_APP_ID before TT_CHANNEL. It returns false and logs an error naming the first key
     * that is empty. It returns true only when both values are non-empty, and TextUtils.isEmpty
     * treats null and "" alike.
     */
    public static boolean enable(Context context) {
        if(TextUtils.isEmpty(MetaData.getInstance(context).getValue("TT_APP_ID"))) {
            Log.e(TAG, "TT_APP_ID" + "不能为空");
            return false;
        }
        if(TextUtils.isEmpty(MetaData.getInstance(context).getValue("TT_CHANNEL"))) {
            Log.e(TAG, "TT_CHANNEL" + "不能为空");
            return false;
        }
        return true;
    }

    /**
     * Reads the same two values that enable checks, so calling enable first tells whether they
     * exist. Every option is set on the config before AppLog.init receives it.
     */
    public static void init(Context context, boolean isTest) {
        InitConfig config = new InitConfig(MetaData.getInstance(context).getValue("TT_APP_ID"),
                MetaData.getInstance(context).getValue("TT_CHANNEL"));
        config.setUriConfig(0);
        // Routes AppLog's own log output to Logcat at debug level under TAG.
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable t) {
                // When a throwable is given, it is logged with s (its own message may be null).
                if (t != null) {
                    Log.d(TAG, s, t);
                } else {
                    Log.d(TAG, s);
                }
            }
        });
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        AppLog.init(context, config);
    }

    public static void onResume(Activity activity) {
        AppLog.onResume(activity);
    }
    public static void onPause(Activity activity) {
        AppLog.onPause(activity);
    }

    public static void setUniqueId(String uniqueId) {
        AppLog.setUserUniqueID(uniqueId);
    }

    /**
     * Arguments pass through unchanged and in the same order.
     */
    public static void trackRevenueEvent(String orderNub, String productName, String currentType, int count, String userId) {
        TrackEvent.getInstance().trackRevenueEvent(orderNub, productName, currentType, count, userId);
    }

    public static void trackRegisterEvent(String method) {
        TrackEvent.getInstance().trackRegisterEvent(method);
    }

    public static void trackCreateRoleEvent(String method) {
        TrackEvent.getInstance().trackCreateRoleEvent(method);
    }

    public static void trackEvent(String params) {
        TrackEvent.getInstance().trackEvent(params);
    }
}
