package com.torviria.vbaseres.token;

import com.torviria.core.R;

/** Colour tokens of icons: G2 is the accent icon colour, G6 the secondary (grey) one. */
public enum ColorType {
    ICON_G2(R.color.torviria_token_icon_g2),
    ICON_G6(R.color.torviria_token_icon_g6);

    private final int colorRes;

    ColorType(int colorRes) {
        this.colorRes = colorRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
