package com.vivo.handoff.core.anim;

import android.view.View;
import android.view.Window;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.handoff.setting.set.tools.BackTopNestedScrollView;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

/**
 * The toolbar and scroll wiring the settings screens share.
 */
public final class CommonViewUtils {
    private CommonViewUtils() {
    }

    /**
     * A toolbar with the back arrow; withMenu keeps room for a menu.
     */
    public static void initToolbarStyle(VToolbar toolbar, boolean withMenu) {
        toolbar.setNavigationIcon(VToolbar.ICON_BACK);
    }

    /**
     * Lets the content start below the toolbar when it draws behind the status bar.
     */
    public static void adaptContentView(boolean belowToolbar, View content) {
        if (belowToolbar && content != null) {
            content.setFitsSystemWindows(true);
        }
    }

    /**
     * Pads the toolbar by the status bar and the content by the navigation bar.
     */
    public static void adaptWindow(Window window, VToolbar toolbar, View content) {
        window.getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            toolbar.setPadding(toolbar.getPaddingLeft(), insets.getSystemWindowInsetTop(),
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            if (content != null) {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                        content.getPaddingRight(), insets.getSystemWindowInsetBottom());
            }
            return v.onApplyWindowInsets(insets);
        });
    }

    /**
     * The toolbar rises above the content (a shadow) once the content scrolls under it.
     */
    public static void bindScrollViews(VToolbar toolbar, NestedScrollLayout scrollRoot, BackTopNestedScrollView scrollView) {
        scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, x, y, oldX, oldY) ->
                toolbar.setElevation(y > 0 ? 4f : 0f));
    }
}
