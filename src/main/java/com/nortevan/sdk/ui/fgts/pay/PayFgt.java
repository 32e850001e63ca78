/*
 * Shows the payment-method picker and drives one purchase. The radio group sets payWay, plus
 * customData when iPayNow is enabled. The continue button sends the purchase held by
 * CallbackManager to GoatHttpApi.createOrder, and this fragment is the callback for that request.
 * On success it hands the returned pay_way_data to the iPayNow, WeChat or Alipay client. On
 * failure it routes server codes to the real-name screen, a warning dialog or a toast.
 * QueryOrderManager is pointed at this fragment so that order verification uses the orderId saved
 * from the last created order.
 */
package com.nortevan.sdk.ui.fgts.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevan.base.reflection.Resource;
import com.nortevan.base.view.ProgressHUD;
import com.nortevan.bean.GoatPay;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.R;
import com.nortevan.sdk.alipay.AliPayApi;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.QueryOrderManager;
import com.nortevan.sdk.callback.UiActionCallback;
import com.nortevan.sdk.ipaynow.GoatIPayNow;
import com.nortevan.sdk.ipaynow.IPayNowCallBack;
import com.nortevan.sdk.ui.GoatActivity;
import com.nortevan.sdk.ui.fgts.BasicFgt;
import com.nortevan.sdk.ui.fgts.realname.PayRealNameFgt;
import com.nortevan.sdk.view.GoatTextDialog;
import com.nortevan.sdk.wxapi.WxApi;
import com.google.gson.JsonObject;

public class PayFgt extends BasicFgt implements GoatIDispatcherCallback<JsonObject>, QueryOrderManager.QueryOrderCallback {

    /**
     * Sent as the pay way to createOrder and tested again in onSuccess; it holds "Wechat" or
     * "Alipay", or "Now" whenever iPayNow is enabled.
     */
    private String payWay;
    /**
     * Set from the createOrder response; it stays null until an order has been created and is read
     * by queryOrder.
     */
    private String orderId;
    private GoatPay goatPay;
    /**
     * Extra JSON for createOrder; it stays empty unless iPayNow is enabled, in which case it
     * carries the chosen sub pay way.
     */
    private String customData = "";

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(), "goat_view_patment_check");
    }

    @Override
    protected void initView() {
        super.initView();
        TextView cancelButton = findViewById(Resource.getId(getActivity(), "btn_cancel_payment"), TextView.class);
        TextView continueButton = findViewById(Resource.getId(getActivity(), "btn_continue_payment"), TextView.class);
        RadioGroup group = findViewById(Resource.getId(getActivity(), "rg_payment_choose"), RadioGroup.class);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id throws, so only these two radio buttons may live in this
                // group.
                if (checkedId == Resource.getId(getActivity(), "pay_way_wechat")) {
                    payWay = "Wechat";
                } else if (checkedId == Resource.getId(getActivity(), "pay_way_alipay")) {
                    payWay = "Alipay";
                } else {
                    throw new IllegalArgumentException("Check Radio exception");
                }
                // With iPayNow the real choice moves into customData and payWay becomes "Now"; for
                // example, picking Alipay gives payWay "Now" and customData
                // {"sub_pay_way":"Alipay"}.
                if (GoatApi.getInstance().iPayNowEnable()) {
                    customData = String.format("{\"sub_pay_way\":\"%s\"}", payWay);
                    payWay = "Now";
                }
            }
        });
        // Checking WeChat may already run the listener; the assignments below set the same WeChat
        // state directly, so the starting values hold either way.
        group.check(Resource.getId(getActivity(), "pay_way_wechat"));

        if (GoatApi.getInstance().iPayNowEnable()) {//ipaynow支付，提交参数“sub_pay_way”:“Wechat”
            payWay = "Now";
            customData = String.format("{\"sub_pay_way\":\"%s\"}", "Wechat");
        } else {//微信支付
            payWay = "Wechat";
        }

        setOnClickListener(cancelButton, continueButton);
        // Registers this fragment so that QueryOrderManager calls back into queryOrder.
        QueryOrderManager.getInstance().setQueryOrderCallback(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Read when the order is created; onClick dereferences it, so initData must have run and
        // CallbackManager must hold a purchase.
        goatPay = CallbackManager.getInstance().getGoatPay();
    }

    @Override
    public boolean hideLeftButton() {
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_cancel_payment) {
            // Code 1 reports a non-success; the activity closes only once the result has been
            // delivered and the callback runs.
            CallbackManager.getInstance().doPayResult(1, "支付取消", new JsonObject(), new UiActionCallback() {
                @Override
                public void action() {
                    if (getActivity() != null) getActivity().finish();
                }
            });
        } else if (id == R.id.btn_continue_payment) {
            // Only the direct WeChat path checks for the app; with iPayNow enabled, payWay is
            // "Now", so WeChat through iPayNow skips this check.
            if (payWay.equals("Wechat") && !WxApi.getInstance().api.isWXAppInstalled()) {
                Toast.makeText(getContext(), "未检测到微信客户端，请安装后重试，或选择其他支付方式", Toast.LENGTH_LONG).show();
                CallbackManager.getInstance().doPayResult(1, "未检测到微信客户端，请安装后重试，或选择其他支付方式", new JsonObject(), new UiActionCallback() {
                    @Override
                    public void action() {
                        getActivity().finish();
                    }
                });
            } else {
                // The HUD is dismissed again in each of onSuccess, onFailure and onError.
                ProgressHUD.show(activity);
                GoatHttpApi.createOrder(getActivity(), goatPay.getSkuId(), goatPay.getAmount(), goatPay.getCurrency()
                        , goatPay.getServerId(), goatPay.getServerName(), goatPay.getRoleId(), goatPay.getRoleName()
                        , goatPay.getCpOrderId(), goatPay.getExt(), payWay, customData, this);
            }
        }
    }

    @Override
    public void onSuccess(String msg, JsonObject result) {
        ProgressHUD.dismiss(activity);
        try {
            // A missing key, a wrong JSON type or an unknown payWay anywhere in this block ends in
            // the catch below, which only shows a toast and leaves the screen open.
            orderId = result.get("orderId").getAsString();
            if (GoatApi.getInstance().iPayNowEnable()) {
                GoatIPayNow.getInstance().pay(getContext(), result.get("pay_way_data").getAsString(), new IPayNowCallBack() {
                    @Override
                    public void onSuccess() {
                        // Asks QueryOrderManager to verify the saved orderId before the success
                        // result, code 0, is reported.
                        queryOrder();
                        CallbackManager.getInstance().doPayResult(0, "支付成功", new JsonObject(), new UiActionCallback() {
                            @Override
                            public void action() {
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        CallbackManager.getInstance().doPayResult(1, msg, new JsonObject(), new UiActionCallback() {
                            @Override
                            public void action() {
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // Code 2 marks an exception, as against code 1 for a failure reported by
                        // the payment client.
                        CallbackManager.getInstance().doPayResult(2, e.getMessage(), new JsonObject(), new UiActionCallback() {
                            @Override
                            public void action() {
                                getActivity().finish();
                            }
                        });
                    }
                });
            } else if (payWay.equals("Wechat")) {
                // WeChat reads pay_way_data as a JSON object, while the iPayNow and Alipay
                // branches read it as a string.
                WxApi.getInstance().pay(result.getAsJsonObject("pay_way_data"));
            } else if (payWay.equals("Alipay")) {
                AliPayApi.getInstance().pay(getActivity(), result.get("pay_way_data").getAsString());
            } else {
                // The throw lands in the catch below, so an unknown pay way shows the same failure
                // toast.
                throw new IllegalArgumentException("Pay way invalid");
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Create Order Failure", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        ProgressHUD.dismiss(activity);
        switch (code) {
            case 2000://实名验证
                // Opens the pay real-name form in a new GoatActivity, chosen by the fragment's
                // simple class name in the "UiMode" extra; this screen stays underneath.
                Intent intent = new Intent(activity, GoatActivity.class);
                intent.putExtra("UiMode", PayRealNameFgt.class.getSimpleName());
                activity.startActivity(intent);
                break;
            case 2001://年龄限制
                showWarnDialog("goat_payment_years_alert");
                break;
            // Codes 2002 and 2004 share one message key, as do 2003 and 2005; showWarnDialog
            // resolves each key to a string resource by name.
            case 2002:
            case 2004:
                showWarnDialog("goat_payment_over_alert");
                break;
            case 2003:
            case 2005:
                showWarnDialog("goat_payment_quota_alert");
                break;
            default:
                // Any code not listed above shows the server message as it is.
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        // As after a failure, the pay screen stays open to try again or close (which reports
        // the result).
        ProgressHUD.dismiss(activity);
        Toast.makeText(activity, "Create Order Failure", Toast.LENGTH_LONG).show();
    }

    @Override
    public void queryOrder() {
        // Uses the orderId from the last successful createOrder; before any order exists it passes
        // null.
        QueryOrderManager.getInstance().verifyOrder(orderId);
    }

    private void showWarnDialog(String key) {
        // Looks up the message by string resource name; the dialog's only button dismisses it,
        // leaving the pay screen open to choose another way or cancel.
        new GoatTextDialog(activity, Resource.getStringValue(getContext(), key), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
