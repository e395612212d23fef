/*
 * Plays an animated wipe between two offscreen ARGB_8888 bitmaps. Callers get the source and
 * target bitmaps from getSrcBitmap and getDstBitmap, then call start, which wraps both in clamped,
 * linearly filtered shaders and drives progress through a FloatAnimator. Each animator value goes
 * to updateProgress, which stores it, fires the end listener at 1 or above, and invalidates so
 * TransitionDrawer repaints. The drawer shows the plain source at progress 0 or below, the plain
 * target at 1 or above, and in between blends them with a runtime shader. reset returns progress
 * to 0 and clears the target bitmap.
 */
package com.vivo.systemlighteffect.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RuntimeShader;
import android.graphics.Shader;

import com.vivo.handoff.core.animator.FloatAnimator;
import com.vivo.handoff.core.callback.AnimationEndListener;
import com.vivo.handoff.core.draw.Drawers;
import com.vivo.handoff.core.effect.BaseEffect;
import com.vivo.handoff.core.log.LogUtils;

/**
 * <pre>
 *     desc   : 文本过度特效控制类
 * </pre>
 */
public class TextTransitionEffect extends BaseEffect {
    private static final String TAG = "TextTransitionEffect";

    /**
     * The shader maps each pixel to uv in 0..1 over the canvas, then subtracts
     * sin(progress·π)·0.1·(uv.y+0.1) from uv.y, a warp that is zero at progress 0 and 1 and
     * strongest at 0.5. Each bitmap is sampled at uv times its own size, so it is stretched to the
     * canvas. The source weight rises from 0 to 1 as uv.y goes from progress−0.2 to progress. The
     * target weight falls from 1 to 0 over progress−0.5 to progress−0.3, so neither shows in the
     * band between. Example at progress 0.5, uv.y 0.1: the warp gives 0.08, the source weight is 0
     * and the target weight is about 0.65.
     */
    private static final String SHADER_SOURCE =
            "uniform shader uInputSrc;\n" +
                    "uniform shader uInputDst;\n" +
                    "uniform vec2 uBitmapSizeSrc;\n" +
                    "uniform vec2 uBitmapSizeDst;\n" +
                    "uniform float uAnimaValue;\n" +
                    "uniform vec2 uResolution;\n" +
                    "\n" +
                    "const float PI = 3.1415926535897932384626433832795;\n" +
                    "\n" +
                    "vec4 textureSrc(float2 uv) {\n" +
                    "    return uInputSrc.eval(uv*uBitmapSizeSrc.xy).rgba;\n" +
                    "}\n" +
                    "\n" +
                    "vec4 textureDst(float2 uv) {\n" +
                    "    return uInputDst.eval(uv*uBitmapSizeDst.xy).rgba;\n" +
                    "}\n" +
                    "\n" +
                    "half4 main(in float2 fragCoord) {\n" +
                    "    vec2 uv = fragCoord.xy / uResolution.xy;\n" +
                    "    uv.y -= sin(uAnimaValue*PI) * 0.1 * (uv.y + 0.1);\n" +
                    "    float a1 = 1. - smoothstep(uAnimaValue - 0.2, uAnimaValue, uv.y);\n" +
                    "    float a2 = 1. - smoothstep(uAnimaValue - 0.5, uAnimaValue - 0.3, uv.y);\n" +
                    "    // return textureSrc(uv) * (1.0 - uAnimaValue)  + textureDst(uv) * uAnimaValue;\n" +
                    "    return textureSrc(uv) * (1.0 - a1)  + textureDst(uv) * a2;\n" +
                    "}";

    private float progress = 0;
    private final TransitionDrawer drawer;
    /**
     * Built in start from whatever bitmaps exist then, so a bitmap that getSrcBitmap or
     * getDstBitmap replaces later is not used until the next start.
     */
    private BitmapShader srcShader;
    private BitmapShader dstShader;

    private Bitmap srcBitmap;
    private Bitmap dstBitmap;

    /**
     * Separate from the shader on the constructor's paint; onDraw sets uniforms only on this one,
     * and it exists only after start.
     */
    private RuntimeShader transitionShader;
    private AnimationEndListener listener;

    /**
     * Each progress value is redrawn; the end callback runs once progress reaches 1 and a listener
     * is set.
     */
    private void updateProgress(float value) {
        this.progress = value;
        if (progress >= 1 && listener != null) {
            listener.onAnimationEnd();
        }
        // Invalidation comes after the listener, so a listener that calls reset gets a redraw
        // showing the source bitmap.
        invalidate();
    }

    /**
     * 目标画面
     *
     * @param width  宽
     * @param height 高
     * @return 目标画面Bitmap
     */
    public Bitmap getDstBitmap(int width, int height) {
        // A bitmap is allocated only when none exists or the size changed; otherwise the same
        // instance, still holding its old pixels, is returned.
        if (dstBitmap == null || dstBitmap.getWidth() != width || dstBitmap.getHeight() != height) {
            dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return dstBitmap;
    }

    /**
     * 源画面
     *
     * @param width  宽
     * @param height 高
     * @return 源画面Bitmap
     */
    public Bitmap getSrcBitmap(int width, int height) {
        if (srcBitmap == null || srcBitmap.getWidth() != width || srcBitmap.getHeight() != height) {
            srcBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        return srcBitmap;
    }

    /**
     * 初始化
     *
     * @param context 上下文环境
     */
    public TextTransitionEffect(Context context) {
        super(context);

        Paint p = new Paint();
        p.setShader(new RuntimeShader(SHADER_SOURCE));
        drawer = new TransitionDrawer(p);
        notifyDrawRequested(drawer);
    }

    /**
     * 重置进度和目标画布
     */
    public void reset() {
        progress = 0;
        if (dstBitmap != null) {
            // Erasing with 0 leaves the target fully transparent, while the source bitmap keeps
            // its pixels.
            dstBitmap.eraseColor(0);
        }
    }

    /**
     * 初始化着色器，开始动画
     *
     * @param duration 持续时长
     * @param listener 动画监听器
     */
    public void start(int duration, AnimationEndListener listener) {
        this.listener = listener;
        srcShader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        srcShader.setFilterMode(BitmapShader.FILTER_MODE_LINEAR);

        dstShader = new BitmapShader(dstBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        dstShader.setFilterMode(BitmapShader.FILTER_MODE_LINEAR);

        transitionShader = new RuntimeShader(SHADER_SOURCE);

        // Progress goes back to 0 and a redraw is requested before the animator starts, so the
        // first frame shows the source bitmap alone.
        progress = 0;
        invalidate();
        setAnimator(new FloatAnimator(0, duration, TextTransitionEffect.this::updateProgress));
        startAnimation();
    }

    /**
     * <pre>
     *     desc   : 绘制
     * </pre>
     */
    class TransitionDrawer extends Drawers.PaintDrawer {

        public TransitionDrawer(Paint p) {
            super(p);
        }

        @Override
        public void onDraw(Canvas canvas) {
            int drawSwitch = 0;

            Paint p = new Paint();
            long t1 = System.currentTimeMillis();
            // At the ends the bitmaps are drawn directly without the shader. drawSwitch records
            // the branch for the log: 1 source, 2 target, 3 shader, 0 when the needed bitmap is
            // null.
            if (progress <= 0) {
                p.setColor(0x8000FF00);
                if (srcBitmap != null) {
                    canvas.drawBitmap(srcBitmap, 0, 0, null);
                    drawSwitch = 1;
                }
            } else if (progress >= 1) {
                p.setColor(0x800000FF);
                if (dstBitmap != null) {
                    canvas.drawBitmap(dstBitmap, 0, 0, null);
                    drawSwitch = 2;
                }
            } else {
                // This branch is reached only after start, because progress leaves 0 only through
                // the animator that start installs. Uniforms are set again on every frame so that
                // changes in canvas size and progress take effect.
                transitionShader.setInputShader("uInputSrc", srcShader);
                transitionShader.setInputShader("uInputDst", dstShader);
                transitionShader.setFloatUniform("uAnimaValue", progress);
                transitionShader.setFloatUniform("uBitmapSizeSrc",
                        srcBitmap.getWidth(), srcBitmap.getHeight());
                transitionShader.setFloatUniform("uBitmapSizeDst",
                        dstBitmap.getWidth(), dstBitmap.getHeight());
                transitionShader.setFloatUniform("uResolution", canvas.getWidth(), canvas.getHeight());
                float width = canvas.getWidth();
                float height = canvas.getHeight();
                Paint paint = new Paint();
                paint.setShader(transitionShader);
                canvas.drawRect(0, 0, width, height, paint);

                drawSwitch = 3;
            }

            LogUtils.d(TAG, "onDraw: du=" + (System.currentTimeMillis() - t1)
                    + ", w=" + getWidth() + ", h=" + getHeight() + ", drawSwitch=" + drawSwitch);
        }
    }
}
