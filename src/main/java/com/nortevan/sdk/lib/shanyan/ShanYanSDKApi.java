/*
 * Wraps OneKeyLoginManager. enable checks the SY_APP_ID meta-data value, and initSDK starts the
 * library with that id and a debug flag. openLoginAuth shows the auth page and sends the returned
 * token to GoatHttpApi for either login or phone binding. Results reach a LoginCallback. Every
 * failure path closes the auth page, while success leaves closing it to the callback.
 */
package com.nortevan.sdk.lib.shanyan;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.nortevan.base.utils.MetaData;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.callback.GoatIDispatcherWithLoading;
import com.nortevan.sdk.lib.shanyan.callback.LoginCallback;

/**
 * 闪验一键登录（需配置 SY_APP_ID）
 */
public class ShanYanSDKApi {
    private static final String TAG = "ShanYanSDKApi";
    private static final ShanYanSDKApi INSTANCE = new ShanYanSDKApi();

    private ShanYanSDKApi() {
    }

    public static ShanYanSDKApi getInstance() {
        return INSTANCE;
    }

    public boolean enable(Context context) {
        // An empty or missing SY_APP_ID value means one-key login is off.
        return !TextUtils.isEmpty(MetaData.getInstance(context).getValue("SY_APP_ID"));
    }

    public void initSDK(Context context, boolean isTest) {
        // Debug is set before init so the init run uses it.
        OneKeyLoginManager.getInstance().setDebug(isTest);
        OneKeyLoginManager.getInstance().init(context, MetaData.getInstance(context).getValue("SY_APP_ID"),
                new OneKeyLoginManager.InitListener() {
                    @Override
                    public void getInitStatus(int code, String result) {
                        // Only logs the status; an init failure does not stop later openLoginAuth
                        // calls.
                        Log.d(TAG, "闪验初始化(isTest=" + isTest + ")：" + code + "，" + result);
                    }
                });
    }

    /**
     * 打开一键登录页，拿到 token 后登录或绑定手机
     */
    public void openLoginAuth(final Activity activity, final boolean isBind, final LoginCallback callback) {
        OneKeyLoginManager.getInstance().openLoginAuth(new OneKeyLoginManager.OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                // Any code other than CODE_SUCCESS closes the page and reports the library's own
                // code and result text.
                if (code != OneKeyLoginManager.CODE_SUCCESS) {
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                    callback.onLoginFailure(code, result);
                    return;
                }
                // Shared by both branches; server failure and error both close the auth page
                // before reporting.
                GoatIDispatcherCallback<GoatUser> cb = new GoatIDispatcherCallback<GoatUser>() {
                    @Override
                    public void onSuccess(String message, GoatUser user) {
                        callback.onLoginSuccess(message, user);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                        callback.onLoginFailure(code, message);
                    }

                    @Override
                    public void onError(Exception e) {
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                        callback.onLoginError(e);
                    }
                };
                // On success result carries the token. It goes to oneKeyBind when isBind is true
                // and to oneKeyLogin otherwise, each wrapped in GoatIDispatcherWithLoading bound
                // to the activity.
                if (isBind) {
                    GoatHttpApi.oneKeyBind(activity, result, new GoatIDispatcherWithLoading<>(activity, cb));
                } else {
                    GoatHttpApi.oneKeyLogin(activity, result, new GoatIDispatcherWithLoading<>(activity, cb));
                }
            }
        });
    }
}
