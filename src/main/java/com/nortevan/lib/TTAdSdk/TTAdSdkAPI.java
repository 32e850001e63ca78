/*
 * Gates and starts the ad SDK using the TT_AD_APP_ID meta-data entry. enable reports whether that
 * entry is non-empty; init reads the entry again and passes it to TTAdSdk.init without checking
 * it.
 */
package com.nortevan.lib.TTAdSdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.nortevan.base.utils.MetaData;

/**
 * 广告模块（需配置 TT_AD_APP_ID）
 */
public class TTAdSdkAPI {
    private static final TTAdSdkAPI INSTANCE = new TTAdSdkAPI();

    private TTAdSdkAPI() {
    }

    public static TTAdSdkAPI getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context) {
        return !TextUtils.isEmpty(MetaData.getInstance(context).getValue("TT_AD_APP_ID"));
    }

    public void init(Application application, boolean isTest) {
        TTAdSdk.init(application, MetaData.getInstance(application).getValue("TT_AD_APP_ID"), isTest);
    }
}
