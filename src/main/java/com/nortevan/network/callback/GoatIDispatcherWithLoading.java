/*
 * Wraps a dispatcher so a blocking spinner appears when the wrapper is built and closes on every
 * outcome. A failure also shows the server message as a long Toast before it is passed on. An
 * error reaches the wrapped dispatcher only if it implements GoatIDispatcherCallback; otherwise it
 * is dropped once the spinner closes.
 */
package com.nortevan.network.callback;

import android.app.Activity;
import android.widget.Toast;

import com.nortevan.base.view.ProgressHUD;
import com.nortevan.interfaces.GoatIDispatcher;
import com.nortevan.interfaces.GoatIDispatcherCallback;

/**
 * 请求期间显示 ProgressHUD，任何结果都先关闭它；失败时提示服务端消息，结果原样转交
 */
public class GoatIDispatcherWithLoading<T> implements GoatIDispatcherCallback<T> {
    private final Activity activity;
    private final GoatIDispatcher<T> dispatcher;

    public GoatIDispatcherWithLoading(Activity activity, GoatIDispatcher<T> dispatcher) {
        this.activity = activity;
        this.dispatcher = dispatcher;
        // The spinner appears as soon as the wrapper is constructed, so the wrapper belongs on the
        // main thread right before the request.
        ProgressHUD.show(activity);
    }

    @Override
    public void onSuccess(String message, T data) {
        ProgressHUD.dismiss(activity);
        dispatcher.onSuccess(message, data);
    }

    @Override
    public void onFailure(int code, String message) {
        ProgressHUD.dismiss(activity);
        // The server message is shown as it stands, including an empty one.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        dispatcher.onFailure(code, message);
    }

    @Override
    public void onError(Exception e) {
        ProgressHUD.dismiss(activity);
        if (dispatcher instanceof GoatIDispatcherCallback) {
            ((GoatIDispatcherCallback<T>) dispatcher).onError(e);
        }
    }
}
