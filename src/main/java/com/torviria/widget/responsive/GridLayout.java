/*
 * Computes column widths for a responsive grid. From a window width in pixels, margins and gutters
 * in dp, and a column count, it derives the width of one plain cell and one card cell. Both widths
 * are computed in the constructor, but the setters only store values, so calculateGridItemWidth or
 * calculateGridCardItemWidth must run again after sum, space or margins change. The card flag
 * switches the getters between the plain and card results.
 */
package com.torviria.widget.responsive;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;

public class GridLayout {

    private static final String TAG = "GridLayout";

    /**
     * Layout bucket value, one of the GridSystem.LAYOUT constants when built by
     * GridSystem.createGridLayout.
     */
    private int layout;
    private int maxWindowWidth;
    private int gridItemWidth;//指定宽度下的单元格宽度
    private int gridCardItemWidth;//指定宽度下的单元卡片宽度
    private int gridSum;
    /**
     * gridSpace, gridMargins and cardMargins are dp values converted with dp2Px at calculation
     * time, while windowWidth is in pixels.
     */
    private int gridSpace;
    private int gridMargins;
    private int cardMargins;
    private int windowWidth;
    private boolean isCard;

    public GridLayout(int windowWidth, int layout, int maxWindowWidth, int gridSum, int gridSpace, int gridMargins, int cardMargins) {
        this.windowWidth = windowWidth;
        this.layout = layout;
        this.maxWindowWidth = maxWindowWidth;
        this.gridSum = gridSum;
        this.gridSpace = gridSpace;
        this.gridMargins = gridMargins;
        this.cardMargins = cardMargins;
        this.calculateGridItemWidth(this.windowWidth);
        this.calculateGridCardItemWidth(this.windowWidth);
    }

    public int calculateGridCardItemWidth(int windowWidth) {
        this.windowWidth = windowWidth;
        // Example with dp2Px giving 3 px per dp: width 1080, card margins 20, space 8 and sum 4
        // give (1080 - 120 - 72) / 4 = 222. A gridSum of 0 makes this division throw.
        gridCardItemWidth = (this.windowWidth - VPixelUtils.dp2Px(cardMargins) * 2 - VPixelUtils.dp2Px(gridSpace) * (gridSum - 1)) / gridSum;
        VLogUtils.i(TAG, "calculateGridCardItemWidth " + toString());
        return gridCardItemWidth;
    }

    public int calculateGridItemWidth(int windowWidth) {
        this.windowWidth = windowWidth;
        // The same formula with grid margins, e.g. margins of 24 give (1080 - 144 - 72) / 4 = 216.
        // Integer division drops any remainder.
        gridItemWidth = (this.windowWidth - VPixelUtils.dp2Px(gridMargins) * 2 - VPixelUtils.dp2Px(gridSpace) * (gridSum - 1)) / gridSum;
        VLogUtils.i(TAG, "windowWidth="+this.windowWidth+",calculateGridItemWidth " + toString());
        return gridItemWidth;
    }

    public int getCardMargins() {
        return cardMargins;
    }

    public int getGridCardItemWidth() {
        return gridCardItemWidth;
    }

    public int getGridItemWidth() {
        // In card mode this returns the card width, so callers get the right width without
        // checking the flag.
        return isCard ? getGridCardItemWidth() : gridItemWidth;
    }

    public int getGridMargins() {
        // Returns dp, not pixels, and follows the card flag the same way the width getter does.
        return isCard ? getCardMargins() : gridMargins;
    }

    public int getGridSpace() {
        return gridSpace;
    }

    public int getGridSum() {
        return gridSum;
    }

    public int getLayout() {
        return layout;
    }

    public int getMaxWindowWidth() {
        return maxWindowWidth;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public GridLayout setCard(boolean card) {
        isCard = card;
        return this;
    }

    public GridLayout setCardMargins(int cardMargins) {
        this.cardMargins = cardMargins;
        return this;
    }

    public GridLayout setGridMargins(int gridMargins) {
        // In card mode the value goes to cardMargins, and the plain margins are left unchanged.
        if (isCard) {
            return setCardMargins(gridMargins);
        }
        this.gridMargins = gridMargins;
        return this;
    }

    public GridLayout setGridSpace(int gridSpace) {
        this.gridSpace = gridSpace;
        return this;
    }

    public GridLayout setGridSum(int gridSum) {
        this.gridSum = gridSum;
        return this;
    }

    public GridLayout setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public GridLayout setMaxWindowWidth(int maxWindowWidth) {
        this.maxWindowWidth = maxWindowWidth;
        return this;
    }

    @Override
    public String toString() {
        // Prints maxWindowWidth under "width" and prints the raw plain margins whatever the card
        // flag is.
        final StringBuffer sb = new StringBuffer("GridLayout{");
        sb.append("layout=").append(layout);
        sb.append(", width=").append(maxWindowWidth);
        sb.append(", sum=").append(gridSum);
        sb.append(", space=").append(gridSpace);
        sb.append(", margins=").append(gridMargins);
        sb.append(", cardMargins=").append(cardMargins);
        sb.append(", itemWidth=").append(gridItemWidth);
        sb.append(", cardItemWidth=").append(gridCardItemWidth);
        sb.append(", card=").append(isCard);
        sb.append('}');
        return sb.toString();
    }
}
