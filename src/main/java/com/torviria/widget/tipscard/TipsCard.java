/*
 * Builds a dismissible tip card: a rounded panel with a title, content text, a close icon and up
 * to two buttons, inflated into this FrameLayout. The constructor first picks a style: when
 * isDomesticStyle is false, every public method forwards to a TipsCardCompatEx delegate and this
 * class builds no views of its own; otherwise initialize reads the XML attributes into fields and
 * initView inflates the layout and pushes those fields into the child views. The text setters keep
 * the content and close icon placed correctly through setContentLayoutParams, whose result depends
 * on whether the title is empty and whether the button row is shown. Each time the card becomes
 * visible, updateFillet rebuilds the corner radius, background, stroke, close tint and button
 * colors, and then checkFollowColor applies dynamic system colors on overseas ROMs. The show and
 * hide methods run fade, scale and slide animations together, and the IGridView methods pass this
 * view to the shared GridManager.
 */
package com.torviria.widget.tipscard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.button.VButton;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.responsive.grid.container.GridManager;
import com.torviria.widget.responsive.grid.container.IGridView;
import com.torviria.widget.responsive.grid.controller.GridRule;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.interpolator.Interpolators;
import com.vivo.handoff.core.color.ColorResolver;

/**
 * 其它App的多数入口控件之前有统一的风格了，当用户打开对应App的时候，需要做一个学习提示
 * <br /><br />
 *
 * {@link R.attr#cardBackgroundRes cardBackgroundRes} 卡片背景资源,默认没有背景图<br />
 * {@link R.attr#closeButton closeButton} 关闭按钮图片<br />
 * {@link R.attr#contentText contentText} 内容文本<br />
 * {@link R.attr#contentTextColor contentTextColor} 内容文本颜色<br />
 * {@link R.attr#contentTextSize contentTextSize} 内容文本大小<br />
 * {@link R.attr#titleText titleText} 标题文本<br />
 * {@link R.attr#titleTextColor titleTextColor} 标题文本颜色<br />
 * {@link R.attr#titleTextSize titleTextSize} 标题文本大小<br />
 *
 * <pre class="prettyprint">
 *       &lt;com.torviria.widget.tipscard.TipsCard
 *              android:id="@+id/main_vtipscard"
 *              android:layout_width="match_parent"
 *              android:layout_height="wrap_content"
 *              app:cardBackgroundRes="@color/main_card_bg"
 *              app:closeButton="@drawable/origin_close_black_day_night_vigour"
 *              app:contentText="无论改变语言还是改变系统字体，高度都会自适应"
 *              app:contentTextColor="@color/main_vtipscard_textcolor"
 *              app:contentTextSize="14dp"
 *              app:titleText="一、原生控件"
 *              app:titleTextColor="@color/main_vtipscard_textcolor"
 *              app:titleTextSize="25dp" /&gt;
 *
 * </pre>
 */
public class TipsCard extends FrameLayout implements IGridView {

    /**
     * Log tag for every VLogUtils call in this class; it includes the widget version string that
     * is also passed to TorviRiaDebugUtils in the constructor.
     */
    private static final String TAG = "vtipscard_6.0.0.4_TipsCard";

    /**
     * Context returned by ResMapManager.byRomVer. All layouts, dimensions, colors and strings are
     * resolved through it rather than through the constructor argument.
     */
    private final Context mContext;

    private TextView mTitleView;

    private TextView mContentView;

    /**
     * Null until setMainButton first creates the button through addButton; later calls reuse the
     * same instance.
     */
    private VButton mMainButton;

    /**
     * Null until setSecondaryButton first creates the button; later calls reuse the same instance.
     */
    private VButton mSecondaryButton;

    private ImageView mCloseView;

    private String mTitleText;

    private String mContentText;

    /**
     * HORIZONTAL (0) or VERTICAL (1), read from the buttonOrientation attribute. addButton reads
     * it only when it creates a button, to pick that button's margin.
     */
    private int mButtonOrientation;

    private int mTitleTextColor;

    private int mContentTextColor;

    private int mCardBackgroundRes;

    private int mCloseButtonResId;

    /**
     * Button row. Its visibility decides whether the close icon is centred vertically or pinned to
     * the top when there is no title.
     */
    private LinearLayout mContainerView;

    /**
     * Card body. Padding, the rounded background and every background setter act on this view, not
     * on the TipsCard itself.
     */
    private RelativeLayout mWrapView;

    /**
     * Read once in the constructor. When true, updateFillet takes its colors from the global
     * theme, and setBottomColor ignores any button colors set by the caller.
     */
    protected boolean isApplyGlobalTheme;

    /**
     * Text color passed for the main button; 0 counts as "not set", so setBottomColor replaces it
     * with the default learn-more color.
     */
    private int mMainColor;

    /**
     * Text color passed for the secondary button, with the same 0-means-unset rule as mMainColor.
     */
    private int mSecondaryColor;

    //按钮水平排列
    private static final int HORIZONTAL = 0;

    //按钮垂直排列
    private static final int VERTICAL = 1;

    //标题、内容字号
    private int mTitleTextSize;

    /**
     * Content text size in pixels, read from contentTextSize or taken from a default dimension.
     */
    private int mContentTextSize;

    private int mButtonCount = 0;

    /**
     * Duration in milliseconds of the scale and slide animations; the fades use 150 ms instead.
     */
    private static final long ANIMATION_TIME = 350L;

    /**
     * True only on an OS4.0 merged ROM version that is not overseas. It selects the OS4.0 layout,
     * colors, close drawable and margins instead of the ROM 15 variants.
     */
    private boolean mIsOS4_0;

    // 默认圆角
    private static final int CORNER_RADIUS_DEFAULT = 12;

    // 中圆角
    private static final int CORNER_RADIUS_MEDIUM = 17;

    // 小圆角
    private static final int CORNER_RADIUS_SMALL = 4;

    // 大圆角
    private static final int CORNER_RADIUS_LARGE = 24;

    /**
     * Corner radius in pixels, starting at dp2Px(12). updateFillet recomputes it from the system
     * setting each time the card becomes visible.
     */
    private int mCornerRadius = VPixelUtils.dp2Px(CORNER_RADIUS_DEFAULT);

    /**
     * Rounded background for mWrapView. It is created lazily in the first updateFillet call and
     * then reused, so later calls only change its fill, stroke and radius.
     */
    private VRoundedCornerDrawable mVRoundedCornerDrawable;

    /**
     * Whether buttons and dynamic colors follow the system color, read from VThemeIconUtils when
     * the view is created; setFollowSystemColor can change it later.
     */
    private boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();

    /**
     * Whether the corner radius follows the system fillet style. It is used only on the ROM 15 or
     * newer path of updateFillet.
     */
    private boolean mFollowSystemRadius = VThemeIconUtils.getFollowSystemFillet();

    /**
     * Delegate that is created only when the constructor finds the non-domestic style; in that
     * case every public method forwards to it.
     */
    private TipsCardCompatEx mTipsCardCompatEx;

    /**
     * True when the merged ROM version is at least 15 or the system is newer than VOS 6.0. It
     * turns on the ROM 15 padding in setRealLayoutParams and the style-based radius in
     * updateFillet.
     */
    private boolean mIsRom15_0OrVos7_0 = false;

    /**
     * Color resource used to tint the close icon. updateFillet picks it by ROM version and then
     * replaces it with a theme color when a global theme is applied.
     */
    private int mCloseColorResId;

    /**
     * Fill color resource for the rounded background. initialize sets a default, and updateFillet
     * switches it to the global-theme color or back to the default.
     */
    private int mCardBackgroundColorRes;

    /**
     * Code-only constructor: calls the attribute constructor with a null AttributeSet, so every
     * field falls back to its default.
     */
    public TipsCard(Context context) {
        this(context, null);
    }

    /**
     * Layout-inflation constructor; it passes 0 as the default style attribute.
     */
    public TipsCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Decides the style once, then builds either the delegate or this view's own layout; the two
     * paths never both run.
     */
    public TipsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = ResMapManager.byRomVer(context);
        // On the non-domestic path the steps below are skipped, so mWrapView, mTitleView and the
        // other views stay null and only the delegate holds views.
        if (!isDomesticStyle(context)) {
            mTipsCardCompatEx = new TipsCardCompatEx(context, attrs, defStyleAttr, this);
        } else {
            VLogUtils.i(TAG, "init");
            // Computed before initView, because setRealLayoutParams, which initView calls, reads
            // this flag to decide whether to apply the ROM 15 padding.
            mIsRom15_0OrVos7_0 = VRomVersionUtils.getMergedRomVersion(mContext) >= 15f || VRomVersionUtils.isGreaterThanVos6_0(mContext);
            this.isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
            // Attributes must be read into fields first, because initView copies those fields into
            // the views it inflates.
            initialize(mContext, attrs, defStyleAttr);
            initView(mContext);
            // Grid attributes are parsed last, with defStyleRes 0, once the view tree exists.
            gridAttrParse(attrs, defStyleAttr, 0);
            TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.0.0.4");
        }
    }

    /**
     * 设置内边距
     */
    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        // Pads the inner wrap view and not this FrameLayout, so the rounded background still fills
        // the whole card. When mWrapView is null nothing changes.
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setPaddingRelative(start, top, end, bottom);
            return;
        }
        if (mWrapView != null) {
            mWrapView.setPaddingRelative(start, top, end, bottom);
        }
    }

    /**
     * 设置内容文本字号单位以及字号
     *
     * @param unit     单位
     * @param textSize 文本大小
     */
    public void setContentTextSize(int unit, float textSize) {
        // The unit is any TypedValue unit constant; initView calls this with COMPLEX_UNIT_PX so
        // that the pixel value read from the attribute is used as it is.
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setContentTextSize(unit, textSize);
            return;
        }

        if (mContentView != null) {
            mContentView.setTextSize(unit, textSize);
        }
    }

    /**
     * 设置标题文本字号单位以及字号
     *
     * @param unit     单位
     * @param textSize 文本大小
     */
    public void setTitleTextSize(int unit, float textSize) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setTitleTextSize(unit, textSize);
            return;
        }
        if (mTitleView != null) {
            mTitleView.setTextSize(unit, textSize);
        }
    }

    /**
     * 设置主按钮内容以及文本颜色
     *
     * @param text      文本
     * @param listener  监听点击事件
     * @param textColor 文本颜色
     */
    public void setMainButton(String text, @ColorInt int textColor, View.OnClickListener listener) {
        // Creates the main button on the first call and reuses it afterwards. It saves the color
        // so setBottomColor can keep it, shows the button row when the text is not empty, and
        // reapplies the content text so the close icon is placed again.
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setMainButton(text, textColor, listener);
            return;
        }

        //保存主按钮个数
        mButtonCount += mButtonCount;
        //保存主按钮文字颜色
        mMainColor = textColor;
        if (!TextUtils.isEmpty(text)) {
            if (mContainerView != null) {
                mContainerView.setVisibility(View.VISIBLE);
            }
        }

        // Runs setContentLayoutParams again: when there is no title, the close icon's vertical
        // placement depends on the button row visibility that was just changed.
        setContentText(mContentText);
        // addButton returns the same instance when the button already exists, so repeated calls
        // update the text and listener without adding a second view.
        mMainButton = addButton(mMainButton, text, listener);
        mMainButton.setTextColor(textColor);
    }

    /**
     * 设置次按钮内容以及文本颜色
     *
     * @param text      文本
     * @param listener  监听点击事件
     * @param textColor 文本颜色
     */
    public void setSecondaryButton(String text, @ColorInt int textColor, View.OnClickListener listener) {
        // Same flow as the colored setMainButton, applied to the secondary button and
        // mSecondaryColor.
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setSecondaryButton(text, textColor, listener);
            return;
        }

        //保存次按钮个数
        mButtonCount += mButtonCount;
        //保存次按钮文字颜色
        mSecondaryColor = textColor;
        if (!TextUtils.isEmpty(text)) {
            if (mContainerView != null) {
                mContainerView.setVisibility(View.VISIBLE);
            }
        }
        setContentText(mContentText);
        mSecondaryButton = addButton(mSecondaryButton, text, listener);
        mSecondaryButton.setTextColor(textColor);
    }

    /**
     * 设置主按钮内容
     *
     * @param text     文本
     * @param listener 监听事件
     */
    public void setMainButton(String text, View.OnClickListener listener) {
        // Same as the colored variant, but leaves mMainColor alone, so the button keeps its
        // current or default text color.
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setMainButton(text, listener);
            return;
        }

        //保存主按钮个数
        mButtonCount += mButtonCount;
        if (!TextUtils.isEmpty(text)) {
            if (mContainerView != null) {
                mContainerView.setVisibility(View.VISIBLE);
            }
        }
        setContentText(mContentText);
        mMainButton = addButton(mMainButton, text, listener);
    }

    /**
     * 设置次按钮内容
     *
     * @param text     文本
     * @param listener 监听事件
     */
    public void setSecondaryButton(String text, View.OnClickListener listener) {
        // Same as the colored setSecondaryButton, but leaves mSecondaryColor alone.
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setSecondaryButton(text, listener);
            return;
        }

        //保存次按钮个数
        mButtonCount += mButtonCount;
        if (!TextUtils.isEmpty(text)) {
            if (mContainerView != null) {
                mContainerView.setVisibility(View.VISIBLE);
            }
        }
        setContentText(mContentText);
        mSecondaryButton = addButton(mSecondaryButton, text, listener);
    }

    /**
     * 添加按钮
     *
     * @param button   按钮控件
     * @param text     文本
     * @param listener 监听事件
     * @return 加入的按钮view
     */
    private VButton addButton(VButton button, String text, View.OnClickListener listener) {
        if (button != null) {
            button.setText(text);
            button.setAutoAdjustRow(true);
            button.setAutoAdjustMultiLine(true);
            button.setOnClickListener(listener);
        } else {
            button = new VButton(mContext);
            button.setAutoAdjustRow(true);
            button.setAutoAdjustMultiLine(true);
            // The button text size comes from a dimension in pixels, so it does not scale a second
            // time with the font setting.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.torviria_tip_card_learn_more_size_rom16_0));
            // Overseas builds get a custom font weight of 500; other builds use the library's
            // weight-60 helper.
            if (VReflectionUtils.isOverSeas()) {
                VTextWeightUtils.setTextWeightCustom(button.getButtonTextView(), 500);
            } else {
                VTextWeightUtils.setTextWeight60(button.getButtonTextView());
            }
            button.setAnimType(2);
            button.setDrawType(1);
            button.setFollowColor(mFollowSystemColor);
            button.setText(text);
            // Together with auto-adjust row and multi-line, a long label wraps to at most two
            // lines.
            button.setMaxLines(2);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int buttonMarginEnd;
            int buttonMarginBottom;
            // The margin depends on the orientation at creation time: in a horizontal row buttons
            // are separated by an end margin, in a vertical stack by a bottom margin.
            // setOrientation does not update the margins of buttons that already exist.
            if (mButtonOrientation == HORIZONTAL) {
                buttonMarginEnd = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_tip_card_know_marginend);
                buttonLayoutParams.setMarginEnd(buttonMarginEnd);
            } else {
                buttonMarginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_tip_card_know_marginbottom);
                buttonLayoutParams.bottomMargin = buttonMarginBottom;
            }
            // Weight 1 on every button splits the spare space of the row equally; with two buttons
            // side by side, each gets half.
            buttonLayoutParams.weight = 1f;
            button.setLayoutParams(buttonLayoutParams);
            button.setOnClickListener(listener);
            // The new button is attached only when the row exists. Its reference is returned
            // either way, so the caller can still hold it.
            if (mContainerView != null) {
                mContainerView.addView(button);
                mContainerView.setVisibility(View.VISIBLE);
            }
        }
        return button;
    }

    /**
     * Inflates the card layout into this view, looks up the child views, and then pushes the
     * values read from the attributes into them through the public setters.
     */
    private void initView(Context context) {
        View view;
        // The OS4.0 layout is used when mIsOS4_0 is true; otherwise a pad or phone ROM 15 layout
        // is chosen by device type.
        if (mIsOS4_0) {
            view = LayoutInflater.from(context).inflate(R.layout.torviria_help_guide_horizontal, this);
        } else {
            if (VDeviceUtils.isPad()) {
                view = LayoutInflater.from(context).inflate(R.layout.torviria_help_guide_horizontal_pad_rom_15_0, this);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.torviria_help_guide_horizontal_rom_15_0, this);
            }
        }
        mWrapView = view.findViewById(R.id.rl_wrap);
        mTitleView = view.findViewById(R.id.tv_title);
        mContentView = view.findViewById(R.id.tv_content);
        // Title weight: custom 500 on overseas ROMs, otherwise the ROM 14 weight helper with value
        // 50.
        if (VRomVersionUtils.isOverSeas()) {
            VTextWeightUtils.setTextWeightCustom(mTitleView, 500);
        } else {
            VTextWeightUtils.setTextWeightRom14(mTitleView, 50);
        }
        // Content weight: custom 400 on overseas ROMs, otherwise the same ROM 14 helper as the
        // title.
        if (VRomVersionUtils.isOverSeas()) {
            VTextWeightUtils.setTextWeightCustom(mContentView, 400);
        } else {
            VTextWeightUtils.setTextWeightRom14(mContentView, 50);
        }
        mCloseView = view.findViewById(R.id.iv_close);
        String closeDescription;
        try {
            // Uses the framework string named close_button_text as the accessibility label. If it
            // is absent, getIdentifier returns 0, getString throws NotFoundException, and the icon
            // is left without a description.
            closeDescription = getContext().getString(getContext().getResources().getIdentifier("close_button_text", "string", "android"));
            mCloseView.setContentDescription(closeDescription);
        } catch (Resources.NotFoundException e) {
            VLogUtils.e(TAG, "closeDescription: NotFoundException");
        }
        // Must be looked up before setTitleText runs: with an empty title, setContentLayoutParams
        // reads this view's visibility to place the close icon.
        mContainerView = view.findViewById(R.id.ll_container);
        setTitleText(mTitleText);
        setTitleTextColor(mTitleTextColor);
        setTitleTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        setContentText(mContentText);
        setContentTextColor(mContentTextColor);
        setContentTextSize(TypedValue.COMPLEX_UNIT_PX, mContentTextSize);

        setOrientation(mButtonOrientation);

        // A cardBackgroundRes of 0 is ignored inside setCardBackgroundRes, which keeps the
        // layout's own background.
        setCardBackgroundRes(mCardBackgroundRes);

        // Applies the default or attribute close drawable with no listener, and installs the press
        // animation; callers add the click handler later.
        setCloseButton(mCloseButtonResId, null);
        setRealLayoutParams();

        // Applies dynamic colors at once on overseas ROMs; updateFillet is not called here, so the
        // rounded background is first installed when the card becomes visible.
        checkFollowColor();
    }

    /**
     * 初始化该视图需要的xml属性
     *
     * @param context      上下文对象
     * @param attrs        配置属性
     * @param defStyleAttr 样式属性资源（插入到style之前，attrs之后）
     */
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        // OS4.0 styling applies only when the merged ROM version is OS4.0 and the build is not
        // overseas; every later ROM-dependent default below depends on this flag.
        mIsOS4_0 = VRomVersionUtils.isOS4_0(VRomVersionUtils.getMergedRomVersion(context)) && !VReflectionUtils.isOverSeas();
        TypedArray typedArray = ResMapManager.obtainTypedArray(mContext, attrs, R.styleable.TipsCard, defStyleAttr, 0);
        // 获取标题文本颜色
        mTitleTextColor = typedArray.getInt(R.styleable.TipsCard_titleTextColor, ColorResolver.getColor(context, R.color.torviria_vtipscard_title_color));
        // 获取内容文本颜色
        mContentTextColor = typedArray.getInt(R.styleable.TipsCard_contentTextColor, ColorResolver.getColor(context, mIsOS4_0 ? R.color.torviria_vtipscard_horizontal_content_color : R.color.torviria_vtipscard_horizontal_content_color_rom_15_0));
        // 获取卡片背景
        mCardBackgroundRes = typedArray.getResourceId(R.styleable.TipsCard_cardBackgroundRes, 0);

        // Not an attribute: this is the default fill color of the rounded background that
        // updateFillet builds.
        mCardBackgroundColorRes = mIsOS4_0 ? R.color.torviria_vtipscard_bg_solid_color : R.color.torviria_vtipscard_bg_color_rom_15_0;
        // 获取标题文本大小
        mTitleTextSize = typedArray.getDimensionPixelSize(R.styleable.TipsCard_titleTextSize, context.getResources().getDimensionPixelSize(R.dimen.torviria_tip_card_horizontal_title_textsize_rom16_0));
        // 获取内容文本大小
        mContentTextSize = typedArray.getDimensionPixelSize(R.styleable.TipsCard_contentTextSize, context.getResources().getDimensionPixelSize(R.dimen.torviria_tip_card_horizontal_content_textsize_rom16_0));
        // 获取标题文本
        mTitleText = typedArray.getString(R.styleable.TipsCard_titleText);
        // 获取内容文本
        mContentText = typedArray.getString(R.styleable.TipsCard_contentText);
        // 获取按钮的布局
        mButtonOrientation = typedArray.getInt(R.styleable.TipsCard_buttonOrientation, 0);
        // 获取关闭按钮
        mCloseButtonResId = typedArray.getResourceId(R.styleable.TipsCard_closeButton, mIsOS4_0 ? R.drawable.torviria_vtipscard_help_guide_close : R.drawable.torviria_vtipscard_help_guide_close_rom15_0);

        // Releases the TypedArray after all values have been copied into fields; none of them is
        // read from it afterwards.
        typedArray.recycle();
    }

    /**
     * 获取关闭按钮
     *
     * @return 关闭按钮
     */
    public ImageView getCloseView() {
        if (!isDomesticStyle(mContext)) {
            return mTipsCardCompatEx.getCloseView();
        }
        return mCloseView;
    }

    /**
     * 获取按钮容器布局
     *
     * @return 按钮容器
     */
    public LinearLayout getContainerView() {
        if (!isDomesticStyle(mContext)) {
            return mTipsCardCompatEx.getContainerView();
        }
        return mContainerView;
    }

    /**
     * 获取内容布局
     *
     * @return 内容控件
     */
    public TextView getContentView() {
        if (!isDomesticStyle(mContext)) {
            return mTipsCardCompatEx.getContentView();
        }
        return mContentView;
    }

    /**
     * 获取标题布局
     *
     * @return 标题控件
     */
    public TextView getTitleView() {
        if (!isDomesticStyle(mContext)) {
            return mTipsCardCompatEx.getTitleView();
        }
        return mTitleView;
    }

    /**
     * 获取左侧icon
     *
     * @return 左侧icon
     */
    @Deprecated(since = "仅在外销版本6.0以下返回view，高版本返回null")
    @Nullable
    public ImageView getLeftIconView() {
        if (!isDomesticStyle(mContext)) {
            return mTipsCardCompatEx.getLeftIconView();
        }
        return null;
    }

    /**
     * 获取主按钮
     *
     * @return 主按钮
     */
    public VButton getMainButton() {
        if (!isDomesticStyle(mContext)) {
            return mTipsCardCompatEx.getMainButton();
        }
        return mMainButton;
    }

    /**
     * 获取次按钮
     *
     * @return 次按钮
     */
    public VButton getSecondaryButton() {
        if (!isDomesticStyle(mContext)) {
            return mTipsCardCompatEx.getSecondaryButton();
        }
        return mSecondaryButton;
    }

    /**
     * 监听当前的配置，若改动了以下触发对应回调方法设置相应更新UI的布局内容
     *
     * @param newConfig 配置
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.onConfigurationChanged(newConfig);
            return;
        }

        checkFollowColor();
    }


    /**
     * Applies system dynamic colors only on overseas ROMs. VThemeIconUtils chooses which callback
     * to run from mFollowSystemColor and the current mode; the three ROM 13/14 callbacks leave the
     * card unchanged.
     */
    protected void checkFollowColor() {
        if (!VRomVersionUtils.isOverSeas()) {
            return;
        }
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float version) {

            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {

            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {

            }

            @Override
            public void setMyDynamicColor() {
                // Day mode: the neutral palette entries at indexes 10, 70 and 99 give the title,
                // content and background colors.
                int torviria_tip_card_title_color_my = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
                int torviria_normal_tip_card_text_color_my = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_70);
                int torviria_tip_card_bg_color_my = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_99);
                mTitleView.setTextColor(torviria_tip_card_title_color_my);
                mContentView.setTextColor(torviria_normal_tip_card_text_color_my);
                final Drawable tempDrawable = mWrapView.getBackground();
                // Recolors the background only if it is the VRoundedCornerDrawable from
                // updateFillet. A custom background, or one set before the card was ever shown, is
                // left as it is.
                if (tempDrawable instanceof VRoundedCornerDrawable) {
                    VRoundedCornerDrawable originColorDrawable = (VRoundedCornerDrawable) tempDrawable;
                    originColorDrawable.setColor(torviria_tip_card_bg_color_my);
                    mWrapView.setBackground(originColorDrawable);
                }
            }

            @Override
            public void setMyDynamicColorNightMode() {
                int torviria_tip_card_title_color_my = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_90);
                int torviria_normal_tip_card_text_color_my = VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_50);
                mTitleView.setTextColor(torviria_tip_card_title_color_my);
                mContentView.setTextColor(torviria_normal_tip_card_text_color_my);
                setCardBackgroundRes(mCardBackgroundRes);
            }

            @Override
            public void setViewDefaultColor() {
                setTitleTextColor(mTitleTextColor);
                setContentTextColor(mContentTextColor);
                setCardBackgroundRes(mCardBackgroundRes);
            }
        });
    }

    /**
     * 设置底部按钮
     *
     * @param difColor 未单独设置按钮颜色或应用全局主题时使用的默认颜色
     */
    private void setBottomColor(int difColor) {
        if (!isDomesticStyle(mContext)) {
            return;
        }
        if (mMainButton != null) {
            int mainColor = mMainColor;
            if (mainColor == 0 || isApplyGlobalTheme) {
                mainColor = difColor;
            }
            mMainButton.setTextColor(mainColor);
        }
        if (mSecondaryButton != null) {
            int secondColor = mSecondaryColor;
            if (secondColor == 0 || isApplyGlobalTheme) {
                secondColor = difColor;
            }
            mSecondaryButton.setTextColor(secondColor);
        }
    }

    /**
     * Rebuilds the close icon's layout parameters from scratch, so rules set on an earlier call do
     * not remain. isVertical true centres the icon vertically; false pins it to the top with a 2dp
     * top margin.
     */
    private void setCloseRule(boolean isVertical) {
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int closeRight;
        int closeRightRes;
        // The end margin matches the card's side padding: the end-padding dimension on OS4.0, the
        // start-padding dimension on pads, and the ROM 15 right padding from TipsCardResUtils on
        // phones.
        if (mIsOS4_0) {
            closeRightRes = R.dimen.torviria_tip_card_horizontal_paddingend;
        } else {
            if (VDeviceUtils.isPad()) {
                closeRightRes = R.dimen.torviria_tip_card_horizontal_paddingstart;
            } else {
                closeRightRes = TipsCardResUtils.getCardRightPadding();
            }
        }
        closeRight = mContext.getResources().getDimensionPixelSize(closeRightRes);
        if (isVertical) {
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            closeParams.topMargin = 0;
            closeParams.setMarginEnd(closeRight);
        } else {
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            closeParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_tip_card_margin_2dp);
            closeParams.setMarginEnd(closeRight);
        }
        mCloseView.setLayoutParams(closeParams);
    }

    /**
     * 设置文本内容布局
     */
    private void setContentLayoutParams() {
        if (mContentView == null) {
            VLogUtils.d(TAG, "mContentView is null");
            return;
        }
        // The cast requires the content view's parent in the inflated layout to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
        // With no title, the content shares the top row with the close icon, so it must end before
        // the icon. The icon is centred vertically when the button row is GONE and pinned to the
        // top when buttons are shown.
        if (TextUtils.isEmpty(mTitleText)) {
            contentParams.addRule(RelativeLayout.START_OF, R.id.iv_close);
            int contentMarginEnd = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_tip_card_content_marginend);
            contentParams.setMarginEnd(contentMarginEnd);
            mContentView.setLayoutParams(contentParams);
            boolean isVertical = (mContainerView.getVisibility() == View.GONE);
            setCloseRule(isVertical);
        } else {
            // With a title, the content no longer needs to avoid the icon. It only keeps the
            // card's side padding as its end margin, and the icon is pinned to the top.
            contentParams.removeRule(RelativeLayout.START_OF);
            int closeRight;
            int closeRightRes;
            if (mIsOS4_0 || VDeviceUtils.isPad()) {
                closeRightRes = R.dimen.torviria_tip_card_horizontal_paddingstart;
            } else {
                closeRightRes = TipsCardResUtils.getCardRightPadding();
            }
            closeRight = mContext.getResources().getDimensionPixelSize(closeRightRes);
            contentParams.setMarginEnd(closeRight);
            mContentView.setLayoutParams(contentParams);
            setCloseRule(false);
        }
    }

    /**
     * 设置内容的属性布局
     */
    private void setRealLayoutParams() {
        if (mIsRom15_0OrVos7_0) {
            int paddingStart = mContext.getResources().getDimensionPixelOffset(TipsCardResUtils.getCardLeftPadding());
            int paddingTop = mContext.getResources().getDimensionPixelOffset(TipsCardResUtils.getCardTopPadding());
            int paddingBottom = mContext.getResources().getDimensionPixelSize(TipsCardResUtils.getCardBottomPadding());
            // Start, top and bottom padding are replaced, and the current end padding is kept.
            mWrapView.setPaddingRelative(paddingStart, paddingTop,
                    mWrapView.getPaddingEnd(), paddingBottom);

            // 按钮区域的上边距
            int topMargin = mContext.getResources().getDimensionPixelSize(TipsCardResUtils.getCardButtonTopMargin());
            // The parameters object is changed in place, without setLayoutParams. This is enough
            // here because initView runs before the first layout pass.
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mContainerView.getLayoutParams();
            containerParams.topMargin = topMargin;
        }
    }

    /**
     * 设置控件圆角
     */
    private void updateFillet() {
        if (mIsRom15_0OrVos7_0) {
            // On ROM 15 or newer the radius comes from the system style for value 100 and from
            // mFollowSystemRadius.
            mCornerRadius = VThemeIconUtils.getFilletByStyle(mContext, 100, this.mFollowSystemRadius);
        } else {
            // Older ROMs map the system fillet level to a fixed size: 0 gives dp2Px(4), 2 gives
            // dp2Px(17), 3 gives dp2Px(24), and any other level, including 1, gives dp2Px(12).
            int systemRadius = VThemeIconUtils.getSystemFilletLevel();
            switch (systemRadius) {
                case 0:
                    mCornerRadius = VPixelUtils.dp2Px(CORNER_RADIUS_SMALL);
                    break;
                case 2:
                    mCornerRadius = VPixelUtils.dp2Px(CORNER_RADIUS_MEDIUM);
                    break;
                case 3:
                    mCornerRadius = VPixelUtils.dp2Px(CORNER_RADIUS_LARGE);
                    break;
                default:
                    mCornerRadius = VPixelUtils.dp2Px(CORNER_RADIUS_DEFAULT);
                    break;
            }
        }
        if (mWrapView != null) {
            int strokeColorRes;
            if (mIsOS4_0) {
                strokeColorRes = R.color.torviria_vtipscard_bg_stroke_color;
            } else {
                strokeColorRes = R.color.torviria_vtipscard_bg_stroke_color_rom_15_0;
            }
            int bgStrokeWidth = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_tip_card_bg_stroke_width);
            int contentColorRes;
            if (mIsOS4_0) {
                contentColorRes = R.color.torviria_vtipscard_horizontal_content_color;
            } else {
                contentColorRes = R.color.torviria_vtipscard_horizontal_content_color_rom_15_0;
            }
            int learnColorRes;
            if (mIsOS4_0) {
                learnColorRes = R.color.torviria_vtipscard_learn_more_color;
            } else {
                learnColorRes = R.color.torviria_vtipscard_learn_more_color_rom_15_0;
            }

            mCloseColorResId = mIsOS4_0 ? R.color.torviria_vtipscard_close_button_color : R.color.torviria_vtipscard_close_button_color_rom15_0;
            // Built only once, with the fill color current at that time; the branches below then
            // set the fill and stroke again on every call.
            if (mVRoundedCornerDrawable == null) {
                mVRoundedCornerDrawable = new VRoundedCornerDrawable(mCornerRadius, VResUtils.getColor(mContext, mCardBackgroundColorRes), VResUtils.getColor(mContext, strokeColorRes), bgStrokeWidth);
            }
            if (isApplyGlobalTheme) {
                mCardBackgroundColorRes = R.color.torviria_vtipscard_global_theme_bg_color;
                int bgColor = VResUtils.getColor(mContext, mCardBackgroundColorRes);
                // The global-theme background color resolving to 0 marks an OS4.0-style theme. The
                // card color is then derived from the theme's primary text color, and the title,
                // content, close and learn-more colors come from theme resources.
                if (bgColor == 0) {
                    VLogUtils.d(TAG, "OS4.0 theme");
                    // OS4.0版本
                    int titleColorRes = VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_text_color_primary_light", "color", "vivo");
                    int titleColor = VResUtils.getColor(mContext, titleColorRes);
                    bgColor = VCardStyleUtils.getCardColor(mContext, titleColor);

                    // Overwrites the stored title color, so a later setViewDefaultColor callback
                    // restores the theme color instead of the attribute value.
                    mTitleTextColor = titleColor;
                    setTitleTextColor(mTitleTextColor);

                    contentColorRes = VGlobalThemeUtils.getGlobalIdentifier(mContext, contentColorRes, isApplyGlobalTheme, "preference_summary_text_color");

                    mContentTextColor = VResUtils.getColor(mContext, contentColorRes);
                    setContentTextColor(mContentTextColor);

                    mCloseColorResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, mCloseColorResId, isApplyGlobalTheme, "vigour_title_horizontal_line_color_light");
                    learnColorRes = VGlobalThemeUtils.getGlobalIdentifier(mContext, learnColorRes, isApplyGlobalTheme, "title_btn_text_defualt_normal_light");

                    // In this branch the stroke takes the same color as the derived card fill.
                    mVRoundedCornerDrawable.setStroke(bgStrokeWidth, bgColor);
                } else {
                    // An OS5.0-style theme gives a non-zero background color; the text, close,
                    // learn-more and stroke colors then use the standard ROM 15 resources.
                    VLogUtils.d(TAG, "OS5.0 theme");

                    mTitleTextColor = VResUtils.getColor(mContext, R.color.torviria_vtipscard_title_color);
                    setTitleTextColor(mTitleTextColor);

                    mContentTextColor = VResUtils.getColor(mContext, R.color.torviria_vtipscard_horizontal_content_color_rom_15_0);
                    setContentTextColor(mContentTextColor);

                    mCloseColorResId = R.color.torviria_vtipscard_close_button_color_rom15_0;
                    learnColorRes = R.color.torviria_vtipscard_learn_more_color_rom_15_0;
                    strokeColorRes = R.color.torviria_vtipscard_bg_stroke_color_rom_15_0;

                    mVRoundedCornerDrawable.setStroke(bgStrokeWidth, VResUtils.getColor(mContext, strokeColorRes));
                }

                mVRoundedCornerDrawable.setColor(bgColor);
            } else {
                // Without a global theme, the fill goes back to the default ROM-dependent color,
                // in case an earlier call switched it to the theme color.
                mCardBackgroundColorRes = mIsOS4_0 ? R.color.torviria_vtipscard_bg_solid_color : R.color.torviria_vtipscard_bg_color_rom_15_0;
                mVRoundedCornerDrawable.setStroke(bgStrokeWidth, VResUtils.getColor(mContext, strokeColorRes));
                mVRoundedCornerDrawable.setColor(VResUtils.getColor(mContext, mCardBackgroundColorRes));
            }

            mCloseView.setColorFilter(VResUtils.getColor(mContext, mCloseColorResId));

            // The learn-more color is the fallback for buttons whose color is 0, and for all
            // buttons when a global theme is applied.
            setBottomColor(VResUtils.getColor(mContext, learnColorRes));
            mVRoundedCornerDrawable.setRadius(mCornerRadius);
            mWrapView.setBackground(mVRoundedCornerDrawable);
        }
    }

    /**
     * Stores the setting, passes it to buttons that already exist, and reapplies dynamic colors;
     * buttons created later read mFollowSystemColor in addButton.
     */
    public void setFollowSystemColor(boolean follow) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setFollowSystemColor(follow);
            return;
        }
        VLogUtils.d(TAG, "follow = " + follow);
        this.mFollowSystemColor = follow;
        if (mMainButton != null) {
            mMainButton.setFollowColor(follow);
        }
        if (mSecondaryButton != null) {
            mSecondaryButton.setFollowColor(mFollowSystemColor);
        }

        checkFollowColor();
    }

    /**
     * view发生状态改变的时候调用
     *
     * @param changedView 改变的视图
     * @param visibility  新设置的可见性
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.onVisibilityChanged(changedView, visibility);
            return;
        }

        // updateFillet must run before checkFollowColor: the day-mode callback recolors the
        // rounded drawable that updateFillet installs, and in the reverse order updateFillet would
        // overwrite that color.
        if (visibility == View.VISIBLE) {
            VLogUtils.d(TAG, "onVisibilityChanged VISIBLE");
            updateFillet();
            checkFollowColor();
        }
    }

    /**
     * 设置底部按钮个数是否可见
     *
     * @param visible true为可见，false为不可见
     */
    public void setBottomButtonVisible(boolean visible) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setBottomButtonVisible(visible);
            return;
        }
        if (mContainerView == null) {
            return;
        }
        VLogUtils.d(TAG, "setBottomButtonVisible " + visible);
        if (visible) {
            mContainerView.setVisibility(View.VISIBLE);
        } else {
            mContainerView.setVisibility(View.GONE);
        }
        setContentLayoutParams();
    }

    /**
     * 设置卡片资源的背景
     *
     * @param val 卡片资源
     */
    public void setCardBackgroundRes(int val) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setCardBackgroundRes(val);
            return;
        }
        if (mWrapView != null && val != 0) {
            mCardBackgroundRes = val;
            mWrapView.setBackgroundResource(val);
        } else {
            VLogUtils.i(TAG, "setCardBackgroundRes resid is null");
        }
    }

    /**
     * 设置卡片的类型（静态卡片和动态卡片）
     *
     * @param isDynamic true为动态卡片，false为静态卡片
     */
    @Deprecated(since = "仅在外销版本6.0以下生效，高于6.0版本设置无效")
    public void setCardType(boolean isDynamic) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setCardType(isDynamic);
            return;
        }
        // 接口无效
    }

    /**
     * 设置icon,图片资源
     *
     * @param iconRes 图片资源
     */
    @Deprecated(since = "仅在外销版本6.0以下生效，高于6.0版本设置无效")
    public void setLeftIcon(int iconRes) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setLeftIcon(iconRes);
            return;
        }
        // 接口无效
    }

    /**
     * 设置textview的标题，根据字符串资源设置
     */
    public void setTitleText(int resid) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setTitleText(resid);
            return;
        }
        if (mTitleView != null) {
            mTitleText = mContext.getString(resid);
            if (TextUtils.isEmpty(mTitleText)) {
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleView.setVisibility(View.VISIBLE);
            }
            mTitleView.setText(resid);
            setContentLayoutParams();
        }
    }

    /**
     * 设置textview的标题，设置文本
     *
     * @param title 文本
     */
    public void setTitleText(String title) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setTitleText(title);
            return;
        }
        if (mTitleView != null) {
            if (TextUtils.isEmpty(title)) {
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleView.setVisibility(View.VISIBLE);
            }
            mTitleView.setText(title);
            mTitleText = title;
            setContentLayoutParams();
        }
    }

    /**
     * 设置标题的颜色
     *
     * @param color 标题的颜色
     */
    public void setTitleTextColor(@ColorInt int color) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setTitleTextColor(color);
            return;
        }
        if (mTitleView != null) {
            mTitleView.setTextColor(color);
        }
    }

    /**
     * 设置内容文本，字符串资源
     */
    public void setContentText(int resid) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setContentText(resid);
            return;
        }
        if (mContentView == null) {
            return;
        }
        mContentText = getResources().getString(resid);
        mContentView.setText(mContentText);
        setContentLayoutParams();
    }

    /**
     * 设置内容文本，字符串
     *
     * @param content 内容文本
     */
    public void setContentText(String content) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setContentText(content);
            return;
        }
        if (mContentView == null) {
            return;
        }
        mContentText = content;
        mContentView.setText(mContentText);
        setContentLayoutParams();
    }

    /**
     * 设置关闭按钮图片，根据图片资源
     *
     * @param resid 图片资源
     */
    public void setCloseButton(int resid) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setCloseButton(resid);
            return;
        }
        if (mCloseView != null) {
            mCloseButtonResId = resid;
            mCloseView.setImageResource(resid);
        }
    }

    /**
     * 设置关闭按钮的图标
     *
     * @param resid 图标id
     * @param click 点击事件
     */
    public void setCloseButton(int resid, View.OnClickListener click) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setCloseButton(resid, click);
            return;
        }
        if (mCloseView != null) {
            mCloseButtonResId = resid;
            mCloseView.setImageResource(resid);
            mCloseView.setOnClickListener(click);
            VViewUtils.setClickAnimByTouchListenerNoConsume(mCloseView);
        }
    }

    /**
     * 设置关闭按钮的图标
     *
     * @param drawable 关闭按钮的drawable
     */
    public void setCloseButtonDrawable(Drawable drawable) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setCloseButtonDrawable(drawable);
            return;
        }
        if (mCloseView != null) {
            mCloseView.setImageDrawable(drawable);
        }
    }

    /**
     * 设置关闭按钮点击事件
     *
     * @param listener 点击监听事件
     */
    public void setCloseButtonClick(View.OnClickListener listener) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setCloseButtonClick(listener);
            return;
        }
        if (mCloseView != null) {
            mCloseView.setOnClickListener(listener);
        }
    }

    /**
     * 设置卡片背景
     *
     * @param background 背景drawable
     */
    public void setCardBackgroundDrawable(Drawable background) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setCardBackgroundDrawable(background);
            return;
        }
        if (mWrapView != null) {
            mWrapView.setBackground(background);
        }
    }

    /**
     * 设置内容文本颜色
     *
     * @param color 颜色值
     */
    public void setContentTextColor(@ColorInt int color) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setContentTextColor(color);
            return;
        }
        if (mContentView != null) {
            mContentView.setTextColor(color);
        }
    }

    /**
     * 设置内容文本大小
     *
     * @param textSize 文本大小
     */
    public void setContentTextSize(float textSize) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setContentTextSize(textSize);
            return;
        }
        if (mContentView != null) {
            mContentView.setTextSize(textSize);
        }
    }

    /**
     * 设置主按钮的文本颜色
     *
     * @param color 主按钮的文本颜色 （备注，主按钮的背景不支持该类型，需要其他按钮外观属性变更的话，寻找VButton组件对应的api）
     */
    public void setMainButton(@ColorInt int color) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setMainButton(color);
            return;
        }
        if (mMainButton != null) {
            mMainColor = color;
            mMainButton.setTextColor(color);
        }
    }

    /**
     * 设置次按钮的文本颜色
     *
     * @param color 次按钮的文本颜色（备注，次按钮的背景不支持该类型，需要其他按钮外观属性变更的话，寻找VButton组件对应的api）
     */
    public void setSecondaryButton(@ColorInt int color) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setSecondaryButton(color);
            return;
        }
        if (mSecondaryButton != null) {
            mSecondaryColor = color;
            mSecondaryButton.setTextColor(color);
        }
    }

    /**
     * 设置标题文本大小
     *
     * @param textSize 每一项的文本大小
     */
    public void setTitleTextSize(float textSize) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setTitleTextSize(textSize);
            return;
        }
        if (mTitleView != null) {
            mTitleView.setTextSize(textSize);
        }
    }

    /**
     * 设置按钮的排版走向
     *
     * @param orientaion 按钮的方向排列
     */
    public void setOrientation(int orientaion) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.setOrientation(orientaion);
            return;
        }
        if (mContainerView != null) {
            mContainerView.setOrientation(orientaion);
        }
    }

    /**
     * 显示出现的动画
     *
     * @param animView      要做动画的View
     * @param animatListener 动画的状态监听
     */
    public void showTipsCardAnim(View animView, Animator.AnimatorListener animatListener) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.showTipsCardAnim(animView, animatListener);
            return;
        }
        // Measures the card first so that its height is known before layout. Example: a measured
        // height of 200 px makes animView start at translationY -200 and slide to 0.
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int tipsCardmeasureHeight = Math.abs(getMeasuredHeight());

        AnimatorSet mAm = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        alphaAnim.setInterpolator(Interpolators.cubicBezier(0.33f, 0.00f, 0.67f, 1.00f));
        alphaAnim.setDuration(150L);
        alphaAnim.setStartDelay(100);

        // XY轴 比例缩放0.9->1.0
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 0.90f, 1f);
        scaleXAnim.setInterpolator(Interpolators.cubicBezier(0.25f, 0.10f, 0.25f, 1.0f));
        scaleXAnim.setDuration(ANIMATION_TIME);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 0.90f, 1f);
        scaleYAnim.setInterpolator(Interpolators.cubicBezier(0.25f, 0.10f, 0.25f, 1.0f));
        scaleYAnim.setDuration(ANIMATION_TIME);

        // 整体TipsCard Y轴 -（高度）->0
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(animView, "translationY", -tipsCardmeasureHeight, 0);
        translationYAnim.setInterpolator(Interpolators.cubicBezier(0.25f, 0.10f, 0.25f, 1.0f));
        translationYAnim.setDuration(ANIMATION_TIME);

        mAm.playTogether(alphaAnim, scaleXAnim, scaleYAnim, translationYAnim);
        mAm.start();
        if (animatListener != null) {
            mAm.addListener(animatListener);
        }
    }

    /**
     * 隐藏出现的动画
     *
     * @param animView 需要做动画的view
     * @param listener 动画的状态监听
     */
    public void hideTipsCardAnim(View animView, Animator.AnimatorListener listener) {
        if (!isDomesticStyle(mContext)) {
            mTipsCardCompatEx.hideTipsCardAnim(animView, listener);
            return;
        }
        AnimatorSet mAm = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        alphaAnim.setInterpolator(Interpolators.cubicBezier(0.15f, 0.22f, 0.57f, 1.00f));
        alphaAnim.setDuration(150L);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.90f);
        scaleXAnim.setInterpolator(Interpolators.cubicBezier(0.25f, 0.10f, 0.25f, 1.0f));
        scaleXAnim.setDuration(ANIMATION_TIME);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.90f);
        scaleYAnim.setInterpolator(Interpolators.cubicBezier(0.25f, 0.10f, 0.25f, 1.0f));
        scaleYAnim.setDuration(ANIMATION_TIME);

        if (animView != null) {
            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(animView, "translationY", 0, -(float) getMeasuredHeight());
            translationYAnim.setInterpolator(Interpolators.cubicBezier(0.25f, 0.10f, 0.25f, 1.0f));
            translationYAnim.setDuration(ANIMATION_TIME);
            mAm.playTogether(alphaAnim, scaleXAnim, scaleYAnim, translationYAnim);
        } else {
            mAm.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
        }
        mAm.start();
        if (listener != null) {
            mAm.addListener(listener);
        }
    }

    /**
     * 判断是否使用国内样式：非外销，或外销且系统版本高于6.0
     *
     * @param context 上下文对象
     * @return TRUE为国内样式， FALSE为外销旧样式
     */
    public boolean isDomesticStyle(Context context) {
        return !VReflectionUtils.isOverSeas() || (VReflectionUtils.isOverSeas() && VRomVersionUtils.getMergedRomVersion(context) > 6.0f);
    }

    @Override
    public void bindGridRule(GridRule gridRule) {
        GridManager.getInstance().bindGridRule(getView(), gridRule, true);
    }

    @Override
    public GridRule getGridRule() {
        return GridManager.getInstance().getGridRule(getView());
    }

    @Override
    public boolean filterBreakPoint(int breakPoint, Configuration newConfig, ResponsiveState responsiveState, Object wrapData) {
        GridManager.getInstance().getGridContainer().filterBreakPoint(breakPoint, newConfig, responsiveState, wrapData);
        return true;
    }

    @Override
    public boolean filterBreakPoint(int breakPoint) {
        Configuration configuration = getView().getContext().getResources().getConfiguration();
        ResponsiveState responsiveState = GridManager.getInstance().getGridContainer().getResponsiveState();
        filterBreakPoint(breakPoint, configuration, responsiveState, null);
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void gridAttrParse(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        GridManager.getInstance().gridAttrParse(getView(), attrs, defStyleAttr, defStyleRes);
    }
}
