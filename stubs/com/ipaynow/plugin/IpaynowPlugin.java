// Stand-in for the iPayNow (现在支付) payment plug-in. Nothing can be paid here: every payment
// ends unpaid ("02", the player left the cashier), or fails ("01") when no pay data is given.
package com.ipaynow.plugin;

import android.content.Context;
import android.text.TextUtils;

public class IpaynowPlugin {
    public interface ReceivePayResult {
        /** respCode "00" paid, "01" failed, "02" not paid (cancelled) */
        void onIpaynowTransResult(String respCode, String errorCode, String respMsg);
    }

    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private Context context;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public void pay(String payData, ReceivePayResult receiver) {
        if (context == null) {
            receiver.onIpaynowTransResult("01", "PE001", "插件未初始化");
        } else if (TextUtils.isEmpty(payData)) {
            receiver.onIpaynowTransResult("01", "PE002", "支付参数为空");
        } else {
            receiver.onIpaynowTransResult("02", "PE007", "用户取消支付，订单未支付");
        }
    }

    public void onActivityDestroy() {
        context = null;
    }
}
