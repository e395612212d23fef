/*
 * Mutable holder for one filter level: an integer filter type, a mask color read at indexes 0, 1
 * and 2 as red, green and blue from 0 to 255, and an opacity.
 */
package com.torviria.widget.button.fab.shaders;

public class BlurMultiFilterParamsData {

    private int mFilterType;
    private int[] mMaskColor;
    private float mOpacity;

    /**
     * The color array is stored as passed and not copied, so later edits to it show through
     * getMaskColor.
     */
    public BlurMultiFilterParamsData(int filterType, int[] tinyColor, float opacity) {
        mFilterType = filterType;
        mMaskColor = tinyColor;
        mOpacity = opacity;
    }

    public int getFilterType() {
        return mFilterType;
    }

    public int[] getMaskColor() {
        return mMaskColor;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public void setFilterType(int filterType) {
        this.mFilterType = filterType;
    }

    public void setMaskColor(int[] color) {
        this.mMaskColor = color;
    }

    public void setOpacity(float opacity) {
        this.mOpacity = opacity;
    }
}
