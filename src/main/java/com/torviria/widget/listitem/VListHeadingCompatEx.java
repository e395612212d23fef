/*
 * Supplies the heading's compat hooks as no-ops: the constructor forwards its arguments and the
 * heading to VListBaseCompatEx, and each other method either returns at once or hands back null or
 * 0, so none keeps state and no call order matters.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * VListHeading's compat helper outside the domestic style. Like VListContentCompatEx beside it,
 * every step does nothing, views are null and sizes 0.
 */
public class VListHeadingCompatEx extends VListBaseCompatEx {
    /**
     * Passes the style arguments and the owning heading unchanged to the base class; no field of
     * its own is set.
     */
    public VListHeadingCompatEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VListHeading heading) {
        super(context, attrs, defStyleAttr, defStyleRes, heading);
    }

    void setWidgetType(int widgetType) {
    }

    void setWidgetType(int widgetType, View view) {
    }

    void addArrowView() {
    }

    void addLoadingView() {
    }

    void addTitleView() {
    }

    /**
     * Whatever colour value is passed, the result is null, so a caller must cope with having no
     * colour list.
     */
    ColorStateList getSystemColorStateList(int color) {
        return null;
    }

    View getWidgetView(int widgetType, TypedArray typedArray) {
        return null;
    }

    void layoutArrowView() {
    }

    /**
     * The result is 0 for any view and bounds given, so nothing is placed here.
     */
    int layoutChild(View view, int left, int right, int height) {
        return 0;
    }

    void layoutCustomWidget() {
    }

    void layoutLoadingView() {
    }

    void layoutSummaryView() {
    }

    void layoutTitleView() {
    }

    void updateArrowBlueWidgetColor(ColorStateList color) {
    }

    /**
     * This getter and the four like it below all give null, so a caller reaching a child view
     * through them must check before use.
     */
    ImageView getArrowView() {
        return null;
    }

    View getCustomWidget() {
        return null;
    }

    TextView getSubtitleView() {
        return null;
    }

    TextView getSummaryView() {
        return null;
    }

    TextView getTitleView() {
        return null;
    }

    void onConfigurationChanged(Configuration newConfig) {
    }

    void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    }

    void onVisibilityChanged(View changedView, int visibility) {
    }

    void setArrowBlueWidgetColor(ColorStateList color) {
    }

    void setCardStyle(int cardStyle) {
    }

    void setEnabled(boolean enabled) {
    }

    void setLoadingVisible(boolean show) {
    }

    void setSubTitleColorResId(int colorID) {
    }

    void setSummary(CharSequence summary) {
    }

    void setSummaryColorResId(int colorID) {
    }

    void setTextWidgetColor(ColorStateList color) {
    }

    void setTextWidgetStr(String text) {
    }

    void setTitle(CharSequence title) {
    }

    /**
     * Neither the title nor its colour is applied.
     */
    void setTitleAndColor(CharSequence title, ColorStateList color) {
    }

    void setTitleColorResId(int colorID) {
    }

    void updateColor() {
    }
}
