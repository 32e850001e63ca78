/*
 * Styles a clickable text span and forwards its clicks to the listener given at construction. The
 * chained setters should be called before the span is drawn, because updateDrawState reads the
 * colour and underline fields each time the span is painted, using the stored Context to resolve
 * the colour.
 */
package com.nortevan.sdk.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nortevan.base.reflection.Resource;

public class RichTextClickable extends ClickableSpan implements View.OnClickListener{
    private final View.OnClickListener mListener;
    private int mTextColor;
    private boolean mShowUnderline;
    private Context context;

    public RichTextClickable(Context context,View.OnClickListener l){
        mListener = l;
        this.context = context;
    }

    public RichTextClickable setTextColor(int color){
        mTextColor = color;
        return this;
    }

    public RichTextClickable setShowUnderline(boolean showUnderline){
        mShowUnderline = showUnderline;
        return this;
    }

    @Override
    public void onClick(View view) {
        mListener.onClick(view);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // mTextColor is passed to ContextCompat.getColor, so it must be a colour resource id;
        // zero, the unset default, selects the resource id looked up by name instead.
        ds.setColor(ContextCompat.getColor(context, mTextColor==0 ? Resource.getColor(context,"button_text_color_d24a58"):mTextColor));
        ds.setUnderlineText(mShowUnderline);
    }
}
