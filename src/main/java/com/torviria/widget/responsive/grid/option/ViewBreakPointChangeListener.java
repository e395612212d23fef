package com.torviria.widget.responsive.grid.option;

import android.view.View;

import java.lang.ref.WeakReference;

/** Hands a breakpoint change on to a view that is itself a BreakPointChangeListener, and re-lays it out. */
public class ViewBreakPointChangeListener implements BreakPointChangeListener {
    private final WeakReference<View> mView;

    public ViewBreakPointChangeListener(View view) {
        mView = new WeakReference<>(view);
    }

    @Override
    public void onBreakPointChange(GridOp gridOp) {
        View view = mView.get();
        if (view instanceof BreakPointChangeListener) {
            ((BreakPointChangeListener) view).onBreakPointChange(gridOp);
        }
        if (view != null) {
            view.requestLayout();
        }
    }
}
