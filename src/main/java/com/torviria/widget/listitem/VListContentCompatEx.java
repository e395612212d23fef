/*
 * List-item content variant whose overrides do nothing. Apart from the constructor and the
 * no-argument showListItemSelector, every method has an empty body or returns 0 or null. All work
 * the base class would route through these hooks, such as measuring, laying out, adding child
 * views and setting icons, badges or subtitles, therefore has no effect here.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class VListContentCompatEx extends VListBaseCompatEx {
    public VListContentCompatEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, ViewGroup dbListView) {
        // Forwards every argument unchanged to the base class; this class adds no state of its
        // own.
        super(context, attrs, defStyleAttr, defStyleRes, dbListView);
    }

    @Override
    public void setIconSize(int dimensionPixelSize) {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void showListItemSelector() {
        // Forwards -1 to the int overload, which ignores its argument.
        showListItemSelector(-1);
    }

    @Override
    public void showListItemSelector(int bgAlpha) {

    }

    @Override
    public void disableHeightAdjust(boolean adjust) {

    }

    public void setSelectable(boolean selectable) {

    }

    @Override
    public void setCustomIconView(ImageView icon) {

    }


    @Override
    public void setIcon(Drawable drawable) {
    }

    protected int onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports 0 without measuring any child view.
        return 0;
    }

    void updateFillet() {

    }

    void adjustHeight(int heightMeasureSpec, int builderSpace, int childTotalHeight, int builderHeightAdjust) {
    }

    @Override
    protected void updateTitlePosition() {
    }

    void layoutBadgeView() {
    }

    int calcAvailableWidth() {
        // Always 0, so any space allocation based on it would have no width to share.
        return 0;
    }

    void allocationSpace(int availableWidth, int titleTotalWidth, int builderSpace) {
    }

    void addTitleView() {

    }


    void addArrowView() {

    }

    @Override
    protected void addSummaryView() {

    }

    void layoutArrowView() {

    }

    void layoutIconView() {

    }

    void layoutTitleView() {
    }

    void layoutSubtitleView() {
    }

    void layoutSwitchView() {
    }

    void layoutSummaryView() {
    }

    void layoutCustomWidget() {
    }

    void measureAllChildView(int widthMeasureSpec, int heightMeasureSpec) {

    }

    int layoutChild(View child, int left, int right, int dbContentMaxWidth) {
        // Positions nothing and returns 0 regardless of the given bounds.
        return 0;
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public void onVisibilityChanged(View changedView, int visibility) {

    }

    @Override
    public View getSwitchView() {
        // Always null; callers must handle it, for example VComponentProxy.enableFollowSystemColor
        // treats null as a no-op through its instanceof check.
        return null;
    }

    @Override
    public void setBadgeVisible(boolean visible) {
    }

    @Override
    public void setTitleViewEllipsize(TextUtils.TruncateAt truncateAt) {

    }

    @Override
    public void setSubtitle(CharSequence string) {

    }

    @Override
    public void disablePaddingTopAndBottom(boolean disable) {

    }

    @Override
    public void disableMinHeight(boolean disable) {

    }
}
