/*
 * Draws a blurred rounded rectangle filled with a linear gradient that sweeps in from one edge and
 * later pulls back while fading. showAt places the shape, picks one of four gradient directions
 * and runs the show animator; each show tick rebuilds the gradient up to the current progress and
 * scales the color alphas by it. startShow runs a hide animator that shrinks and fades from
 * wherever the show reached. Setters only store values: size and corner radii apply at once,
 * shadow and blur apply at the next showAt, and colors apply on the next tick unless color stops
 * are set. setColorStops replaces the two-color gradient with up to five stops.
 */
package com.vivo.systemlighteffect.ambientlight;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.vivo.handoff.core.animation.EffectAnimator;
import com.vivo.handoff.core.effect.BaseLightEffect;
import com.vivo.handoff.core.shape.Shapes;
import com.vivo.handoff.core.util.ShadowUtils;

import java.math.BigDecimal;

/**
 * 方案特效
 */
public class RoundRectAmbientLightEffect extends BaseLightEffect {
    private static final String TAG = "RoundRectAmbientLightEffect";
    private static final float DEFAULT_PADDING = 10.0F;
    private static final int DEFAULT_START_ALPHA = 127;
    private static final int DEFAULT_END_ALPHA = 13;
    private static final float DEFAULT_SHADOW_RADIUS = 8.0F;
    private static final int DEFAULT_BLUR_RADIUS = 100;
    private static final int DEFAULT_ANIM_DURATION = 250;

    private Paint paint; //画笔
    private float width; //环境光绘制宽度
    private float height; //环境光绘制高度
    /**
     * Last show progress; startShow and the hide ticks scale from it, so hiding starts where the
     * show stopped.
     */
    private float showProgress; //显示动画的进度
    /**
     * Added to both width and height in setSize, so a change takes effect only on the next
     * setSize.
     */
    private float padding = 10; //绘制宽高的额外扩展
    private float shadowRadius; //界面存在shadow的阴影的半径
    private float blurRadius = 100; //图 模糊处理的半径

    private EffectAnimator hideAnimator; //隐藏动画
    private EffectAnimator showAnimator; //显示动画
    private Shader shader; //渐变
    /**
     * 1 is left to right, 2 right to left, 3 top to bottom and 4 bottom to top, as set by showAt;
     * it stays 0 before the first showAt, and then no shader is rebuilt.
     */
    private int gradientDirection; //渐变的方向
    private Shapes.RoundRect shadowDrawable; //环境光绘制的主体

    private int animDuration = 250; //动画的一个执行时间
    //渐变的初始颜色
    private int startColor = Color.parseColor("#ffffff");
    private int startAlpha = 127; //颜色的透明度
    //渐变的结束颜色
    private int endColor = Color.parseColor("#ffffff");
    private int endAlpha = 13;
    /**
     * Stop positions for gradientColors; LinearGradient rejects color and position arrays of
     * different lengths, so setColorStops replaces both together.
     */
    private float[] gradientStops = new float[]{0, 1}; //渐变的最初的渐变位置、接下来渐变的位置

    private float shadowSize = 50; //圆角半径
    /**
     * Working colors, rewritten by applyGradientAlpha on each tick; they start as white at alpha
     * 127 fading to white at alpha 13.
     */
    private int[] gradientColors = new int[]{Color.argb(startAlpha, Color.red(startColor), Color.green(startColor), Color.blue(startColor)),
            Color.argb(endAlpha, Color.red(endColor), Color.green(endColor), Color.blue(endColor))};
    /**
     * Unscaled colors from setColorStops; this is null until then, and while it is null
     * applyGradientAlpha builds the two colors from the start and end fields instead.
     */
    private int[] stopColors; //setColorStops配置的渐变颜色

    /**
     * 方案环境光轮廓构造函数
     *
     * @param context 上下文
     */
    public RoundRectAmbientLightEffect(Context context) {
        // Builds the paint, the round-rect shape with corner radius 50 and a normal blur of radius
        // 100, and adds the shape as the drawable. The shader made here uses width and height
        // while they are still 0; showAt later sets the paint's shader.
        super(context);

        //画笔的初始化
        paint = new Paint();
        //阴影的半径，elevation：投影
        shadowRadius = 8;
        //创建绘制主体，使用上面的画笔
        shadowDrawable = new Shapes.RoundRect(paint);
        //设置圆角半径
        shadowDrawable.setCornerRadius(shadowSize, shadowSize);
        //启用绘制主体
        shadowDrawable.setEnabled(true);

        //线性渐变，
        shader = new LinearGradient(0, 0, width, height, Color.RED, Color.BLUE, Shader.TileMode.CLAMP);
        //为渐变设置阴影
        ShadowUtils.applyShaderShadow(shader, true, shadowRadius);
        //取消锯齿
        paint.setAntiAlias(true);
        //设置环境光的模糊度
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        //添加绘制主体
        addDrawable(shadowDrawable);
    }

    /**
     * 注意颜色渐变和透明设置动画进度，这儿还涉及到渐变的方向
     *
     * @param t 绘制进度，百分比的进度值
     */
    private void applyShowProgress(float t) {
        //判断进度的值是否为NaN
        if (Float.isNaN(t)) {
            // A NaN tick is ignored, so showProgress keeps its last valid value.
            return;
        }
        // showProgress is saved for startShow, and alphas are scaled by t first so the new shader
        // is built with them. For direction 1 on width 400, t 0.5 ends the gradient at x 200, and
        // CLAMP paints the last color beyond that point.
        showProgress = t;
        applyGradientAlpha(t);
        //控制渐变的方向
        if (gradientDirection == 1) {
            shader = new LinearGradient(0, height / 2, width * t, height / 2, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        } else if (gradientDirection == 2) {
            // Direction 2 runs from the right edge toward width*(1-t); direction 4 does the same
            // upward from the bottom.
            shader = new LinearGradient(width, height / 2, width * (1 - t), height / 2, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        } else if (gradientDirection == 3) {
            shader = new LinearGradient(width / 2, 0, width / 2, height * t, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        } else if (gradientDirection == 4) {
            shader = new LinearGradient(width / 2, height, width / 2, height * (1 - t), gradientColors, gradientStops, Shader.TileMode.CLAMP);
        }
        // With gradientDirection 0, the existing shader is set again unchanged.
        paint.setShader(shader);
    }


    //按比例缩放渐变颜色的透明度
    private void applyGradientAlpha(float f) {
        // Alphas are scaled by f and truncated: startAlpha 127 at f 0.5 gives 63. With stops set,
        // each base color in stopColors is scaled instead, so the scaling starts from the unscaled
        // alpha on every tick.
        if (stopColors == null) {
            gradientColors[0] = Color.argb((BigDecimal.valueOf(startAlpha).multiply(BigDecimal.valueOf(f))).intValue(), Color.red(startColor), Color.green(startColor), Color.blue(startColor));
            gradientColors[1] = Color.argb((BigDecimal.valueOf(endAlpha).multiply(BigDecimal.valueOf(f))).intValue(), Color.red(endColor), Color.green(endColor), Color.blue(endColor));
            return;
        }
        for (int i = 0; i < stopColors.length; i++) {
            int c = stopColors[i];
            gradientColors[i] = Color.argb((BigDecimal.valueOf(Color.alpha(c)).multiply(BigDecimal.valueOf(f))).intValue(), Color.red(c), Color.green(c), Color.blue(c));
        }
    }

    /**
     * 隐藏环境光效动画的进度回调
     *
     * @param t 动画进度
     */
    private void applyHideProgress(float t) {
        // NaN ends the hide at once: the shape is hidden and the animator removed.
        if (Float.isNaN(t)) {
            setVisible(false);
            removeAnimator(hideAnimator);
            return;
        }
        // Alpha fades by 1-t while the gradient end shrinks from showProgress; with showProgress 1
        // and t 0.25 on width 400, direction 1 ends at x 300.
        applyGradientAlpha(1 - t);

        if (gradientDirection == 1) {
            shader = new LinearGradient(0, height / 2, width * showProgress * (1 - t), height / 2, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        } else if (gradientDirection == 2) {
            shader = new LinearGradient(width, height / 2, width * (1 - showProgress * (1 - t)), height / 2, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        } else if (gradientDirection == 3) {
            shader = new LinearGradient(width / 2, 0, width / 2, height * showProgress * (1 - t), gradientColors, gradientStops, Shader.TileMode.CLAMP);
        } else if (gradientDirection == 4) {
            shader = new LinearGradient(width / 2, height, width / 2, height * (1 - showProgress * (1 - t)), gradientColors, gradientStops, Shader.TileMode.CLAMP);
        }
        paint.setShader(shader);
        // Exact t 1 is the only non-NaN end condition that hides the shape and removes the hide
        // animator.
        if (t == 1.0f) {
            setVisible(false);
            removeAnimator(hideAnimator);
        }
    }

    /**
     * 开始隐藏环境光效动画
     */
    public void startShow() {
        // Runs the hide animation despite its name. Both animators are removed first, so only the
        // newly built hide animator is registered.
        if (showAnimator != null) {
            removeAnimator(showAnimator); //先移除
        }
        if (hideAnimator != null) {
            removeAnimator(hideAnimator);
        }
        // The hide lasts in proportion to how far the show got: 250 ms at showProgress 0.4
        // gives 100 ms. The animator is rebuilt on each call with the current duration.
        hideAnimator = new EffectAnimator(0, (BigDecimal.valueOf(animDuration).multiply(BigDecimal.valueOf(showProgress))).intValue(),
                t -> applyHideProgress(t));
        addAnimator(hideAnimator);
        startAnimation();
    }

    /**
     * 设置绘制尺寸
     *
     * @param w  环境光绘制宽度
     * @param h  环境光绘制高度
     * @param pw 圆角横向半径
     * @param ph 圆角纵向半径
     */
    public void setSize(float w, float h, float pw, float ph) {
        // Padding is added once to each dimension, so w 300 with padding 10 gives 310; the corner
        // radii go straight to the shape.
        this.width = w + padding;
        this.height = h + padding;
        this.shadowDrawable.setCornerRadius(pw, ph);
        this.shadowDrawable.setSize(this.width, this.height);
    }

    //方案轮廓阴影的半径赋值
    public void setShadowRadius(float radius) {
        // Read by showAt when it applies the paint shadow; setElevation writes the same field.
        this.shadowRadius = radius;
    }

    //动画时间
    public void setAnimDuration(int duration) {
        // Read by startShow on every hide, but by showAt only when it first creates the show
        // animator.
        this.animDuration = duration;
    }
    //图片的模糊度
    public void setBlurRadius(float radius) {
        // Read at the next showAt, where a value of 0 or below clears the mask filter.
        this.blurRadius = radius;
    }
    //渐变结束颜色的透明度
    public void setEndAlpha(int endAlpha) {
        this.endAlpha = endAlpha;
    }
    //渐变结束的颜色
    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }
    public void setElevation(float elevation) {
        this.shadowRadius = elevation;
    }
    public void setPadding(float padding) {
        this.padding = padding;
    }
    /**
     * The start and end color and alpha setters feed applyGradientAlpha on the next tick, and only
     * while no color stops are set.
     */
    public void setStartAlpha(int startAlpha) {
        this.startAlpha = startAlpha;
    }
    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    /**
     * 显示
     *
     * @param x 中心点x
     * @param y 中心点y
     * @param w 横向参考值，用于决定渐变方向
     * @param h 纵向参考值，用于决定渐变方向
     */
    public void showAt(float x, float y, float w, float h) {
        // Positions the shape so that (x, y) is its center, using the padded size from setSize.
        this.shadowDrawable.setPosition(x - this.width / 2, y - this.height / 2);
        // Wider shapes get a horizontal gradient and the rest a vertical one. The side is chosen
        // by comparing w or h with half the padded size; for example, width 400 and w 150 give
        // 0.375, so direction 1 starts from the left.
        if (this.width > this.height) {
            if (w / this.width < 0.5) {
                this.gradientDirection = 1;
                this.shader = new LinearGradient(0, this.height / 2, this.width, this.height / 2, this.gradientColors, this.gradientStops, Shader.TileMode.CLAMP);
            } else {
                this.gradientDirection = 2;
                this.shader = new LinearGradient(this.width, this.height / 2, 0, this.height / 2, this.gradientColors, this.gradientStops, Shader.TileMode.CLAMP);
            }
        } else {
            if (h / this.height < 0.5) {
                this.gradientDirection = 3;
                this.shader = new LinearGradient(this.width / 2, 0, this.width / 2, this.height, this.gradientColors, this.gradientStops, Shader.TileMode.CLAMP);
            } else {
                this.gradientDirection = 4;
                this.shader = new LinearGradient(this.width / 2, this.height, this.width / 2, 0, this.gradientColors, this.gradientStops, Shader.TileMode.CLAMP);
            }
        }
        ShadowUtils.applyPaintShadow(this.paint, true, this.shadowRadius);
        this.paint.setShader(this.shader);
        if (this.blurRadius > 0) {
            BlurMaskFilter mf = new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL);
            this.paint.setMaskFilter(mf);
        } else
            this.paint.setMaskFilter(null);
        if (hideAnimator != null) {
            removeAnimator(hideAnimator); //先移除
        }
        // The show animator is built once and reused, so later showAt calls keep the duration from
        // the first call.
        if (showAnimator == null) {
            showAnimator = new EffectAnimator(0, animDuration, progress -> applyShowProgress(progress));
        }
        addAnimator(showAnimator);
        startAnimation();
        invalidate();
    }
    //配置渐变色、透明度、渐变位置、阴影半径和模糊半径
    public void setColorStops(float alpha0, float alpha1, String alphaColor0, String endColor, float alpha2, String colorId, float gradientStops0,
                              float alpha3, String alphaColor1, float gradientStops1, float alpha5, String alphaColor2, float gradientStops2,
                              float shadowRadius0, float blurRadius0) {
        // Shadow and blur radius are stored and take effect at the next showAt.
        this.shadowRadius = shadowRadius0;
        this.blurRadius = blurRadius0;
        this.padding = gradientStops0;

        // Color strings are given without the leading #; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        int color0 = Color.parseColor("#" + alphaColor0);
        int color1 = Color.parseColor("#" + colorId);
        int color2 = Color.parseColor("#" + alphaColor1);
        int color3 = Color.parseColor("#" + alphaColor2);
        int color4 = Color.parseColor("#" + endColor);
        // Alpha fractions become 0..255 by truncation, so 0.5 gives 127. alpha0 pairs with
        // alphaColor0, alpha2 with colorId, alpha3 with alphaColor1, alpha5 with alphaColor2, and
        // alpha1 with endColor as the last stop.
        int alpha45 = (int) (alpha0 * 255);
        int alpha47 = (int) (alpha1 * 255);
        int alpha46 = (int) (alpha2 * 255);
        int alpha48 = (int) (alpha3 * 255);
        int alpha49 = (int) (alpha5 * 255);

        // The number of stops follows how many of gradientStops0, 1 and 2 are positive, in that
        // order; for example, 0.3, 0, 0 gives stops 0, 0.3, 1 with colors alphaColor0, colorId and
        // endColor. Any other mix, such as gradientStops0 at 0 with the others positive, falls
        // back to two stops.
        if (gradientStops0 > 0 && gradientStops1 == 0 && gradientStops2 == 0) {
            //初始化渐变位置
            this.gradientStops = new float[]{0, gradientStops0, 1};

            this.gradientColors = new int[]{
                    Color.argb(alpha45, Color.red(color0), Color.green(color0), Color.blue(color0)),
                    Color.argb(alpha46, Color.red(color1), Color.green(color1), Color.blue(color1)),
                    Color.argb(alpha47, Color.red(color4), Color.green(color4), Color.blue(color4))
            };
        } else if (gradientStops0 > 0 && gradientStops1 > 0 && gradientStops2 == 0) {
            this.gradientStops = new float[]{0, gradientStops0, gradientStops1, 1};
            this.gradientColors = new int[]{
                    Color.argb(alpha45, Color.red(color0), Color.green(color0), Color.blue(color0)),
                    Color.argb(alpha46, Color.red(color1), Color.green(color1), Color.blue(color1)),
                    Color.argb(alpha48, Color.red(color2), Color.green(color2), Color.blue(color2)),
                    Color.argb(alpha47, Color.red(color4), Color.green(color4), Color.blue(color4))
            };
        } else if (gradientStops0 > 0 && gradientStops1 > 0 && gradientStops2 > 0) {
            this.gradientStops = new float[]{0, gradientStops0, gradientStops1, gradientStops2, 1};
            this.gradientColors = new int[]{
                    Color.argb(alpha45, Color.red(color0), Color.green(color0), Color.blue(color0)),
                    Color.argb(alpha46, Color.red(color1), Color.green(color1), Color.blue(color1)),
                    Color.argb(alpha48, Color.red(color2), Color.green(color2), Color.blue(color2)),
                    Color.argb(alpha49, Color.red(color3), Color.green(color3), Color.blue(color3)),
                    Color.argb(alpha47, Color.red(color4), Color.green(color4), Color.blue(color4))
            };
        } else {
            this.gradientStops = new float[]{0, 1};
            this.gradientColors = new int[]{
                    Color.argb(alpha45, Color.red(color0), Color.green(color0), Color.blue(color0)),
                    Color.argb(alpha47, Color.red(color4), Color.green(color4), Color.blue(color4))
            };
        }
        // The clone keeps the unscaled colors, because applyGradientAlpha overwrites
        // gradientColors in place on each tick; stopColors also fixes how many colors that loop
        // writes.
        this.stopColors = this.gradientColors.clone();
    }
}
