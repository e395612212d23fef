/*
 * Wraps an animated vector drawable inflated under a given theme, with a factory that prefers the
 * library-backed subclass and falls back to this platform version. The constructor calls the
 * overridable initCustomAnimatedVectorDrawable, so a subclass decides how the drawable is built.
 * setAnimatedCallBack starts the animation and makes it restart each time it ends. In this class
 * clearAnimated and setAnimatorStrokeColorByPathName do nothing; only the subclass acts on them.
 */
package com.torviria.widget.components.progress;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.torviria.core.utils.VLogUtils;
import androidx.annotation.ColorInt;

public class CustomAnimatedVectorDrawableCompat {
    private static final String TAG = "CustomAnimatedVectorDrawableCompat";

    public Drawable mAnimatedVectorDrawable;
    public Context mContext;

    public CustomAnimatedVectorDrawableCompat(Context context, int themeRes, int vectorDrawableRes) {
        this.mContext = context;
        mAnimatedVectorDrawable = initCustomAnimatedVectorDrawable(context,themeRes, vectorDrawableRes);
    }

    public Drawable mutate() {
        // Throws ClassCastException unless the held drawable is a platform AnimatedVectorDrawable;
        // the subclass overrides this method for its own type.
        return (AnimatedVectorDrawable) mAnimatedVectorDrawable.mutate();
    }

    protected Drawable initCustomAnimatedVectorDrawable(Context context, int themeRes, int vectorDrawableRes) {
        ContextThemeWrapper theme = new ContextThemeWrapper(context, themeRes);
        // Mutating gives this drawable its own state, so changes to it do not reach other
        // drawables loaded from the same resource.
        return ((AnimatedVectorDrawable) context.getResources().getDrawable(vectorDrawableRes, theme.getTheme()))
                .mutate();
    }

    public void clearAnimated(Drawable drawable) {

    }
    public Drawable getAnimatedVectorDrawable() {
        return mAnimatedVectorDrawable;
    }

    public void setAnimatedCallBack(Drawable drawable) {
        VLogUtils.d(TAG, "setAnimatedCallBack drawable=" + drawable);
        if (drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable avd = ((AnimatedVectorDrawable) drawable);
            avd.start();
            // Existing callbacks are cleared before registering, so repeated calls leave one
            // restart callback instead of stacking several.
            avd.clearAnimationCallbacks();
            avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    ((AnimatedVectorDrawable)drawable).start();
                }
            });
        }
    }

    public void setAnimatorStrokeColorByPathName(String pathName,
                                                 @ColorInt int color) {

    }

    public static CustomAnimatedVectorDrawableCompat createCustomAnimatedVectorDrawableCompat(Context context, int themeRes, int drawableId) {
        CustomAnimatedVectorDrawableCompat customAnimatedVectorDrawableCompat = null;
        try {
            // Class.forName throws when the library class is absent, and that sends control to the
            // platform fallback. The name check never selects a branch, because a loaded class
            // always has a non-empty name.
            if (!TextUtils.isEmpty(Class.forName("com.torviria.widget.drawable.animated.AnimatedVectorDrawableCompat").getName())) {
                customAnimatedVectorDrawableCompat = new VCustomAnimatedVectorDrawableCompat(context, themeRes, drawableId);
            }
        } catch (Exception e) {
            VLogUtils.e("VCustomAnimatedVectorDrawableCompat createCustomAnimatable2Compat error:" + e);
            try {
                // If the platform class cannot load either, or its constructor throws, the error
                // is logged and null is returned.
                if (!TextUtils.isEmpty(Class.forName("android.graphics.drawable.AnimatedVectorDrawable").getName())) {
                    customAnimatedVectorDrawableCompat = new CustomAnimatedVectorDrawableCompat(context, themeRes, drawableId);
                }
            } catch (Exception ex) {
                VLogUtils.e("CustomAnimatable2Compat createCustomAnimatable2Compat error:" + ex);
            }
        }
        return customAnimatedVectorDrawableCompat;
    }
}
