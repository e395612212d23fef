package com.torviria.widget.listitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Base of the list items' compat helpers, which take over a row outside the domestic style (the
 * old overseas ROMs). As the helpers beside it, every step does nothing there.
 */
public class VListBaseCompatEx {
    protected final Context mContext;
    protected final ViewGroup mListView;

    public VListBaseCompatEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, ViewGroup listView) {
        mContext = context;
        mListView = listView;
    }

    public void setIconSize(int dimensionPixelSize) {
    }

    protected void initView() {
    }

    public void showListItemSelector() {
    }

    public void showListItemSelector(int bgAlpha) {
    }

    public void disableHeightAdjust(boolean adjust) {
    }

    public void setCustomIconView(ImageView icon) {
    }

    public void setIcon(Drawable drawable) {
    }

    protected void updateTitlePosition() {
    }

    protected void addSummaryView() {
    }

    public View getSwitchView() {
        return null;
    }

    public void setBadgeVisible(boolean visible) {
    }

    public void setTitleViewEllipsize(TextUtils.TruncateAt truncateAt) {
    }

    public void setSubtitle(CharSequence string) {
    }

    public void disablePaddingTopAndBottom(boolean disable) {
    }

    public void disableMinHeight(boolean disable) {
    }
}
