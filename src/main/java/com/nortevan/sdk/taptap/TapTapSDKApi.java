/*
 * Wraps TapLogin. enable checks the TAP_CLIENT_ID meta-data value, and initSDK passes that value
 * to TapLogin.init. login exchanges the TapTap access token with the server through
 * GoatHttpApi.tapTapLogin, and logout ends the TapTap session. The caller's callback gets the
 * server result, a -1 failure on cancel, or the library's exception.
 */
package com.nortevan.sdk.taptap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nortevan.base.utils.MetaData;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcher;
import com.nortevan.interfaces.GoatIDispatcherManager;
import com.nortevan.network.GoatHttpApi;
import com.taptap.sdk.TapLogin;

/**
 * TapTap 登录（需配置 TAP_CLIENT_ID）
 */
public class TapTapSDKApi {
    private static final TapTapSDKApi INSTANCE = new TapTapSDKApi();

    private TapTapSDKApi() {
    }

    public static TapTapSDKApi getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context) {
        return !TextUtils.isEmpty(MetaData.getInstance(context).getValue("TAP_CLIENT_ID"));
    }

    public void initSDK(Activity activity) {
        TapLogin.init(activity, MetaData.getInstance(activity).getValue("TAP_CLIENT_ID"));
    }

    /**
     * TapTap 授权后用其 access token 登录
     */
    public void login(final Activity activity, final GoatIDispatcher<GoatUser> callback) {
        TapLogin.login(activity, new TapLogin.Callback() {
            @Override
            public void onSuccess(String accessToken) {
                // The token goes straight to the server, and the caller's callback receives the
                // server result unchanged.
                GoatHttpApi.tapTapLogin(activity, accessToken, callback);
            }

            @Override
            public void onCancel() {
                // Cancelling maps to code -1 with a fixed message.
                GoatIDispatcherManager.getInstance().onFailure(callback, -1, "TapTap登录取消");
            }

            @Override
            public void onError(Exception e) {
                // The library's exception is passed on as-is.
                GoatIDispatcherManager.getInstance().onError(callback, e);
            }
        });
    }

    public void logout() {
        TapLogin.logout();
    }
}
