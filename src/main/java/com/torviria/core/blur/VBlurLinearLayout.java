/*
 * A LinearLayout that asks VBlurUtils to blur its own background and, once the asynchronous result
 * arrives, turns its own background transparent and tags its descendants so they let the material
 * show through. It can also draw a one-line divider along its top or bottom edge, whose alpha
 * follows the blur alpha through setBlurAlpha and applyBlurAlpha. Blur results, alpha changes,
 * divider changes and background changes go first to one optional callback and then to a list of
 * callbacks. The constructor reads the attributes and builds the divider paint. Attaching to a
 * window snapshots the child backgrounds and requests the blur, and a uiMode change rebuilds the
 * divider color and requests the blur again.
 */
package com.torviria.core.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.torviria.core.R;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VViewUtils;
import com.vivo.handoff.core.blur.BlurParams;
import com.vivo.handoff.core.blur.GradientBlurParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VBlurLinearLayout extends LinearLayout {
    private static final String TAG = "VBlurLinearLayout";
    private Paint dividerPaint;
    private int dividerColorRes;
    private int dividerHeightRes;
    /**
     * 分割线颜色、高度及绘制区域坐标
     */
    private int dividerColor, customDividerColor, dividerHeight, drawRight, drawLeft, drawTop, drawBottom;
    /**
     * 设置的模糊透明度
     */
    private float blurAlpha;
    /**
     * Material type passed to VBlurUtils.setBlurEffect; only the non-customized path in
     * blurBackground uses it.
     */
    private int material = 2;
    private int materialNightMode = 0;
    private boolean blurEnabled;
    private boolean showDivider;
    private boolean blurSuccess;
    private Context context;
    private boolean applyGlobalTheme;
    /**
     * Filled with each direct child's background in onAttachedToWindow and cleared on detach;
     * restoreChildBackgrounds reads it, so a child added after attaching maps to null.
     */
    private Map<View, Drawable> childBackgrounds = new HashMap<>();
    /**
     * Holds -1 only until the constructor stores the current uiMode, which onConfigurationChanged
     * compares against.
     */
    private int uiMode = -1;
    private int systemBlurSwitch = 0;
    private boolean needClearAllChildBackground = false;
    private List<BlurResultCallback> blurResultCallbacks = new ArrayList<>();
    private boolean dividerAtBottom = true;
    /**
     * Starts at 0, matching the zero paint alpha set in initDivider, so the divider stays
     * invisible until an alpha is set.
     */
    private float dividerAlpha = 0f;/*分割线透明度*/
    private boolean needCustomMaterial = false;/*是否自定义玻璃效果*/
    private BlurResultCallback blurResultCallback;
    private GradientBlurParams gradientBlurParams;
    /**
     * -1 means no group; setMaterialGroupId stores it without passing it to VBlurUtils.
     */
    private int materialGroupId = -1;
    private boolean useGradientBlur = false;
    private int blurSource;
    private BlurParams blurParams;
    private boolean judgeNightModeBySettings = false;/*是否通过系统设置判断夜间模式*/


    public VBlurLinearLayout(Context context) {
        this(context, null);
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlurLinearLayout(Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Blur starts enabled only when both the platform check and the global view switch agree;
        // setBlurEnabled can override this later.
        blurEnabled = VBlurUtils.isTorviRiaSupportBlur(getContext()) && VBlurUtils.getGlobalViewBlurEnabled();
        uiMode = context.getResources().getConfiguration().uiMode;
        systemBlurSwitch = VBlurUtils.getSystemBlurSwitchByConfig(this.context);
        applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VBlurLinearLayout);
        materialGroupId = typedArray.getResourceId(R.styleable.VBlurLinearLayout_vmaterialGroupId, -1);
        blurSource = typedArray.getInt(R.styleable.VBlurLinearLayout_vblurSource, 0);
        typedArray.recycle();
        //消费掉点击事件
        VViewUtils.setOnClickListener(this, new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        blurParams = new BlurParams();
        initDivider();
    }

    /**
     * Public entry to the same recursive tagging that addView runs on each new child.
     */
    public void clearChildrenMaterial(View view) {
        clearChildMaterial(view);
    }

    /**
     * 刷新分割线颜色，可以用于主题切换等情况
     */
    public void refreshDividerColor() {
        // The paint color is replaced and its alpha recomputed: the color's own alpha times
        // dividerAlpha, e.g. 255 * 0.4 = 102. A customDividerColor of 0 counts as unset, so
        // dividerColor is used instead.
        dividerColor = VResUtils.getColor(context, dividerColorRes);
        int refreshColor = customDividerColor != 0 ? customDividerColor : dividerColor;
        dividerPaint.setColor(refreshColor);
        int dividerAlphaColor = (int) (Color.alpha(refreshColor) * dividerAlpha);
        dividerPaint.setAlpha(dividerAlphaColor);
        //根据配置情况同步模糊效果
        VBlurUtils.clearMaterial(this);
        updateBlurEffect();
    }

    public void setDividerBottom(boolean dividerAtBottom) {
        this.dividerAtBottom = dividerAtBottom;
        invalidate();
    }

    public void restoreChildBackgrounds() {
        // Only direct children are restored, and a child missing from the snapshot has its
        // background set to null.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setBackground(childBackgrounds.get(child));
        }
    }

    /**
     * Walks the whole descendant tree. When apply is true, each child without keepBackground is
     * tagged as cleared, loses its own material and gets a transparent tint. When apply is false,
     * the tag is set to false and the tint is removed. Both cases record the current blurAlpha on
     * the child. A child that keeps its background is still descended into, and a ViewGroup is
     * entered only when shouldClearChild allows it.
     */
    private void applyMaterialToChildren(View parent, boolean apply) {
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
            View child = ((ViewGroup) parent).getChildAt(i);
            boolean isKeepBackground = isKeepBackground(child);//判断指定视图不需要看穿底部材质
            if (!isKeepBackground) {
                if (apply) {
                    VViewUtils.setTag(child, R.id.tag_child_view_clear_material, Boolean.TRUE);
                    VBlurUtils.clearMaterial(child);
                } else {
                    VViewUtils.setTag(child, R.id.tag_child_view_clear_material, Boolean.FALSE);
                }
                VViewUtils.setBackgroundTintList(child, apply ? ColorStateList.valueOf(Color.TRANSPARENT) : null);
                VViewUtils.setTag(child, R.id.tag_child_view_material_blur_alpha, blurAlpha);
            }

            if (child instanceof ViewGroup) {
                if (shouldClearChild(child)) {
                    applyMaterialToChildren(child, apply);
                }
            }
        }
    }


    public void updateBlurEffect() {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "setBlurEffect-mNeedCustomMaterial:" + needCustomMaterial);
        }
        if (needCustomMaterial) {
            blurBackgroundCustomized();
        } else {
            blurBackground();
        }
    }

    /**
     * Runs from the VBlurUtils result callback. Only on success are the alpha pushed to the
     * material and this layout's own background made transparent. The children are updated in
     * either case, so a failed blur removes the tags and tints an earlier success had applied.
     */
    private void onBlurResult(boolean blurSuccess) {
        this.blurSuccess = blurSuccess;
        if (blurSuccess) {
            VBlurUtils.setMaterialAlpha(this, blurAlpha);
            notifyBlurAlphaChanged(blurAlpha);
            setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        applyMaterialToChildren(this, blurSuccess);
        notifyBlurResult(blurSuccess);
    }

    private void initDivider() {
        // The rom13 resources are the defaults and are replaced for the rom15 domestic style.
        // After that, the global theme lookup may swap the color id again.
        dividerColorRes = R.color.torviria_vblur_linearlayout_divider_color_rom13_0;
        dividerHeightRes = R.dimen.torviria_vblur_linearlayout_divider_height_rom13_0;
        if (VRomVersionUtils.isDomesticStyle15(context)) {
            dividerColorRes = R.color.torviria_vblur_linearlayout_divider_color_rom15_0;
            dividerHeightRes = R.dimen.torviria_vblur_linearlayout_divider_height_rom15_0;
        }
        String dividerColorKey = "vigour_tmbsel_text_color_light";
        String colorTypeKey = "color";
        String colorPackage = "vivo";
        dividerColorRes = VGlobalThemeUtils.getGlobalIdentifier(context, dividerColorRes, applyGlobalTheme, dividerColorKey, colorTypeKey, colorPackage);
        dividerColor = VResUtils.getColor(context, dividerColorRes);
        dividerHeight = VResUtils.getDimensionPixelSize(context, dividerHeightRes);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(dividerHeight);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(dividerColor);
        // The paint begins fully transparent; its alpha is later set to the color's alpha times
        // dividerAlpha.
        dividerPaint.setAlpha(0);
    }

    private void notifyBackgroundChanged(Drawable backgroundDrawable) {
        // Every notify method uses the same order: the single callback first, then each non-null
        // list entry in insertion order.
        if (blurResultCallback != null) {
            blurResultCallback.onBackgroundChanged(backgroundDrawable);
        }
        int size = VCollectionUtils.size(blurResultCallbacks);
        for (int i = 0; i < size; i++) {
            BlurResultCallback blurResultCallback = VCollectionUtils.getItem(blurResultCallbacks, i);
            if (blurResultCallback != null) {
                blurResultCallbacks.get(i).onBackgroundChanged(backgroundDrawable);
            }
        }
    }

    private void notifyDividerAlphaChanged(float alpha) {
        if (blurResultCallback != null) {
            blurResultCallback.onDividerAlphaChanged(alpha);
        }
        int size = VCollectionUtils.size(blurResultCallbacks);
        for (int i = 0; i < size; i++) {
            BlurResultCallback blurResultCallback = VCollectionUtils.getItem(blurResultCallbacks, i);
            if (blurResultCallback != null) {
                blurResultCallbacks.get(i).onDividerAlphaChanged(alpha);
            }
        }
    }

    private void notifyBlurAlphaChanged(float blurAlpha) {
        if (blurResultCallback != null) {
            blurResultCallback.onBlurAlphaChanged(blurAlpha);
        }
        int size = VCollectionUtils.size(blurResultCallbacks);
        for (int i = 0; i < size; i++) {
            BlurResultCallback blurResultCallback = VCollectionUtils.getItem(blurResultCallbacks, i);
            if (blurResultCallback != null) {
                blurResultCallbacks.get(i).onBlurAlphaChanged(blurAlpha);
            }
        }
    }

    private void notifyBlurResult(boolean isBlurSuccess) {
        if (blurResultCallback != null) {
            blurResultCallback.onBlurResult(isBlurSuccess);
        }
        int size = VCollectionUtils.size(blurResultCallbacks);
        for (int i = 0; i < size; i++) {
            BlurResultCallback blurResultCallback = VCollectionUtils.getItem(blurResultCallbacks, i);
            if (blurResultCallback != null) {
                blurResultCallbacks.get(i).onBlurResult(isBlurSuccess);
            }
        }
    }

    /**
     * Returns whether the descendants of child may be cleared. Unless all are cleared, it climbs
     * from child itself through at most five ancestors to the first view whose LayoutParams are
     * this class's LayoutParams, and the level is the step at which it was found. A direct child
     * of this layout has these params through generateLayoutParams, so it is level 1. With
     * clearInnerChildBackgroundLevel 2, a match found at level 3 returns false. A value of 0 never
     * clears, and a negative value always clears.
     */
    private boolean shouldClearChild(View child) {
        if (needClearAllChildBackground) {
            return true;//清除所有后代背景
        } else {
            int clearMaxLevel = -1;
            LayoutParams layoutParams = null;
            for (int i = 1; i <= 5; i++) {  // level从1开始，最多到5
                if (child.getLayoutParams() instanceof LayoutParams) {
                    layoutParams = (LayoutParams) child.getLayoutParams();
                    clearMaxLevel = i;
                    break;
                }
                ViewParent parent = child.getParent();
                if (!(parent instanceof View)) {
                    break;
                }
                child = (View) parent;
            }
            if (clearMaxLevel < 0) {
                return false;  // 没有找到LayoutParams
            }
            if (!(layoutParams instanceof LayoutParams)) {
                return false;  // 不是VBlurLinearLayout的LayoutParams
            }
            int maxLevel = layoutParams.clearInnerChildBackgroundLevel;
            if (maxLevel == 0) {
                return false;  // 不清除背景
            } else if (maxLevel < 0) {
                return true;  // 清除所有后代背景
            } else {
                return clearMaxLevel <= maxLevel;  // 清除指定层级之前的背景
            }
        }
    }

    /**
     * Views whose LayoutParams are of another type never keep their background.
     */
    private boolean isKeepBackground(View child) {
        LayoutParams layoutParams = null;
        if (child.getLayoutParams() instanceof LayoutParams) {
            layoutParams = (LayoutParams) child.getLayoutParams();
        } else {
            return false;
        }
        return layoutParams.keepBackground;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The new child's descendants are tagged before the child joins this layout; the child
        // itself is not tagged here.
        clearChildMaterial(child);
        super.addView(child, index, params);
    }

    /**
     * Only sets the cleared tag on each descendant; unlike applyMaterialToChildren it leaves tints
     * and materials untouched, and it skips views with keepBackground as well as their subtrees.
     */
    private void clearChildMaterial(View currentView) {
        if (!(currentView instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) currentView;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean isKeepBackground = isKeepBackground(child);//判断指定视图不需要看穿底部材质
            if (isKeepBackground) {
                continue;
            }
            VViewUtils.setTag(child, R.id.tag_child_view_clear_material, Boolean.TRUE);
            if (child instanceof ViewGroup) {
                if (shouldClearChild(child)) {
                    clearChildMaterial(parent.getChildAt(i));
                }
            }
        }
    }

    /**
     * 返回模糊效果是否设置成功
     *
     * @return true-模糊效果设置成功；false-模糊设置失败
     */
    public boolean isBlurSuccess2() {
        return blurSuccess;
    }

    /**
     * 设置模糊透明度
     *
     * @param blurAlpha 0-1.0的浮点数
     */
    public void setBlurAlpha(float blurAlpha) {
        // An unchanged value returns at once, so the divider alpha is not touched either.
        if (this.blurAlpha == blurAlpha) {
            return;
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "setBlurAlpha:" + blurAlpha);
        }
        this.blurAlpha = blurAlpha;
        VBlurUtils.setMaterialAlpha(this, blurAlpha);
        notifyBlurAlphaChanged(this.blurAlpha);
        // The divider alpha follows the blur alpha; 0.6 here also gives the divider 0.6 of its
        // color alpha.
        setDividerAlpha(blurAlpha);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            VViewUtils.setTag(child, R.id.tag_child_view_material_blur_alpha, this.blurAlpha);
        }
    }

    /**
     * 设置模糊和材质透明度的统一方法
     *
     * @param blurAlpha 0-1的透明度值
     */
    public void applyBlurAlphaWithMaterial(final float blurAlpha, boolean updateDivider) {
        applyBlurAlpha(blurAlpha, false, updateDivider);
    }

    /**
     * 设置模糊和材质透明度的统一方法
     *
     * @param blurAlpha          0-1的透明度值
     * @param updateDividerAlpha 是否需要同步处理分割线的透明度
     */
    public void applyBlurAlpha(final float blurAlpha, final boolean force, boolean updateDividerAlpha) {
        // The divider is updated before the equality check, so it follows even when the blur alpha
        // is unchanged; force skips the check so the material alpha and group id are pushed again.
        if (updateDividerAlpha) {
            setDividerAlpha(blurAlpha);
        }
        if (!force && this.blurAlpha == blurAlpha) {
            return;
        }
        this.blurAlpha = blurAlpha;
        VBlurUtils.setMaterialAlpha(this, blurAlpha);
        notifyBlurAlphaChanged(this.blurAlpha);
        // Re-applies the stored group id; it has no effect while the id is -1.
        setMaterialGroupId(materialGroupId);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            VViewUtils.setTag(child, R.id.tag_child_view_material_blur_alpha, this.blurAlpha);
        }
    }

    /**
     * 设置分割线的颜色
     *
     * @param color
     */
    public void setCustomDividerColor(int color) {
        // The paint takes the new color but keeps the current divider alpha; for example 0x80
        // (128) times 0.5 gives 64. Setting 0 makes the paint transparent, and later refreshes
        // then fall back to dividerColor.
        customDividerColor = color;
        dividerPaint.setColor(customDividerColor);
        int customAlpha = (int) (Color.alpha(customDividerColor) * dividerAlpha);
        dividerPaint.setAlpha(customAlpha);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The divider is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        if (showDivider) {
            //画线范围，左，上，右，下
            drawLeft = 0;
            drawRight = getMeasuredWidth();
            if (dividerAtBottom) {
                // With a height of 120 and a dividerHeight of 2, the rectangle runs from 118 to
                // 120.
                drawTop = getMeasuredHeight() - dividerHeight;
                drawBottom = getMeasuredHeight();
            } else {
                drawTop = 0;
                drawBottom = dividerHeight;
            }
            canvas.drawRect(drawLeft, drawTop, drawRight, drawBottom, dividerPaint);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        childBackgrounds.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The snapshot is rebuilt on every attach, so it reflects the backgrounds the children
        // have at that moment.
        childBackgrounds.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childBackgrounds.put(child, child.getBackground());
        }
        // The blur is requested again on every attach.
        updateBlurEffect();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "BlurLinearLayout-blurBackground-blurEnabled:" + blurEnabled + ",global blur enabled:" + VBlurUtils.isTorviRiaSupportBlur(getContext())
                    + ",view blur enabled:" + VBlurUtils.getGlobalViewBlurEnabled());
        }
        //uiMode变化时重新读取分割线颜色
        int newUiMode = newConfig.uiMode;
        // With judgeNightModeBySettings on, every configuration change refreshes the divider and
        // the blur, even when uiMode is unchanged.
        if (newUiMode != uiMode || judgeNightModeBySettings) {
            uiMode = newUiMode;
            dividerColor = VResUtils.getColor(context, dividerColorRes);
            int refreshColor = customDividerColor != 0 ? customDividerColor : dividerColor;
            dividerPaint.setColor(refreshColor);
            int dividerAlphaColor = (int) (Color.alpha(refreshColor) * dividerAlpha);
            dividerPaint.setAlpha(dividerAlphaColor);
            //根据配置情况同步模糊效果
            VBlurUtils.clearMaterial(this);
            updateBlurEffect();
        }
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    /**
     * 设置linearLayout是否显示分割线
     */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        //分割线单独处理
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each direct child is tagged false whether the divider is being shown or hidden.
            VViewUtils.setTag(child, R.id.tag_child_view_show_divider, Boolean.FALSE);
        }
        invalidate();
    }

    /**
     * 直接修改分割线透明度
     *
     * @param alpha 透明度
     */
    public void setDividerAlpha(float alpha) {
        // Clamped to 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0; an equal value returns without
        // notifying.
        alpha = Math.min(1.0f, Math.max(alpha, 0.0f));
        if (alpha == dividerAlpha) {
            return;
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "setDividerAlpha-alpha: " + alpha + ",mDividerAlpha:" + dividerAlpha);
        }
        this.dividerAlpha = alpha;
        int refreshColor = customDividerColor != 0 ? customDividerColor : dividerColor;
        // The int cast truncates, so a color alpha of 255 at 0.5 gives 127.
        int dividerAlphaColor = (int) (Color.alpha(refreshColor) * alpha);
        dividerPaint.setAlpha(dividerAlphaColor);
        invalidate();
        notifyDividerAlphaChanged(this.dividerAlpha);
    }

    /*
     * 返回当前设置的分割线透明度
     * */
    public float getDividerAlpha() {
        return dividerAlpha;
    }

    public float getBlurAlpha() {
        return blurAlpha;
    }

    /**
     * Like the other plain setters below, this only stores the value; it takes effect on the next
     * updateBlurEffect.
     */
    public void setMaterial(int material) {
        this.material = material;
    }

    public void setMaterialNightMode(int nightMode) {
        this.materialNightMode = nightMode;
    }

    public void setNeedClearAllChildBackground(boolean need) {
        this.needClearAllChildBackground = need;
    }

    public void setBlurSource(int blurSource) {
        this.blurSource = blurSource;
    }

    public void addBlurCallback(BlurResultCallback blurResultCallback) {
        addBlurCallback(false, blurResultCallback);
    }

    /**
     * 设置模糊监听，返回是否模糊成功，或者模糊透明度改变状态
     *
     * @param blurResultCallback
     */
    public void addBlurCallback(boolean notify, BlurResultCallback blurResultCallback) {
        // A callback already in the list is ignored. A null callback is stored but skipped by the
        // notify loops.
        if (blurResultCallbacks.contains(blurResultCallback)) {
            return;
        }
        blurResultCallbacks.add(blurResultCallback);
        // With notify set, the current state is replayed to the new callback in this order:
        // divider alpha, blur alpha, blur result, background.
        if (blurResultCallback != null && notify) {
            blurResultCallback.onDividerAlphaChanged(this.dividerAlpha);
            blurResultCallback.onBlurAlphaChanged(this.blurAlpha);
            blurResultCallback.onBlurResult(isBlurSuccess2());
            blurResultCallback.onBackgroundChanged(getBackground());
        }
    }

    public void setBlurResultCallback(BlurResultCallback blurResultCallback) {
        this.blurResultCallback = blurResultCallback;
    }

    public void setNeedCustomMaterial(boolean needCustomMaterial) {
        this.needCustomMaterial = needCustomMaterial;
    }

    public void setGradientBlurParams(GradientBlurParams gradientBlurParams) {
        this.gradientBlurParams = gradientBlurParams;
    }

    public int getMaterialGroupId() {
        return materialGroupId;
    }

    /**
     * 设置材质组id，为-1时不设置
     *
     * @param materialGroupId
     */
    public void setMaterialGroupId(int materialGroupId) {
        this.materialGroupId = materialGroupId;
        // -1 is stored but not sent, so an earlier group id set through VBlurUtils stays in place.
        if (this.materialGroupId == -1) {
            return;
        }
        VBlurUtils.setMaterialGroupId(this, this.materialGroupId);
        VBlurUtils.setMaterialForceUpdateBg(this, false);
    }

    public void setUseGradientBlur(boolean useGradientBlur) {
        this.useGradientBlur = useGradientBlur;
    }


    /*
     * 开启或关闭模糊
     *
     * */
    public void setBlurEnabled(boolean blurEnabled) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "setBlurEnabled:" + blurEnabled);
        }
        this.blurEnabled = blurEnabled;
        updateBlurEffect();
    }

    public void setDividerHeight(int dividerHeight) {
        // The new height is read by dispatchDraw when it next places the divider rectangle.
        this.dividerHeight = dividerHeight;
        requestLayout();
        invalidate();
    }

    public void setBlurAlphaAndMaterialAlpha(float blurAlpha) {
        applyBlurAlphaWithMaterial(blurAlpha, true);
    }

    /**
     * 为true时，每次配置变化都会刷新分割线颜色和模糊效果
     * */
    public void setJudgeNightModeBySettings(boolean judgeByConfig) {
        this.judgeNightModeBySettings = judgeByConfig;
    }

    public void blurBackground() {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "BlurLinearLayout-blurBackground-blurEnabled:" + blurEnabled + ",global blur enabled:" + VBlurUtils.getGlobalBlurEnabled()
                    + ",view blur enabled:" + VBlurUtils.getGlobalViewBlurEnabled());
        }
        blurParams.setGradientBlur(useGradientBlur);
        // A null gradientBlurParams leaves whatever params blurParams already holds.
        if (gradientBlurParams != null) {
            blurParams.setGradientBlurParams(gradientBlurParams);
        }
        // The result comes back through the anonymous callback, which hands it to onBlurResult.
        VBlurUtils.setBlurEffect(this, material, blurParams, false, blurEnabled,
                VGlobalThemeUtils.isApplyGlobalTheme(this.context), false, materialNightMode, blurSource, new com.vivo.handoff.core.blur.BlurResultCallback() {
                    @Override
                    public void isBlurSuccess(boolean result) {
                        if (VLogUtils.sIsDebugOn) {
                            VLogUtils.d(TAG, "blurBackground-result:" + result + ",blurAlpha:" + blurAlpha);
                        }
                        onBlurResult(result);
                    }
                });
    }

    /**
     * 使用自定义的模糊参数设置背景模糊
     */
    public void blurBackgroundCustomized() {
        // Uses blurParams as the caller has set them up through getBlurParams; material,
        // materialNightMode and the gradient settings are not applied on this path.
        VBlurUtils.setBlurEffectCustomized(this, getBlurParams(), blurEnabled,
                VGlobalThemeUtils.isApplyGlobalTheme(this.context), false, blurSource, new com.vivo.handoff.core.blur.BlurResultCallback() {
                    @Override
                    public void isBlurSuccess(boolean result) {
                        if (VLogUtils.sIsDebugOn) {
                            VLogUtils.d(TAG, "blurBackgroundCustomized-result:" + result + ",blurAlpha:" + blurAlpha);
                        }
                        onBlurResult(result);
                    }
                });
    }

    public BlurParams getBlurParams() {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "getBlurParams");
        }
        return this.blurParams;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The drawable passed on is the one the framework created for the color.
        notifyBackgroundChanged(getBackground());
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        notifyBackgroundChanged(background);
    }

    /**
     * VBlurLinearLayout子视图的布局参数，
     * 支持keepBackground和clearInnerChildBackgroundLevel属性
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        /**
         * Set through the vKeepBackground attribute; it makes both clearing passes leave this
         * child alone.
         */
        boolean keepBackground;
        /**
         * 0 means the descendants are not cleared, a negative value clears all of them, and a
         * positive value is the deepest level shouldClearChild accepts.
         */
        int clearInnerChildBackgroundLevel;

        @SuppressLint("CustomViewStyleable")
        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);

            TypedArray a = context.obtainStyledAttributes(attributeSet,
                    R.styleable.VBlurLinearLayout_LayoutParams);
            keepBackground = a.getBoolean(R.styleable.VBlurLinearLayout_LayoutParams_vKeepBackground, false);
            clearInnerChildBackgroundLevel = a.getInt(R.styleable.VBlurLinearLayout_LayoutParams_vclearInnerChildBackgroundLevel, 0);
            a.recycle();
        }

        /**
         * The constructors that take sizes or other params leave keepBackground false and the
         * level at 0.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public LayoutParams(ViewGroup.LayoutParams layoutParam) {
            super(layoutParam);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams layoutParam) {
            super(layoutParam);
        }

        public LayoutParams(LinearLayout.LayoutParams layoutParam) {
            super(layoutParam);
        }
    }

    /**
     * Only onBlurResult must be implemented; the other three default to doing nothing.
     */
    public interface BlurResultCallback {

        void onBlurResult(boolean isSuccess);

        default void onDividerAlphaChanged(float alpha) {
        }

        default void onBlurAlphaChanged(float alpha) {
        }

        default void onBackgroundChanged(Drawable drawable) {
        }
    }
}
