/*
 * Fetches ad positions and caches the last successful data object in a static field. getPositions
 * returns null until a request succeeds, and a failed request leaves the previous value in place.
 */
package com.nortevan.lib.TTAdSdk.storage;

import android.content.Context;

import com.google.gson.JsonObject;
import com.nortevan.interfaces.GoatIDispatcherSuccess;
import com.nortevan.network.GoatHttpApi;

/**
 * 从服务端取广告位并保存
 */
public class AdStorage {
    private static JsonObject positions;

    public static void getAdPositions(Context context) {
        GoatHttpApi.adPositions(context, new GoatIDispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject data) {
                // Runs on the main thread through GoatIDispatcherManager, so the field is written
                // there.
                positions = data;
            }
        });
    }

    public static JsonObject getPositions() {
        return positions;
    }
}
