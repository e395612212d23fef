package com.vivo.handoff.core.blur;

import android.view.View;

import com.torviria.core.utils.VBlurUtils;

/**
 * Marks a title bar off from the content that scrolls under it: the system's material blur where
 * the system has it, else a raised (shadowed) title bar while content lies beneath it.
 */
public class ScrollBlurHelper {
    private static final float RAISED_DP = 4f;
    private Boolean underContent;

    /**
     * @param scrollView the content that scrolls
     * @param titleBar   the bar above it
     * @param bottomBar  a bar below the content, or null
     * @param percent    the spring layout's shift; below 0 the content is pulled up under the bar
     */
    public void update(View scrollView, View titleBar, View bottomBar, float percent) {
        boolean under = percent < 0 || scrollView.canScrollVertically(-1);
        if (underContent == null || underContent != under) {
            underContent = under;
            mark(titleBar, under);
        }
        if (bottomBar != null) {
            mark(bottomBar, scrollView.canScrollVertically(1));
        }
    }

    private static void mark(View bar, boolean contentBeneath) {
        if (VBlurUtils.isSystemSupportBlur(bar.getContext())) {
            VBlurUtils.setMaterialAlpha(bar, contentBeneath ? 1f : 0f);
        } else {
            bar.setElevation(contentBeneath ? RAISED_DP * bar.getResources().getDisplayMetrics().density : 0f);
        }
    }
}
