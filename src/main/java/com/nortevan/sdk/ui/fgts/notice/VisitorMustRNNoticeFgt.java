/*
 * Shows a notice telling a visitor account that real-name verification is required, with a
 * switch-account choice and a verify choice. The static isShowing flag is true from initView until
 * onDestroy, so other code can tell whether this notice is on screen. The left button registers a
 * login callback and then starts login in switch-account mode. The right button clears that mode
 * and opens PayRealNameFgt with its close button shown.
 */
package com.nortevan.sdk.ui.fgts.notice;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevan.base.reflection.Resource;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.interfaces.GoatIDispatcherManager;
import com.nortevan.open.interfaces.GoatListener;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.R;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.ui.fgts.realname.PayRealNameFgt;

public class VisitorMustRNNoticeFgt extends BasicNoticeFgt {

    @Override
    protected void initView() {
        super.initView();
        SpannableString content = new SpannableString(Resource.getStringValue(getContext(),"goat_verified_alert_expand"));
        // Colors four characters, from length-5 up to but not including the last character; in a
        // 20-character string that is indexes 15 to 18. The string must be at least 5 characters
        // long.
        content.setSpan(
                new ForegroundColorSpan(Color.parseColor(Resource.getColorValue(getContext(),"button_text_color_d24a58"))),
                content.length()-5,
                content.length()-1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        findViewById(Resource.getId(getContext(),"tv_text_content"),TextView.class).setText(content);
        TextView leftBT = findViewById(Resource.getId(getContext(),"btn_left"),TextView.class);
        TextView rightBT = findViewById(Resource.getId(getContext(),"btn_right"),TextView.class);
        leftBT.setText(Resource.getStringId(getContext(),"goat_switch_account"));
        rightBT.setText(Resource.getStringId(getContext(),"goat_verified_title"));
        setOnClickListener(leftBT);
        setOnClickListener(rightBT);
        isShowing = true;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.btn_left) {
            // Captured at click time and null-checked before the account-change event is sent.
            final GoatListener listener = GoatIDispatcherManager.getInstance().getGoatListener();
            // Registered before startLogin so that the login result reaches this callback. On
            // success it notifies the game, pops this notice and finishes the activity; failures
            // only show a toast.
            CallbackManager.getInstance().setApiLoginBasicCallback(new GoatIDispatcherCallback<GoatUser>() {
                @Override
                public void onSuccess(String s, GoatUser goatUser) {
                    if(listener!=null) {
                        listener.changeAccountEvent(goatUser);
                    }
                    popFragmentFromStack();
                    if(getActivity()!=null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    Toast.makeText(getActivity(),"切换账号失败：errCode："+errCode+"，"+errMsg,Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(getActivity(),"切换账号失败："+e.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
            // Set before startLogin; the verify branch resets it to false.
            GoatApi.SWITCH_ACCOUNT_MODE = true;
            GoatApi.getInstance().startLogin();
        }else if(id==R.id.btn_right) {
            GoatApi.SWITCH_ACCOUNT_MODE = false;
            PayRealNameFgt fgt = new PayRealNameFgt();
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCloseBtn",true);
            fgt.setArguments(bundle);
            startFragment(fgt);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    @Override
    public boolean hideLeftButton() {
        return true;
    }

    /**
     * Static, so it is shared by every instance and readable without one.
     */
    public static boolean isShowing = false;

}
