/*
 * Offers guest play before login. The header back button and the register button both close the
 * notice and start the normal login. The guest-play button tracks a click event and requests a
 * visitor account through GoatHttpApi, wrapped so a loading indicator shows. On success it sends
 * the user id to the analytics plugin, tracks registration only when isCreate is true, and
 * completes login through CallbackManager, which finishes the activity afterwards. Failures only
 * record a tracking event.
 */
package com.nortevan.sdk.ui.fgts.notice;

import android.view.View;
import android.widget.TextView;

import com.nortevan.base.reflection.Resource;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.callback.GoatIDispatcherWithLoading;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.R;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.UiActionCallback;

public class VisitorNoticeFgt extends BasicNoticeFgt {
    @Override
    protected void initView() {
        super.initView();
        findViewById(Resource.getId(getActivity(),"tv_text_title"),TextView.class).setText(Resource.getStringId(getActivity(),"goat_notice_visitor"));
        findViewById(Resource.getId(getActivity(),"tv_text_content"),TextView.class).setText(Resource.getStringId(getActivity(),"goat_game_experience_alert"));

        TextView leftBT = findViewById(Resource.getId(getActivity(),"btn_left"), TextView.class);
        TextView rightBT = findViewById(Resource.getId(getActivity(),"btn_right"),TextView.class);
        leftBT.setText(Resource.getStringId(getActivity(),"goat_visitor_play"));
        rightBT.setText(Resource.getStringId(getActivity(),"goat_register"));

        setOnClickListener(rightBT);
        setOnClickListener(leftBT);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The header back button is handled the same as register: both lead to login instead of
        // simply closing.
        if(id == R.id.btn_header_back || id==R.id.btn_right) {
            popFragmentFromStack();
            GoatApi.getInstance().startLogin();
        }else if(id==R.id.btn_left) {
            PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(),"click_visitor_play");
            GoatHttpApi.visitor(getActivity(), new GoatIDispatcherWithLoading<>(getActivity(), new GoatIDispatcherCallback<GoatUser>() {
                @Override
                public void onSuccess(String message, GoatUser goatUser) {
                    PluginManager.getInstance().getCnPluginIDispatcher().setUniqueId(getActivity(),goatUser.getUserId());
                    // Registration events are sent only when isCreate returns true; in every other
                    // case only the unique id is set.
                    if (goatUser.isCreate()) {
                        PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(), "register_success");
                        PluginManager.getInstance().getCnPluginIDispatcher().trackRegisterEvent(getActivity(), goatUser);
                    }
                    // The activity is finished through the UiActionCallback once doLoginSuccess
                    // calls it, and getActivity is null-checked because the fragment may be
                    // detached by then.
                    CallbackManager.getInstance().doLoginSuccess(getActivity(), message, new UiActionCallback() {
                        @Override
                        public void action() {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                }
                @Override
                public void onFailure(int errCode, String errMsg) {
                    // register_error is tracked only when AccessUserStorage.exist returns false.
                    // onError applies the same rule, and neither shows a message here.
                    if(!AccessUserStorage.exist(getActivity())) {
                        PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(),"register_error");
                    }
                }
                @Override
                public void onError(Exception e) {
                    if(!AccessUserStorage.exist(getActivity())) {
                        PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(getActivity(),"register_error");
                    }
                }
            }));
        }
    }


    @Override
    public boolean hideLeftButton() {
        return false;
    }
}
