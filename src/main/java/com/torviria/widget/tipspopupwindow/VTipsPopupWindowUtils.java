/*
 * Supplies fixed layout resource IDs for the tips popup content variants. Each method ignores its
 * Context, and the scroll flag picks between the scrolling and non-scrolling text layouts.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;

public class VTipsPopupWindowUtils {

    public static int getTextLayoutId(Context context) {
        return R.layout.torviria_tipspopupwindow_text_rom14_0;
    }

    public static int getTextLayoutId(Context context, boolean scroll) {
        return scroll ? getTextLayoutId(context) : R.layout.torviria_tipspopupwindow_text_no_scroll_rom14_0;
    }

    public static int getCommonButtonTextLayoutId(Context context) {
        return R.layout.torviria_tipspopupwindow_button_text_rom13_5;
    }

    public static int getCommonContentTextLayoutId(Context context) {
        return R.layout.torviria_tipspopupwindow_content_text_rom13_5;
    }

    public static int getHelpTextButtonLayoutId(Context context) {
        return R.layout.torviria_tipspopupwindow_help_text_button_rom14_0;
    }

    public static int getTextImageLayoutId(Context context) {
        return R.layout.torviria_tipspopupwindow_help_text_image_rom14_0;
    }
}
