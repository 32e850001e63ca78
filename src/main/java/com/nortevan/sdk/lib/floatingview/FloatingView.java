/*
 * Singleton that puts a small labelled TextView on the decor view of GoatApi.mActivity at
 * GoatApi.floatX and floatY. Clicking it opens the user center for GoatApi.goatRole.
 * removeMainView only detaches the view and keeps it, while remove also drops it, so the next add
 * builds a fresh one.
 */
package com.nortevan.sdk.lib.floatingview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortevan.base.utils.Utils;
import com.nortevan.sdk.GoatApi;

/**
 * 登录后悬浮在游戏界面上的按钮，点击打开用户中心
 */
public class FloatingView {
    public static final String TAG = "GoatFloatingView";
    private static final FloatingView INSTANCE = new FloatingView();
    private TextView mView;

    private FloatingView() {
    }

    public static FloatingView get() {
        return INSTANCE;
    }

    /**
     * 已登录、允许显示且有游戏界面时，加到游戏界面上（只加一次）
     */
    public void add() {
        final Activity activity = GoatApi.mActivity;
        // If any of the three checks fails, nothing is added and an existing view stays where it
        // is.
        if (!GoatApi.IS_LOGIN_STATE || activity == null || !GoatApi.getInstance().isShowFloatWindow()) return;
        // The decor view is a FrameLayout, so the button is drawn above the game's content.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // No-op if the view is already on this decor. A view attached to another activity's decor
        // is detached and rebuilt for the current one.
        if (mView != null && mView.getParent() == decor) return;
        removeMainView();
        mView = new TextView(activity);
        mView.setTag(TAG);
        mView.setText("G");
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        mView.setBackgroundColor(Color.parseColor("#CCD24A58"));
        mView.setX(GoatApi.floatX);
        mView.setY(GoatApi.floatY);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity and goatRole are read at click time, not at add time.
                GoatApi.getInstance().showUserCenter(GoatApi.mActivity, GoatApi.goatRole);
            }
        });
        // A 40dp square converted to pixels for this display.
        int size = Utils.getPixelsFromDp(activity, 40);
        decor.addView(mView, new FrameLayout.LayoutParams(size, size));
    }

    public void remove() {
        removeMainView();
        mView = null;
    }

    /**
     * 从界面上移除（界面暂停时隐藏）
     */
    public void removeMainView() {
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
