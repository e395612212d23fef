/*
 * Lays out one settings row by hand. initView creates the icon, title, subtitle, badge and arrow,
 * all hidden; the summary is created on first use, and the end widget is attached through
 * setWidgetType. onMeasure gives the fixed-size children their natural width and lets the title
 * and subtitle share what remains. onLayout places the icon at the start edge, stacks the end
 * views from the end edge inward, fits the texts between them and puts the badge after the wider
 * text. dispatchDraw adds an optional bottom hairline over the children.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRoundedCornerDrawable;

/**
 * A settings row: an optional icon, a title with an optional subtitle below it, an optional
 * summary, and the end widget (arrow, switch or custom view), laid out start to end on one line
 * and centred vertically. A badge dot can sit after the title.
 */
public class VListContent extends VListBase {
    private ImageView mIconView;
    private View mBadgeView;
    private boolean mShowDivider;
    private boolean mDividerAlignTitle;
    private Paint mDividerPaint;

    public VListContent(Context context) {
        this(context, null);
    }

    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This minimum height is the floor that onMeasure compares the content height against.
        setMinimumHeight(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistitem_content_min_height));
    }

    @Override
    protected void initView() {
        mIconView = new ImageView(mContext);
        mIconView.setVisibility(GONE);
        addView(mIconView, generateDefaultLayoutParams());
        mTitleView = new TextView(mContext);
        mTitleView.setTextSize(16);
        mTitleView.setTextColor(VResUtils.getColor(mContext, R.color.torviria_vlistitem_heading_title_color_rom13_0));
        mTitleView.setVisibility(GONE);
        addView(mTitleView, generateDefaultLayoutParams());
        mSubtitleView = new TextView(mContext);
        mSubtitleView.setTextSize(12);
        mSubtitleView.setTextColor(VResUtils.getColor(mContext, R.color.torviria_vlistitem_summary_color_rom13_0));
        mSubtitleView.setVisibility(GONE);
        addView(mSubtitleView, generateDefaultLayoutParams());
        mBadgeView = new View(mContext);
        mBadgeView.setBackgroundResource(R.drawable.torviria_vlistitem_badge);
        mBadgeView.setVisibility(GONE);
        int badge = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_badge_size);
        // The badge is a fixed square of the badge-size dimension, with no content of its own.
        addView(mBadgeView, new LayoutParams(badge, badge));
        mArrowView = new ImageView(mContext);
        mArrowView.setImageResource(R.drawable.torviria_vlistitem_icon_arrow_normal_rom13_0);
        mArrowView.setVisibility(GONE);
        addView(mArrowView, generateDefaultLayoutParams());
    }

    @Override
    protected void addSummaryView() {
        // Created only once; later calls reuse the same view.
        if (mSummaryView == null) {
            mSummaryView = new TextView(mContext);
            mSummaryView.setTextSize(13);
            mSummaryView.setTextColor(VResUtils.getColor(mContext, R.color.torviria_vlistitem_summary_color_rom13_0));
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mSummaryView.setVisibility(GONE);
            addView(mSummaryView, generateDefaultLayoutParams());
        }
    }

    @Override
    public void setWidgetType(int widgetType) {
        // A switch row keeps an existing VLoadingMoveBoolButton, so repeated calls do not replace
        // it; any other current widget is swapped for a new one from VComponentProxy.
        if (widgetType == WIDGET_SWITCH) {
            if (!(mCustomWidget instanceof com.torviria.widget.components.switches.VLoadingMoveBoolButton)) {
                super.setWidgetType(WIDGET_SWITCH, VComponentProxy.createVMoveBoolButton(mContext));
            } else {
                super.setWidgetType(widgetType, mCustomWidget);
            }
            return;
        }
        super.setWidgetType(widgetType);
    }

    /** The switch of a WIDGET_SWITCH row (a VLoadingMoveBoolButton), else null. */
    public View getSwitchView() {
        // Returns null for any other widget type, even when a custom view is attached.
        return mWidgetType == WIDGET_SWITCH ? mCustomWidget : null;
    }

    public void setIcon(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
        mIconView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitleView.setText(subtitle);
        // Null or empty text hides the subtitle, which removes its height from the text stack in
        // onMeasure and onLayout.
        mSubtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
    }

    public View getBadgeView() {
        return mBadgeView;
    }

    public void setBadgeVisible(boolean visible) {
        mBadgeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void increasePaddingTop(int padding) {
        mItemIncreasePaddingTop = padding;
        requestLayout();
    }

    public void increasePaddingBottom(int padding) {
        mItemIncreasePaddingBottom = padding;
        requestLayout();
    }

    /** A card background whose chosen corners are rounded by radius px. */
    public void setCornerRadius(int radius, boolean topStart, boolean topEnd, boolean bottomStart, boolean bottomEnd) {
        setBackground(new VRoundedCornerDrawable(VResUtils.getColor(mContext, R.color.torviria_vlistitem_card_background),
                radius, topStart, topEnd, bottomStart, bottomEnd));
    }

    /** Shows a pressed highlight over the row. */
    public void showListItemSelector() {
        // With neither content nor mask, the ripple is not limited to the row's bounds; making the
        // row clickable lets it receive presses.
        setForeground(new RippleDrawable(ColorStateList.valueOf(VResUtils.getColor(mContext, R.color.torviria_vlistitem_selector_color)), null, null));
        setClickable(true);
    }

    /** Shows a pressed highlight clipped to the row's card background. */
    public void showCardListItemSelector() {
        // The current background is used as the mask, so call this after setCornerRadius for the
        // ripple to follow the rounded corners; with no background it acts like
        // showListItemSelector.
        setForeground(new RippleDrawable(ColorStateList.valueOf(VResUtils.getColor(mContext, R.color.torviria_vlistitem_selector_color)), null, getBackground()));
        setClickable(true);
    }

    /**
     * A hairline along the row's bottom edge (between rows of one card), from the title's start
     * when alignTitle, else from the row's start.
     */
    public void showDividerLine(boolean show, boolean alignTitle) {
        mShowDivider = show;
        mDividerAlignTitle = alignTitle;
        // The row draws only when a divider, foreground or background needs it; otherwise drawing
        // is skipped.
        setWillNotDraw(!show && getForeground() == null && getBackground() == null);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowDivider) {
            // The paint is made once, on the first divider draw, and keeps that colour afterwards.
            if (mDividerPaint == null) {
                mDividerPaint = new Paint();
                mDividerPaint.setColor(VResUtils.getColor(mContext, R.color.torviria_vblur_linearlayout_divider_color_rom13_0));
            }
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            boolean align = mDividerAlignTitle && mTitleView != null;
            // Left to right, an aligned line starts at the title's left edge; right to left, it
            // runs from 0 to the title's right edge. For example, a title left of 120 in a 1080 px
            // row draws from 120 to 1080.
            float start = align && !rtl ? mTitleView.getLeft() : 0;
            float end = align && rtl ? mTitleView.getRight() : getWidth();
            // The line is one pixel tall along the bottom edge, drawn after the children so it
            // lies over them.
            canvas.drawRect(start, getHeight() - 1, end, getHeight(), mDividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int used = mItemMarginStart + mItemMarginEnd;
        // Fixed children, the badge included, are measured at their natural size; each visible one
        // adds its width plus one mMarginIconTitle12 gap to used.
        for (View v : new View[]{mIconView, mBadgeView, mArrowView, mCustomWidget, mSummaryView}) {
            if (v != null && v.getVisibility() != GONE) {
                childMeasure(v, unspecified, unspecified);
                used += v.getMeasuredWidth() + mMarginIconTitle12;
            }
        }
        // For example, width 1080, margins 48 + 48, icon 72, arrow 36 and gaps of 36 each give
        // used = 276, so the title and subtitle get at most 804 px.
        int textSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - used), MeasureSpec.AT_MOST);
        int textHeight = 0;
        for (TextView v : new TextView[]{mTitleView, mSubtitleView}) {
            if (v.getVisibility() != GONE) {
                v.measure(textSpec, unspecified);
                textHeight += v.getMeasuredHeight();
            }
        }
        // Height is the larger of the minimum height and the text stack plus the extra top and
        // bottom padding, then raised to fit any taller side view with the same padding.
        int height = Math.max(getSuggestedMinimumHeight(), textHeight + mItemIncreasePaddingTop + mItemIncreasePaddingBottom);
        for (View v : new View[]{mIconView, mArrowView, mCustomWidget, mSummaryView}) {
            if (v != null && v.getVisibility() != GONE) {
                height = Math.max(height, v.getMeasuredHeight() + mItemIncreasePaddingTop + mItemIncreasePaddingBottom);
            }
        }
        // resolveSize respects an exact or at-most height from the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int width = r - l;
        int top = mItemIncreasePaddingTop;
        // Centre of the space left after the extra paddings; for example, height 200 with paddings
        // 20 and 10 gives 20 + (200 - 20 - 10) / 2 = 105.
        int centerY = top + (b - t - top - mItemIncreasePaddingBottom) / 2;
        int start = mItemMarginStart;
        if (mIconView.getVisibility() != GONE) {
            start = place(mIconView, start, centerY, rtl, width) + mMarginIconTitle12;
        }
        int end = width - mItemMarginEnd;
        // The arrow is placed nearest the end edge, then the custom widget, then the summary, each
        // followed by one gap toward the start.
        for (View v : new View[]{mArrowView, mCustomWidget, mSummaryView}) {
            if (v != null && v.getVisibility() != GONE) {
                end -= v.getMeasuredWidth();
                place(v, end, centerY, rtl, width);
                end -= mMarginIconTitle12;
            }
        }
        int textHeight = (mTitleView.getVisibility() != GONE ? mTitleView.getMeasuredHeight() : 0)
                + (mSubtitleView.getVisibility() != GONE ? mSubtitleView.getMeasuredHeight() : 0);
        int y = centerY - textHeight / 2;
        int titleEnd = start;
        for (TextView v : new TextView[]{mTitleView, mSubtitleView}) {
            if (v.getVisibility() != GONE) {
                // Texts are clipped to the space between the start views and the end views, and
                // never to a negative width.
                int w = Math.min(v.getMeasuredWidth(), Math.max(0, end - start));
                // In right-to-left layout, the same start offset is mirrored from the right edge.
                int left = rtl ? width - start - w : start;
                v.layout(left, y, left + w, y + v.getMeasuredHeight());
                y += v.getMeasuredHeight();
                titleEnd = Math.max(titleEnd, start + w);
            }
        }
        if (mBadgeView.getVisibility() != GONE) {
            // The badge follows the end of the wider of the two texts after a
            // SUMMARY_WIDGET_MARGIN_10 gap, centred on the row rather than on the title.
            place(mBadgeView, titleEnd + SUMMARY_WIDGET_MARGIN_10, centerY, rtl, width);
        }
    }

    /** Lays v out from start (in layout direction) centred on centerY; returns its end. */
    private int place(View v, int start, int centerY, boolean rtl, int width) {
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        // Mirrors for right to left: start 48 with width 72 in a 1080 px row gives left 960.
        int left = rtl ? width - start - w : start;
        v.layout(left, centerY - h / 2, left + w, centerY - h / 2 + h);
        // The returned value is a start-side offset, not a left coordinate, in both directions.
        return start + w;
    }
}
