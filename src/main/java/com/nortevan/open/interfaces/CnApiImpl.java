/*
 * Base of the public API. It registers lifecycle forwarding and starts plugins at application
 * start, and loads server config per activity. It also reports roles, handles logout and the
 * customer-service page, and keeps the static flag that decides whether the floating button may
 * appear. Login, account switching, real-name, payment and the user center are left abstract for
 * the subclass. Only onResume and onPause reach the analytics plugin through PluginManager; the
 * other lifecycle hooks do nothing here.
 */
package com.nortevan.open.interfaces;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.nortevan.base.view.webview.WebViewDialog;
import com.nortevan.bean.Cfg;
import com.nortevan.bean.GoatPay;
import com.nortevan.bean.GoatRole;
import com.nortevan.bean.GoatUser;
import com.nortevan.bean.None;
import com.nortevan.interfaces.GoatIDispatcher;
import com.nortevan.interfaces.GoatIDispatcherManager;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.network.storage.AccessUserStorage;
import com.nortevan.network.storage.ConfigStorage;
import com.nortevan.open.GoatActivityLifecycleCallbacks;
import com.nortevan.open.GoatEnv;
import com.nortevan.plugin.PluginManager;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * 国内版 API 基类：GoatApi 继承它
 */
public abstract class CnApiImpl {
    private static final String TAG = "CnApiImpl";

    /** 悬浮窗是否允许显示，FloatingView 读取 */
    private static boolean showFloatWindow = true;

    /**
     * Call this before activities start, since registered callbacks only see events that happen
     * after registration. isTest is true for SANDBOX and FEATURE and false for PRODUCTION.
     */
    public void initApplication(Application application, GoatEnv goatEnv, GoatActivityLifecycleCallbacks activityLifecycle) {
        application.registerActivityLifecycleCallbacks(activityLifecycle);
        PluginManager.getInstance().getCnPluginIDispatcher().init(application,
                goatEnv == GoatEnv.SANDBOX || goatEnv == GoatEnv.FEATURE);
    }

    /**
     * 加载 SDK 配置（GoatHttpApi 存入 ConfigStorage）
     */
    public void initActivity(Activity activity, GoatIDispatcher<None> iDispatcherCallback) {
        // Success needs no handling here. Failure is only logged, so ConfigStorage.getCfg() stays
        // null and showCs keeps showing its not-loaded toast.
        GoatHttpApi.config(activity, new GoatIDispatcher<Cfg>() {
            @Override
            public void onSuccess(String message, Cfg cfg) {
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, "配置加载失败：" + code + "，" + message);
            }
        });
    }

    public abstract void showChangeAccount(Activity activity, GoatIDispatcher<GoatUser> iDispatcherCallback);

    public abstract void showPlayMustRealNameAuth(Activity activity, GoatIDispatcher<GoatUser> iDispatcherCallback);

    public abstract void quickLogin(Activity activity, GoatIDispatcher<GoatUser> iDispatcherCallback);

    public abstract void pay(Activity activity, GoatPay goatPay, GoatIDispatcher<JsonObject> iDispatcherCallback);

    public abstract void showUserCenter(Activity activity, GoatRole goatRole);

    /**
     * 上报角色
     */
    public void gameRole(Activity activity, GoatRole goatRole, HashMap<String, String> userExt) {
        // The server report and the plugin event run independently: a failed report is only logged
        // and does not stop the create-role event below.
        GoatHttpApi.gameRole(activity, goatRole, userExt, new GoatIDispatcher<None>() {
            @Override
            public void onSuccess(String message, None data) {
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, "角色上报失败：" + code + "，" + message);
            }
        });
        // Fires on every gameRole call; the plugin sends an empty role id when goatRole is null.
        PluginManager.getInstance().getCnPluginIDispatcher().trackCreateRoleEvent(activity, goatRole);
    }

    /**
     * Only sets the static flag that FloatingView.add checks; no view is added or removed here.
     */
    public void showFloatWindow(Activity activity) {
        showFloatWindow = true;
    }

    public void dismissFloatWindow(Activity activity) {
        showFloatWindow = false;
    }

    /**
     * Static, so FloatingView can read it without holding an API instance.
     */
    public static boolean isShowFloatWindow() {
        return showFloatWindow;
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        PluginManager.getInstance().getCnPluginIDispatcher().onResume(activity);
    }

    public void onPause(Activity activity) {
        PluginManager.getInstance().getCnPluginIDispatcher().onPause(activity);
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * 退出登录：清除用户并回调
     */
    public void logout(Activity activity, GoatIDispatcher<None> iDispatcherCallback) {
        // Storage is cleared before the callback, so the game's success handler already sees no
        // saved user.
        AccessUserStorage.clear(activity);
        GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, "退出成功", new None());
    }

    /**
     * 客服页面，附带角色信息
     */
    public void showCs(Activity activity, GoatRole goatRole) {
        Cfg cfg = ConfigStorage.getCfg();
        // Covers both a config that has not loaded yet and one with an empty URL.
        if (cfg == null || TextUtils.isEmpty(cfg.getCustomerServiceUrl())) {
            Toast.makeText(activity, "客服配置未加载", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri.Builder builder = Uri.parse(cfg.getCustomerServiceUrl()).buildUpon();
        // Example: base "…/cs?a=1" with serverId "s1" and roleId "r9" becomes
        // "…/cs?a=1&serverId=s1&roleId=r9", with values encoded by Uri.Builder. A null role opens
        // the bare URL.
        if (goatRole != null) {
            builder.appendQueryParameter("serverId", goatRole.getServerId())
                    .appendQueryParameter("roleId", goatRole.getRoleId());
        }
        // A new dialog is created on every call.
        new WebViewDialog(activity, null).openUrl(builder.build().toString());
    }

    public void setGoatListener(GoatListener goatListener) {
        // The listener is held by GoatIDispatcherManager, not by this class.
        GoatIDispatcherManager.getInstance().setGoatListener(goatListener);
    }
}
