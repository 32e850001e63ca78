/*
 * Every analytics call is gated on GoatByteDance.enable, so when the plugin is not configured each
 * method does nothing. Callers reach the single instance through PluginManager. trackLoginSuccess
 * combines the unique-id and event methods in a fixed order.
 */
package com.nortevan.plugin;

import android.app.Activity;
import android.content.Context;

import com.nortevan.bean.GoatRole;
import com.nortevan.bean.GoatUser;
import com.nortevan.plugin.bytedance.GoatByteDance;

/**
 * 国内插件分发：头条统计插件配置齐全时才转发
 */
public class CnPluginIDispatcher {

    public void init(Context context, boolean isTest) {
        // enable is checked again on every call rather than cached.
        if (GoatByteDance.enable(context)) {
            GoatByteDance.init(context, isTest);
        }
    }

    public void onResume(Activity activity) {
        if (GoatByteDance.enable(activity)) {
            GoatByteDance.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (GoatByteDance.enable(activity)) {
            GoatByteDance.onPause(activity);
        }
    }

    public void trackEvent(Context context, String name) {
        if (GoatByteDance.enable(context)) {
            GoatByteDance.trackEvent(name);
        }
    }

    public void setUniqueId(Context context, String userId) {
        if (GoatByteDance.enable(context)) {
            GoatByteDance.setUniqueId(userId);
        }
    }

    /**
     * 登录成功：先设用户 id，再上报登录与（新账号的）注册事件
     */
    public void trackLoginSuccess(Context context, GoatUser user) {
        // Setting the id first ties the events that follow to this user. user must be non-null
        // here, unlike in trackRegisterEvent.
        setUniqueId(context, user.getUserId());
        trackEvent(context, "login_success");
        // Only a newly created account adds register_success and the register event; a returning
        // login sends login_success alone.
        if (user.isCreate()) {
            trackEvent(context, "register_success");
            trackRegisterEvent(context, user);
        }
    }

    public void trackRegisterEvent(Context context, GoatUser user) {
        if (GoatByteDance.enable(context)) {
            // A null user is reported as "account".
            GoatByteDance.trackRegisterEvent(user != null && user.isVisitor() ? "visitor" : "account");
        }
    }

    public void trackCreateRoleEvent(Context context, GoatRole role) {
        if (GoatByteDance.enable(context)) {
            // A null role is reported with an empty id.
            GoatByteDance.trackCreateRoleEvent(role == null ? "" : role.getRoleId());
        }
    }

    public void trackRevenueEvent(Context context, String orderId, String productName, String currency, int amount, String userId) {
        if (GoatByteDance.enable(context)) {
            GoatByteDance.trackRevenueEvent(orderId, productName, currency, amount, userId);
        }
    }
}
