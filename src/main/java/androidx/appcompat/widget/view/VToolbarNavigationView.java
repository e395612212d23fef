/*
 * The toolbar's navigation (back) button, whose mode-0 child is a VToolbarNavigationBackView that
 * fills the container. It keeps the icon resource id and resolves a drawable from it, trying a
 * font-symbol drawable first and falling back to an ordinary drawable. The icon is tinted from a
 * color resource resolved in loadIconColor, and a tint the caller sets takes priority. Every
 * inherited color callback rebuilds the default tint and goes through setIconTint, which applies
 * that default only to built-in icons. Minimum sizes for the portrait and landscape styles are
 * read once in init, and updateMinimumSize picks between them.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.RestrictTo;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolBarDefaultIcon;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarSymbolIconUtils;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.vfontsymbol.FontSymbolHelper;

/**
 * 返回按钮
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class VToolbarNavigationView extends VToolbarFrameLayoutMergVCheckBox<VToolbarNavigationBackView> {

    /**
     * 日志定位
     */
    private static final String TAG2 = "VToolbarNavigationView";

    //最小宽高
    private int portraitMinWidth = 0, portraitMinHeight = 0;
    /**
     * These are filled in init and selected by updateMinimumSize.
     */
    private int landMinWidth = 0, landMinHeight = 0;

    //navigationIcon相关

    private Context context2;//上下文
    private int iconColorResId;//图标颜色
    private Drawable navigationIcon;

    /**
     * A value of 0 means no icon has been set. It is also the id that refreshNavigationIcon
     * reloads from.
     */
    private int navigationIconResId = 0;

    //tint icon
    private ColorStateList defaultIconTint;//
    /**
     * Once set, this tint always wins over the default tint in setIconTint.
     */
    private ColorStateList userIconTint;//
    private ImageView.ScaleType scaleType;
    private final VToolbar toolbar2;

    public VToolbarNavigationView(Context context, VToolbar toolbar) {
        // The super constructor has already built childView through createChildView before
        // context2 and toolbar2 are assigned below, which is why createChildView uses
        // getContext().
        super(context, toolbar, R.attr.vToolbarNavigationButtonStyle, 0);
        context2 = context;
        toolbar2 = toolbar;

        setId(R.id.torviria_vtoolbar_navigation_view_rom14_0);

        //加载属性
        init();
    }

    /**
     * 初始化
     */
    private void init() {

        TypedArray a = context2.obtainStyledAttributes(null, R.styleable.VNavigationView, R.attr.vToolbarNavigationButtonStyle, 0);

        // false skips the color refresh during construction. The array is recycled below.
        loadIconColor(a, false);

        //获取默认最小值
        int[] minSize = VToolbarUtils.romMergeNavigationView_minWidthHeight(toolbar2);
        portraitMinWidth = minSize[0];
        portraitMinHeight = minSize[1];

        a.recycle();

        int[] minSize2 = VToolbarUtils.romMergeNavigationView_minWidthHeight_landstyle(toolbar2);
        landMinWidth = minSize2[0];
        landMinHeight = minSize2[1];
    }

    /**
     * 设置Icon Tint 颜色
     *
     * @param cursorTintList 默认颜色
     */
    private void setIconTint(ColorStateList cursorTintList) {

        // A valid result here marks the current icon as a built-in one, and only built-in icons
        // receive the default tint.
        int defaultResouceId = VToolBarDefaultIcon.getInternalResource(navigationIconResId, context2, toolbar2.getRomVersion());

        //设置过Tint，使用设置的Tint
        if (userIconTint != null) {
            applyIconTint(userIconTint, PorterDuff.Mode.SRC_IN);
            return;
        }

        //内置资源才设置默认颜色
        if (VResUtils.isAvailableResId(defaultResouceId) && cursorTintList != null) {
            applyIconTint(cursorTintList, PorterDuff.Mode.SRC_IN);
        }
    }


    @Override
    public FrameLayout.LayoutParams createChildLayoutParams(View childView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    public VToolbarNavigationBackView createChildView() {
        VToolbarNavigationBackView iconImg = new VToolbarNavigationBackView(getContext(), null, R.attr.vToolbarNavigationButtonStyle, 0);
        iconImg.setId(R.id.torviria_vtoolbar_navigation_view_btn_rom14_0);

        //系统默认不需要处理TINT
        iconImg.setImageTintList(null);
        // During the super constructor scaleType is still null, so this branch is skipped for the
        // first child. setNavigationIconScaleType covers that case.
        if (scaleType != null) {
            iconImg.setScaleType(scaleType);
        }

        return iconImg;
    }


    public Drawable getNavigationIcon() {
        if (childView == null) {
            return null;
        }
        return childView.getDrawable();
    }

    public void refreshNavigationIcon() {
        if (childView == null) {
            return;
        }
        VReflectionUtils.setNightMode(childView, 0);
        // Reloads the drawable from the stored id, which also triggers a color refresh when the
        // icon is built in.
        setNavigationIcon(navigationIconResId);
    }

    /**
     * 加载图标颜色，传入null时内部重新读取属性
     *
     * @param a   TypedArray
     * @param doSetIconTint 是否同步刷新颜色
     */
    public void loadIconColor(TypedArray a, boolean doSetIconTint) {
        // When a is null, the method reads its own attributes and recycles them afterwards. An
        // array passed in by the caller is left for the caller to recycle.
        boolean userArray = a == null;

        if (userArray) {
            a = context2.obtainStyledAttributes(null, R.styleable.VNavigationView, R.attr.vToolbarNavigationButtonStyle, 0);
        }

        //默认color
        int defaultColor = R.color.torviria_vtoolbar_menu_icon_color_rom13_5;
        // The color resource passes through three steps: the tint attribute or the built-in
        // default, then a toolbar-dependent mapping, then a global-theme lookup that may replace
        // it.
        defaultColor = a.getResourceId(R.styleable.VNavigationView_android_tint, defaultColor);
        defaultColor = VToolbarUtils.romMergeNavigationIcon_Menuicon_colorResId(toolbar2, defaultColor);

        //获取全局主题色
        defaultColor = VGlobalThemeUtils.getGlobalIdentifier(context2, defaultColor, toolbar2.isApplyGlobalTheme(),
                "window_Title_Color_light", "color", "vivo");
        iconColorResId = defaultColor;

        if (userArray) {
            a.recycle();
        }

        //同步调一次刷新颜色
        if (doSetIconTint) {
            VToolbarUtils.refreshSystemColor(context2, toolbar2, this);
        }
    }

    /**
     * mode和drawableTint同时只能用一个(只能选用DrawableTint 或者 mode + colorstate)
     */
    public void setNavigationIconTint(ColorStateList color, PorterDuff.Mode mode) {
        // The tint is stored so that later color refreshes in setIconTint keep using it instead of
        // the default.
        userIconTint = color;
        applyIconTint(color, mode);
    }

    /**
     * Apply a icon tint to the navigation icon.
     */
    public void applyIconTint(ColorStateList color, PorterDuff.Mode mode) {
        if (childView == null) {
            return;
        }
        // Font-symbol drawables are colored through the helper and given the child's drawable
        // state, instead of using ImageView tinting.
        if (FontSymbolHelper.getInstance().isValid(navigationIcon)) {
            FontSymbolHelper.getInstance().setColor(navigationIcon, 0, color);
            navigationIcon.setState(childView.getDrawableState());
            navigationIcon.invalidateSelf();
        } else {
            // These reference and enum comparisons avoid setting the same tint or mode again.
            if (childView.getImageTintList() != color) {
                childView.setImageTintList(color);
            }
            if (childView.getImageTintMode() != mode) {
                childView.setImageTintMode(mode);
            }
        }
    }

    /**
     * 适配landstyle
     *
     * @param isLand 是否使用横屏样式
     */
    public void updateMinimumSize(boolean isLand) {
        //适配大小
        VViewUtils.setMinimumWidthHeight(this, (isLand) ? landMinWidth : portraitMinWidth, (isLand) ? landMinHeight : portraitMinHeight);
        //同步更新checkBox和childView大小

        VViewUtils.setWidthHeight(checkBoxView, getMinimumWidth(), getMinimumHeight());
        VViewUtils.setWidthHeight(childView, getMinimumWidth(), getMinimumHeight());
    }


    @Override
    public void setMyDynamicColor() {
        int color = VThemeIconUtils.getMyDynamicColorByType(context2, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        // Uses a single color from the dynamic palette, which setIconTint applies to built-in
        // icons only.
        setIconTint(ColorStateList.valueOf(color));
    }

    @Override
    public void setMyDynamicColorNightMode() {
        defaultIconTint = VViewUtils.generateStateListColorsByColorResId(context2, iconColorResId);
        setIconTint(defaultIconTint);
    }

    /**
     * @param resourcesId 资源Id
     */
    public void setNavigationIcon(int resourcesId) {
        // The id is stored before the null check, so refreshNavigationIcon can apply it once a
        // child exists.
        this.navigationIconResId = resourcesId;
        navigationIcon = null;
        if (childView == null) {
            return;
        }

        // The font-symbol drawable is tried first. If the helper does not accept it, the plain
        // resource drawable is used instead.
        this.navigationIcon = VToolbarSymbolIconUtils.get().getSymbolDrawable(context2, resourcesId);
        if (!FontSymbolHelper.getInstance().isValid(this.navigationIcon)) {
            this.navigationIcon = VResUtils.getDrawable(context2, resourcesId);
        }

        childView.setImageDrawable(this.navigationIcon);

        //系统资源都需要刷新颜色，设置 判定一下，非0的就是系统资源
        int defaultResId = VToolBarDefaultIcon.getInternalResource(this.navigationIconResId, context2, toolbar2.getRomVersion());
        // A nonzero result means the icon is built in, so colors are refreshed to tint it.
        if (defaultResId != 0) {
            VToolbarUtils.refreshSystemColor(context2, toolbar2, this);
        }
    }


    /**
     * 设置scaleType 图片自适应缩放方式
     */
    public void setNavigationIconScaleType(ImageView.ScaleType type) {
        scaleType = type;
        // The type is stored first, so createChildView can apply it to a child built later.
        if (childView == null) {
            return;
        }
        childView.setScaleType(type);
    }


    @Override
    public void setSystemColorByDayModeRom14(int[] color) {
        // The color array is ignored. The tint always comes from iconColorResId, as in the other
        // color callbacks below.
        defaultIconTint = VViewUtils.generateStateListColorsByColorResId(context2, iconColorResId);
        setIconTint(defaultIconTint);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] color) {
        defaultIconTint = VViewUtils.generateStateListColorsByColorResId(context2, iconColorResId);
        setIconTint(defaultIconTint);
    }

    @Override
    public void setSystemColorRom13AndLess(float RGB) {
        defaultIconTint = VViewUtils.generateStateListColorsByColorResId(context2, iconColorResId);
        setIconTint(defaultIconTint);
    }

    @Override
    public void setViewDefaultColor() {
        defaultIconTint = VViewUtils.generateStateListColorsByColorResId(context2, iconColorResId);
        setIconTint(defaultIconTint);
    }
}
