/*
 * The three outcomes of an IpaynowPlugin payment, as mapped by GoatIDispatcherManager-independent
 * code in GoatIPayNow.pay.
 */
package com.nortevan.sdk.ipaynow;

/**
 * 现在支付结果
 */
public interface IPayNowCallBack {
    void onSuccess();

    void onFailure(String code, String msg);

    void onError(Exception e);
}
