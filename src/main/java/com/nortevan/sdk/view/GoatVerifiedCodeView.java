/*
 * Horizontal row of a numeric code field and a text button. After startCountdown, the button's
 * label counts down once per second on the main thread, then the button re-enables itself. The
 * button's id is generated at run time, so callers find it through getButtonId. The pending tick
 * is removed when the view leaves the window.
 */
package com.nortevan.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 验证码输入框 + “获取验证码”按钮，按钮点击后倒计时 60 秒
 */
public class GoatVerifiedCodeView extends LinearLayout {
    private static final int COUNTDOWN_SECONDS = 60;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EditText mEditText;
    private TextView mButton;
    private int mSecondsLeft;

    /**
     * With 60 seconds, the first run shows 60s and leaves 59. The run that shows 1s leaves 0, and
     * the next run, 60 seconds after start, enables the button.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSecondsLeft <= 0) {
                mButton.setEnabled(true);
                mButton.setText("重新获取");
                return;
            }
            mButton.setText(mSecondsLeft + "s");
            mSecondsLeft--;
            mHandler.postDelayed(this, 1000);
        }
    };

    public GoatVerifiedCodeView(Context context) {
        this(context, null);
    }

    public GoatVerifiedCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoatVerifiedCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        // Set before copyAttrs, so an inputType in the layout overrides numeric input.
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        GoatIconEditText.copyAttrs(mEditText, attrs);
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mButton = new TextView(context);
        mButton.setId(generateViewId());
        mButton.setGravity(Gravity.CENTER);
        mButton.setText("获取验证码");
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnGetCodeViewClick(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public int getButtonId() {
        return mButton.getId();
    }

    /**
     * 按钮不可点，每秒显示剩余秒数，结束后显示“重新获取”
     */
    public void startCountdown() {
        // Removing the pending tick first keeps a repeated call from running two countdowns at
        // once.
        mHandler.removeCallbacks(mTick);
        mSecondsLeft = COUNTDOWN_SECONDS;
        mButton.setEnabled(false);
        // The first tick runs directly, so the label changes immediately rather than after a
        // second.
        mTick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // 界面关闭时停止倒计时
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    public boolean emptyContent() {
        return getContent().isEmpty();
    }

    public String getContent() {
        return mEditText.getText().toString().trim();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }
}
