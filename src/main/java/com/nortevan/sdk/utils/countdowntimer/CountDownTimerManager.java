/*
 * Process-wide singleton that counts down a guest's remaining play time once per second on the
 * main thread. When the count reaches zero, it opens GoatActivity on the visitor real-name notice.
 * startCountDownTimer reads the stored user and arms the tick, while pause, resume and stop remove
 * or repost it. setShowRN decides whether the timeout opens the notice at all.
 */
package com.nortevan.sdk.utils.countdowntimer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nortevan.bean.GoatUser;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.ui.GoatActivity;
import com.nortevan.sdk.ui.fgts.notice.VisitorMustRNNoticeFgt;

/**
 * 游客剩余游戏时长倒计时，时间用完后弹出实名提示
 */
public class CountDownTimerManager {
    private static final CountDownTimerManager INSTANCE = new CountDownTimerManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 剩余秒数 */
    private long remainingTime;
    private boolean running;
    private boolean paused;
    private boolean showRN;

    /**
     * Each run takes one second off before checking. A start value of 3 therefore posts twice and
     * calls timeOut on the third run, three seconds after start.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingTime--;
            if (remainingTime > 0) {
                handler.postDelayed(this, 1000);
            } else {
                timeOut();
            }
        }
    };

    private CountDownTimerManager() {
    }

    public static CountDownTimerManager getInstance() {
        return INSTANCE;
    }

    /**
     * 按保存的用户开始计时：只有未实名的游客计时，其余停止
     */
    public void startCountDownTimer() {
        // Stopping first removes any pending tick, so a second start never leaves two ticks
        // counting.
        stop();
        if (GoatApi.mActivity == null) return;
        GoatUser user = AccessUserStorage.getAuthUser(GoatApi.mActivity);
        // Only a stored guest without authentication is timed. For anyone else the timer stays
        // stopped and showRN keeps its last value.
        if (user == null || !user.isVisitor() || user.isAuthentication()) return;
        showRN = true;
        running = true;
        remainingTime = user.getRemainingTime();
        // A stored time of zero or less times out at once, without waiting a second.
        if (remainingTime > 0) {
            handler.postDelayed(tick, 1000);
        } else {
            timeOut();
        }
    }

    public void pause() {
        if (running && !paused) {
            paused = true;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (running && paused) {
            paused = false;
            // After a pause, counting resumes a full second later, whatever part of a second had
            // passed before the pause.
            handler.postDelayed(tick, 1000);
        }
    }

    public void stop() {
        running = false;
        paused = false;
        handler.removeCallbacks(tick);
    }

    public void setShowRN(boolean showRN) {
        this.showRN = showRN;
    }

    private void timeOut() {
        running = false;
        if (showRN && !VisitorMustRNNoticeFgt.isShowing && GoatApi.mActivity != null) {
            Intent intent = new Intent(GoatApi.mActivity, GoatActivity.class);
            intent.putExtra(GoatActivity.UiMode, VisitorMustRNNoticeFgt.class.getSimpleName());
            GoatApi.mActivity.startActivity(intent);
        }
    }
}
