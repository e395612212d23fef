/*
 * Draws a flat horizontal rule: a plain view filled with the divider colour, with a minimum height
 * of half a density-independent pixel and never less than one pixel.
 */
package com.torviria.widget.components.divider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VResUtils;

/** A hairline divider: a thin view in the kit's divider colour. */
public class VDivider extends View {
    public VDivider(Context context) {
        this(context, null);
    }

    public VDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(VResUtils.getColor(context, com.torviria.core.R.color.torviria_vblur_linearlayout_divider_color_rom13_0));
        // For example, density 1.5 gives round(0.75) = 1 px, and density 3 gives round(1.5) = 2
        // px.
        setMinimumHeight(Math.max(1, Math.round(0.5f * getResources().getDisplayMetrics().density)));
    }
}
