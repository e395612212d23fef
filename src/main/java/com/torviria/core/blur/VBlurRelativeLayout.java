/*
 * A RelativeLayout that asks VBlurUtils to put a blur material behind itself and then makes its
 * own background and its children's backgrounds transparent so that the blur shows through.
 * Blurring runs when the view is attached, when the night-mode part of uiMode changes, and when
 * blur is switched on or off. Each run reports through BlurResultCallback. A success stores the
 * result, applies the alpha and share group, and retints the children; a failure takes the
 * transparent tint off again. A blur alpha value is passed to registered listeners and to child
 * tags, and it can also drive a one-line divider. The divider is drawn over the children at the
 * top or bottom edge, and its rectangle is recomputed in each measure pass.
 */
package com.torviria.core.blur;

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
import android.widget.RelativeLayout;

import com.torviria.core.R;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VViewUtils;
import com.vivo.handoff.core.blur.BlurParams;
import com.vivo.handoff.core.blur.BlurResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VBlurRelativeLayout extends RelativeLayout {
  private static final String TAG = "VBlurRelativeLayoutBase";

    private int uiMode;
  
    private static final int INVALID_VALUE = -1;

    private float blurAlpha;

    /**
     * Last outcome reported by the blur callback, false until the first callback arrives; addView
     * reads it so that late-added children match the current state.
     */
    private boolean blurResult;

    private boolean blurEnabled;
    private int blurShareGroupId;

    private BlurParams blurParams;

    private int material = 2;

    private int materialNightMode = 0;

    /**
     * Each direct child's background as it was when the view was attached, keyed by the child
     * view; restoreChildBackgrounds reads it back.
     */
    private Map<View, Drawable> childBackgrounds = new HashMap<>();

    private Context context;

    /**
     * When false, the child updates reach only one level of children; when true they recurse
     * through every nested ViewGroup.
     */
    private boolean needClearAllChildBackground = false;

    private boolean applyGlobalTheme;

    private Paint dividerPaint;
    private int dividerHeight;
    private boolean showDivider;
    private int dividerHeightRes;
    private int dividerColor;
    /**
     * Zero means no custom color and the themed dividerColor is used, so a fully transparent black
     * custom color counts as unset.
     */
    private int customDividerColor;
    private int dividerColorRes;

    /**
     * Divider rectangle in this view's own coordinates, recomputed in every onMeasure from the
     * measured size and dividerHeight.
     */
    private int dividerLeft;
    private int dividerTop;
    private int dividerRight;
    private int dividerBottomEdge;

    private boolean dividerAtBottom = true;
    /**
     * Fraction from 0 to 1 that scales the color's own alpha; at the default 0 the divider is
     * invisible.
     */
    private float dividerAlpha = 0.0f;
    /**
     * Copy-on-write, so listeners can be added or removed while notifyBlurAlphaChanged is
     * iterating without a ConcurrentModificationException.
     */
    private final List<BlurAlphaListener> blurAlphaListeners =  new CopyOnWriteArrayList<>();
    private int blurSource = 1;

    public VBlurRelativeLayout(Context context) {
        this(context, null);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        // Blur is on only when both the device check and the global view-blur switch pass;
        // setBlurEnabled can override this later.
        blurEnabled = VBlurUtils.isTorviRiaSupportBlur(getContext()) && VBlurUtils.getGlobalViewBlurEnabled();
        uiMode = context.getResources().getConfiguration().uiMode;
        applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);


        VViewUtils.setOnClickListener(this, new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VBlurRelativeLayout, defStyleAttr, 0);
        // Read from XML with -1 as the default; setMaterialGroupId can change it before the next
        // blur run.
        blurShareGroupId = typedArray.getInteger(R.styleable.VBlurRelativeLayout_blurShareGroupId, INVALID_VALUE);
        typedArray.recycle();
        blurParams = new BlurParams();

        initDivider();
    }

    /**
     * Picks the divider color and height resources by ROM version (15.0 and above use the newer
     * set), resolves them to values, and builds the paint used by dispatchDraw.
     */
    private void initDivider() {
        dividerColorRes = R.color.torviria_vblur_linearlayout_divider_color_rom13_0;
        dividerHeightRes = R.dimen.torviria_vblur_linearlayout_divider_height_rom13_0;

        if(VRomVersionUtils.getMergedRomVersion(context)  >= 15.0f){
            dividerColorRes = R.color.torviria_vblur_linearlayout_divider_color_rom15_0;
            dividerHeightRes = R.dimen.torviria_vblur_linearlayout_divider_height_rom15_0;
        }
        // The id resolved here is kept in dividerColorRes, so onConfigurationChanged re-reads the
        // same resource under the new night mode.
        dividerColorRes = VGlobalThemeUtils.getGlobalIdentifier(context, dividerColorRes, applyGlobalTheme, "vigour_tmbsel_text_color_light", "color", "vivo");
        dividerColor = VResUtils.getColor(context, dividerColorRes);
        dividerHeight = VResUtils.getDimensionPixelSize(context, dividerHeightRes);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(dividerHeight);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(dividerColor);
        // The divider starts fully transparent; it only becomes visible once setDividerAlpha or
        // setBlurAlpha raises dividerAlpha.
        dividerPaint.setAlpha(0);
    }

    private void notifyBlurAlphaChanged(float blurAlpha) {
        for (BlurAlphaListener blurBackgroundMaskListener : blurAlphaListeners) {
            if (blurBackgroundMaskListener != null) {
                blurBackgroundMaskListener.onBlurAlphaChanged(blurAlpha);
            }
        }
    }

    public interface BlurAlphaListener {
        void onBlurAlphaChanged(float alpha);
    }


    /**
     * 递归清除child的材质，使材质透明
     */
    private void clearChildrenMaterial(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup)view;
        for (int i=0; i<vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);

            VViewUtils.setTag(child, R.id.tag_child_view_clear_material, true);
            
            if (needClearAllChildBackground && child instanceof ViewGroup) {
                clearChildrenMaterial(vg.getChildAt(i));
            }
        }
    }
      

   /**
    * Walks the children of view. When isBlur is true it marks each child for material clearing and
    * clears the material; every child without the ignore flag is tinted transparent or has its
    * tint reset, and each child is tagged with the current blurAlpha. When isBlur is false, a
    * clear-material tag from an earlier run stays in place.
    */
   private void updateChildrenBlur(View view,boolean isBlur) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup)view;
        for (int i=0; i<vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);

            if (isBlur) {
                VViewUtils.setTag(child, R.id.tag_child_view_clear_material, true);
                VBlurUtils.clearMaterial(child);
            }

            boolean hasBlurIgnoreFlag = false;
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // Only children whose params were built by BlurLayoutParams, for example from XML
            // through generateLayoutParams, can carry the ignore flag.
            if (layoutParams instanceof VBlurRelativeLayout.BlurLayoutParams) {
                VBlurRelativeLayout.BlurLayoutParams blurLayoutParams = (VBlurRelativeLayout.BlurLayoutParams)layoutParams;
                hasBlurIgnoreFlag = (blurLayoutParams.blurEffect == VBlurRelativeLayout.BlurLayoutParams.BLUR_EFFECT_IGNORE);
            }

            if (hasBlurIgnoreFlag) {
                VLogUtils.d(TAG, "child: " + child + " ignore blur");
            } else {
                // A transparent tint hides the child's own background over the blur; passing null
                // removes the tint, so a failed blur shows the original backgrounds again.
                VViewUtils.setBackgroundTintList(child, isBlur ? ColorStateList.valueOf(Color.TRANSPARENT) : null);
            }

            VViewUtils.setTag(child, R.id.tag_child_view_material_blur_alpha, blurAlpha);

            // Recursion passes the same isBlur down, so nested children follow the same outcome as
            // their parent.
            if (needClearAllChildBackground && child instanceof ViewGroup) {
                updateChildrenBlur(vg.getChildAt(i),isBlur);
            }

        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before the child is attached, using the last blur result, so children added after a
        // successful blur are also made transparent. The child's own children are updated here;
        // after a successful blur the direct children, the added one among them, are updated once
        // it is added.
        updateChildrenBlur(child,blurResult);
        super.addView(child, index, params);
        if (blurResult) {
            updateChildrenBlur(this, true);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the divider lands on top of any child that overlaps its
        // edge.
        super.dispatchDraw(canvas);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        // 绘制分割线
        if (showDivider) {
            canvas.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottomEdge, dividerPaint);
        }
    }

    public void addBlurAlphaListener(BlurAlphaListener listener) {
        if (listener != null && !blurAlphaListeners.contains(listener)) {
            blurAlphaListeners.add(listener);
        }
    }

    /**
     * Starts a blur using the current material, params, enabled flag, night mode and source. The
     * outcome arrives later in the callback, so blurResult and the children only change there, not
     * when this method returns.
     */
    public void blurBackground() {
        VLogUtils.d(TAG,"BlurRelativeLayout-blurBackground-blurEnabled:"+ blurEnabled+",global blur enabled:"+VBlurUtils.isTorviRiaSupportBlur(getContext())+",view blur enabled:"+VBlurUtils.getGlobalViewBlurEnabled());
        VBlurUtils.setBlurEffect(this, material, blurParams, false, blurEnabled, VGlobalThemeUtils.isApplyGlobalTheme(context), false, materialNightMode, blurSource,new BlurResultCallback() {
            @Override
            public void isBlurSuccess(boolean isBlurSuccess) {
                // Stored before anything else so that addView calls made from now on use this
                // outcome.
                blurResult = isBlurSuccess;
                VLogUtils.d(TAG, "blurBackground-result:" + isBlurSuccess);
                if (isBlurSuccess) {
                    VBlurUtils.setMaterialAlpha(VBlurRelativeLayout.this, blurAlpha);

                    // INVALID_VALUE is the default and means no share group.
                    if (blurShareGroupId != INVALID_VALUE) {
                        VBlurUtils.setMaterialForceUpdateBg(VBlurRelativeLayout.this, false);
                        VBlurUtils.setMaterialGroupId(VBlurRelativeLayout.this, blurShareGroupId);
                    }
                }

                if (isBlurSuccess) {
                    // The layout's own background is replaced only on success; after a failure it
                    // keeps whatever background it had.
                    VBlurRelativeLayout.this.setBackground(new ColorDrawable(Color.TRANSPARENT));
                }

                // Runs for both outcomes, so a failed re-blur, such as after
                // setBlurEnabled(false), also takes the transparent tint off the children.
                updateChildrenBlur(VBlurRelativeLayout.this, isBlurSuccess);
            }
        });
    }

    public float getBlurAlpha() {
        return blurAlpha;
    }

    public BlurParams getBlurParams() {
        return blurParams;
    }

    public boolean getBlurResult() {
        return blurResult;
    }

    @Override
    public BlurLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used when children are inflated from XML. Params built in code are not converted by this
        // method, so such children only have the ignore flag if they are given BlurLayoutParams
        // directly.
        return new BlurLayoutParams(getContext(), attrs);
    }

    public void removeBlurAlphaListener(BlurAlphaListener listener) {
        if (listener == null) {
            return;
        }

        if (blurAlphaListeners.contains(listener)) {
            blurAlphaListeners.remove(listener);
        }
    }

    /**
     * Direct children only. A child added after attach has no entry, so the map returns null and
     * its background is removed.
     */
    public void restoreChildBackgrounds() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.setBackground(childBackgrounds.get(childView));
        }
    }

    /**
     * Stores the alpha, optionally mirrors it onto the divider, tells listeners, then retags the
     * direct children; nested children keep the value they were given in updateChildrenBlur.
     */
    public void updateBlurAlpha(float alpha, boolean isSetDividerAlpha) {
        blurAlpha = alpha;
        if(isSetDividerAlpha) {
            setDividerAlpha(alpha);
        }
        notifyBlurAlphaChanged(alpha);
        for (int i=0; i<getChildCount(); i++) {
            VViewUtils.setTag(getChildAt(i), R.id.tag_child_view_material_blur_alpha, blurAlpha);
        }
    }

    /**
     * 是否显示分割线
     */
    public void setShowDivider(boolean showDivider){
        this.showDivider = showDivider;

        // 禁止子视图画分割线
        for (int i=0; i<getChildCount(); i++) {
            // Every direct child is tagged false whatever value showDivider has, so children are
            // never asked to draw their own divider through this tag.
            VViewUtils.setTag(getChildAt(i), R.id.tag_child_view_show_divider, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 记录所有子控件原始背景
        childBackgrounds.clear();
        // The snapshot is taken before blurBackground runs, so it holds the backgrounds from
        // before any blur changes.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childBackgrounds.put(childView, childView.getBackground());
        }

        blurBackground();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLogUtils.d(TAG,"onConfigurationChanged");
        // Only a change in uiMode, such as day to night, triggers the divider recolor and the
        // re-blur; other configuration changes only log.
        if (newConfig.uiMode != uiMode) {
            // 夜间模式改变了
            uiMode = newConfig.uiMode;

            // 重新取下分割线的颜色
            dividerColor = VResUtils.getColor(context, dividerColorRes);
            // The custom color wins when it is set; its own alpha is then scaled by dividerAlpha,
            // e.g. alpha 128 with dividerAlpha 0.5 gives 64.
            int newDividerColor = customDividerColor != 0 ? customDividerColor : dividerColor;
            int alpha = Color.alpha(newDividerColor);
            dividerPaint.setColor(newDividerColor);
            // 透明度取设置过的透明度
            dividerPaint.setAlpha((int)(alpha * dividerAlpha));

            // The old material is cleared before blurBackground applies one for the new mode.
            VBlurUtils.clearMaterial(this);
            blurBackground();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        childBackgrounds.clear();
        // Listeners are dropped on detach, so callers must add them again after the view is
        // re-attached.
        blurAlphaListeners.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a measured height of 200 and dividerHeight 2, a bottom divider spans y 198 to 200
        // and a top one spans 0 to 2, always at full width.
        dividerLeft = 0;
        dividerRight = getMeasuredWidth();
        if (dividerAtBottom) {
            dividerTop = getMeasuredHeight() - dividerHeight;
            dividerBottomEdge = getMeasuredHeight();
        } else {
            dividerTop = 0;
            dividerBottomEdge = dividerHeight;
        }
    }

    public void setBlurAlpha(float blurAlpha) {
        updateBlurAlpha(blurAlpha, true);
    }

    public void setBlurEnabled(boolean enabled) {
        VLogUtils.d(TAG,"setBlurEnabled:"+enabled);
        blurEnabled = enabled;
        // Re-runs the blur at once, so the children are retinted as soon as the callback reports.
        blurBackground();
    }

    public void setBlurSource(int source) {
        // Stored only; it is used at the next blurBackground run, which happens on attach, on a
        // night-mode change or on setBlurEnabled.
        blurSource = source;
    }

    public void setCustomDividerColor(int color) {
        // setColor resets the paint alpha to the color's own alpha, so the alpha has to be scaled
        // by dividerAlpha again afterwards.
        customDividerColor = color;
        // 不能只更改透明度，也得更新颜色
        dividerPaint.setColor(customDividerColor);
        dividerPaint.setAlpha((int) (Color.alpha(customDividerColor) * dividerAlpha));
        invalidate();
    }

    public void setDividerAlpha(float alpha) {
        // Clamped to 0 to 1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.
        float newAlpha = Math.min(1.0f, Math.max(alpha, 0.0f));
        if(VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "setDividerAlpha-alpha: " + newAlpha + ",mDividerAlpha:" + dividerAlpha);
        }
        // An unchanged value returns early and skips the repaint.
        if (newAlpha == dividerAlpha) {
            return;
        }

        dividerAlpha = newAlpha;
        int newDividerColor = customDividerColor != 0 ? customDividerColor : dividerColor;
        int alphaCalc = Color.alpha(newDividerColor);
        dividerPaint.setAlpha((int)(alphaCalc * dividerAlpha));
        invalidate();
    }

    /**
     * 是否将分割线绘制在底部，默认true
     */
    public void setDividerBottom(boolean dividerAtBottom) {
        this.dividerAtBottom = dividerAtBottom;
        // A layout pass is needed because the divider rectangle is only recomputed in onMeasure.
        requestLayout();
        invalidate();
    }

    /**
     * 设置分割线的高度
     */
    public void setDividerHeight(int height) {
        dividerHeight = height;
        requestLayout();
        invalidate();
    }

    public void setMaterial(int material) {
        // Like the other material setters below, this only stores the value; it takes effect at
        // the next blurBackground run.
        this.material = material;
    }

    public void setMaterialGroupId(int groupId) {
        blurShareGroupId = groupId;
    }

    public void setMaterialNightMode(int nightMode) {
        this.materialNightMode = nightMode;
    }

    public void setNeedClearAllChildBackground(boolean need) {
        needClearAllChildBackground = need;
    }

    /**
     * RelativeLayout params with an extra blurEffect value that lets a child opt out of the
     * transparent tint.
     */
    public static class BlurLayoutParams extends RelativeLayout.LayoutParams {
        public static final int BLUR_EFFECT_DEFAULT = 0;
        public static final int BLUR_EFFECT_IGNORE = 1;

        /**
         * Set only by the attribute constructor; every other constructor leaves it at 0, which is
         * BLUR_EFFECT_DEFAULT.
         */
        int blurEffect;

        public BlurLayoutParams(RelativeLayout.LayoutParams source) {
            super(source);
        }

        public BlurLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.VBlurRelativeLayout_Layout);
            blurEffect = typedArray.getInt(R.styleable.VBlurRelativeLayout_Layout_layout_os50_blur_effect, BLUR_EFFECT_DEFAULT);
            typedArray.recycle();
        }

        public BlurLayoutParams(int width, int height) {
            super(width, height);
        }

        public BlurLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public BlurLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }

}
