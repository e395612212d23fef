/*
 * Holds the state and helpers shared by list rows that are laid out by hand. The constructor reads
 * device, ROM version, theme and dimension values, then calls the subclass's initView to create
 * the child views into the protected fields; the setters here act only on the fields that initView
 * filled. Widget type changes go through applyWidgetType, which shows the arrow or custom view for
 * the type and requests layout. Enabling or disabling the row passes the enabled state and an
 * alpha to each direct child, and a change of uiMode triggers updateColor.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

/**
 * Base of the kit's list rows: a ViewGroup holding a title, an optional summary, and one end
 * widget chosen by type (1 none, 2 arrow, 3 switch, 4 a custom view). Subclasses create and lay out
 * their views; the base keeps the shared state, margins and the widget slot.
 */
public abstract class VListBase extends ViewGroup {
    public static final int WIDGET_NONE = 1;
    public static final int WIDGET_ARROW = 2;
    public static final int WIDGET_SWITCH = 3;
    public static final int WIDGET_CUSTOM = 4;

    protected static final boolean LIST_DEBUG = false;
    /**
     * These statics are shared by every row and reassigned in each constructor, so they hold the
     * values read by the most recently created row.
     */
    protected static boolean sIsPad;
    protected static boolean sIsRom14;
    protected static int MIDDLE_MARGIN;
    protected static int SUMMARY_WIDGET_MARGIN_10;

    protected Context mContext;
    protected TextView mTitleView;
    protected TextView mSubtitleView;
    protected TextView mSummaryView;
    protected ImageView mArrowView;
    protected ProgressBar mLoadingView;
    protected View mCustomWidget;
    protected int mWidgetType = WIDGET_NONE;
    protected int mItemMarginStart;
    protected int mItemMarginEnd;
    protected int mItemIncreasePaddingTop;
    protected int mItemIncreasePaddingBottom;
    protected int mDefaultItemMargin;
    protected int mMarginIconTitle12;
    protected int mDefaultTitleResId;
    protected int mDefaultSummaryResId;
    protected int mDefaultArrowResId;
    protected int mDefaultArrowColorTintResId;
    protected boolean mIsGlobalTheme;
    protected boolean mFollowSystemColor;
    protected boolean mUIModeChanged;
    protected boolean mDisableUIModeChange;
    protected VListBaseCompatEx mVListBaseCompatEX;
    private int mUiMode;

    public VListBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        sIsPad = VDeviceUtils.isPad();
        // The merged ROM version is a float; for example, 13.5 fails this test and 14.0 passes.
        sIsRom14 = VRomVersionUtils.getMergedRomVersion(context) >= 14.0f;
        MIDDLE_MARGIN = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistitem_middle_margin);
        SUMMARY_WIDGET_MARGIN_10 = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistitem_summary_widget_margin);
        mDefaultItemMargin = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistitem_item_margin);
        // Both side margins start at the default and change here only through
        // setMarginStartAndEnd.
        mItemMarginStart = mDefaultItemMargin;
        mItemMarginEnd = mDefaultItemMargin;
        mMarginIconTitle12 = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistitem_margin_icon_title);
        mIsGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
        // Stored so onConfigurationChanged can tell a real uiMode change, such as night mode, from
        // other configuration changes.
        mUiMode = context.getResources().getConfiguration().uiMode;
        // initView runs inside this superclass constructor, before any subclass field initializers
        // run, so implementations must create their views without relying on those initializers;
        // every value read above is already set.
        initView();
    }

    /** The domestic style lays out rows itself; the overseas style before ROM 14 hands them to a compat helper. */
    protected boolean isDomesticStyle(Context context) {
        // True on any non-overseas build, and on overseas builds only from version 14.0; an
        // overseas 13.0 device is the false case.
        return !VReflectionUtils.isOverSeas() || VRomVersionUtils.getMergedRomVersion(context) >= 14.0f;
    }

    /** Rows are drawn as cards from ROM 14 on. */
    protected boolean enableShowCardStyle(Context context) {
        return VRomVersionUtils.getMergedRomVersion(context) >= 14.0f;
    }

    protected boolean isNativeID(Context context) {
        return false;
    }

    protected boolean isOS6_0(Context context) {
        return VRomVersionUtils.getMergedRomVersion(context) >= 16.0f;
    }

    protected abstract void initView();

    protected void addSummaryView() {
    }

    protected void updateTitlePosition() {
    }

    protected void updateColor() {
    }

    /**
     * Shows the title view even for null or empty text.
     */
    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setVisibility(VISIBLE);
        }
    }

    public void setTitleAndColor(CharSequence title, ColorStateList color) {
        setTitle(title);
        if (mTitleView != null && color != null) {
            mTitleView.setTextColor(color);
        }
    }

    public void setTitleColorResId(int colorID) {
        if (mTitleView != null) {
            mTitleView.setTextColor(VResUtils.getColor(mContext, colorID));
        }
    }

    /**
     * addSummaryView lets a subclass create the summary view lazily; in the base it does nothing,
     * so without a summary view this call has no effect.
     */
    public void setSummary(CharSequence summary) {
        addSummaryView();
        if (mSummaryView != null) {
            mSummaryView.setText(summary);
            mSummaryView.setVisibility(VISIBLE);
        }
    }

    public void setSummaryColorResId(int colorID) {
        if (mSummaryView != null) {
            mSummaryView.setTextColor(VResUtils.getColor(mContext, colorID));
        }
    }

    public void setSubTitleColorResId(int colorID) {
        if (mSubtitleView != null) {
            mSubtitleView.setTextColor(VResUtils.getColor(mContext, colorID));
        }
    }

    public void setLoadingVisible(boolean show) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setArrowBlueWidgetColor(ColorStateList color) {
    }

    public void setTextWidgetColor(ColorStateList color) {
    }

    public void setTextWidgetStr(String text) {
    }

    public void setCardStyle(int cardStyle) {
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getSubtitleView() {
        return mSubtitleView;
    }

    public TextView getSummaryView() {
        return mSummaryView;
    }

    public ImageView getArrowView() {
        return mArrowView;
    }

    public View getCustomWidget() {
        return mCustomWidget;
    }

    public int getWidgetType() {
        return mWidgetType;
    }

    /** Width of the end widget in place, 0 when there is none. */
    public int getWidgetWidth() {
        // A switch or custom row measures mCustomWidget. A WIDGET_NONE row also looks at it, but
        // applyWidgetType has made it GONE by then, giving 0. The value is only meaningful after a
        // measure pass.
        View w = mWidgetType == WIDGET_ARROW ? mArrowView : mCustomWidget;
        return w == null || w.getVisibility() == GONE ? 0 : w.getMeasuredWidth();
    }

    public void setWidgetType(int widgetType) {
        applyWidgetType(widgetType);
    }

    private void applyWidgetType(int widgetType) {
        mWidgetType = widgetType;
        if (mArrowView != null) {
            mArrowView.setVisibility(widgetType == WIDGET_ARROW ? VISIBLE : GONE);
        }
        // The custom view is only hidden here, never shown or removed; setWidgetType(int, View) is
        // the path that makes it visible.
        if (mCustomWidget != null && widgetType != WIDGET_SWITCH && widgetType != WIDGET_CUSTOM) {
            mCustomWidget.setVisibility(GONE);
        }
        requestLayout();
    }

    public void setWidgetType(int widgetType, View view) {
        // An old widget is removed only when a different view replaces it; passing the same view
        // keeps it attached.
        if (mCustomWidget != null && mCustomWidget != view) {
            removeView(mCustomWidget);
        }
        mCustomWidget = view;
        // A view that already has a parent is not added again; otherwise its own layout params are
        // kept, or WRAP_CONTENT defaults are made.
        if (view != null && view.getParent() == null) {
            addView(view, view.getLayoutParams() != null ? view.getLayoutParams() : generateDefaultLayoutParams());
        }
        if (view != null) {
            view.setVisibility(VISIBLE);
            // A row that is already disabled greys out the new widget too, since setEnabled only
            // reached the children present at that time.
            if (!isEnabled()) {
                setSubViewEnable(view, false);
            }
        }
        applyWidgetType(widgetType);
    }

    public void setWidgetType(int widgetType, int layoutRes) {
        // Inflating with this row as parent but without attaching lets the layout's root
        // attributes produce layout params, which the two-argument overload then keeps.
        setWidgetType(widgetType, LayoutInflater.from(mContext).inflate(layoutRes, this, false));
    }

    public void setMarginStartAndEnd(int margin) {
        mItemMarginStart = margin;
        mItemMarginEnd = margin;
        requestLayout();
    }

    protected void setSubViewEnable(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
            setViewAlpha(view, enable);
        }
    }

    protected void setViewAlpha(View view, boolean enable) {
        if (view != null) {
            // Disabled views are drawn at 30% opacity.
            view.setAlpha(enable ? 1f : 0.3f);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only direct children are changed; setSubViewEnable does not walk into nested groups.
        for (int i = 0; i < getChildCount(); i++) {
            setSubViewEnable(getChildAt(i), enabled);
        }
    }

    /** Width of the view's text on one line, in px. */
    protected float measureTextWidth(TextView view) {
        CharSequence text = view.getText();
        // Measures the whole text on one line with the view's paint, ignoring wrapping and
        // padding; null text gives 0.
        return text == null ? 0 : view.getPaint().measureText(text, 0, text.length());
    }

    /** Measures a text view at most maxWidth wide, as tall as its lines need. */
    protected void measureTextView(TextView view, int maxWidth) {
        // AT_MOST lets the text wrap within maxWidth, a negative width is clamped to 0, and the
        // unspecified height lets the text take as many lines as it needs.
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    protected void childMeasure(View child, int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = child.getLayoutParams();
        // Padding 0 is passed, and a child without layout params is treated as WRAP_CONTENT in
        // both directions.
        int w = getChildMeasureSpec(widthMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.width);
        int h = getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
        child.measure(w, h);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Base rows take the size the parent offers, or their minimum under UNSPECIFIED;
        // subclasses replace this with their own measurement.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change of uiMode flags the row and recolours it; updateColor is empty here, so
        // subclasses supply the recolouring.
        if (newConfig.uiMode != mUiMode) {
            mUiMode = newConfig.uiMode;
            mUIModeChanged = true;
            updateColor();
        }
    }
}
