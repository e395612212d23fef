/*
 * Maps each tips card padding and the button margin to a fixed dimension resource id. Callers
 * receive ids, not pixel sizes, and must resolve them through resources themselves.
 */
package com.torviria.widget.tipscard;

public class TipsCardResUtils {
    public static int getCardLeftPadding() {
        return R.dimen.torviria_tip_card_horizontal_padding_start_rom15_0;
    }

    public static int getCardTopPadding() {
        return R.dimen.torviria_tip_card_horizontal_padding_top_rom15_0;
    }

    public static int getCardBottomPadding() {
        return R.dimen.torviria_tip_card_horizontal_padding_bottom_rom15_0;
    }

    /**
     * Reuses the start padding resource, so left and right padding stay equal.
     */
    public static int getCardRightPadding() {
        return R.dimen.torviria_tip_card_horizontal_padding_start_rom15_0;
    }

    public static int getCardButtonTopMargin() {
        return R.dimen.torviria_tip_card_button_top_margin_rom15_0;
    }
}
