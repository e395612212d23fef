/*
 * Collects appended text in one SpannableStringBuilder and remembers where the latest piece
 * starts, so each style call covers only that piece. create then sets the text on the TextView,
 * adding LinkMovementMethod when a click span was set so that taps reach it, and returns the
 * builder either way.
 */
package com.vivo.handoff.setting.set.tools;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * Builds a TextView's text piece by piece: each style call applies to the piece appended last;
 * create (or apply) puts the text on the view, clickable when a piece is.
 */
public final class SpanUtils {
    private final TextView mTextView;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * Start offset of the piece appended last; a style call made before any append covers the
     * empty range 0..0.
     */
    private int mStart;
    private boolean mClickable;

    private SpanUtils(TextView textView) {
        mTextView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public static SpanUtils create(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        mStart = mBuilder.length();
        mBuilder.append(text);
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        // EXCLUSIVE_EXCLUSIVE keeps later appends out of the span: after append("ab") then
        // append("cd"), a click span set here covers offsets 2..4 only.
        mBuilder.setSpan(span, mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mClickable = true;
        return this;
    }

    public SpanUtils setBackgroundColor(int color) {
        mBuilder.setSpan(new BackgroundColorSpan(color), mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        if (mTextView != null) {
            if (mClickable) {
                mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            mTextView.setText(mBuilder);
        }
        return mBuilder;
    }

    public SpannableStringBuilder apply() {
        return create();
    }
}
