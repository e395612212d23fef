/*
 * Base for clickable text spans that choose their own color and underline; subclasses supply
 * onClick.
 */
package com.vivo.handoff.setting.set.tools;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.ColorInt;

public abstract class UnderlineTextClickableSpan extends ClickableSpan {
    private boolean mShowUnderlineText = true; // 是否显示下划线(默认显示)
    private int mTextColor = -1; // 文本颜色(默认系统)

    public UnderlineTextClickableSpan() {
        this(true, -1);
    }

    /**
     * @param color           文本颜色
     */
    public UnderlineTextClickableSpan(@ColorInt int color) {
        this(true, color);
    }

    /**
     * @param isUnderlineText 是否显示下划线
     * @param color           文本颜色
     */
    public UnderlineTextClickableSpan(boolean isUnderlineText, @ColorInt int color) {
        mShowUnderlineText = isUnderlineText;
        mTextColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // -1 selects the paint's link color. As a ColorInt, -1 is opaque white, so passing white
        // also gives the link color.
        ds.setColor(mTextColor != -1 ? mTextColor : ds.linkColor); // 文本颜色
        ds.setUnderlineText(mShowUnderlineText); // 是否显示下划线
    }
}
