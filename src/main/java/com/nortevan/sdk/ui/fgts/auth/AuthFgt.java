/*
 * Shared login and bind screen that toggles between a phone-code form and an account-password form
 * and also offers WeChat, TapTap and visitor options. initView finds the views, hides the options
 * that are unavailable, builds the clickable agreement text and applies the starting mode from the
 * switchLoginMode intent extra. mCurrentUiMode is the state that the Goat login button and
 * switchLoginMode read and update. Subclasses supply the button text and icon for each mode
 * through title and drawable, and can turn on binding mode through isBinding. onClick sends the
 * SMS code, opens the visitor notice in a new GoatActivity, or handles the header back button.
 */
package com.nortevan.sdk.ui.fgts.auth;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortevan.base.reflection.Clazz;
import com.nortevan.base.reflection.Resource;
import com.nortevan.base.view.webview.WebViewDialog;
import com.nortevan.bean.Cfg;
import com.nortevan.bean.None;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.callback.GoatIDispatcherWithLoading;
import com.nortevan.network.storage.ConfigStorage;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.R;
import com.nortevan.sdk.taptap.TapTapSDKApi;
import com.nortevan.sdk.ui.GoatActivity;
import com.nortevan.sdk.ui.fgts.BasicFgt;
import com.nortevan.sdk.ui.fgts.notice.VisitorNoticeFgt;
import com.nortevan.sdk.view.GoatIconEditText;
import com.nortevan.sdk.view.GoatVerifiedCodeView;
import com.nortevan.sdk.view.RichTextClickable;

public abstract class AuthFgt extends BasicFgt {
    /**
     * Region code sent to sendSms together with the entered phone number.
     */
    protected final String cnRegion = "86";
    protected GoatVerifiedCodeView mVerifiedCodeView;
    protected TextView mTvSchemeLogin;
    protected TextView mTvTitleLoginType;
    protected CheckBox mCbAgreeScheme;
    protected TextView mBtnConfirmLogin;
    protected ImageView mBtnGoatLogin, mBtnWechatLogin, mBtnTapTapLogin, mBtnVisitorLogin;
    protected GoatIconEditText mIetPhone;
    protected GoatIconEditText mIetAccount;
    protected GoatIconEditText mIetPsw;


    /**
     * Only PHONE and ACCOUNT are handled by switchLoginMode. Passing the WECHAT or TAPTAP value
     * leaves the shown form unchanged.
     */
    protected final int UI_MODE_PHONE = 1, UI_MODE_ACCOUNT = 2,
            UI_MODE_WECHAT = 3, UI_MODE_TAPTAP = 4;
    /**
     * Holds the form currently shown, not the requested value. It stays 0 until switchLoginMode
     * first runs.
     */
    protected int mCurrentUiMode;


    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "goat_view_auth");
    }

    @Override
    protected void initView() {
        super.initView();
        mTvSchemeLogin = findViewById(Resource.getId(getActivity(), "tv_check_scheme_login"), TextView.class);
        mTvTitleLoginType = findViewById(Resource.getId(getActivity(), "tv_text_title_login_type"), TextView.class);
        mBtnWechatLogin = findViewById(Resource.getId(getActivity(), "btn_wechat_login"), ImageView.class);
        mBtnTapTapLogin = findViewById(Resource.getId(getActivity(), "btn_taptap_login"), ImageView.class);
        mBtnGoatLogin = findViewById(Resource.getId(getActivity(), "btn_goat_login"), ImageView.class);
        mBtnVisitorLogin = findViewById(Resource.getId(getActivity(), "btn_visitor_login"), ImageView.class);
        mCbAgreeScheme = findViewById(Resource.getId(getActivity(), "cb_agree_scheme"), CheckBox.class);
        mBtnConfirmLogin = findViewById(Resource.getId(getActivity(), "btn_confirm_login"), TextView.class);
        mVerifiedCodeView = findViewById(Resource.getId(getActivity(), "vcv_login"), GoatVerifiedCodeView.class);
        mIetPhone = findViewById(Resource.getId(getActivity(), "iet_phone_login"), GoatIconEditText.class);
        mIetAccount = findViewById(Resource.getId(getActivity(), "iet_account_login"), GoatIconEditText.class);
        mIetPsw = findViewById(Resource.getId(getActivity(), "iet_psw_login"), GoatIconEditText.class);


        // These buttons go through the single-click wrapper to onClick, while the Goat login
        // button gets its own listener below.
        setOnClickListener(mBtnConfirmLogin, mBtnWechatLogin, mBtnTapTapLogin, mBtnVisitorLogin);
        mBtnGoatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In account mode a tap closes this screen and restarts login through GoatApi. In
                // phone mode, switchLoginMode(UI_MODE_PHONE) shows the account form instead.
                if (mCurrentUiMode == UI_MODE_ACCOUNT) {
                    popFragmentFromStack();
                    GoatApi.getInstance().startLogin();

                } else switchLoginMode(mCurrentUiMode);
            }
        });

        // When iPayNowEnable is true, both the WeChat button and its label are hidden.
        if(GoatApi.getInstance().iPayNowEnable()){
            mBtnWechatLogin.setVisibility(View.GONE);
            findViewById(Resource.getId(getActivity(),"tv_wechat_login"),TextView.class).setVisibility(View.GONE);
        }




        mTvSchemeLogin.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        mTvSchemeLogin.setText(getClickSpan());
        mTvSchemeLogin.setMovementMethod(LinkMovementMethod.getInstance());
        mTvSchemeLogin.setHighlightColor(Color.TRANSPARENT);
        // Taps on the code button reach this fragment's onClick, where the view id is matched
        // against getVerifiedCodeViewBtnId.
        mVerifiedCodeView.setOnGetCodeViewClick(this);


        // 默认进入手机号登录模式
        int reqMode = getActivity().getIntent().getIntExtra("switchLoginMode", UI_MODE_ACCOUNT);
        // The default UI_MODE_ACCOUNT shows the phone form and sets mCurrentUiMode to
        // UI_MODE_PHONE, because switchLoginMode treats its argument as the mode being left.
        switchLoginMode(reqMode);

        if (isBinding()) {
            // 绑定模式下隐藏访客登录
            setVisibility(View.GONE, mBtnVisitorLogin);
            ((ConstraintLayout.LayoutParams) mBtnGoatLogin.getLayoutParams()).horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            mTvTitleLoginType.setText(Resource.getStringId(getActivity(), "goat_other_bind_type"));

        }
        // TapTap登录
        if(!Clazz.isDependency("com.nortevan.sdk.taptap.TapTapSDKApi") || !TapTapSDKApi.getInstance().enable(activity) || isBinding()) {
            mBtnTapTapLogin.setVisibility(View.GONE);
            findViewById(Resource.getId(activity,"tv_taptap_login"),TextView.class).setVisibility(View.GONE);

        }

        TextView tvSdkVersion = findViewById(Resource.getId(getActivity(),"tv_sdk_version"),TextView.class);
        tvSdkVersion.setText("V3.2.37");

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The code button id is checked first; getVerifiedCodeViewBtnId returns 0 when the view is
        // missing.
        if (id == getVerifiedCodeViewBtnId()) {
            // An empty phone number shows a toast and sends no request.
            if (mIetPhone.emptyContent()) {
                toastMsg(Resource.getStringId(getActivity(), "goat_hint_empty_phone"));
                return;
            }
            // The countdown starts only in onSuccess, while the failure and error paths only
            // record the send_sms_error event.
            GoatHttpApi.sendSms(getActivity(), cnRegion, mIetPhone.getContent(), "", new GoatIDispatcherWithLoading<>(activity,
                    new GoatIDispatcherCallback<None>() {
                        @Override
                        public void onSuccess(String msg, None none) {
                            PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(),"send_sms_success");
                            mVerifiedCodeView.startCountdown();
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(),"send_sms_error");
                        }

                        @Override
                        public void onError(Exception e) {
                            PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(),"send_sms_error");
                        }
                    }));
        }else if (id == R.id.btn_visitor_login) {
            // Closes this screen (or the whole activity if it is the only entry), then launches a
            // new GoatActivity showing VisitorNoticeFgt from GoatApi.mActivity.
            popFragmentFromStack();
            Intent intent = new Intent(GoatApi.mActivity, GoatActivity.class);
            intent.putExtra(GoatActivity.UiMode, VisitorNoticeFgt.class.getSimpleName());
            GoatApi.mActivity.startActivity(intent);
        }else if (id == R.id.btn_header_back) {
            // In binding mode, back pops only this fragment; otherwise the whole activity
            // finishes.
            if(isBinding()) popFragmentFromStack();
            else activity.finish();
        }
    }


    /**
     * reqMode is the mode being left: UI_MODE_ACCOUNT shows the phone form and sets PHONE, and
     * UI_MODE_PHONE shows the account form and sets ACCOUNT. Any other value changes no visibility
     * and keeps mCurrentUiMode, but the text and icon below are still refreshed.
     */
    private void switchLoginMode(int reqMode) {
        switch (reqMode) {
            case UI_MODE_ACCOUNT:// 由账号切换到手机
                setVisibility(View.VISIBLE, mVerifiedCodeView, mIetPhone);
                setVisibility(View.GONE, mIetAccount, mIetPsw);
                mCurrentUiMode = UI_MODE_PHONE;
                break;
            case UI_MODE_PHONE:// 由手机切换到账号
                setVisibility(View.GONE, mVerifiedCodeView, mIetPhone);
                setVisibility(View.VISIBLE, mIetAccount, mIetPsw);
                mCurrentUiMode = UI_MODE_ACCOUNT;
                break;
        }

        // 切换为账号、手机登录时，该处文案要变更
        mBtnConfirmLogin.setText(title(mCurrentUiMode));
        // The button text and icon come from the subclass's title and drawable, keyed by the
        // resulting mode.
        mBtnGoatLogin.setImageResource(drawable(mCurrentUiMode));
    }

    private int getVerifiedCodeViewBtnId() {
        return mVerifiedCodeView == null ? 0 : mVerifiedCodeView.getButtonId();
    }

    /**
     * Builds the agreement sentence with its spans and expects read_agree, service and private_ to
     * occur inside agree_scheme. indexOf uses the first occurrence of each.
     */
    private CharSequence getClickSpan() {
        String service = getString(Resource.getStringId(getActivity(), "goat_service_agreement"));
        String private_ = getString(Resource.getStringId(getActivity(), "goat_privacy_agreement"));
        String read_agree = getString(Resource.getStringId(getActivity(), "goat_read_and_agree"));
        String agree_scheme = getString(Resource.getStringId(getActivity(), "goat_agree_scheme"));
        SpannableString ss = new SpannableString(agree_scheme);

        Cfg cfg = ConfigStorage.getCfg();
        // Tapping the read-and-agree phrase toggles the agreement checkbox.
        View.OnClickListener readAgreeClick = v -> mCbAgreeScheme.setChecked(!mCbAgreeScheme.isChecked());


        View.OnClickListener serviceClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when no config is stored or the URL is empty; the privacy link
                // below behaves the same way.
                if (cfg == null || TextUtils.isEmpty(cfg.getTeamOfServiceUrl())) return;
                new WebViewDialog(getActivity(), null).openUrl(cfg.getTeamOfServiceUrl());

            }
        };

        View.OnClickListener privateClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cfg == null || TextUtils.isEmpty(cfg.getPrivacyAgreementUrl())) return;
                new WebViewDialog(getActivity(), null).openUrl(cfg.getPrivacyAgreementUrl());
            }
        };

        // 变色小字
        ss.setSpan(new RichTextClickable(getActivity(), readAgreeClick)
                        .setTextColor(Resource.getColor(getActivity(), "hint_text_color_d0d0d0")),
                agree_scheme.indexOf(read_agree), agree_scheme.indexOf(read_agree) + read_agree.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 点击响应
        ss.setSpan(new RichTextClickable(getActivity(), serviceClick),
                agree_scheme.indexOf(service) - 1, agree_scheme.indexOf(service) + service.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each click span covers its link text plus one character on each side. For example,
        // service at index 10 with length 4 gives a click span from 9 to 15. The read_agree span
        // starts at its own index and ends one character past it.
        ss.setSpan(new RichTextClickable(getActivity(), privateClick),
                agree_scheme.indexOf(private_) - 1, agree_scheme.indexOf(private_) + private_.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 下划线
        ss.setSpan(new RichTextClickable(getActivity(), serviceClick).setShowUnderline(true),
                agree_scheme.indexOf(service), agree_scheme.indexOf(service) + service.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The underline spans cover only the link text itself, 10 to 14 in the example above, and
        // carry the same click listeners as the wider spans.
        ss.setSpan(new RichTextClickable(getActivity(), privateClick).setShowUnderline(true),
                agree_scheme.indexOf(private_), agree_scheme.indexOf(private_) + private_.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The spans respond to taps only because initView sets LinkMovementMethod on the text
        // view.
        return ss;
    }

    /**
     * Returns the string resource id for the confirm button text in the given mode.
     */
    public abstract int title(int uiMode);

    /**
     * Returns the drawable resource id for the Goat login button in the given mode.
     */
    public abstract int drawable(int uiMode);

    /**
     * Default is false. A subclass returning true hides the visitor and TapTap options, changes
     * the title text, and makes back pop only this fragment.
     */
    public boolean isBinding() {
        return false;
    }
}
