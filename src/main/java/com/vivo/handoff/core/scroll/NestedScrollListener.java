package com.vivo.handoff.core.scroll;

import android.view.View;

/** Told by NestedScrollLayout how its content scrolls and springs. */
public interface NestedScrollListener {
    void OnFlingOverScrollStart();

    void OnFlingOverScrollEnd();

    void OnTransContent(float distance);

    void OnScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void OnUserInterruptScroll();
}
