package com.vivo.handoff.core.scroll;

import android.content.Context;
import android.view.View;

/** The kit's scroll style for a scrolling view: a scroll bar, and an over-scroll glow only when the content scrolls. */
public class ScrollStyleUtils {
    public static void applyScrollStyle(Context context, View view, boolean enable) {
        if (view == null) {
            return;
        }
        view.setVerticalScrollBarEnabled(enable);
        view.setOverScrollMode(enable ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
    }
}
