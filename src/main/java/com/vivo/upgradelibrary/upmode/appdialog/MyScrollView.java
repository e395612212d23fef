/*
 * Nested scroll view in the app dialog package that keeps its own scroll distances from being
 * passed on to nested-scroll parents.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MyScrollView extends NestedScrollView {

    public MyScrollView(@NonNull Context context) {
        super(context);
    }

    public MyScrollView(@NonNull Context context,
                        @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(@NonNull Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 将NestedScrollView反回内部的需要传递过去的参数，我们直接拦截不传递并返回真
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                        int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        // Returning true without calling super means no ancestor receives the consumed or
        // unconsumed deltas, so an enclosing scrolling parent does not move along with this view,
        // and offsetInWindow is left as passed.
        return true;
    }
}
