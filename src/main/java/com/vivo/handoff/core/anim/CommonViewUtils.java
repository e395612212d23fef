package com.vivo.handoff.core.anim;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ProgressBar;
import android.view.Window;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.recommend.VRecommendView;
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

    /**
     * Progress spinners follow the system theme colour.
     */
    public static void applyProgressStyle(ProgressBar progressBar) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(
                VThemeIconUtils.getThemeMainColor(progressBar.getContext())));
    }

    /**
     * Clips the view to a rounded rectangle of the given corner radius (pixels).
     */
    public static void setCornerRadius(View view, float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
        view.invalidateOutline();
    }

    /**
     * Lines the recommendation block up with the list above it (its parent's start and end
     * padding).
     */
    public static void applyRecommendViewStyle(VRecommendView recommendView) {
        if (recommendView.getParent() instanceof View) {
            View parent = (View) recommendView.getParent();
            recommendView.setPaddingStartEnd(parent.getPaddingStart(), parent.getPaddingEnd());
        }
    }

    /**
     * The home screens show the first-generation list in the new settings style, which a build
     * turns on with "persist.vivo.handoff.new_setting_style"; otherwise the OS 3 list.
     */
    public static boolean isNewSettingStyle(Context context) {
        return SystemProperties.getBoolean("persist.vivo.handoff.new_setting_style", false);
    }

    /**
     * Starts the activity; one that is missing or refuses is logged, not thrown.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            android.util.Log.w("CommonViewUtils", "startActivitySafely failed: " + e.getMessage());
        }
    }
}
