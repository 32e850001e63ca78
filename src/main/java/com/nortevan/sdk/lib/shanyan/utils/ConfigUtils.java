/*
 * Provides one shared success-only callback for one-key login. It closes the auth page, records
 * login analytics, and then completes login through CallbackManager.doLoginSuccess.
 */
package com.nortevan.sdk.lib.shanyan.utils;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcher;
import com.nortevan.interfaces.GoatIDispatcherSuccess;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.UiActionCallback;

public class ConfigUtils {
    /**
     * 一键登录成功：关闭授权页，按普通登录完成
     */
    public static GoatIDispatcher<GoatUser> apiSuccessCallback = new GoatIDispatcherSuccess<GoatUser>() {
        @Override
        public void onSuccess(String message, GoatUser user) {
            // trackLoginSuccess reads user.getUserId(), so user must be non-null.
            OneKeyLoginManager.getInstance().finishAuthActivity();
            PluginManager.getInstance().getCnPluginIDispatcher().trackLoginSuccess(GoatApi.mActivity, user);
            // The UI action is empty because the auth page has already been closed above.
            CallbackManager.getInstance().doLoginSuccess(GoatApi.mActivity, message, new UiActionCallback() {
                @Override
                public void action() {
                }
            });
        }
    };
}
