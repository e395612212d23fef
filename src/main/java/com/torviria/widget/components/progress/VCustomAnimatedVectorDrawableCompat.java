/*
 * Subclass built by CustomAnimatedVectorDrawableCompat's factory when the library
 * AnimatedVectorDrawableCompat class loads; it inflates through that class and fills in the hooks
 * the base class leaves empty. Its recoloring by path name is what the fallback in
 * ProgressBarUtil.setAnimColor depends on, and clearAnimated undoes the restart loop that
 * setAnimatedCallBack sets up.
 */
package com.torviria.widget.components.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.torviria.core.utils.VLogUtils;
import com.torviria.widget.drawable.animated.Animatable2Compat;
import com.torviria.widget.drawable.animated.AnimatedVectorDrawableCompat;
import androidx.annotation.ColorInt;

class VCustomAnimatedVectorDrawableCompat extends CustomAnimatedVectorDrawableCompat{
    private static final String TAG = "VCustomAnimatedVectorDrawableCompat";
    public VCustomAnimatedVectorDrawableCompat(Context context, int themeRes, int vectorDrawableRes) {
        super(context, themeRes,vectorDrawableRes);
    }

    /**
     * Called from the base constructor, so it runs before this class's own constructor body; it
     * inflates through AnimatedVectorDrawableCompat.create under the themed context.
     */
    protected Drawable initCustomAnimatedVectorDrawable(Context context, int themeRes, int vectorDrawableRes) {
        ContextThemeWrapper theme = new ContextThemeWrapper(context, themeRes);
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(theme, vectorDrawableRes);
        AnimatedVectorDrawableCompat avd = (AnimatedVectorDrawableCompat) animatedVectorDrawableCompat.mutate();
        return avd;
    }

    public Drawable mutate() {
        // Throws ClassCastException if the held drawable is not the library type.
        AnimatedVectorDrawableCompat avd = ((AnimatedVectorDrawableCompat) mAnimatedVectorDrawable.mutate());
        return avd;
    }

    public void setAnimatedCallBack(Drawable drawable) {
        VLogUtils.d(TAG, "setAnimatedCallBack drawable=" + drawable);
        if (drawable instanceof AnimatedVectorDrawableCompat) {
           AnimatedVectorDrawableCompat avd = ((AnimatedVectorDrawableCompat) drawable);
            avd.start();
            // Callbacks are cleared before the restart callback is added, so repeated calls keep a
            // single loop.
            avd.clearAnimationCallbacks();
            Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    ((AnimatedVectorDrawableCompat)drawable).start();
                    VLogUtils.d(TAG, "onAnimationEnd drawable=" + drawable);
                }
            };
            if (drawable != null) {
                ((AnimatedVectorDrawableCompat) drawable).registerAnimationCallback(animationCallback);
            }
        }
    }

    public void clearAnimated(Drawable drawable) {
        if(drawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat avd = ((AnimatedVectorDrawableCompat) drawable);
            // Stops the animation and drops the restart callback that setAnimatedCallBack
            // registered.
            avd.stop();
            avd.clearAnimationCallbacks();
        }
    }

    public void setAnimatorStrokeColorByPathName(String pathName,
                                                 @ColorInt int color) {
        Drawable mAnimatedVectorDrawableCompat = mAnimatedVectorDrawable;
        // Does nothing when the held drawable is null or not the library type.
        if(mAnimatedVectorDrawableCompat != null && mAnimatedVectorDrawableCompat instanceof AnimatedVectorDrawableCompat){
            ((AnimatedVectorDrawableCompat) mAnimatedVectorDrawableCompat).setAnimatorStrokeColorByPathName(pathName, color);
        }
    }
}
