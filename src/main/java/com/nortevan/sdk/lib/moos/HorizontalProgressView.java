/*
 * Custom View that draws a grey rounded track and a coloured rounded bar inside its padding. The
 * bar's width is proportional to progress. setProgress clamps the value and redraws.
 */
package com.nortevan.sdk.lib.moos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平进度条，进度 0..100
 */
public class HorizontalProgressView extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;

    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setColor(Color.parseColor("#FFE0E0E0"));
        mProgressPaint.setColor(Color.parseColor("#FFD24A58"));
    }

    public void setProgress(float progress) {
        // 150 becomes 100, -5 becomes 0, and 42.5 is kept.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the inner height gives pill-shaped ends.
        float left = getPaddingLeft(), top = getPaddingTop(), r = h / 2;
        canvas.drawRoundRect(left, top, left + w, top + h, r, r, mTrackPaint);
        // Skipped at 0, so no zero-width bar is drawn.
        if (mProgress > 0) {
            // Example: with inner width 200px and progress 25, the bar ends at left + 50.
            canvas.drawRoundRect(left, top, left + w * mProgress / 100f, top + h, r, r, mProgressPaint);
        }
    }
}
