/*
 * Plays one show or hide animation for the tips banner view and is posted by the activity. It
 * first cancels any height animator still on the activity, then runs a height change alongside an
 * alpha and scale animation set. The activity's mTipsHeightAnimator and mTipsAnimationSet fields
 * are the shared state, so a new run, or onDestroy, can cancel what an earlier run started. The
 * fade and scale listeners read isShow and view from this object.
 */
package com.vivo.handoff.setting.set.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;

import com.vivo.handoff.setting.R;

class TipsBannerAnimator implements Runnable {
    final HandOffSettingDetailsActivity activity;
    final boolean isShow;
    final View view;

    TipsBannerAnimator(HandOffSettingDetailsActivity handOffSettingDetailsActivity, boolean showPara, View viewPara) {
        this.activity = handOffSettingDetailsActivity;
        this.isShow = showPara;
        this.view = viewPara;
    }

    /**
     * Runs on each frame of the height animator. It writes the animated int into the layout height
     * and reapplies the params so the view lays out again.
     */
    private static void applyAnimatedHeight(final View view, final ValueAnimator animation) {
        final int value = (Integer) animation.getAnimatedValue();
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = value;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void run() {
        // Stops an earlier height animation and drops its listeners, so it cannot keep writing the
        // view's height while the new one runs.
        if (activity.mTipsHeightAnimator != null) {
            activity.mTipsHeightAnimator.cancel();
            activity.mTipsHeightAnimator.removeAllUpdateListeners();
            activity.mTipsHeightAnimator.removeAllListeners();
            activity.mTipsHeightAnimator = null;
        }
        // Passing false lets each child keep its own interpolator instead of sharing one.
        activity.mTipsAnimationSet = new AnimationSet(false);
        // A show fades in after a 100 ms delay, over 150 ms. A hide fades out at once, with a
        // different curve.
        float alphaFr = isShow ? 0f : 1f;
        float alphTo = isShow ? 1f : 0f;
        long delay = isShow ? 100 : 0;
        Interpolator interpolator = isShow ? new PathInterpolator(0.33f, 0f, 0.67f, 1f) : new PathInterpolator(0.15f, 0.22f, 0.57f, 1f);
        AlphaAnimation alpha = new AlphaAnimation(alphaFr, alphTo);
        alpha.setDuration(150);
        alpha.setInterpolator(interpolator);
        alpha.setStartOffset(delay);
        alpha.setAnimationListener(new FadeAnimationListener(this));

        // Scales 0.9 to 1 on show and back on hide, over 350 ms, about the default top-left pivot.
        // This matches the height duration.
        final float fromScale = isShow ? 0.9f : 1f;
        final float toScale = isShow ? 1f : 0.9f;
        final Interpolator SCALE_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        Animation scale = new ScaleAnimation(fromScale, toScale, fromScale, toScale);
        scale.setDuration(350);
        scale.setInterpolator(SCALE_INTERPOLATOR);
        scale.setAnimationListener(new ScaleAnimationListener(this));
        this.view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Target height is the larger of the measured height and the minimum. Two vertical paddings
        // are added only when the measured height exceeds the minimum. For example, with a minimum
        // of 48, height 60 and padding 8 give 76; height 30 gives 48.
        final int minH = activity.getResources().getDimensionPixelSize(R.dimen.tips_banner_min_height);
        final int padding = view.getMeasuredHeight() > minH ? (activity.getResources().getDimensionPixelSize(R.dimen.tips_vertical_padding) * 2) : 0;
        final int height = Math.max(view.getMeasuredHeight(), minH) + padding;
        activity.logDebug("showTipsBannerAnim measureHeight:%s height:%s", view.getMeasuredHeight(), height);
        // Height runs from 0 to the target on show and from the target to 0 on hide. For example,
        // a target of 76 animates 0 to 76 over 350 ms.
        final int fromHeight = isShow ? 0 : height;
        final int toHeight = isShow ? height : 0;
        Interpolator HEIGHT_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        activity.mTipsHeightAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        activity.mTipsHeightAnimator.setDuration(350);
        activity.mTipsHeightAnimator.setInterpolator(HEIGHT_INTERPOLATOR);
        activity.mTipsHeightAnimator.addUpdateListener(animation -> applyAnimatedHeight(view, animation));
        activity.mTipsHeightAnimator.start();

        // The set starts right after the height animator, so both run together on the same view.
        activity.mTipsAnimationSet.addAnimation(alpha);
        activity.mTipsAnimationSet.addAnimation(scale);
        this.view.startAnimation(activity.mTipsAnimationSet);
    }
}
