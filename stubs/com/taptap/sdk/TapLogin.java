// Stand-in for the TapTap login SDK. There is no TapTap app here: the account signed in on the
// device is set with setAccount (tests, example); none set means the player cancels.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class TapLogin {
    public interface Callback {
        void onSuccess(String accessToken);

        void onCancel();

        void onError(Exception e);
    }

    private static String clientId;
    private static String account;
    private static String accessToken;

    public static void init(Context context, String clientId) {
        TapLogin.clientId = clientId;
    }

    public static void setAccount(String account) {
        TapLogin.account = account;
    }

    public static void login(Activity activity, Callback callback) {
        if (TextUtils.isEmpty(clientId)) {
            callback.onError(new IllegalStateException("TapTap SDK not initialised"));
        } else if (TextUtils.isEmpty(account)) {
            callback.onCancel();
        } else {
            accessToken = "tap-" + account + "-" + UUID.randomUUID().toString().substring(0, 8);
            callback.onSuccess(accessToken);
        }
    }

    /** The signed-in player's token; null after logout. */
    public static String getCurrentAccessToken() {
        return accessToken;
    }

    public static void logout() {
        accessToken = null;
    }
}
