/*
 * Renders an animated light effect by feeding a RuntimeShader, loaded from a raw resource, with a
 * clamped bitmap input and a set of float uniforms, and drawing it as a rounded rectangle over the
 * canvas. Public methods only set fields or queue EffectAnimator instances whose callbacks rewrite
 * those fields; draw pushes the current field values to the shader on every frame. The first draw
 * starts the long clock animation, whose callback advanceFrame integrates breathingRate and
 * flowPhase from elapsed time and keeps elapsedMillis, the start point of every later transition.
 * Until then elapsedMillis is 0.
 */
package com.vivo.systemlighteffect.globallight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.view.animation.PathInterpolator;

import com.vivo.handoff.core.anim.EffectAnimator;
import com.vivo.handoff.core.effect.CanvasEffect;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.handoff.core.util.PaintUtils;
import com.vivo.handoff.core.util.ResourceUtils;
import com.vivo.systemlighteffect.R;

/**
 * Draws the global light effect through a RuntimeShader on top of a bitmap.
 */
public class GlobalLightCanvasEffect extends CanvasEffect {
    private static final int SPEED_DIVISOR = 5;
    /**
     * Primary level: scales breathingRate growth, and together with secondaryAmplitude scales
     * flowPhase growth and the outAmplitude uniform.
     */
    private float amplitude = 0.0f;
    private float secondaryAmplitude = 0.0f;
    /**
     * Multiplies both phase increments in advanceFrame; transitions switch it among 1, 3, 5,
     * idleSpeedScale and lowSpeedScale.
     */
    private float speedScale = 1.0f;
    /**
     * Despite the name, an accumulated phase like flowPhase: it only grows while the clock runs
     * and is zeroed by stopEffect.
     */
    private float breathingRate = 0.0f;
    private float flowPhase = 0.0f;
    private float lastTime = 0.0f;
    private int elapsedMillis = 0;
    private float blurRadiusFactor = 1.0f;
    private float saturation = 1.0f;
    private float idleSpeedScale = 0.5f;
    private float lowSpeedScale = 0.2f;
    private float targetBlurFactor = 0.5f;
    private float targetSaturation = 0.5f;
    /**
     * 15 floats uploaded as the positions uniform, replaced by defaultPositions when the clock
     * starts.
     */
    private float[] colorPositions = new float[15];
    /**
     * Five colors packed as consecutive RGBA quadruples in the 0–1 range, filled by
     * fillColorStops.
     */
    private float[] rgbaColors = new float[20];
    private float[] backColor = new float[4];
    private int[] defaultColors = {-11575302, -10429441, -11575302, -1086872, -1395858};
    private float[] defaultPositions = {0.85f, 0.8f, 0.4f, 0.1f, 0.8f, 1.0f, 0.6f, 0.0f, 0.9f, 0.9f, 0.5f, 0.9f, 1.0f, 0.2f, 0.7f};
    private int backColorArgb = -8030980;
    private Context context;
    private int width;
    private int height;
    private RuntimeShader shader;
    private Bitmap bitmap;
    private BitmapShader bitmapShader;
    private RectF bounds;
    private Paint paint;

    /**
     * The w and h given here become the iResolution uniform, independent of the canvas size that
     * sets the drawn bounds.
     */
    public GlobalLightCanvasEffect(Context ctx, Bitmap bg, int w, int h) {
        super(ctx);
        this.context = ctx;
        this.width = w;
        this.height = h;
        this.bitmap = bg;
        this.bitmapShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.bitmapShader.setFilterMode(2);
        String shaderSource = ResourceUtils.readRawText(this.context, R.raw.global_light_effect);
        this.paint = new Paint();
        this.shader = new RuntimeShader(shaderSource.trim());
        PaintUtils.configure(this.paint, true, 1.0f);
        this.paint.setShader(this.shader);
        this.paint.setBlendMode(BlendMode.SRC_ATOP);
    }

    /**
     * Inverts animation progress so the blur factor falls from 1 to 0, e.g. t = 0.25 gives 0.75.
     */
    private void applyBlurProgress(float t) {
        this.blurRadiusFactor = 1.0f - t;
    }

    // Advances the shader time and accumulates breathing and flow phases since the last frame
    private void advanceFrame(float t) {
        this.shader.setFloatUniform("time", t * 6000000.0f);
        // Increments scale with the time delta converted to milliseconds; e.g. amplitude 0.8,
        // speedScale 1 and a delta of 0.00001 (60 ms) add 0.8·4·60/1000/5 = 0.0384.
        this.breathingRate += (this.speedScale * this.amplitude * 4.0f * (t - this.lastTime) * 6000000.0f) / 1000.0f / 5.0f;
        this.flowPhase += (this.speedScale * (this.amplitude + this.secondaryAmplitude) * 3.0f * (t - this.lastTime) * 6000000.0f) / 1000.0f / 5.0f;
        this.lastTime = t;
        // Truncated to whole milliseconds; transitions queued later start from this value, e.g. t
        // = 0.0001 gives 600.
        this.elapsedMillis = (int) (t * 6000000.0f);
    }

    private void setBlurRadiusFactor(float v) {
        this.blurRadiusFactor = v;
    }

    public void startBlurAnimation() {
        EffectAnimator anim = new EffectAnimator(this.elapsedMillis, 500, t -> GlobalLightCanvasEffect.this.applyBlurProgress(t));
        anim.relative = true;
        addAnimation(anim);
    }

    public void startAnimation() {
        // Replaces the paint built in the constructor; draw reattaches the shader before every
        // drawRoundRect.
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Defaults apply only if setColors has not already supplied at least five colors.
        if (!this.customColorsSet) {
            fillColorStops(this.defaultColors);
        }
        this.colorPositions = this.defaultPositions;
        // Unpacks backColorArgb into RGBA order, so setBackColor only takes effect if called
        // before the first draw.
        this.backColor = new float[]{((float) Color.red(this.backColorArgb)) / 255.0f, ((float) Color.green(this.backColorArgb)) / 255.0f, ((float) Color.blue(this.backColorArgb)) / 255.0f, ((float) Color.alpha(this.backColorArgb)) / 255.0f};
        PathInterpolator interp = new PathInterpolator(0.0f, 0.0f, 1.0f, 1.0f);
        // The control points lie on the diagonal, so the interpolator is linear and advanceFrame
        // sees time passing at a constant rate.
        addAnimation(new EffectAnimator(0, 6000000, interp, t -> GlobalLightCanvasEffect.this.advanceFrame(t)));
    }

    public void setAmplitude(float a) {
        this.amplitude = a;
    }

    public void setBackColor(int color) {
        this.backColorArgb = color;
    }

    public void setColors(int[] colors) {
        // The flag is set only for arrays fillColorStops will accept; shorter or null arrays are
        // logged and leave the current colors.
        if (colors != null && colors.length >= 5) {
            this.customColorsSet = true;
        }
        fillColorStops(colors);
    }

    private boolean customColorsSet = false;

    public void setStartTime(long time) {
        this.startTime = time;
    }

    private boolean started = false;

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, 31);
        super.draw(canvas);
        // Animations start lazily on the first frame rather than in the constructor.
        if (!started) {
            started = true;
            startAnimation();
        }
        // Bounds are cached from the first canvas size and not updated if the canvas later changes
        // size.
        if (bounds == null) {
            bounds = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
        }
        shader.setInputShader("uInputSrc", bitmapShader);
        shader.setFloatUniform("iResolution", width, height);
        shader.setFloatUniform("uBitmapSizeSrc", bitmap.getWidth(), bitmap.getHeight());
        shader.setFloatUniform("startPoint", 1.0f, 0.33f);
        // The shader sees the sum of both amplitude levels.
        shader.setFloatUniform("outAmplitude", amplitude + secondaryAmplitude);
        // Receives the accumulated flowPhase, not speedScale itself.
        shader.setFloatUniform("speed", flowPhase);
        shader.setFloatUniform("colors", rgbaColors);
        shader.setFloatUniform("positions", colorPositions);
        shader.setFloatUniform("backColor", backColor);
        shader.setFloatUniform("breathingRate", breathingRate);
        shader.setFloatUniform("uSaturation", saturation);
        shader.setFloatUniform("blurRadiusFactor", blurRadiusFactor);
        paint.setShader(shader);
        canvas.drawRoundRect(bounds, 100f, 100f, paint);
        canvas.restore();
    }

    public void setSpeedScale(float v) {
        speedScale = v;
    }

    public void fadeOut() {
        // Starting values are captured so the fade runs linearly from wherever blur and saturation
        // currently are down to 0 over 500 ms; onEnd pins both to exactly 0.
        float savedSaturation = saturation;
        float savedBlur = blurRadiusFactor;
        EffectAnimator anim = new EffectAnimator(elapsedMillis, 500, new EffectAnimator.UpdateListener() {
            @Override
            public void onUpdate(float t) {
                blurRadiusFactor = savedBlur * (1.0f - t);
                saturation = savedSaturation - (savedSaturation - 0.0f) * t;
            }
        }, new EffectAnimator.EndListener() {
            @Override
            public void onEnd() {
                blurRadiusFactor = 0.0f;
                saturation = 0.0f;
            }
        });
        anim.relative = true;
        addAnimation(anim);
    }

    /**
     * Sets speed and the secondary level and writes opaque red into the existing backColor array;
     * before the first draw startAnimation replaces that array, discarding the change.
     */
    public void resetBackColorRed() {
        speedScale = 5.0f;
        secondaryAmplitude = 0.1f;
        saturation = 1.0f;
        backColor[0] = 1.0f;
        backColor[1] = 0.0f;
        backColor[2] = 0.0f;
        backColor[3] = 1.0f;
    }

    public void startBlurTransition() {
        speedScale = 5.0f;
        secondaryAmplitude = 0.1f;
        saturation = 1.0f;
        // Unlike startBlurAnimation, progress is used directly, so the blur factor rises from 0 to
        // 1.
        EffectAnimator anim = new EffectAnimator(elapsedMillis, 500, t -> GlobalLightCanvasEffect.this.setBlurRadiusFactor(t));
        anim.relative = true;
        addAnimation(anim);
    }

    /**
     * The ramp always starts from 0 rather than the current secondaryAmplitude.
     */
    public void startAmplitudeRamp() {
        active = true;
        speedScale = 1.0f;
        saturation = 1.0f;
        EffectAnimator anim = new EffectAnimator(elapsedMillis, 300, new EffectAnimator.UpdateListener() {
            @Override
            public void onUpdate(float t) {
                // Linear 0 to 0.3 over 300 ms, e.g. t = 0.5 gives 0.15.
                secondaryAmplitude = t * 0.3f;
            }
        }, new EffectAnimator.EndListener() {
            @Override
            public void onEnd() {
                secondaryAmplitude = 0.3f;
            }
        });
        anim.relative = true;
        addAnimation(anim);
    }

    public void startAmplitudeFade() {
        speedScale = 3.0f;
        float savedSecondary = secondaryAmplitude;
        float savedAmplitude = amplitude;
        // Both levels move linearly over 500 ms from their captured values; onEnd then drops speed
        // to idleSpeedScale.
        EffectAnimator anim = new EffectAnimator(elapsedMillis, 500, new EffectAnimator.UpdateListener() {
            @Override
            public void onUpdate(float t) {
                // Moves toward 0.1, e.g. a saved 0.3 at t = 0.5 gives 0.2.
                secondaryAmplitude = savedSecondary - (savedSecondary - 0.1f) * t;
                amplitude = savedAmplitude - t * savedAmplitude;
            }
        }, new EffectAnimator.EndListener() {
            @Override
            public void onEnd() {
                amplitude = 0.0f;
                secondaryAmplitude = 0.1f;
                speedScale = idleSpeedScale;
            }
        });
        anim.relative = true;
        addAnimation(anim);
    }

    /**
     * Lowers speed at once, then eases blur and saturation over 300 ms from their current values
     * to targetBlurFactor and targetSaturation.
     */
    public void restoreDefaultBlur() {
        speedScale = lowSpeedScale;
        float savedBlur = blurRadiusFactor;
        float savedSat = saturation;
        EffectAnimator anim = new EffectAnimator(elapsedMillis, 300, new EffectAnimator.UpdateListener() {
            @Override
            public void onUpdate(float t) {
                blurRadiusFactor = savedBlur - (savedBlur - targetBlurFactor) * t;
                saturation = savedSat - (savedSat - targetSaturation) * t;
            }
        }, new EffectAnimator.EndListener() {
            @Override
            public void onEnd() {
                blurRadiusFactor = targetBlurFactor;
                saturation = targetSaturation;
            }
        });
        anim.relative = true;
        addAnimation(anim);
    }

    public void onIdle() {
    }

    /**
     * Zeroes the accumulated phases and clock bookkeeping so advanceFrame's next delta is measured
     * from 0, then queues a 1660 ms blur easing from 1 to 0.5 starting at time 0.
     */
    public void stopEffect() {
        active = false;
        saturation = 1.0f;
        blurRadiusFactor = 1.0f;
        flowPhase = 0.0f;
        breathingRate = 0.0f;
        lastTime = 0.0f;
        elapsedMillis = 0;
        EffectAnimator anim = new EffectAnimator(0, 1660, new EffectAnimator.UpdateListener() {
            @Override
            public void onUpdate(float t) {
                blurRadiusFactor = 1.0f - t * 0.5f;
            }
        }, new EffectAnimator.EndListener() {
            @Override
            public void onEnd() {
                blurRadiusFactor = 0.5f;
            }
        });
        anim.relative = true;
        addAnimation(anim);
        restart();
    }

    private boolean active = false;
    private float amplitudeScale = 0.8f;
    private float initialBlurRadius = 25f;
    private float defaultIntensity = 1.0f;
    private float progress = 0.0f;
    private float cornerRadius = 100.0f;

    /**
     * Stores into amplitude directly, e.g. scale 0.5 gives 0.4.
     */
    public void setAmplitudeScale(float scale) {
        this.amplitude = scale * 0.8f;
    }

    /**
     * Reads only the first five colors and normalises each channel by 255; null or shorter arrays
     * are logged and leave rgbaColors as they were.
     */
    void fillColorStops(int[] sourceColors) {
        if (sourceColors == null || sourceColors.length < 5) {
            LogUtils.error(TAG, "colors length is not enough");
            return;
        }
        for (int i = 0; i < 5; i++) {
            this.rgbaColors[i * 4] = ((float) Color.red(sourceColors[i])) / 255.0f;
            this.rgbaColors[(i * 4) + 1] = ((float) Color.green(sourceColors[i])) / 255.0f;
            this.rgbaColors[(i * 4) + 2] = ((float) Color.blue(sourceColors[i])) / 255.0f;
            this.rgbaColors[(i * 4) + 3] = ((float) Color.alpha(sourceColors[i])) / 255.0f;
        }
    }

    private static final String TAG = "GlobalLightCanvasEffect";
    private ValueAnimator animator;
    private long startTime = 0;
    private long lastUpdateTime = 0;
    private static final int TOTAL_DURATION_MS = 6000000;
}
