package com.vivo.handoff.core.anim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.torviria.core.blur.VBlurLinearLayout;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.recommend.VRecommendView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.setting.R;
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
     * As bindScrollViews; the blurred bar under the content also redraws its blur as it scrolls.
     */
    public static void bindBlurScrollEffect(VToolbar toolbar, VBlurLinearLayout blurLayout,
                                            NestedScrollLayout scrollRoot, BackTopNestedScrollView scrollView) {
        scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            toolbar.setElevation(y > 0 ? 4f : 0f);
            blurLayout.updateBlurEffect();
        });
    }

    /**
     * Clips the view to a rounded rectangle of radius px.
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
     * Starts the activity when one answers the intent (true), else does nothing (false).
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (!ComponentChecker.startActivitySafely(context, intent)) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Finishes with the framework's animations of the given names (none where it lacks them).
     */
    public static void finishWithAnimation(Activity activity, String enterAnim, String exitAnim) {
        activity.finish();
        activity.overridePendingTransition(
                activity.getResources().getIdentifier(enterAnim, "anim", "android"),
                activity.getResources().getIdentifier(exitAnim, "anim", "android"));
    }

    public static int getButtonMinWidth(Activity activity) {
        return activity.getResources().getDimensionPixelSize(R.dimen.handoff_setting_details_btn_min_width_os4);
    }

    /**
     * The low-storage message of the details screen.
     */
    public static String getLowMemoryMessage(Context context) {
        return context.getString(R.string.handoff_low_memory_message);
    }

    /**
     * In power saving the toolbar draws flat (no shadow).
     */
    public static void updateToolbarForPowerMode(boolean isPowerSaving, VToolbar toolbar) {
        if (toolbar != null && isPowerSaving) {
            toolbar.setElevation(0f);
        }
    }

    /**
     * In power saving the dialogs' windows stop blurring what is behind them.
     */
    public static void updateDialogsForPowerMode(boolean isPowerSaving, Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            Window window = dialog == null ? null : dialog.getWindow();
            if (window == null) {
                continue;
            }
            if (isPowerSaving) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            }
        }
    }

    /**
     * Progress spinners follow the system theme colour.
     */
    public static void applyProgressStyle(ProgressBar progressBar) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(
                VThemeIconUtils.getThemeMainColor(progressBar.getContext())));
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
}
