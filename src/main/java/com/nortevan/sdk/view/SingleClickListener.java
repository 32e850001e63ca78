/*
 * Click wrapper that measures time with elapsedRealtime, which wall-clock changes do not affect.
 */
package com.nortevan.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：距上一次转发不足 500ms 的点击被丢弃
 */
public class SingleClickListener implements View.OnClickListener {
    private static final long CLICK_INTERVAL = 500;
    private final View.OnClickListener mListener;
    /**
     * Starting at minus the interval lets the first click through. With now at 0, 0 minus −500 is
     * 500, which is not below 500.
     */
    private long mLastClickTime = -CLICK_INTERVAL;

    public SingleClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click does not update mLastClickTime, so the window counts from the last
        // forwarded click.
        if (now - mLastClickTime < CLICK_INTERVAL) return;
        mLastClickTime = now;
        if (mListener != null) mListener.onClick(v);
    }
}
