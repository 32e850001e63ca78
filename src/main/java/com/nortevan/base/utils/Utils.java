/*
 * Small view and file helpers plus one click debounce that the whole process shares.
 */
package com.nortevan.base.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public class Utils {
    private static final long CLICK_INTERVAL = 500;
    /**
     * Starting at -500 lets the first click pass even when elapsedRealtime is still below 500.
     */
    private static long lastClickTime = -CLICK_INTERVAL;

    /**
     * 距上一次有效点击不足 500ms 时返回 false
     */
    public static synchronized boolean isNormalClick() {
        long now = SystemClock.elapsedRealtime();
        // Only accepted clicks move lastClickTime; taps at 0, 300 and 600 ms pass at 0, fail at
        // 300 (300 < 500) and pass at 600.
        if (now - lastClickTime < CLICK_INTERVAL) return false;
        lastClickTime = now;
        return true;
    }

    /**
     * 应用目录下的文件夹（不存在则创建），返回绝对路径
     */
    public static String getFilePath(Context context, String dir) {
        File file = context.getExternalFilesDir(dir);
        // Uses internal storage when external storage is unavailable.
        if (file == null) file = new File(context.getFilesDir(), dir);
        if (!file.exists()) file.mkdirs();
        return file.getAbsolutePath();
    }

    public static void setMargins(View view, int l, int t, int r, int b) {
        // A view whose layout params carry no margins is left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(l, t, r, b);
            view.requestLayout();
        }
    }

    public static int getPixelsFromDp(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
