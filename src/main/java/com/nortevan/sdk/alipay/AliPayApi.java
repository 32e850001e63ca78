/*
 * Runs a payment from an order string on a background thread, then returns to the main thread to
 * turn the result map into a CallbackManager.doPayResult call. On success it first triggers any
 * registered order query. Both outcomes finish the passed activity through a UiActionCallback.
 */
package com.nortevan.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.QueryOrderManager;
import com.nortevan.sdk.callback.UiActionCallback;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AliPayApi {
    private static final AliPayApi INSTANCE = new AliPayApi();

    private AliPayApi() {
    }

    public static AliPayApi getInstance() {
        return INSTANCE;
    }

    /**
     * 支付宝 SDK 需在子线程调用，结果回到主线程处理
     */
    public void pay(final Activity activity, final String orderInfo) {
        // A new plain thread is started for every payment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // Posting to the main looper keeps the game callback and activity.finish() on the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(activity, result);
                    }
                });
            }
        }).start();
    }

    private void onResult(final Activity activity, Map<String, String> result) {
        // doPayResult runs this last, so the activity closes after the game has been notified.
        UiActionCallback close = new UiActionCallback() {
            @Override
            public void action() {
                activity.finish();
            }
        };
        // Only resultStatus "9000" counts as success. Any other value, including a missing one,
        // reports code 1 with the memo text as message.
        if ("9000".equals(result.get("resultStatus"))) {
            // The query hook runs before the game is notified; if no hook is registered, nothing
            // is queried.
            QueryOrderManager.QueryOrderCallback callback = QueryOrderManager.getInstance().getQueryOrderCallback();
            if (callback != null) callback.queryOrder();
            CallbackManager.getInstance().doPayResult(0, "支付成功", new JsonObject(), close);
        } else {
            CallbackManager.getInstance().doPayResult(1, result.get("memo"), new JsonObject(), close);
        }
    }
}
