/*
 * Real-name screen for an account that logged in without a real name. On a successful submission
 * it shows the server's message as a long toast. It then hands the user to CallbackManager as a
 * completed login and finishes the host activity if the fragment is still attached.
 */
package com.nortevan.sdk.ui.fgts.realname;

import android.widget.Toast;

import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcherSuccess;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.UiActionCallback;

/**
 * 登录后未实名的账号先实名，成功后完成登录
 */
public class LoginRealNameFgt extends BasicRealNameFgt {

    @Override
    public boolean hideLeftButton() {
        return true;
    }

    @Override
    protected GoatIDispatcherSuccess<GoatUser> getApiSuccessCallback() {
        return new GoatIDispatcherSuccess<GoatUser>() {
            @Override
            public void onSuccess(String msg, GoatUser user) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                CallbackManager.getInstance().doLoginSuccess(getActivity(), msg, new UiActionCallback() {
                    @Override
                    public void action() {
                        if (getActivity() != null) getActivity().finish();
                    }
                });
            }
        };
    }
}
