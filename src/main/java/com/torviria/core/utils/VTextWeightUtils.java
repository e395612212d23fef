package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/** Font weights of the kit: weight "55" is 550 on the 1-1000 scale, and so on. */
public class VTextWeightUtils {
    public static void setTextWeight55(TextView view) {
        setTextWeightCustom(view, 550);
    }

    public static void setTextWeight60(TextView view) {
        setTextWeightCustom(view, 600);
    }

    public static void setTextWeight65(TextView view) {
        setTextWeightCustom(view, 650);
    }

    public static void setTextWeight70(TextView view) {
        setTextWeightCustom(view, 700);
    }

    public static void setTextWeightCustom(TextView view, int weight) {
        if (view == null) {
            return;
        }
        Typeface base = view.getTypeface() != null ? view.getTypeface() : Typeface.DEFAULT;
        view.setTypeface(Typeface.create(base, Math.max(1, Math.min(1000, weight)), false));
    }

    /** True while the user runs the system's default font (no theme font installed). */
    public static boolean verifyDefaultFont() {
        return VSystemPropertiesUtils.get("persist.system.vivo.font", "").isEmpty();
    }
}
