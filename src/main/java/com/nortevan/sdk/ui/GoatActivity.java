/*
 * Hosts every SDK screen as a fragment inside one placeholder container, and the UiMode intent
 * extra decides which fragment is shown. onCreate reads that extra, builds the matching fragment
 * through obtainFragmentByType, and adds it on the UI_STACK_NAME back stack, so fragments later
 * pushed by BasicFgt.startFragment stack on top of it. Some intent extras (showCloseBtn, GoatRole,
 * GoatUpdate) are copied into the chosen fragment's arguments. The back key does nothing, so
 * screens close only through their own buttons or the static close, which finishes the most
 * recently created instance.
 */
package com.nortevan.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.nortevan.base.reflection.Resource;
import com.nortevan.bean.GoatRole;
import com.nortevan.sdk.bean.GoatUpdateApp;
import com.nortevan.sdk.ui.fgts.auth.LoginFgt;
import com.nortevan.sdk.ui.fgts.notice.UpdateAppFgt;
import com.nortevan.sdk.ui.fgts.notice.VisitorMustRNNoticeFgt;
import com.nortevan.sdk.ui.fgts.notice.VisitorNoticeFgt;
import com.nortevan.sdk.ui.fgts.pay.PayFgt;
import com.nortevan.sdk.ui.fgts.realname.LoginRealNameFgt;
import com.nortevan.sdk.ui.fgts.realname.PayRealNameFgt;
import com.nortevan.sdk.ui.fgts.realname.PlayMustRealNameFgt;
import com.nortevan.sdk.ui.fgts.usercenter.BindPhoneFgt;
import com.nortevan.sdk.ui.fgts.usercenter.UserCenterFgt;

/**
 * Describe： sdk内纯展示型的Activity，所有的UI均以Fragment在此Activity中展示
 */
public class GoatActivity extends AppCompatActivity {
    /**
     * Shared with BasicFgt, so the first fragment and every pushed fragment are recorded under the
     * same back stack name.
     */
    public static final String UI_STACK_NAME = "fragment_stack";
    public static final String UiMode = "UiMode";
    public static final String GoatRole = "GoatRole";
    public static final String GoatUpdate = "GoatUpdate";
    /**
     * Reassigned in every onCreate, so it always points at the latest created GoatActivity, and
     * close acts on that one; cleared when that one is destroyed.
     */
    private static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(this, "goat_place_holder"));
        activity= this;
        String className = getIntent().getStringExtra(UiMode);
        // An absent or empty UiMode stops creation with an exception before any fragment is added.
        if (TextUtils.isEmpty(className)) {
            throw new NullPointerException("View type is not set,please set first");
        }
        // The first fragment also goes on the back stack, so the entry count starts at 1.
        // BasicFgt.popFragmentFromStack relies on this and finishes the activity when the count is
        // 1 instead of leaving an empty container. An activity made again from saved state gets
        // its fragments and back stack back from the fragment manager.
        if (savedInstanceState == null) getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(UI_STACK_NAME)
                .add(Resource.getId(this, "flt_place_holder"), obtainFragmentByType(className))
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) activity = null;
    }

    /**
     * Compares className with each fragment class's simple name, for example "PayFgt" yields a new
     * PayFgt. A name that matches none leaves fgt null.
     */
    private Fragment obtainFragmentByType(String className) {
        Fragment fgt = null;
        if (className.equals(LoginFgt.class.getSimpleName()))
            fgt = new LoginFgt();


        else if (className.equals(LoginRealNameFgt.class.getSimpleName()))
            fgt = new LoginRealNameFgt();


        else if (className.equals(PayRealNameFgt.class.getSimpleName())){
            fgt = new PayRealNameFgt();
            Bundle bundle = new Bundle();
            // Forwards showCloseBtn to the fragment, defaulting to false when the intent does not
            // carry it.
            bundle.putBoolean("showCloseBtn",getIntent().getBooleanExtra("showCloseBtn",false));
            fgt.setArguments(bundle);
        }


        else if (className.equals(PlayMustRealNameFgt.class.getSimpleName()))
            fgt = new PlayMustRealNameFgt();


        else if (className.equals(VisitorNoticeFgt.class.getSimpleName()))
            fgt = new VisitorNoticeFgt();
        else if (className.equals(PayFgt.class.getSimpleName())) fgt = new PayFgt();


        else if (className.equals(VisitorMustRNNoticeFgt.class.getSimpleName()))
            fgt = new VisitorMustRNNoticeFgt();
        else if (className.equals(UserCenterFgt.class.getSimpleName())) {
            // The role object read from the intent is put into the fragment's arguments under the
            // same GoatRole key.
            GoatRole goatRole = (GoatRole) getIntent().getSerializableExtra(GoatRole);
            fgt = new UserCenterFgt();
            Bundle bundle = new Bundle();
            bundle.putSerializable(GoatRole, goatRole);
            fgt.setArguments(bundle);
        }


        else if (className.equals(BindPhoneFgt.class.getSimpleName())) fgt = new BindPhoneFgt();
        else if (className.equals(UpdateAppFgt.class.getSimpleName())){
            // The update info travels the same way, from the GoatUpdate intent extra into the
            // fragment's arguments under that key.
            GoatUpdateApp mGoatUpdate = (GoatUpdateApp) getIntent().getSerializableExtra(GoatUpdate);
            fgt = new UpdateAppFgt();
            Bundle bundle = new Bundle();
            bundle.putSerializable(GoatUpdate, mGoatUpdate);
            fgt.setArguments(bundle);
        }




        return fgt;
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * Finishes only the instance held in activity and does nothing if no GoatActivity has been
     * created yet.
     */
    public static void close(){
        if (activity != null){
            activity.finish();
        }
    }



}
