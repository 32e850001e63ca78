/*
 * Reads one application meta-data entry from the manifest and queries the PackageManager again on
 * every getValue call instead of caching the Bundle.
 */
package com.nortevan.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest 中 application 的 meta-data，每次都重新读取
 */
public class MetaData {
    private final Context context;

    private MetaData(Context context) {
        // Keeps the application context when there is one, so the instance does not hold an
        // Activity; otherwise it keeps the given context.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static MetaData getInstance(Context context) {
        return new MetaData(context);
    }

    public String getValue(String key) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (metaData == null) return null;
        Object value = metaData.get(key);
        // Non-string entries go through String.valueOf, so an integer 123 comes back as "123"; a
        // missing key or package gives null.
        return value == null ? null : String.valueOf(value);
    }
}
