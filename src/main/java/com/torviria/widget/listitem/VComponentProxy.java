/*
 * Static factories for the button, switch and progress widgets used by list items, plus helpers
 * that change such a widget only when the passed View has the expected type. Any other type,
 * including null, is silently ignored. It also exposes card colour resource ids and a check for a
 * transparent card press colour.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;

public class VComponentProxy {

    /**
     * 创建vButton
     *
     * @param context context
     * @return VButton
     */
    protected static View createVButton(Context context) {
        VButton vButton = new VButton(context);
        //默认主题色描边
        vButton.setDrawType(1);
        //默认13字号
        vButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        vButton.setFontWeight(65);
        // The text colour comes from the theme key, with the resolved stroke-colour resource
        // passed in as the fallback value.
        vButton.setTextColor(VThemeIconUtils.getThemeColor(context, "torviria.button.text_color", VResUtils.getColor(context, com.torviria.widget.button.R.color.torviria_button_stroke_color_rom13_0)));
        return vButton;
    }

    /**
     * 创建VLoadingMoveBoolButton
     *
     * @param context context
     * @return VLoadingMoveBoolButton
     */
    protected static View createVMoveBoolButton(Context context) {
        return new VLoadingMoveBoolButton(context);
    }

    /**
     * 创建VProgressBar
     *
     * @param context context
     * @return VProgressBar
     */
    protected static ProgressBar createVProgressBar(Context context) {
        return new VProgressBar(context);
    }

    /**
     * 单独设置VLoadingMoveBoolButton是否跟随系统取色
     *
     * @param switchView    VLoadingMoveBoolButton
     * @param followedColor 是否跟随系统取色
     */
    protected static void enableFollowSystemColor(View switchView, boolean followedColor) {
        // Any other view type, or null, fails instanceof, so the call does nothing.
        if (switchView instanceof VLoadingMoveBoolButton) {
            ((VLoadingMoveBoolButton) switchView).enableFollowSystemColor(followedColor);
        }
    }

    protected static void setVButtonText(View vButton, String buttonText) {
        // Non-VButton views and null are ignored without error.
        if (vButton instanceof VButton) {
            ((VButton) vButton).setText(buttonText);
        }
    }

    protected static void setVButtonTextColor(View vButton, ColorStateList buttonColor) {
        // Same type rule as setVButtonText; a mismatch is a silent no-op.
        if (vButton instanceof VButton) {
            ((VButton) vButton).setTextColor(buttonColor);
        }
    }

    /**
     * @return 背景色R.color
     */
    public static int getCardBgColorResId() {
        // Returns a resource id, not a colour; callers must resolve it against a Context.
        return com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_card_default_background;
    }

    /**
     * @return 按压色R.color
     */
    public static int getCardClickColorResId() {
        return com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_card_click_background;
    }

    /**
     * 判断VListItem的对应状态下的背景色是否透明
     *
     * @param context context
     * @return true-透明 false-非透明
     */
    @Deprecated
    public static boolean isCardBgTransparentColor(Context context) {
        // Only a fully transparent value (0) counts; a colour with zero alpha but non-zero RGB
        // bits returns false.
        int cardBgClickColor = VResUtils.getColor(context, com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_card_click_background_global_theme);
        return cardBgClickColor == Color.TRANSPARENT;
    }
}
