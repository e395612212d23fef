/*
 * Masks the base effect's drawing with an icon. draw() opens a layer and lets the base draw into
 * it. It then draws the icon bitmap with DST_IN, so the light survives only where the icon is
 * opaque, scaled by the icon's alpha. The icon bitmap is cached at the padded surface size and
 * redrawn on every frame. It is released on stop() or when the surface is resized.
 */
package com.vivo.systemlighteffect.panellight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.vivo.handoff.core.util.LogUtils;
import com.vivo.systemlighteffect.base.BaseSurfaceLightEffect;

/**
 * 图标扫光效果
 */
public class IconSurfaceLightEffect extends BaseSurfaceLightEffect {

    private static final String TAG = "IconSurfaceLightEffect";

    private Bitmap mBitmap;
    private Canvas mCanvas;

    private final Paint mPaint;
    private Drawable mIconDrawable;
    private float mWidth;
    private float mHeight;

    public IconSurfaceLightEffect(Context context) {
        super(context, 101, 1.5f);
        initEffect();
        mPaint = new Paint();
        // DST_IN keeps the destination only where the source has alpha.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    // 获取Drawable转换bitmap
    private Bitmap getDrawableAsBitmap() {
        // With no icon, draw() adds nothing, so the base drawing is left unmasked.
        if (mIconDrawable == null) {
            LogUtils.e(TAG, "getDrawableAsBitmap mIconDrawable is null");
            return null;
        }
        if (null == mBitmap) {
            // Created at the size known on first use and released in stop() or on a size change. createBitmap
            // throws if either size is zero or less.
            mBitmap = Bitmap.createBitmap((int) mWidth, (int) mHeight, Bitmap.Config.ARGB_8888);
        }
        if (null == mCanvas) {
            mCanvas = new Canvas(mBitmap);
        }
        // The bitmap is reused across frames, so old icon pixels are cleared first.
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        mIconDrawable.setBounds(0, 0, (int) mWidth, (int) mHeight);
        mIconDrawable.draw(mCanvas);
        return mBitmap;
    }

    private void recycleBitmap() {
        LogUtils.d(TAG, "[recycleBitmap]");
        // The canvas is dropped as well, because it wraps the released bitmap.
        if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mCanvas = null;
    }

    @Override
    public void stop() {
        super.stop();
        recycleBitmap();
    }

    @Override
    public void draw(Canvas canvas) {
        // The layer confines DST_IN to the effect's own pixels, so content already under it is not
        // cut. restoreToCount composites the result.
        int layerId = canvas.saveLayer(0, 0, mWidth, mHeight, null);
        super.draw(canvas);
        if (mIconDrawable != null) {
            mIconDrawable.setBounds(0, 0, (int) mWidth, (int) mHeight);
            Bitmap bitmap = getDrawableAsBitmap();
            if (null != bitmap) {
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
            }
        }
        canvas.restoreToCount(layerId);
    }

    @Override
    public void onSurfaceSizeChanged(int w, int h, int preW, int preH) {
        super.onSurfaceSizeChanged(w, h, preW, preH);
        // Surface size minus padding; getDrawableAsBitmap uses it for the bitmap and the icon
        // bounds.
        mWidth = w - mPaddingLeft - mPaddingRight;
        mHeight = h - mPaddingTop - mPaddingBottom;
        // Releases the cached bitmap so it is recreated at the new size on the next draw.
        recycleBitmap();
    }

    /**
     * 设置图标 drawable
     */
    public void setIconDrawable(Drawable drawable) {
        LogUtils.d(TAG, "[setIconDrawable] drawable:" + drawable);
        // Used from the next draw; the cached bitmap is kept and redrawn with the new icon.
        mIconDrawable = drawable;
    }
}
