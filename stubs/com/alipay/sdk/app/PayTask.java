// Stand-in for the Alipay SDK's PayTask. There is no Alipay app or account here: every payment
// ends unpaid ("6001", the player left the cashier), or fails ("4000") when the order is empty.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the real one: call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean valid = activity != null && !TextUtils.isEmpty(orderInfo);
        result.put("resultStatus", valid ? "6001" : "4000");
        result.put("memo", valid ? "用户中途取消，订单未支付" : "订单支付失败");
        return result;
    }
}
