/*
 * Lays out a list section heading row: a title at the start, an optional summary and loading
 * spinner, and at the end either the base arrow or one of four heading widgets. The constructor
 * chooses by isDomesticStyle: when false it builds a VListHeadingCompatEx, and nearly every method
 * forwards to it and returns. Otherwise onMeasure measures the children and splits the free width
 * between title and summary. onLayout then places the end-side widgets, the summary against them,
 * the title against the summary or widget, and the loading view against the title. updateColor
 * reapplies colors when the row becomes visible, and onConfigurationChanged reloads arrow icons
 * after a UI mode change.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.vbaseres.token.ColorType;
import com.torviria.vbaseres.token.SymbolType;
import com.torviria.widget.vfontsymbol.FontSymbolHelper;
import com.vivo.handoff.core.accessibility.AccessibilitySettings;

import java.util.HashMap;

/**
 * Reuses the base class's shared state (mTitleView, mSummaryView, mArrowView, mLoadingView,
 * mCustomWidget, the item margins, mIsGlobalTheme). The mCustomWidget slot is where the
 * heading-only widgets from getWidgetView are installed as WIDGET_CUSTOM.
 */
public class VListHeading extends VListBase {

    /**
     * Heading-only widget types accepted by setWidgetType and the headWidgetType attribute.
     * getWidgetView turns each of them into a view, and customWidgetType remembers which one was
     * built.
     */
    public static final int ARROW_BLUE = 16;
    public static final int ARROW_UP = 17;
    public static final int ARROW_DOWN = 18;
    public static final int TEXT = 19;

    private static final String LOG_TAG = "vlistitem_6.0.1.1";

    /**
     * The last type passed to getWidgetView, stored even when no view was built for it.
     * layoutCustomWidget reads it to choose the end offset and the extra top offset of the custom
     * widget.
     */
    private int customWidgetType;

    /**
     * Set from the isContentHeading attribute or from setIsContentHeading. When true, the title
     * takes the content-title color and updateColor defers to the base class whatever the widget
     * type.
     */
    private boolean isContentHeading = false;

    /**
     * The color setViewDefaultColor passes to updateArrowBlueWidgetColor. It starts as the theme
     * main color and is replaced by setArrowBlueWidgetColor.
     */
    private ColorStateList mDefaultArrowBlueWidgetColor;

    /**
     * Only set in the domestic branch of the constructor. The ARROW_DOWN builder reads it to
     * choose the accessibility tint and the vector fill path.
     */
    private boolean isVOS70 = false;

    /**
     * Drawable ids of the last built arrow widgets, kept so onConfigurationChanged can reload the
     * same resources after a UI mode change.
     */
    private int mDefaultArrowBlueResId;
    private int mDefaultArrowUpResId;
    private int mDefaultArrowDownResId;
    /**
     * Maps a vector path name to a color for VSvgColorUtils. It is cleared and refilled with a
     * single entry each time an ARROW_DOWN widget is built.
     */
    private HashMap<String, Integer> arrowFillMap = new HashMap<>();
    /**
     * The most recently built widget of each heading type. Each getWidgetView call replaces the
     * reference with a new view, and an older view is no longer recolored by updateColor or
     * onConfigurationChanged.
     */
    private ImageView mArrowBlueImage;
    private ImageView mArrowUpImage;
    private ImageView mArrowDownImage;
    private View mTextWidget;
    /**
     * Extra top offsets read in initView and passed to layoutChild as increaseFontPaddingTop: the
     * title value for the title and summary, then the arrow, loading view and blue arrow values.
     * The TEXT widget reuses the title value.
     */
    private int mTitlePaddingTop;
    private int mArrowPaddingTop;
    private int mLoadingPaddingTop;
    private int mArrowBlueWidgetPaddingTop;
    /**
     * Sizes read in the domestic constructor branch: the minimum row height (pad or phone value),
     * the arrow and loading sizes, the initial summary max width, and the paddings onMeasure adds
     * around the tallest child when it computes the minimum height.
     */
    private int mMinHeight;
    private int mArrowSize;
    private int mLoadingSize;
    private int mSummaryMaxWidth;
    private int mMinHeightPaddingTop;
    private int mMinHeightPaddingBottom;
    /**
     * Non-null only when the constructor took the non-domestic branch. Every delegating method
     * relies on isDomesticStyle giving the same answer here that it gave in the constructor.
     */
    private VListHeadingCompatEx mVListHeadingCompatEx;

    /**
     * The shorter constructors chain down to the four-argument one, passing null attributes and 0
     * style defaults.
     */
    public VListHeading(Context context) {
        this(context, null);
    }

    public VListHeading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The base constructor runs first, so mContext and sIsPad from the base are available to the
     * dimension reads below. Attributes are applied in a fixed order: title, loading, summary,
     * widget type, content flag. The widget is therefore installed before isContentHeading is
     * read, and the content-color branch of setWidgetType sees the flag as false during
     * construction.
     */
    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // In the non-domestic style the compat object goes into both the base's mVListBaseCompatEX
        // and mVListHeadingCompatEx. None of the fields below are initialized, so the dimensions
        // stay 0 and isVOS70 stays false.
        if (!isDomesticStyle(context)) {
            mVListBaseCompatEX = mVListHeadingCompatEx = new VListHeadingCompatEx(context, attrs, defStyleAttr, defStyleRes, this);
            return;
        }
        isVOS70 = VRomVersionUtils.isGreaterThanVos6_0(mContext);
        mMinHeight = VResUtils.getDimensionPixelSize(mContext, (sIsPad ? R.dimen.torviria_vlistitem_heading_min_height_pad_rom13_5 : R.dimen
                .torviria_vlistitem_heading_min_height_rom13_5));
        mArrowSize = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_heading_arrow_size_rom13_5);
        mLoadingSize = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_heading_loading_size_rom13_5);
        mSummaryMaxWidth = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_heading_summary_max_width_rom13_5);
        mMinHeightPaddingTop = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_heading_min_height_padding_top_rom13_5);
        mMinHeightPaddingBottom = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_heading_min_height_padding_bottom_rom13_5);

        // The row starts with mMinHeight as its floor. onMeasure later raises or replaces this
        // minimum from the children's heights.
        setMinimumHeight(mMinHeight);
        // The TypedArray stays open until the end of the constructor, because getWidgetView also
        // reads textWidgetStr from it. It is recycled only after every attribute has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListHeading, defStyleAttr, defStyleRes);
        if (typedArray.hasValue(R.styleable.VListHeading_title)) {
            setTitle(typedArray.getString(R.styleable.VListHeading_title));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_showLoading)) {
            setLoadingVisible(typedArray.getBoolean(R.styleable.VListHeading_showLoading, false));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_summary)) {
            setSummary(typedArray.getString(R.styleable.VListHeading_summary));
        }
        // Types 16–19 build their own view and are installed into the base as WIDGET_CUSTOM.
        // WIDGET_CUSTOM itself needs widgetLayout; without it nothing is installed. Any other type
        // goes to the base unchanged. The default read is WIDGET_NONE.
        if (typedArray.hasValue(R.styleable.VListHeading_headWidgetType)) {
            // For types 16–19, getWidgetView also reads textWidgetStr from this same TypedArray.
            // Example: headWidgetType 19 with textWidgetStr set builds a button showing that text,
            // and type 17 builds the up arrow.
            int widgetType = typedArray.getInt(R.styleable.VListHeading_headWidgetType, WIDGET_NONE);
            View customWidget = getWidgetView(widgetType, typedArray);
            if (customWidget != null) {
                setWidgetType(WIDGET_CUSTOM, customWidget);
            } else if (widgetType == WIDGET_CUSTOM) {
                if (typedArray.hasValue(R.styleable.VListHeading_widgetLayout)) {
                    int widgetLayout = typedArray.getResourceId(R.styleable.VListHeading_widgetLayout, 0);
                    setWidgetType(widgetType, widgetLayout);
                }
            } else {
                // This call goes through the overridden setWidgetType(int), which runs
                // getWidgetView a second time. For types outside 16–19 that returns null, so the
                // base receives the type unchanged.
                setWidgetType(widgetType);
            }
        }
        if (typedArray.hasValue(R.styleable.VListHeading_isContentHeading)) {
            isContentHeading = typedArray.getBoolean(R.styleable.VListHeading_isContentHeading, false);
        }
        // This is computed after any widget was built. The blue arrow takes this color only when
        // updateColor runs later and reaches setViewDefaultColor.
        mDefaultArrowBlueWidgetColor = ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor(mContext));
        // Marks the whole row as a heading for accessibility services. The arrow widgets
        // themselves are hidden from accessibility.
        setAccessibilityHeading(true);
        typedArray.recycle();
    }

    @Override
    public void setWidgetType(int widgetType) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setWidgetType(widgetType);
            return;
        }
        // Each call builds a fresh view for types 16–19. Calling this twice with ARROW_UP installs
        // a second, new ImageView in place of the first.
        View customWidget = getWidgetView(widgetType, null);
        if (customWidget != null) {
            super.setWidgetType(WIDGET_CUSTOM, customWidget);
        } else {
            super.setWidgetType(widgetType);
        }
        // WIDGET_ARROW, the blue arrow and content headings use the content-title colour unless a
        // global theme is active.
        if (widgetType == WIDGET_ARROW || widgetType == ARROW_BLUE || isContentHeading) {
            // setViewAlpha with false re-applies the disabled look to the custom widget, because
            // the widget may have just been replaced by the call above.
            if (mTitleView != null && !mIsGlobalTheme) {
                mTitleView.setTextColor(VResUtils.getColor(mContext, R.color.torviria_vlistitem_heading_content_title_color_rom13_0));
                if (!isEnabled()) {
                    setViewAlpha(mCustomWidget, false);
                }
            }
        }
    }

    @Override
    public void setWidgetType(int widgetType, View view) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setWidgetType(widgetType, view);
            return;
        }
        // Installs the given view directly, with no heading styling. customWidgetType is not
        // updated, so layoutCustomWidget keeps using the offsets of the last type getWidgetView
        // saw.
        super.setWidgetType(widgetType, view);
    }

    /**
     * Creates the base arrow only once and starts it GONE. Later calls do nothing while mArrowView
     * exists.
     */
    private void addArrowView() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.addArrowView();
            return;
        }
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mArrowView, false);
            }

            //箭头图标
            int resDrawable;
            // Chooses the arrow drawable by system version: the vos7 arrow when
            // isGreaterThanVos6_0, otherwise the rom14 arrow when sIsRom14, else the rom13 arrow.
            if (VRomVersionUtils.isGreaterThanVos6_0(mContext)) {
                resDrawable = R.drawable.torviria_vlistitem_heading_icon_arrow_right_normal_vos7_0;
            } else if (sIsRom14) {
                resDrawable = R.drawable.torviria_vlistitem_heading_icon_arrow_right_normal_rom14_0;
            } else {
                resDrawable = R.drawable.torviria_vlistitem_icon_arrow_normal_rom13_0;
            }

            // This branch applies under a global theme, or when the merged ROM version is below 13
            // and isGreaterThanVos6_0 is false. The icon id is then resolved through the global
            // theme lookup, with resDrawable passed in, and is set directly without a tint or a
            // font symbol.
            boolean vos6Rom13UpUseGlobalTheme = mIsGlobalTheme
                    || (VRomVersionUtils.getMergedRomVersion(mContext) < 13.0f && !VRomVersionUtils.isGreaterThanVos6_0(mContext));
            if (vos6Rom13UpUseGlobalTheme) {
                mDefaultArrowResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, resDrawable, true, "vigour_ic_btn_arrow_light", "drawable", "vivo");
                mArrowView.setImageResource(mDefaultArrowResId);
            } else {
                mDefaultArrowResId = resDrawable;
                Drawable drawable = VResUtils.getDrawable(mContext, mDefaultArrowResId);
                //箭头图标颜色
                mDefaultArrowColorTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                // Only the style16 check decides whether the fallback drawable is tinted. The font
                // symbol helper receives it as its default drawable either way, with a fixed size
                // and auto-mirroring for RTL.
                if (VRomVersionUtils.isDomesticStyle16(mContext)) {
                    drawable = VViewUtils.tintDrawableColor(drawable, ColorStateList.valueOf(VResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                }
                FontSymbolHelper.getInstance().setFontSymbolDrawable(mArrowView,
                        new FontSymbolHelper.FontSymbolParams().setSymbolCodePoint(0x100528).setTorviriaTokenName(SymbolType.VLISTHEADING_ARROW)
                                .setTorviriaColorToken(ColorType.ICON_G6).setIsFixedDrawableSize(true).setIsAutoMirror(true).setDefaultDrawable(drawable));
            }
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mArrowView, layoutParams);
        }
    }

    /**
     * Called only from setLoadingVisible(true), so the spinner exists only after it has been shown
     * once. Its layout params fix it to mLoadingSize in both directions.
     */
    private void addLoadingView() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.addLoadingView();
            return;
        }
        if (mLoadingView == null) {
            mLoadingView = VComponentProxy.createVProgressBar(mContext);
            mLoadingView.setId(R.id.loading);
            mLoadingView.setVisibility(View.GONE);
            if (!isEnabled()) {
                setSubViewEnable(mLoadingView, false);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mLoadingSize, mLoadingSize);
            addView(mLoadingView, layoutParams);
        }
    }

    private void addTitleView() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.addTitleView();
            return;
        }
        if (mTitleView == null) {
            mTitleView = new ClickableSpanTextView(mContext);
            // With isNativeID the title takes the framework title id, so lookups by
            // android.R.id.title find it. Otherwise it uses the library's own id.
            if (isNativeID(mContext)) {
                mTitleView.setId(android.R.id.title);
            } else {
                mTitleView.setId(R.id.title);
            }
            mTitleView.setVisibility(GONE);
            // Text size is 14sp when isOverSeas is true, otherwise 12sp on a pad and 13sp
            // elsewhere. The weight below follows the same isOverSeas split.
            if (VReflectionUtils.isOverSeas()) {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            } else {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sIsPad ? 12f : 13f);
            }
            if (!isEnabled()) {
                setSubViewEnable(mTitleView, false);
            }

            //标题标题颜色
            int defaultColorRid = R.color.torviria_vlistitem_heading_title_color_rom13_0;
            // OS 6.0 switches the default color resource. mDefaultTitleResId keeps the resolved id
            // so that setViewDefaultColor can restore it later.
            if (isOS6_0(mContext)) {
                defaultColorRid = R.color.torviria_vlistitem_heading_title_color_rom15_0;
            }
            mDefaultTitleResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, defaultColorRid, mIsGlobalTheme, "vigour_text_color_primary_light", "color", "vivo");
            mTitleView.setTextColor(VResUtils.getColor(mContext, mDefaultTitleResId));
            if (VReflectionUtils.isOverSeas()) {
                VTextWeightUtils.setTextWeightCustom(mTitleView, 500);
            } else {
                VTextWeightUtils.setTextWeight65(mTitleView);
            }
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            // The layout params set the title width to 0. The bounds actually used come from
            // onMeasure's max widths and from the clamps in layoutTitleView.
            layoutParams.width = 0;
            addView(mTitleView, layoutParams);
            // On OS 6.0 the title wraps to at most two lines, and anything longer is ellipsized at
            // the end.
            if (isOS6_0(mContext)) {
                mTitleView.setMaxLines(2);
                mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * Returns a two-entry list. The first spec matches a view that is both enabled and pressed and
     * maps it to the color with alpha component 77. The empty second spec matches every other
     * state and keeps the color as given. ColorStateList uses the first spec that matches, so the
     * order of the entries matters.
     */
    private ColorStateList getSystemColorStateList(@ColorInt int color) {
        if (!isDomesticStyle(mContext)) {
            return mVListHeadingCompatEx.getSystemColorStateList(color);
        }
        int[][] states = {{android.R.attr.state_enabled, android.R.attr.state_pressed}, new int[]{}};
        int[] colors = {VResUtils.setAlphaComponent(color, 77), color};
        return new ColorStateList(states, colors);
    }

    /**
     * Returns null for any type other than the four heading types, and callers take null to mean
     * the type goes to the base. customWidgetType is overwritten before the switch even in that
     * case. The TypedArray is null when called from setWidgetType(int), and only the TEXT case
     * reads it.
     */
    private View getWidgetView(int widgetType, TypedArray typedArray) {
        if (!isDomesticStyle(mContext)) {
            return mVListHeadingCompatEx.getWidgetView(widgetType, typedArray);
        }
        // Creates one params object per call and sizes it in the case below. Only TEXT keeps the
        // default size.
        ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
        View view = null;
        customWidgetType = widgetType;
        switch (widgetType) {
            case ARROW_BLUE:
                mArrowBlueImage = new ImageView(mContext);

                //箭头蓝色图标
                mDefaultArrowBlueResId = R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom13_5;
                Drawable arrowDrawable = VResUtils.getDrawable(mContext, mDefaultArrowBlueResId);
                // Under a global theme the plain drawable is used. Otherwise the font symbol
                // helper draws the icon and keeps arrowDrawable as its default.
                if (mIsGlobalTheme) {
                    mArrowBlueImage.setImageDrawable(arrowDrawable);
                } else {
                    FontSymbolHelper.getInstance().setFontSymbolDrawable(mArrowBlueImage,
                            new FontSymbolHelper.FontSymbolParams().setSymbolCodePoint(0x100137).setTorviriaTokenName(SymbolType.VLISTHEADING_ICON)
                                    .setTorviriaColorToken(ColorType.ICON_G2).setIsAutoMirror(true).setDefaultDrawable(arrowDrawable));
                }

                // The blue arrow is clickable and gets a touch-driven press animation. The up and
                // down arrows are clickable but get no such listener.
                mArrowBlueImage.setClickable(true);
                VViewUtils.setClickAnimByTouchListener(mArrowBlueImage);
                // CENTER scaling keeps the icon at its own size inside a box mArrowSize wide and
                // mMinHeight tall, so the clickable area spans the row's minimum height.
                mArrowBlueImage.setScaleType(ImageView.ScaleType.CENTER);
                layoutParams.height = mMinHeight;
                layoutParams.width = mArrowSize;
                mArrowBlueImage.setLayoutParams(layoutParams);
                view = mArrowBlueImage;
                // The arrow can't take focus and is hidden from accessibility, so focus and screen
                // readers deal with the row rather than the icon.
                view.setFocusableInTouchMode(false);
                view.setFocusable(false);
                view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
            case ARROW_UP:
                mArrowUpImage = new ImageView(mContext);

                //箭头向上图标
                mDefaultArrowUpResId = R.drawable.torviria_vlistitem_icon_arrow_up_normal_rom13_5;
                // This tint id is shared state. addArrowView and the ARROW_DOWN case also write
                // it, and onConfigurationChanged reads it for both the up and down arrows.
                mDefaultArrowColorTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                arrowDrawable = VResUtils.getDrawable(mContext, mDefaultArrowUpResId);
                // Here the drawable is tinted only when the style is not style16, which is the
                // reverse of addArrowView, where it is tinted only under style16.
                if (!VRomVersionUtils.isDomesticStyle16(mContext)) {
                    arrowDrawable = VViewUtils.tintDrawableColor(arrowDrawable, ColorStateList.valueOf(VResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                }

                if (mIsGlobalTheme) {
                    mArrowUpImage.setImageDrawable(arrowDrawable);
                } else {
                    FontSymbolHelper.getInstance().setFontSymbolDrawable(mArrowUpImage,
                            new FontSymbolHelper.FontSymbolParams().setSymbolCodePoint(0x100529).setTorviriaTokenName(SymbolType.VLISTHEADING_ARROW)
                                    .setTorviriaColorToken(ColorType.ICON_G6).setDefaultDrawable(arrowDrawable));
                }

                mArrowUpImage.setClickable(true);
                mArrowUpImage.setScaleType(ImageView.ScaleType.CENTER);
                layoutParams.height = mMinHeight;
                layoutParams.width = mArrowSize;
                mArrowUpImage.setLayoutParams(layoutParams);
                view = mArrowUpImage;
                view.setFocusableInTouchMode(false);
                view.setFocusable(false);
                view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
            case ARROW_DOWN:
                mArrowDownImage = new ImageView(mContext);
                mArrowDownImage.setClickable(true);
                mArrowDownImage.setScaleType(ImageView.ScaleType.CENTER);

                //箭头向下图标
                mDefaultArrowDownResId = VRomVersionUtils.isGreaterThanVos6_0(mContext) ? R.drawable.torviria_vlistitem_icon_arrow_down_normal_vos7_0
                        : R.drawable.torviria_vlistitem_icon_arrow_down_normal_rom13_5;

                // The accessibility tint is used only when high text contrast is on and isVOS70 is
                // true. Any other combination uses the ordinary arrow color.
                boolean accessibilityFlag = AccessibilitySettings.getInstance().isHighTextContrastEnabled(mContext);
                mDefaultArrowColorTintResId = (isVOS70 && accessibilityFlag) ? R.color.torviria_vlistitem_arrow_color_accessbility_vos7_0 :
                        R.color.torviria_vlistitem_arrow_color_rom13_0;
                arrowDrawable = VResUtils.getDrawable(mContext, mDefaultArrowDownResId);
                // There are three paths. Style16 with isVOS70 recolors the vector through the fill
                // map, keyed ARROW_DOWN_NORMAL. Style16 without it keeps the drawable as loaded.
                // Any other style gets a SRC_IN tint.
                if (VRomVersionUtils.isDomesticStyle16(mContext)) {
                    if (isVOS70) {
                        if (arrowFillMap != null) {
                            arrowFillMap.clear();
                            int defaultColor = mContext.getResources().getColor(mDefaultArrowColorTintResId);
                            arrowFillMap.put("ARROW_DOWN_NORMAL", defaultColor);
                        }
                        arrowDrawable = VSvgColorUtils.getVectorDrawableAfterFillColor(arrowDrawable, arrowFillMap);
                    }
                } else {
                    arrowDrawable = VViewUtils.tintDrawableColor(arrowDrawable, ColorStateList.valueOf(VResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                }
                if (mIsGlobalTheme) {
                    mArrowDownImage.setImageDrawable(arrowDrawable);
                } else {
                    FontSymbolHelper.getInstance().setFontSymbolDrawable(mArrowDownImage,
                            new FontSymbolHelper.FontSymbolParams().setSymbolCodePoint(0x10052A).setTorviriaTokenName(SymbolType.VLISTHEADING_ARROW)
                                    .setTorviriaColorToken(ColorType.ICON_G6).setDefaultDrawable(arrowDrawable));
                }
                layoutParams.height = mMinHeight;
                layoutParams.width = mArrowSize;
                mArrowDownImage.setLayoutParams(layoutParams);
                view = mArrowDownImage;
                view.setFocusableInTouchMode(false);
                view.setFocusable(false);
                view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
            case TEXT:
                // The button comes from VComponentProxy. Its text is set only when a TypedArray
                // carrying textWidgetStr is given, so a TEXT widget built through
                // setWidgetType(int) has no text until setTextWidgetStr is called. Unlike the
                // arrows, it stays focusable and visible to accessibility.
                mTextWidget = VComponentProxy.createVButton(mContext);
                mTextWidget.setClickable(true);
                if (null != typedArray && typedArray.hasValue(R.styleable.VListHeading_textWidgetStr)) {
                    VComponentProxy.setVButtonText(mTextWidget, typedArray.getString(R.styleable.VListHeading_textWidgetStr));
                }
                mTextWidget.setLayoutParams(layoutParams);
                view = mTextWidget;
                break;
        }
        return view;
    }

    /**
     * Applies the same test as setWidgetType(int), but to the value getWidgetType returns.
     * updateColor uses it to choose between the base colors and the system color callbacks.
     */
    private boolean isContentHeading(int widgetType) {
        return (widgetType == WIDGET_ARROW || widgetType == ARROW_BLUE || isContentHeading);
    }

    /**
     * Pins the arrow to the end edge. In LTR its right edge is the width minus paddingEnd and
     * mItemMarginEnd, and RTL places it the same distance from the left. Example: width 1000,
     * paddingEnd 0, mItemMarginEnd 48 and an arrow 24 wide give left 928 and right 952 in LTR, and
     * 48 to 72 in RTL.
     */
    private void layoutArrowView() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.layoutArrowView();
            return;
        }
        if (isLayoutRtl()) {
            int left = getPaddingEnd() + mItemMarginEnd;
            int right = left + mArrowView.getMeasuredWidth();
            layoutChild(mArrowView, left, right, getMeasuredHeight(), mArrowPaddingTop);
        } else {
            int right = getWidth() - getPaddingEnd() - mItemMarginEnd;
            int left = right - mArrowView.getMeasuredWidth();
            layoutChild(mArrowView, left, right, getMeasuredHeight(), mArrowPaddingTop);
        }
    }

    /**
     * @param increaseFontPaddingTop 额外增加的paddingTop
     */
    private int layoutChild(View view, int left, int right, int height, int increaseFontPaddingTop) {
        if (!isDomesticStyle(mContext)) {
            return mVListHeadingCompatEx.layoutChild(view, left, right, height);
        }
        int childHeight = view.getMeasuredHeight();
        int childWidth = view.getMeasuredWidth();

        // Centers the child in the height that remains after the increase paddings and the extra
        // offset, then shifts it down past mItemIncreasePaddingTop and the extra. Example: height
        // 120, child 40, increase top 10, bottom 0 and extra 6 give (120-40-10-0-6)/2 = 32 and top
        // 32+10+6 = 48. With extra 0 the top is 35+10 = 45, so the extra moves the child down by
        // half its value. The integer division truncates odd remainders.
        final int paddingTop = (height - childHeight - mItemIncreasePaddingTop - mItemIncreasePaddingBottom - increaseFontPaddingTop) / 2;
        int top = paddingTop + mItemIncreasePaddingTop + increaseFontPaddingTop;
        view.layout(left, top, right, top + childHeight);
        // The measured width is returned, but none of the callers in this class use it.
        return childWidth;
    }

    /**
     * Places the custom widget at the end edge. The arrow types sit closer to the edge than
     * mItemMarginEnd, by 14 dp for the blue arrow and 18 dp for up and down, but never inside the
     * padding. The blue arrow and TEXT also get their own extra top offset. Example:
     * mItemMarginEnd 48 px with 14 dp converting to 42 px leaves a 6 px gap, and any margin below
     * 42 px leaves 0.
     */
    private void layoutCustomWidget() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.layoutCustomWidget();
            return;
        }
        // The RTL branch mirrors the LTR one, measuring the same distances from the left edge
        // starting at getPaddingEnd.
        if (isLayoutRtl()) {
            int paddingEnd = getPaddingEnd();
            int left = paddingEnd + mItemMarginEnd;
            int increaseFontPaddingTop = 0;
            if (customWidgetType == ARROW_BLUE) {
                increaseFontPaddingTop = mArrowBlueWidgetPaddingTop;
                left = paddingEnd + Math.max(0, mItemMarginEnd - VPixelUtils.dp2Px(14f));
            } else if (customWidgetType == ARROW_DOWN) {
                left = paddingEnd + Math.max(0, mItemMarginEnd - VPixelUtils.dp2Px(18f));
            } else if (customWidgetType == ARROW_UP) {
                left = paddingEnd + Math.max(0, mItemMarginEnd - VPixelUtils.dp2Px(18f));
            } else if (customWidgetType == TEXT) {
                increaseFontPaddingTop = mTitlePaddingTop;
            }
            int right = left + mCustomWidget.getMeasuredWidth();
            layoutChild(mCustomWidget, left, right, getMeasuredHeight(), increaseFontPaddingTop);
        } else {
            int contentRight = getWidth() - getPaddingEnd();
            int right = contentRight - mItemMarginEnd;
            int increaseFontPaddingTop = 0;
            if (customWidgetType == ARROW_BLUE) {
                increaseFontPaddingTop = mArrowBlueWidgetPaddingTop;
                right = contentRight - Math.max(0, mItemMarginEnd - VPixelUtils.dp2Px(14f));
            } else if (customWidgetType == ARROW_DOWN) {
                right = contentRight - Math.max(0, mItemMarginEnd - VPixelUtils.dp2Px(18f));
            } else if (customWidgetType == ARROW_UP) {
                right = contentRight - Math.max(0, mItemMarginEnd - VPixelUtils.dp2Px(18f));
            } else if (customWidgetType == TEXT) {
                increaseFontPaddingTop = mTitlePaddingTop;
            }
            int left = right - mCustomWidget.getMeasuredWidth();
            layoutChild(mCustomWidget, left, right, getMeasuredHeight(), increaseFontPaddingTop);
        }
    }

    /**
     * Before Rom14 the spinner follows the title's end with a SUMMARY_WIDGET_MARGIN_10 gap,
     * reading the title's laid-out left or right, so it must run after layoutTitleView. On Rom14
     * it takes the end edge at mItemMarginEnd, the same way the arrow does.
     */
    private void layoutLoadingView() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.layoutLoadingView();
            return;
        }
        if (isLayoutRtl()) {
            if (!sIsRom14) {
                int right = mTitleView.getLeft() - SUMMARY_WIDGET_MARGIN_10;
                int left = right - mLoadingView.getMeasuredWidth();
                layoutChild(mLoadingView, left, right, getMeasuredHeight(), mLoadingPaddingTop);
            } else {
                int left = getPaddingEnd() + mItemMarginEnd;
                int right = left + mLoadingView.getMeasuredWidth();
                layoutChild(mLoadingView, left, right, getMeasuredHeight(), mLoadingPaddingTop);
            }
        } else {
            if (!sIsRom14) {
                int left = mTitleView.getRight() + SUMMARY_WIDGET_MARGIN_10;
                int right = left + mLoadingView.getMeasuredWidth();
                layoutChild(mLoadingView, left, right, getMeasuredHeight(), mLoadingPaddingTop);
            } else {
                int right = getWidth() - getPaddingEnd() - mItemMarginEnd;
                int left = right - mLoadingView.getMeasuredWidth();
                layoutChild(mLoadingView, left, right, getMeasuredHeight(), mLoadingPaddingTop);
            }
        }
    }

    /**
     * Anchors the summary to the nearest visible end-side item, each with a
     * SUMMARY_WIDGET_MARGIN_10 gap: the arrow if it shows, otherwise the custom widget. With
     * neither, the summary sits mItemMarginEnd from the padding. It reads their laid-out edges, so
     * onLayout must place them first. Example in LTR: an arrow at left 928, a gap of 30 and a
     * summary 200 wide give right 898 and left 698.
     */
    private void layoutSummaryView() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.layoutSummaryView();
            return;
        }
        if (isLayoutRtl()) {
            int left = getPaddingEnd();
            int itemMargin = mItemMarginEnd;
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                left = mArrowView.getRight();
                itemMargin = SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                left = mCustomWidget.getRight();
                itemMargin = SUMMARY_WIDGET_MARGIN_10;
            }
            left = left + itemMargin;
            int right = left + mSummaryView.getMeasuredWidth();
            layoutChild(mSummaryView, left, right, getMeasuredHeight(), mTitlePaddingTop);
        } else {
            int right = getWidth() - getPaddingEnd();
            int left = right;
            int itemMargin = mItemMarginEnd;
            if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
                left = mArrowView.getLeft();
                itemMargin = SUMMARY_WIDGET_MARGIN_10;
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                left = mCustomWidget.getLeft();
                itemMargin = SUMMARY_WIDGET_MARGIN_10;
            }
            right = left - itemMargin;
            left = right - mSummaryView.getMeasuredWidth();
            layoutChild(mSummaryView, left, right, getMeasuredHeight(), mTitlePaddingTop);
        }
    }

    /**
     * The title starts at paddingStart plus mItemMarginStart, and its end is clamped. In LTR it is
     * clamped first to the content end, then to MIDDLE_MARGIN before a visible summary, or else to
     * mMarginIconTitle12 before a visible custom widget. The arrow is not checked, and RTL clamps
     * only against the summary or widget. Example in LTR: left 48, measured width 700, width 1000,
     * end margin 48 give right min(748, 952) = 748. A summary at left 698 with MIDDLE_MARGIN 36
     * cuts that to 662.
     */
    private void layoutTitleView() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.layoutTitleView();
            return;
        }
        if (isLayoutRtl()) {
            int right = getWidth() - getPaddingStart() - mItemMarginStart;
            int left = right - mTitleView.getMeasuredWidth();
            if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
                int startMargin = mSummaryView.getRight() + MIDDLE_MARGIN;
                if (left < startMargin) {
                    left = startMargin;
                }
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                int startMargin = mCustomWidget.getRight() + mMarginIconTitle12;
                if (left < startMargin) {
                    left = startMargin;
                }
            }
            layoutChild(mTitleView, left, right, getMeasuredHeight(), mTitlePaddingTop);
        } else {
            int left = getPaddingStart() + mItemMarginStart;
            int right = left + mTitleView.getMeasuredWidth();
            right = Math.min(right, getWidth() - getPaddingEnd() - mItemMarginEnd);
            if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
                int endMargin = mSummaryView.getLeft() - MIDDLE_MARGIN;
                if (right > endMargin) {
                    right = endMargin;
                }
            } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
                int endMargin = mCustomWidget.getLeft() - mMarginIconTitle12;
                if (right > endMargin) {
                    right = endMargin;
                }
            }
            layoutChild(mTitleView, left, right, getMeasuredHeight(), mTitlePaddingTop);
        }
    }

    /**
     * Re-tints whatever drawable the blue arrow currently holds, using SRC_IN. It does nothing
     * until an ARROW_BLUE widget has been built.
     */
    private void updateArrowBlueWidgetColor(ColorStateList color) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.updateArrowBlueWidgetColor(color);
            return;
        }
        if (mArrowBlueImage != null) {
            Drawable tintDrawable = VViewUtils.tintDrawableColor(mArrowBlueImage.getDrawable(), color, PorterDuff.Mode.SRC_IN);
            mArrowBlueImage.setImageDrawable(tintDrawable);
        }
    }

    @Override
    protected void addSummaryView() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.addSummaryView();
            return;
        }
        // Built lazily, like the title. The text is 13sp when isGreaterThanVos6_0 and 12sp
        // otherwise, with end gravity so short text sits against the widget side. The
        // mSummaryMaxWidth set here lasts only until the next domestic onMeasure, which resets the
        // summary's max width in every branch.
        if (mSummaryView == null) {
            mSummaryView = new ClickableSpanTextView(mContext);
            mSummaryView.setId(R.id.summary);
            mSummaryView.setVisibility(GONE);
            if (!isEnabled()) {
                setSubViewEnable(mSummaryView, false);
            }
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, VRomVersionUtils.isGreaterThanVos6_0(mContext) ? 13 : 12);
            int defaultColorRid = VRomVersionUtils.isGreaterThanVos6_0(mContext) ? R.color.torviria_vlistitem_summary_color_vos7_0 : R.color.torviria_vlistitem_summary_color_rom13_0;
            mDefaultSummaryResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, defaultColorRid, mIsGlobalTheme, "preference_summary_text_color", "color", "vivo");
            mSummaryView.setTextColor(VResUtils.getColor(mContext, mDefaultSummaryResId));
            VTextWeightUtils.setTextWeight55(mSummaryView);
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mSummaryView.setMaxWidth(mSummaryMaxWidth);
            ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
            addView(mSummaryView, layoutParams);
            if (isOS6_0(mContext)) {
                mSummaryView.setMaxLines(2);
                mSummaryView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * Each getter returns the compat object's view in the non-domestic style and the base view
     * otherwise.
     */
    @Override
    public ImageView getArrowView() {
        if (!isDomesticStyle(mContext)) {
            return mVListHeadingCompatEx.getArrowView();
        }
        return super.getArrowView();
    }

    @Override
    public View getCustomWidget() {
        if (!isDomesticStyle(mContext)) {
            return mVListHeadingCompatEx.getCustomWidget();
        }
        return super.getCustomWidget();
    }

    @Override
    public TextView getSubtitleView() {
        if (!isDomesticStyle(mContext)) {
            return mVListHeadingCompatEx.getSubtitleView();
        }
        return super.getSubtitleView();
    }

    @Override
    public TextView getSummaryView() {
        if (!isDomesticStyle(mContext)) {
            return mVListHeadingCompatEx.getSummaryView();
        }
        return super.getSummaryView();
    }

    @Override
    public TextView getTitleView() {
        if (!isDomesticStyle(mContext)) {
            return mVListHeadingCompatEx.getTitleView();
        }
        return super.getTitleView();
    }

    @Override
    protected void initView() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.initView();
            return;
        }
        // Reads the four extra top offsets before the title and arrow are created here. The
        // summary and loading view are not created in this method; they appear on demand.
        mTitlePaddingTop = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_heading_title_padding_top);
        mArrowPaddingTop = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_heading_arrow_padding_top);
        mLoadingPaddingTop = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_heading_load_padding_top);
        mArrowBlueWidgetPaddingTop = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vlistitem_heading_arrow_blue_padding_top);

        addTitleView();
        addArrowView();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.onConfigurationChanged(newConfig);
            return;
        }
        // mUIModeChanged is consumed and reset here, so the icons are reloaded once per change.
        // When mDisableUIModeChange is set, the reload is skipped but the flag is still cleared.
        if (mUIModeChanged) {
            mUIModeChanged = false;

            if (!mDisableUIModeChange) {

                //夜间模式适配

                //箭头蓝色图标颜色适配
                if (mArrowBlueImage != null && mArrowBlueImage.getVisibility() == View.VISIBLE) {
                    // setImageResource reloads the plain resource, replacing the font symbol
                    // drawable and any tint previously applied by updateArrowBlueWidgetColor.
                    mArrowBlueImage.setImageResource(mDefaultArrowBlueResId);
                }

                //向上箭头图标颜色适配
                if (mArrowUpImage != null && mArrowUpImage.getVisibility() == View.VISIBLE) {
                    // Only a visible widget is refreshed. Outside a global theme the icon gets a
                    // SRC_IN tint from mDefaultArrowColorTintResId, using whichever builder wrote
                    // that id last. The style16 choice made when the widget was created is not
                    // repeated here.
                    Drawable arrowDrawable = VResUtils.getDrawable(mContext, mDefaultArrowUpResId);
                    if (mIsGlobalTheme) {
                        mArrowUpImage.setImageDrawable(arrowDrawable);
                    } else {
                        arrowDrawable = VViewUtils.tintDrawableColor(arrowDrawable, ColorStateList.valueOf(VResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                        mArrowUpImage.setImageDrawable(arrowDrawable);
                    }
                }

                //向下箭头图标颜色适配
                if (mArrowDownImage != null && mArrowDownImage.getVisibility() == View.VISIBLE) {
                    // For the down arrow this path applies a plain SRC_IN tint to the resource
                    // drawable, in place of the fill-map recoloring and font symbol used when the
                    // widget was created.
                    Drawable arrowDrawable = VResUtils.getDrawable(mContext, mDefaultArrowDownResId);
                    if (mIsGlobalTheme) {
                        mArrowDownImage.setImageDrawable(arrowDrawable);
                    } else {
                        arrowDrawable = VViewUtils.tintDrawableColor(arrowDrawable, ColorStateList.valueOf(VResUtils.getColor(mContext, mDefaultArrowColorTintResId)), PorterDuff.Mode.SRC_IN);
                        mArrowDownImage.setImageDrawable(arrowDrawable);
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.onLayout(changed, left, top, right, bottom);
            return;
        }
        // Children are placed in dependency order. The arrow and custom widget go first because
        // the summary anchors to their edges, and the summary goes before the title, which clamps
        // against it. The loading view comes last, since before Rom14 it follows the title. The
        // method's arguments are unused: positions come from getWidth and the measured sizes.
        if (mArrowView != null && mArrowView.getVisibility() != View.GONE) {
            layoutArrowView();
        }

        if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
            layoutCustomWidget();
        }

        if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
            layoutSummaryView();
        }

        if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
            layoutTitleView();
        }

        if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
            layoutLoadingView();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first in both styles. getMeasuredWidth below reads its result, and
        // setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The height comes from the suggested minimum with an UNSPECIFIED spec. For that spec
            // getDefaultSize returns the minimum unchanged, so the parent's height limit plays no
            // part.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), MeasureSpec.UNSPECIFIED));
            return;
        }
        // The summary and arrow are measured only when VISIBLE, while the custom widget, loading
        // view and title are measured whenever they are not GONE.
        if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {
            childMeasure(mSummaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mArrowView != null && mArrowView.getVisibility() == View.VISIBLE) {
            childMeasure(mArrowView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
            // The custom widget may use at most half of the width left after MIDDLE_MARGIN and
            // both item margins. Example: width 1000, MIDDLE_MARGIN 36 and margins of 48 each give
            // (1000-36-96)*0.5 = 434, passed as an AT_MOST spec.
            int mWidgetMaxWidth = (int) ((getMeasuredWidth() - MIDDLE_MARGIN - mItemMarginStart - mItemMarginEnd) * 0.5f);
            mWidgetMaxWidth = MeasureSpec.makeMeasureSpec(mWidgetMaxWidth, MeasureSpec.AT_MOST);
            childMeasure(mCustomWidget, mWidgetMaxWidth, heightMeasureSpec);
        }
        if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
            childMeasure(mLoadingView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
            childMeasure(mTitleView, widthMeasureSpec, heightMeasureSpec);
        }

        //获取各控件宽度
        int leftTextWidth = 0, summaryWidth = 0;
        // These are the natural single-line text widths from measureTextWidth, with a hidden view
        // counting as 0. They drive the width split below, not the children's measured widths.
        if (mTitleView != null && mTitleView.getVisibility() != View.GONE) {
            leftTextWidth = (int) measureTextWidth(mTitleView);
        }
        if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
            summaryWidth = (int) measureTextWidth(mSummaryView);
        }

        if (LIST_DEBUG) {
            VLogUtils.d(LOG_TAG, " leftTextWidth:" + leftTextWidth + " summaryWidth:" + summaryWidth + " text:" + mTitleView.getText());
        }

        //计算offset
        int offset = 0;//loadingView width
        // offset is the width title and summary cannot use. It adds the loading view (plus a
        // SUMMARY_WIDGET_MARGIN_10 gap before Rom14), both item margins, getWidgetWidth, and the
        // summary gap. It also adds one MIDDLE_MARGIN if any side view shows. Example: width 1000,
        // no loading, margins 48 and 48, widget 72, and a summary with a widget and gaps of 30 and
        // 36 give offset 234 and availableWidth 766.
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            if (!sIsRom14) {
                offset = mLoadingView.getMeasuredWidth() + SUMMARY_WIDGET_MARGIN_10;
            } else {
                offset = mLoadingView.getMeasuredWidth();
            }
        }
        offset = offset + mItemMarginStart + mItemMarginEnd + getWidgetWidth();
        if (mSummaryView != null && mSummaryView.getVisibility() == View.VISIBLE) {
            // No summary-to-widget gap is reserved when the widget type is WIDGET_NONE.
            offset += mWidgetType == WIDGET_NONE ? 0 : SUMMARY_WIDGET_MARGIN_10;
        }
        // The else-if chain adds MIDDLE_MARGIN at most once, however many of the three views are
        // shown.
        if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
            offset += MIDDLE_MARGIN;
        } else if (mCustomWidget != null && mCustomWidget.getVisibility() != View.GONE) {
            offset += MIDDLE_MARGIN;
        } else if (mSummaryView != null && mSummaryView.getVisibility() != View.GONE) {
            offset += MIDDLE_MARGIN;
        }
        final int availableWidth = getMeasuredWidth() - offset;

        if (LIST_DEBUG) {
            VLogUtils.d(LOG_TAG, "usedWidth:" + offset + " listContentWidth:" + getMeasuredWidth() + " availableWidth:" + availableWidth + " text:" + mTitleView.getText());
        }

        // maxWeight3Length caps the other text at 35% of availableWidth when one text would need
        // more than two lines. Example: availableWidth 600 gives 210.
        final float weight3Fraction = 0.35f;
        final int maxWeight3Length = Math.round(availableWidth * weight3Fraction);

        // There are five cases: both texts alone exceed the width; only the title does; only the
        // summary does; neither alone does but together they do; or both fit. Each case sets max
        // widths on both TextViews and re-measures them with measureTextView. The max widths stay
        // on the views until the next pass.
        if (leftTextWidth + summaryWidth > availableWidth) {
            if (leftTextWidth >= availableWidth || summaryWidth >= availableWidth) {
                if (leftTextWidth >= availableWidth && summaryWidth >= availableWidth) {
                    // 如果两个都超出，则利用0.5权重分配
                    final float weight45Fraction = 0.5f;
                    // Example: availableWidth 600 gives each text a max width of 300, and both
                    // wrap.
                    int maxLength = Math.round(availableWidth * weight45Fraction);
                    mTitleView.setMaxWidth(maxLength);
                    measureTextView(mTitleView, maxLength);

                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxLength);
                        measureTextView(mSummaryView, maxLength);
                    }
                    if (LIST_DEBUG) {
                        VLogUtils.d(LOG_TAG, "divide equally:" + maxLength + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                    }
                } else if (leftTextWidth >= availableWidth) {
                    // 左边文字超出，判断后方是否需要换行
                    int rightTextMaxWidth = availableWidth - (int) summaryWidth;
                    // Despite its name, rightTextMaxWidth is the room left for the title once the
                    // whole summary is placed. The quotient and remainder count how many such
                    // widths the title fills. More than two, or exactly two with a remainder,
                    // means the title would need more than two lines.
                    int leftTextNeedRows = (int) leftTextWidth / rightTextMaxWidth;
                    int leftTextRest = (int) leftTextWidth % rightTextMaxWidth;

                    if (leftTextNeedRows > 2 || (leftTextNeedRows == 2 && leftTextRest != 0)) {
                        // 需要换行时，如果右边文字小于右边分配的空间，则其全部显示，左边显示剩余的；否则，左边显示分配的空间，右侧则为剩下的空间
                        if (summaryWidth > maxWeight3Length) {
                            if (mSummaryView != null) {
                                mSummaryView.setMaxWidth(maxWeight3Length);
                                measureTextView(mSummaryView, maxWeight3Length);
                            }

                            rightTextMaxWidth = availableWidth - maxWeight3Length;
                        } else {
                            if (mSummaryView != null) {
                                mSummaryView.setMaxWidth((int) summaryWidth);
                                measureTextView(mSummaryView, (int) summaryWidth);
                            }
                        }

                        mTitleView.setMaxWidth(rightTextMaxWidth);
                        measureTextView(mTitleView, rightTextMaxWidth);//左边换行，右边占比 Math.min(maxWeight3Length, (int) summaryWidth)，左边占剩下的部分

                        if (LIST_DEBUG) {
                            VLogUtils.d(LOG_TAG, "leftTextWidth >= availableWidth line:" + leftTextNeedRows + " mod:" + leftTextRest + " summaryWidth:" + summaryWidth + " maxLength:" + maxWeight3Length + " maxWidth:" + rightTextMaxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                        }
                    } else {
                        // The title fits in two lines or fewer beside the full summary. Example:
                        // availableWidth 600, title 700 and summary 200 give room 400 with
                        // quotient 1 and remainder 300, so the summary keeps 200 and the title
                        // gets 400.
                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth((int) summaryWidth);
                            measureTextView(mSummaryView, (int) summaryWidth);
                        }

                        mTitleView.setMaxWidth(rightTextMaxWidth);
                        measureTextView(mTitleView, rightTextMaxWidth);

                        if (LIST_DEBUG) {
                            VLogUtils.d(LOG_TAG, "leftTextWidth >= availableWidth line:" + leftTextNeedRows + " mod:" + leftTextRest + " summaryWidth:" + summaryWidth + " maxLength:" + maxWeight3Length + " maxWidth:" + rightTextMaxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                        }
                    }


                } else {
                    // 右边文字超出，判断后方是否需要换行
                    int leftTextMaxWidth = availableWidth - (int) leftTextWidth;
                    // This mirrors the title case. leftTextMaxWidth is the room left for the
                    // summary after the whole title, and the title is capped at 35% only when the
                    // summary would need more than two lines and the title exceeds that share.
                    // Example: availableWidth 600, summary 1400 and title 250 give room 350 and 4
                    // lines, so the title is capped to 210 and the summary gets 390.
                    int rightTextNeedRows = (int) summaryWidth / leftTextMaxWidth;
                    int rightTextRest = (int) summaryWidth % leftTextMaxWidth;

                    if (rightTextNeedRows > 2 || (rightTextNeedRows == 2 && rightTextRest != 0)) {
                        // 需要换行时，如果左边文字小于左边分配的空间，则全部显示；否则，左边字最大空间为分配的空间
                        if (leftTextWidth > maxWeight3Length) {
                            mTitleView.setMaxWidth(maxWeight3Length);
                            measureTextView(mTitleView, maxWeight3Length);

                            leftTextMaxWidth = availableWidth - maxWeight3Length;
                        } else {
                            mTitleView.setMaxWidth((int) leftTextWidth);
                            measureTextView(mTitleView, (int) leftTextWidth);
                        }

                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth(leftTextMaxWidth);
                            measureTextView(mSummaryView, leftTextMaxWidth);
                        }

                        if (LIST_DEBUG) {
                            VLogUtils.d(LOG_TAG, "summaryWidth >= availableWidth line:" + rightTextNeedRows + " mod:" + rightTextRest + " summaryWidth:" + summaryWidth + " maxLength:" + maxWeight3Length + " maxWidth:" + leftTextMaxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                        }

                    } else {
                        // The summary fits in two lines or fewer, so the title keeps its full
                        // width and the summary takes the remaining room.
                        mTitleView.setMaxWidth((int) leftTextWidth);
                        measureTextView(mTitleView, (int) leftTextWidth);

                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth(leftTextMaxWidth);
                            measureTextView(mSummaryView, leftTextMaxWidth);
                        }

                        if (LIST_DEBUG) {
                            VLogUtils.d(LOG_TAG, "summaryWidth >= availableWidth line:" + rightTextNeedRows + " mod:" + rightTextRest + " summaryWidth:" + summaryWidth + " maxLength:" + maxWeight3Length + " maxWidth:" + leftTextMaxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                        }
                    }

                }
            } else {
                // keep leftTextView's width, and move summary's left corner to left Text's end
                boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
                final int maxLength = Math.round(availableWidth * 0.5f);
                if (isTitleLayoutLonger) {
                    int maxWidth;
                    if (summaryWidth > maxLength) {
                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth(maxLength);
                            measureTextView(mSummaryView, maxLength);
                        }
                        maxWidth = availableWidth - maxLength;
                    } else {
                        if (mSummaryView != null) {
                            mSummaryView.setMaxWidth((int) summaryWidth);
                            measureTextView(mSummaryView, (int) summaryWidth);
                        }
                        maxWidth = availableWidth - (int) summaryWidth;
                    }
                    mTitleView.setMaxWidth(maxWidth);
                    measureTextView(mTitleView, maxWidth);

                    if (LIST_DEBUG) {
                        VLogUtils.d(LOG_TAG, "isTitleLayoutLonger summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                    }
                } else {
                    int maxWidth;
                    if (leftTextWidth > maxLength) {
                        mTitleView.setMaxWidth(maxLength);
                        measureTextView(mTitleView, maxLength);

                        maxWidth = availableWidth - maxLength;
                    } else {
                        mTitleView.setMaxWidth((int) leftTextWidth);
                        measureTextView(mTitleView, (int) leftTextWidth);

                        maxWidth = availableWidth - (int) leftTextWidth;
                    }

                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxWidth);
                        measureTextView(mSummaryView, maxWidth);
                    }

                    if (LIST_DEBUG) {
                        VLogUtils.d(LOG_TAG, "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText() + " titleWidth:" + mTitleView.getMeasuredWidth());
                    }
                }

            }
        } else {
            // keep both textView's width, only shrink when they both exceed half width
            boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
            int maxLength = Math.round(availableWidth * 0.5f);
            int maxWidth;
            if (isTitleLayoutLonger) {
                if (summaryWidth > maxLength) {
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth(maxLength);
                        measureTextView(mSummaryView, maxLength);
                    }

                    maxWidth = availableWidth - maxLength;
                } else {
                    if (mSummaryView != null) {
                        mSummaryView.setMaxWidth((int) summaryWidth);
                        measureTextView(mSummaryView, (int) summaryWidth);
                    }

                    maxWidth = availableWidth - (int) summaryWidth;
                }
                mTitleView.setMaxWidth(maxWidth);
                measureTextView(mTitleView, maxWidth);

                if (LIST_DEBUG) {
                    VLogUtils.d(LOG_TAG, "isTitleLayoutLonger summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText());
                }
            } else {
                if (leftTextWidth > maxLength) {
                    mTitleView.setMaxWidth(maxLength);
                    measureTextView(mTitleView, maxLength);

                    maxWidth = availableWidth - maxLength;
                } else {
                    mTitleView.setMaxWidth((int) leftTextWidth);
                    measureTextView(mTitleView, (int) leftTextWidth);

                    maxWidth = availableWidth - (int) leftTextWidth;
                }

                if (mSummaryView != null) {
                    mSummaryView.setMaxWidth(maxWidth);
                    measureTextView(mSummaryView, maxWidth);
                }

                if (LIST_DEBUG) {
                    VLogUtils.d(LOG_TAG, "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (mSummaryView != null ? mSummaryView.getMeasuredHeight() : 0) + " text:" + mTitleView.getText() + " titleWidth:" + mTitleView.getMeasuredWidth());
                }
            }

        }

        // When an increase padding is set, the floor becomes mMinHeight plus both increase
        // paddings. Example: 120 + 10 + 6 = 136.
        if (mItemIncreasePaddingTop != 0 || mItemIncreasePaddingBottom != 0) {
            setMinimumHeight(mMinHeight + mItemIncreasePaddingTop + mItemIncreasePaddingBottom);
            if (LIST_DEBUG) {
                VLogUtils.i(LOG_TAG, "increasePaddingTop: " + VPixelUtils.px2dp(mItemIncreasePaddingTop) + "mItemIncreasePaddingBottom: " + VPixelUtils.px2dp(mItemIncreasePaddingBottom) + " getMinimumHeight:" + VPixelUtils.px2dp(getMinimumHeight()));
            }
        }
        // A visible title replaces the current minimum outright rather than taking the larger
        // value. The new minimum is its measured height plus vertical padding, the increase
        // paddings and the min-height paddings. Example: title 40, padding 0, no increases and
        // min-height paddings of 10 and 10 give 60.
        if (mTitleView.getVisibility() != GONE) {
            int titleHeight = mTitleView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom() + mItemIncreasePaddingTop + mItemIncreasePaddingBottom + mMinHeightPaddingTop + mMinHeightPaddingBottom;
            VLogUtils.d(LOG_TAG, "titleHeight=" + titleHeight + ",mTitleView.getMeasuredHeight()=" + mTitleView.getMeasuredHeight());
            setMinimumHeight(titleHeight);
        }
        // The summary and custom widget can only raise the minimum. Each adds the same increase
        // and min-height paddings, but not the row's own vertical padding.
        if (mSummaryView != null && mSummaryView.getVisibility() != GONE) {
            int height = mSummaryView.getMeasuredHeight() + mItemIncreasePaddingTop + mItemIncreasePaddingBottom + mMinHeightPaddingTop + mMinHeightPaddingBottom;
            setMinimumHeight(Math.max(height, getMinimumHeight()));
        }

        if (mCustomWidget != null && mCustomWidget.getVisibility() != GONE) {
            int height = mCustomWidget.getMeasuredHeight() + mItemIncreasePaddingTop + mItemIncreasePaddingBottom + mMinHeightPaddingTop + mMinHeightPaddingBottom;
            setMinimumHeight(Math.max(height, getMinimumHeight()));
        }

        // The width follows the width spec. The height is the computed minimum, because
        // UNSPECIFIED makes getDefaultSize return it as it is.
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), MeasureSpec.UNSPECIFIED));

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.onVisibilityChanged(changedView, visibility);
            return;
        }
        // 0 is View.VISIBLE. Becoming visible re-runs updateColor so the current theme or system
        // colors reach the widgets that exist now.
        if (visibility == 0) {
            updateColor();
        }
    }

    /**
     * 设置特定widget蓝色颜色
     *
     * @param color 蓝色widget颜色
     */
    @Override
    public void setArrowBlueWidgetColor(ColorStateList color) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setArrowBlueWidgetColor(color);
            return;
        }
        // The color is stored only once an ARROW_BLUE widget exists. A call made before that is
        // dropped, and the theme main color stays in place. null restores the theme main color,
        // and updateColor then decides whether this color or a system color is shown.
        if (mArrowBlueImage != null) {
            mDefaultArrowBlueWidgetColor = (color == null ? ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor(mContext)) : color);
            updateColor();
        }
    }

    @Override
    public void setCardStyle(int cardStyle) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setCardStyle(cardStyle);
            return;
        }
        // Only card style 500 changes anything. Margins go to 0 when enableShowCardStyle allows
        // the card look, and back to mDefaultItemMargin otherwise; other values do nothing here.
        if (cardStyle == 500) {
            if (enableShowCardStyle(mContext)) {
                setMarginStartAndEnd(0);
            } else {
                setMarginStartAndEnd(mDefaultItemMargin);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled runs in both styles before any widget dimming. When no custom widget is
        // installed, nothing further happens.
        super.setEnabled(enabled);
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setEnabled(enabled);
            return;
        }
        int widgetType = getWidgetType();
        if (mCustomWidget == null)
            return;
        // Only WIDGET_ARROW and the three arrow widgets are dimmed. The TEXT widget keeps its alpha.
        switch (widgetType) {
            case WIDGET_ARROW:
            case ARROW_BLUE:
            case ARROW_UP:
            case ARROW_DOWN:
                setViewAlpha(mCustomWidget, enabled);
                break;
        }
    }

    /**
     * 设置是否为内容标题
     *
     * @param isContentHeading 是否为内容标题
     */
    public void setIsContentHeading(boolean isContentHeading) {
        // Only turning the flag on recolors the title; turning it off leaves the current color and
        // only changes which path updateColor takes next time. setWidgetType(int) also reads this
        // flag, so the call order between the two doesn't matter for the color.
        this.isContentHeading = isContentHeading;

        if (isContentHeading && mTitleView != null && !mIsGlobalTheme) {
            mTitleView.setTextColor(VResUtils.getColor(mContext, R.color.torviria_vlistitem_heading_content_title_color_rom13_0));
            if (!isEnabled()) {
                setViewAlpha(mCustomWidget, false);
            }
        }
    }

    @Override
    public void setLoadingVisible(boolean show) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setLoadingVisible(show);
            return;
        }
        // The loading view is built only on the first show, so hiding it before any show does
        // nothing.
        if (show) {
            addLoadingView();
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public void setSubTitleColorResId(@ColorRes int colorID) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setSubTitleColorResId(colorID);
            return;
        }
        super.setSubTitleColorResId(colorID);
    }

    @Override
    public void setSummary(CharSequence summary) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setSummary(summary);
            return;
        }
        // The text and color setters forward to the compat object in the non-domestic style and to
        // the base implementation otherwise.
        super.setSummary(summary);
    }

    @Override
    public void setSummaryColorResId(@ColorRes int colorID) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setSummaryColorResId(colorID);
            return;
        }
        super.setSummaryColorResId(colorID);
    }

    @Override
    public void setTextWidgetColor(ColorStateList color) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setTextWidgetColor(color);
            return;
        }
        // Applies through the VButton proxy to whatever view is installed as the custom widget,
        // not only to a TEXT widget. setTextWidgetStr below does the same.
        if (mCustomWidget != null) {
            VComponentProxy.setVButtonTextColor(mCustomWidget, color);
        }
    }

    @Override
    public void setTextWidgetStr(String text) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setTextWidgetStr(text);
            return;
        }
        if (mCustomWidget != null) {
            VComponentProxy.setVButtonText(mCustomWidget, text);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setTitle(title);
            return;
        }
        super.setTitle(title);
    }

    @Deprecated
    @Override
    public void setTitleAndColor(CharSequence title, ColorStateList color) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setTitleAndColor(title, color);
            return;
        }
        super.setTitleAndColor(title, color);
    }

    @Override
    public void setTitleColorResId(@ColorRes int colorID) {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.setTitleColorResId(colorID);
            return;
        }
        super.setTitleColorResId(colorID);
    }

    @Override
    protected void updateColor() {
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.updateColor();
            return;
        }
        // Content headings, meaning WIDGET_ARROW, ARROW_BLUE or the content flag, keep the base
        // colors. Other headings hand callbacks to VThemeIconUtils.setSystemColorOS4, and
        // whichever one it calls either sets the title's dynamic color or recolors the blue arrow.
        if (isContentHeading(getWidgetType())) {
            super.updateColor();
        } else {
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setMyDynamicColor() {
                    // Dynamic colors use neutral tone index 70 by day and 50 at night, applied to
                    // the title only. The blue arrow keeps its current color in these two
                    // callbacks.
                    mTitleView.setTextColor(VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_70));
                }

                @Override
                public void setMyDynamicColorNightMode() {
                    mTitleView.setTextColor(VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_50));
                }

                @Override
                public void setSystemColorByDayModeRom14(@ColorInt int[] colorArr) {
                    //箭头图标颜色
                    updateArrowBlueWidgetColor(getSystemColorStateList(colorArr[2]));
                }

                // Day mode uses entry 2 of the system color array and night mode uses entry 1.
                // Both go through getSystemColorStateList, so the pressed state gets the alpha-77
                // variant.
                @Override
                public void setSystemColorNightModeRom14(@ColorInt int[] colorArr) {
                    //箭头图标颜色
                    updateArrowBlueWidgetColor(getSystemColorStateList(colorArr[1]));
                }

                @Override
                public void setSystemColorRom13AndLess(float version) {
                    // The version argument is ignored; the system primary color is used whatever
                    // its value.
                    updateArrowBlueWidgetColor(getSystemColorStateList(VThemeIconUtils.getSystemPrimaryColor()));
                }

                @Override
                public void setViewDefaultColor() {
                    //箭头图标颜色
                    updateArrowBlueWidgetColor(mDefaultArrowBlueWidgetColor);
                    // When isOverSeas is true, the title returns to the mDefaultTitleResId chosen
                    // in addTitleView, undoing any dynamic title color set earlier.
                    if (VReflectionUtils.isOverSeas()) {
                        mTitleView.setTextColor(mContext.getResources().getColor(mDefaultTitleResId));
                    }

                }
            });
        }
    }

    @Override
    protected void updateTitlePosition() {
        // In the domestic style nothing happens here and the base implementation is not called, so
        // the title's position comes only from layoutTitleView.
        if (!isDomesticStyle(mContext)) {
            mVListHeadingCompatEx.updateTitlePosition();
        }
    }

}
