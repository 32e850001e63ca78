/*
 * Holds a message and a click listener until show builds the AlertDialog from them.
 */
package com.nortevan.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有一个“确定”按钮的提示对话框
 */
public class GoatTextDialog {
    private final Context mContext;
    private final String mMessage;
    private final DialogInterface.OnClickListener mOnClick;

    public GoatTextDialog(Context context, String message, DialogInterface.OnClickListener onClick) {
        mContext = context;
        mMessage = message;
        mOnClick = onClick;
    }

    public void show() {
        // The dialog is not cancelable, so back presses and outside touches leave it open. The
        // positive button is the only way to close it.
        new AlertDialog.Builder(mContext)
                .setMessage(mMessage)
                .setCancelable(false)
                .setPositiveButton("确定", mOnClick)
                .show();
    }
}
