/*
 * Login screen that validates a phone-and-code or account-and-password form, or starts WeChat or
 * TapTap authorization, and sends each one to its login request. All four paths wrap the same
 * handler from loginCallback in a loading dispatcher. As a result, every successful login is
 * tracked by the plugin, reported through CallbackManager, and then closes the host activity.
 * Clicks this class does not handle fall through to AuthFgt.
 */
package com.nortevan.sdk.ui.fgts.auth;

import android.view.View;

import com.nortevan.base.reflection.Resource;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcherSuccess;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.callback.GoatIDispatcherWithLoading;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.R;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.UiActionCallback;
import com.nortevan.sdk.taptap.TapTapSDKApi;
import com.nortevan.sdk.wxapi.WxApi;

/**
 * 登录页：手机号+验证码、账号+密码、微信、TapTap
 */
public class LoginFgt extends AuthFgt {

    @Override
    public int title(int uiMode) {
        // Titles the screen by the current mode. Account mode gets the account title, and any
        // other mode gets the phone title.
        return Resource.getStringId(getActivity(), uiMode == UI_MODE_ACCOUNT ? "goat_login_by_account" : "goat_login_by_phone");
    }

    /**
     * 切换按钮显示另一种登录方式的图标
     */
    @Override
    public int drawable(int uiMode) {
        return Resource.getDrawable(getActivity(), uiMode == UI_MODE_ACCOUNT ? "goat_login_phone" : "goat_login_account");
    }

    @Override
    public boolean hideLeftButton() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm_login) {
            // The agreement box is checked before any field. An unchecked box gives only the
            // agreement hint, even when every field is empty.
            if (!mCbAgreeScheme.isChecked()) {
                toastMsg(Resource.getStringId(getActivity(), "goat_hint_empty_agree"));
            } else if (mCurrentUiMode == UI_MODE_ACCOUNT) {
                // Account mode checks the account before the password. Only the first empty field
                // is reported.
                if (mIetAccount.emptyContent()) {
                    toastMsg(Resource.getStringId(getActivity(), "goat_hint_empty_account"));
                } else if (mIetPsw.emptyContent()) {
                    toastMsg(Resource.getStringId(getActivity(), "goat_hint_empty_psw"));
                } else {
                    GoatHttpApi.accountLogin(getActivity(), mIetAccount.getContent(), mIetPsw.getContent(),
                            new GoatIDispatcherWithLoading<>(activity, loginCallback()));
                }
            } else if (mIetPhone.emptyContent()) {
                // Any mode other than account is treated as phone mode: the phone number is
                // checked first, then the code in the code view.
                toastMsg(Resource.getStringId(getActivity(), "goat_hint_empty_phone"));
            } else if (mVerifiedCodeView.emptyContent()) {
                toastMsg(Resource.getStringId(getActivity(), "goat_hint_empty_code"));
            } else {
                GoatHttpApi.phoneLogin(getActivity(), cnRegion, mIetPhone.getContent(), mVerifiedCodeView.getContent(),
                        new GoatIDispatcherWithLoading<>(activity, loginCallback()));
            }
        } else if (id == R.id.btn_wechat_login) {
            WxApi.getInstance().login(activity, new WxApi.WxLoginSuccessCallback() {
                @Override
                public void authCode(String code) {
                    // The WeChat authorization code is exchanged for a user through the same
                    // success handler that the form logins use.
                    GoatHttpApi.wechatLogin(activity, code, new GoatIDispatcherWithLoading<>(activity, loginCallback()));
                }

                @Override
                public void failure(int errCode) {
                    // WXEntryActivity已提示
                }
            });
        } else if (id == R.id.btn_taptap_login) {
            TapTapSDKApi.getInstance().login(activity, new GoatIDispatcherWithLoading<>(activity, loginCallback()));
        } else {
            // Ids not handled here go to AuthFgt. This includes btn_goat_login, which the tests
            // use to switch the screen to account mode.
            super.onClick(v);
        }
    }

    /**
     * 各种登录方式成功后的统一处理
     */
    private GoatIDispatcherSuccess<GoatUser> loginCallback() {
        return new GoatIDispatcherSuccess<GoatUser>() {
            @Override
            public void onSuccess(String message, GoatUser goatUser) {
                // Tracking runs before the game is told, for every login path that uses this
                // handler.
                PluginManager.getInstance().getCnPluginIDispatcher().trackLoginSuccess(getActivity(), goatUser);
                CallbackManager.getInstance().doLoginSuccess(getActivity(), message, new UiActionCallback() {
                    @Override
                    public void action() {
                        // getActivity() is null once the fragment is detached, so the finish is
                        // skipped rather than throwing when the answer comes late.
                        if (getActivity() != null) getActivity().finish();
                    }
                });
            }
        };
    }
}
