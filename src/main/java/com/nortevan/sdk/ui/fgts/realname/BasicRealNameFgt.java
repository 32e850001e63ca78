/*
 * Base form for real-name verification. It binds the name and ID-number fields, requires both to
 * be non-empty on confirm, and sends them with GoatHttpApi.realName wrapped in
 * GoatIDispatcherWithLoading. On success, the callback from getApiSuccessCallback, which
 * subclasses may override, shows the server message and starts the countdown timer. It also tracks
 * an event for newly created users and reports the result through CallbackManager before finishing
 * the activity.
 */
package com.nortevan.sdk.ui.fgts.realname;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevan.base.reflection.Resource;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcherSuccess;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.callback.GoatIDispatcherWithLoading;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.R;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.UiActionCallback;
import com.nortevan.sdk.ui.fgts.BasicFgt;
import com.nortevan.sdk.utils.countdowntimer.CountDownTimerManager;
import com.nortevan.sdk.view.GoatIconEditText;

public abstract class BasicRealNameFgt extends BasicFgt {
    protected GoatIconEditText mRealName;
    protected GoatIconEditText mIdNumber;
    protected TextView mBtnVerified;

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "goat_view_real_name");
    }

    @Override
    protected void initView() {
        super.initView();
        mRealName = findViewById(Resource.getId(getActivity(), "iet_name"), GoatIconEditText.class);
        mIdNumber = findViewById(Resource.getId(getActivity(), "iet_id_number"), GoatIconEditText.class);
        mBtnVerified = findViewById(Resource.getId(getActivity(), "btn_confirm_verified"), TextView.class);
        ImageView btnBack = findViewById(Resource.getId(getActivity(), "btn_header_back"), ImageView.class);
        setOnClickListener(mBtnVerified, btnBack);
    }

    /**
     * Builds a new callback on each call; only the success path is supplied here, and the loading
     * wrapper is given nothing for failures.
     */
    protected GoatIDispatcherSuccess<GoatUser> getApiSuccessCallback() {
        return new GoatIDispatcherSuccess<GoatUser>() {
            @Override
            public void onSuccess(String msg, GoatUser user) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                CountDownTimerManager.getInstance().startCountDownTimer();
                // The tracking event is sent only when the server marks the user as newly created.
                if (user.isCreate()) {
                    PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(), "done_realname_after_register");
                }
                // The activity finishes only after CallbackManager calls back; the null check
                // covers a fragment that has been detached by then.
                CallbackManager.getInstance().doRealNameSuccess(getActivity(), msg, new UiActionCallback() {
                    @Override
                    public void action() {
                        if (getActivity() != null) getActivity().finish();
                    }
                });
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_confirm_verified) {
            String name = mRealName.getContent();
            String idNumber = mIdNumber.getContent();
            // The name is checked first, so when both fields are empty only the name hint appears.
            if (TextUtils.isEmpty(name)) {
                toastMsg(R.string.goat_hint_empty_name);
                return;
            }
            if (TextUtils.isEmpty(idNumber)) {
                toastMsg(R.string.goat_hint_empty_idcard);
                return;
            }
            GoatHttpApi.realName(getActivity(), name, idNumber, new GoatIDispatcherWithLoading<GoatUser>(getActivity(), getApiSuccessCallback()));
        } else if (id == R.id.btn_header_back) {
            // Back removes only this fragment from the stack and does not close the activity.
            this.popFragmentFromStack();
        }
    }
}
