/*
 * Singleton implementation of the SDK's public API on top of CnApiImpl. Setup runs in two steps.
 * initApplication starts the TTAdSdkAPI and ShanYanSDKApi modules. initActivity stores the
 * activity, starts WxApi and, when present, GoatIPayNow, then later checks for an app update.
 * Login, real-name, pay and user-center requests park their callbacks in CallbackManager and open
 * GoatActivity, picking its screen by a fragment class's simple name in the "UiMode" extra. Static
 * flags and an activity count are shared by all methods, and lifecycle hooks pause or resume the
 * countdown timer and show or hide the floating view.
 */
package com.nortevan.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.nortevan.base.phone.Device;
import com.nortevan.base.reflection.Clazz;
import com.nortevan.base.utils.Utils;
import com.nortevan.bean.GoatPay;
import com.nortevan.bean.GoatRole;
import com.nortevan.bean.GoatUser;
import com.nortevan.bean.None;
import com.nortevan.interfaces.GoatIDispatcher;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.interfaces.GoatIDispatcherManager;
import com.nortevan.lib.TTAdSdk.TTAdSdkAPI;
import com.nortevan.lib.TTAdSdk.storage.AdStorage;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.GoatWsApi;
import com.nortevan.network.callback.GoatIDispatcherWithLoading;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.open.GoatActivityLifecycleCallbacks;
import com.nortevan.open.GoatEnv;
import com.nortevan.open.interfaces.CnApiImpl;
import com.nortevan.plugin.PluginManager;
import com.nortevan.sdk.bean.GoatUpdateApp;
import com.nortevan.sdk.callback.CallbackManager;
import com.nortevan.sdk.callback.QueryOrderManager;
import com.nortevan.sdk.ipaynow.GoatIPayNow;
import com.nortevan.sdk.lib.floatingview.FloatingView;
import com.nortevan.sdk.lib.shanyan.ShanYanSDKApi;
import com.nortevan.sdk.lib.shanyan.callback.LoginCallback;
import com.nortevan.sdk.lib.shanyan.utils.ConfigUtils;
import com.nortevan.sdk.taptap.TapTapSDKApi;
import com.nortevan.sdk.ui.GoatActivity;
import com.nortevan.sdk.ui.fgts.auth.LoginFgt;
import com.nortevan.sdk.ui.fgts.notice.UpdateAppFgt;
import com.nortevan.sdk.ui.fgts.pay.PayFgt;
import com.nortevan.sdk.ui.fgts.realname.PlayMustRealNameFgt;
import com.nortevan.sdk.ui.fgts.usercenter.UserCenterFgt;
import com.nortevan.sdk.utils.countdowntimer.CountDownTimerManager;
import com.nortevan.sdk.wxapi.WxApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class GoatApi extends CnApiImpl {

    private static GoatApi INSTANCE;
    private static final String TAG = GoatApi.class.getSimpleName();

    private GoatApi() {
    }

    /**
     * 获取单例对象
     */
    public static GoatApi getInstance() {
        if (INSTANCE == null) {
            synchronized (GoatApi.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatApi();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 游戏登陆状态标识
     */
    public static boolean IS_LOGIN_STATE = false;

    /**
     * 切换账号模式
     */
    public static boolean SWITCH_ACCOUNT_MODE = false;

    public static GoatRole goatRole;
    /**
     * startLogin dereferences this field, so initActivity must run before any login path.
     */
    public static Activity mActivity;

    @Override
    public void initApplication(Application application, GoatEnv goatEnv, GoatActivityLifecycleCallbacks activityLifecycle) {
        super.initApplication(application, goatEnv, activityLifecycle);
        // The ad module is touched only when Clazz.isDependency reports its class name, and then
        // only if its own enable check passes. Test mode is on for the SANDBOX and FEATURE
        // environments.
        if (Clazz.isDependency("com.nortevan.lib.TTAdSdk.TTAdSdkAPI")) {
            if (TTAdSdkAPI.getInstance().enable(application.getApplicationContext())) {
                TTAdSdkAPI.getInstance().init(application,
                        goatEnv == GoatEnv.SANDBOX || goatEnv == GoatEnv.FEATURE);
            }
        }
        // 闪验
        if (ShanYanSDKApi.getInstance().enable(application.getApplicationContext())) {
            // Unlike the ad module, ShanYanSDKApi is called without a Clazz.isDependency guard.
            // Test mode follows the same SANDBOX or FEATURE rule.
            ShanYanSDKApi.getInstance().initSDK(application.getApplicationContext(),
                    goatEnv == GoatEnv.SANDBOX || goatEnv == GoatEnv.FEATURE);
        }
    }

    /**
     * Shared position values: floatY starts at 60 and floatX at 0.
     */
    public static float floatX;
    public volatile static float floatY = 60;

    @Override
    public void initActivity(Activity activity, final GoatIDispatcher<None> iDispatcherCallback) {
        super.initActivity(activity, iDispatcherCallback);
        // Kept in a static so that startLogin, which takes no activity argument, has something to
        // launch screens from.
        mActivity = activity;
        WxApi.getInstance().init(activity);
        if (iPayNowEnable()) {
            GoatIPayNow.getInstance().init(activity);
        }
        QueryOrderManager.getInstance().verifyLocalOrders();
        // Success is reported here, before the ad positions, the TapTap setup and the update
        // check, so the caller's success does not wait for any of them.
        GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, "初始化成功", null);
        if (Clazz.isDependency("com.nortevan.lib.TTAdSdk.TTAdSdkAPI")) {
            if (TTAdSdkAPI.getInstance().enable(activity)) {
                AdStorage.getAdPositions(activity);
            }
        }
        if (Clazz.isDependency("com.nortevan.sdk.taptap.TapTapSDKApi")) {
            if (TapTapSDKApi.getInstance().enable(activity)) {
                TapTapSDKApi.getInstance().initSDK(activity);
            }
        }

        // new Handler() binds to the calling thread's Looper, so the update request is sent from
        // that thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检查版本更新
                GoatHttpApi.updateApp(activity, new GoatIDispatcherCallback<JsonObject>() {
                    @Override
                    public void onSuccess(String message, JsonObject data) {
                        GoatUpdateApp updateApp = null;
                        try {
                            // A parse failure is only logged. It leaves updateApp null, which the
                            // next check turns into a silent return.
                            updateApp = new Gson().fromJson(data, GoatUpdateApp.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "检查版本更新数据异常");
                        }
                        if (updateApp == null) {
                            return;
                        }
                        int versionCode = Device.getVersionCode(activity);
                        // The update screen opens when the installed versionCode is below either
                        // threshold. With versionCode 5, forceUpdateVersion 3 and updateVersion 6,
                        // 5 < 6 opens it. With both thresholds at or below 5, nothing happens.
                        if (versionCode < updateApp.getForceUpdateVersion() || versionCode < updateApp.getUpdateVersion()) {
                            Intent intent = new Intent(activity, GoatActivity.class);
                            intent.putExtra("UiMode", UpdateAppFgt.class.getSimpleName());
                            intent.putExtra("GoatUpdate", updateApp);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Log.d(TAG, "检查版本更新onFailure：" + code + "，" + message);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A null exception is ignored rather than logged.
                        if (e != null) {
                            Log.d(TAG, "检查版本更新onError：" + e.getMessage());
                        }
                    }
                });
            }
        }, 2000);
    }

    /**
     * 游戏切换账号
     */
    @Override
    public void showChangeAccount(Activity activity, GoatIDispatcher<GoatUser> iDispatcherCallback) {
        // The activity argument is not used; the new login runs from mActivity through startLogin.
        // SWITCH_ACCOUNT_MODE stays true until a quick login succeeds or fails, a new quickLogin
        // starts, or onDestroy clears it.
        CallbackManager.getInstance().setApiLoginBasicCallback(iDispatcherCallback);
        SWITCH_ACCOUNT_MODE = true;
        getInstance().startLogin();
    }

    /**
     * 玩前实名认证
     */
    @Override
    public void showPlayMustRealNameAuth(Activity activity, GoatIDispatcher<GoatUser> iDispatcherCallback) {
        // 判断是否已认证
        if (AccessUserStorage.getAuthUser(activity).isAuthentication()) {
            // Already authenticated users get no screen: the callback hears success at once.
            GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, "已实名认证", AccessUserStorage.getAuthUser(activity));
            return;
        }
        // The callback is parked in CallbackManager because the intent carries only the UiMode.
        CallbackManager.getInstance().setApiRealNameBasicCallback(iDispatcherCallback);
        Intent intent = new Intent(activity, GoatActivity.class);
        intent.putExtra("UiMode", PlayMustRealNameFgt.class.getSimpleName());
        activity.startActivity(intent);
    }

    /**
     * 登录
     */
    @Override
    public void quickLogin(final Activity activity, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        // Repeated calls filtered out by Utils.isNormalClick return without ever invoking the
        // callback.
        if (!Utils.isNormalClick()) {
            Log.d(TAG, "连续调用或点击quickLogin");
            return;
        }
        CallbackManager.getInstance().setApiLoginBasicCallback(iDispatcherCallback);
        // When a user is saved, login is tried through GoatHttpApi.accessToken behind a loading
        // wrapper. Otherwise the full login flow starts at once.
        if (AccessUserStorage.exist(activity)) {
            PluginManager.getInstance().getCnPluginIDispatcher().trackEvent(activity, "quick_login");
            GoatHttpApi.accessToken(activity, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherCallback<GoatUser>() {
                @Override
                public void onSuccess(String message, GoatUser user) {
                    // The login flags and the analytics unique ID are set before the game's
                    // callback hears success. After that come the timer, the GoatWsApi call and
                    // the floating view.
                    IS_LOGIN_STATE = true;
                    SWITCH_ACCOUNT_MODE = false;
                    PluginManager.getInstance().getCnPluginIDispatcher().setUniqueId(activity, user.getUserId());
                    GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, message, user);
                    CountDownTimerManager.getInstance().startCountDownTimer();
                    GoatWsApi.wsLoginOut(activity);
                    FloatingView.get().add();
                }

                @Override
                public void onFailure(int code, String message) {
                    // Clearing the saved user makes the next quickLogin skip this path and go
                    // straight to startLogin. Failure and error are handled the same way.
                    AccessUserStorage.clear(activity);
                    SWITCH_ACCOUNT_MODE = false;
                    getInstance().startLogin();
                }

                @Override
                public void onError(Exception e) {
                    AccessUserStorage.clear(activity);
                    SWITCH_ACCOUNT_MODE = false;
                    getInstance().startLogin();
                }
            }));
        } else {
            SWITCH_ACCOUNT_MODE = false;
            getInstance().startLogin();
        }
    }

    /**
     * 支付
     */
    @Override
    public void pay(Activity activity, GoatPay goatPay, GoatIDispatcher<JsonObject> iDispatcherCallback) {
        // Both the order and its callback travel through CallbackManager, because the intent
        // carries only the UiMode.
        CallbackManager.getInstance().setGoatPay(goatPay);
        CallbackManager.getInstance().setApiPayBasicCallback(iDispatcherCallback);
        Intent intent = new Intent(activity, GoatActivity.class);
        intent.putExtra("UiMode", PayFgt.class.getSimpleName());
        activity.startActivity(intent);
    }

    /**
     * 显示用户中心
     */
    @Override
    public void showUserCenter(Activity activity, GoatRole goatRole) {
        // The role comes from the argument, not from the static goatRole set by gameRole.
        Intent intent = new Intent(activity, GoatActivity.class);
        intent.putExtra("UiMode", UserCenterFgt.class.getSimpleName());
        intent.putExtra("GoatRole", goatRole);
        activity.startActivity(intent);
    }

    @Override
    public void gameRole(Activity activity, GoatRole goatRole, HashMap<String, String> userExt) {
        super.gameRole(activity, goatRole, userExt);
        // Keeps the latest reported role in a static that outlives the call.
        GoatApi.goatRole = goatRole;
    }


    /**
     * 显示悬浮窗
     */
    @Override
    public void showFloatWindow(Activity activity) {
        super.showFloatWindow(activity);
        FloatingView.get().add();
    }

    /**
     * 隐藏悬浮窗
     */
    @Override
    public void dismissFloatWindow(Activity activity) {
        super.dismissFloatWindow(activity);
        FloatingView.get().remove();
    }

    /** 已启动的 activity 数量 */
    private static int activityActive = 0;

    @Override
    public void onStart(Activity activity) {
        // activityActive counts activities that have started but not yet stopped. The timer
        // resumes on every start but pauses only when the count returns to zero. For example, A
        // starts (1), B starts (2), A stops (1, timer keeps running), then B stops (0, paused).
        activityActive++;
        Log.d(TAG, "程序从后台唤醒");
        CountDownTimerManager.getInstance().resume();
        super.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Each resume re-adds the floating view and each pause removes its main view, so it
        // follows the foreground activity.
        FloatingView.get().add();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        FloatingView.get().removeMainView();
    }

    @Override
    public void onStop(Activity activity) {
        activityActive--;
        if (activityActive == 0) {
            Log.i(TAG, "程序进入后台");
            CountDownTimerManager.getInstance().pause();
        }
        super.onStop(activity);
    }

    @Override
    public void logout(Activity activity, GoatIDispatcher<None> iDispatcherCallback) {
        // Local state is cleared before super.logout runs: the login flag goes off, the timer
        // stops and its setShowRN flag is turned off. After that, GoatWsApi.close runs and the
        // floating main view is removed.
        IS_LOGIN_STATE = false;
        CountDownTimerManager.getInstance().stop();
        CountDownTimerManager.getInstance().setShowRN(false);
        super.logout(activity, iDispatcherCallback);
        GoatWsApi.close();
        FloatingView.get().removeMainView();
        if (Clazz.isDependency("com.nortevan.sdk.taptap.TapTapSDKApi")) {
            if (TapTapSDKApi.getInstance().enable(activity)) {
                TapTapSDKApi.getInstance().logout();
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Resets the shared statics: the login and switch-account flags go off, the
        // started-activity count returns to zero, the timer stops and GoatWsApi is destroyed.
        // goatRole and mActivity are left as they are.
        super.onDestroy(activity);
        IS_LOGIN_STATE = false;
        WxApi.getInstance().onDestroy(activity);
        if (iPayNowEnable()) {
            GoatIPayNow.getInstance().onDestroy();
        }
        CountDownTimerManager.getInstance().stop();
        activityActive = 0;
        GoatWsApi.destroy();
        SWITCH_ACCOUNT_MODE = false;
        FloatingView.get().remove();
    }


    /**
     * 开启登录
     */
    public void startLogin() {
        // Tries ShanYanSDKApi first when its enable check passes. Success there is reported to
        // ConfigUtils.apiSuccessCallback rather than to the callback stored in CallbackManager.
        // Failure or error falls back to the regular login screen, which also opens directly when
        // the check fails.
        if (ShanYanSDKApi.getInstance().enable(mActivity.getApplicationContext())) {
            ShanYanSDKApi.getInstance().openLoginAuth(mActivity, false, new LoginCallback() {
                @Override
                public void onLoginSuccess(String message, GoatUser user) {
                    GoatIDispatcherManager.getInstance().onSuccess(ConfigUtils.apiSuccessCallback, message, user);
                }

                @Override
                public void onLoginFailure(int code, String message) {
                    doNormalLogin(mActivity);
                }

                @Override
                public void onLoginError(Exception e) {
                    doNormalLogin(mActivity);
                }
            });
        } else {
            doNormalLogin(mActivity);
        }
    }

    /**
     * 普通登录
     */
    private void doNormalLogin(Context context) {
        // Any Context works here because the intent names GoatActivity explicitly; every caller
        // passes mActivity.
        Intent intent = new Intent(context, GoatActivity.class);
        intent.putExtra("UiMode", LoginFgt.class.getSimpleName());
        context.startActivity(intent);
    }

    /**
     * PayNow 支付插件是否可用
     */
    public boolean iPayNowEnable() {
        // True when Clazz.isDependency reports the GoatIPayNow class. initActivity and onDestroy
        // both check it before touching GoatIPayNow.
        return Clazz.isDependency("com.nortevan.sdk.ipaynow.GoatIPayNow");
    }

}
