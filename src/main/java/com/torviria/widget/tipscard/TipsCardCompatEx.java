/*
 * Gives tips card callers a compatibility object on which every operation does nothing: the
 * constructor keeps none of its arguments, each setter discards its input, and each view getter
 * returns null. Because no state is stored, calls may come in any order. A caller that uses a
 * getter's result must still handle null, and nothing set here ever appears on a view.
 */
package com.torviria.widget.tipscard;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.vivo.handoff.core.annotation.ColorValue;

public class TipsCardCompatEx {
    /**
     * Stores neither the context, the attributes nor the parent view group, so later calls have
     * nothing to act on.
     */
    public TipsCardCompatEx(Context context, AttributeSet attrs, int defStyle, ViewGroup self) {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
    }

    public void setCardBackgroundRes(int resId) {
    }

    public void setCardBackgroundDrawable(Drawable drawable) {
    }

    public void setContentTextColor(@ColorValue int color) {
    }

    public void setContentTextSize(float size) {
    }

    public void setContentTextSize(int unit, float size) {
    }

    public void setTitleTextColor(@ColorValue int color) {
    }

    public void setTitleTextSize(float size) {
    }

    public void setTitleTextSize(int unit, float size) {
    }

    public void setPaddingRelative(int start, int top, int end, int bottom) {
    }

    public void setLeftIcon(int resId) {
    }

    public void setCloseButton(int resId) {
    }

    public void setCloseButton(int resId, View.OnClickListener onClickListener) {
    }

    public void setCloseButtonDrawable(Drawable drawable) {
    }

    public void setCloseButtonClick(View.OnClickListener onClickListener) {
    }

    public void setFollowSystemColor(boolean follow) {
    }

    public void setTitleText(String title) {
    }

    public void setTitleText(int resId) {
    }

    public void setContentText(String contentText) {
    }

    public void setContentText(int resId) {
    }

    /**
     * Neither the text, the colour nor the listener is kept, so the listener is never invoked.
     */
    public void setMainButton(String text, @ColorValue int bgColor, View.OnClickListener listener) {
    }

    public void setMainButton(@ColorValue int bgColor) {
    }

    public void setMainButton(String text, View.OnClickListener listener) {
    }

    public void setBottomButtonVisible(boolean visible) {
    }

    public void setSecondaryButton(String text, @ColorValue int bgColor, View.OnClickListener listener) {
    }

    public void setSecondaryButton(@ColorValue int bgColor) {
    }

    public void setSecondaryButton(String text, View.OnClickListener listener) {
    }

    /**
     * Always null, so a chained call such as getTitleView().setText(...) throws
     * NullPointerException.
     */
    public TextView getTitleView() {
        return null;
    }

    public TextView getContentView() {
        return null;
    }

    public ImageView getCloseView() {
        return null;
    }

    public VButton getMainButton() {
        return null;
    }

    public VButton getSecondaryButton() {
        return null;
    }

    /**
     * Starts no animation and never calls the listener, so code that waits for onAnimationEnd
     * before continuing will not proceed.
     */
    public void showTipsCardAnim(View animationTargetView, Animator.AnimatorListener listener) {
    }

    /**
     * Like the show variant, this leaves the target view untouched and never notifies the
     * listener.
     */
    public void hideTipsCardAnim(View animationTargetView, Animator.AnimatorListener listener) {
    }

    public ImageView getLeftIconView() {
        return null;
    }

    public void setCardType(boolean isCard) {
    }

    public LinearLayout getContainerView() {
        return null;
    }

    /**
     * The orientation is dropped, and getContainerView still returns null afterwards.
     */
    public void setOrientation(int orientation) {
    }
}
