/*
 * Chooses a tips card background colour from two grey levels: the system theme grey read from
 * settings and the grey of the given title colour. The settings grey picks one of three bands, and
 * the title grey then picks a light or dark colour resource within that band.
 */
package com.torviria.widget.tipscard;

import android.content.Context;
import android.provider.Settings;

import com.torviria.core.utils.VColorUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;

public class VCardStyleUtils {
    private static final String TAG = "CardStyleUtils";
    /**
     * These thresholds are public and not final, so changing one moves the band limits for every
     * later call.
     */
    public static int COLOR_GRAY_255 = 255;
    public static int COLOR_GRAY_190 = 190;
    public static int COLOR_GRAY_215 = 215;
    public static int COLOR_GRAY_140 = 140;

    public static int getCardColor(Context context, int titleColor) {
        int cardColor;
        int windowBgDrawableGray = getWindowBgDrawableGray(context);
        int titleColorGray = (int) VColorUtils.getColorGray(titleColor);
        // Example: a theme grey of 200 with a title grey of 230 takes the light colour for the 190
        // to 255 band. A missing setting gives -1, which fails both band tests and falls to the
        // default pair, as does any value above 255.
        if (windowBgDrawableGray >= COLOR_GRAY_190 && windowBgDrawableGray <= COLOR_GRAY_255) {
            if (titleColorGray > COLOR_GRAY_215) {
                cardColor = VResUtils.getColor(context, R.color.originui_vclickdrawable_card_bg_gray_190_255_light_rom15_0);
            } else {
                cardColor = VResUtils.getColor(context, R.color.originui_vclickdrawable_card_bg_gray_190_255_dark_rom15_0);
            }
        } else if (windowBgDrawableGray >= COLOR_GRAY_140 && windowBgDrawableGray < COLOR_GRAY_190) {
            if (titleColorGray > COLOR_GRAY_215) {
                cardColor = VResUtils.getColor(context, R.color.originui_vclickdrawable_card_bg_gray_140_190_light_rom15_0);
            } else {
                cardColor = VResUtils.getColor(context, R.color.originui_vclickdrawable_card_bg_gray_140_190_dark_rom15_0);
            }
        } else if (titleColorGray > COLOR_GRAY_215) {
            cardColor = VResUtils.getColor(context, R.color.torviria_vclickdrawable_card_bg_default_light_rom15_0);
        } else {
            cardColor = VResUtils.getColor(context, R.color.torviria_vclickdrawable_card_bg_default_dark_rom15_0);
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.i(TAG, "getCardColor windowBgDrawableGray:" + windowBgDrawableGray + " titleColorGray:" + titleColorGray + " cardColor:" + Integer.toHexString(cardColor));
        }
        return cardColor;
    }

    public static int getWindowBgDrawableGray(Context context) {
        // Stays -1 when the setting is absent or the lookup throws, which getCardColor treats as
        // the default band.
        int windowBgDrawableGray = -1;
        try {
            windowBgDrawableGray = Settings.System.getInt(context.getContentResolver(), "theme_gray_value", -1);
        } catch (Exception e) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.e(TAG, "getWindowBgDrawableGray" + e.getMessage());
            }
        }
        return windowBgDrawableGray;
    }
}
