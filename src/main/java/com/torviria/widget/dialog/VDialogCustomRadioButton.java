/*
 * A radio button that, when the global theme applies, takes its text color from a globally
 * resolved color resource. It applies that color again after a uiMode change and after
 * setTextAppearance, either of which could replace it.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.widget.selection.VRadioButton;

public class VDialogCustomRadioButton extends VRadioButton {
    /**
     * Last seen configuration uiMode; onConfigurationChanged compares against it to detect
     * night-mode switches.
     */
    private int uiMode = 0;
    /**
     * Zero means no override color, and the style's own text color is kept.
     */
    private int textColorResId = 0;

    public VDialogCustomRadioButton(Context context) {
        this(context, null);
    }

    public VDialogCustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDialogCustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VDialogCustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        uiMode = context.getResources().getConfiguration().uiMode;
        //是否应用全局主题
        if (VDialogUtils.isApplyGlobalTheme(context)) {
            //色彩替换
            textColorResId = VGlobalThemeUtils.getGlobalIdentifier(context, "dialog_text_color", "color", "vivo");
            // A lookup result of 0 means no matching resource, so the default color stays.
            if (textColorResId != 0) {
                setTextColor(context.getResources().getColor(textColorResId));
            }
        }
    }

    /**
     * Takes the same theming steps as the four-argument constructor, but for the originStyle
     * constructor of the superclass.
     */
    public VDialogCustomRadioButton(Context context, int originStyle) {
        super(context, originStyle);
        uiMode = context.getResources().getConfiguration().uiMode;
        //是否应用全局主题
        if (VDialogUtils.isApplyGlobalTheme(context)) {
            //色彩替换
            textColorResId = VGlobalThemeUtils.getGlobalIdentifier(context, "dialog_text_color", "color", "vivo");
            if (textColorResId != 0) {
                setTextColor(context.getResources().getColor(textColorResId));
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only acts when automatic night-mode updates are on and uiMode really changed. The
        // override color is applied after resetDefaultColor so it is not replaced by the defaults.
        if (VDialogUtils.isAutoUpdateNightMode()) {
            if (uiMode != newConfig.uiMode) {
                uiMode = newConfig.uiMode;
                resetDefaultColor(getContext(), true, true, true);
                if (textColorResId != 0) {
                    setTextColor(getResources().getColor(textColorResId));
                }
            }
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (textColorResId != 0) {
            setTextColor(context.getResources().getColor(textColorResId));
        }
    }

    /**
     * Only stores the id; the color is applied on the next setTextAppearance call or uiMode
     * change, not here.
     */
    public void setTextColorResId(int textColorResId) {
        this.textColorResId = textColorResId;
    }
}
