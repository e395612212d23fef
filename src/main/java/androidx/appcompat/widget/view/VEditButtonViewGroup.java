/*
 * A toolbar edit-button container that builds one VEditLayoutButton child and forwards text, icon,
 * colour, size, loading and animation calls to it. Child margins for UI modes 1 and 2 come from a
 * padding Rect that is read from the toolbar once and then cached. Most forwarding methods
 * dereference childView without a check, so childView must be set before they run. Only
 * getImageDrawable and setFontLimitedLevel tolerate a null child.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VEditLayoutButton;
import com.torviria.widget.toolbar.VToolBarDefaultIcon;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;

public class VEditButtonViewGroup extends VToolbarFrameLayoutMergVCheckBox<VEditLayoutButton> {
    /**
     * Cached toolbar padding, null until the first getCurChildPaddingRelative call. Its left and
     * right values are used as start and end margins or summed as a width.
     */
    private Rect childPaddingRelative = null;

    @Override
    public VEditLayoutButton createChildView() {
        // The child is stored in the inherited childView field as well as returned, which is how
        // every forwarding method below reaches it.
        childView = new VEditLayoutButton(context, null, R.attr.vToolBarEditButtonStyle, 0, toolbar);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(childView, layoutParams);
        return childView;
    }

    @Override
    public LayoutParams createChildLayoutParams(View childView) {
        ViewGroup.LayoutParams p = getLayoutParams();
        // Copies this group's own width and height, so getLayoutParams must already return
        // non-null params when this runs.
        LayoutParams layoutParams = new LayoutParams(p.width, p.height);
        layoutParams.gravity = Gravity.CENTER;
        // Modes 1 and 2 get the same start and end margins. Any other mode leaves the child
        // without margins.
        if (viewGroupUIMode == 1) {
            Rect padding = getCurChildPaddingRelative();
            layoutParams.setMarginStart(padding.left);
            layoutParams.setMarginEnd(padding.right);
        } else if (viewGroupUIMode == 2) {
            Rect padding = getCurChildPaddingRelative();
            layoutParams.setMarginStart(padding.left);
            layoutParams.setMarginEnd(padding.right);
        }
        return layoutParams;
    }

    public VEditButtonViewGroup(Context context, VToolbar toolbar) {
        super(context, toolbar, R.attr.vToolBarEditButtonStyle, 0);
    }

    // Padding is read from the toolbar once and cached.
    public Rect getCurChildPaddingRelative() {
        if (this.childPaddingRelative != null) {
            return childPaddingRelative;
        }
        // The toolbar value is wrapped in a new Rect and kept for good, so later toolbar padding
        // changes are not picked up by this group.
        childPaddingRelative = new Rect(VToolbarUtils.romMergeMenuView_PaddingPx_edit(toolbar));
        return childPaddingRelative;
    }

    public int getCurChildPaddingStartEndCount() {
        Rect padding = getCurChildPaddingRelative();
        // Horizontal padding total, for example left 12 and right 16 give 28.
        return padding.left + padding.right;
    }

    @MenuViewUIMode
    public int getEditBtnViewUIMode() {
        return childView.getCurMenuViewUIMode();
    }

    public CharSequence getButtonText() {
        return childView.getText();
    }

    public Drawable getImageDrawable() {
        return childView == null ? null : childView.getImageDrawable();
    }

    @Override
    public int getPaddingLeft() {
        return super.getPaddingLeft();
    }

    public void setTextAnimated(CharSequence text) {
        childView.setTextByAnim(text);
    }

    public boolean isAnimationRunning() {
        return childView.isDrawableAnimationRunning();
    }

    public void restartAnimation() {
        childView.restartDrawableAnimationRunning();
    }

    /**
     * Each dp argument of -1 or below means leave that setting unchanged.
     */
    public void applyButtonStyle(int buttonBackground, int minWidthDp, int minHeightDp, int marginStartDp, int marginEndDp) {
        childView.setButtonBackground(buttonBackground);
        childView.setGravity(Gravity.CENTER);
        childView.setPaddingRelative(0, 0, 0, 0);
        if (minWidthDp > -1) {
            // The minimum width only ever shrinks toward the requested size, so it cannot force
            // the child wider than the width set next. Example: minimum 64px, 40dp at density 2
            // gives 80px, so the minimum stays 64 and the width becomes 80.
            VViewUtils.setMinimumWidth(childView, Math.min(childView.getMinimumWidth(), VPixelUtils.dp2Px(minWidthDp)));
            childView.setWidth(VPixelUtils.dp2Px(minWidthDp));
        }
        if (minHeightDp > -1) {
            VViewUtils.setMinimumHeight(childView, Math.min(childView.getMinimumHeight(), VPixelUtils.dp2Px(minHeightDp)));
            childView.setHeight(VPixelUtils.dp2Px(minHeightDp));
        }
        if (marginStartDp > -1) {
            // The start margin is done by zeroing this group's start padding and shifting the
            // child with translationX instead of using layout margins.
            setPaddingRelative(0, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            childView.setTranslationX(VPixelUtils.dp2Px(marginStartDp));
        }
        // Both branches write the same translationX, so when both values are given the end shift
        // replaces the start shift.
        if (marginEndDp > -1) {
            setPaddingRelative(getPaddingStart(), getPaddingTop(), 0, getPaddingBottom());
            childView.setTranslationX(-VPixelUtils.dp2Px(marginEndDp));
        }
    }

    public void setButtonText(CharSequence text, boolean hasEllipsize) {
        // The child is hidden for null text or text whose string form is empty, and shown
        // otherwise.
        VViewUtils.setVisibility(childView, text == null || VStringUtils.isEmpty(String.valueOf(text)) ? GONE : VISIBLE);
        childView.setButtonText(text, hasEllipsize);
    }

    public void setButtonTextColor(ColorStateList colors, boolean isAutoCheckWithTextColor) {
        childView.setButtonTextColor(colors, isAutoCheckWithTextColor);
    }

    public void setLoadingDrawable(Drawable drawable) {
        // Loading is flagged before any drawable work, even when the drawable turns out to be
        // unchanged.
        childView.setIsStartLoading(true);
        // When the same drawable is passed again, its text is cleared and its animation restarts
        // instead of animating a swap. When both are null, nothing else happens.
        if (childView.getImageDrawable() == drawable) {
            if (drawable != null) {
                childView.setButtonText("", true);
                restartAnimation();
            }
        } else {
            childView.setImageDrawableByAnim(drawable);
        }
    }

    public void stopLoading() {
        childView.stopDrawableLoading();
    }

    public void setBtnIcon(int icon) {
        // Resolves the icon for the toolbar's ROM version, with the icon itself as the fallback.
        // Whether the resolved id is available decides visibility for both this group and the
        // child. The child still receives the original icon id.
        final int defRomDaPiResId = VToolBarDefaultIcon.getInternalResource(icon, context, toolbar.getRomVersion(), icon);
        final boolean isVisible = VResUtils.isAvailableResId(defRomDaPiResId);
        VViewUtils.setVisibility(this, isVisible ? VISIBLE : GONE);
        VViewUtils.setVisibility(childView, !isVisible ? GONE : VISIBLE);
        childView.setImageDrawable(icon);
    }

    public void setButtonAppearance(int buttonAppearance) {
        childView.setButtonAppearance(buttonAppearance);
    }

    public void setButtonBackground(int buttonBackground) {
        childView.setButtonBackground(buttonBackground);
    }

    public void setButtonIconColor(ColorStateList iconColor) {
        childView.setButtonIconColor(iconColor);
    }

    public void setButtonLoadingDrawableWidth(int width) {
        childView.setImageDrawableWidth(width);
    }

    public void setChildViewMaxWidth(int maxWidth) {
        // Also returns when childView is null, since instanceof is false for null.
        if (!(childView instanceof VEditLayoutButton)) {
            return;
        }
        VViewUtils.setMaxWidth(childView, maxWidth);
    }

    public void setCurMenuViewUIMode(@MenuViewUIMode int menuViewUIMode) {
        childView.setCurMenuViewUIMode(menuViewUIMode);
    }

    public void setEditButtonMarqueeCount(int count) {
        childView.setEditButtonMarqueeCount(count);
    }

    public void setFontLimitedLevel(int fontLimitedLevel) {
        if (childView == null) {
            return;
        }
        childView.setFontLimitedLevel(fontLimitedLevel);
    }

    public void setRightButtonLoadingDrawableHeight(int height) {
        childView.setImageDrawableHeight(height);
    }
}
