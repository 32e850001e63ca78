/*
 * Singleton that delivers results to optional dispatchers on the main thread and holds the game's
 * GoatListener for session events. Each delivery method does nothing for a null dispatcher.
 * onError calls onError when the dispatcher implements GoatIDispatcherCallback and otherwise turns
 * the exception into onFailure with code -1.
 */
package com.nortevan.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.nortevan.open.interfaces.GoatListener;

/**
 * 回调分发：回调可为空，结果总在主线程送达
 */
public class GoatIDispatcherManager {
    private static final GoatIDispatcherManager INSTANCE = new GoatIDispatcherManager();
    /**
     * Read by GoatWsApi when the server forces a logout.
     */
    private GoatListener goatListener;

    public static GoatIDispatcherManager getInstance() {
        return INSTANCE;
    }

    public GoatListener getGoatListener() {
        return goatListener;
    }

    public void setGoatListener(GoatListener goatListener) {
        this.goatListener = goatListener;
    }

    public <T> void onSuccess(final GoatIDispatcher<T> dispatcher, final String message, final T data) {
        if (dispatcher != null) runOnMain(() -> dispatcher.onSuccess(message, data));
    }

    public <T> void onFailure(final GoatIDispatcher<T> dispatcher, final int code, final String message) {
        if (dispatcher != null) runOnMain(() -> dispatcher.onFailure(code, message));
    }

    public <T> void onError(final GoatIDispatcher<T> dispatcher, final Exception e) {
        if (dispatcher instanceof GoatIDispatcherCallback) {
            runOnMain(() -> ((GoatIDispatcherCallback<T>) dispatcher).onError(e));
        } else if (dispatcher != null) {
            // A null exception gives an empty message; an exception whose getMessage is null
            // passes null.
            runOnMain(() -> dispatcher.onFailure(-1, e == null ? "" : e.getMessage()));
        }
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the callback runs at once, before the caller returns; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }
}
