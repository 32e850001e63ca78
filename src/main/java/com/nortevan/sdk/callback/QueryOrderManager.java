/*
 * Keeps a set of order ids in the "goat_orders" preferences and asks the server about each one. A
 * "paid" status or a server failure removes the id, while a network error leaves it for
 * verifyLocalOrders to retry. Storage goes through GoatApi.mActivity's application context, which
 * is why both public entry points return early while it is null.
 */
package com.nortevan.sdk.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.nortevan.interfaces.GoatIDispatcherCallback;
import com.nortevan.network.GoatHttpApi;
import com.nortevan.sdk.GoatApi;

import java.util.HashSet;
import java.util.Set;

/**
 * 订单查询：订单保存在本地，直到服务端确认已支付或不认识该订单
 */
public class QueryOrderManager {
    private static final QueryOrderManager INSTANCE = new QueryOrderManager();
    private static final String SP_NAME = "goat_orders";
    private static final String KEY = "orders";

    /**
     * Hook that AliPayApi runs after a successful payment; null means no hook is set.
     */
    private QueryOrderCallback queryOrderCallback;

    private QueryOrderManager() {
    }

    public static QueryOrderManager getInstance() {
        return INSTANCE;
    }

    public void setQueryOrderCallback(QueryOrderCallback callback) {
        this.queryOrderCallback = callback;
    }

    public QueryOrderCallback getQueryOrderCallback() {
        return queryOrderCallback;
    }

    public void verifyOrder(String orderId) {
        // Empty ids are ignored, and so is any call made while no activity is set.
        if (TextUtils.isEmpty(orderId) || GoatApi.mActivity == null) return;
        Set<String> orders = getOrders();
        // The ids are kept in a Set, so verifying one id twice stores it once but queries it
        // twice.
        orders.add(orderId);
        saveOrders(orders);
        query(orderId);
    }

    /**
     * 再次查询本地保存的订单
     */
    public void verifyLocalOrders() {
        if (GoatApi.mActivity == null) return;
        // getOrders returns a copy, so removeOrder in a response cannot change the set this loop
        // walks.
        for (String orderId : getOrders()) {
            query(orderId);
        }
    }

    private void query(final String orderId) {
        GoatHttpApi.queryOrder(GoatApi.mActivity, orderId, new GoatIDispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject data) {
                // Success keeps the order unless status is exactly "paid"; "pending", for example,
                // stays for the next check.
                if (data != null && data.has("status") && "paid".equals(data.get("status").getAsString())) {
                    removeOrder(orderId);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // 服务端拒绝查询（如不认识该订单）：不再保留
                removeOrder(orderId);
            }

            @Override
            public void onError(Exception e) {
                // 网络异常，保留订单下次再查
            }
        });
    }

    /**
     * Reads the stored set afresh each time, so removals of different ids each start from the
     * current stored contents.
     */
    private void removeOrder(String orderId) {
        Set<String> orders = getOrders();
        orders.remove(orderId);
        saveOrders(orders);
    }

    private SharedPreferences sp() {
        return GoatApi.mActivity.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> getOrders() {
        // The copy is needed because the set returned by getStringSet must not be modified.
        return new HashSet<>(sp().getStringSet(KEY, new HashSet<String>()));
    }

    private void saveOrders(Set<String> orders) {
        sp().edit().putStringSet(KEY, orders).apply();
    }

    public interface QueryOrderCallback {
        void queryOrder();
    }
}
