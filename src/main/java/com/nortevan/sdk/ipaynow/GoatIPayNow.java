/*
 * Thin wrapper over the IpaynowPlugin singleton. It passes the activity to init, pays with an
 * order data string, and releases the plugin in onDestroy. pay turns the plugin's response codes
 * into the three outcomes of IPayNowCallBack.
 */
package com.nortevan.sdk.ipaynow;

import android.app.Activity;
import android.content.Context;

import com.ipaynow.plugin.IpaynowPlugin;

/**
 * 现在支付插件（可选模块：在类路径上时所有支付都走它）
 */
public class GoatIPayNow {
    private static final GoatIPayNow INSTANCE = new GoatIPayNow();

    private GoatIPayNow() {
    }

    public static GoatIPayNow getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        IpaynowPlugin.getInstance().init(activity);
    }

    public void onDestroy() {
        IpaynowPlugin.getInstance().onActivityDestroy();
    }

    public void pay(Context context, String data, final IPayNowCallBack callBack) {
        IpaynowPlugin.getInstance().pay(data, new IpaynowPlugin.ReceivePayResult() {
            @Override
            public void onIpaynowTransResult(String respCode, String errorCode, String respMsg) {
                // "00" is success. "01" and "02" go to onFailure with errorCode and respMsg. Any
                // other code, including null, becomes onError wrapping respMsg.
                if ("00".equals(respCode)) {
                    // callBack must be non-null.
                    callBack.onSuccess();
                } else if ("01".equals(respCode) || "02".equals(respCode)) {
                    callBack.onFailure(errorCode, respMsg);
                } else {
                    callBack.onError(new Exception(respMsg));
                }
            }
        });
    }
}
