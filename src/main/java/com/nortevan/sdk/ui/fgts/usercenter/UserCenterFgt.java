/*
 * Shows an account center screen: on view creation it fetches the user's info, fills in the
 * account label and status hints from it, and routes each button tap to switching account, binding
 * a phone or Wx account, changing the password, real-name verification or customer service. The
 * fetched GoatUserInfo is kept in a field that the tap handlers read; before it arrives that field
 * is null, so taps treat the account as unbound or do nothing. Several flows first register a
 * result callback on CallbackManager and only then open the next screen or login, and their
 * success paths finish the host activity. A spannable footer text links two agreement phrases to
 * URLs from the stored config.
 */
package com.nortevan.sdk.ui.fgts.usercenter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.nortevan.base.reflection.Resource;
import com.nortevan.base.view.webview.WebViewDialog;
import com.nortevan.bean.Cfg;
import com.nortevan.bean.GoatRole;
import com.nortevan.bean.GoatUser;
import com.nortevan.bean.GoatUserInfo;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.interfaces.GoatIDispatcherManager;
import com.nortevan.interfaces.GoatIDispatcherSuccess;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.callback.GoatIDispatcherWithLoading;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.network.storage.ConfigStorage;
import com.nortevan.open.interfaces.GoatListener;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.R;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.UiActionCallback;
import com.nortevan.sdk.lib.shanyan.ShanYanSDKApi;
import com.nortevan.sdk.lib.shanyan.callback.LoginCallback;
import com.nortevan.sdk.ui.fgts.BasicFgt;
import com.nortevan.sdk.ui.fgts.realname.PayRealNameFgt;
import com.nortevan.sdk.view.RichTextClickable;
import com.nortevan.sdk.wxapi.WxApi;

public class UserCenterFgt extends BasicFgt {
    private TextView mTvCenterScheme;
    private ImageView mBtnSwitchAccount, mBtnBindPhone, mBtnBindWechat, mBtnModifyPwd, mBtnRealname;
    /**
     * Null until getUserInfo succeeds with a non-null entity; it is set only there and read by
     * onClick to pick each bind, password and real-name branch.
     */
    private GoatUserInfo mGoatUserInfo;

    @Override
    public int getLayoutId() {
        // The layout is looked up by its resource name at runtime through Resource rather than by
        // a compiled R constant.
        return Resource.getLayout(getActivity(), "goat_view_usercenter");
    }

    @Override
    protected void initView() {
        super.initView();
        mBtnSwitchAccount = findViewById(Resource.getId(getActivity(), "btn_goat_switchAccount"), ImageView.class);
        mBtnBindPhone = findViewById(Resource.getId(getActivity(), "btn_goat_bindPhone"), ImageView.class);
        mBtnBindWechat = findViewById(Resource.getId(getActivity(), "btn_goat_bindWechat"), ImageView.class);
        mBtnModifyPwd = findViewById(Resource.getId(getActivity(), "btn_goat_modifyPwd"), ImageView.class);
        mBtnRealname = findViewById(Resource.getId(getActivity(), "btn_goat_realname"), ImageView.class);

        mTvCenterScheme = findViewById(Resource.getId(getActivity(), "tv_center_scheme"), TextView.class);
        mTvCenterScheme.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        mTvCenterScheme.setText(getClickSpan());
        // The scheme text carries clickable spans; LinkMovementMethod is what lets those spans
        // receive taps, and the transparent highlight keeps a tapped span from being shaded.
        mTvCenterScheme.setMovementMethod(LinkMovementMethod.getInstance());
        mTvCenterScheme.setHighlightColor(Color.TRANSPARENT);

        setOnClickListener(mBtnSwitchAccount, mBtnBindPhone, mBtnBindWechat, mBtnModifyPwd, mBtnRealname,
                findViewById(Resource.getId(getActivity(), "btn_goat_center_customer_service"), ImageView.class));

        // Asynchronous fetch wrapped in a loading dispatcher; the hints below change only on
        // success with a non-null entity, so on failure the layout keeps its defaults and
        // mGoatUserInfo stays null.
        GoatHttpApi.getUserInfo(activity, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherCallback<GoatUserInfo>() {
            @Override
            public void onSuccess(String msg, GoatUserInfo entity) {
                if (entity != null) {
                    mGoatUserInfo = entity;
                    try {
                        // Any exception while resolving resources or updating views, such as an
                        // unparsable color string, is caught below and reported with one short
                        // toast, leaving the hints set so far in place.
                        int tintColor = Color.parseColor(Resource.getColorValue(activity, "color_gray"));
                        TextView tvAccount = findViewById(Resource.getId(getActivity(), "tv_text_account"), TextView.class);
                        if (!TextUtils.isEmpty(entity.getGoatAccount())) {
                            tvAccount.setText("当前账号：" + entity.getGoatAccount());
                        } else {
                            tvAccount.setText("当前账号：" + "未绑定");
                        }
                        // An empty or null phone swaps in the unbound icon and reveals the
                        // bind-phone tip; a bound phone keeps the layout's default icon.
                        if (TextUtils.isEmpty(entity.getPhone())) {
                            mBtnBindPhone.setImageResource(Resource.getDrawable(activity, "goat_center_unbind_phone"));
                            setVisibility(View.VISIBLE, findViewById(Resource.getId(getActivity(), "tv_goat_bindPhone_tip"), TextView.class));
                        }
                        // The Wx bind row is made visible only when iPayNowEnable is false;
                        // otherwise it keeps its layout visibility and its not-bound tip is never
                        // touched.
                        if (!GoatApi.getInstance().iPayNowEnable()) {
                            setVisibility(View.VISIBLE, findViewById(Resource.getId(getActivity(), "lin_goat_bindWechat"), LinearLayout.class));
                            if (!entity.isWeChatBind()) {
                                TextView tvContent = findViewById(Resource.getId(getActivity(), "tv_goat_bindWechat_tip"), TextView.class);
                                setVisibility(View.VISIBLE, tvContent);
                                tvContent.setTextColor(tintColor);
                            }
                        }
                        // Status 1 leaves the tip as the layout has it. Example: status 2 shows
                        // the in-progress tip in gray, 3 shows the re-verify tip, and 0 or any
                        // other value keeps the default not-verified tip in the layout's text
                        // color.
                        int authStatus = entity.getAuthStatus();
                        if (authStatus != 1/*已实名*/) {
                            TextView tvContent = findViewById(Resource.getId(getActivity(), "tv_goat_realname_tip"), TextView.class);
                            String tip = "未实名";
                            switch (authStatus) {
                                case 2:
                                    tip = "认证中";
                                    tvContent.setTextColor(tintColor);
                                    break;
                                case 3:
                                    tip = "请重新认证";
                                    break;
                            }
                            setVisibility(View.VISIBLE, tvContent);
                            tvContent.setText(tip);
                        }
                    } catch (Exception exception) {
                        Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Server failures show their message unchanged, while onError below shows nothing.
                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(final Exception e) {

            }
        }));

        findViewById(Resource.getId(getActivity(), "tv_sdk_version"), TextView.class).setText("V3.2.37");
    }

    @Override
    public void onClick(View view) {
        // Ids are compared with compiled R.id constants, while initView looked the views up by
        // name through Resource; both must resolve to the same ids for a branch to match.
        int viewId = view.getId();
        if (viewId == R.id.btn_goat_switchAccount) {
            // The listener is captured at tap time, so the success callback reports the new user
            // to the listener registered then.
            final GoatListener listener = GoatIDispatcherManager.getInstance().getGoatListener();
            // Registered before startLogin so the login result has a receiver in CallbackManager;
            // on success the new user goes to the listener and the host activity closes.
            CallbackManager.getInstance().setApiLoginBasicCallback(new GoatIDispatcherCallback<GoatUser>() {
                @Override
                public void onSuccess(String msg, GoatUser entity) {
                    if (listener != null) {
                        listener.changeAccountEvent(entity);
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                // This fragment is popped by then and has no activity: the toasts use the application.
                @Override
                public void onFailure(int errCode, String errMsg) {
                    Toast.makeText(view.getContext().getApplicationContext(), "切换账号失败：errCode：" + errCode + "，" + errMsg, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(final Exception e) {
                    Toast.makeText(view.getContext().getApplicationContext(), "切换账号失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            // This fragment leaves the stack before the login is launched, and the static
            // SWITCH_ACCOUNT_MODE flag is raised before startLogin runs.
            popFragmentFromStack();
            GoatApi.SWITCH_ACCOUNT_MODE = true;
            GoatApi.getInstance().startLogin();
        } else if (viewId == R.id.btn_goat_bindPhone) {
            // A null mGoatUserInfo, as before the fetch returns, counts as having no phone and
            // enters the bind flow.
            if (mGoatUserInfo == null || TextUtils.isEmpty(mGoatUserInfo.getPhone())) {
                // Registered before either bind route opens; only success is handled, closing the
                // host activity, while failure and error are ignored.
                CallbackManager.getInstance().setApiBindBasicCallback(new GoatIDispatcherCallback<GoatUser>() {
                    @Override
                    public void onSuccess(String msg, GoatUser entity) {
                        Toast.makeText(getActivity(), "绑定手机成功", Toast.LENGTH_SHORT).show();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                    }

                    @Override
                    public void onError(final Exception e) {

                    }
                });
                // When ShanYanSDKApi is enabled its auth page is tried first; a failure or error
                // there falls back to the manual BindPhoneFgt, as does a disabled SDK.
                if (ShanYanSDKApi.getInstance().enable(activity.getApplicationContext())) {
                    ShanYanSDKApi.getInstance().openLoginAuth(activity, true, new LoginCallback() {
                        @Override
                        public void onLoginSuccess(String msg, GoatUser entity) {
                            // The bind result goes through doBindSuccess, whose action closes the
                            // auth page before finishing the host activity.
                            CallbackManager.getInstance().doBindSuccess(getActivity(), msg, new UiActionCallback() {
                                @Override
                                public void action() {
                                    OneKeyLoginManager.getInstance().finishAuthActivity();
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoginFailure(int errCode, String errMsg) {
                            startFragment(new BindPhoneFgt());
                        }

                        @Override
                        public void onLoginError(Exception e) {
                            startFragment(new BindPhoneFgt());
                        }
                    });
                } else {
                    startFragment(new BindPhoneFgt());
                }
            } else {
                Toast.makeText(getActivity(), "该账号已绑定手机", Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.btn_goat_bindWechat) {
            if (mGoatUserInfo == null || !mGoatUserInfo.isWeChatBind()) {
                // The Wx login only yields an auth code, which is then sent to bindWechat; a
                // failed login shows no message.
                WxApi.getInstance().login(activity, new WxApi.WxLoginSuccessCallback() {
                    @Override
                    public void authCode(String code) {
                        GoatHttpApi.bindWechat(activity, code, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                            @Override
                            public void onSuccess(String msg, GoatUser entity) {
                                // The listener receives the user read back from AccessUserStorage,
                                // not the entity returned by bindWechat.
                                GoatUser authUser = AccessUserStorage.getAuthUser(activity);
                                GoatListener goatListener = GoatIDispatcherManager.getInstance().getGoatListener();
                                if (goatListener != null) {
                                    goatListener.updateUserInfo(authUser);
                                }
                                Toast.makeText(getActivity(), "绑定微信成功", Toast.LENGTH_SHORT).show();
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }));
                    }

                    @Override
                    public void failure(int errCode) {

                    }
                });
            } else {
                Toast.makeText(getActivity(), "该账号已绑定微信", Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.btn_goat_modifyPwd) {
            // Changing the password needs the bound phone, which is handed to ChangePwdFgt under
            // the key phone; null info counts as unbound.
            if (mGoatUserInfo == null || TextUtils.isEmpty(mGoatUserInfo.getPhone())) {
                Toast.makeText(getActivity(), "请先绑定手机", Toast.LENGTH_SHORT).show();
            } else {
                ChangePwdFgt changePwdFgt = new ChangePwdFgt();
                Bundle bundle = new Bundle();
                bundle.putString("phone", mGoatUserInfo.getPhone());
                changePwdFgt.setArguments(bundle);
                startFragment(changePwdFgt);
            }
        } else if (viewId == R.id.btn_goat_realname) {
            // Until the user info has loaded, the real-name button does nothing.
            if (mGoatUserInfo == null) {
                return;
            }
            // Status 0 and 3 register a callback that closes the host activity on success and then
            // open PayRealNameFgt; 1 and 2 only toast, and any other value does nothing.
            switch (mGoatUserInfo.getAuthStatus()) {
                case 0://未实名
                case 3://需要重新认证
                    CallbackManager.getInstance().setApiRealNameBasicCallback(new GoatIDispatcherCallback<GoatUser>() {
                        @Override
                        public void onSuccess(String msg, GoatUser entity) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {

                        }

                        @Override
                        public void onError(final Exception e) {

                        }
                    });
                    startFragment(new PayRealNameFgt());
                    break;
                case 1:
                    Toast.makeText(activity, "该账号已实名", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity, "正在认证中，结果稍后查询", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (viewId == R.id.btn_header_back) {
            // The header back button only pops this fragment and leaves the activity running.
            popFragmentFromStack();
        } else if (viewId == R.id.btn_goat_center_customer_service) {
            // This fragment is popped first, then customer service opens on the static
            // GoatApi.mActivity with the GoatRole the caller stored in this fragment's arguments.
            popFragmentFromStack();
            GoatRole role = (GoatRole) getArguments().getSerializable("GoatRole");
            GoatApi.getInstance().showCs(GoatApi.mActivity, role);
        }
    }

    @Override
    public boolean hideLeftButton() {
        return false;
    }

    /**
     * 通过SpannableString,对TextView内容中的部分文字点击相关操作
     */
    private CharSequence getClickSpan() {
        // Both agreement phrases are located in the scheme text with indexOf, so each must appear
        // in it, and only the first occurrence of each is linked.
        String KEY_serviceAgreement = getString(Resource.getStringId(getActivity(), "goat_service_agreement")); // 服务协议
        String KEY_privateAgreement = getString(Resource.getStringId(getActivity(), "goat_privacy_agreement")); // 隐私政策
        String Scheme = getString(Resource.getStringId(getActivity(), "goat_scheme"));
        SpannableString result = new SpannableString(Scheme);
        // The config is read once here; both listeners use this captured value and do nothing when
        // it is null or their URL is empty.
        final Cfg cfg = ConfigStorage.getCfg();

        View.OnClickListener clickServiceAgreement = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                if (cfg != null) {
                    if (!TextUtils.isEmpty(cfg.getTeamOfServiceUrl())) {
                        WebViewDialog dialog = new WebViewDialog(getActivity(), null);
                        dialog.openUrl(cfg.getTeamOfServiceUrl());
                    }
                }
            }
        };
        View.OnClickListener clickPrivateAgreement = new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                if (cfg != null) {
                    if (!TextUtils.isEmpty(cfg.getPrivacyAgreementUrl())) {
                        WebViewDialog dialog = new WebViewDialog(getActivity(), null);
                        dialog.openUrl(cfg.getPrivacyAgreementUrl());
                    }
                }
            }
        };

        // This clickable span runs one character past each end of the phrase. Example: a phrase at
        // index 5 with length 4 gives a span from 4 to 10, while the underline span added below
        // covers only 5 to 9.
        result.setSpan(new RichTextClickable(getActivity(), clickServiceAgreement), Scheme.indexOf(KEY_serviceAgreement) - 1, Scheme.indexOf(KEY_serviceAgreement) + KEY_serviceAgreement.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new RichTextClickable(getActivity(), clickPrivateAgreement), Scheme.indexOf(KEY_privateAgreement) - 1, Scheme.indexOf(KEY_privateAgreement) + KEY_privateAgreement.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置下划线
        result.setSpan(new RichTextClickable(getActivity(), clickServiceAgreement).setShowUnderline(true), Scheme.indexOf(KEY_serviceAgreement), Scheme.indexOf(KEY_serviceAgreement) + KEY_serviceAgreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each phrase thus carries two spans with the same listener: the wider one without
        // underline and this narrower underlined one.
        result.setSpan(new RichTextClickable(getActivity(), clickPrivateAgreement).setShowUnderline(true), Scheme.indexOf(KEY_privateAgreement), Scheme.indexOf(KEY_privateAgreement) + KEY_privateAgreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }
}
