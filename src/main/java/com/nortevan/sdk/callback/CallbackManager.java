/*
 * Singleton that stores the game's callbacks for login, real-name, bind and pay, plus the current
 * GoatPay order. UI and payment code later call the do* methods. Each reads the saved user from
 * AccessUserStorage where needed, notifies the matching callback through GoatIDispatcherManager,
 * then runs the caller's UiActionCallback. Each setter replaces the earlier value, so only the
 * most recently set callback is notified.
 */
package com.nortevan.sdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.nortevan.bean.GoatPay;
import com.nortevan.bean.GoatUser;
import com.nortevan.interfaces.GoatIDispatcher;
import com.nortevan.interfaces.GoatIDispatcherManager;
import com.nortevan.network.GoatWsApi;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.GoatApi;
import com.nortevan.sdk.lib.floatingview.FloatingView;
import com.nortevan.sdk.ui.GoatActivity;
import com.nortevan.sdk.ui.fgts.realname.LoginRealNameFgt;
import com.nortevan.sdk.utils.countdowntimer.CountDownTimerManager;

/**
 * 保存游戏传入的回调与订单，并统一回调结果
 */
public class CallbackManager {
    private static final CallbackManager INSTANCE = new CallbackManager();

    private GoatIDispatcher<GoatUser> apiLoginBasicCallback;
    private GoatIDispatcher<GoatUser> apiRealNameBasicCallback;
    private GoatIDispatcher<GoatUser> apiBindBasicCallback;
    private GoatIDispatcher<JsonObject> apiPayBasicCallback;
    /**
     * Must be set before a successful doPayResult, which reads its order fields.
     */
    private GoatPay goatPay;

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public void setApiLoginBasicCallback(GoatIDispatcher<GoatUser> callback) {
        this.apiLoginBasicCallback = callback;
    }

    public void setApiRealNameBasicCallback(GoatIDispatcher<GoatUser> callback) {
        this.apiRealNameBasicCallback = callback;
    }

    public void setApiBindBasicCallback(GoatIDispatcher<GoatUser> callback) {
        this.apiBindBasicCallback = callback;
    }

    public void setApiPayBasicCallback(GoatIDispatcher<JsonObject> callback) {
        this.apiPayBasicCallback = callback;
    }

    public GoatPay getGoatPay() {
        return goatPay;
    }

    public void setGoatPay(GoatPay goatPay) {
        this.goatPay = goatPay;
    }

    /**
     * 登录成功：未实名的正式账号先去实名（实名成功后 LoginRealNameFgt 再调用本方法），
     * 否则记录登录状态、回调游戏、开启计时、长连接与悬浮窗
     */
    public void doLoginSuccess(Activity activity, String message, UiActionCallback action) {
        GoatUser user = AccessUserStorage.getAuthUser(activity);
        // 新用户已保存：实名页不能返回（切换账号模式到此结束）
        GoatApi.SWITCH_ACCOUNT_MODE = false;
        // Visitors and already-authenticated users skip real-name. A null user also goes straight
        // to the success path, and the game receives null.
        if (user != null && !user.isAuthentication() && !user.isVisitor()) {
            Intent intent = new Intent(activity, GoatActivity.class);
            intent.putExtra(GoatActivity.UiMode, LoginRealNameFgt.class.getSimpleName());
            // Returns without setting the login state; the real-name page calls this method again
            // later, and the check then passes.
            activity.startActivity(intent);
            if (action != null) action.action();
            return;
        }
        // Must precede FloatingView.add, which returns early unless IS_LOGIN_STATE is true.
        GoatApi.IS_LOGIN_STATE = true;
        GoatIDispatcherManager.getInstance().onSuccess(apiLoginBasicCallback, message, user);
        CountDownTimerManager.getInstance().startCountDownTimer();
        GoatWsApi.wsLoginOut(activity);
        FloatingView.get().add();
        // On both paths the UI action runs last.
        if (action != null) action.action();
    }

    public void doRealNameSuccess(Activity activity, String msg, UiActionCallback action) {
        // The user is read again from storage, so the game gets whatever was saved most recently.
        GoatIDispatcherManager.getInstance().onSuccess(apiRealNameBasicCallback, msg, AccessUserStorage.getAuthUser(activity));
        if (action != null) action.action();
    }

    public void doBindSuccess(Activity activity, String msg, UiActionCallback action) {
        GoatIDispatcherManager.getInstance().onSuccess(apiBindBasicCallback, msg, AccessUserStorage.getAuthUser(activity));
        if (action != null) action.action();
    }

    /**
     * code：0 成功，1 失败或取消，2 异常
     */
    public void doPayResult(int code, String msg, JsonObject data, UiActionCallback action) {
        // Any non-zero code goes to onFailure with that code, and data is ignored.
        if (code == 0) {
            // Revenue tracking uses GoatApi.mActivity rather than the paying page. A null user is
            // reported with a null id.
            GoatUser user = AccessUserStorage.getAuthUser(GoatApi.mActivity);
            // Assumes goatPay is non-null.
            PluginManager.getInstance().getCnPluginIDispatcher().trackRevenueEvent(GoatApi.mActivity, goatPay.getCpOrderId(),
                    goatPay.getSkuId(), goatPay.getCurrency(), goatPay.getAmount(), user == null ? null : user.getUserId());
            GoatIDispatcherManager.getInstance().onSuccess(apiPayBasicCallback, msg, data);
        } else {
            GoatIDispatcherManager.getInstance().onFailure(apiPayBasicCallback, code, msg);
        }
        if (action != null) action.action();
    }
}
