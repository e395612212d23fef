/*
 * Keeps the tips banner's visibility in step with the alpha animation that TipsBannerAnimator
 * starts. When a show starts, it makes the animator's view visible. When a hide ends, it sets the
 * view to GONE. Both flags are read from the animator it holds.
 */
package com.vivo.handoff.setting.set.view;

import android.view.View;
import android.view.animation.Animation;

import com.vivo.handoff.core.listener.AnimationListenerAdapter;

class FadeAnimationListener extends AnimationListenerAdapter {

    FadeAnimationListener(TipsBannerAnimator tipsBannerAnimator) {
        this.animator = tipsBannerAnimator;
    }

    private final TipsBannerAnimator animator;

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        if (!animator.isShow) {
            animator.view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
        if (animator.isShow) {
            animator.view.setVisibility(View.VISIBLE);
        }
    }
}
