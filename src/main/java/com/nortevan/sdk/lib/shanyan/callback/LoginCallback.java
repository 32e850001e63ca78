/*
 * Receives the outcome of ShanYanSDKApi.openLoginAuth: the server's user, a failure code with
 * message, or an exception.
 */
package com.nortevan.sdk.lib.shanyan.callback;

import com.nortevan.bean.GoatUser;

/**
 * 一键登录/绑定结果
 */
public interface LoginCallback {
    void onLoginSuccess(String message, GoatUser user);

    void onLoginFailure(int code, String message);

    void onLoginError(Exception e);
}
