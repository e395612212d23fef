package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Theme colours and corner radius of the widget kit. Dynamic colours come from the platform's
 * Material You palette (android.R.color.system_*); the vendor's own "system colour" arrays exist only
 * on its ROM, so off it a widget is told to use its default colours.
 */
public class VThemeIconUtils {
    public static final int MY_PRIMARY = 1;
    public static final int MY_NEUTRAL = 2;
    public static final int MY_INDEX_10 = 10;
    public static final int MY_INDEX_20 = 20;
    public static final int MY_INDEX_40 = 40;
    public static final int MY_INDEX_50 = 50;
    public static final int MY_INDEX_70 = 70;
    public static final int MY_INDEX_80 = 80;
    public static final int MY_INDEX_90 = 90;
    public static final int MY_INDEX_99 = 99;
    private static final int[] FILLET_DP = {8, 12, 17, 24};

    /** Callbacks of setSystemColorOS4; one of them is called with the colours that apply. */
    public interface ISystemColorRom14 {
        default void setMyDynamicColor() {
        }

        default void setMyDynamicColorNightMode() {
        }

        default void setSystemColorByDayModeRom14(int[] colors) {
        }

        default void setSystemColorNightModeRom14(int[] colors) {
        }

        default void setSystemColorRom13AndLess(float rom) {
        }

        default void setViewDefaultColor() {
        }
    }

    /** Whether the user picked wallpaper (Material You) colours: the platform's theme overlay setting. */
    public static boolean isMyDynamicColorEnable(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                "theme_customization_overlay_packages") != null;
    }

    public static boolean getFollowSystemColor() {
        return true;
    }

    public static boolean getFollowSystemFillet() {
        return true;
    }

    /** The vendor's primary system colour (ROM below 14), -1 when there is none. */
    public static int getSystemPrimaryColor() {
        return -1;
    }

    public static void setSystemColorOS4(Context context, boolean follow, ISystemColorRom14 callback) {
        if (callback == null) {
            return;
        }
        float rom = VRomVersionUtils.getMergedRomVersion(context);
        if (follow && rom < 14.0f && getSystemPrimaryColor() != -1) {
            callback.setSystemColorRom13AndLess(rom);
        } else {
            callback.setViewDefaultColor();
        }
    }

    /** Tone index 0..100 of the primary or neutral palette, from the platform's dynamic colours. */
    public static int getMyDynamicColorByType(Context context, int type, int index) {
        int shade = Math.max(0, Math.min(1000, (100 - index) * 10));
        String name = (type == MY_NEUTRAL ? "system_neutral1_" : "system_accent1_") + (shade == 0 ? 0 : shade < 50 ? 10 : shade / 100 * 100 + (shade % 100 >= 50 ? 50 : 0));
        int id = context.getResources().getIdentifier(name, "color", "android");
        return id == 0 ? 0 : context.getResources().getColor(id, null);
    }

    public static int getThemeMainColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return a.getColor(0, 0xff579cf8);
        } finally {
            a.recycle();
        }
    }

    /** A colour that a theme-store theme names; without such a theme, the default. */
    public static int getThemeColor(Context context, String name, int def) {
        if (!VGlobalThemeUtils.isApplyGlobalTheme(context)) {
            return def;
        }
        int id = context.getResources().getIdentifier(name.replace('.', '_'), "color", "vivo");
        return id == 0 ? def : VResUtils.getColor(context, id);
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The user's corner level: 0 small, 1 default, 2 medium, 3 large. */
    public static int getSystemFilletLevel() {
        int level = VSystemPropertiesUtils.get("persist.vivo.fillet.level", 1);
        return level < 0 || level > 3 ? 1 : level;
    }

    public static int getSystemFilletRadiusResIdByLevel(int small, int def, int medium, int large) {
        return new int[]{small, def, medium, large}[getSystemFilletLevel()];
    }

    /** Corner radius in px of the user's level; a fixed default one when not following it. */
    public static int getFilletByStyle(Context context, int style, boolean follow) {
        int dp = FILLET_DP[follow ? getSystemFilletLevel() : 1];
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The colour composed over white, made opaque. */
    public static int overlayColorWhite(int color) {
        float a = Color.alpha(color) / 255f;
        return Color.rgb(Math.round(Color.red(color) * a + 255 * (1 - a)),
                Math.round(Color.green(color) * a + 255 * (1 - a)),
                Math.round(Color.blue(color) * a + 255 * (1 - a)));
    }

    /** A system palette whose main entry (index 2) is black. */
    public static boolean isBlackSystemColor(int[] colors) {
        return colors != null && colors.length > 3 && (colors[2] & 0x00ffffff) == 0;
    }
}
