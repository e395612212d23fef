/*
 * Draws a blurred circle filled with a two-colour radial gradient that grows and fades in on
 * showAt and shrinks and fades out on hideEffect. Both animations drive callbacks that rebuild the
 * gradient from the stored colours, alphas and radius. The shared progress field carries the last
 * appear value into the hide path, so shrinking starts from the size already reached. The colour
 * and alpha setters only store values that the next gradient rebuild reads, while setRadius
 * rebuilds the shader at once.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.vivo.handoff.core.anim.FloatAnimation;
import com.vivo.handoff.core.effect.LightEffect;
import com.vivo.handoff.core.node.Nodes;
import com.vivo.handoff.core.utils.LogUtils;
import com.vivo.handoff.core.utils.PaintUtils;

import java.math.BigDecimal;

public class CircleAmbientLightEffect extends LightEffect {

    private static final int DEFAULT_BLUR_RADIUS = 100;
    private static final int MAX_DURATION = 250;
    private static final int MAX_ALPHA = 255;
    private static final int DEFAULT_ALPHA = 255;
    private static final float DEFAULT_BLUR_SCALE = 1.2f;
    private static final String TAG = "AmbientLightEffect";
    private int firstColor = Color.parseColor("#FFFFFF");

    private int[] colors;

    private int secondColor = Color.parseColor("#FFFFFF");

    private float[] stops = new float[]{0f, 1f};
    private int firstAlpha = MAX_ALPHA;
    private int secondAlpha = MAX_ALPHA;

    private Nodes.CircleNode drawer;
    private Paint paint;
    private float blurRadius = DEFAULT_BLUR_RADIUS;
    private float blurScale = DEFAULT_BLUR_SCALE;
    private int duration = MAX_DURATION;
    private FloatAnimation appearAnim;
    private FloatAnimation hideAnim;
    private Shader shader;
    /**
     * Last appear value received by the appear callback; the hide path scales both its radius and
     * its duration by it.
     */
    private float progress;
    private int frameCount;

    public CircleAmbientLightEffect(Context context) {
        super(context);
        // Both entries start opaque from the white defaults, and each per-frame callback
        // overwrites both entries in place before building a new gradient.
        colors = new int[]{Color.argb(MAX_ALPHA, Color.red(firstColor), Color.green(firstColor), Color.blue(firstColor)), Color.argb(secondAlpha, Color.red(secondColor), Color.green(secondColor), Color.blue(secondColor))};

        paint = new Paint();
        drawer = new Nodes.CircleNode(paint);
        // radius already holds 150 here, because field initializers run before the constructor
        // body wherever the field is declared.
        drawer.setCircleRadius(radius);
        // 设置径向渐变
        Shader shader = new RadialGradient(0, 0, radius, colors, stops, Shader.TileMode.CLAMP);

        PaintUtils.configure(paint, true, blurScale);
        paint.setShader(shader);
        // The blur is fixed here from blurRadius and is not rebuilt by later calls.
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        addNode(drawer);
    }

    /**
     * Scales both alphas and the gradient radius by the appear value. The BigDecimal product is
     * truncated by intValue, so alpha 255 at 0.5 gives 127.5, stored as 127, and radius 150 gives
     * a gradient radius of 75. At zero it only records progress and keeps the previous shader,
     * since RadialGradient rejects a zero radius.
     */
    private void applyAppearGradient(float animatedValue) {
        progress = animatedValue;
        if (animatedValue == 0) {
            return;
        }
        // 设置径向渐变
        colors[0] = Color.argb(BigDecimal.valueOf(firstAlpha).multiply(BigDecimal.valueOf(animatedValue)).intValue(), Color.red(firstColor), Color.green(firstColor), Color.blue(firstColor));
        colors[1] = Color.argb(BigDecimal.valueOf(secondAlpha).multiply(BigDecimal.valueOf(animatedValue)).intValue(), Color.red(secondColor), Color.green(secondColor), Color.blue(secondColor));
        shader = new RadialGradient(0, 0, radius * animatedValue, colors, stops, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    /**
     * Fades and shrinks by the complement of the hide value, starting from the radius the appear
     * pass reached. With progress 1 and value 0.25 the radius is 150 * 0.75 = 112.5 and alpha 255
     * becomes 191. At exactly 1 the effect is hidden and the animation removed instead of building
     * a zero-radius gradient.
     */
    private void applyHideGradient(float value) {
        if (value == 1) {
            setVisible(false);
            removeAnimation(hideAnim);
            return;
        }
        colors[0] = Color.argb(BigDecimal.valueOf(firstAlpha).multiply(BigDecimal.valueOf(1 - value)).intValue(), Color.red(firstColor), Color.green(firstColor), Color.blue(firstColor));
        colors[1] = Color.argb(BigDecimal.valueOf(secondAlpha).multiply(BigDecimal.valueOf(1 - value)).intValue(), Color.red(secondColor), Color.green(secondColor), Color.blue(secondColor));
        shader = new RadialGradient(0, 0, radius * progress * (1 - value), colors, stops, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    // 半径渐变
    private void onHideProgress(float animatedValue) {
        LogUtils.debug(TAG, "hideNode 渐变值" + animatedValue);
        // Values of zero or below are skipped, so the first frame leaves the current gradient in
        // place.
        if (animatedValue > 0f) {
            applyHideGradient(animatedValue);
        }
    }

    // 透明度渐变
    private void onAppearProgress(float value) {
        LogUtils.debug(TAG, "appear 渐变值" + value);
        if (value > 0f) {
            applyAppearGradient(value);
        }
    }

    // 出现入场效果
    public void showAt(float x, float y) {
        // 更新坐标
        drawer.setPosition(x, y);
        // Cancels a running hide so the two callbacks do not both rewrite the shader.
        if (hideAnim != null) {
            removeAnimation(hideAnim);
        }
        // The animation is created once and re-added on each call.
        if (appearAnim == null) {
            appearAnim = new FloatAnimation(0, duration, (progress) -> onAppearProgress(progress));
        }
        addAnimation(appearAnim);
        startAnimations();
        show();
    }

    // 出现效果消失
    public void hideEffect() {
        if (appearAnim != null) {
            removeAnimation(appearAnim);
        }
        if (hideAnim == null) {
            // The hide length is duration scaled by the appear progress reached, e.g. 250 * 0.4 =
            // 100, truncated to int. It is computed only when the animation is first created.
            hideAnim = new FloatAnimation(0, BigDecimal.valueOf(duration).multiply(BigDecimal.valueOf(progress)).intValue(), (progress) -> onHideProgress(progress));
        }
        addAnimation(hideAnim);
        startAnimations();
    }


    public void setBlurScale(float blurScale) {
        this.blurScale = blurScale;
    }

    /**
     * Rebuilds the full-size gradient and circle immediately with the current colours, reapplying
     * blurScale through PaintUtils.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        shader = new RadialGradient(0, 0, this.radius, colors, stops, Shader.TileMode.CLAMP);
        PaintUtils.configure(paint, true, blurScale);
        paint.setShader(shader);
        this.drawer.setCircleRadius(this.radius);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setSecondAlpha(int secondAlpha) {
        this.secondAlpha = secondAlpha;
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
    }

    public void setFirstAlpha(int firstAlpha) {
        this.firstAlpha = firstAlpha;
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
    }

    private float radius = 150.0f;

}
