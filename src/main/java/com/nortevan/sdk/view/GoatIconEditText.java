/*
 * LinearLayout holding one single-line EditText that fills the remaining width. It copies the
 * layout's hint and input type onto that field and exposes the field's text trimmed of surrounding
 * whitespace. GoatVerifiedCodeView reuses copyAttrs for its own field.
 */
package com.nortevan.sdk.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 输入框：布局里的 android:hint 和 android:inputType 交给内部的 EditText
 */
public class GoatIconEditText extends LinearLayout {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private EditText mEditText;

    public GoatIconEditText(Context context) {
        this(context, null);
    }

    public GoatIconEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoatIconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        copyAttrs(mEditText, attrs);
        // A width of 0 with weight 1 gives the EditText whatever width the row has left.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * 把 android:hint、android:inputType 复制到 editText
     */
    static void copyAttrs(EditText editText, AttributeSet attrs) {
        if (attrs == null) return;
        // A hint that is not a resource reference reads as 0 and is not set.
        int hintId = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
        if (hintId != 0) editText.setHint(hintId);
        // The input type is set only when the layout names one, so a missing attribute leaves the
        // EditText's default type.
        if (attrs.getAttributeValue(ANDROID_NS, "inputType") != null) {
            editText.setInputType(attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_TEXT));
        }
    }

    public boolean emptyContent() {
        // Because of the trim, a field holding only spaces counts as empty.
        return getContent().isEmpty();
    }

    public String getContent() {
        return mEditText.getText().toString().trim();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setEditTextEnabled(boolean enabled) {
        mEditText.setEnabled(enabled);
    }
}
