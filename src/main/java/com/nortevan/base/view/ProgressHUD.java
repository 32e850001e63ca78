/*
 * Keeps at most one non-cancelable spinner dialog per Activity in a static map. show creates and
 * registers a dialog unless the Activity's current one is still showing, and dismiss removes the
 * entry and closes the dialog. The map holds each Activity until dismiss is called for it, so
 * every show needs a matching dismiss.
 */
package com.nortevan.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 模态加载框，每个 Activity 一个
 */
public class ProgressHUD {
    private static final Map<Activity, Dialog> DIALOGS = new HashMap<>();

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        Dialog dialog = DIALOGS.get(activity);
        // A dialog that is still showing is kept, so repeated show calls never stack spinners.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The transparent background leaves only the ProgressBar visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        DIALOGS.put(activity, dialog);
        dialog.show();
    }

    public static void dismiss(Activity activity) {
        if (activity == null) return;
        // The entry is removed before dismissing, so a second dismiss finds nothing and does
        // nothing.
        Dialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
