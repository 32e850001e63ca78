/*
 * Keeps the logged-in user as a single Gson JSON string under one key in the private "goat_user"
 * preferences. exist, getAuthUser, save and clear all read or write that same entry, and nothing
 * is cached in memory.
 */
package com.nortevan.network.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nortevan.bean.GoatUser;

/**
 * 登录用户存储：SharedPreferences "goat_user" 中保存用户 JSON（含 token）
 */
public class AccessUserStorage {
    private static final String KEY = "user";

    /**
     * The application context is used, so any Context passed in reaches the same preferences file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences("goat_user", Context.MODE_PRIVATE);
    }

    public static boolean exist(Context context) {
        return getAuthUser(context) != null;
    }

    /**
     * 没有保存的用户时返回 null
     */
    public static GoatUser getAuthUser(Context context) {
        String json = sp(context).getString(KEY, null);
        if (json == null) {
            return null;
        }
        try {
            // A stored string that Gson cannot parse yields null, so exist() then reports no user.
            return new Gson().fromJson(json, GoatUser.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void save(Context context, GoatUser user) {
        // apply() writes to disk asynchronously, but later reads in this process already see the
        // new value.
        sp(context).edit().putString(KEY, new Gson().toJson(user)).apply();
    }

    public static void clear(Context context) {
        sp(context).edit().remove(KEY).apply();
    }
}
