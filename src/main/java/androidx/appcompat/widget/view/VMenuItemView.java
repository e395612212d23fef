/*
 * Renders one toolbar menu item as a text view that draws its own icon and an optional stroke or
 * solid background drawable beneath the title text. The numeric uiMode decides the icon or text
 * layout and whether a background is drawn. The constructor reads style attributes, sizes and
 * paddings, then sets up the shared VCollapseItem and refreshes colors. onMeasure sizes the view
 * from its content and caps it against the toolbar width, then computes iconBounds and bgBounds.
 * draw() paints the background, then the icon, then the text, and applies the icon and background
 * scale matrices that collapsingOthers updates on each collapse step. The system-color callbacks
 * and the default-color setters feed tints into the icon, text and background, and attach and
 * visibility callbacks start or stop an Animatable icon.
 */
package androidx.appcompat.widget.view;

import android.annotation.SuppressLint;
import android.compat.annotation.UnsupportedAppUsage;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.Button;

import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolBarDefaultIcon;
import com.torviria.widget.toolbar.VToolBarLottieDrawableUtils;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarSymbolIconUtils;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseCallback;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseItem;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseTextViewLayout;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseUtils;
import com.torviria.widget.vfontsymbol.FontSymbolHelper;
import androidx.annotation.ColorRes;
import com.vivo.handoff.core.menu.MenuItemData;

import java.util.Arrays;

/**
 * 自定义VMenuItemView,用来展示菜单按钮。
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class VMenuItemView extends VFontLimitedTextView implements
        VThemeIconUtils.ISystemColorRom14, //系统颜色适配rom14接口
        VCollapseCallback
{
    /**
     * Log tag used by the collapse debug dump and the dynamic color log.
     */
    private static final String TAG = "VMenuItemView";

    /* 上下文*/
    private final Context context;
    /* 当前Menu所在的VToolbarInternal*/
    private VToolbarInternal toolbarInternal;
    /* rom版本*/
    private final float romVersion;
    /* 是否应用全局主题*/
    private final boolean globalThemeApplied;
    /**
     * Night bits of the configuration seen last. onConfigurationChanged compares against them to
     * tell a night-mode switch from any other configuration change.
     */
    private int nightModeFlags;

    /**
     * Minimum width and height come from the rom-merged values in initAttributes and are also
     * applied through setMinWidth and setMinHeight.
     */
    private int minWidth;
    private int minHeight;
    /**
     * Larger of minWidth and minHeight; setMenuCustomIconSize never lets a custom icon size exceed
     * it.
     */
    private int minSize;

    /* 未设置iviewUIMode情况下默认的图标和背景*/
    private int iconSizeDefault;
    /**
     * Icon size used when the item data asks for the background icon size; getIconSize picks
     * between this and the other two defaults.
     */
    private int iconSizeBg;
    /**
     * Icon size for the icon-with-background mode, chosen by getIconSize when the other rules do
     * not apply.
     */
    private int iconSizeIconBg;
    /**
     * Source of the title, description, icon resource id, icon tint and title text color used
     * throughout the color and text logic.
     */
    private MenuItemData itemData;
    /* 自定义图标大小*/
    private int customIconSize = Integer.MAX_VALUE;

    /* 记录图标Drawable和Bg的Drawable*/
    private Drawable icon;
    /**
     * Background drawable for the current mode, either strokeBg or solidBg. It is drawn by draw()
     * before the icon, not through the view's own background.
     */
    private Drawable uiModeBg;

    /* iconDrawable边界和画布画矩形的边界*/
    private Matrix iconMatrix = null;
    /**
     * Both matrices are created lazily, the icon one in updateIconMatrix and this one in
     * updateUIModeBgMatrix. draw() only concatenates them while collapsing is enabled.
     */
    private Matrix bgMatrix = null;
    /**
     * Rectangle in view coordinates where the icon is painted, centered in the measured size at
     * the end of onMeasure. It stays empty when the mode shows no icon.
     */
    private Rect iconBounds = new Rect();
    /**
     * Rectangle in view coordinates for the background; draw() translates to its top-left, so
     * uiModeBg itself keeps bounds at the origin.
     */
    private Rect bgBounds = new Rect();
    /**
     * Outer padding of the item taken from the toolbar. setMenuCustomIconSize reloads it and
     * widens left and right so a smaller icon stays centered.
     */
    private final Rect iconPadding = new Rect();
    /**
     * Gap between the icon or text and the background edge. It is read again for every uiMode in
     * setCurMenuViewUIMode.
     */
    private final Rect bgPadding = new Rect();
    /* @MenuViewUIMode * 本Menu所属什么类型*/
    private @MenuViewUIMode int uiMode = 0;
    /**
     * Each background drawable is built once, on the first switch into its kind of mode, and is
     * reused on later switches.
     */
    private GradientDrawable solidBg;
    private GradientDrawable strokeBg;
    /**
     * State list built from the blue-mode link color. It is used both to create the background
     * drawables and to tint them in setDefaultBgColor.
     */
    private ColorStateList blueModeTint;

    /* Menu跟随系统颜色*/
    private int iconColorRes;
    /**
     * Resource ids read in applyStyleAttributes; the solid variants are used when the mode has a
     * filled background.
     */
    private @ColorRes int textColorRes;
    private @ColorRes int solidTextColorRes;
    private int solidIconColorRes;
    /**
     * When true, setTextColorByFollowSystemColor ignores the item's own title text color and
     * applies the system-derived color instead.
     */
    private boolean followSystemColor;
    /* 本Menu所在Toolbar*/
    private VToolbar toolbar;

    /* 图标的大小*/
    @UnsupportedAppUsage
    private int iconHeight;
    /**
     * Width and height of the icon's current bounds, written by updateIcon. draw() skips the icon
     * when either is zero, and the matrix pivot uses their center.
     */
    @UnsupportedAppUsage
    private int iconWidth;

    /* 折叠动画参数*/
    private VCollapseItem collapsingItem = new VCollapseItem();

    /* 优化：同时处理iconVisible、attachedToWindow、VISIBILITY_VISIBLE，实现判断View是否可视*/
    private boolean attachedToWindow = false;
    /**
     * Starts as GONE, so the view is not counted as visible until a visibility callback reports
     * otherwise. It holds the last value from any of the three visibility callbacks.
     */
    private int windowVisibility = View.GONE;
    /**
     * Last value passed to invokeRealVisiableChange, kept so the animation is only started or
     * stopped on an actual change.
     */
    private boolean isRealVisible = false;
    /**
     * Set by startIconAnimation and cleared by stopIconAnimation. While set, visibility changes
     * start or stop an Animatable icon.
     */
    private boolean iconAnimating = false;

    /**
     * Creates the view with no attribute set, using the vActionButtonStyle default style and no
     * default style resource.
     */
    public VMenuItemView(Context context, VToolbarInternal vToolbarInternal,
            MenuItemData itemData) {
        this(context, null, R.attr.vActionButtonStyle, 0,
                vToolbarInternal, itemData);
    }

    /**
     * Rebuilds the collapse parameters each time the collapse framework asks. Text modes get an
     * auto-size preset list, background modes are excluded from collapsing, and the marquee runs
     * only when preCollapseState equals 2.
     */
    @Override
    public VCollapseItem getCollapsingItem(float slideOffsetF, int preCollapseState) {
        // Refreshes the expanded and collapsed width and height from the toolbar before the
        // text-size and enable flags are set, so those steps work from current values.
        VToolbarUtils.romMergeExpandedCollapsed_menuItemView_widthHeight(toolbar, uiMode, collapsingItem);
        //1、只有纯文字模式需要支持字号自动调节
        if (VToolbarUtils.isUIModeTxt(uiMode)) {
            if (VToolbarUtils.isUIModeNeedBg(uiMode)) { //1.1、纯文字背景模式使用折叠态的预设字号
                // Both text branches use the same text size unit; only the preset list differs,
                // collapsed presets with a background and the close presets without one.
                float[] PresetSizesCollapsed = collapsingItem.getAutoPresetSizesCollapsed();
                int autoSizeTextTypeUnit = collapsingItem.getTextSizeUnit();
                VCollapseUtils.setAutoSizeTextTypeUniformWithPresetSizes(collapsingItem, PresetSizesCollapsed, autoSizeTextTypeUnit);
            } else { //1.2、纯文字非背景模式使用预设字号
                float[] PresetSizes = collapsingItem.getCloseAutoSizePreset();
                int autoSizeTextTypeUnit = collapsingItem.getTextSizeUnit();
                VCollapseUtils.setAutoSizeTextTypeUniformWithPresetSizes(collapsingItem, PresetSizes, autoSizeTextTypeUnit);
            }
        }
        //2、背景模式不参与折叠
        if (VToolbarUtils.isUIModeNeedBg(uiMode)) {
            // Disabling collapsing here also makes draw() skip both matrices, and makes
            // getIconSize fall back to the fixed sizes instead of the expanded collapse size.
            collapsingItem.setCollapsingEnable(false);
        } else {
            collapsingItem.setCollapsingEnable(true);
        }
        //3、设置折叠方向和状态
        collapsingItem.setCollapseDirection(2);
        collapsingItem.setCollapseState(preCollapseState);
        // Any other state stops the marquee, so the title only scrolls in state 2.
        switchMarqueeStartStop(preCollapseState == 2);
        return collapsingItem;
    }

    /**
     * Main constructor. Fields are assigned before initAttributes because attribute parsing reads
     * the context, toolbarInternal and romVersion. Colors are refreshed only after sizes, paddings
     * and the collapse item exist.
     */
    public VMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes,
            VToolbarInternal vToolbarInternal,
            MenuItemData itemData) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.itemData = itemData;
        this.context = context;
        this.toolbarInternal = vToolbarInternal;
        this.romVersion = vToolbarInternal.getRomVersion();
        this.globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);
        // Captures only the night bits so a later configuration can be compared against them.
        nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        initAttributes(attrs, defStyleAttr, defStyleRes);
        // Must follow initAttributes, which resolves the toolbar field that initCollapsingItem
        // passes to the size lookups.
        initCollapsingItem();
        //输出模块说明
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.0.1.7");
        refreshSystemColor();
        VReflectionUtils.setNightMode(this, 0);
    }

    /**
     * Returns the shared collapse item as it is, without the refresh done by the two-argument
     * overload.
     */
    public VCollapseItem getCollapsingItem() {
        return collapsingItem;
    }

    /*@call constructor.
     * 提供系统颜色方法统一*/
    private void refreshSystemColor() {
        setSaveEnabled(false); //避免图标控件自动保存状态
        VToolbarUtils.refreshSystemColor(context, getVToolBar(), this);
    }

    /**
     * The icon and mode background are not known to TextView, so pressed, focused and other states
     * are pushed to them here. A redraw is requested only when setState reports a change.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (icon != null && icon.isStateful() && icon.setState(getDrawableState())) {
            invalidateDrawable(icon);
        }
        if (uiModeBg != null && uiModeBg.isStateful() && uiModeBg.setState(getDrawableState())) {
            invalidateDrawable(uiModeBg);
        }
    }

    /**
     * Ends any running state transition on the two self-drawn drawables as well as the view's own.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (icon != null) {
            icon.jumpToCurrentState();
        }
        if (uiModeBg != null) {
            uiModeBg.jumpToCurrentState();
        }
    }

    /**
     * @reference {@link android.view.View#onCreateDrawableState(int)}
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Adds no extra states and returns the parent's array unchanged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        return drawableState;
    }

    /**
     * Reads colors, minimum sizes, icon sizes and paddings, then sets the text options. The
     * TypedArray is recycled once the padding reads are done.
     */
    private void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.VActionMenuItemView,
                        defStyleAttr,
                        defStyleRes);
        // Passing false here means applyStyleAttributes does not refresh colors; the constructor
        // does that at its end. That call also resolves the toolbar field through getVToolBar, so
        // the later lines that read toolbar directly see the parent toolbar.
        boolean parseIconSrc = false;
        applyStyleAttributes(a, parseIconSrc);
        //readMinWidthAndHeights
        int[] mMinWidthHeight = VToolbarUtils.romMergeMenuItemView_MinWidthHeightPx(romVersion, context);
        minWidth = mMinWidthHeight[0];
        minHeight = mMinWidthHeight[1];
        //load MinWidthAndHeight
        setMinWidth(minWidth);
        setMinHeight(minHeight);
        // Example: minWidth 48 and minHeight 40 give minSize 48.
        minSize = Math.max(minWidth, minHeight);
        //3、initIconSizeDefault、initIconSizeBgDefault、initIconSizeIconBgDefault
        int[] iconSize = VToolbarUtils.romMergeMenuItemView_iconSize_porland_bg(toolbar);
        iconSizeDefault = iconSize[0];
        iconSizeBg = iconSize[1];
        iconSizeIconBg = iconSize[2];
        //4、initIconPading、bgPading
        final Rect bgPaddingRect = VToolbarUtils.romMergeMenuView_UIModeBg_PaddingPx(getVToolBar(), uiMode); //4.2、bgPading
        bgPadding.set(bgPaddingRect);
        final Rect iconPaddingRect = VToolbarUtils.romMergeMenuView_PaddingPx(getVToolBar()); //4.1、iconPading
        iconPadding.set(iconPaddingRect);
        a.recycle();
        // 文本自身间距
        float spacing = VToolbarUtils.romMergeMenuView_lineSpace(getVToolBar());
        // Extra spacing from the toolbar with a multiplier of 1, so only the added spacing
        // changes.
        setLineSpacing(spacing, 1.0F);
        //删除多余文字 多余高度
        setIncludeFontPadding(false);
        //适配字号
        VToolbarUtils.romMergeTextSize_menuItemTitle(this, toolbar);
        //title支持跑马灯
        VToolbarUtils.romMergeMenuView_canMarqueen(toolbar, this, VToolbarUtils.MARQUEEN_LOOPERCOUNT);
        //适配中字号
        setFontLimitedLevel(VToolbarUtils.romMergeFontScalLevel_MenuView(toolbar));
        /*设置字重*/
        VToolbarUtils.romMergeTextWeight_MenuText(this);
        //消除滚动条
        setVerticalScrollBarEnabled(false);
    }

    /*@see #getRealIconSize*/
    private Rect configureIconBounds(Drawable newDrawable) {
        // Fits a drawable to the current icon size. Square drawables get a currentSize square, and
        // symbol-font drawables keep their own size unless a custom size is set. Every other
        // drawable ends with height equal to currentSize and a width that keeps its aspect ratio.
        int[] drawbleSize = VToolbarUtils.getDrawableWidthHeight(newDrawable);
        int currentSize = getIconSize(itemData.useBgIconSize());
        Rect drawableBounds = new Rect(0, 0, currentSize, currentSize);
        //宽高相等时直接使用当前统一尺寸
        if (drawbleSize[0] == drawbleSize[1]) {
            return drawableBounds;
        }
        // Covers unequal sizes where one side is missing, for example 0 by 20. Both sides are then
        // treated as currentSize, which yields a square. A size of -1 by -1 is equal and already
        // returned above.
        if (drawbleSize[0] <= 0 || drawbleSize[1] <= 0) {
            drawbleSize[0] = currentSize;
            drawbleSize[1] = currentSize;
        }
        //symbolFont图标保持自身尺寸
        if (FontSymbolHelper.getInstance().isValid(newDrawable) && !isUseCustomIconSize()) {
            VToolbarUtils.isUIModeNeedBg(uiMode);
            drawableBounds.set(0, 0, drawbleSize[0], drawbleSize[1]);
            return drawableBounds;
        }
        //宽度缩放到currentSize
        if (drawbleSize[0] != currentSize || isUseCustomIconSize()) {
            float scale = (float) currentSize / (float) drawbleSize[0];
            drawbleSize[0] = currentSize;
            drawbleSize[1] = (int) (drawbleSize[1] * scale);
        }
        //高度缩放到currentSize
        if (drawbleSize[1] != currentSize || isUseCustomIconSize()) {
            float scale = (float) currentSize / (float) drawbleSize[1];
            drawbleSize[1] = currentSize;
            drawbleSize[0] = (int) (drawbleSize[0] * scale);
        }
        drawableBounds.set(0, 0, drawbleSize[0], drawbleSize[1]);
        return drawableBounds;
    }

    /**
     * Binds the collapse item to this view and loads its expanded and collapsed icon, symbol font
     * and text sizes from the toolbar.
     */
    private void initCollapsingItem() {
        collapsingItem.setView(this);
        //图标
        VToolbarUtils.romMergeExpandedCollapsed_menuItemView_iconSize(toolbar, collapsingItem);
        //图标symbolFont
        if (VRomVersionUtils.isDomesticStyle16(context)
                && !VGlobalThemeUtils.isApplyGlobalTheme(context)) {
            VToolbarUtils.romMergeExpandedCollapsed_menuItemView_symbolFontSize(toolbar, collapsingItem);
        }
        //文字
        VToolbarUtils.romMergeExpandedCollapsed_menuItemView_textSize(toolbar, collapsingItem);
    }

    /**
     * Without a parent toolbar the view behaves as if night mode follows the configuration.
     */
    private boolean isNightModeFollowingConfiguration() {
        return getVToolBar() == null ? true : getVToolBar().isNightModeFollowwConfigurationChange();
    }

    /**
     * Caps the item width to 40 percent of the toolbar's usable width plus this view's own start
     * and end padding. It sets that cap as the view's max width and returns the smaller of the
     * content width and the cap.
     */
    private int getButtonWidth_setMaxWidth(int totalWidth) {
        int parentWidth = toolbar.getWidth();
        // Falls back to the measured width before the first layout. If that is also unknown, the
        // content width is used uncapped.
        if (parentWidth <= 0) {
            parentWidth = toolbar.getMeasuredWidth();
        }
        if (parentWidth <= 0) {
            VViewUtils.setMaxWidth(this, totalWidth);
            return totalWidth;
        }
        int[] paddingStartEndMenuView = VViewUtils.getPaddingStartEnd(toolbar.getVToolbarInternal());
        int[] marginStartEndMenuView = VViewUtils.getMarginStartEnd(toolbar.getVToolbarInternal());

        // Usable width removes twice the menu view's end padding, both of its margins, and the
        // item's iconPadding left and right.
        int MenuViewPadding = (paddingStartEndMenuView[1] * 2)
                + (marginStartEndMenuView[0] + marginStartEndMenuView[1]);
        int MenuItemViewPadding = (iconPadding.left + iconPadding.right);
        parentWidth -= (MenuViewPadding + MenuItemViewPadding);
        // Example: toolbar width 1080, menu padding and margin 40 and item padding 24 leave 1016,
        // and 40 percent of that rounds to 406.
        int canUseMaxWidth = Math.round(parentWidth * 0.40F);

        int maxWidth = canUseMaxWidth + (getPaddingStart() + getPaddingEnd());
        if (getText() != null) {
            //取最后一个字符宽度与平均字符宽度的较大值作为尾部宽度
            String MvLabelString = getText().toString();
            // Tail width is the larger of the last character's width and the average character
            // width. A single-character title only uses the average.
            int ellipsizeWidth = MvLabelString.length() > 1
                    ? (int) getPaint().measureText(MvLabelString, MvLabelString.length() - 1, MvLabelString.length())
                    : 0;
            int averageWidth = (int) (getPaint().measureText(MvLabelString) / MvLabelString.length());
            int tailWidth = Math.max(ellipsizeWidth, averageWidth);
            //超出部分不足一个字符时，不再截断
            if (maxWidth < totalWidth && (totalWidth - maxWidth) < tailWidth) {
                maxWidth = totalWidth;
            }
        }
        VViewUtils.setMaxWidth(this, maxWidth);
        return Math.min(totalWidth, maxWidth);
    }

    /**
     * Centers the icon in the measured size using the icon width and height fields. With integer
     * division, an odd leftover puts the extra pixel on the right or bottom.
     */
    private void getIcon_canvasRect() {
        if (!VToolbarUtils.isUIModeIcon(uiMode)) {
            iconBounds.set(0, 0, 0, 0);
            return;
        }
        int totalWidth = getMeasuredWidth();
        int totalHeight = getMeasuredHeight();
        int[] matrixIconSize = getMatrixIconSizeWH();
        int iconWidth = matrixIconSize[0];
        int iconHeight = matrixIconSize[1];
        // Example: a 48 by 48 view and a 24 by 24 icon give iconBounds of 12, 12, 36, 36.
        int left = (totalWidth - iconWidth) / 2;
        int top = (totalHeight - iconHeight) / 2;
        iconBounds.set(left, top, iconWidth + left, iconHeight + top);
    }

    /**
     * Measures the whole title with the paint, so the width ignores any ellipsis the layout
     * applied. The width of the layout's first line is only used when the text is null.
     */
    private int getLayoutWidthByEllpsized(Layout layout) {
        float singleLineWidth = layout.getLineWidth(0) + 0.4999F;
        float staticLayoutWidth;
        if (getText() != null) {
            float measureWidth = getPaint().measureText(getText().toString());
            staticLayoutWidth = measureWidth;
        } else {
            staticLayoutWidth = singleLineWidth;
        }
        return Math.round(staticLayoutWidth);
    }

    /**
     * Copies the two fields into a new array; the locals only share names with the fields.
     */
    private int[] getMatrixIconSizeWH() {
        int iconWidth = this.iconWidth;
        int iconHeight = this.iconHeight;

        return new int[] {iconWidth, iconHeight};
    }

    /**
     * Computes bgBounds. In icon modes the background wraps the icon by bgPadding and is placed
     * relative to iconBounds, so getIcon_canvasRect must run first.
     */
    private void getUIModeBg_canvasRect() {
        if (!VToolbarUtils.isUIModeNeedBg(uiMode)) {
            bgBounds.set(0, 0, 0, 0);
            return;
        }
        int totalWidth = getMeasuredWidth();
        int totalHeight = getMeasuredHeight();
        int bgWidth = 0;
        int bgHeight = 0;
        int left = 0;
        int top = 0;
        if (VToolbarUtils.isUIModeIcon(uiMode)) {
            Rect clipRect = new Rect();
            int[] matrixIconSize = getMatrixIconSizeWH();
            int iconWidth = matrixIconSize[0];
            int iconHeight = matrixIconSize[1];
            // Example: a 24 by 24 icon at 12, 12 with a bgPadding of 6 on every side gives a 36 by
            // 36 background at 6, 6.
            bgWidth = iconWidth + bgPadding.left
                    + bgPadding.right;
            bgHeight = iconHeight + bgPadding.top
                    + bgPadding.bottom;
            clipRect.set(0, 0, bgWidth, bgHeight);
            // Bounds stay at the origin because draw() translates the canvas to bgBounds before
            // drawing.
            uiModeBg.setBounds(clipRect);
            left = iconBounds.left - bgPadding.left;
            top = iconBounds.top - bgPadding.top;
        } else {
            Rect clipRect = new Rect();
            // In text modes the background spans the measured width minus iconPadding left and
            // right, and the text layout height plus bgPadding top and bottom.
            bgWidth = (totalWidth - iconPadding.left - iconPadding.right);
            bgHeight = getLayout().getHeight() + bgPadding.top
                    + bgPadding.bottom;
            clipRect.set(0, 0, bgWidth, bgHeight);
            uiModeBg.setBounds(clipRect);
            //左边距取iconPadding，背景在文字区域垂直居中
            left = iconPadding.left;
            top = (totalHeight
                    - getLayout().getHeight()) / 2 - bgPadding.top;
        }
        bgBounds.set(left, top, bgWidth + left, bgHeight + top);
    }

    /**
     * Looks up the parent VToolbar lazily and caches it. It returns null, and tries again on the
     * next call, while toolbarInternal is not inside a VToolbar.
     */
    private VToolbar getVToolBar() {
        if (toolbar != null) {
            return toolbar;
        }
        if (toolbarInternal != null && toolbarInternal.getParent() instanceof VToolbar) {
            toolbar = (VToolbar) toolbarInternal.getParent();
        }
        return toolbar;
    }

    /*自定义图标大小,忽略系统动态安全区*/
    private boolean isUseCustomIconSize() {
        // Integer.MAX_VALUE marks that no custom size was given; setMenuCustomIconSize replaces it
        // with a real value.
        return customIconSize != Integer.MAX_VALUE;
    }

    /*@see VToolbarUtils#romMergeMoreItemData,针对moreMenu情况处理<-如果返回true 那么fontSymbolStrValue必然为空>*/
    @SuppressLint("WrongConstant")
    private boolean isUseDefaultIcon() {
        // True only when VToolBarDefaultIcon maps the item's icon resource id to a nonzero
        // internal resource; a null itemData counts as false.
        if (itemData == null) {
            return false;
        }
        int iconResId = VToolBarDefaultIcon.getInternalResource(itemData.getIconResId(), context, romVersion);
        return iconResId != 0 ? true : false;
    }

    /**
     * 更新图标信息
     *
     * @param newIcon
     * @return true 代表本次设置不需要再调用setIconDrawable刷新界面<>false 表示本次需要走完整个流程更新icon(因为有任意一个属性触发了变化)
     */
    private boolean updateIcon(Drawable newIcon) {
        // Compares the drawable, intrinsic size and fitted bounds with the current icon. A changed
        // non-null icon gets its bounds and size fields written and returns false, so setIcon
        // installs it. An unchanged icon, or a null one after release, returns true.
        int[] newIconSize = VToolbarUtils.getDrawableWidthHeight(newIcon);
        Rect newBounds = configureIconBounds(newIcon);
        int[] oldIconSize = VToolbarUtils.getDrawableWidthHeight(icon);
        Rect oldBounds = VToolbarUtils.getDrawableBounds(icon);
        // Called with the current icon from updateIconMatrix or updateIconBounds, only the bounds
        // can differ. This re-applies new bounds and sizes, and the false result is ignored there.
        if ((newIcon != icon) || (newIconSize[0] != oldIconSize[0]) || (newIconSize[1] != oldIconSize[1]) || !newBounds.equals(oldBounds)) {
            if (newIcon == null) {
                releaseIcon();
                invalidate();
            } else {
                newIcon.setBounds(newBounds);
                iconWidth = newBounds.width();
                iconHeight = newBounds.height();
                return false;
            }
        }
        return true;
    }

    /**
     * 设置图标Drawable
     */
    private void setIconDrawable(Drawable icon) {
        // The old icon's callback is cleared first so it no longer invalidates this view.
        // Visibility is taken from the live attach, window and shown state, not from the
        // isRealVisible field.
        releaseIcon();
        this.icon = icon;
        icon.setCallback(this);
        icon.setLayoutDirection(getLayoutDirection());
        boolean isRealVisible = isAttachedToWindow() && getWindowVisibility() == View.VISIBLE && isShown();
        icon.setVisible(isRealVisible, true);
        applyIconTint();
        applyIconAlpha();
    }

    /**
     * 刷新图标状态
     */
    private void applyIconTint() {
        // Mutates the icon so that state changes do not affect other drawables sharing the same
        // constant state, then syncs it with the view's drawable state. It applies no color.
        if (icon == null) {
            return;
        }
        icon = icon.mutate();
        if (icon.isStateful()) {
            icon.setState(getDrawableState());
        }
    }

    private void applyIconAlpha() {
    }

    /**
     * Builds the icon scale matrix for the current collapse step. Nothing happens before the
     * collapse item is bound, without an icon, or in a mode with no icon.
     */
    private void updateIconMatrix() {
        if (collapsingItem == null || collapsingItem.getView() == null) {
            return;
        }
        if (icon == null) {
            return;
        }
        if (!VToolbarUtils.isUIModeIcon(uiMode)) {
            return;
        }
        if (iconMatrix == null) {
            iconMatrix = new Matrix();
        }
        //update lerpIconWidthHeight properties.
        if (FontSymbolHelper.getInstance().isValid(icon) && !VToolbarUtils.isUIModeNeedBg(uiMode)) {
            // The interpolated symbol size is rounded, and zero is skipped so the symbol keeps its
            // current size.
            int lerpSymbolFontSize = Math.round(collapsingItem.getLerpSymbolFontSize());
            if (lerpSymbolFontSize != 0) {
                FontSymbolHelper.getInstance().setSymbolSize(icon, lerpSymbolFontSize);
            }
        }
        // Re-fits the same drawable so iconWidth and iconHeight follow any symbol size change
        // before the pivot is read.
        updateIcon(icon);
        float lerpIconSizeScale = collapsingItem.getLerpIconSizeScaleRadio();
        float[] scaleXY_VideoView = new float[] {1.0f, 1.0f};
        scaleXY_VideoView[0] = lerpIconSizeScale;
        scaleXY_VideoView[1] = lerpIconSizeScale;
        if (FontSymbolHelper.getInstance().isValid(icon) && !isUseCustomIconSize()) {
            //symbolFont没有IconSize只有SymbolSize
            float scale = collapsingItem.getLerpSymbolFontSizeScaleRadio();
            scaleXY_VideoView[0] = scale;
            scaleXY_VideoView[1] = scale;
        }
        float[] pivotXY_VideoView = new float[] {0.0f, 0.0f};
        int[] matrixIconSize = getMatrixIconSizeWH();
        int iconWidth = matrixIconSize[0];
        int iconHeight = matrixIconSize[1];
        // The scale pivots on the icon center. Example: a 24 by 24 icon with a scale of 0.8
        // shrinks around 12, 12 in the icon's local space.
        pivotXY_VideoView[0] = 1.0F * iconWidth / 2.0F;
        pivotXY_VideoView[1] = 1.0F * iconHeight / 2.0F;
        iconMatrix.setScale(scaleXY_VideoView[0], scaleXY_VideoView[1], pivotXY_VideoView[0], pivotXY_VideoView[1]);
        invalidate();
    }

    /*@call onConfigurationChanged*/
    private void updateTitleAndDescription() {
        // Text is shown only when the title is non-empty and the item has no icon. When the text
        // is hidden and the item has no description, the title becomes the content description,
        // for example for an icon-only item.
        CharSequence title = itemData.getTitle();
        boolean textAppears = !TextUtils.isEmpty(title) & itemData.getIcon() == null;
        setText(textAppears ? title : null);

        CharSequence contentDescription = itemData.getDescription();
        if (TextUtils.isEmpty(contentDescription)) {
            setContentDescription(textAppears ? null : itemData.getTitle());
        } else {
            setContentDescription(contentDescription);
        }
    }

    /**
     * 释放图标
     */
    private void releaseIcon() {
        // Clearing the callback stops the released drawable from invalidating this view.
        if (icon == null) {
            return;
        }
        icon.setCallback(null);
        icon = null;
    }

    /**
     * 释放背景
     */
    private void releaseUIModeBg() {
        if (uiModeBg == null) {
            return;
        }
        uiModeBg.setCallback(null);
        uiModeBg = null;
    }

    /**
     * Builds the background scale matrix. The scale follows the text ratio by default, or the icon
     * ratio in icon-with-background mode.
     */
    private void updateUIModeBgMatrix() {
        if (collapsingItem == null || collapsingItem.getView() == null) {
            return;
        }
        if (uiModeBg == null) {
            return;
        }
        if (bgMatrix == null) {
            bgMatrix = new Matrix();
        }
        // Text background and plain modes keep this text ratio; only the icon-with-background
        // branch replaces it.
        float lerpUIModeRadio = collapsingItem.getLerpTextSizeScaleRadio();
        if (VToolbarUtils.isUIModeTxtNeedBg(uiMode)) {
            lerpUIModeRadio = collapsingItem.getLerpTextSizeScaleRadio();
        } else if (VToolbarUtils.isUIModeIconNeedBg(uiMode)) {
            lerpUIModeRadio = collapsingItem.getLerpIconSizeScaleRadio();
        }
        //update lerpBg properties.
        float[] scaleXY_VideoView = new float[] {1.0f, 1.0f};
        scaleXY_VideoView[0] = lerpUIModeRadio;
        scaleXY_VideoView[1] = lerpUIModeRadio;
        float[] pivotXY_VideoView = collapsingItem.getPivotXY();
        // In text modes the pivot is moved by scrollX, which balances the scrollX that draw() adds
        // to the translation. Icon modes pivot on the icon's left edge in RTL and its right edge
        // otherwise.
        if (VToolbarUtils.isUIModeTxt(uiMode)) {
            //纯文字背景模式，pivotX需要减去scrollX
            pivotXY_VideoView[0] -= getScrollX();
        } else {
            //图标背景模式
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                pivotXY_VideoView[0] = iconBounds.left;
            } else {
                pivotXY_VideoView[0] = iconBounds.right;
            }
        }
        bgMatrix.setScale(scaleXY_VideoView[0], scaleXY_VideoView[1], pivotXY_VideoView[0], pivotXY_VideoView[1]);
        invalidate();
    }

    /*设置菜单图标跟随系统颜色*/
    private void setMenuIconSystemColor(int primaryColor, int defaultLinkColor, int defaultBlueMode,
            int alpha) {
        if (isUseDefaultIcon() == false) {
            if (itemData.getIconTintList() == null && VResUtils.isAvailableResId(itemData.getIconResId())) {
                setIcon(VToolbarSymbolIconUtils.get().getDrawableForId(context, itemData.getIconResId(), true));
            }
            return;
        }
        if (itemData.getIconTintList() != null || itemData.getIconTintMode() != null) {
            return;
        }
        if (VToolbarUtils.isUIModeBlueIcon(uiMode)) {
            if (primaryColor != 0) {
                ColorStateList tintStatelist = VToolbarUtils.generateStateListColorsByColor(primaryColor, alpha);
                tintIcon(tintStatelist, PorterDuff.Mode.SRC_IN);
            }
        } else if (VToolbarUtils.isUIModeNeedBg_solid(uiMode)) {
            ColorStateList tintStatelist = defaultBlueMode == 0
                    ? VToolbarUtils.generateStateListColorsByColor(VResUtils.getColor(context, solidIconColorRes), alpha)
                    : VToolbarUtils.generateStateListColorsByColor(defaultBlueMode, alpha);
            tintIcon(tintStatelist, PorterDuff.Mode.SRC_IN);
        } else if (VToolbarUtils.isUIModeBlackIcon(uiMode)) {
            if (defaultLinkColor == 0) {
                setDefaultIconTint();
            } else {
                ColorStateList tintStatelist = VViewUtils.generateStateListColorsByColor(defaultLinkColor);
                tintIcon(tintStatelist, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Installs a new mode background the same way setIconDrawable installs an icon: release the
     * old one, set callback, direction and visibility, then sync the state.
     */
    private void setUIModeBgDrawable(Drawable bgModeDrawable) {
        releaseUIModeBg();
        uiModeBg = bgModeDrawable;
        uiModeBg.setCallback(this);
        uiModeBg.setLayoutDirection(getLayoutDirection());
        boolean isRealVisible = isAttachedToWindow() && getWindowVisibility() == View.VISIBLE && isShown();
        uiModeBg.setVisible(isRealVisible, true);
        applyUIModeBgTint();
        applyUIModeBgAlpha();
    }

    private void applyUIModeBgTint() {
        if (uiModeBg == null) {
            return;
        }
        uiModeBg = uiModeBg.mutate();
        if (uiModeBg.isStateful()) {
            uiModeBg.setState(getDrawableState());
        }
    }

    private void applyUIModeBgAlpha() {
    }

    /*@call setCurMenuViewUIMode*/
    private void updateIconBounds() {
        // The fitted icon size depends on uiMode through getIconSize, so a mode change re-fits the
        // current icon.
        if (icon != null && VToolbarUtils.isUIModeIcon(uiMode)) {
            updateIcon(icon);
        }
    }

    /*当前模式下的图标尺寸*/
    public int getIconSize(boolean useBgIconSize) {
        // Priority order is a custom size, then the expanded collapse size while collapsing is
        // enabled, then the background icon size when requested, then the icon-with-background
        // size in that mode, and finally the default size.
        return isUseCustomIconSize() ? customIconSize
                : collapsingItem.isCollapsingEnable() ? Math.round(collapsingItem.getExpandedIconWidthHeight()[0])
                : useBgIconSize ? iconSizeBg
                : VToolbarUtils.isUIModeIconNeedBg(uiMode) ? iconSizeIconBg : iconSizeDefault;
    }

    /**
     * The result combines the attach flag with the last visibility value from onVisibilityChanged,
     * onWindowVisibilityChanged or setVisibility, so whichever reported last decides.
     */
    protected void checkRealVisiable() {
        boolean realVisible = attachedToWindow && windowVisibility == VISIBLE;
        invokeRealVisiableChange(realVisible);
    }

    /**
     * Called for each collapse step. When debug logging is on it dumps the interpolated values,
     * then it rebuilds the icon and background matrices, which also request a redraw.
     */
    @Override
    public void collapsingOthers(float slideOffsetF, int collapseState) {
        if (VCollapseUtils.DEBUG_LOG) {
            StringBuffer sb = new StringBuffer();
            sb.append("collapseState  = " + collapseState + ";");
            sb.append("view  = " + VStringUtils.getObjectSimpleName(this) + "@" + hashCode() + ";");
            sb.append("curIcon.hashCode  = " + VStringUtils.getObjectSimpleName(getIcon()) + "@id="
                    + VResUtils.getIdResNameByValue(context, itemData.getIconResId()) + ";");
            sb.append("percentF0  = " + slideOffsetF + ";");
            sb.append("getLerpIconWidthHeight  = " + Arrays.toString(collapsingItem.getLerpIconWidthHeight()) + ";");
            // Bounds and sizes are only logged when a start compound drawable exists.
            if (VCollectionUtils.getItem(getCompoundDrawablesRelative(), 0, null) != null) {
                Drawable drawableStart = VCollectionUtils.getItem(getCompoundDrawablesRelative(), 0, null);
                sb.append("bounds  = " + drawableStart.getBounds() + ";");
                sb.append("minimumWH = (" + drawableStart.getMinimumWidth() + "," + drawableStart.getMinimumHeight() + ");");
                sb.append("intrinsicWH = (" + drawableStart.getIntrinsicWidth() + "," + drawableStart.getIntrinsicHeight() + ");");
            }
            sb.append("getLerpTextSizeScaleRadio  = " + collapsingItem.getLerpTextSizeScaleRadio() + ";");
            sb.append("getPivotXY  = " + Arrays.toString(collapsingItem.getPivotXY()) + ";");
            sb.append("getLerpSymbolFontSize  = " + collapsingItem.getLerpSymbolFontSize() + ";");
            VLogUtils.d(TAG, "collapsingOthers: sb = " + sb);
        }
        updateIconMatrix();
        updateUIModeBgMatrix();
    }

    /**
     * Wraps the text layout together with the collapse item so that text sizing follows the
     * collapse animation.
     */
    @Override
    protected VCollapseTextViewLayout createWrapperLayout(Layout layout) {
        return new VCollapseTextViewLayout(layout, this, collapsingItem);
    }

    /**
     * Paints the background, then the icon, then the text via super.draw, so the text sits on top.
     * Both drawables are shifted by scrollX so they stay in place while the marquee scrolls the
     * text.
     */
    @Override
    public void draw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        int scrollX = getScrollX();
        //先绘制背景
        if (uiModeBg != null) {
            // restoreToCount undoes the translate and the matrix, so the icon pass starts from the
            // same canvas state.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            int left = bgBounds.left + scrollX;
            int top = bgBounds.top;
            canvas.translate(left, top);
            if (bgMatrix != null && collapsingItem.isCollapsingEnable()) {
                canvas.concat(bgMatrix);
            }
            uiModeBg.draw(canvas);
            canvas.translate(-left, -top);
            canvas.restoreToCount(saveCount);
        }
        //再绘制图标
        if (icon != null && iconWidth != 0 && iconHeight != 0) {
            int saveCount = canvas.getSaveCount();
            canvas.save();
            int left = scrollX + iconBounds.left;
            int top = iconBounds.top;
            canvas.translate(left, top);
            if (iconMatrix != null && collapsingItem.isCollapsingEnable()) {
                canvas.concat(iconMatrix);
            }
            icon.draw(canvas);
            canvas.translate(-left, -top);
            canvas.restoreToCount(saveCount);
        }
        super.draw(canvas);
    }

    /**
     * Forwards the touch hotspot so that ripple-style icons and backgrounds start from the touch
     * point.
     */
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (icon != null) {
            icon.setHotspot(x, y);
        }
        if (uiModeBg != null) {
            uiModeBg.setHotspot(x, y);
        }
    }

    /**
     * Reports whether animation was requested, not whether the icon is running; isIconRunning
     * checks the latter.
     */
    public boolean isIconAnimationEnabled() {
        return iconAnimating;
    }

    /**
     * @see android.graphics.drawable.AnimatedVectorDrawable#isRunning()
     * @see android.graphics.drawable.AnimationDrawable#isRunning()
     */
    public boolean isIconRunning() {
        return (icon instanceof Animatable) ? ((Animatable) icon).isRunning() : false;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services see this item as a button.
        return Button.class.getName();
    }

    public @MenuViewUIMode int getCurMenuViewUIMode() {
        return uiMode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public MenuItemData getItemData() {
        return itemData;
    }

    /*图标真实size计算，外界废弃*/
    @Deprecated
    public int getRealIconSize() {
        // Starts from the fitted width, or from the drawable's own width for a symbol font without
        // a custom size. It then applies the matrix X scale, for example 24 at a scale of 0.75
        // gives 18.
        int newWidth = iconWidth;
        if (FontSymbolHelper.getInstance().isValid(icon) && !isUseCustomIconSize()) {
            int[] iconWidthAndHeight = VToolbarUtils.getDrawableWidthHeight(icon);
            newWidth = iconWidthAndHeight[0];
        }
        //计算放大系数
        if (iconMatrix != null && collapsingItem.isCollapsingEnable()) {
            float[] values = new float[9];
            iconMatrix.getValues(values);
            float lerpIconSizeScale = values[Matrix.MSCALE_X]; // 获取X轴的缩放系数
            newWidth = Math.round(newWidth * lerpIconSizeScale);
        }
        return newWidth;
    }

    /*图标真实size计算*/
    public int[] getRealIconWidthHeight() {
        // Same as getRealIconSize for both axes, using the matrix X and Y scales separately.
        int newWidth = iconWidth;
        int newHeight = iconHeight;
        if (FontSymbolHelper.getInstance().isValid(icon) && !isUseCustomIconSize()) {
            int[] iconWidthAndHeight = VToolbarUtils.getDrawableWidthHeight(icon);
            newWidth = iconWidthAndHeight[0];
            newHeight = iconWidthAndHeight[1];
        }
        //计算放大系数
        if (iconMatrix != null && collapsingItem.isCollapsingEnable()) {
            float[] values = new float[9];
            iconMatrix.getValues(values);
            newWidth = Math.round(newWidth * values[Matrix.MSCALE_X]);
            newHeight = Math.round(newHeight * values[Matrix.MSCALE_Y]);
        }
        return new int[] {newWidth, newHeight};
    }

    /**
     * 重新读取设置新的属性
     *
     * @param updateUI 是否更新UI
     */
    public void applyStyleAttributes(TypedArray arrayTypedArray, boolean updateUI) {
        // With a null array it reads the default style itself and recycles that array. A caller's
        // array is left for the caller to recycle, as initAttributes does.
        boolean isEmptyArray = arrayTypedArray == null ? true : false;
        if (isEmptyArray) {
            arrayTypedArray =
                    context.obtainStyledAttributes(
                            null,
                            R.styleable.VActionMenuItemView,
                            R.attr.vActionButtonStyle,
                            0);
        }
        this.iconColorRes = VToolbarUtils.romMergeNavigationIcon_Menuicon_colorResId(getVToolBar(), arrayTypedArray.getResourceId(R.styleable.VActionMenuItemView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5));
        // The rom-merged icon color may be replaced by a global-theme color resource when a global
        // theme is applied.
        this.iconColorRes = VGlobalThemeUtils.getGlobalIdentifier(context, this.iconColorRes, globalThemeApplied, "window_Title_Color_light", "color", "vivo");
        this.textColorRes = VToolbarUtils.romMergeTextColor_MenuItem_blackcolorResId(getVToolBar(), arrayTypedArray.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgNo, R.color.torviria_vtoolbar_menu_text_color_rom13_5));
        this.solidTextColorRes = arrayTypedArray.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgSolid, R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);
        this.solidIconColorRes = arrayTypedArray.getResourceId(R.styleable.VActionMenuItemView_viconColorViewModeBgSolid, R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);

        if (isEmptyArray) {
            arrayTypedArray.recycle();
        }
        // Colors are refreshed only on request, so the constructor's own call does not repeat the
        // refresh.
        if (updateUI) {
            VToolbarUtils.refreshSystemColor(context, getVToolBar(), this);
        }
    }

    /*颜色接口*/
    public void refreshMenuColor() {
        VToolbarUtils.refreshSystemColor(context, getVToolBar(), this);
    }

    /**
     * When the icon or mode background invalidates itself, for example on an animation frame, its
     * state is re-synced and the view redrawn. Neither drawable is the view's background, so the
     * parent class would not handle them.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        if (drawable == icon) {
            applyIconTint();
            invalidate();
        }
        if (drawable == uiModeBg) {
            applyUIModeBgTint();
            invalidate();
        }
    }

    /**
     * Runs only on a change of visibility. An enabled Animatable icon is started when the view
     * becomes visible and stopped when it is hidden, and nothing is started if it is already
     * running.
     */
    protected synchronized void invokeRealVisiableChange(boolean isRealVisible) {
        if (this.isRealVisible == isRealVisible) {
            return;
        }
        this.isRealVisible = isRealVisible;
        if (iconAnimating && icon instanceof Animatable) {
            final Animatable animatable = (Animatable) icon;
            if (isRealVisible) {
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            } else if (animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    @Override
    public boolean isDefaultFocusHighlightNeeded(Drawable background, Drawable icon) {
        // The default focus highlight is kept only when neither the icon nor the mode background
        // shows its own focused state. On API 31 and later a stateful drawable without a focused
        // state also counts as having none.
        boolean iconHasIndicationSource = this.icon == null || !this.icon.isStateful();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            iconHasIndicationSource = iconHasIndicationSource || !this.icon.hasFocusStateSpecified();
        }
        boolean uiModeBgHasIndicationSource = this.uiModeBg == null || !this.uiModeBg.isStateful();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            uiModeBgHasIndicationSource = uiModeBgHasIndicationSource || !this.uiModeBg.hasFocusStateSpecified();
        }
        return super.isDefaultFocusHighlightNeeded(background, icon)
                && iconHasIndicationSource && uiModeBgHasIndicationSource;
    }

    /**
     * Delegates to the Lottie helper, which sets the animated symbol drawable on this view.
     */
    public void setLottieIcon(String symbolKey, int fontSymbolSize,
            boolean isSetTextAppearance) {
        VToolBarLottieDrawableUtils.setLottieDrawable(this, symbolKey, fontSymbolSize, isSetTextAppearance);
    }

    public void resetIconAnimation() {
    }

    /**
     * Tints the item data's icon, which is the drawable passed to setIcon by the helpers that
     * create it. Symbol-font drawables are colored through FontSymbolHelper and ignore a null
     * list; other drawables get the list with the given mode.
     */
    public void tintIcon(ColorStateList tintStatelist, PorterDuff.Mode porterDuffMode) {
        Drawable iconDrawable = itemData.getIcon();
        if (iconDrawable == null) {
            return;
        }
        // For a single hard-coded item id in domestic style, the pressed color is made equal to
        // the default color.
        if (VRomVersionUtils.isDomesticStyle(getContext())
                && 3873 == itemData.getItemId()) {
            VViewUtils.setStateColorConsistentWithDefaultColor(tintStatelist, android.R.attr.state_pressed);
        }

        if (FontSymbolHelper.getInstance().isValid(iconDrawable)) {
            if (tintStatelist != null) {
                FontSymbolHelper.getInstance().setColor(iconDrawable, 0, tintStatelist);
                iconDrawable.invalidateSelf();
            }
        } else {
            VViewUtils.tintDrawableColor(iconDrawable, tintStatelist, porterDuffMode);
        }
        VViewUtils.refresDrawableState(this, iconDrawable);
    }

    /**
     * The animation starts at once, even if the view is not visible yet.
     */
    public void startIconAnimation() {
        iconAnimating = true;
        // The flag is set even when the icon cannot animate, so a later Animatable icon starts
        // when it becomes visible. A running animation is restarted.
        if (!(icon instanceof Animatable)) {
            return;
        }
        final Animatable animatable = (Animatable) icon;
        final boolean isRunning = animatable.isRunning();
        if (isRunning) {
            animatable.stop();
        }
        animatable.start();
    }

    /**
     * Clearing the flag also keeps later visibility changes from restarting the animation.
     */
    public void stopIconAnimation() {
        iconAnimating = false;
        if (!(icon instanceof Animatable)) {
            return;
        }
        final Animatable animatable = (Animatable) icon;
        final boolean isRunning = animatable.isRunning();
        if (!isRunning) {
            return;
        }
        animatable.stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        checkRealVisiable();
    }

    /**
     * Re-reads the title and description, then refreshes colors. A night-mode switch only
     * refreshes colors when the toolbar follows the configuration, while any other change always
     * refreshes. The stored night bits are updated either way.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /*实时跟随临时读取下itemData属性更新*/
        updateTitleAndDescription();
        /*黑暗模式*/
        int newNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags != newNightMode) {
            nightModeFlags = newNightMode;
            if (isNightModeFollowingConfiguration()) {
                VToolbarUtils.refreshSystemColor(context, getVToolBar(), this);
            }
        } else {
            /*其它configuration变化*/
            VToolbarUtils.refreshSystemColor(context, getVToolBar(), this);
        }
        /*实时跟随读取symbolFont尺寸更新*/
        if (VRomVersionUtils.isDomesticStyle16(context)
                && !VGlobalThemeUtils.isApplyGlobalTheme(context)) {
            VToolbarUtils.romMergeExpandedCollapsed_menuItemView_symbolFontSize(getVToolBar(), collapsingItem);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        checkRealVisiable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * super.onMeasure runs first so the text layout exists. The width comes from the content
     * rather than the parent's width spec, and the height is the parent's spec size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (specWidthMode == MeasureSpec.AT_MOST) {
            Math.min(specWidthSize, minWidth);
        }
        if (specHeightMode == MeasureSpec.AT_MOST) {
            Math.min(specHeightSize, minHeight);
        }
        int marginTotalWidth = 0;
        if (VToolbarUtils.isUIModeNeedBg(uiMode)) {
            if (VToolbarUtils.isUIModeIcon(uiMode)) {
                int[] matrixIconSize = getMatrixIconSizeWH();
                int iconWidth = matrixIconSize[0];
                // Example: in icon-with-background mode, a 24 icon with bgPadding 6 and 6 and
                // iconPadding 12 and 12 gives 60.
                marginTotalWidth = (iconWidth + (bgPadding.left + bgPadding.right))
                        + (iconPadding.left + iconPadding.right);
            } else {
                Layout layout = getLayout();
                int layoutWidthByEllpsized = getLayoutWidthByEllpsized(layout);
                marginTotalWidth = (layoutWidthByEllpsized + (bgPadding.left + bgPadding.right)) + (iconPadding.left + iconPadding.right);
            }
        } else {
            if (VToolbarUtils.isUIModeIcon(uiMode)) {
                int[] matrixIconSize = getMatrixIconSizeWH();
                int iconWidth = matrixIconSize[0];
                marginTotalWidth = iconWidth + (iconPadding.left + iconPadding.right); //also with Symbol font.
            } else {
                Layout layout = getLayout();
                int layoutWidthByEllpsized = getLayoutWidthByEllpsized(layout);
                marginTotalWidth = layoutWidthByEllpsized + (iconPadding.left + iconPadding.right);
            }
        }
        // Built from the uncapped width, so the capped width is never larger than this spec and
        // resolveSizeAndState returns it unchanged.
        int measureSpec = MeasureSpec.makeMeasureSpec(marginTotalWidth, MeasureSpec.AT_MOST);
        //限制最大宽度
        marginTotalWidth = getButtonWidth_setMaxWidth(marginTotalWidth);
        setMeasuredDimension(resolveSizeAndState(marginTotalWidth,
                measureSpec, 0),
                resolveSizeAndState(specHeightSize,
                        heightMeasureSpec, 0));

        // These need the final measured size, and the background rectangle reads iconBounds, so
        // this order is required.
        getIcon_canvasRect();
        getUIModeBg_canvasRect();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // changedView may be an ancestor, so an ancestor's visibility also overwrites
        // windowVisibility here.
        super.onVisibilityChanged(changedView, visibility);
        windowVisibility = visibility;
        checkRealVisiable();
    }

    /**
     * Keeps auto-mirrored icon and background drawables in step with the view's layout direction.
     */
    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        if (icon != null) {
            icon.setLayoutDirection(layoutDirection);
        }
        if (uiModeBg != null) {
            uiModeBg.setLayoutDirection(layoutDirection);
        }
    }

    /**
     * @reference Button#onVisibilityAggregated
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // Only the icon follows the aggregated visibility, with restart false so its animation is
        // not reset.
        super.onVisibilityAggregated(isVisible);
        checkRealVisiable();
        if (icon != null) {
            icon.setVisible(isVisible, false);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisibility = visibility;
        checkRealVisiable();
    }

    /**
     * Outside background modes it clears the view's own background. Otherwise both background
     * drawables get the same state list built from the primary color and alpha.
     */
    public void setBgColorByFollowSystemColor(int primaryColor, int alpha) {
        if (!VToolbarUtils.isUIModeNeedBg(uiMode)) {
            VViewUtils.setBackground(this, null);
            return;
        }
        ColorStateList tintStatelist = VToolbarUtils.generateStateListColorsByColor(primaryColor, alpha);
        VToolbarUtils.tintViewModeBg(context, solidBg, uiMode, tintStatelist);
        VToolbarUtils.tintViewModeBg(context, strokeBg, uiMode, tintStatelist);
    }

    /**
     * Ignores the same mode and unknown modes. It then reloads bgPadding, sets the view padding,
     * picks or builds the background drawable, re-fits the icon and refreshes the colors.
     */
    public void setCurMenuViewUIMode(@MenuViewUIMode int uiMode) {
        if (this.uiMode == uiMode || VToolbarUtils.isUIModeUnKnown(uiMode)) {
            return; //Unknown忽略
        }
        this.uiMode = uiMode;
        final Rect bgPaddingTmp = VToolbarUtils.romMergeMenuView_UIModeBg_PaddingPx(getVToolBar(), uiMode); //4.2、bgPading
        bgPadding.set(bgPaddingTmp);

        //处理bg基础 bgLeftRight
        if (VToolbarUtils.isUIModeNeedBg(uiMode)) {
            if (blueModeTint == null) {
                int linkColor = VToolbarUtils.getMenuTintForBlueMode(context, globalThemeApplied);
                blueModeTint = VViewUtils.generateStateListColorsByColor(linkColor);
            }
            // Example: an iconPadding left of 12 and a bgPadding left of 6 give a start padding of
            // 18; the other sides add up the same way.
            int bgLeftRight = this.iconPadding.left + this.bgPadding.left;
            int bgTopBottom = this.iconPadding.top + this.bgPadding.top;
            int iconLeftRight = this.iconPadding.right + this.bgPadding.right;
            int iconTopBottom = this.iconPadding.bottom + this.bgPadding.bottom;
            VViewUtils.setPaddingRelative(this, bgLeftRight, bgTopBottom, iconLeftRight, iconTopBottom);
        } else {
            int bgLeftRight = this.iconPadding.left;
            int bgTopBottom = this.iconPadding.top;
            int iconLeftRight = this.iconPadding.right;
            int iconTopBottom = this.iconPadding.bottom;
            VViewUtils.setPaddingRelative(this, bgLeftRight, bgTopBottom, iconLeftRight, iconTopBottom);
        }
        //初始化strokeBg&solidBg
        if (VToolbarUtils.isUIModeNeedBg_stroke(uiMode)) {
            if (strokeBg == null) {
                strokeBg = VToolbarUtils.getMenuItemViewModeBg_GradientDrawable(context, uiMode, blueModeTint);
            }
            setUIModeBackground(strokeBg);
        } else if (VToolbarUtils.isUIModeNeedBg_solid(uiMode)) {
            if (solidBg == null) {
                solidBg = VToolbarUtils.getMenuItemViewModeBg_GradientDrawable(context, uiMode, blueModeTint);
            }
            setUIModeBackground(solidBg);
        } else {
            setUIModeBackground(null);
        }

        //更新图标边界
        updateIconBounds();
        VToolbarUtils.refreshSystemColor(context, getVToolBar(), this);
    }

    /**
     * Stores the flag and refreshes colors right away so the text color follows the new choice.
     */
    public void setCustomMenuTintFolllowSystemColor(boolean followSystemColor) {
        this.followSystemColor = followSystemColor;
        VToolbarUtils.refreshSystemColor(context, getVToolBar(), this);
    }

    /**
     * Tints the active background with the blue-mode link color, creating that state list on first
     * use. Outside background modes it clears the view's own background.
     */
    public void setDefaultBgColor() {
        if (!VToolbarUtils.isUIModeNeedBg(uiMode)) {
            VViewUtils.setBackground(this, null);
            return;
        }
        if (blueModeTint == null) {
            int linkColor = VToolbarUtils.getMenuTintForBlueMode(context, globalThemeApplied);
            blueModeTint = VViewUtils.generateStateListColorsByColor(linkColor);
        }
        if (VToolbarUtils.isUIModeNeedBg_stroke(uiMode)) {
            VToolbarUtils.tintViewModeBg(context, strokeBg, uiMode, blueModeTint);
        } else if (VToolbarUtils.isUIModeNeedBg_solid(uiMode)) {
            VToolbarUtils.tintViewModeBg(context, solidBg, uiMode, blueModeTint);
        }
    }

    /**
     * Uses the item's own tint list if it has one. Otherwise blue icons take the link color, solid
     * modes the solid icon color and all others iconColorRes. Items without a default icon are
     * only reloaded, as in setMenuIconSystemColor.
     */
    public void setDefaultIconTint() {
        if (itemData == null) {
            return;
        }
        if (isUseDefaultIcon() == false) {
            if (itemData.getIconTintList() == null && VResUtils.isAvailableResId(itemData.getIconResId())) {
                setIcon(VToolbarSymbolIconUtils.get().getDrawableForId(context, itemData.getIconResId(), true));
            }
            return;
        }
        ColorStateList tintStatelist = itemData.getIconTintList();
        int linkColor = 0;
        if (tintStatelist == null) {
            if (VToolbarUtils.isUIModeBlueIcon(uiMode)) {
                linkColor = VToolbarUtils.getMenuTintForBlueMode(context, globalThemeApplied);
                tintStatelist = VViewUtils.generateStateListColorsByColor(linkColor);
            } else if (VToolbarUtils.isUIModeNeedBg_solid(uiMode)) {
                tintStatelist = VViewUtils.generateStateListColorsByColorResId(context, solidIconColorRes);
            } else {
                tintStatelist = VViewUtils.generateStateListColorsByColorResId(context, iconColorRes);
            }
        }
        tintIcon(tintStatelist, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The item's own title color wins. Otherwise stroke modes use the link color, solid modes the
     * solid text color and modes without a background the rom-merged text color. A background mode
     * that is neither stroke nor solid passes a null color list.
     */
    public void setDefaultTextColor() {
        if (itemData == null) {
            return;
        }
        ColorStateList showColor = itemData.getTitleTextColor();
        if (showColor != null) {
            VViewUtils.setTextColor(this, showColor);
            return;
        }
        if (VToolbarUtils.isUIModeNeedBg_stroke(uiMode)) {
            int tmptintValue = VToolbarUtils.getMenuTintForBlueMode(context, globalThemeApplied);
            showColor = VViewUtils.generateStateListColorsByColor(tmptintValue);
        } else if (VToolbarUtils.isUIModeNeedBg_solid(uiMode)) {
            int mTmpDefaultLinkColor = VResUtils.getColor(context, solidTextColorRes);
            showColor = VViewUtils.generateStateListColorsByColor(mTmpDefaultLinkColor);
        } else if (!VToolbarUtils.isUIModeNeedBg(uiMode)) {
            int blackTextColor = VToolbarUtils.romMergeTextColorValue_MenuItem_BgNo(context,
                    romVersion, globalThemeApplied, toolbarInternal.menuTextColorMode, textColorRes);
            showColor = VViewUtils.generateStateListColorsByColor(blackTextColor);
        }
        VViewUtils.setTextColor(this, showColor);
    }

    /**
     * Only a changed icon is installed, and it triggers a relayout because the measured width
     * depends on the icon size.
     */
    public void setIcon(Drawable newIcon) {
        if (updateIcon(newIcon)) {
            return;
        }
        setIconDrawable(newIcon);
        requestLayout();
        invalidate();
    }

    /**
     * Sets how many times the marquee repeats for this title.
     */
    public void setMarqueeCount(int count) {
        VViewUtils.setMarqueeRepeatLimit(this, count);
    }

    /**
     * 设置MenuItem的Icon的大小
     */
    public void setMenuCustomIconSize(int customIconSize) {
        // Negative sizes are ignored, and the size is capped at minSize. Example: a default size
        // of 24 and a custom size of 16 add 4 to each side of the freshly reloaded padding, so
        // repeated calls do not add up.
        if (customIconSize < 0) {
            return;
        }
        this.customIconSize = Math.min(customIconSize, minSize);
        int centerIcon = (iconSizeDefault - this.customIconSize) / 2;
        iconPadding.set(VToolbarUtils.romMergeMenuView_PaddingPx(getVToolBar()));
        //左右padding均分到移动到左右
        iconPadding.left += centerIcon;
        iconPadding.right += centerIcon;
        //更新图标信息
        setIcon(icon);
    }

    /**
     * Day-mode dynamic colors: primary tone 40 drives the blue icons, text and background, and
     * neutral tone 10 drives the black icons. Alpha 0 is passed to every step.
     */
    @Override
    public void setMyDynamicColor() {
        //5.Primary
        int menuTintForBlueMode = VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
        //6.neutral
        int MENU_TINT_FOR_BLACK_MODE = VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        //7.set图标切色
        setMenuIconSystemColor(menuTintForBlueMode, MENU_TINT_FOR_BLACK_MODE,
                0, 0);
        //8.set字体颜色
        setTextColorByFollowSystemColor(menuTintForBlueMode, 0, 0);
        //9.set背景颜色
        setBgColorByFollowSystemColor(menuTintForBlueMode, 0);
        //10.log日志
        String logString = "";
        logString += "neutral_N10  = " + Integer.toHexString(MENU_TINT_FOR_BLACK_MODE) + ";";
        logString += "primary_N40  = " + Integer.toHexString(menuTintForBlueMode) + ";";
        VLogUtils.e(TAG, "setMyDynamicColor: sb = " + logString);
    }

    /**
     * Night-mode dynamic colors: primary tone 80 for the blue parts and primary tone 20 for solid
     * icons and text. A black-mode value of 0 sends black icons to setDefaultIconTint, and alpha
     * is -1 throughout.
     */
    @Override
    public void setMyDynamicColorNightMode() {
        //5.Primary
        int menuTintForBlueMode = VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80);
        //6.neutral
        int MENU_TINT_FOR_BLACK_MODE = 0;
        //7.primary_20
        int solidColor_20 = VThemeIconUtils.getMyDynamicColorByType(context,
                VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_20);
        //6.1.set图标切色
        setMenuIconSystemColor(menuTintForBlueMode, MENU_TINT_FOR_BLACK_MODE, solidColor_20, -1);
        //6.2.set字体颜色
        setTextColorByFollowSystemColor(menuTintForBlueMode, solidColor_20, -1);
        //6.3.set背景颜色
        setBgColorByFollowSystemColor(menuTintForBlueMode, -1);
    }

    /*跟随系统颜色(rom14日间模式)*/
    @Override
    public void setSystemColorByDayModeRom14(int[] colorArrays) {
        // Takes index 2 of the color array, defaulting to 0 when it is missing. A zero color
        // leaves every tint unchanged.
        int menuTintForBlueMode = VCollectionUtils.getItem(colorArrays, 2, 0);
        if (menuTintForBlueMode == 0) {
            return;
        }
        //5.set图标切色
        setMenuIconSystemColor(menuTintForBlueMode, 0, 0, 0);
        //6.set字体颜色
        setTextColorByFollowSystemColor(menuTintForBlueMode, 0, 0);
        //7.set背景颜色
        setBgColorByFollowSystemColor(menuTintForBlueMode, 0);
    }

    /*跟随系统颜色(rom14夜间模式)*/
    @Override
    public void setSystemColorNightModeRom14(int[] colorArrays) {
        int MENU_TINT_FOR_BLUE_MODE = VCollectionUtils.getItem(colorArrays, 2, 0);
        if (MENU_TINT_FOR_BLUE_MODE == 0) {
            return;
        }
        // The night variant overlays white on the blue color before it is used for the icon, text
        // and background.
        MENU_TINT_FOR_BLUE_MODE = VThemeIconUtils.overlayColorWhite(MENU_TINT_FOR_BLUE_MODE);
        //5.set图标切色
        setMenuIconSystemColor(MENU_TINT_FOR_BLUE_MODE, 0, 0, 0);
        //6.set字体颜色
        setTextColorByFollowSystemColor(MENU_TINT_FOR_BLUE_MODE, 0, 0);
        //7.set背景颜色
        setBgColorByFollowSystemColor(MENU_TINT_FOR_BLUE_MODE, 0);
    }

    @Override
    public void setSystemColorRom13AndLess(float versionRom13AndLess) {
        // For older roms the single system primary color drives all three steps; a zero color
        // aborts.
        int mMenuTintForBlueMode = VThemeIconUtils.getSystemPrimaryColor();
        if (mMenuTintForBlueMode == 0) {
            return;
        }
        //5.set图标切色
        setMenuIconSystemColor(mMenuTintForBlueMode, 0, 0, 0);
        //6.set字体颜色
        setTextColorByFollowSystemColor(mMenuTintForBlueMode, 0, 0);
        //7.set背景颜色
        setBgColorByFollowSystemColor(mMenuTintForBlueMode, 0);
    }

    /**
     * Unless following the system color, the item's own title color wins. Stroke modes use the
     * primary color, solid modes the solid color or the solid text resource when it is 0, and
     * modes without a background use the primary color or the plain text color depending on the
     * toolbar's text color mode.
     */
    public void setTextColorByFollowSystemColor(int primaryColor, int solidColor, int alpha) {
        if (itemData == null) {
            return;
        }
        if ((followSystemColor == false) && (itemData.getTitleTextColor() != null)) {
            VViewUtils.setTextColor(this, itemData.getTitleTextColor());
            return;
        }
        if (VToolbarUtils.isUIModeNeedBg_stroke(uiMode)) {
            ColorStateList tintStatelist = VToolbarUtils.generateStateListColorsByColor(primaryColor, alpha);
            VViewUtils.setTextColor(this, tintStatelist);
        } else if (VToolbarUtils.isUIModeNeedBg_solid(uiMode)) {
            if (solidColor == 0) {
                int tmpSolidLinkColor = VResUtils.getColor(context, solidTextColorRes);
                ColorStateList tintStatelist = VToolbarUtils.generateStateListColorsByColor(tmpSolidLinkColor, alpha);
                VViewUtils.setTextColor(this, tintStatelist);
            } else {
                ColorStateList tintStatelist = VToolbarUtils.generateStateListColorsByColor(solidColor, alpha);
                VViewUtils.setTextColor(this, tintStatelist);
            }
        } else if (!VToolbarUtils.isUIModeNeedBg(uiMode)) {
            boolean isMenuTextColorForBlueMode = VToolbarUtils.isMenuTextColorForBlueMode(romVersion,
                    toolbarInternal.menuTextColorMode);
            if (isMenuTextColorForBlueMode) {
                ColorStateList tintStatelist = VToolbarUtils.generateStateListColorsByColor(primaryColor, alpha);
                VViewUtils.setTextColor(this, tintStatelist);
            } else {
                int blackTextColor = VResUtils.getColor(context, textColorRes);
                ColorStateList tintStatelist = VViewUtils.generateStateListColorsByColor(blackTextColor);
                VViewUtils.setTextColor(this, tintStatelist);
            }
        }
    }

    /**
     * The same drawable is ignored. Null releases the current background and redraws, while a new
     * drawable is installed and triggers a relayout.
     */
    public void setUIModeBackground(Drawable newBackground) {
        if (uiModeBg == newBackground) {
            return;
        }
        if (newBackground == null) {
            releaseUIModeBg();
            invalidate();
            return;
        }
        setUIModeBgDrawable(newBackground);
        requestLayout();
        invalidate();
    }

    /**
     * Applies the default icon, text and background colors in that order, without system colors.
     */
    @Override
    public void setViewDefaultColor() {
        setDefaultIconTint();
        setDefaultTextColor();
        setDefaultBgColor();
    }

    /**
     * Also records the view's own visibility as windowVisibility, so hiding the item stops an
     * enabled icon animation.
     */
    @RemotableViewMethod
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.windowVisibility = visibility;
        checkRealVisiable();
    }

    /**
     * The icon and mode background must be accepted here, or View would ignore their invalidate
     * and schedule calls and animated drawables would not redraw.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        boolean result = super.verifyDrawable(who);
        if (!result && icon != null) {
            result = who == icon;
        }
        if (!result && uiModeBg != null) {
            result = who == uiModeBg;
        }
        return result;

    }
}
