/*
 * Draws a toolbar title as a text view that can also show a centred icon, and shrinks both as the
 * toolbar collapses. The shared collapsing item holds the expanded and collapsed text and icon
 * sizes and is handed to the collapse framework, which calls back for scaling. Measuring sizes the
 * view to the icon and computes where it is drawn; draw paints the icon, scaled by a matrix, under
 * the text. Text changes and toolbar width changes recompute the ellipsized collapsed text, and a
 * touch down on the right compound drawable is reported to a listener.
 */
package androidx.appcompat.widget.view;

import android.compat.annotation.UnsupportedAppUsage;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseCallback;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseItem;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseTextViewLayout;
import com.torviria.widget.vcoordinatorbase.collapsing.VCollapseUtils;
import com.torviria.widget.vfontsymbol.FontSymbolHelper;

public class VToolbarTitleView extends VToolbarTextViewMergeLumin implements VCollapseCallback {
    private static final String TAG = "VToolbarTitleView";
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    /**
     * -1 means no limit was set; updateEllipsizedCollapsedText treats any negative value like two
     * or more lines.
     */
    private int maxLines = -1;
    private Drawable icon;
    @UnsupportedAppUsage
    private int iconWidth, iconHeight;
    private RightIconClickListener rightIconClickListener;
    private LayoutChangeListener layoutChangeListener;

    /**
     * Shared with the collapse framework and the wrapper layout; it holds the text and icon sizes
     * for both states and the current collapse state.
     */
    private VCollapseItem collapsingItem = new VCollapseItem();
    /**
     * Cache paint for the collapsed text size, so a new size is copied from the view's paint only
     * when it changes.
     */
    private TextPaint measurePaint = new TextPaint();
    /**
     * Created on first scale update; until then draw applies no scaling.
     */
    private Matrix iconMatrix = null;
    /**
     * Where the icon sits inside the view, recomputed after each measure that has an icon.
     */
    private Rect iconCanvasRect = new Rect();

    @Override
    public VCollapseItem getCollapsingItem(float collapseRadio, int realCollapseState) {
        collapsingItem.setCollapsingEnable(true);
        toolbar.setTitleMaxLines(VToolbarUtils.romMergeExpanded_titleview_maxlines(toolbar));
        collapsingItem.setCollapseState(realCollapseState);
        return collapsingItem;
    }

    public VCollapseItem getCollapsingItem() {
        return this.collapsingItem;
    }

    public VToolbarTitleView(Context context, VToolbar toolBar) {
        super(context, toolBar);
        // The layout listener is registered on the toolbar, not on this view, so collapsed text is
        // re-ellipsized whenever the toolbar's width changes.
        setId(R.id.torviria_vtoolbar_normal_title_rom14_0);
        VViewUtils.setGravity(this, Gravity.CENTER_VERTICAL);
        VViewUtils.setEllipsize(this, TextUtils.TruncateAt.END);
        initCollapsingItem();
        layoutChangeListener = new LayoutChangeListener();
        toolbar.addOnLayoutChangeListener(layoutChangeListener);
    }

    private void applyIconAlpha() {

    }

    /**
     * Mutates the icon so state changes don't affect other users of the same drawable, then syncs
     * it with the view's drawable state; it applies no colour.
     */
    private void applyIconTint() {
        if (icon == null) {
            return;
        }
        icon = icon.mutate();
        if (icon.isStateful()) {
            icon.setState(getDrawableState());
        }
    }

    /**
     * Bounds start at the origin and take the drawable's width and height from VToolbarUtils;
     * positioning happens later through the canvas translation in draw.
     */
    private Rect configureIconBounds(Drawable drawable) {
        int[] drawableWidthHeight = VToolbarUtils.getDrawableWidthHeight(drawable);
        final Rect newIconBounds = new Rect();
        newIconBounds.set(0, 0, drawableWidthHeight[0], drawableWidthHeight[1]);
        return newIconBounds;
    }

    /**
     * Order matters: the view is linked first, then the text sizes and icon sizes are filled in
     * from the toolbar, then the direction is set. reinitCollapsingItem reruns the same steps.
     */
    private void initCollapsingItem() {
        collapsingItem.setView(this);
        VToolbarUtils.romMergeExpandedCollapsed_TitleView_textSize(toolbar, collapsingItem);
        setDefaultIconSizes();
        collapsingItem.setCollapseDirection(0);
    }

    /**
     * Returns true when both the logo and the subtitle of the toolbar are laid out.
     */
    public static boolean shouldLayoutTitleView(VToolbar toolBar) {
        if (toolBar == null) {
            return false;
        }

        // With no internal toolbar there is nothing to ask shouldLayout about, so the answer is
        // false.
        final VToolbarInternal mol = toolBar.getVToolbarInternal();
        if (mol == null) {
            return false;
        }

        boolean shouldLayoutLogo = VToolbarUtils.shouldLayout(mol, toolBar.getLogoView());
        boolean shouldLayoutSubTitle = VToolbarUtils.shouldLayout(mol, toolBar.getSubtitleTextView());
        if (shouldLayoutLogo && shouldLayoutSubTitle) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Centres the icon in the measured size. onMeasure caps the width at iconWidth, so left is
     * normally 0; for example, iconHeight 20 in a measured height of 40 gives spaceY 10 and the
     * rect (0,10,w,30).
     */
    private void getIcon_canvasRect() {
        if (icon == null) {
            iconCanvasRect.set(0, 0, 0, 0);
            return;
        }

        int cx = getMeasuredWidth();
        int cy = getMeasuredHeight();

        int l,r,t,b;
        int w = iconWidth;
        int h = iconHeight;
        int spaceX = (cx - w) / 2;
        int spaceY = (cy - h) / 2;

        l = spaceX;
        r = spaceX + w;
        t = spaceY;
        b = spaceY + h;

        iconCanvasRect.set(l,t,r,b);
    }

    /**
     * Returns true when setIcon has nothing more to do: the same drawable with unchanged size and
     * bounds, or a null icon, which is released and redrawn. Otherwise it sets the new drawable's
     * bounds and cached size and returns false so the caller attaches it.
     */
    private boolean updateIconBounds(Drawable newIcon) {
        int[] newIconSize = VToolbarUtils.getDrawableWidthHeight(newIcon);
        final Rect newIconBounds = configureIconBounds(newIcon);
        int[] iconSize = VToolbarUtils.getDrawableWidthHeight(icon);
        final Rect iconBounds = VToolbarUtils.getDrawableBounds(icon);

        if (newIcon == icon && newIconSize[0] == iconSize[0] && newIconSize[1] == iconSize[1] && newIconBounds.equals(iconBounds)) {
            return true;
        }

        if (newIcon == null) {
            releaseIcon();
            invalidate();
            return true;
        }

        newIcon.setBounds(newIconBounds);
        iconWidth = newIconBounds.width();
        iconHeight = newIconBounds.height();

        return false;
    }

    /**
     * Any previous icon is released first so its callback no longer points at this view; the new
     * one gets this view as callback, the current layout direction and a visibility matching the
     * window.
     */
    private void attachIcon(Drawable icon) {
        releaseIcon();

        this.icon = icon;
        icon.setCallback(this);

        this.icon.setLayoutDirection(getLayoutDirection());

        boolean visible = isAttachedToWindow() && getWindowVisibility() == View.VISIBLE && isShown();
        this.icon.setVisible(visible, true);

        applyIconTint();
        applyIconAlpha();

    }

    /**
     * Scales the icon by the interpolated ratio from the collapsing item. The pivot is at the
     * start edge (x 0 in LTR, iconWidth in RTL) and at the vertical centre, so iconHeight 30 gives
     * pivot y 15 and the icon shrinks toward the start and the middle.
     */
    private void updateIconScale() {
        if(this.collapsingItem != null && this.collapsingItem.getView() != null && icon != null){
            if(iconMatrix == null){
                iconMatrix = new Matrix();
            }
            float scaleRadio = this.collapsingItem.getLerpIconSizeScaleRadio();
            float[] scale = new float[2];
            scale[0] = scale[1] = scaleRadio;
            float[] pivots = new float[2];
            if(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
                pivots[0] = iconWidth;
            }else{
                pivots[0] = 0;
            }
            pivots[1] = iconHeight / 2f * 1.0f;
            iconMatrix.setScale(scale[0],scale[1],pivots[0],pivots[1]);
            invalidate();
        }
    }

    /**
     * Clearing the callback stops a dropped icon from invalidating this view.
     */
    private void releaseIcon() {
        if (icon == null) {
            return;
        }

        icon.setCallback(null);
        icon = null;
    }

    @Override
    public void collapsingOthers(float collapseRadio, int realCollapseState) {
        updateIconScale();
    }

    @Override
    protected VCollapseTextViewLayout createWrapperLayout(Layout layout) {
        // Text is laid out through a wrapper bound to the shared collapsing item so the collapse
        // state affects how text is drawn.
        return new VCollapseTextViewLayout(layout, this, collapsingItem);
    }

    @Override
    public void draw(Canvas canvas) {
        // Adding scrollX keeps the icon fixed on screen when the text scrolls, because the canvas
        // is already offset by the scroll.
        int scrollOffsetX = getScrollX();
        if (icon != null && iconWidth != 0 && iconHeight != 0) {
            final int saveCount = canvas.save();

            int tx = scrollOffsetX + iconCanvasRect.left;
            int ty = iconCanvasRect.top;

            canvas.translate(tx, ty);

            // The scale matrix applies only while collapsing is on, so a disabled item draws the
            // icon at full size.
            if (iconMatrix != null && collapsingItem.isCollapsingEnable()){
                canvas.concat(iconMatrix);
            }

            // The icon is drawn before super.draw, so text paints over it.
            icon.draw(canvas);

            canvas.translate(-tx, -ty);

            canvas.restoreToCount(saveCount);
        }
        super.draw(canvas);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (icon != null) {
            icon.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        final Drawable icon = this.icon;
        if (icon != null && icon.isStateful()) {
            // Redraws only when setState reports that the icon's appearance changed.
            if (icon.setState(getDrawableState())) {
                invalidateDrawable(icon);
            }
        }
    }

    public void reinitCollapsingItem(){
        initCollapsingItem();
        requestLayout();
    }

    /**
     * While auto sizing is on for collapsing, the first collapsed preset size is returned, with
     * the current paint size passed as the default argument; otherwise it is the view's own text
     * size.
     */
    public float getCollapsedTitleTextSize(){
        if(collapsingItem.isCollapsingEnable() && collapsingItem.isAutoSizeEnabled()){
            return (float) VCollectionUtils.getItem(collapsingItem.getAutoPresetSizesCollapsed(), 0, this.getPaint().getTextSize());
        }else {
            return getTextSize();
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean getIsCollapsingEnable() {
        return collapsingItem.isCollapsingEnable();
    }

    @Override
    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public int getMaxWidth() {
        return maxWidth;
    }

    public void updateTextSize(boolean forceToapply) {
        if (collapsingItem.isCollapsingEnable()) {
            // Collapsing titles get their text sizes from the collapsing item
            reinitCollapsingItem();
        }else {
            VToolbarUtils.romMergeTextSizeResId_titleView(toolbar, this, forceToapply);
        }
    }

    /**
     * Both states use square sizes, with the same value for width and height.
     */
    public void setDefaultIconSizes() {
        float expandedIconSize = 300f;
        float collapsedIconSize = 285f;
        collapsingItem.setExpandedIconSize(new float[]{expandedIconSize, expandedIconSize});
        collapsingItem.setCollapsedIconWidthHeight(new float[]{collapsedIconSize,collapsedIconSize});
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);

        // Only the icon gets its state reapplied here; other drawables are handled by the
        // superclass.
        if (drawable == icon) {
            applyIconTint();
            invalidate();
        }
    }

    @Override
    public boolean isDefaultFocusHighlightNeeded(Drawable background, Drawable previouslyFocusedRect) {
        // True when the icon can't show focus itself: it is null, not stateful or, on Android 12
        // and later, has no focus state. The null check comes first, so hasFocusStateSpecified is
        // never called on a null icon. The default highlight is kept only if the superclass also
        // wants it.
        boolean iconIsStateful = icon == null || !icon.isStateful();
        // Redirect focusability calculation to icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            iconIsStateful = iconIsStateful || !icon.hasFocusStateSpecified();
        }
        return super.isDefaultFocusHighlightNeeded(background, previouslyFocusedRect)
                && iconIsStateful;
    }

    public void updateEllipsizedCollapsedText() {
        // Continues only while collapsing is on and maxLines is at least 2 or negative (unset);
        // limits of 0 or 1 return early.
        if(this.collapsingItem == null || !this.collapsingItem.isCollapsingEnable() || (!(getMaxLines() >= 2 || getMaxLines() < 0))){
            return;
        }

        if(this.collapsingItem.getTextCollapseMode() == 2){
            return;
        }

        float collapsedTextSize = this.collapsingItem.getAutoPresetSizesCollapsed()[0];
        // measurePaint keeps the last collapsed size it measured with. A call with the same size
        // reuses it.
        if(this.measurePaint.getTextSize() != collapsedTextSize){
            this.measurePaint.set(this.getPaint());
            this.measurePaint.setTextSize(collapsedTextSize);
        }
        // The full text is cut to one line at the view's current width at the collapsed size, so a
        // width of 0 before layout gives an empty or fully ellipsized result until the layout
        // listener runs again.
        CharSequence text = TextUtils.ellipsize(getText(),measurePaint,getWidth(),TextUtils.TruncateAt.END);
        this.collapsingItem.setTitleTextToDrawCollapsed(text, getLineCount());
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (icon != null) {
            icon.jumpToCurrentState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (VCollapseUtils.DEBUG_LOG) {
            VLogUtils.d(TAG, "onMeasure:  widthMeasureSpec = " + View.MeasureSpec.getSize(widthMeasureSpec) + " ; " + new Exception().getStackTrace()[1]);
        }

        // With an icon, the measured width is limited to iconWidth through an AT_MOST spec, and
        // the height is iconHeight resolved against the parent's height spec. The canvas rect is
        // recomputed after the size is set because it depends on it.
        if (icon != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            int width = iconWidth;
            int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            final int resolvedWidth = resolveSizeAndState(width, exactWidth, 0);

            int height = iconHeight;
            final int resolvedHeight = resolveSizeAndState(height, heightMeasureSpec, 0);

            setMeasuredDimension(resolvedWidth, resolvedHeight);

            getIcon_canvasRect();
        }
    }

    @Override
    public void onRtlPropertiesChanged(int newDirection) {
        super.onRtlPropertiesChanged(newDirection);
        final Drawable icon = this.icon;
        if (icon != null) {
            // Keeps the icon's mirroring in step with the view, as attachIcon does at attach time.
            icon.setLayoutDirection(newDirection);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Collapsed text is recomputed on each text change so the collapsed state never shows
        // stale text.
        updateEllipsizedCollapsedText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down on the right compound drawable is reported as a right icon click
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Index 2 is the right drawable whatever the layout direction.
            Drawable rightDrawable = getCompoundDrawables()[2];
            if (rightDrawable != null) {
                int drawableWidth = rightDrawable.getBounds().width();
                int textViewWidth = getWidth();
                // For example, a 200 px wide view with a 24 px drawable reports a click at any x
                // of 176 or more. The down event is consumed even with no listener set, so the
                // superclass never sees it.
                if (event.getX() >= textViewWidth - drawableWidth) {
                    if (rightIconClickListener != null) {
                        rightIconClickListener.onRightIconClick(this);
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left,  top,  right, bottom);
        // The drawable at the end side is coloured: left in RTL, right otherwise. Font symbol
        // drawables are recoloured through their helper; any other drawable is tinted with SRC_IN.
        Drawable targetDrawable = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? left : right;
        if (targetDrawable != null) {
            int iconBaseColor = R.color.torviria_vtoolbar_text_icon_color_vos6_0;
            int colorId = VGlobalThemeUtils.getGlobalIdentifier(mContext, iconBaseColor, toolbar.isApplyGlobalTheme(), "window_Title_Color_light", "color", "vivo");
            ColorStateList colorStateList = VViewUtils.generateStateListColorsByColorResId(mContext, colorId);
            if(FontSymbolHelper.getInstance().isValid(targetDrawable)){
                FontSymbolHelper.getInstance().setColor(targetDrawable, 0, colorStateList);
                targetDrawable.invalidateSelf();
            }else{
                VViewUtils.tintDrawableColor(targetDrawable, colorStateList, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public void setIcon(Drawable icon) {
        // Attaching, layout and redraw run only when updateIconBounds reports a new or resized
        // icon.
        if (updateIconBounds(icon)) {
            return;
        }

        attachIcon(icon);
        requestLayout();
        invalidate();
    }

    @Override
    public void setMaxHeight(int maxPixels) {
        // The limit is kept in the field returned by getMaxHeight.
        maxHeight = maxPixels;
        if (VCollapseUtils.DEBUG_LOG) {
            VLogUtils.d(TAG, "setMaxHeight:  maxPixels = " + maxPixels + " ; " + new Exception().getStackTrace()[1]);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        // An unchanged value returns before the superclass is called, avoiding a needless
        // relayout.
        if(this.maxLines == maxLines){
            return;
        }
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
        if (VCollapseUtils.DEBUG_LOG) {
            VLogUtils.d(TAG, "setMaxLines:  maxLines = " + maxLines + " , " + new Exception().getStackTrace()[1]);
        }
    }

    @Override
    public void setMaxWidth(int maxPixels) {
        maxWidth = maxPixels;
        if (VCollapseUtils.DEBUG_LOG) {
            VLogUtils.d(TAG, "setMaxWidth:  maxPixels = " + maxPixels + " ; " + new Exception().getStackTrace()[1]);
        }
    }

    public void setOnRightIconClickListener(RightIconClickListener rightIconClickListener) {
        this.rightIconClickListener = rightIconClickListener;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // A resource id of 0 is ignored.
        if(resid == 0){
            return;
        }

        super.setTextAppearance(context, resid);
    }

    /**
     * Triggered by toolbar layouts. Only a width change, or the first call while the stored rect
     * is still empty, re-ellipsizes the collapsed text, so height-only changes cost nothing.
     */
    private final class LayoutChangeListener implements OnLayoutChangeListener{

        private Rect mRectPre = new Rect();

        private Rect mRectNow = new Rect();

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            mRectNow.set(left, top, right,bottom);
            // A zero-width toolbar leaves the stored rect empty, so every call proceeds until a
            // non-empty width is recorded.
            if(mRectNow.width() == mRectPre.width() && !mRectPre.isEmpty()){
                return;
            }else{
                mRectPre.set(mRectNow);
            }
            updateEllipsizedCollapsedText();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        boolean result = super.verifyDrawable(who);

        // Only allow our icon drawable to be verified.
        if (!result && icon != null && who == icon) {
            result = true;
        }

        return result;
    }

    public interface RightIconClickListener {
        void onRightIconClick(View view);
    }
}
