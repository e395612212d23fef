/*
 * Static helpers for progress bars: recoloring the looping circular loading drawable through a
 * cache, building the layered horizontal drawable, color alpha math, resource lookups and
 * ROM-version checks. setAnimColor first reaches a VectorDrawable's path targets by reflection on
 * platform internals. If that fails, it rebuilds the drawable through
 * CustomAnimatedVectorDrawableCompat and recolors it by path name. The version predicates share
 * the isOverSeas flag, read once when the class loads, and a merged version from VRomVersionUtils.
 */
package com.torviria.widget.components.progress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.widget.components.R;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import com.vivo.handoff.core.progress.ProgressDrawableUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProgressBarUtil {
    private static final String TAG = ProgressBarUtil.class.getSimpleName();
    /**
     * Keys accepted by getProgressbarColor to choose the progress, secondary progress or
     * background color resource.
     */
    public final static String PROGRESSBAR_COLOR = "progressbar_color";
    public final static String PROGRESSBAR_SECOND_COLOR = "progressbar_second_color";
    public final static String PROGRESSBAR_BACKGROUND_COLOR = "progressbar_background_color";
    // progress值变化时动效时长
    public static final long PROGRESSBAR_SET_VALUE_DURATION = 300L;
    // progress值变化时时间插值器
    public static final PathInterpolator PROGRESSBAR_SET_VALUE_INTERPOLATOR =
            new PathInterpolator(0.2f, 0.15f, 0.3f, 1f);

    /**
     * Set by init and read only by getAppCompatDrawable; it stays null until init runs.
     */
    protected static Context appContext;
    public static boolean isOverSeas;

    static {
        isOverSeas = VReflectionUtils.isOverSeas();
    }

    /**
     * Inflates under a theme wrapper and mutates, so the caller can recolor the result without
     * affecting other users of the resource; the cast throws if the resource is not a platform
     * AnimatedVectorDrawable.
     */
    static AnimatedVectorDrawable setAnimColor(Context context, int themeRes, int drawableRes) {
        ContextThemeWrapper theme = new ContextThemeWrapper(context, themeRes);
        AnimatedVectorDrawable avd = (AnimatedVectorDrawable) context.getResources().getDrawable(drawableRes,
                theme.getTheme()).mutate();
        return avd;
    }

    static VLoadingDrawableCache setAnimColor(Context mContext, VLoadingDrawableCache vLoadingDrawableCache, String[] path, int themeRes,  int circleColor, int pointColor) {
        // A cache whose stored circle and point colors both match is returned as is, with no
        // inflation or recoloring, e.g. a second call with the same two colors gets back the first
        // result.
        if(vLoadingDrawableCache != null && vLoadingDrawableCache.getLoadingCircleColor() ==  circleColor && vLoadingDrawableCache.getLoadingPointColor() ==  pointColor){
            return vLoadingDrawableCache;
        }
        if(vLoadingDrawableCache == null){
            vLoadingDrawableCache = new VLoadingDrawableCache();
        }
        Drawable  mAnimatedVectorDrawable = null;
        // A cached drawable is reused for recoloring; otherwise a nonzero theme selects the
        // color-change drawable, and theme 0 inflates getCircleInIndeterminateDrawable instead.
        if(themeRes != 0){
            if(vLoadingDrawableCache.getDrawableCache() != null ){
                mAnimatedVectorDrawable = vLoadingDrawableCache.getDrawableCache();
            }else{
                mAnimatedVectorDrawable = ProgressBarUtil.setAnimColor(mContext,themeRes, R.drawable.torviria_vprogress_light_change_color_rom13_5);
            }
        }else{
            if(vLoadingDrawableCache.getDrawableCache() != null){
                mAnimatedVectorDrawable = vLoadingDrawableCache.getDrawableCache();
            }else{
                mAnimatedVectorDrawable = ProgressBarUtil.setAnimColor(mContext,themeRes, ProgressBarUtil.getCircleInIndeterminateDrawable());
            }
        }
            try {
                Field mAnimatedVectorStateField = null;
                Field mVectorDrawableField = null;
                Object mAnimatedVectorDrawableState = null;
                VectorDrawable mVectorDrawable = null;
                //反向获取VectorDrawable
                mAnimatedVectorStateField = AnimatedVectorDrawable.class.getDeclaredField("mAnimatedVectorState");
                mAnimatedVectorStateField.setAccessible(true);
                mAnimatedVectorDrawableState = mAnimatedVectorStateField.get(mAnimatedVectorDrawable);
                mVectorDrawableField = mAnimatedVectorDrawableState.getClass().getDeclaredField("mVectorDrawable");
                mVectorDrawableField.setAccessible(true);
                mVectorDrawable = (VectorDrawable) mVectorDrawableField.get(mAnimatedVectorDrawableState);
                Method getTargetByNameMethod = VectorDrawable.class.getDeclaredMethod("getTargetByName", String.class);
                getTargetByNameMethod.setAccessible(true);
                for (int i = 0; i < path.length; i++){
                    Object target = getTargetByNameMethod.invoke(mVectorDrawable, path[i]);
                    Method setStrokeColor = target.getClass().getDeclaredMethod("setStrokeColor", int.class);
                    setStrokeColor.setAccessible(true);
                    // Only the two known path names receive a color, the first the circle color
                    // and the second the point color; other names in path are looked up but left
                    // unchanged.
                    if(TextUtils.equals(path[i],"_R_G_L_1_G_D_0_P_0")){
                        setStrokeColor.invoke(target, circleColor);
                    }else if (TextUtils.equals(path[i],"_R_G_L_0_G_L_0_G_D_0_P_0")){
                        setStrokeColor.invoke(target, pointColor);
                    }
                }
            } catch (Exception e) {
                VLogUtils.d(TAG, "setAnimColor error:" + e);
                try {
                    // Fallback: builds a fresh drawable through the factory and colors it by path
                    // name, which only the library subclass implements; the result, both colors
                    // and the wrapper are cached and returned at once.
                    CustomAnimatedVectorDrawableCompat customAnimatedVectorDrawableCompat = null;
                   if(themeRes != 0){
                       customAnimatedVectorDrawableCompat = CustomAnimatedVectorDrawableCompat.createCustomAnimatedVectorDrawableCompat(mContext,themeRes, R.drawable.torviria_vprogress_light_change_color_rom13_5);
                    }else{
                       customAnimatedVectorDrawableCompat = CustomAnimatedVectorDrawableCompat.createCustomAnimatedVectorDrawableCompat(mContext,themeRes, ProgressBarUtil.getCircleInIndeterminateDrawable());
                   }
                    customAnimatedVectorDrawableCompat.setAnimatorStrokeColorByPathName("_R_G_L_1_G_D_0_P_0", circleColor);
                   customAnimatedVectorDrawableCompat.setAnimatorStrokeColorByPathName("_R_G_L_0_G_L_0_G_D_0_P_0", pointColor);
                    mAnimatedVectorDrawable = customAnimatedVectorDrawableCompat.mutate();
                    vLoadingDrawableCache.setDrawable(mAnimatedVectorDrawable);
                    vLoadingDrawableCache.setLoadingCircleColor(circleColor);
                    vLoadingDrawableCache.setLoadingPointColor(pointColor);
                    vLoadingDrawableCache.setCustomAnimatedVectorDrawableCompat(customAnimatedVectorDrawableCompat);
                    return vLoadingDrawableCache;
                } catch (Exception ex) {
                    // If the fallback fails as well, including when the factory returns null,
                    // control falls through and the drawable chosen above is still stored with the
                    // new colors.
                    VLogUtils.d(TAG, "setAnimColor CustomAnimatedVectorDrawableCompat error:" + ex);
                }
            }
            // Recording the colors here is what lets the early return at the top match on the next
            // call with the same colors.
            vLoadingDrawableCache.setDrawable(mAnimatedVectorDrawable);
            vLoadingDrawableCache.setLoadingCircleColor(circleColor);
            vLoadingDrawableCache.setLoadingPointColor(pointColor);
        return  vLoadingDrawableCache;
    }

    protected static LayerDrawable createCustomHorizontalDrawable(Context mContext, @ColorInt int backgroundColor, @ColorInt int progressColor,
                                                                  @ColorInt int secondProgressColor, int customHeight, boolean isNeedRadius) {
        // A height of zero or less falls back to the standard horizontal bar height from
        // resources.
        if (customHeight <= 0) {
            customHeight = mContext.getResources().getDimensionPixelSize(R.dimen.torviria_vcomponents_vprogressbar_horizontal_height);
        }
        // Width -1 makes createGradientDrawable skip setSize, so customHeight only feeds the
        // corner radius below.
        GradientDrawable backgroundGradientDrawable = createGradientDrawable(-1, customHeight, backgroundColor, 0);
        backgroundGradientDrawable.setColor(backgroundColor);

        // 配置第二进度颜色
        GradientDrawable sencondProgressGradientDrawable = createGradientDrawable(-1, customHeight, secondProgressColor, 0);
        sencondProgressGradientDrawable.setColor(secondProgressColor);
        // Gravity.LEFT with height scale -1 clips only horizontally by level from 0 to 10000, e.g.
        // level 5000 shows the left half of the bar.
        ScaleDrawable sencondProgressDrawable = new ScaleDrawable(sencondProgressGradientDrawable, Gravity.LEFT, 1f, -1);

        GradientDrawable progressGradientDrawable = createGradientDrawable(-1, customHeight, progressColor, 0);
        if (isNeedRadius) {
            // The radius equals the bar height for all three layers; without isNeedRadius the
            // corners keep the radius 0 set in createGradientDrawable.
            backgroundGradientDrawable.setCornerRadius(customHeight);
            sencondProgressGradientDrawable.setCornerRadius(customHeight);
            progressGradientDrawable.setCornerRadius(customHeight);
        }
        ScaleDrawable progressDrawable = new ScaleDrawable(progressGradientDrawable, Gravity.LEFT, 1f, -1);
        Drawable[] layers = {
                backgroundGradientDrawable,
                sencondProgressDrawable,
                progressDrawable
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // ProgressBar finds its layers by these ids, so each id must sit on the matching index of
        // the layers array.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    protected static GradientDrawable createGradientDrawable(int width, int height, int color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A -1 in either dimension leaves the drawable without an intrinsic size.
        if (width != -1 && height != -1) {
            gradientDrawable.setSize(width, height);
        }
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    @ColorInt
    public static int ensureColorHasAlpha(@ColorInt int color) {
        // When all alpha bits are zero the color becomes fully opaque, e.g. 0x00336699 turns into
        // 0xFF336699 and 0 into opaque black, while any nonzero alpha such as 0x80336699 is kept.
        return (color & -16777216) == 0 ? 255 << 24 | color : color;
    }

    public static int setColorAlpha(@ColorInt int color, float alphaPercent) {
        // Scales the current alpha and keeps the RGB bits, e.g. 0xFF336699 with 0.5 gives 255 *
        // 0.5 = 127.5, truncated to 127, so 0x7F336699.
        return (int) (Color.alpha(color) * alphaPercent) << 24 | 16777215 & color;
    }

    @DrawableRes
    public static int getCircleInIndeterminateDrawable() {
        int circleIndeterminateDrawableIdRom13_5 = R.drawable.torviria_vprogress_light_rom13_5;
        int circleIndeterminateDrawableId;
        circleIndeterminateDrawableId = circleIndeterminateDrawableIdRom13_5;
        return circleIndeterminateDrawableId;
    }

    @ColorInt
    public static int getProgressbarColor(Context context, String name) {
        int colorId = 0;
        // Switching on a null name throws NullPointerException; an unknown name is only logged,
        // and colorId 0 is passed on to VResUtils.getColor.
        switch (name) {
            case PROGRESSBAR_COLOR:
                colorId = R.color.torviria_progressbar_horizontal_progress_rom13_5;
                break;

            case PROGRESSBAR_SECOND_COLOR:
                colorId = R.color.torviria_progressbar_horizontal_second_color_rom13_5;
                break;
            case PROGRESSBAR_BACKGROUND_COLOR:
                colorId = R.color.torviria_progressbar_horizontal_background_rom13_5;
                break;
            default:
                VLogUtils.d(TAG, " getProgressbarColor typ param error");
        }
        return VResUtils.getColor(context, colorId);
    }

    public static Drawable getAppCompatDrawable(Context context, @DrawableRes int drawableId) {
        // A context stored by init takes priority over the argument; null is returned only when
        // both are null.
        if (appContext != null) {
            return ProgressDrawableUtils.getDrawable(appContext, drawableId);
        } else if (context != null) {
            return ProgressDrawableUtils.getDrawable(context, drawableId);
        } else {
            return null;
        }
    }

    public static boolean isDomesticGreaterOS2(Context context) {
        // Domestic with merged version at least 13.0; the predicates below compare the same
        // version against 13.0, 14.0 or 15.0 at home and 6.0 overseas.
        return !isOverSeas && VRomVersionUtils.getMergedRomVersion(context) >= 13.0f;
    }

    /**
     * 高于系统OS4版本
     */
    public static boolean isDomesticGreaterOS4(Context context) {
        return !isOverSeas && VRomVersionUtils.getMergedRomVersion(context) > 14.0f;
    }

    public static boolean isOverseasVos7(Context context) {
        return isOverSeas && VRomVersionUtils.getMergedRomVersion(context) > 6.0f;
    }

    /**
     * 是否是OS6版本
     */
    public static boolean isOs6(Context context) {
        return isOverseasVos7(context) || isDomesticOS6(context);
    }

    /**
     * 低于系统OS6版本
     */
    public static boolean isDomesticLessOS6(Context context) {
        return !isOverSeas && VRomVersionUtils.getMergedRomVersion(context) <= 15.0f;
    }

    /**
     * 是否是OS6版本
     */
    public static boolean isDomesticOS6(Context context) {
        return !isOverSeas && VRomVersionUtils.getMergedRomVersion(context) > 15.0f;
    }

    /**
     * 是否是OS5版本
     */
    public static boolean isDomesticOS5(Context context) {
        // True only for a domestic version above 14.0 and at most 15.0, e.g. 14.5 or 15.0, but not
        // 14.0 or 15.5.
        return isDomesticGreaterOS4(context) && isDomesticLessOS6(context);
    }

    /**
     * 是否新版环形进度条样式
     */
    public static boolean isNewCircleLoadingDrawable(Context context) {
        // Domestic from 13.0 upward, or overseas above 6.0.
        return isDomesticGreaterOS2(context) || isOverseasVos7(context);
    }

    /**
     * 低于系统OS3版本
     */
    public static boolean isDomesticLessThanOS3(Context context) {
        return !isOverSeas && VRomVersionUtils.getMergedRomVersion(context) < 13.0f;
    }

    /**
     * 是否是圆角风格
     */
    public static boolean isNeedRadius(Context mContext) {
        // Overseas above 6.0 or domestic above 14.0, so a domestic 14.0 gets square corners.
        return isOverseasVos7(mContext) || isDomesticGreaterOS4(mContext);
    }

    public static int getTrackCornerRadius(Context mContext, boolean mDrawDotsEnabled) {
        int trackCornerRadius = 0;
        // Enabled dots force the resource radius even when isNeedRadius is false; otherwise the
        // radius stays 0.
        if (isNeedRadius(mContext) || mDrawDotsEnabled) {
            trackCornerRadius = VResUtils
                    .getDimensionPixelSize(mContext, R.dimen.torviria_progress_mtrl_progress_track_trackcorner_radius);
        }
        return trackCornerRadius;
    }

    /**
     * 记录Application的context
     */
    public static void init(Context application) {
        // The context is held in a static field for the life of the process and used by
        // getAppCompatDrawable from then on.
        appContext = application;
    }

}
