/*
 * Holds one process-wide WeChat SDK handle and drives login and payment through it. init must run
 * first: it creates the handle from the WX_APP_ID manifest value, registers the app and listens
 * for refresh broadcasts. Until then, login and pay return without acting. login stores a callback
 * that WXEntryActivity later fetches through getWxLoginSuccessCallback to report the auth code or
 * error code, and onDestroy removes the broadcast registration.
 */
package com.nortevan.sdk.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.nortevan.base.utils.MetaData;
import com.nortevan.sdk.GoatApi;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApi {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile WxApi INSTANCE = null;

    private WxApi() {
    }

    public static WxApi getInstance() {
        if (INSTANCE == null) {
            synchronized (WxApi.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WxApi();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Null until init finds a non-empty app id; login, pay, onDestroy and the receiver all test it
     * before use.
     */
    public IWXAPI api;

    private WxLoginSuccessCallback wxLoginSuccessCallback;

    public void init(Context context) {
        String appid = MetaData.getInstance(context).getValue("WX_APP_ID");
        if (TextUtils.isEmpty(appid)) {
            Log.i("WxApi", "Wx app id is empty");
            // The empty-id toast is suppressed whenever GoatApi.iPayNowEnable() returns true.
            if(!GoatApi.getInstance().iPayNowEnable()) {
                Toast.makeText(context, "微信appid不能为空", Toast.LENGTH_LONG).show();
            }
            return;
        }
        api = WXAPIFactory.createWXAPI(context, appid, true);
        // 将该app注册到微信
        api.registerApp(appid);

        // 监听微信刷新广播，收到后重新注册app
        context.registerReceiver(broadcastReceiver, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    public void login(Context context, WxLoginSuccessCallback wxLoginSuccessCallback) {
        if (api == null) {
            if(!GoatApi.getInstance().iPayNowEnable()) {
                Toast.makeText(context, "微信appid不能为空", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The callback is stored before the install check, so even when no client is found it
        // replaces any earlier callback.
        this.wxLoginSuccessCallback = wxLoginSuccessCallback;
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "未检测到微信客户端，请安装后重试", Toast.LENGTH_LONG).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = context.getPackageName();
        api.sendReq(req);
    }

    public void pay(JsonObject data) {
        if (api == null) {
            return;
        }
        PayReq req = new PayReq();
        // Each of the seven keys must be present with a string value; the fields are copied as
        // given, with no local signing or checking.
        req.appId = data.get("appid").getAsString();
        req.partnerId = data.get("partnerid").getAsString();
        req.prepayId = data.get("prepayid").getAsString();
        req.nonceStr = data.get("noncestr").getAsString();
        req.timeStamp = data.get("timestamp").getAsString();
        req.packageValue = data.get("package").getAsString();
        req.sign = data.get("sign").getAsString();
        api.sendReq(req);
    }

    public void onDestroy(Context context) {
        // The receiver is registered only after api is created in init, so a non-null api means
        // there is a registration to undo; broadcastReceiver itself is never null.
        if (broadcastReceiver != null && api != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    private BroadcastReceiver broadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 将该app注册到微信
                    if (api != null) {
                        api.registerApp(MetaData.getInstance(context).getValue("WX_APP_ID"));
                    }
                }
            };

    public interface WxLoginSuccessCallback {
        void authCode(String authCode);

        void failure(int errCode);
    }

    public WxLoginSuccessCallback getWxLoginSuccessCallback() {
        return wxLoginSuccessCallback;
    }
}
