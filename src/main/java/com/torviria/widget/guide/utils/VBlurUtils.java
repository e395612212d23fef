/*
 * Builds a dimmed background bitmap and shows it through a BlurRenderView that each instance adds
 * full-size to a root ViewGroup. The bitmap can come from a view's drawing cache, an activity's
 * decor view, a hidden-API capture of the display, or a bundled drawable. The constructor creates
 * the view and its RenderScript blur script. The caller then supplies a bitmap with setBitmap,
 * calls startBlur, and starts the animators returned by startBlurAnima and dissMissBlur, which
 * only fade the view's alpha. When the dismiss animation ends, recycleRes releases everything. The
 * mask color, saturation and ready listener are static, so every instance and every static capture
 * method shares them.
 */
package com.torviria.widget.guide.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayAddress;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.torviria.widget.guide.R;
import com.vivo.common.blur.BlurRenderView;
import com.vivo.handoff.core.annotation.ColorValue;
import com.vivo.handoff.core.animation.Interpolators;

import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 通用毛玻璃背景实现
 */
public class VBlurUtils {

    /**
     * Crops the view's drawing cache below the status bar, taking the top of the visible window
     * frame as that bar's height: with height 2400 and a frame top of 96, the crop starts at y 96
     * and is 2304 pixels tall. The width and height must fit inside the cache, or createBitmap
     * throws. The bitmap is then drawn onto itself through a fixed 1.2 saturation filter and
     * covered with the mask color resource. Without a cache, a blank ARGB_8888 bitmap the size of
     * the view gets the same steps.
     */
    public static Bitmap getBlurBitmap(Context context, View view, int width, int height) {
        Bitmap bitmap;
        mMaskColor = context.getResources().getColor(R.color.torviria_guide_maskcolor);
        Log.e("testBlur", "mMaskColor:" + Integer.toHexString(mMaskColor));
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height - statusBarHeight);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(1.2f);
            paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.drawColor(context.getResources().getColor(R.color.torviria_guide_maskcolor));
        } else {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(1.2f);
            paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.drawColor(context.getResources().getColor(R.color.torviria_guide_maskcolor));
        }
        // This runs only after the crop has been taken, because createBitmap reads from the cache.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Captures the whole physical display by reflection. The display's physical address gives an
     * id, the id gives a SurfaceControl token, and captureDisplay renders width by height pixels
     * with nothing excluded. A copy is saturated by mSaturation and covered with the mask color
     * resource. A reflection failure or a null capture falls back to getDefaultBitmap, which can
     * itself return null.
     */
    public static Bitmap getBlurBitmap(Context context, View view, Display display, int width, int height) {
        Bitmap displayBitmap = null;
        String[] exclude = {};
        mMaskColor = context.getResources().getColor(R.color.torviria_guide_maskcolor);
        try {
            // Capture the physical display through hidden Display/SurfaceControl APIs
            Method method$Display$getAddress = Display.class.getDeclaredMethod("getAddress");
            method$Display$getAddress.setAccessible(true);
            // A display whose address is not physical makes this cast throw, and the catch below
            // then leads to the default bitmap.
            DisplayAddress.Physical displayAddress = (DisplayAddress.Physical) method$Display$getAddress.invoke(display);

            Method method$displayAddress$getPhysicalDisplayId = DisplayAddress.Physical.class.getDeclaredMethod("getPhysicalDisplayId");
            method$displayAddress$getPhysicalDisplayId.setAccessible(true);
            long physicalDisplayId = (long) method$displayAddress$getPhysicalDisplayId.invoke(displayAddress);

            Method method$getPhysicalDisplayToken = SurfaceControl.class.getDeclaredMethod("getPhysicalDisplayToken", long.class);
            method$getPhysicalDisplayToken.setAccessible(true);
            // The receiver is null because the token lookup is invoked as a static method.
            IBinder token = (IBinder) method$getPhysicalDisplayToken.invoke(null, physicalDisplayId);

            Method method$captureDisplay = SurfaceControl.class.getDeclaredMethod("captureDisplay", IBinder.class, int.class, int.class, String[].class, boolean.class, boolean.class);
            method$captureDisplay.setAccessible(true);
            displayBitmap = (Bitmap) method$captureDisplay.invoke(null, token, width, height, exclude, false, true);
            if (displayBitmap != null) {
                // The capture is copied into a mutable bitmap because a Canvas can only draw into
                // a mutable one.
                Bitmap bitmap = displayBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                ColorMatrix saturationMatrix = new ColorMatrix();
                saturationMatrix.setSaturation(mSaturation);
                paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
                // Drawing the bitmap onto its own canvas applies the saturation filter in place,
                // before the mask color is laid over it.
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.drawColor(context.getResources().getColor(R.color.torviria_guide_maskcolor));
                VLogUtils.d("getBlurBitmap:" + mMaskColor);
                return bitmap;
            }
        } catch (Exception e) {
            VLogUtils.e("getBlurBitmap error:" + e);
        }
        if (displayBitmap == null) {
            VLogUtils.e("getBlurBitmap-display-bitmap:" + displayBitmap);
            Bitmap defaultBitmap = getDefaultBitmap(context);
            return defaultBitmap;
        }

        // Reached only when the capture succeeded but a later step threw, so the raw capture is
        // returned with no filter and no mask.
        return displayBitmap;

    }

    /**
     * Returns null for a null activity. Otherwise it crops the decor view's cache from the
     * status-bar height, using the default display's metrics for size. It then draws the decor
     * view into the crop and covers it with mMaskColor, just reloaded from the resource. No
     * saturation filter is used on this path.
     */
    public static Bitmap getBlurBitmap(Activity mAct) {
        if (mAct == null) {
            return null;
        }
        mMaskColor = mAct.getResources().getColor(R.color.torviria_guide_maskcolor);
        Bitmap bitmap = null;
        View view = mAct.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        WindowManager manager = mAct.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height - statusBarHeight);
            Canvas canvas = new Canvas(bitmap);
            // Shifting the canvas up by the bar height lines up view.draw with the crop: with a
            // 96-pixel bar, decor row 96 lands on bitmap row 0.
            canvas.translate(0, -statusBarHeight);
            view.draw(canvas);
            canvas.drawColor(mMaskColor);
        } else {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            canvas.drawColor(mMaskColor);
        }
        if (bitmap == null) {
            VLogUtils.e("getBlurBitmap-activity-bitmap:" + bitmap);
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }


    /**
     * Creating an instance adds the full-size blur view to rootWidget at once and allocates
     * RenderScript objects, which are held until recycleRes.
     */
    public VBlurUtils(ViewGroup rootWidget, Context context) {
        mrootWidget = rootWidget;
        mContext = context;
        initStationaryBlur();

    }

    /**
     * Decodes the bundled default drawable, copies it into a mutable ARGB_8888 bitmap, applies a
     * fixed 1.2 saturation and covers it with the mask color. Any exception is logged and gives
     * null; a null decode makes copy throw and ends the same way. The finally block closes the
     * stream on every path.
     */
    public static Bitmap getDefaultBitmap(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.drawable.defaultblur);
        Bitmap bm = null;
        try {
            mMaskColor = context.getResources().getColor(R.color.torviria_guide_maskcolor);
            bm = BitmapFactory.decodeStream(inputStream);
            bm = bm.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bm);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(1.2f);
            paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
            canvas.drawBitmap(bm, 0, 0, paint);
            canvas.drawColor(mMaskColor);
        } catch (Exception e) {
            VLogUtils.e(" decodeStream.error--" + e);
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e2) {
                Log.e("decodeStream", "e2:" + e2);
            }
        }
        return bm;
    }

    /**
     * Only the display-capture getBlurBitmap reads this value; the other paths use a fixed 1.2. A
     * value of 1 leaves colors unchanged, and values above 1 strengthen them.
     */
    public static void setBitmapSaturation(float saturation) {
        mSaturation = saturation;

    }

    /**
     * A single static listener serves all instances, and each call replaces the previous one.
     * RenderListener.onRenderReady invokes it.
     */
    public static void setBlurReadListener(BlurReadyListener blurReadyListener) {
        mBlurReadyListener = blurReadyListener;

    }

    /**
     * Returns null once the blur view has been released. The animator is returned unstarted, so
     * the caller must start it. It runs from 1 to 0 over 250 ms, and its end listener calls
     * recycleRes, after which blurRenderView is null. It shares the mAlphaAnimator field with
     * startBlurAnima.
     */
    public ValueAnimator dissMissBlur() {
        if (null == blurRenderView) {
            return null;
        }
        mAlphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        mAlphaAnimator.setInterpolator(mBlurInterpolator);
        mAlphaAnimator.setDuration(mDismissInteraval);
        mAlphaAnimator.addUpdateListener(mBlurDissListener);
        mAlphaAnimator.addListener(mDismissListener);
        VLogUtils.d("dissMissBlur execute");
        return mAlphaAnimator;
    }

    /**
     * The blur view is detached and released first, then the script, then the RenderScript context the script
     * was created from. Each field is nulled, so a second call does nothing. The bitmap given to
     * setBitmap is recycled here, so callers must not use it afterwards.
     */
    public void recycleRes() {
        if (blurRenderView != null) {
            mrootWidget.removeView(blurRenderView);
            blurRenderView.release();
            VLogUtils.d("blurRenderView release--");
            blurRenderView = null;
        }
        if (mBlurScript != null) {
            mBlurScript.destroy();
            VLogUtils.d("mBlurScript.destroy--");
            mBlurScript = null;
        }
        if (mRenderScript != null) {
            mRenderScript.destroy();
            VLogUtils.d("mRenderScript.destroy--");
            mRenderScript = null;
        }
        // The isRecycled check lets this step pass over a bitmap the caller has already recycled.
        if (mStaionaryBitmap != null && !mStaionaryBitmap.isRecycled()) {
            mStaionaryBitmap.recycle();
            VLogUtils.d(" mStaionaryBitmap.recycle--");
            mStaionaryBitmap = null;
        }
    }

    /**
     * Kept by reference and read by startBlur, which only logs and skips rendering if no bitmap
     * was set.
     */
    public void setBitmap(Bitmap bitmap) {
        mStaionaryBitmap = bitmap;
    }

    /**
     * Applied to the view only inside startBlur, so a change made after startBlur takes effect
     * only when startBlur runs again.
     */
    public void setBlurBright(float curbright) {
        BLUR_MIN_BRIGHT = curbright;
    }

    /**
     * Shared by all instances, but every capture method, getDefaultBitmap and each new instance
     * reload it from the color resource.
     */
    public void setBlurMaskColor(@ColorValue int maskColor) {
        mMaskColor = maskColor;
        VLogUtils.d("setBlurMaskColor:" + mMaskColor);
    }

    /**
     * Scale ratio passed with the bitmap to setRenderSource in startBlur.
     */
    public void setBlurRadio(float radio) {
        CUR_BLUR_SCALE_SMALL_RATIO = radio;
    }

    /**
     * Uses blurRenderView without a null check, so it must run before recycleRes. It makes the
     * view visible at startAlpha, which is 0 by default, so the view stays unseen until the
     * startBlurAnima animator raises alpha. It hands over the bitmap and resumes rendering only
     * when setBitmap supplied one.
     */
    public void startBlur() {
        blurRenderView.setVisibility(View.VISIBLE);
        blurRenderView.setAlpha(startAlpha);
        blurRenderView.setBright(BLUR_MIN_BRIGHT, 0);
        blurRenderView.setBlurRadius(CUR_BLUR_RADIUS_DYNAMIC);
        if (null != mStaionaryBitmap) {
            blurRenderView.setRenderSource(mStaionaryBitmap, mStaionaryBitmap.getWidth(), mStaionaryBitmap.getHeight(), CUR_BLUR_SCALE_SMALL_RATIO);
            blurRenderView.onResume();
            VLogUtils.d("startBlur--- blurRenderView.onResume");
        } else {
            VLogUtils.e("startBlur--- mStaionaryBitmap=null--return");
        }
    }

    /**
     * Returned unstarted. It runs from 0 to 1 over 300 ms on the shared interpolator and raises
     * alpha from startAlpha to 1. It overwrites mAlphaAnimator.
     */
    public ValueAnimator startBlurAnima() {
        mAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAlphaAnimator.setInterpolator(mBlurInterpolator);
        mAlphaAnimator.setDuration(mShowInteraval);
        mAlphaAnimator.addUpdateListener(mBlurUpdateListener);
        VLogUtils.d("startBlurAnima execute");
        return mAlphaAnimator;
    }

    /**
     * The RenderScript context must exist before the U8_4 element and the blur script are built
     * from it. Both are given to the view only after create.
     */
    private void initStationaryBlur() {
        mMaskColor = mContext.getResources().getColor(R.color.torviria_guide_maskcolor);
        blurRenderView = new BlurRenderView(mContext, null);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-1, -1);
        mrootWidget.addView(blurRenderView, param);
        mRenderScript = RenderScript.create(mContext);
        mBlurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
        mRenderListener = new RenderListener();
        if (null != blurRenderView) {
            blurRenderView.setRenderListener(mRenderListener);
            blurRenderView.create();
            blurRenderView.setRenderScript(mRenderScript, mBlurScript);
            VLogUtils.d("blurRenderView create--success");
        }
    }

    /**
     * After setting the radius, passes render readiness on to the static BlurReadyListener when
     * one is set. It also snaps alpha to fully hidden or fully shown as the radius changes.
     */
    private class RenderListener implements BlurRenderView.OnRenderListener {
        @Override
        public void onRenderReady() {
            VLogUtils.d("onRenderReady begin execute");
            blurRenderView.setBlurRadius(CUR_BLUR_RADIUS_DYNAMIC);
            if (mBlurReadyListener != null) {
                mBlurReadyListener.onblurReady();
            }
            Log.e("TestBlur", " mBlurReadyListener.onblurReady() execute");
        }

        @Override
        public void onBlurRadiusChanged(int current) {
            VLogUtils.d("onRenderReady onBlurRadiusChanged" + current);
            if (null == blurRenderView) {
                return;
            }
            float alpha = blurRenderView.getAlpha();
            // A radius of 0 or less hides the view. Any positive radius, such as 1, forces alpha
            // to 1 whatever alpha an animation had set.
            if (current <= 0) {
                if (alpha != 0) {
                    blurRenderView.setAlpha(0f);
                }
                return;
            }
            if (alpha != 1) {
                blurRenderView.setAlpha(1f);
            }
        }

        @Override
        public void onFirstFrameFinished() {
        }
    }


    /**
     * Implemented by callers that need to know when the blur renderer is ready; onRenderReady
     * calls it.
     */
    public interface BlurReadyListener {
        void onblurReady();
    }

    /**
     * Fade lengths in milliseconds: 250 for dismissing, 300 for showing.
     */
    private static final int mDismissInteraval = 250;
    private static final int mShowInteraval = 300;
    /**
     * 页面背景蒙层颜色 - 对应原生主题色黑色0，透明度200/1000
     **/
    @ColorValue
    private static int mMaskColor = 855638016;
    private static float mSaturation = 1.2f;
    private ViewGroup mrootWidget;
    private Context mContext;
    private BlurRenderView blurRenderView;
    private RenderScript mRenderScript = null;
    private ScriptIntrinsicBlur mBlurScript = null;
    private RenderListener mRenderListener = null;
    private static BlurReadyListener mBlurReadyListener;
    private int MIN_BLUR_RADIUS = 0;
    private Bitmap mStaionaryBitmap;
    private ValueAnimator mAlphaAnimator;
    /**
     * 固定模糊使用的最大模糊半径
     **/
    private int CUR_BLUR_RADIUS_DYNAMIC = 25;
    private float CUR_BLUR_SCALE_SMALL_RATIO = 0.2f;
    /**
     * 控制模糊内容的亮度--这里只是降低图片(模糊区域)的亮度，整体的亮再加上遮罩
     **/
    private float BLUR_MIN_BRIGHT = 0.75f;
    /**
     * 毛玻璃开始显示时的alpha，取值：0-1
     **/
    private float startAlpha = 0.0f;

    /**
     * Both fade animators share this curve.
     */
    private final Interpolator mBlurInterpolator = Interpolators.cubicBezier(0.25f, 0.1f, 0.25f, 1f);

    /**
     * Only onAnimationEnd acts: it frees the blur view, scripts and bitmap when the dismiss fade
     * finishes.
     */
    private Animator.AnimatorListener mDismissListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator arg0) {
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            recycleRes();
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
        }
    };

    private ValueAnimator.AnimatorUpdateListener mBlurDissListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            float radius = MIN_BLUR_RADIUS + ((MIN_BLUR_RADIUS - CUR_BLUR_RADIUS_DYNAMIC) * value);
            // The value falls from 1 to 0, so alpha goes from 1 down to startAlpha: with
            // startAlpha 0 and value 0.3, alpha is 0.3.
            float alpha = startAlpha + (1 - startAlpha) * value;
            // Guards frames that arrive after recycleRes has nulled the view.
            if (blurRenderView != null) {
                blurRenderView.setAlpha(alpha);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener mBlurUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            float radius = MIN_BLUR_RADIUS + ((CUR_BLUR_RADIUS_DYNAMIC - MIN_BLUR_RADIUS) * value);
            // The value rises from 0 to 1: with startAlpha 0.2 and value 0.5, alpha is 0.2 + 0.8 ×
            // 0.5 = 0.6.
            float alpha = startAlpha + (1 - startAlpha) * value;
            if (blurRenderView != null) {
                blurRenderView.setAlpha(alpha);
            }
        }
    };


}
