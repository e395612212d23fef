/*
 * Draws a light effect over a keyboard surface by adding an optional gradient mask layer and up to
 * two particle emitters on top of the base surface effect. The constructor creates both animation
 * triggers first and then adds the emitters and the mask as its flags ask. The public setters only
 * store values, and onSizeChanged pushes size, direction, widths and alphas into the shader and
 * places the scan emitter. Voice amplitude calls run a spring animation that moves width between
 * the mask's blank band and its gradient band. startAnimation and endAnimation start and stop the
 * triggers that advance each emitter's clock, and onDebug retunes springs and emitters at runtime.
 */
package com.vivo.systemlighteffect.panellight;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.NonNull;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.vivo.handoff.core.annotation.ArraySize;
import com.vivo.handoff.core.element.LightElement;
import com.vivo.handoff.core.element.ParticleEmitter;
import com.vivo.handoff.core.interpolator.SpringInterpolator;
import com.vivo.handoff.core.shader.GradientMaskShader;
import com.vivo.handoff.core.shader.ParticleShader;
import com.vivo.handoff.core.trigger.AnimationTrigger;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.handoff.core.util.PaintUtils;
import com.vivo.systemlighteffect.base.BaseSurfaceLightEffect;

import java.util.Arrays;

/**
 * The gradient mask exists only when the constructor's needInit flag is true, and every shader
 * access below is null-checked for that reason; the two emitters are likewise optional and guarded
 * by null checks.
 */
public class KeyboardSurfaceLightEffect extends BaseSurfaceLightEffect {
    private static final String LOG_TAG = "KeyboardSurfaceLightEffect";
    /**
     * Length in milliseconds of each amplitude animation started by animateVoiceAmplitude.
     */
    private final long animationDuration;
    private LightElement.MaskLayer gradientMaskLayer;
    private ValueAnimator amplitudeAnimator;
    private SpringInterpolator voiceDownInterpolator;
    private SpringInterpolator voiceUpInterpolator;
    /**
     * Target of the most recent amplitude request; it is the start value of the next animation and
     * the reference for deciding whether that animation goes up or down.
     */
    private float lastVoiceAmplitude;
    /**
     * Spring velocities saved when an animation in that direction is cancelled and fed into the
     * next animation in the same direction; endVolumeKeyboardLight zeroes both.
     */
    private float lastDownVelocity;
    private float lastUpVelocity;
    private final float volumeSpeedFast;
    private final float volumeSpeedSlow;
    /**
     * Wall-clock millisecond time of the first input-box trigger tick in the current run; 0 means
     * no tick has happened yet, and endAnimation(4002) puts it back to 0.
     */
    private long lastParticleTime;
    /**
     * View size minus padding, set in onSizeChanged; contentHeight is also read each frame by the
     * amplitude animation for the expanded type-1 gradient, so it is 0 until the first size
     * change.
     */
    private float contentWidth;
    private float contentHeight;
    private Paint gradientMaskPaint;
    private GradientMaskShader gradientShader;
    private final float gradientWidth;
    /**
     * Only the values 0 and 1 lead to gradient updates here; any other value is passed to the
     * shader and nothing more.
     */
    private int gradientType;
    /**
     * Four floats set by setGradientDir; if still null at onSizeChanged it becomes {1, 0, 0, 0}.
     */
    private float[] gradientDir;
    private final float defaultBlankWidth;
    /**
     * Width of the blank band at amplitude 0; it starts at defaultBlankWidth and the amplitude
     * animation hands it over to the gradient band as the amplitude rises.
     */
    private float blankWidth;
    private boolean keyboardExpanded;
    /**
     * Values of 0 or less here and in the three area alphas mean "not set", so onSizeChanged falls
     * back to built-in alphas.
     */
    private float keyboardSurfaceAlpha;
    private float area2BottomAlpha;
    private float area3BottomAlpha;
    private float area4BottomAlpha;
    private final float defaultSurfaceAlpha;
    private final float nonExpandedAlpha;
    private final float defaultArea2Alpha;
    private final float defaultArea3Alpha;
    private final float defaultArea4Alpha;
    private ParticleEmitter inputBoxEmitter;
    private Paint inputBoxPaint;
    private ParticleEmitter scanEmitter;
    private Paint scanPaint;
    private AnimationTrigger inputBoxTrigger;
    private AnimationTrigger scanTrigger;

    /**
     * Triggers are built before the emitters because addInputBoxParticleEmitter and
     * addScanParticleEmitter register them; the mask layer is added last, after any emitters.
     */
    public KeyboardSurfaceLightEffect(Context context, boolean needInit, boolean isNeedScanParticle, boolean isNeedInputBoxParticle) {
        super(context, 205, 1.0f);
        this.lastParticleTime = 0L;
        this.voiceUpInterpolator = new SpringInterpolator(0.0f, 1.0f, 0.3f, 1.0f, 1);
        this.voiceDownInterpolator = new SpringInterpolator(0.0f, 1.0f, 1.0f, 1.0f, 1);
        // Widths are stored in pixels: with a density of 2, 50 dp gives 100 px and the 40 dp blank
        // width gives 80 px.
        this.gradientWidth = dpToPx(50.0f);
        this.animationDuration = 600L;
        this.defaultBlankWidth = dpToPx(40.0f);
        this.gradientType = 0;
        this.keyboardExpanded = true;
        this.blankWidth = this.defaultBlankWidth;
        this.keyboardSurfaceAlpha = 0.0f;
        this.area2BottomAlpha = 0.0f;
        this.area3BottomAlpha = 0.0f;
        this.area4BottomAlpha = 0.0f;
        this.volumeSpeedFast = 80.0f;
        this.volumeSpeedSlow = 40.0f;
        this.defaultSurfaceAlpha = 1.0f;
        this.nonExpandedAlpha = 0.65f;
        this.defaultArea2Alpha = 0.78f;
        this.defaultArea3Alpha = 0.5f;
        this.defaultArea4Alpha = 0.3f;
        // The input-box trigger's value is handed to refreshColorPanel, which ignores it and
        // advances the emitter by wall-clock time instead.
        this.inputBoxTrigger = new AnimationTrigger(0, Integer.MAX_VALUE, value -> refreshColorPanel(value));
        // The scan trigger seeks the scan emitter by its progress value and resets the emitter
        // through its second callback.
        this.scanTrigger = new AnimationTrigger(350, 3000, value -> seekScanParticles(value), () -> resetScanParticles());
        LogUtils.debug(LOG_TAG, "[KeyboardSurfaceLightEffect]  isNeedSurfaceGradient=" + needInit + ", isNeedScanParticle:" + isNeedScanParticle + ", isNeedInputBoxParticle:" + isNeedInputBoxParticle);
        initEffect();
        setHdr(1.6f);
        if (isNeedScanParticle) {
            addScanParticleEmitter();
        }
        if (isNeedInputBoxParticle) {
            addInputBoxParticleEmitter();
        }
        if (needInit) {
            initGradientMask(context);
        }
    }

    /**
     * Multiplies by the display density, so at density 3 a value of 50 dp returns 150 px.
     */
    private float dpToPx(float dp) {
        return this.context.getResources().getDisplayMetrics().density * dp;
    }

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; with DST_IN the mask keeps what is already drawn in the
     * layer only where the shader paints, scaled by the shader's alpha, so the layer works as an
     * alpha mask once draw has opened a layer for it.
     */
    private void initGradientMask(Context context) {
        Paint paint = new Paint(1);
        this.gradientMaskPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        this.gradientMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        GradientMaskShader shader = new GradientMaskShader(context);
        this.gradientShader = shader;
        this.gradientMaskPaint.setShader(shader);
        this.gradientMaskLayer = new LightElement.MaskLayer(this.gradientMaskPaint);
        addElement(this.gradientMaskLayer);
    }

    /**
     * Maps trigger progress to emitter time by a factor of 3000 ms, so a value of 0.5 seeks the
     * emitter to 1500 ms.
     */
    private void seekScanParticles(float value) {
        ParticleEmitter emitter = this.scanEmitter;
        if (emitter != null) {
            emitter.updateTime((long) (value * 3000.0f));
        }
    }

    private void resetScanParticles() {
        ParticleEmitter emitter = this.scanEmitter;
        if (emitter != null) {
            emitter.reset();
        }
    }

    /**
     * Does nothing except log when the input-box emitter was not created.
     */
    private void setInputBoxParticleSpeed(float speed) {
        LogUtils.info(LOG_TAG, "[setInputBoxParticleSpeed] speed:" + speed);
        ParticleEmitter emitter = this.inputBoxEmitter;
        if (emitter != null) {
            emitter.setSpeed(speed);
        }
    }

    /**
     * Unpacks an ARGB int into an RGBA float array; for 0x80FF0000 it gives r = 1, g = 0, b = 0
     * and a = 128/255 ≈ 0.502.
     */
    private float[] toRgbaFloats(int colorInt) {
        float r = ((colorInt >> 16) & 255) / 255.0f;
        float g = ((colorInt >> 8) & 255) / 255.0f;
        float b = (colorInt & 255) / 255.0f;
        float a = ((colorInt >> 24) & 255) / 255.0f;
        return new float[]{r, g, b, a};
    }

    /**
     * Starts a spring-driven animation from the last requested amplitude to the new one; each
     * frame turns the animated value into a blank width and a gradient width for the shader.
     */
    private void animateVoiceAmplitude(float amplitude) {
        // An amplitude equal to the previous one counts as down and uses the down spring.
        final boolean isUp = amplitude > this.lastVoiceAmplitude;
        LogUtils.debug(LOG_TAG, "[updateAmplitudeAnimation] mLastVoiceAmplitude=" + this.lastVoiceAmplitude + ", amplitude=" + amplitude + ", isUp:" + isUp);
        ValueAnimator valueAnimator = this.amplitudeAnimator;
        // The running animator must be cancelled before the new spring is set up, because its
        // cancel listener is what saves the velocity that the next lines read.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            LogUtils.warn(LOG_TAG, "[updateAmplitudeAnimation] cancel");
            this.amplitudeAnimator.cancel();
        }
        // The new run starts from the last requested target, not from the value the cancelled run
        // had reached.
        this.amplitudeAnimator = ValueAnimator.ofFloat(this.lastVoiceAmplitude, amplitude);
        this.amplitudeAnimator.setDuration(this.animationDuration);
        // Continue from the velocity left by a cancelled animation in the same direction
        if (isUp) {
            this.voiceUpInterpolator.setVelocity(this.lastUpVelocity, true);
        } else {
            this.voiceDownInterpolator.setVelocity(this.lastDownVelocity, true);
        }
        this.amplitudeAnimator.setInterpolator(isUp ? this.voiceUpInterpolator : this.voiceDownInterpolator);
        this.amplitudeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Float animationValue = (Float) animation.getAnimatedValue();
                // The two widths always sum to gradientWidth + blankWidth: with 100 px gradient,
                // 80 px blank and an animated value of 0.5, the gradient grows to 140 px and the
                // blank shrinks to 40 px.
                float gradientWidth = KeyboardSurfaceLightEffect.this.gradientWidth + (KeyboardSurfaceLightEffect.this.blankWidth * animationValue.floatValue());
                float blankWidth = KeyboardSurfaceLightEffect.this.blankWidth * (1.0f - animationValue.floatValue());
                if (KeyboardSurfaceLightEffect.this.gradientShader != null) {
                    KeyboardSurfaceLightEffect.this.gradientShader.setGradientWidth(gradientWidth);
                    KeyboardSurfaceLightEffect.this.gradientShader.setBlankWidth(blankWidth);
                    // Reads gradientType and keyboardExpanded each frame, so changing them through
                    // the setters alters a running animation at once.
                    if (KeyboardSurfaceLightEffect.this.gradientType == 1) {
                        if (KeyboardSurfaceLightEffect.this.keyboardExpanded) {
                            KeyboardSurfaceLightEffect.this.gradientShader.updateExpandedGradient(KeyboardSurfaceLightEffect.this.contentHeight, blankWidth, gradientWidth);
                        } else {
                            KeyboardSurfaceLightEffect.this.gradientShader.updateGradient(blankWidth, gradientWidth);
                        }
                    } else if (KeyboardSurfaceLightEffect.this.gradientType == 0) {
                        KeyboardSurfaceLightEffect.this.gradientShader.updateGradient(blankWidth, gradientWidth);
                    }
                }
                LogUtils.debug(KeyboardSurfaceLightEffect.LOG_TAG, "[onAnimationUpdate] animationValue:" + animationValue + ", gradientWidth:" + gradientWidth + "," + blankWidth + ", mBlankWidth:" + KeyboardSurfaceLightEffect.this.blankWidth + ", mIsExpandKeyboardView:" + KeyboardSurfaceLightEffect.this.keyboardExpanded);
            }
        });
        this.amplitudeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                // isUp is captured per animator, so a cancelled run stores the velocity of its own
                // direction's spring.
                if (isUp) {
                    KeyboardSurfaceLightEffect.this.lastUpVelocity = (float) KeyboardSurfaceLightEffect.this.voiceUpInterpolator.getVelocity();
                } else {
                    KeyboardSurfaceLightEffect.this.lastDownVelocity = (float) KeyboardSurfaceLightEffect.this.voiceDownInterpolator.getVelocity();
                }
                LogUtils.debug(KeyboardSurfaceLightEffect.LOG_TAG, "[onAnimationCancel] lastUpVelocity:" + KeyboardSurfaceLightEffect.this.lastUpVelocity + ", lastDownVelocity:" + KeyboardSurfaceLightEffect.this.lastDownVelocity);
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                LogUtils.debug(KeyboardSurfaceLightEffect.LOG_TAG, "[onAnimationRepeat]");
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                LogUtils.debug(KeyboardSurfaceLightEffect.LOG_TAG, "[onAnimationEnd]");
            }

            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                LogUtils.debug(KeyboardSurfaceLightEffect.LOG_TAG, "[onAnimationStart]");
            }
        });
        this.amplitudeAnimator.start();
    }

    /**
     * Sizes the scan emitter and centres it horizontally, shifted down by the fixed default blank
     * width rather than the current one; for a 1080 px width, a 300 px height and an 80 px default
     * blank width, the centre is (540, 230).
     */
    private void updateScanEmitterBounds(float w, float h) {
        ParticleEmitter emitter = this.scanEmitter;
        if (emitter != null) {
            emitter.setEmitterSize(w, h);
            this.scanEmitter.setCenter(w / 2.0f, (h / 2.0f) + this.defaultBlankWidth);
        }
    }

    /**
     * The first tick only records the start time and seeks the emitter to 0 ms; a tick 250 ms
     * later seeks it to 250 ms, so emitter time follows the wall clock from the start of the run.
     */
    private void refreshColorPanel(float progress) {
        if (this.inputBoxEmitter != null) {
            long currentTimeMillis = System.currentTimeMillis();
            if (this.lastParticleTime == 0) {
                this.lastParticleTime = currentTimeMillis;
            }
            long passedMs = currentTimeMillis - this.lastParticleTime;
            this.inputBoxEmitter.updateTime(passedMs);
        }
    }

    /**
     * Auto-emit is off, and the emitter's time is set by refreshColorPanel through the trigger
     * registered at the end under type 4001.
     */
    protected void addInputBoxParticleEmitter() {
        LogUtils.debug(LOG_TAG, "addInputBoxParticleEmitter");
        ParticleShader shader = new ParticleShader(this.context);
        shader.setAlpha(0.9f);
        this.inputBoxPaint = new Paint();
        this.inputBoxPaint.setBlendMode(BlendMode.OVERLAY);
        PaintUtils.setBlur(this.inputBoxPaint, true, 3.0f);
        this.inputBoxPaint.setShader(shader);
        this.inputBoxEmitter = new ParticleEmitter(this.inputBoxPaint);
        this.inputBoxEmitter.setAutoEmit(false);
        this.inputBoxEmitter.setEmitRate(2.0f);
        this.inputBoxEmitter.setContinuous(true);
        this.inputBoxEmitter.setMaxParticles(80);
        this.inputBoxEmitter.setLifetime(500);
        this.inputBoxEmitter.setSpeed(40.0f);
        this.inputBoxEmitter.setEmitShape(ParticleEmitter.SHAPE_RECT);
        this.inputBoxEmitter.setStartScale(2.0f);
        this.inputBoxEmitter.setEndScale(2.0f);
        this.inputBoxEmitter.setDirectionMode(ParticleEmitter.DIRECTION_RANDOM);
        this.inputBoxEmitter.setSizeRange(2.0f, 2.0f);
        this.inputBoxEmitter.setFadeEnabled(true);
        this.inputBoxEmitter.setStartAlphaRange(0.5f, 1.0f);
        this.inputBoxEmitter.setEndAlphaRange(0.5f, 1.0f);
        this.inputBoxEmitter.setStartColor(0.3f, 0.3f, 0.3f, 1.0f, 0.7f, 0.7f, 0.7f, 0.0f);
        this.inputBoxEmitter.setEndColor(0.3f, 0.3f, 0.3f, 0.0f, 0.7f, 0.7f, 0.7f, 0.0f);
        addElement(this.inputBoxEmitter);
        // Registered under the same type that startAnimation(4001) starts.
        addAnimationTrigger(4001, this.inputBoxTrigger);
    }

    /**
     * A non-continuous emitter whose time is sought by the scan trigger's progress, covering 0 to
     * 3000 ms against a 2000 ms particle lifetime.
     */
    protected void addScanParticleEmitter() {
        LogUtils.debug(LOG_TAG, "addScanParticleEmitter");
        ParticleShader shader = new ParticleShader(this.context);
        shader.setAlpha(1.0f);
        this.scanPaint = new Paint();
        this.scanPaint.setBlendMode(BlendMode.OVERLAY);
        PaintUtils.setBlur(this.scanPaint, true, 3.0f);
        this.scanPaint.setShader(shader);
        this.scanEmitter = new ParticleEmitter(this.scanPaint);
        this.scanEmitter.setAutoEmit(false);
        this.scanEmitter.setEmitRate(1.0f);
        this.scanEmitter.setContinuous(false);
        this.scanEmitter.setMaxParticles(120);
        this.scanEmitter.setLifetime(2000);
        this.scanEmitter.setSpeed(80.0f);
        this.scanEmitter.setEmitShape(ParticleEmitter.SHAPE_RECT);
        this.scanEmitter.setStartScale(1.0f);
        this.scanEmitter.setEndScale(0.5f);
        this.scanEmitter.setDirectionMode(ParticleEmitter.DIRECTION_RANDOM);
        this.scanEmitter.setSizeRange(2.0f, 2.0f);
        this.scanEmitter.setFadeEnabled(true);
        this.scanEmitter.setStartAlphaRange(0.5f, 1.0f);
        this.scanEmitter.setEndAlphaRange(0.5f, 1.0f);
        this.scanEmitter.setStartColor(1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        this.scanEmitter.setEndColor(1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        addElement(this.scanEmitter);
        // Registered under the type that startAnimation(4003) starts.
        addAnimationTrigger(4003, this.scanTrigger);
    }

    /**
     * lastVoiceAmplitude is updated only after the animation is built, because
     * animateVoiceAmplitude reads the old value as its start and its up/down reference.
     */
    public void setKeyboardVoiceAmplitude(float amplitude) {
        LogUtils.debug(LOG_TAG, "[setKeyboardVoiceAmplitude]  amplitude=" + amplitude);
        animateVoiceAmplitude(amplitude);
        this.lastVoiceAmplitude = amplitude;
    }

    /**
     * Only raises the input-box particle speed to 80; it starts no amplitude animation.
     */
    public void startVolumeKeyboardLight() {
        LogUtils.debug(LOG_TAG, "[startVolumeKeyboardLight]");
        setInputBoxParticleSpeed(80.0f);
    }

    /**
     * Animates back to 0 using the velocity saved so far, then zeroes both saved velocities so the
     * next run starts from rest; a later cancel of this run can still store a velocity again.
     */
    public void endVolumeKeyboardLight() {
        LogUtils.debug(LOG_TAG, "[endVolumeKeyboardLight]");
        animateVoiceAmplitude(0.0f);
        setInputBoxParticleSpeed(40.0f);
        this.lastVoiceAmplitude = 0.0f;
        this.lastUpVelocity = 0.0f;
        this.lastDownVelocity = 0.0f;
    }

    /**
     * Coordinates are the input box's top-left corner, so a box at (10, 20) sized 100 × 40 centres
     * the emitter at (60, 40).
     */
    public void updateInputBoxCoordinates(@NonNull PointF coordinates, float width, float height) {
        LogUtils.debug(LOG_TAG, "[updateInputBoxCoordinates] X:" + coordinates.x + ", Y:" + coordinates.y + ", width:" + width + ", height:" + height);
        ParticleEmitter emitter = this.inputBoxEmitter;
        if (emitter != null) {
            emitter.setEmitterSize(width, height);
            this.inputBoxEmitter.setCenter(coordinates.x + (width / 2.0f), coordinates.y + (height / 2.0f));
        }
    }

    /**
     * Keeps the caller's array as is; it reaches the shader only at the next onSizeChanged.
     */
    public void setGradientDir(@ArraySize(4) float[] gradientDir) {
        LogUtils.debug(LOG_TAG, "[setGradientDir]:" + Arrays.toString(gradientDir));
        this.gradientDir = gradientDir;
    }

    /**
     * Negative values are rejected with an error log and the previous width stays; 0 is accepted.
     * The new width is used by the next amplitude frame and the next onSizeChanged.
     */
    public void setGradientBlankWidth(float blankWidth) {
        LogUtils.info(LOG_TAG, "[setGradientBlankWidth] blankWidth:" + blankWidth);
        if (blankWidth >= 0.0f) {
            this.blankWidth = blankWidth;
        } else {
            LogUtils.error(LOG_TAG, "setGradientBlankWidth blankWidth Must not be less than 0.");
        }
    }

    /**
     * Stored only; the shader receives it at the next onSizeChanged, and running amplitude
     * animations read it each frame.
     */
    public void setGradientType(int gradientType) {
        LogUtils.debug(LOG_TAG, "[setGradientType]:" + gradientType);
        this.gradientType = gradientType;
    }

    public void setKeyboardExpand(boolean keyboardExpand) {
        LogUtils.debug(LOG_TAG, "[setKeyboardExpand]:" + keyboardExpand);
        this.keyboardExpanded = keyboardExpand;
    }

    /**
     * Stored only; it is read by onSizeChanged when the gradient type is 0.
     */
    public void setKeyboardSurfaceAlpha(float keyboardSurfaceAlpha) {
        LogUtils.info(LOG_TAG, "[setKeyboardSurfaceAlpha] alpha:" + keyboardSurfaceAlpha);
        this.keyboardSurfaceAlpha = keyboardSurfaceAlpha;
    }

    /**
     * Stored only; onSizeChanged uses all three only when each is above 0.
     */
    public void setBottomAreaAlphas(float area2Alpha, float area3Alpha, float area4Alpha) {
        LogUtils.info(LOG_TAG, "[setKeyboardSurfaceAlpha] area2BottomAlpha:" + area2Alpha + ", area3BottomAlpha:" + area3Alpha + ", area4BottomAlpha:" + area4Alpha);
        this.area2BottomAlpha = area2Alpha;
        this.area3BottomAlpha = area3Alpha;
        this.area4BottomAlpha = area4Alpha;
    }

    @Override
    public void draw(Canvas canvas) {
        LightElement.Layer layer = this.gradientMaskLayer;
        if (layer != null) {
            // The layer spans the mask layer's size, which onSizeChanged sets to the content size.
            canvas.saveLayer(0.0f, 0.0f, layer.getWidth(), this.gradientMaskLayer.getHeight(), null);
        }
        super.draw(canvas);
        // gradientMaskLayer is assigned only in the constructor, so this check matches the one
        // above and every saveLayer has its restore.
        if (this.gradientMaskLayer != null) {
            canvas.restore();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtils.debug(LOG_TAG, "[onSizeChanged] w:" + w + ", h:" + h + ", oldw:" + oldw + ", oldh:" + oldh + ", Padding: [" + this.paddingLeft + ", " + this.paddingTop + ", " + this.paddingRight + ", " + this.paddingBottom + "], mGradientType:" + this.gradientType + ", mIsExpandKeyboardView:" + this.keyboardExpanded);
        // For example, a width of 1080 with 24 px left and right padding gives a content width of
        // 1032.
        this.contentWidth = (w - this.paddingLeft) - this.paddingRight;
        this.contentHeight = (h - this.paddingTop) - this.paddingBottom;
        LightElement.Layer layer = this.gradientMaskLayer;
        if (layer != null) {
            layer.setSize(this.contentWidth, this.contentHeight);
            this.gradientMaskLayer.setPosition(0.0f, 0.0f);
        }
        if (this.gradientShader != null) {
            this.gradientShader.setSize(this.contentWidth, this.contentHeight);
            if (this.gradientDir == null) {
                this.gradientDir = new float[]{1.0f, 0.0f, 0.0f, 0.0f};
            }
            this.gradientShader.setDirection(this.gradientDir);
            this.gradientShader.setBlankWidth(this.blankWidth);
            this.gradientShader.setGradientWidth(this.gradientWidth);
            this.gradientShader.setGradientType(this.gradientType);
            // For the expanded type-1 gradient, a custom set of area alphas is used only when all
            // three are above 0; (0.9, 0, 0.4) falls back to (0.78, 0.5, 0.3).
            if (this.gradientType == 1) {
                if (this.keyboardExpanded) {
                    float area2Alpha = this.area2BottomAlpha;
                    float area3Alpha;
                    float area4Alpha;
                    if (area2Alpha > 0.0f && (area3Alpha = this.area3BottomAlpha) > 0.0f && (area4Alpha = this.area4BottomAlpha) > 0.0f) {
                        this.gradientShader.setAreaBottomAlphas(area2Alpha, area3Alpha, area4Alpha);
                    } else {
                        this.gradientShader.setAreaBottomAlphas(0.78f, 0.5f, 0.3f);
                    }
                    this.gradientShader.updateExpandedGradient(this.contentHeight, this.blankWidth, this.gradientWidth);
                } else {
                    // For the non-expanded type-1 gradient, only the area-2 alpha counts, with
                    // 0.78 as the fallback.
                    float area2Alpha = this.area2BottomAlpha;
                    if (area2Alpha > 0.0f) {
                        this.gradientShader.setAlpha(area2Alpha);
                    } else {
                        this.gradientShader.setAlpha(0.78f);
                    }
                    this.gradientShader.updateGradient(this.blankWidth, this.gradientWidth);
                }
            } else if (this.gradientType == 0) {
                // A positive surface alpha wins; otherwise the alpha is 1.0 when expanded and 0.65
                // when not.
                float surfaceAlpha = this.keyboardSurfaceAlpha;
                if (surfaceAlpha > 0.0f) {
                    this.gradientShader.setAlpha(surfaceAlpha);
                } else if (this.keyboardExpanded) {
                    this.gradientShader.setAlpha(1.0f);
                } else {
                    this.gradientShader.setAlpha(0.65f);
                }
                this.gradientShader.updateGradient(this.blankWidth, this.gradientWidth);
            }
        }
        // The scan emitter's height is a fixed 300 px, not converted from dp.
        updateScanEmitterBounds(this.contentWidth, 300.0f);
    }

    @Override
    public void startAnimation(int animType) {
        super.startAnimation(animType);
        // Type 4001 first ends any previous run, which in this class reaches only the base
        // endAnimation, and then restarts the input-box trigger.
        if (animType == 4001) {
            LogUtils.info(LOG_TAG, "[startAnimation] INPUT_BOX_PARTICLE_ENTER");
            endAnimation(4001);
            startTrigger(4001);
            return;
        }
        if (animType == 4003) {
            LogUtils.info(LOG_TAG, "[startAnimation] WAVE_SCAN_PARTICLE_ENTER");
            startTrigger(4003);
        }
    }

    @Override
    public void endAnimation(int animType) {
        super.endAnimation(animType);
        // Type 4002 stops the trigger started under 4001 and clears the start time, so the next
        // run's emitter time begins again at 0 ms.
        if (animType == 4002) {
            LogUtils.info(LOG_TAG, "[startAnimation] INPUT_BOX_PARTICLE_EXIT");
            this.lastParticleTime = 0L;
            stopTrigger(4001);
        }
    }

    @Override
    public void onDebug(int effectType, Object... params) {
        super.onDebug(effectType, params);
        // Applies runtime tuning by effect type after the base class has handled the call; types
        // other than the four listed here change nothing in this class.
        switch (effectType) {
            case 5001:
                LogUtils.info(LOG_TAG, "[onDebug] VOICE_AMPLITUDE_SPRING_UP: duration:" + params[0] + ", bounce:" + params[1]);
                // params[0] and params[1] must be Float values; unlike the emitter cases, this one
                // is not wrapped in a try, so a wrong type throws to the caller.
                this.voiceUpInterpolator.setDurationAndBounce(((Float) params[0]).floatValue(), ((Float) params[1]).floatValue());
                return;
            case 5002:
                LogUtils.info(LOG_TAG, "[onDebug] VOICE_AMPLITUDE_SPRING_DOWN: duration:" + params[0] + ", bounce:" + params[1]);
                this.voiceDownInterpolator.setDurationAndBounce(((Float) params[0]).floatValue(), ((Float) params[1]).floatValue());
                return;
            case 5003:
                try {
                    // The log line reads params[0] to params[9] before any change, so an array
                    // shorter than ten throws here and is caught below with nothing modified.
                    LogUtils.info(LOG_TAG, "[onDebug] INPUT_BOX_PARTICLE_EMITTER: params1:" + params[0] + ", " + params[1] + ", " + params[2] + ", " + params[3] + ", " + params[4] + ", " + params[5] + ", " + params[6] + ", " + params[7] + ", " + params[8] + "," + params[9]);
                    if (this.inputBoxEmitter != null) {
                        // Layout: 0 emit rate, 1 speed, 2 max particles as Integer, 3 and 4 size
                        // range, 5 and 6 start and end scale, 7 blur radius, 8 and 9 ARGB colors.
                        // A value of 0 or less leaves that setting as it was.
                        if (((Float) params[0]).floatValue() > 0.0f) {
                            this.inputBoxEmitter.setEmitRate(((Float) params[0]).floatValue());
                        }
                        if (((Float) params[1]).floatValue() > 0.0f) {
                            this.inputBoxEmitter.setSpeed(((Float) params[1]).floatValue());
                        }
                        if (((Integer) params[2]).intValue() > 0) {
                            this.inputBoxEmitter.setMaxParticles(((Integer) params[2]).intValue());
                        }
                        if (((Float) params[3]).floatValue() > 0.0f && ((Float) params[4]).floatValue() > 0.0f) {
                            this.inputBoxEmitter.setSizeRange(((Float) params[3]).floatValue(), ((Float) params[4]).floatValue());
                        }
                        if (((Float) params[5]).floatValue() > 0.0f) {
                            this.inputBoxEmitter.setStartScale(((Float) params[5]).floatValue());
                        }
                        if (((Float) params[6]).floatValue() > 0.0f) {
                            this.inputBoxEmitter.setEndScale(((Float) params[6]).floatValue());
                        }
                        // Colors have no skip rule: both are always applied, and the second four
                        // values of each color are set to 0.
                        float[] startColor = toRgbaFloats(((Integer) params[8]).intValue());
                        float[] endColor = toRgbaFloats(((Integer) params[9]).intValue());
                        this.inputBoxEmitter.setStartColor(startColor[0], startColor[1], startColor[2], startColor[3], 0.0f, 0.0f, 0.0f, 0.0f);
                        this.inputBoxEmitter.setEndColor(endColor[0], endColor[1], endColor[2], endColor[3], 0.0f, 0.0f, 0.0f, 0.0f);
                    }
                    // A positive blur radius turns blur on with that radius; anything else turns
                    // blur off.
                    if (this.inputBoxPaint != null && ((Float) params[7]).floatValue() > 0.0f) {
                        PaintUtils.setBlur(this.inputBoxPaint, true, ((Float) params[7]).floatValue());
                        return;
                    } else {
                        PaintUtils.setBlur(this.inputBoxPaint, false, 0.0f);
                        return;
                    }
                } catch (Exception e) {
                    // Wrong types and short arrays end up here, logged and otherwise ignored;
                    // settings already applied before the failure stay in place.
                    LogUtils.error(LOG_TAG, "[onDebug] INPUT_BOX_PARTICLE_EMITTER Exception:", e);
                    return;
                }
            case 6007:
                try {
                    // The same ten-value layout and skip rules as the input-box case, applied to
                    // the scan emitter and its paint.
                    LogUtils.info(LOG_TAG, "[onDebug] KEYGUARD_SCAN_PARTICLE_EMITTER: params1:" + params[0] + ", " + params[1] + ", " + params[2] + ", " + params[3] + ", " + params[4] + ", " + params[5] + ", " + params[6] + ", " + params[7] + ", " + params[8] + "," + params[9]);
                    if (this.scanEmitter != null) {
                        if (((Float) params[0]).floatValue() > 0.0f) {
                            this.scanEmitter.setEmitRate(((Float) params[0]).floatValue());
                        }
                        if (((Float) params[1]).floatValue() > 0.0f) {
                            this.scanEmitter.setSpeed(((Float) params[1]).floatValue());
                        }
                        if (((Integer) params[2]).intValue() > 0) {
                            this.scanEmitter.setMaxParticles(((Integer) params[2]).intValue());
                        }
                        if (((Float) params[3]).floatValue() > 0.0f && ((Float) params[4]).floatValue() > 0.0f) {
                            this.scanEmitter.setSizeRange(((Float) params[3]).floatValue(), ((Float) params[4]).floatValue());
                        }
                        if (((Float) params[5]).floatValue() > 0.0f) {
                            this.scanEmitter.setStartScale(((Float) params[5]).floatValue());
                        }
                        if (((Float) params[6]).floatValue() > 0.0f) {
                            this.scanEmitter.setEndScale(((Float) params[6]).floatValue());
                        }
                        float[] startColor2 = toRgbaFloats(((Integer) params[8]).intValue());
                        float[] endColor2 = toRgbaFloats(((Integer) params[9]).intValue());
                        this.scanEmitter.setStartColor(startColor2[0], startColor2[1], startColor2[2], startColor2[3], 0.0f, 0.0f, 0.0f, 0.0f);
                        this.scanEmitter.setEndColor(endColor2[0], endColor2[1], endColor2[2], endColor2[3], 0.0f, 0.0f, 0.0f, 0.0f);
                    }
                    if (this.scanPaint != null && ((Float) params[7]).floatValue() > 0.0f) {
                        PaintUtils.setBlur(this.scanPaint, true, ((Float) params[7]).floatValue());
                        return;
                    } else {
                        PaintUtils.setBlur(this.scanPaint, false, 0.0f);
                        return;
                    }
                } catch (Exception e2) {
                    LogUtils.error(LOG_TAG, "[onDebug] KEYGUARD_SCAN_PARTICLE_EMITTER Exception:", e2);
                    return;
                }
            default:
                return;
        }
    }
}
