/*
 * Reads the installed package's versionCode through the PackageManager and returns 0 when the
 * lookup throws for any reason.
 */
package com.nortevan.base.phone;

import android.content.Context;

public class Device {

    /**
     * 当前安装包的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
