/*
 * Turns the inherited phone-and-code authentication screen into a phone-binding form. initView
 * reuses the parent's setup, hides the alternative login section and adds a 30 dp bottom margin to
 * the normal login block. On the confirm button the click handler checks the agreement box and
 * both fields, sends the phone and code to the bind endpoint behind a loading dispatcher, records
 * a success event, and lets the bind-success callback close the hosting activity. Any other click
 * goes to the parent handler.
 */
package com.nortevan.sdk.ui.fgts.usercenter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortevan.base.reflection.Resource;
import com.nortevan.base.utils.Utils;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcherSuccess;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.callback.GoatIDispatcherWithLoading;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.R;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.UiActionCallback;
import com.nortevan.sdk.ui.fgts.auth.AuthFgt;

public class BindPhoneFgt extends AuthFgt {

    @Override
    public int title(int uiMode) {
        return Resource.getStringId(getActivity(), "goat_bind_by_phone");
    }

    @Override
    protected void initView() {
        super.initView();
        // Hiding the alternative login section leaves only the phone and code fields on this
        // screen.
        View otherLoginType = findViewById(Resource.getId(getActivity(), "goat_other_login_type"), ConstraintLayout.class);
        setVisibility(View.GONE, otherLoginType);
        LinearLayout linNormalLogin = findViewById(Resource.getId(getActivity(), "lin_normal_login"), LinearLayout.class);
        // Only the bottom margin changes: 30 dp is converted to pixels for the current display
        // density, and left, top and right are set to 0.
        Utils.setMargins(linNormalLogin, 0, 0, 0, Utils.getPixelsFromDp(getActivity(), 30));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm_login) {
            // Checks run in this order and report only the first missing one: agreement, then
            // phone, then code.
            if (!mCbAgreeScheme.isChecked()) {
                toastMsg(Resource.getStringId(getActivity(), "goat_hint_empty_agree"));
            }else if (mIetPhone.emptyContent()) {
                toastMsg(Resource.getStringId(getActivity(), "goat_hint_empty_phone"));
            } else if (mVerifiedCodeView.emptyContent()) {
                toastMsg(Resource.getStringId(getActivity(), "goat_hint_empty_code"));
            } else {
                String phone = mIetPhone.getContent();
                String code = mVerifiedCodeView.getContent();
                // The region code is fixed at cnRegion, and no region selector is read here.
                GoatHttpApi.bindPhone(getActivity(), cnRegion, phone, code, new GoatIDispatcherWithLoading<>(getActivity(), new GoatIDispatcherSuccess<GoatUser>() {

                    @Override
                    public void onSuccess(String msg, GoatUser goatUser) {
                        // The event is recorded before the bind-success callback runs, so it is
                        // logged even though the activity may then be closed.
                        PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(), "visitor_bind_success");
                        CallbackManager.getInstance().doBindSuccess(getActivity(), msg, new UiActionCallback() {
                            @Override
                            public void action() {
                                // The fragment can be detached by the time the callback runs,
                                // making getActivity return null, so finish is only called on a
                                // live activity.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }));
            }
        } else {
            // Any view id other than the confirm button is handled by the parent class.
            super.onClick(v);
        }
    }

    @Override
    public boolean hideLeftButton() {
        return false;
    }

    @Override
    public boolean isBinding() {
        // Returning true marks this screen as a binding flow for the parent class; title supplies
        // the bind-by-phone string and drawable returns 0 as its resource id.
        return true;
    }

    @Override
    public int drawable(int uiMode) {
        return 0;
    }
}
