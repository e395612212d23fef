/*
 * Renders a blurred, tinted cover bitmap as ambient light and cross-fades between covers.
 * showMusicImageBackground caches the bitmap by key, puts it on the show layer and fades it in
 * under animator id 1. hideMusicImageBackground moves the keyed bitmap to the hide layer, fades it
 * out under id 2 and drops the cache entry when that fade ends. Both layers share one color
 * filter, one mesh and one blur renderer, and setColorParams and event 4010 can retune them.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Trace;
import android.view.animation.PathInterpolator;

import com.vivo.handoff.core.animation.FloatAnimator;
import com.vivo.handoff.core.view.AbsWebView;
import com.vivo.handoff.core.feature.AmbientSupport;
import com.vivo.handoff.core.blur.BlurEffects;
import com.vivo.handoff.core.util.Logger;

import java.util.HashMap;

public class ImageAmbientLightEffect extends AbsWebView {

    /**
     * 13 rows of 13 points; the scaling loop reads 2 * 169 = 338 floats from meshPoints, so the
     * two must stay in step.
     */
    private static final int MESH_POINT_COUNT = 169;
    // Normalized 13x13 mesh as (x, y) pairs, scaled to the bitmap size on first use
    private float[] meshPoints = new float[]{
            0.000f, 0.000f, 0.083f,0.000f, 0.167f, 0.000f, 0.250f, 0.000f,0.333f, 0.000f,0.417f, 0.000f,0.500f, 0.000f,0.583f, 0.000f, 0.667f, 0.000f, 0.750f, 0.000f, 0.833f, 0.000f, 0.917f, 0.000f, 1.000f, 0.000f,
            0.000f, 0.083f, 0.127f, 0.083f, 0.238f, 0.091f, 0.336f, 0.105f, 0.423f, 0.122f, 0.500f, 0.139f, 0.571f, 0.155f, 0.639f, 0.167f, 0.705f, 0.172f, 0.772f, 0.169f, 0.842f, 0.154f, 0.917f, 0.127f, 1.000f, 0.083f,
            0.000f, 0.167f, 0.155f, 0.159f, 0.283f, 0.167f, 0.387f, 0.186f, 0.472f, 0.212f, 0.543f, 0.242f, 0.604f, 0.270f, 0.659f, 0.293f, 0.713f, 0.305f, 0.769f, 0.304f, 0.833f, 0.282f, 0.908f, 0.238f, 1.000f, 0.167f,
            0.000f, 0.250f, 0.169f, 0.229f, 0.303f, 0.230f, 0.408f, 0.250f, 0.489f, 0.281f, 0.553f, 0.318f, 0.606f, 0.355f, 0.651f, 0.386f, 0.698f, 0.406f, 0.750f, 0.408f, 0.814f, 0.386f, 0.895f, 0.336f, 1.000f, 0.250f,
            0.000f, 0.333f, 0.172f, 0.295f, 0.305f, 0.286f, 0.406f, 0.302f, 0.482f, 0.333f, 0.538f, 0.374f, 0.583f, 0.417f, 0.624f, 0.454f, 0.666f, 0.481f, 0.719f, 0.489f, 0.787f, 0.471f, 0.878f, 0.423f, 1.000f, 0.333f,
            0.000f, 0.417f, 0.167f, 0.361f, 0.293f, 0.340f, 0.385f, 0.349f, 0.454f, 0.376f, 0.504f, 0.416f, 0.545f, 0.461f, 0.583f, 0.505f, 0.626f, 0.538f, 0.681f, 0.553f, 0.757f, 0.543f, 0.861f, 0.501f, 1.000f, 0.417f,
            0.000f, 0.500f, 0.154f, 0.429f, 0.271f, 0.396f, 0.356f, 0.395f, 0.417f, 0.417f, 0.462f, 0.454f, 0.501f, 0.500f, 0.538f, 0.546f, 0.584f, 0.583f, 0.644f, 0.605f, 0.729f, 0.604f, 0.846f, 0.572f, 1.000f, 0.500f,
            0.000f, 0.583f, 0.139f, 0.499f, 0.242f, 0.457f, 0.318f, 0.447f, 0.374f, 0.462f, 0.417f, 0.495f, 0.455f, 0.538f, 0.495f, 0.584f, 0.545f, 0.624f, 0.614f, 0.665f, 0.707f, 0.659f, 0.833f, 0.639f, 1.000f, 0.583f,
            0.000f, 0.667f, 0.120f, 0.577f, 0.213f, 0.528f, 0.281f, 0.511f, 0.334f, 0.519f, 0.377f, 0.545f, 0.417f, 0.584f, 0.462f, 0.626f, 0.519f, 0.667f, 0.594f, 0.698f, 0.695f, 0.713f, 0.828f, 0.705f, 1.000f, 0.667f,
            0.000f, 0.750f, 0.105f, 0.665f, 0.1853f, 0.6137f, 0.250f, 0.592f, 0.3023f, 0.5933f, 0.348f, 0.6133f, 0.3947f, 0.644f, 0.446f, 0.6813f, 0.5107f, 0.7187f, 0.5917f, 0.7503f, 0.6963f, 0.769f, 0.831f, 0.7717f, 1.000f, 0.750f,
            0.000f, 0.833f, 0.091f, 0.762f, 0.167f, 0.717f, 0.231f, 0.697f, 0.287f, 0.694f, 0.341f, 0.706f, 0.396f, 0.728f, 0.457f, 0.757f, 0.528f, 0.787f, 0.613f, 0.813f, 0.717f, 0.833f, 0.844f, 0.841f, 1.000f, 0.833f,
            0.000f, 0.917f, 0.084f, 0.873f, 0.158f, 0.845f, 0.228f, 0.830f, 0.296f, 0.827f, 0.361f, 0.834f, 0.429f, 0.845f, 0.500f, 0.861f, 0.578f, 0.879f, 0.664f, 0.895f, 0.761f, 0.909f, 0.873f, 0.917f, 1.000f, 0.917f,
            0.000f, 1.000f, 0.083f, 1.000f, 0.167f, 1.000f, 0.250f, 1.000f, 0.333f, 1.000f, 0.417f, 1.000f, 0.500f, 1.000f, 0.583f, 1.000f, 0.667f, 1.000f, 0.750f, 1.000f, 0.833f, 1.000f, 0.917f, 1.000f, 1.000f, 1.000f
    };
    /**
     * Both layers live in one blur renderer: showEffect carries the incoming bitmap and fades in,
     * and hideEffect carries the outgoing one and fades out.
     */
    private BlurEffects.PaintLayer showEffect;
    private BlurEffects.PaintLayer hideEffect;
    private BlurEffects.BlurRenderer blurRenderer;
    private ColorMatrixColorFilter colorFilter;
    private Paint showPaint;
    private Paint hidePaint;
    private ColorMatrix colorMatrix;
    private FloatAnimator animator;
    private int blurRatio = 80;
    private int showAlpha = 0;
    /**
     * Peak Paint alpha, in the 0 to 255 range, that both fades scale by progress.
     */
    private float maxAlpha = 72.0f;
    private int hideAlpha = (int)maxAlpha;
    private Context context;
    /**
     * Set by the first non-null bitmap; it guards the in-place mesh scaling and the single
     * registration of the fade-in animator.
     */
    private boolean initialized;
    private float blurRadius = 4;
    /**
     * Last view size, reused to size a renderer that onEvent rebuilds.
     */
    private int width;
    private int height;
    private static final int BLUR_RADIUS_X = 12;
    private static final int BLUR_RADIUS_Y = 12;
    private float offsetX;
    private float offsetY;
    private Object oldKey;
    private Object currentKey;
    private int animationDuration = 350;
    private static final String TAG = "ImageAmbientLightEffect";
    /**
     * Maps each key to its bitmap, so a later hide with the same key can fade that bitmap out;
     * entries are removed only when a hide fade ends.
     */
    private HashMap<Object, Bitmap> bitmapCache = new HashMap<>();
    public ImageAmbientLightEffect(Context context) {
        super(context);
        this.context = context;
        // Each matrix change is followed by a new ColorMatrixColorFilter set on both paints, so
        // the two layers always share one tint.
        colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.4f);
        colorMatrix.setScale(1.5f, 1.5f, 1.5f, 1.f);
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        showPaint = new Paint();
        hidePaint = new Paint();
        showPaint.setColorFilter(colorFilter);
        hidePaint.setColorFilter(colorFilter);
        showEffect = new BlurEffects.PaintLayer(showPaint);
        hideEffect = new BlurEffects.PaintLayer(hidePaint);
        blurRenderer = new BlurEffects.BlurRenderer(blurRadius, blurRatio);
        blurRenderer.addLayer(hideEffect);
        blurRenderer.addLayer(showEffect);
        addEffect(blurRenderer);
    }
    /**
     * Scales the normalized mesh to bitmap pixels in place: point (0.5, 0.5) on a 300x200 bitmap
     * becomes (150, 100). A second call would rescale values that are already in pixels, which the
     * initialized flag prevents; a null bitmap returns before the flag is set.
     */
    private void initBlurWithBitmap(android.graphics.Bitmap mBitmap) {
        if (mBitmap == null) {
            Logger.info(TAG, "mBitmap  is null");
            return;
        }
        initialized = true;
        Logger.info(TAG, "mBitmap -> " + mBitmap.getWidth() + "x" + mBitmap.getHeight());
        for (int i = 0, etc = MESH_POINT_COUNT; i < etc; i++) {
            meshPoints[i * 2] *= mBitmap.getWidth();
            meshPoints[i * 2 + 1] *= mBitmap.getHeight();
        }
        showEffect.setBlurRadiusX(BLUR_RADIUS_X);
        hideEffect.setBlurRadiusX(BLUR_RADIUS_X);
        showEffect.setBlurRadiusY(BLUR_RADIUS_Y);
        hideEffect.setBlurRadiusY(BLUR_RADIUS_Y);
        showEffect.setMeshPoints(meshPoints);
        hideEffect.setMeshPoints(meshPoints);
        initBlur(blurRatio);
    }
    private void initBlur(float mRenderRatio) {
        Logger.info(TAG, "initBlur ratio:" + mRenderRatio);
    }
    /**
     * Maps progress 0..1 to maxAlpha..0. With maxAlpha 72 at progress 0.25 this gives (int)(72 *
     * 0.75) = 54, and the int cast truncates.
     */
    private void updateHideAlpha(float progress) {
        hideAlpha = (int)(maxAlpha * (1.0f - progress));
        hidePaint.setAlpha( hideAlpha );
    }
    /**
     * Maps progress 0..1 to 0..maxAlpha, so maxAlpha 72 at progress 0.5 gives 36.
     */
    private void updateShowAlpha(float progress) {
        showAlpha = (int)(maxAlpha * progress);
        showPaint.setAlpha( showAlpha );
    }
    /**
     * Ends a hide: forgets the key's bitmap, empties the hide layer and unregisters this fade from
     * id 2.
     */
    private void onHideAnimationEnd(Object key) {
        Logger.info(TAG, "hideMusicImageBackground onAnimationEnd remove key=" + key );
        bitmapCache.remove(key);
        hideEffect.setBitmap( null );
        removeAnimator(2, animator );
    }
    /**
     * A null key is logged and ignored, while a key with no cache entry puts a null bitmap on the
     * hide layer. The show layer is emptied at once, so only the fading copy remains on a layer.
     */
    public void hideMusicImageBackground(Object key) {
        if (key == null) {
            Logger.error(TAG, "hideMusicImageBackground key is null" );
            return;
        }
        Logger.info( TAG, "hideMusicImageBackground key=" + key );
        Trace.beginSection("ImageAmbientLightEffect.hideMusicImageBackground");
        android.view.animation.PathInterpolator interpolator = new android.view.animation.PathInterpolator(0.33f,0.0f,0.67f,1.0f);
        oldKey = key;
        currentKey = null;
        Bitmap bitmapCover = bitmapCache.get(key);
        hideEffect.setBitmap(bitmapCover);
        // The hide layer starts at the show layer's current alpha.
        hidePaint.setAlpha(showAlpha);
        // A fresh animator is built for each hide. Its end callback captures this call's key, so
        // that entry is the one removed even if another hide changes oldKey first.
        animator = new FloatAnimator(
                0, animationDuration, interpolator,
                progress -> updateHideAlpha(progress),
                () -> onHideAnimationEnd(key)
        );
        addAnimator(2, animator );
        startAnimation(2);
        showEffect.setBitmap( null );
        Trace.endSection();
    }
    /**
     * The paints' current alpha is left as it is; the new peak applies from the next fade progress
     * update.
     */
    public void setColorParams( float saturation, float scale, int alpha ) {
        maxAlpha = alpha;
        colorMatrix.setSaturation(saturation);
        colorMatrix.setScale(scale, scale, scale, 1f);
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        showPaint.setColorFilter(colorFilter);
        hidePaint.setColorFilter(colorFilter);
    }
    /**
     * A null key or bitmap, or a device without ambient-light support, closes the trace section
     * and returns. A bitmap under an existing key replaces the cached one.
     */
    public void showMusicImageBackground(Object key, android.graphics.Bitmap bitmap, float offsetX, float offsetY) {
        Trace.beginSection("ImageAmbientLightEffect.showMusicImageBackground");
        if (key == null || bitmap == null) {
            Logger.error(TAG, "showMusicImageBackground key or bitmap is null");
            Trace.endSection();
            return;
        }
        if (!AmbientSupport.isSupported(context)) {
            Logger.info(TAG, "showMusicImageBackground not support ambient light");
            Trace.endSection();
            return;
        }
        bitmapCache.put(key, bitmap);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Runs only for the first bitmap: it scales the mesh and registers the fade-in under id 1,
        // which later calls restart.
        if (!initialized) {
            initBlurWithBitmap(bitmap);
            PathInterpolator interpolator =  new PathInterpolator(0.33f,0.0f,0.67f,1.0f);
            addAnimator(1, new FloatAnimator(
                    0, animationDuration, interpolator,
                    progress -> updateShowAlpha(progress)
            ));
        }
        showEffect.setBitmap(bitmap);
        showPaint.setAlpha( 0 );
        currentKey = key;
        Logger.info( TAG, "showMusicImageBackground currKey=" + currentKey + ", oldKey=" + oldKey );
        startAnimation(1);
        Trace.endSection();
        // The renderer stays unshifted while each layer is shifted by the caller's offsets.
        blurRenderer.setOffset(0f, 0f);
        showEffect.setOffset(this.offsetX, this.offsetY);
        hideEffect.setOffset(this.offsetX, this.offsetY);
    }
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        blurRenderer.setSize(width, height);
        this.width = width;
        this.height = height;
    }
    @Override
    public void onEvent(int what, Object... objs) {
        super.onEvent(what, objs);
        // Carries blur ratio, max alpha, saturation, scale and blur radius
        if (what == 4010) {
            // Expects five arguments: an Integer blur ratio, then Float max alpha, saturation,
            // color scale and blur radius. Fewer arguments or other types throw.
            blurRatio = ((Integer) objs[0]).intValue();
            // Only upper bounds are checked: the ratio is capped at 99 and alpha at 255, the top
            // of the Paint alpha range.
            if (blurRatio > 99) {
                blurRatio = 99;
            }
            blurRenderer.setBlurRatio(blurRatio);
            maxAlpha = ((Float)objs[1]).floatValue();
            if (maxAlpha > 255) {
                maxAlpha = 255;
            }
            colorMatrix.setSaturation((Float)objs[2]);
            colorMatrix.setScale((Float)objs[3],(Float)objs[3], (Float)objs[3], 1f);
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
            showPaint.setColorFilter(colorFilter);
            hidePaint.setColorFilter(colorFilter);
            // The radius is fixed per renderer, so only a new value replaces it. The old renderer
            // is removed, and the new one gets both layers in the original order and the stored
            // view size.
            if (blurRadius != ((Float)objs[4]).floatValue()) {
                blurRadius = (Float)objs[4];
                removeEffect(blurRenderer);
                blurRenderer = new BlurEffects.BlurRenderer(blurRadius, blurRatio);
                blurRenderer.addLayer(hideEffect);
                blurRenderer.addLayer(showEffect);
                addEffect(blurRenderer);
                blurRenderer.setSize(width, height);
            }
            // Restarts the id-1 fade-in, which rescales the show layer's alpha against the new
            // maxAlpha.
            startAnimation(1);
        }
    }
}
