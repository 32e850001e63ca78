// Stand-in for the ShanYan (创蓝闪验) one-key login SDK's OneKeyLoginManager. There is no SIM card
// here: the phone number the operator would report is set with setPhoneNumber (tests, example).
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class OneKeyLoginManager {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_FAILURE = 1023;

    public interface InitListener {
        void getInitStatus(int code, String result);
    }

    public interface OneKeyLoginListener {
        /** code CODE_SUCCESS: result is the login token */
        void getOneKeyLoginStatus(int code, String result);
    }

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private String appId;
    private String phoneNumber;
    private boolean authPageOpen, debug;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.appId = appId;
        boolean ok = !TextUtils.isEmpty(appId);
        listener.getInitStatus(ok ? 1022 : CODE_FAILURE, ok ? "初始化成功" : "appId为空");
    }

    /** Test mode (the SDK's debug log). */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /** The number of the SIM card; null means none (one-key login then fails). */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** Opens the auth page; "agreeing" on it yields a token made from the SIM's number. */
    public void openLoginAuth(OneKeyLoginListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.getOneKeyLoginStatus(CODE_FAILURE, "未初始化");
        } else if (TextUtils.isEmpty(phoneNumber)) {
            listener.getOneKeyLoginStatus(CODE_FAILURE, "获取手机号失败");
        } else {
            authPageOpen = true;
            listener.getOneKeyLoginStatus(CODE_SUCCESS,
                    "sy-" + phoneNumber + "-" + UUID.randomUUID().toString().substring(0, 8));
        }
    }

    public boolean isAuthPageOpen() {
        return authPageOpen;
    }

    public void finishAuthActivity() {
        authPageOpen = false;
    }
}
