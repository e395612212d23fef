/*
 * Each constructor flag decides whether that corner takes the radius. setRadius is overridden so
 * that a later radius change keeps the flags rather than rounding every corner.
 */
package com.torviria.core.utils;

import android.graphics.drawable.GradientDrawable;

/** A list row's card background: a solid colour with rounded top and/or bottom corners. */
public class VRoundedCornerDrawable extends GradientDrawable {
    private final boolean mTopStart;
    private final boolean mTopEnd;
    private final boolean mBottomStart;
    private final boolean mBottomEnd;

    public VRoundedCornerDrawable(int color, float radius, boolean topStart, boolean topEnd, boolean bottomStart, boolean bottomEnd) {
        mTopStart = topStart;
        mTopEnd = topEnd;
        mBottomStart = bottomStart;
        mBottomEnd = bottomEnd;
        // The flags are assigned first because the constructor's setRadius call runs the override,
        // which reads them.
        setColor(color);
        setRadius(radius);
    }

    public void setRadius(float radius) {
        float ts = mTopStart ? radius : 0;
        float te = mTopEnd ? radius : 0;
        float be = mBottomEnd ? radius : 0;
        float bs = mBottomStart ? radius : 0;
        // GradientDrawable reads the radii as x,y pairs in the order top-left, top-right,
        // bottom-right, bottom-left, so start and end map to left and right whatever the layout
        // direction.
        setCornerRadii(new float[]{ts, ts, te, te, be, be, bs, bs});
    }
}
