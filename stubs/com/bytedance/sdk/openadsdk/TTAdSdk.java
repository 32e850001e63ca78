// Stand-in for the ByteDance / Pangle ad SDK (TTAdSdk): records its initialisation only.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {
    private static boolean debug;
    private static boolean initSuccess;

    public static void init(Context context, String appId, boolean debug) {
        TTAdSdk.debug = debug;
        TTAdSdk.initSuccess = context != null && !TextUtils.isEmpty(appId);
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean isDebug() {
        return debug;
    }
}
