/*
 * Drives a layered full-screen glow effect through wakeup, listening, loading and disappearing
 * phases, feeding shader uniforms to a GlobalLightRenderer. initialize builds the shader
 * configuration and registers the renderer. It also schedules a TimedTask whose progress
 * updateFrame turns into a time value, and it blends uniforms for the current status between its
 * start time and its duration. Each public start method snapshots the live values into the saved
 * fields and records a start time, so every transition continues from where the previous one
 * stopped; the disappear fade runs instead on introAnimator through applyIntroProgress.
 * updateLevel turns audio levels into an animated amplitude, which applyUniforms pushes to the
 * shader with defaultAmplitude. onSurfaceChanged swaps sizes for rotation, recomputes the split
 * angle and forces the disappear status.
 */
package com.vivo.systemlighteffect.globallight;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.NonNull;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.animation.PathInterpolator;

import com.vivo.handoff.core.device.RotationUtils;
import com.vivo.handoff.core.effect.BaseEffect;
import com.vivo.handoff.core.render.ShaderConfig;
import com.vivo.handoff.core.render.ShaderParams;
import com.vivo.handoff.core.render.TextureHandle;
import com.vivo.handoff.core.util.GlUtils;
import com.vivo.handoff.core.util.Logger;
import com.vivo.handoff.core.util.RawResource;
import com.vivo.handoff.core.util.RomConfig;
import com.vivo.handoff.core.util.RomInfo;
import com.vivo.handoff.core.util.ShaderLoader;
import com.vivo.handoff.core.timeline.TimedTask;
import com.vivo.handoff.core.interpolator.CurveInterpolator;
import com.vivo.systemlighteffect.R;

/**
 * 屏内渲染流程管理类
 * 管理整体屏内分层渲染过程，以及渲染层过渡动画交互流程
 */
public class GlobalLightForInnerEffect extends BaseEffect {

    private static final String TAG = "GlobalLightForInnerEffect";

    private GlobalLightRenderer renderer;

    /**
     * Time offset used when listening or loading starts without prior initialization: startTime,
     * currentTime and lastTime all become 1500.
     */
    private static final int LISTEN_START_TIME = 1500;
    /**
     * Length of the TimedTask and the multiplier from its 0..1 progress to currentTime; with
     * startTime 1500, a progress of 0.0001 gives 1500 + 600 = 2100.
     */
    private static final int TIME_SCALE = 6 * 1000 * 1000;

    /**
     * During listening with dynamic size, layerScale = baseScale - 1 + 1.2 + 0.4 * amplitude, so
     * with baseScale 1 it runs from 1.2 at silence to 1.6 at full amplitude.
     */
    private static final float LISTEN_SCALE = 1.2f;
    private static final float LOADING_SCALE = 1.6f;
    private static final float DEFAULT_SCALE = 1.0f;
    /**
     * Width the effect is laid out against: scale = min(width, height) / 1080, and the default
     * iResolution height is 1080 / 9 * 20 = 2400.
     */
    private static final float REFERENCE_WIDTH = 1080;

    /**
     * Interpolator progress captured when a rise or fall level animation is canceled, and handed
     * back through setProgress when the next animation of the same direction starts.
     */
    private float fallValue;
    private float riseValue;

    private float scale = 1.0f;
    private float amplitude = 0.0f;
    private float defaultAmplitude = 0.5f;
    /**
     * Target of the previous level animation, used as the start value of the next one and to
     * decide whether the new level is rising.
     */
    private float lastLevel = 0.0f;
    /**
     * Raw audio levels below 0.15 map to a level of zero in updateLevel.
     */
    private final float threshold = 0.15f;

    /**
     * Gates updateLevel; it is set only by startListening and cleared by the disappear, loading
     * and wakeup paths.
     */
    private boolean listening = false;//是否显示搜集声音后的效果
    private float cornerRadius = 100;
    /**
     * currentTime of the previous frame; each phase end is detected on the single frame where
     * lastTime is at or before the end and currentTime is past it.
     */
    private float lastTime = 0;

    public enum GlobalLightStatus {
        WAKEUP_STATUS, // 唤醒
        LISTENING_STATUS,//收集声音
        LOADING_STATUS,// 加载中
        DISAPPEAR_STATUS, // 消失
        HANDREPLACE_STATUS,//屏控弹起
        TOTHEBACKGROUND_STATUS, // 切到后台
        BRINGTOFRONT_STATUS // 切到前台
    }

    private boolean useDynamicSize = true;//是否使用动态大小
    private int currentTime = 0;

    private Callback callback;

    /**
     * blurTarget is the value loading blends the blur toward, while blurDefault is the value
     * listening, wakeup and resetState restore.
     */
    private float blurFactor = 0.9f;//毛玻璃背景
    private float blurTarget = 0.8f;
    private float blurDefault = 0.9f;//毛玻璃背景默认值

    /**
     * Raise targets for loading and listening; both get sensorOffset / renderer.amplitude added
     * before use.
     */
    private float raiseBase = 0.11f;
    private float raiseBaseListen = 0.2f;
    /**
     * Only accepted in portrait through setGlowOffset, and reset to 0 by onSurfaceChanged in
     * landscape.
     */
    private float sensorOffset = 0.0f;
    private int screenDegree = 0;

    private long startTime = 0;

    private float layerScale = 1.0f;
    private float splitAngleOffset = 0.0f;

    /**
     * Cleared when a disappear fade completes, so the next start method runs its first-time setup
     * and prepare() again.
     */
    private boolean initialized = false;//是否初始化过
    private PointF startPoint = new PointF(1.0f, 0.44f);

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;

    /**
     * lastStatus is written only by startDisappear, startWakeup and the phase-completion frames in
     * updateFrame; the listening and loading blends branch on it to pick the starting look.
     */
    private GlobalLightStatus status = GlobalLightStatus.DISAPPEAR_STATUS;
    private GlobalLightStatus lastStatus = status;

    /**
     * Phase starts and durations are in currentTime units; each start is copied from currentTime
     * when its start method runs.
     */
    private float disappearStart = 0.0f;
    private float disappearDuration = 600.0f;

    private float listenStart = 0.0f;
    private float listenDuration = 600.0f;

    private float loadingStart = 0.0f;
    private float loadingDuration = 666.0f;

    private float wakeDuration = 1000.0f;
    /**
     * Eases the raw loading progress before applyLoadingProgress uses it.
     */
    private PathInterpolator loadingInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

    //状态切换前保存的参数
    private float savedAmplitude = amplitude;
    /**
     * Every blend below has the form saved - (saved - target) * progress, so progress 0 yields the
     * saved value and 1 the target; for example saved 0.9, target 0.8, progress 0.5 gives 0.85.
     */
    private float savedDefaultAmplitude = defaultAmplitude;
    private float savedBlurFactor = blurFactor;
    private float savedThirdAlpha = 0.0f;

    private float savedScale = DEFAULT_SCALE;
    private float savedRaise = 1;
    private float savedStroke = 0.0f;

    private float savedSweepAlpha = 0.0f;

    private float thirdLayerAlpha = 0.0f;

    private float particleLayerAlpha = 0.0f;
    private float savedParticleAlpha = 1.0f;

    private float sweepLightAlpha = 0.0f;

    private float strokeWidthFactor = 0.0f;

    /**
     * introAnimator runs the 600 ms disappear fade; levelAnimator is replaced on each accepted
     * updateLevel call.
     */
    private ValueAnimator introAnimator;
    private ValueAnimator levelAnimator;

    private CurveInterpolator introInterpolator;
    private CurveInterpolator riseInterpolator;
    private CurveInterpolator fallInterpolator;

    /**
     * Duration in milliseconds of each level animation, 600.
     */
    private long animDuration = 10 * 60;

    /**
     * With dynamic size, listening saturation = baseSaturation - 1 + 1.42 + amplitude * (1.95 -
     * 1.42); with baseSaturation 1 and amplitude 1 that is 1.95.
     */
    private final float saturationBase = 1.42f;
    private final float unusedBase = 1.95f;
    private float savedSaturationValue = 0;
    private float saturation = saturationBase;

    private float baseScale = 1.0f;
    private float baseSaturation = 1.0f;

    /**
     * When true, onSurfaceChanged scales the corner radius by the ratio of surface size to display
     * size.
     */
    private boolean cornerRadiusAdjust = false;

    /**
     * Time of the last accepted updateLevel call, used to drop calls that arrive less than 50 ms
     * apart.
     */
    private long lastUpdateTime = System.currentTimeMillis();



    /**
     * contextIn is later cast to Context in initialize and onSurfaceChanged, so it must be an
     * Android Context or those casts throw.
     */
    public GlobalLightForInnerEffect(Object contextIn) {
        super(contextIn, "");
    }

    /**
     * Per-frame callback of the TimedTask: maps progress to currentTime, runs the blend for the
     * current status, then asks the renderer to draw. WAKEUP and the other statuses with no branch
     * only request a render, so the values they set stay as they are.
     */
    private void updateFrame(ShaderParams params, float progress) {
        // Progress 0 is the start of the task, so per-run values are cleared before the first
        // frame.
        if (progress == 0) {
            resetState();
        }
        // Truncated to int, so the phase comparisons below use whole units.
        currentTime = (int) (startTime + progress * TIME_SCALE);
        params.setFloat("time", currentTime);
        renderer.setTime(currentTime);

        boolean needRender = true;
        if (status == GlobalLightStatus.LISTENING_STATUS) {
            // The renderer is started lazily on the first listening frame inside the 600-unit
            // window, with frequency 3, radius 20 and smoothing.
            if (currentTime >= listenStart && currentTime <= listenStart + listenDuration) {
                if (!renderer.isPlaying()) {
                    renderer.play();
                    renderer.setIntensity(1.0f);
                    renderer.setFrequency(3f);
                    renderer.setRadius(20f);
                    renderer.setSmooth(true);
                }
                applyListeningProgress(params, (float) (currentTime - listenStart) / listenDuration);
            } else if (currentTime > listenStart + listenDuration && lastTime <= listenStart + listenDuration) {
                this.lastStatus = status;
            }

            // A wave started by updateLevel runs from 0 to 1 over wakeDuration (1000 units); on
            // the frame crossing its end it is switched off, and that frame still sends a progress
            // of 0.
            if (waveActive) {
                float progressWaveState = 0;
                if (waveActive && currentTime > waveStartTime && currentTime < waveStartTime + wakeDuration) {
                    progressWaveState = (float) (currentTime - waveStartTime) / wakeDuration;
                } else if (waveActive && currentTime >= waveStartTime + wakeDuration && lastTime <= waveStartTime + wakeDuration) {
                    waveActive = false;
                }
                renderer.setWaveParams(splitAngleOffset, 0, 0, waveX, 0, 0, progressWaveState, 0, 0, waveY);
            }

            // Pulsing runs only while an audio amplitude is present; the loading, disappear and
            // wakeup paths reset or decay amplitude toward 0.
            if (amplitude > 0) {
                renderer.pulse();
            }
            // Dynamic scale follows amplitude every frame; for example baseScale 1 and amplitude
            // 0.5 give 1 - 1 + 1.2 + 0.2 = 1.4.
            if (useDynamicSize) {
                layerScale = baseScale - 1 + LISTEN_SCALE - amplitude * (LISTEN_SCALE - LOADING_SCALE);
            } else {
                layerScale = baseScale;
            }

            renderer.setLayerScale(layerScale);
            if (useDynamicSize) {
                // For example baseSaturation 1 and amplitude 0.5 give 1.42 + 0.265 = 1.685.
                saturation = baseSaturation - 1 + saturationBase + amplitude * (unusedBase - saturationBase);
            } else {
                saturation = baseSaturation;
            }

            params.setFloat("uSaturation", saturation);

            renderer.setAmplitude(amplitude);
        } else if (status == GlobalLightStatus.LOADING_STATUS) {
            if (currentTime >= loadingStart && currentTime <= loadingStart + loadingDuration) {
                // Loading uses eased progress over 666 units; on the frame crossing its end the
                // renderer is reset and lastStatus becomes LOADING_STATUS.
                applyLoadingProgress(params, loadingInterpolator.getInterpolation((currentTime - loadingStart) / loadingDuration));
            } else if (currentTime > loadingStart + loadingDuration && lastTime <= loadingStart + loadingDuration) {
                this.lastStatus = status;
                renderer.reset();
            }
        } else if (status == GlobalLightStatus.DISAPPEAR_STATUS) {
            // Outside the fade window nothing is blended here, because introAnimator does the
            // fade; only the frame that crosses the end finalizes it.
            if (currentTime < disappearStart || currentTime > disappearStart + disappearDuration) {
                if (currentTime > disappearStart + disappearDuration && lastTime <= disappearStart + disappearDuration) {
                    // Finalizing hides the effect and stops the renderer through a post, then
                    // notifies the callback once; clearing initialized makes the next start
                    // rebuild its state.
                    initialized = false;
                    this.lastStatus = status;
                    renderer.reset();
                    params.setFloat("showAlpha", 0.0f);

                    scheduleRedraw();
                    if (callback != null) {
                        callback.onDisappear();
                    }
                }
            } else {
                // A disappear that begins straight from wakeup skips rendering while its fade
                // window lasts.
                if (this.lastStatus == GlobalLightStatus.WAKEUP_STATUS) {
                    needRender = false;
                }
            }
        }
        renderer.requestRender(needRender);
        // Must come after all the checks above, because the end-crossing tests need the previous
        // frame's time.
        lastTime = currentTime;
    }

    /**
     * Run through post from scheduleRedraw, so the renderer is stopped later, outside the caller's
     * flow; a null renderer is ignored.
     */
    private void stopRenderer() {
        if (renderer != null) {
            renderer.stop();
        }
    }

    /**
     * Clears the timing and the particle and stroke values for a fresh run; the blur uniform is
     * reset only when the renderer exists, though the field defaults are always reset.
     */
    private void resetState() {
        if (renderer != null) {
            blurFactor = blurDefault;
            renderer.getParams().setFloat("blurRadiusFactor", blurFactor);
        }
        defaultAmplitude = 0.5f;
        lastTime = 0;
        currentTime = 0;
        particleLayerAlpha = 0;
        strokeWidthFactor = 0;
    }

    /**
     * Disappear fade driven by introAnimator's 0..1 value: blur, amplitude and the layer alphas
     * fall to 0 from their saved values, and saturation returns to its resting value. For example
     * a saved blur of 0.9 at progress 0.5 gives 0.45. defaultAmplitude is not touched here.
     */
    private void applyIntroProgress(ShaderParams params, float progress) {
        blurFactor = (float) (savedBlurFactor * (1 - progress));
        params.setFloat("blurRadiusFactor", blurFactor);

        thirdLayerAlpha = savedThirdAlpha - (savedThirdAlpha - 0.0f) * progress;
        params.setFloat("thirdLayerAlpha", thirdLayerAlpha);

        amplitude = (float) (savedAmplitude - savedAmplitude * progress);

        sweepLightAlpha = savedSweepAlpha - (savedSweepAlpha - 0.0f) * progress;
        params.setFloat("sweepLightAlpha", sweepLightAlpha);

        particleLayerAlpha = savedParticleAlpha - (savedParticleAlpha - 0.0f) * progress;
        params.setFloat("particleLayerAlpha", particleLayerAlpha);

        strokeWidthFactor = savedStroke - (savedStroke - 0.0f) * progress;
        params.setFloat("uFlowingLightStrokeWidthFactor", strokeWidthFactor);

        if (useDynamicSize) {
            saturation = savedSaturationValue - (savedSaturationValue - (baseSaturation - 1 + saturationBase)) * progress;
        } else {
            saturation = baseSaturation;
        }
        params.setFloat("uSaturation", saturation);
    }

    /**
     * Listening blend: the layer and particle alphas go to 1, blur returns to its default and
     * defaultAmplitude goes to 0.5. Scale, stroke and showAlpha are blended only when the last
     * finished state was not loading, because after loading the effect is already visible at its
     * own scale. For example a saved third-layer alpha of 0 gives 0.25 at progress 0.25.
     */
    private void applyListeningProgress(ShaderParams params, float progress) {
        if (this.lastStatus == GlobalLightStatus.LOADING_STATUS) {
            defaultAmplitude = savedDefaultAmplitude - (savedDefaultAmplitude - 0.5f) * progress;
        } else {
            defaultAmplitude = savedDefaultAmplitude - (savedDefaultAmplitude - 0.5f) * progress;
            params.setFloat("showAlpha", 1.0f);
            if (useDynamicSize) {
                layerScale = savedScale - (savedScale - (baseScale - 1 + LISTEN_SCALE)) * progress;
            } else {
                layerScale = baseScale;
            }
            renderer.setLayerScale(layerScale);

            strokeWidthFactor = savedStroke - (savedStroke - 0.0f) * progress;
            params.setFloat("uFlowingLightStrokeWidthFactor", strokeWidthFactor);
        }

        thirdLayerAlpha = savedThirdAlpha - (savedThirdAlpha - 1.0f) * progress;
        params.setFloat("thirdLayerAlpha", thirdLayerAlpha);

        blurFactor = savedBlurFactor - (savedBlurFactor - blurDefault) * progress;
        params.setFloat("blurRadiusFactor", blurFactor);

        particleLayerAlpha = savedParticleAlpha - (savedParticleAlpha - 1.0f) * progress;
        params.setFloat("particleLayerAlpha", particleLayerAlpha);

        if (useRaise) {
            // Blends the uniform toward the same target that startListening already sent to the
            // renderer directly.
            raiseHeight = savedRaise - (savedRaise - (raiseBaseListen + sensorOffset / renderer.amplitude)) * progress;
            params.setFloat("uRaiseHeight", raiseHeight);
        }

    }

    /**
     * Loading blend with three starting looks chosen by lastStatus. After a finished disappear,
     * blur grows from 0 to 0.8 and particles fade in; after a hand replace, particles, stroke and
     * blur change; otherwise, as after listening, amplitude and saturation settle and the third
     * layer fades out. For example, starting from disappear, progress 0.5 gives a blur of 0.4.
     */
    private void applyLoadingProgress(ShaderParams params, float progress) {
        if (lastStatus == GlobalLightStatus.DISAPPEAR_STATUS) {
            // Starts from zero rather than from a saved value, because the effect was hidden.
            blurFactor = blurTarget * progress;
            params.setFloat("blurRadiusFactor", blurFactor);

            params.setFloat("showAlpha", 1.0f);

            thirdLayerAlpha = savedThirdAlpha - (savedThirdAlpha - 0.0f) * progress;
            params.setFloat("thirdLayerAlpha", thirdLayerAlpha);

            defaultAmplitude = savedDefaultAmplitude - (savedDefaultAmplitude - 0.5f) * progress;

            particleLayerAlpha = savedParticleAlpha - (savedParticleAlpha - 1.0f) * progress;
            params.setFloat("particleLayerAlpha", particleLayerAlpha);
        } else if (lastStatus == GlobalLightStatus.HANDREPLACE_STATUS) {
            particleLayerAlpha = savedParticleAlpha - (savedParticleAlpha - 1.0f) * progress;
            params.setFloat("particleLayerAlpha", particleLayerAlpha);

            strokeWidthFactor = savedStroke - (savedStroke - 0.0f) * progress;
            params.setFloat("uFlowingLightStrokeWidthFactor", strokeWidthFactor);

            blurFactor = savedBlurFactor - (savedBlurFactor - blurTarget) * progress;
            params.setFloat("blurRadiusFactor", blurFactor);
        } else {
            defaultAmplitude = savedDefaultAmplitude - (savedDefaultAmplitude - 0.5f) * progress;
            amplitude = (float) (savedAmplitude - savedAmplitude * progress);

            if (useDynamicSize) {
                saturation = savedSaturationValue - (savedSaturationValue - (baseSaturation - 1 + saturationBase)) * progress;
            } else {
                saturation = baseSaturation;
            }
            params.setFloat("uSaturation", saturation);

            blurFactor = savedBlurFactor - (savedBlurFactor - blurTarget) * progress;
            params.setFloat("blurRadiusFactor", blurFactor);

            thirdLayerAlpha = savedThirdAlpha - (savedThirdAlpha - 0.0f) * progress;
            params.setFloat("thirdLayerAlpha", thirdLayerAlpha);
        }
        // All three paths return the scale to baseScale (baseScale - 1 + 1.0) with dynamic size.
        if (useDynamicSize) {
            layerScale = savedScale - (savedScale - (baseScale - 1 + DEFAULT_SCALE)) * progress;
        } else {
            layerScale = baseScale;
        }
        renderer.setLayerScale(layerScale);

        if (useRaise) {
            raiseHeight = savedRaise - (savedRaise - (raiseBase + sensorOffset / renderer.amplitude)) * progress;
            params.setFloat("uRaiseHeight", raiseHeight);
        }
    }

    /**
     * Stops the renderer through the base class's post rather than drawing again.
     */
    @Override
    public void scheduleRedraw() {
        super.post(this::stopRenderer);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    public void setBaseSaturation(float baseSaturation) {
        this.baseSaturation = baseSaturation;
    }

    public void setRenderMode(int mode) {
        if (renderer != null) {
            renderer.setMode(mode, false);
        }
    }

    /**
     * Keeps three copies in step: this field, the global RomConfig flag and the renderer's own
     * flag.
     */
    public void setUseDynamicSize(boolean use) {
        this.useDynamicSize = use;
        RomConfig.setDynamicSize(use);
        if (renderer != null) {
            renderer.setUseDynamicSize(use);
        }
    }

    public void setPlaceholder(float placeholder) {
    }

    public void setCornerAdjust(boolean adjust) {
        this.cornerRadiusAdjust = adjust;
    }

    /**
     * Offsets arriving in landscape are dropped; onSurfaceChanged zeroes the value when the
     * display rotates to 90 or 270.
     */
    public void setGlowOffset(float offset) {
        if (screenDegree == 0 || screenDegree == 180) {
            sensorOffset = offset;
        }
    }

    public void setStrokeWidth(int width) {
        if (renderer != null) {
            renderer.setStroke(width);
        }
    }

    /**
     * Starts the fade-out: it is ignored on unsupported ROMs or when already disappearing. It
     * snapshots the live values for applyIntroProgress and records disappearStart, so updateFrame
     * finalizes the fade 600 units later.
     */
    public void startDisappear() {
        Logger.debug(TAG, "startDisappearStatus");
        if (!RomInfo.get().isSupported()) {
            Logger.debug(TAG, "Unsupported ROM version!");
            return;
        }
        if (status == GlobalLightStatus.DISAPPEAR_STATUS) {
            Logger.debug(TAG, "currentStatus is DISAPPEAR_STATUS!");
            return;
        }

        this.listening = false;
        savedAmplitude = this.amplitude;
        this.lastStatus = status;
        this.status = GlobalLightStatus.DISAPPEAR_STATUS;
        disappearStart = currentTime;

        savedBlurFactor = blurFactor;
        savedThirdAlpha = this.thirdLayerAlpha;
        savedParticleAlpha = this.particleLayerAlpha;
        savedStroke = this.strokeWidthFactor;
        savedSaturationValue = saturation;
        savedSweepAlpha = this.sweepLightAlpha;

        // A fade already in progress is not restarted.
        if (introAnimator != null && !introAnimator.isRunning()) {
            introAnimator.start();
        }
        // Canceling stores the interpolator progress through onAnimationCancel and stops audio
        // from overriding the amplitude that the fade decays.
        if (levelAnimator != null) {
            levelAnimator.cancel();
        }
    }

    /**
     * Enters listening with no check against the current status. The first call after a finished
     * disappear runs setup and prepare(). Canceling introAnimator halts a running fade at its
     * current values, which are then saved as the blend start.
     */
    public void startListening() {
        Logger.debug(TAG, "startListenStatus current time : " + currentTime);
        if (!RomInfo.get().isSupported()) {
            Logger.debug(TAG, "Unsupported ROM version!");
            return;
        }
        if (!initialized) {
            resetState();
            // Starting at 1500 rather than 0; later frames add TIME_SCALE * progress to this.
            startTime = 0 + LISTEN_START_TIME;
            currentTime = (int) (0 + LISTEN_START_TIME);
            lastTime = startTime;
            if (useDynamicSize) {
                layerScale = baseScale - 1 + LISTEN_SCALE;
            } else {
                layerScale = baseScale;
            }

            if (renderer != null) {
                renderer.setLayerScale(layerScale);
                renderer.setFrequency(3f);
                renderer.setRadius(20f);
                renderer.setSmooth(true);
                renderer.getParams().setFloat("sweepLightAlpha", 0.0f);
            }
            prepare();
            initialized = true;
        }
        setDelay(45);
        if (introAnimator != null) {
            introAnimator.cancel();
        }

        this.status = GlobalLightStatus.LISTENING_STATUS;
        this.listening = true;

        this.savedDefaultAmplitude = this.defaultAmplitude;
        this.savedBlurFactor = this.blurFactor;
        this.savedThirdAlpha = this.thirdLayerAlpha;
        // The listening window of updateFrame starts from this moment.
        listenStart = currentTime;
        this.savedParticleAlpha = this.particleLayerAlpha;
        this.savedScale = layerScale;
        this.savedStroke = strokeWidthFactor;

        if (useRaise) {
            this.savedRaise = raiseHeight;
            // The target raise goes to the renderer at once; only the uRaiseHeight uniform is
            // blended over the window.
            raiseHeight = raiseBaseListen + sensorOffset / renderer.amplitude;
        }

        if (renderer != null) {
            renderer.setMode(101, true);
            if (useRaise) {
                renderer.setRaiseHeight(raiseHeight);
            }
        }
    }

    /**
     * Enters loading unless already loading. It does not set lastStatus, so applyLoadingProgress
     * branches on the state whose phase last completed or on the status before the last disappear
     * or wakeup.
     */
    public void startLoading() {
        Logger.debug(TAG, "startLoadingStatus current time : " + currentTime);
        if (!RomInfo.get().isSupported()) {
            Logger.debug(TAG, "Unsupported ROM version!");
            return;
        }
        if (status == GlobalLightStatus.LOADING_STATUS) {
            Logger.debug(TAG, "currentStatus is LOADING_STATUS!");
            return;
        }
        // First-time setup differs from listening: scale starts at the resting value and
        // saturation at its base.
        if (!initialized) {
            resetState();
            startTime = 0 + LISTEN_START_TIME;
            currentTime = (int) (0 + LISTEN_START_TIME);
            lastTime = startTime;
            if (useDynamicSize) {
                layerScale = baseScale - 1 + DEFAULT_SCALE;
            } else {
                layerScale = baseScale;
            }

            if (useDynamicSize) {
                saturation = baseSaturation - 1 + saturationBase;
            } else {
                saturation = baseSaturation;
            }
            if (renderer != null) {
                renderer.setLayerScale(layerScale);
                renderer.setFrequency(3f);
                renderer.setRadius(20f);
                renderer.setSmooth(true);
                renderer.getParams().setFloat("sweepLightAlpha", 0.0f);
            }

            prepare();
            initialized = true;
        }
        setDelay(30);
        if (introAnimator != null) {
            introAnimator.cancel();
        }

        this.listening = false;

        this.savedDefaultAmplitude = this.defaultAmplitude;
        this.savedAmplitude = this.amplitude;
        this.savedBlurFactor = this.blurFactor;
        this.status = GlobalLightStatus.LOADING_STATUS;
        this.savedThirdAlpha = this.thirdLayerAlpha;
        this.savedParticleAlpha = this.particleLayerAlpha;
        loadingStart = currentTime;
        this.savedScale = layerScale;
        if (useRaise) {
            this.savedRaise = raiseHeight;
        }
        this.savedSaturationValue = saturation;
        this.savedStroke = strokeWidthFactor;

        if (levelAnimator != null) {
            levelAnimator.cancel();
        }

        if (renderer != null) {
            renderer.setIntensity(0.0f);
            renderer.setFrequency(3f);
            renderer.setRadius(20f);
            renderer.setSmooth(true);
            // The second argument is false when the last recorded state was disappear or
            // background, and true otherwise.
            renderer.setMode(101, this.lastStatus != GlobalLightStatus.DISAPPEAR_STATUS
                    && this.lastStatus != GlobalLightStatus.TOTHEBACKGROUND_STATUS);
            if (useRaise) {
                renderer.setRaiseHeight(raiseBase + sensorOffset / renderer.amplitude);
            }
        }
    }

    /**
     * Does its setup only on the first call of a run; later calls while initialized leave the
     * state unchanged. updateFrame has no wakeup branch, so the values written here hold until
     * another start method runs.
     */
    public void startWakeup() {
        Logger.debug(TAG, "startWakeupStatus current time : " + currentTime);
        if (!RomInfo.get().isSupported()) {
            Logger.debug(TAG, "Unsupported ROM version!");
            return;
        }
        ShaderParams params = renderer.getParams();
        if (!initialized) {
            this.status = GlobalLightStatus.WAKEUP_STATUS;
            setDelay(45);
            prepare();
            initialized = true;
            // Runs after prepare(), so the timing and alpha reset below apply to the freshly
            // prepared effect.
            resetState();

            this.lastStatus = status;
            this.startTime = 0;
            this.listening = false;
            if (useDynamicSize) {
                layerScale = baseScale - 1 + LISTEN_SCALE;
            } else {
                layerScale = baseScale;
            }
            thirdLayerAlpha = 0.0f;
            params.setFloat("thirdLayerAlpha", thirdLayerAlpha);

            if (useRaise) {
                raiseHeight = raiseBaseListen + sensorOffset / renderer.amplitude;
                params.setFloat("uRaiseHeight", raiseHeight);
                renderer.setRaiseHeight(raiseHeight);
            }

            blurFactor = blurDefault;
            params.setFloat("blurRadiusFactor", blurFactor);

            particleLayerAlpha = 1.0f;
            params.setFloat("particleLayerAlpha", 1.0f);

            if (useDynamicSize) {
                saturation = baseSaturation - 1 + saturationBase;
            } else {
                saturation = baseSaturation;
            }
            params.setFloat("uSaturation", saturation);

            // Unlike the other states, the resting amplitude starts at 0; listening and loading
            // blend it back to 0.5.
            defaultAmplitude = 0f;

            if (renderer != null) {
                renderer.setMode(105, false);
                renderer.setLayerScale(layerScale);
                // Wakeup uses frequency 1, radius 150 and no smoothing, while listening and
                // loading use 3, 20 and smoothing.
                renderer.setFrequency(1.0f);
                renderer.setRadius(150f);
                renderer.setSmooth(false);
            }
        }
    }

    /**
     * Wave state is written by updateLevel and consumed by the listening branch of updateFrame.
     */
    private boolean waveActive = false;
    private float waveStartTime = 0;
    private float waveX = 0;
    private float waveY = 0;
    private boolean useRaise = true;
    private float raiseHeight = 0.2f;

    /**
     * Accepts a level only while listening, at most once per 50 ms. It maps the level to 0..1:
     * below 0.15 is 0, 0.65 or more is 1, and 0.4 gives (0.4 - 0.15) / 0.5 = 0.5. It may start a
     * wave, sets the radius to 20 + 60 * level, and animates amplitude from the previous target to
     * the new one.
     */
    public void updateLevel(float level) {
        if (!listening) return;
        long current = System.currentTimeMillis();
        if (current - lastUpdateTime < 50) return;
        lastUpdateTime = current;
        if (level < 0.3f && !waveActive) {
            // Samples the renderer between pi/2 minus and plus splitAngleOffset at the current
            // time in thousandths; a wave starts only when the sample's Y is at least 0.5.
            AbsWebView.Sample sample = renderer.sample((float) (Math.PI / 2 - splitAngleOffset), (float) (Math.PI / 2 + splitAngleOffset), 10, 0, currentTime / 1000.0f);
            if (sample.getY() >= 0.5) {
                waveStartTime = currentTime;
                waveX = (float) sample.getX();
                waveY = (float) sample.getY();
                waveActive = true;
            }
        }
        float newLevel = 0f;
        if (level < threshold) {
            newLevel = 0f;
        } else if (level >= 0.65f) {
            newLevel = 1.0f;
        } else {
            newLevel = (level - threshold) / (0.65f - threshold);
        }
        // A loud level can also start a wave, but only when none is running; 0.5 itself does not
        // qualify.
        if (newLevel > 0.5 && !waveActive) {
            AbsWebView.Sample sample = renderer.sample((float) (Math.PI / 2 - splitAngleOffset), (float) (Math.PI / 2 + splitAngleOffset), 10, 0, currentTime / 1000.0f);
            if (sample.getY() >= 0.5) {
                waveStartTime = currentTime;
                waveX = (float) sample.getX();
                waveY = (float) sample.getY();
                waveActive = true;
            }
        }
        boolean isRising = newLevel > lastLevel;
        renderer.setRadius(20f + newLevel * 60);
        // Canceling the running animation fires its onAnimationCancel, which stores that curve's
        // progress before the new one is set up.
        if (levelAnimator != null && levelAnimator.isRunning()) {
            levelAnimator.cancel();
        }
        levelAnimator = ValueAnimator.ofFloat(lastLevel, newLevel);
        levelAnimator.setDuration(animDuration);
        if (isRising) {
            // Resumes the curve for this direction from where its last canceled animation stopped.
            riseInterpolator.setProgress(riseValue, true);
        } else {
            fallInterpolator.setProgress(fallValue, true);
        }
        levelAnimator.setInterpolator(isRising ? riseInterpolator : fallInterpolator);
        levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float level = (float) animation.getAnimatedValue();
                amplitude = level;
            }
        });
        levelAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                // isRising is captured per animation, so the cancel stores progress for the curve
                // this animation used.
                if (isRising) {
                    riseValue = riseInterpolator.getProgress();
                } else {
                    fallValue = fallInterpolator.getProgress();
                }
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                Logger.info(TAG, "[onAnimationRepeat]");
            }
        });
        levelAnimator.start();
        // The next animation starts from this target even if this one is cut short before reaching
        // it.
        lastLevel = newLevel;
    }

    /**
     * Pushes the two amplitude uniforms before the base class applies the rest; in this class they
     * are written only here, while other uniforms are set as they change.
     */
    @Override
    public void applyUniforms() {
        ShaderParams params = renderer.getParams();
        params.setFloat("defaultAmplitude", defaultAmplitude);
        params.setFloat("amplitude", amplitude);
        super.applyUniforms();
    }

    /**
     * Builds the shader and renderer, registers the per-frame task, reads the display's corner
     * radius and size, and creates the fade and level curves; the fields it creates are used by
     * the start methods.
     */
    @Override
    public void initialize() {
        super.initialize();
        GlUtils.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        String fragment = ShaderLoader.load(new RawResource(context, R.raw.global_light_inner_node_effect));
        // The vertex stage passes positions through MVP and flips the texture Y; the uniforms list
        // their types and initial values, and iResolution starts at 1080 by 2400.
        ShaderConfig shaderConfig = new ShaderConfig(1,
                "global_light_node",
                REFERENCE_WIDTH,
                960.0f,
                "#version 320 es\n" +
                        "layout (location = 0) in vec4 aPosition;\n" +
                        "layout (location = 1) in vec2 aTexCoord;\n" +
                        "uniform mat4 MVP;\n" +
                        "out vec2 vTexCoord;\n" +
                        "void main()\n" +
                        "{\n" +
                        "   gl_Position = MVP * aPosition;\n" +
                        "   vTexCoord = vec2(aTexCoord.x, 1.0 - aTexCoord.y);\n" +
                        "}\n",
                fragment,
                new ShaderConfig.Uniform("time", "float", 0.0f),
                new ShaderConfig.Uniform("iResolution", "vec2", new float[]{REFERENCE_WIDTH, REFERENCE_WIDTH / 9 * 20}),
                new ShaderConfig.Uniform("defaultAmplitude", "float", 0.0f),
                new ShaderConfig.Uniform("amplitude", "float", 0.0f),
                new ShaderConfig.Uniform("startPoint", "vec2", new float[]{startPoint.x, startPoint.y}),
                new ShaderConfig.Uniform("blurRadiusFactor", "float", 1.0f),
                new ShaderConfig.Uniform("showAlpha", "float", 0.0f),
                new ShaderConfig.Uniform("sweepLightAlpha", "float", 0.0f),
                new ShaderConfig.Uniform("thirdLayerAlpha", "float", 0.0f),
                new ShaderConfig.Uniform("cornerRadius", "float", 100.0f),
                new ShaderConfig.Uniform("uFirstBlurRadius", "float", 16.0f),
                new ShaderConfig.Uniform("uSecondBlurRadius", "float", 86.0f),
                new ShaderConfig.Uniform("waveTexture", "fbo", new TextureHandle(0)),
                new ShaderConfig.Uniform("whiteWaveTexture", "fbo", new TextureHandle(0)),
                new ShaderConfig.Uniform("colorTable", "fbo", new TextureHandle(0)),
                new ShaderConfig.Uniform("particleTexture", "fbo", new TextureHandle(0)),
                new ShaderConfig.Uniform("particleLayerAlpha", "float", 0.0f),
                new ShaderConfig.Uniform("wakeupType", "float", 0.0f),
                new ShaderConfig.Uniform("sweepParam", "vec3", new float[]{0.0f, 0.0f, 5000.0f}),
                new ShaderConfig.Uniform("uSplitAngle", "float", 1.0f),
                new ShaderConfig.Uniform("screenDegree", "float", 0.0f),
                new ShaderConfig.Uniform("hasParticle", "float", 1.0f),
                new ShaderConfig.Uniform("uRaiseHeight", "float", 0.2f),
                new ShaderConfig.Uniform("uBrightness", "float", 1.0f),
                new ShaderConfig.Uniform("isSupportHdr", "float", 1.0f),
                new ShaderConfig.Uniform("uSaturation", "float", saturationBase)
        );

        setDelay(45);

        // params below belong to this renderer, so the renderer must be registered and created
        // before they are written.
        renderer = new GlobalLightRenderer(context, shaderConfig);
        renderManager.register(renderer);
        renderer.setUseDynamicSize(useDynamicSize);
        renderer.setCurve(0.09f, 0.0092f);


        final ShaderParams params = renderer.getParams();
        params.setFloat("time", 0.0f);
        // Overrides the configured 1080 by 2400 default; onSurfaceChanged later replaces it with
        // the real surface size.
        params.setVec2("iResolution", REFERENCE_WIDTH, 960.0f);
        params.setVec2("startPoint", startPoint.x, startPoint.y);
        params.setFloat("uFirstBlurRadius", 16.0f);
        params.setFloat("uSecondBlurRadius", 86.0f);

        // One task spans TIME_SCALE, and its 0..1 progress drives every frame through updateFrame.
        addTask(new TimedTask(0, TIME_SCALE, progress -> updateFrame(params, progress)));

        DisplayManager displayManager = (DisplayManager) ((Context) context).getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            Display defaultDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            RoundedCorner topLeftCorner = defaultDisplay.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
            Point point = new Point();
            defaultDisplay.getSize(point);
            displayWidth = point.x;
            displayHeight = point.y;
            // 屏幕没有圆角时保留默认圆角半径
            if (topLeftCorner != null) {
                // Used as the base radius that onSurfaceChanged may scale.
                cornerRadius = topLeftCorner.getRadius();
            }
            Logger.info(TAG, "top left corner radius is :" + cornerRadius + ", screen width:" + displayWidth + ", screen height:" + displayHeight);
        }

        params.setFloat("cornerRadius", cornerRadius);

        // The 0..1 fade used by startDisappear; its length matches disappearDuration, so the
        // animator and the updateFrame window both cover 600.
        introAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        introAnimator.setDuration((long) disappearDuration);

        // The third curve argument is disappearDuration / 1000, that is 0.6.
        introInterpolator = new CurveInterpolator(0.0f, 1.0f, disappearDuration / 1000f, 0.00f, 1);
        introInterpolator.reset(0);
        introAnimator.setInterpolator(introInterpolator);

        introAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float newLevel = (float) animation.getAnimatedValue();
                applyIntroProgress(renderer.getParams(), newLevel);
            }
        });
        // The rise and fall curves differ only in their third argument, 0.3 against 1.0; each is
        // reset to 0 before its first use.
        riseInterpolator = new CurveInterpolator(0.0f, 1.0f, 0.3f, 1.0f, 1);
        riseInterpolator.reset(0);
        fallInterpolator = new CurveInterpolator(0.0f, 1.0f, 1.0f, 1.0f, 1);
        fallInterpolator.reset(0);
    }

    /**
     * Reacts to size or rotation changes: swaps the dimensions in landscape, recomputes scale and
     * split angle, and forces the disappear status. For a 1080 by 2400 portrait surface,
     * effectiveWidth = 1080 / sqrt(0.45) ≈ 1610, atan2(2400, 1610) ≈ 0.980, and subtracting pi/30
     * ≈ 0.105 gives a split angle of about 0.875.
     */
    @Override
    public void onSurfaceChanged(int surfaceWidth, int surfaceHeight) {
        this.screenWidth = surfaceWidth;
        this.screenHeight = surfaceHeight;

        int degree = RotationUtils.getRotation((Context) context);
        screenDegree = degree;
        int width, height;
        if (degree == 90 || degree == 270) {
            // 横屏状态下大小互换
            width = surfaceHeight;
            height = surfaceWidth;
        } else {
            width = surfaceWidth;
            height = surfaceHeight;
        }
        Logger.info(TAG, "degree:" + degree + " width: " + width + " height: " + height);
        super.onSurfaceChanged(width, height);

        renderer.setSurfaceSize(width, height, degree);
        renderer.getParams().setVec2("iResolution", width, height);
        scale = Math.min(width, height) / REFERENCE_WIDTH;
        float effectiveWidth = (float) (width / Math.sqrt(width / (double) height));
        splitAngleOffset = (float) (Math.atan2(height, effectiveWidth) - (float) (Math.PI / 30));

        renderer.getParams().setFloat("uSplitAngle", splitAngleOffset);
        renderer.getParams().setFloat("screenDegree", screenDegree);

        if (screenDegree != 0 && screenDegree != 180) {
            sensorOffset = 0;
        }
        // The renderer is stopped and the status set directly, without a new disappearStart,
        // introAnimator or callback; because startDisappear returns early in this status, a later
        // disappear call does nothing.
        scheduleRedraw();
        status = GlobalLightStatus.DISAPPEAR_STATUS;

        // Scales the display's corner radius by the ratio of the surface's short side to the
        // display's short side; for example a 1080 surface on a 1440 display turns 100 into 75.
        if (cornerRadiusAdjust) {
            float screenMinWidth = Math.min(surfaceWidth, surfaceHeight);
            float maxWidth = Math.min(displayWidth, displayHeight);
            float newCornerRadius = (screenMinWidth / maxWidth);
            Logger.info(TAG, "cornerRadius: " + (cornerRadius * newCornerRadius));
            renderer.getParams().setFloat("cornerRadius", cornerRadius * newCornerRadius);
        }
    }

    /**
     * In this class only onDisappear is called, on the frame where a disappear fade completes.
     */
    public interface Callback {
        void onShow();

        void onHide();

        /**
         * 特效消失
         */
        void onDisappear();
    }
}
