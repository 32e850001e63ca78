/*
 * Lets a user reset their password by phone, using a phone number, an SMS code and a new password
 * entered twice. The get-code button sends a change-type SMS for the phone and, on success, starts
 * the code view's countdown; both success and failure are tracked as events. The confirm button
 * validates the fields in order, stopping at the first problem, then submits phone, new password
 * and code. After success it shows a toast, logs out through the SDK, notifies the host's listener
 * and finishes the activity. A phone passed in the fragment arguments is filled in and locked.
 */
package com.nortevan.sdk.ui.fgts.usercenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevan.base.reflection.Resource;
import com.nortevan.bean.None;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.interfaces.GoatIDispatcherManager;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.callback.GoatIDispatcherWithLoading;
import com.nortevan.open.interfaces.GoatListener;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.R;
import com.nortevan.sdk.ui.fgts.BasicFgt;
import com.nortevan.sdk.view.GoatIconEditText;
import com.nortevan.sdk.view.GoatVerifiedCodeView;

public class ChangePwdFgt extends BasicFgt {

    /**
     * Country calling code sent with the SMS request; the change-password request itself takes no
     * region.
     */
    private final String cnRegion = "86";

    private GoatIconEditText mIetPhone;
    private GoatVerifiedCodeView mVerifiedCodeView;
    private GoatIconEditText mNewPwd;
    private GoatIconEditText mNewPwdAgain;
    private TextView mBtnConfirmLogin;

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "goat_view_change_pwd");
    }

    @Override
    protected void initView() {
        super.initView();

        mIetPhone = findViewById(Resource.getId(getActivity(), "iet_phone_login"), GoatIconEditText.class);
        mVerifiedCodeView = findViewById(Resource.getId(getActivity(), "vcv_login"), GoatVerifiedCodeView.class);
        mNewPwd = findViewById(Resource.getId(getActivity(), "iet_new_pwd"), GoatIconEditText.class);
        mNewPwdAgain = findViewById(Resource.getId(getActivity(), "iet_new_pwd_again"), GoatIconEditText.class);
        mBtnConfirmLogin = findViewById(Resource.getId(getActivity(), "btn_confirm_login"), TextView.class);
        setOnClickListener(mBtnConfirmLogin);
        mVerifiedCodeView.setOnGetCodeViewClick(this);

        // If the arguments carry a non-empty phone, the field is filled and made read-only so the
        // code and reset apply to that number; with no arguments or an empty value the field stays
        // editable.
        if (getArguments() != null) {
            String phone = getArguments().getString("phone");
            if (!TextUtils.isEmpty(phone)) {
                mIetPhone.setText(phone);
                mIetPhone.setEditTextEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The get-code button's id comes from the code view at runtime, so it is compared here
        // rather than against an R.id constant.
        if (id == getVerifiedCodeViewBtnId()) {
            // Only the phone is needed to request a code; no SMS is sent for an empty field.
            if (mIetPhone.emptyContent()) {
                toastMsg(R.string.goat_hint_empty_phone);
                return;
            }

            GoatHttpApi.sendSms(activity, cnRegion, mIetPhone.getContent(), "change", new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherCallback<None>() {

                @Override
                public void onSuccess(String msg, None none) {
                    PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(), "send_sms_success");
                    // The countdown starts only after the server accepts the request, so a failed
                    // send does not start it.
                    mVerifiedCodeView.startCountdown();
                }

                @Override
                public void onFailure(int errorCode, String errorDesc) {
                    PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(), "send_sms_error");
                }

                @Override
                public void onError(Exception e) {
                    PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(), "send_sms_error");
                }
            }));
        } else if (v.getId() == R.id.btn_confirm_login) {
            if (mIetPhone.emptyContent()) {
                toastMsg(R.string.goat_hint_empty_phone);
                return;
            }

            if (mVerifiedCodeView.emptyContent()) {
                toastMsg(R.string.goat_hint_empty_code);
                return;
            }

            if (mNewPwd.emptyContent()) {
                toastMsg(R.string.goat_input_new_psw);
                return;
            }

            if (mNewPwdAgain.emptyContent()) {
                toastMsg(R.string.goat_input_new_psw_again);
                return;
            }

            // Compared only after both fields are non-empty; for example "abc1" and "abc2" stop
            // here with the inconsistent-password toast.
            if (!mNewPwd.getContent().equals(mNewPwdAgain.getContent())) {
                toastMsg(R.string.goat_new_psw_inconsistent);
                return;
            }


            // Argument order is phone, new password, then code; mNewPwdAgain is passed, and it
            // equals mNewPwd after the check above.
            GoatHttpApi.cnChangePassword(activity, mIetPhone.getContent(), mNewPwdAgain.getContent(), mVerifiedCodeView.getContent(), new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherCallback<None>() {

                @Override
                public void onSuccess(String msg, None none) {
                    Toast.makeText(getActivity(), "修改密码成功，请重新登录", Toast.LENGTH_LONG).show();

                    // A changed password invalidates the session, so log out and close
                    GoatApi.getInstance().logout(activity, new GoatIDispatcherCallback<None>() {
                        @Override
                        public void onSuccess(String msg, None none) {
                            // The host app's listener is told of the logout only when one is
                            // registered, and only after the SDK logout succeeds; on a failed
                            // logout the activity stays open.
                            GoatListener goatListener = GoatIDispatcherManager.getInstance().getGoatListener();
                            if (goatListener != null) {
                                goatListener.logout();
                            }
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorDesc) {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String errorDesc) {

                }

                @Override
                public void onError(Exception e) {

                }
            }));
        } else if (v.getId() == R.id.btn_header_back) {
            // Back only pops this fragment off the stack and leaves the activity open.
            popFragmentFromStack();
        }
    }

    private int getVerifiedCodeViewBtnId() {
        // A null code view yields 0 instead of throwing, so the id comparison in onClick can still
        // run.
        if (mVerifiedCodeView == null) {
            return 0;
        }
        return mVerifiedCodeView.getButtonId();
    }

    @Override
    public boolean hideLeftButton() {
        return false;
    }
}
