/*
 * Drives a shader-rendered light around the screen edge as a machine of statuses. The public start
 * methods (wakeup, listening, loading, hand-replace, to-background, bring-to-front, disappear)
 * each copy the current animated values into saved fields, record a start time in effect
 * milliseconds and set currentStatus. On each frame, onFrameUpdate blends from those saved values
 * toward the active status's targets and pushes the results as uniforms to the GlobalLightNode.
 * onInit must run first, because it builds effectRenderer, the timeline and the animators, and
 * several start methods dereference these without a null check.
 */
package com.vivo.systemlighteffect.globallight;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.NonNull;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.animation.PathInterpolator;

import com.vivo.fastrenderengine.glrender.GLRenderView;
import com.vivo.handoff.core.display.DisplayUtil;
import com.vivo.handoff.core.effect.BaseEffect;
import com.vivo.handoff.core.interpolator.CurveInterpolator;
import com.vivo.handoff.core.params.WakeupParams;
import com.vivo.handoff.core.render.FboTexture;
import com.vivo.handoff.core.render.NodeDescriptor;
import com.vivo.handoff.core.render.ShaderUniforms;
import com.vivo.handoff.core.surface.SurfaceAnimController;
import com.vivo.handoff.core.timeline.FrameTimeline;
import com.vivo.handoff.core.util.DeviceInfo;
import com.vivo.handoff.core.util.EffectConfig;
import com.vivo.handoff.core.util.GlUtil;
import com.vivo.handoff.core.util.LogUtil;
import com.vivo.handoff.core.util.RawResource;
import com.vivo.handoff.core.util.ResourceUtil;
import com.vivo.systemlighteffect.R;

import java.util.HashMap;

/**
 * Builds on BaseEffect's queueEvent, startRender, setFrameRate, setTimeline and draw hooks. Its
 * time base is currentTime, an integer millisecond counter that onFrameUpdate recomputes each
 * frame from startTime plus the timeline's elapsed share of TOTAL_DURATION, while lastTime holds
 * the previous frame's value for edge detection.
 */
public class GlobalLightEffect extends BaseEffect {
    private static final String SYNC_MODE_DEBUG_SWITCH = "sync_mode_debug_switch";
    private static final String TAG = "GlobalLightEffect";
    /**
     * Length of the wakeup phase in effect milliseconds; when wakeup ends, onFrameUpdate hands
     * over to listening or loading. Most start methods also jump startTime to this value, so a
     * status entered without wakeup skips the wakeup phase entirely.
     */
    private static final int WAKEUP_DURATION = 1500;
    /**
     * Length handed to the FrameTimeline. onFrameUpdate multiplies the reported fraction by it to
     * get elapsed milliseconds, so a fraction of 0.0001 is 600 ms.
     */
    private static final int TOTAL_DURATION = 6000000;
    /**
     * Window of effect time in which onFrameUpdate feeds progress to the surface animation;
     * startWakeupStatus overwrites both ends per wakeupType, and wakeupDuration must be recomputed
     * with them because it divides the progress.
     */
    private int wakeupStartTime = 0;
    private int wakeupEndTime = 1183;
    private int wakeupDuration = wakeupEndTime - wakeupStartTime;
    /**
     * Shorter screen edge divided by 1080, set in onSizeChanged; every pixel constant in the sweep
     * and to-background math is multiplied by it, so a 1440-wide portrait screen gives 1.333.
     */
    private float renderScale = 1.0f;
    private boolean animEnabled = true;
    /**
     * Touch-driven level, normally 0..1, written by the sweep animator and uploaded as the
     * amplitude uniform in onDrawFrame; while listening it also lifts brightness and saturation.
     */
    private float alphaValue = 0;
    /**
     * Uploaded as the defaultAmplitude uniform in onDrawFrame; each status blends it toward its
     * own target, mostly 0.5.
     */
    private float amplitudeValue = 0.5f;
    /**
     * Target of the last touch animation; it becomes the start of the next animation and decides
     * whether the rising or the falling interpolator is used.
     */
    private float lastListenValue = 0.0f;
    /**
     * Gate for onTouchMove. Only startListenStatus sets it, and the other start methods clear it,
     * so touches are ignored outside listening.
     */
    private boolean listeningActive = false;
    private GlobalLightNode effectRenderer;
    private final Handler mainHandler;
    private ValueAnimator sweepAnimator;
    private StatusListener statusListener;
    private static final float DESIGN_WIDTH = 1080f;
    private static final float UNIT_FACTOR = 1.0f;
    private static final float BASE_FACTOR = 1.2f;
    private static final float LARGE_FACTOR = 1.6f;
    private GLRenderView glRenderView;
    private boolean sfAnimRunning;
    private float cornerRadius = 100f;
    private float lastTime = 0;
    private boolean isTop = true;
    private int currentTime = 0;
    private ValueAnimator fadeAnimator;
    /**
     * Snapshots taken when a status starts. The update methods blend from these toward fixed
     * targets, so each start method must refresh the fields its status reads before the first
     * frame of that status.
     */
    private float savedAlpha, savedWeight;
    private float savedBlurFactor;
    private float savedThirdAlpha;
    private float savedAmplitude;
    private float savedRaise;
    private float savedStrokeWidth;
    private float savedSweepAlpha;
    /**
     * startWakeupStatus branches on 0 versus any other value, while the sweep helpers branch on 1
     * versus any other value. The value takes effect at the next startWakeupStatus.
     */
    private int wakeupType = 0;
    private float blurRadiusFactor = 0.9f;
    private int sweepDuration = 0;
    private float blurScale = 0.75f;
    private float blurTarget = 0.9f;
    private float thirdLayerAlpha = 0;
    private float particleLayerAlpha = 0;
    private float savedParticleAlpha = 1;
    private float sweepLightAlpha = 0;
    private long animDuration = 500L;
    /**
     * Lower end of the touch range; positions below it map to level 0 in onTouchMove.
     */
    private final float touchThreshold = 0.15f;
    private CurveInterpolator fadeInterpolator;
    private CurveInterpolator sweepInterpolatorIn;
    private CurveInterpolator sweepInterpolatorOut;
    private float raiseBase = 0.11f;
    private float cornerFactor = 0.12f;
    private float raiseOffset = 0;
    private float raiseFactor = 0;
    private WakeupParams wakeupParams;
    /**
     * Rotation in degrees recorded by the first onSizeChanged and then kept; -1 until then. It
     * decides the width/height swap and whether raiseFactor may be set.
     */
    private int degree = -1;
    private long startTime = 0L;
    private boolean started = false;
    /**
     * Replaced in onInit for known device types, and sent as the startPoint uniform by
     * startWakeupStatus when wakeupType is 0.
     */
    private PointF startPoint = new PointF(1, 0.44f);
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private float sweepStartX = 0;
    private float sweepStartY = 0;
    private float sweepParamX = 0;
    private float sweepParamY = 0;
    private float amplitudeCurrent = 1;
    /**
     * Half-width in radians of the top and bottom angle sectors used when sampling sweep lights;
     * set in onSizeChanged from the screen shape.
     */
    private float splitAngle = 0;
    /**
     * State of the three touch-triggered sweep lights. onTouchMove sets the start time, angle and
     * strength when a wave sample is strong enough, and onFrameUpdate advances each one and clears
     * its flag when its lifetime ends.
     */
    private boolean leftSweepActive = false;
    private boolean rightSweepActive = false;
    private boolean centerSweepActive = false;
    private float leftSweepStart = 0;
    private float rightSweepStart = 0;
    private float centerSweepStart = 0;
    private float leftSweepAngle = 0;
    private float rightSweepAngle = 0;
    private float centerSweepAngle = 0;
    private float leftSweepAlpha = 0;
    private float rightSweepAlpha = 0;
    private float centerSweepAlpha = 0;
    private boolean hasRaise = false;
    private float raiseHeight = 0;
    private float strokeWidthFactor = 0;
    /**
     * Saturation range while listening on top: alphaValue 0 gives the base and 1 gives the
     * maximum, each shifted by saturationBase minus 1.
     */
    private final float baseSaturation = 1.42f;
    private final float maxSaturation = 1.95f;
    private float savedSaturation = 0;
    private float saturation = 1.42f;
    /**
     * On top, brightness targets are written as wakeupAmplitude - 1 + base, so the default 1
     * leaves each base unchanged; when not on top, brightness is wakeupAmplitude itself.
     * setTop(false) sets it to 1.8.
     */
    private float wakeupAmplitude = 1;
    private float saturationBase = 1;

    /**
     * Statuses the effect can be in; only the start methods and the end of bring-to-front change
     * currentStatus.
     */
    public enum GlobalLightStatus {
        WAKEUP_STATUS,
        LISTENING_STATUS,
        LOADING_STATUS,
        DISAPPEAR_STATUS,
        HANDREPLACE_STATUS,
        TOTHEBACKGROUND_STATUS,
        BRINGTOFRONT_STATUS
    }

    /**
     * currentStatus selects the branch in onFrameUpdate. lastStatus holds the status before it, or
     * the current one once its transition has finished, and it picks the entry variant in the
     * update methods. handReplaceFromStatus is the status that bring-to-front switches to when it
     * ends.
     */
    private GlobalLightStatus currentStatus = GlobalLightStatus.DISAPPEAR_STATUS;
    private GlobalLightStatus lastStatus = GlobalLightStatus.DISAPPEAR_STATUS;
    private GlobalLightStatus handReplaceFromStatus = GlobalLightStatus.DISAPPEAR_STATUS;

    /**
     * Each status stores its start in effect milliseconds and lasts for its duration. The frame
     * where currentTime first passes start plus duration, while lastTime is still inside, runs
     * that status's finishing steps once.
     */
    private float disappearStartTime = 0;
    private float disappearDuration = 600;

    private float listenStartTime = 0;
    private float listenDuration = 600;

    private float loadingStartTime = 0;
    private float loadingDuration = 666;

    private float handReplaceStartTime = 0;
    private float handReplaceDuration = 600;
    private float handReplaceDisappearDuration = 600;

    private float bringToFrontStartTime = 0;
    private float bringToFrontDuration = 833;

    private float toBackgroundStartTime = 0;
    private float toBackgroundDuration = 850;

    private float wakeupFlagDuration = 1000;
    private ValueAnimator disappearAnimator;
    private CurveInterpolator disappearInterpolator;
    /**
     * Cubic easing curves for the individual transitions; each one is used only by the helper that
     * names it below.
     */
    private PathInterpolator loadingInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
    private PathInterpolator wakeupSweepInterpA = new PathInterpolator(0.29f, 0.22f, 0.49f, 0.49f);
    private PathInterpolator wakeupSweepInterpB = new PathInterpolator(0.33f, 0.00f, 0.56f, 0.78f);
    private PathInterpolator sweepAlphaInterpolator = new PathInterpolator(0.37f, 0.22f, 0.15f, 1);
    private PathInterpolator unusedInterpolator = new PathInterpolator(0.17f, 0.52f, 0.54f, 1);
    private PathInterpolator saturationInterpolator = new PathInterpolator(0.6f, 0, 0, 1);//renderBlurRadius
    private PathInterpolator toBackgroundInterpA = new PathInterpolator(0.25f, 0.04f, 0.25f, 1);
    private PathInterpolator toBackgroundInterpB = new PathInterpolator(0.23f, 0.18f, 0.25f, 1);
    private PathInterpolator toBackgroundInterpC = new PathInterpolator(0.25f, 0.07f, 0.25f, 1);
    private PathInterpolator edgeInterpolator = new PathInterpolator(0.41f, 0, 0.58f, 1);// edge blur radius
    private PathInterpolator lightPosInterpolator = new PathInterpolator(0.42f, 0, 0.58f, 1);// flow left x,flow left y,flow right x,flow right y

    /**
     * The saved fields start equal to the defaults, so an update method that runs before any start
     * method still blends from a defined baseline. lastListenTime starts at the current wall time,
     * so a touch within 50 ms of construction is dropped.
     */
    public GlobalLightEffect(Object targetView) {
        super(targetView, "");
        mainHandler = new Handler(Looper.getMainLooper());
        savedAlpha = alphaValue;
        savedWeight = amplitudeValue;
        savedBlurFactor = blurRadiusFactor;
        savedThirdAlpha = 0;
        savedAmplitude = 1;
        savedRaise = 1;
        savedStrokeWidth = 0;
        savedSweepAlpha = 0;
        savedParticleAlpha = 1;
        lastListenTime = System.currentTimeMillis();
    }

    /**
     * Resets the surface animation to zeros and then starts it. The wakeup data is passed under
     * key 10000 only when it holds at least one element. sfAnimRunning is not set here;
     * onFrameUpdate sets it when it first updates the animation.
     */
    private void startSfAnim() {
        LogUtil.debug(TAG, "startSFAnim");
        HashMap<Integer, Object> map = new HashMap<>();
        if (wakeupParams != null && wakeupParams.getData() != null && wakeupParams.getData().length > 0) {
            map.put(10000, wakeupParams);
        }
        SurfaceAnimController.getInstance().update(0, 0, 0, 0, 0, 0, false, glRenderView);
        SurfaceAnimController.getInstance().start(map);
    }

    /**
     * The sfAnimRunning guard lets onFrameUpdate call this on every frame outside the wakeup
     * window while reaching the controller only once per run.
     */
    private void stopSfAnim() {
        if (sfAnimRunning) {
            LogUtil.debug(TAG, "stopSFAnim");
            SurfaceAnimController.getInstance().update(0, 0, 0, 0, 0, 0, false, glRenderView);
            HashMap<Integer, Object> map = new HashMap<>();
            SurfaceAnimController.getInstance().stop(map);
            sfAnimRunning = false;
        }
    }

    /**
     * Each dispatcher forwards the event payload unchanged to the renderer node, and does nothing
     * if onInit has not yet created it.
     */
    private void dispatchCommand4007(Object... objects) {
        if (effectRenderer != null) {
            effectRenderer.handleCommand4007(objects);
        }
    }

    private void dispatchCommand4006(Object... objects) {
        if (effectRenderer != null) {
            effectRenderer.handleCommand4006(objects);
        }
    }

    private void dispatchCommand4003(Object... objects) {
        if (effectRenderer != null) {
            effectRenderer.handleCommand4003(objects);
        }
    }

    private void dispatchCommand4002(Object... objects) {
        if (effectRenderer != null) {
            effectRenderer.handleCommand4002(objects);
        }
    }

    private void dispatchCommand4001(Object... objects) {
        if (effectRenderer != null) {
            effectRenderer.handleCommand4001(objects);
        }
    }

    /**
     * The first payload element must be a Float, or the cast throws ClassCastException; an empty
     * payload throws ArrayIndexOutOfBoundsException. The value is only read the next time
     * brightness is computed.
     */
    private void handleWakeupAmplitude(Object... objects) {
        wakeupAmplitude = (float) objects[0];
    }

    private void dispatchCommand4011(Object... objects) {
        if (effectRenderer != null) {
            effectRenderer.handleCommand4011(objects);
        }
    }

    /**
     * Same payload rules as handleWakeupAmplitude; the new base takes effect the next time
     * saturation is computed.
     */
    private void handleSaturationBase(Object... objects) {
        saturationBase = (float) objects[0];
    }

    public void setAnimEnabled(boolean value) {
        this.animEnabled = value;
    }

    /**
     * Goes through queueEvent instead of calling onFadeEnd directly, so stopping the renderer and
     * the surface animation runs wherever BaseEffect processes queued events.
     */
    @Override
    public void stop() {
        LogUtil.debug(TAG, "stop current time: " + currentTime);
        super.queueEvent(
                this::onFadeEnd
        );
    }

    /**
     * Restarts effect time at 1500 and runs the light back into view over 833 ms through
     * updateToBackground. Passing HANDREPLACE_STATUS also prepares the hand-replace snapshot and
     * returns to that status afterward; any other argument prepares loading and returns there.
     * effectRenderer is dereferenced before any null check, so onInit must have run.
     */
    public void startBringToFront(GlobalLightStatus status) {
        LogUtil.debug(TAG, "startBringToFront " + currentTime);
        if (!DeviceInfo.getInstance().isRomSupported()) {
            LogUtil.info(TAG, "Unsupported ROM version!");
            return;
        }
        if (currentStatus == GlobalLightStatus.BRINGTOFRONT_STATUS) {
            LogUtil.info(TAG, "currentStatus is BRINGTOFRONT_STATUS!");
            return;
        }
        ShaderUniforms renderer = effectRenderer.getShaderUniforms();

        // resetTimeState zeroes currentTime and lastTime, so both are set back to startTime right
        // after; otherwise the next edge checks would compare against 0.
        resetTimeState();
        startTime = 1500;
        currentTime = (int) startTime;
        lastTime = startTime;
        if (isTop) {
            // With the default wakeupAmplitude of 1 this is 1.0, and 1.5 gives 1.5.
            amplitudeCurrent = wakeupAmplitude - 1 + 1.0f;
        } else {
            amplitudeCurrent = wakeupAmplitude;
        }
        effectRenderer.setBrightness(amplitudeCurrent);
        startRender();
        // Turns on the to-background transform in the shader; the end of bring-to-front clears it.
        renderer.setFloat("isToBackground", 1);
        listeningActive = false;

        currentStatus = GlobalLightStatus.BRINGTOFRONT_STATUS;
        bringToFrontStartTime = currentTime;
        started = true;
        if (isTop) {
            // With the default saturationBase of 1 this gives 1.42, the same base that listening
            // rises from.
            saturation = saturationBase - 1 + 1.42f;
        } else {
            saturation = saturationBase;
        }
        renderer.setFloat("uSaturation", saturation);

        setFrameRate(30);

        // Hand-replace return: hide particles, record hand-replace timing, and switch the renderer
        // to mode 102, flagged true unless the previous status was disappear.
        if (status == GlobalLightStatus.HANDREPLACE_STATUS) {
            particleLayerAlpha = 0;
            renderer.setFloat("particleLayerAlpha", 0);

            if (hasRaise){
                raiseHeight = raiseOffset;
                effectRenderer.setRaiseHeight(raiseHeight);
                savedRaise = raiseHeight;
            }
            savedWeight = amplitudeValue;
            savedBlurFactor = blurRadiusFactor;
            handReplaceFromStatus = GlobalLightStatus.HANDREPLACE_STATUS;
            handReplaceStartTime = currentTime;
            savedAmplitude = amplitudeCurrent;
            savedParticleAlpha = particleLayerAlpha;
            savedAlpha = alphaValue;

            strokeWidthFactor = 0;
            savedStrokeWidth = strokeWidthFactor;
            effectRenderer.setMode(102, lastStatus != GlobalLightStatus.DISAPPEAR_STATUS);
        } else {
            savedWeight = amplitudeValue;
            savedAlpha = alphaValue;
            savedBlurFactor = blurRadiusFactor;
            // When bring-to-front ends, onFrameUpdate switches currentStatus to this value, so the
            // light continues in loading, whose start time is also taken from this frame.
            handReplaceFromStatus = GlobalLightStatus.LOADING_STATUS;
            savedThirdAlpha = thirdLayerAlpha;
            savedParticleAlpha = particleLayerAlpha;
            loadingStartTime = currentTime;
            savedAmplitude = amplitudeCurrent;
            if (hasRaise) savedRaise = raiseHeight;

            if (effectRenderer != null) {
                effectRenderer.setParticleAlpha(0.0f);
                effectRenderer.setMode(101, false);
                effectRenderer.setParticleSpeed(3f);
                effectRenderer.setParticleIntensity(20);
                effectRenderer.setParticleFlow(true);
                if (hasRaise) {
                    raiseHeight = cornerFactor + raiseFactor / effectRenderer.heightScale;
                    renderer.setFloat("uRaiseHeight", raiseHeight);
                    effectRenderer.setRaiseHeight(raiseHeight);
                }
            }
        }
    }

    /**
     * Fast variant: sets the fade to 35 ms before running the shared logic, and the disappear
     * finishing frame restores 600. fadeAnimator is used unchecked, so onInit must have run.
     */
    public void startDisappearStatus() {
        disappearDuration = 35;
        fadeAnimator.setDuration((long)disappearDuration);
        startDisappearStatusInternal();
    }

    /**
     * Copies the fading values and starts fadeAnimator, whose updates call updateFadeOut from 0 to
     * 1. During the window, onFrameUpdate only suppresses refresh, and the first frame past it
     * stops rendering and notifies the listener. A fade that is already running is not restarted.
     */
    public void startDisappearStatusInternal() {
        LogUtil.info(TAG, "startDisappearStatus current time: " + currentTime);
        if (!DeviceInfo.getInstance().isRomSupported()) {
            LogUtil.info(TAG, "Unsupported ROM version!");
            return;
        }
        if (currentStatus == GlobalLightStatus.DISAPPEAR_STATUS) {
            LogUtil.info(TAG, "currentStatus is DISAPPEAR_STATUS!");
            return;
        }

        listeningActive = false;
        savedAlpha = alphaValue;
        lastStatus = currentStatus;
        currentStatus = GlobalLightStatus.DISAPPEAR_STATUS;
        disappearStartTime = currentTime;
        savedBlurFactor = blurRadiusFactor;
        savedThirdAlpha = thirdLayerAlpha;
        savedParticleAlpha = particleLayerAlpha;
        savedStrokeWidth = strokeWidthFactor;
        savedSaturation = saturation;
        // sweepLightAlpha keeps its last wakeup value after listening and loading set the uniform
        // to 0, so only a disappear started straight from wakeup fades from that value.
        if (lastStatus == GlobalLightStatus.WAKEUP_STATUS) {
            savedSweepAlpha = sweepLightAlpha;
        }else{
            savedSweepAlpha = 0;
        }

        if (fadeAnimator != null && !fadeAnimator.isRunning()) {
            fadeAnimator.start();
        }
        // Stops the touch animation, which would otherwise keep writing alphaValue while the fade
        // pulls it down.
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }
    }

    /**
     * If the light was gone or sent to the background, it restarts at 1500 with particles hidden;
     * otherwise it continues from the current frame. In both cases it copies the values that
     * updateHandReplace blends from: 833 ms when coming from the background, otherwise 600 ms.
     */
    public void startHandReplacingStatus() {
        LogUtil.info(TAG, "startHandReplacingStatus mLastStatus: " + lastStatus + "  current time: " + currentTime);

        if (!DeviceInfo.getInstance().isRomSupported()) {
            LogUtil.info(TAG, "Unsupported ROM version!");
            return;
        }
        if (currentStatus == GlobalLightStatus.HANDREPLACE_STATUS) {
            LogUtil.info(TAG, "currentStatus is HANDREPLACE_STATUS!");
            return;
        }
        ShaderUniforms renderer = effectRenderer.getShaderUniforms();
        // This tests lastStatus, which becomes DISAPPEAR or TOTHEBACKGROUND only after that
        // transition's finishing frame. A disappear still fading has the status before it in
        // lastStatus, so it takes the continue path.
        if (lastStatus == GlobalLightStatus.DISAPPEAR_STATUS || lastStatus == GlobalLightStatus.TOTHEBACKGROUND_STATUS) {
            resetTimeState();
            startTime = 1500;
            currentTime = (int) startTime;
            lastTime = startTime;
            if (isTop) {
                saturation = saturationBase - 1 + 1.42f;
                amplitudeCurrent = wakeupAmplitude - 1 + 1;
            } else {
                saturation = saturationBase;
                amplitudeCurrent = wakeupAmplitude;
            }
            effectRenderer.setBrightness(amplitudeCurrent);
            startRender();

            particleLayerAlpha = 0;
            renderer.setFloat("particleLayerAlpha", 0);

            if (hasRaise){
                raiseHeight = raiseOffset;
                effectRenderer.setRaiseHeight(raiseHeight);
            }

            if (lastStatus == GlobalLightStatus.TOTHEBACKGROUND_STATUS) {
                renderer.setFloat("isToBackground", 1);
            }
            started = true;
        }

        setFrameRate(30);

        listeningActive = false;
        savedWeight = amplitudeValue;
        savedBlurFactor = blurRadiusFactor;

        currentStatus = GlobalLightStatus.HANDREPLACE_STATUS;
        handReplaceStartTime = currentTime;
        savedAmplitude = amplitudeCurrent;
        savedParticleAlpha = particleLayerAlpha;
        savedAlpha = alphaValue;
        if (hasRaise) {
            savedRaise = raiseHeight;
        }
        savedSaturation = saturation;
        savedStrokeWidth = strokeWidthFactor;

        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }

        // The flag is true unless the light was fully gone, matching the fresh start above.
        effectRenderer.setMode(102, lastStatus != GlobalLightStatus.DISAPPEAR_STATUS);
    }

    /**
     * Starts the shrink-away without restarting time: updateToBackgroundMove runs for 850 ms, then
     * onFrameUpdate stops the effect and calls onToBackgroundFinished. lastStatus is left as it
     * was.
     */
    public void handReplacingToBackground() {
        LogUtil.info(TAG, "handReplacingToBackground  current time: " + currentTime);
        if (!DeviceInfo.getInstance().isRomSupported()) {
            LogUtil.info(TAG, "Unsupported ROM version!");
            return;
        }
        if (currentStatus == GlobalLightStatus.TOTHEBACKGROUND_STATUS) {
            LogUtil.info(TAG, "currentStatus is TOTHEBACKGROUND_STATUS!");
            return;
        }
        listeningActive = false;
        savedBlurFactor = blurRadiusFactor;
        savedWeight = amplitudeValue;
        savedStrokeWidth = strokeWidthFactor;

        currentStatus = GlobalLightStatus.TOTHEBACKGROUND_STATUS;
        toBackgroundStartTime = currentTime;

        if (effectRenderer != null) {
            effectRenderer.getShaderUniforms().setFloat("isToBackground", 1);
        }
    }

    /**
     * During the first 1500 ms of wakeup the request is only recorded in pendingStatus, and
     * onFrameUpdate starts listening itself when wakeup ends. There is no check for already
     * listening, so a second call copies the values again and restarts the 600 ms blend.
     */
    public void startListenStatus() {
        LogUtil.info(TAG, "startListenStatus current time : " + currentTime);
        if (!DeviceInfo.getInstance().isRomSupported()) {
            LogUtil.info(TAG, "Unsupported ROM version!");
            return;
        }

        if (currentStatus == GlobalLightStatus.WAKEUP_STATUS && currentTime < 1500) {
            pendingStatus = GlobalLightStatus.LISTENING_STATUS;
            return;
        }

        // started is false after a disappear or to-background has finished, so listening then
        // restarts rendering at time 1500 with on-top brightness 1.2.
        if (!started) {
            resetTimeState();
            startTime = 1500;
            currentTime = (int) startTime;
            lastTime = startTime;
            if (isTop) {
                amplitudeCurrent = wakeupAmplitude - 1 + 1.2f;
            } else {
                amplitudeCurrent = wakeupAmplitude;
            }

            if (effectRenderer != null) {
                effectRenderer.setBrightness(amplitudeCurrent);
                effectRenderer.setParticleSpeed(3f);
                effectRenderer.setParticleIntensity(20);
                effectRenderer.setParticleFlow(true);
            }
            startRender();
            started = true;
        }

        // Listening renders at 45 fps, while loading, hand-replace and bring-to-front use 30.
        setFrameRate(45);
        currentStatus = GlobalLightStatus.LISTENING_STATUS;
        listeningActive = true;
        savedWeight = amplitudeValue;
        savedBlurFactor = blurRadiusFactor;
        savedThirdAlpha = thirdLayerAlpha;

        listenStartTime = currentTime;
        savedParticleAlpha = particleLayerAlpha;
        savedAmplitude = amplitudeCurrent;
        savedStrokeWidth = strokeWidthFactor;
        if (hasRaise) {
            savedRaise = raiseHeight;
            raiseHeight = cornerFactor + raiseFactor / effectRenderer.heightScale;
        }
        if (effectRenderer != null) {
            effectRenderer.setMode(101, true);
            if (hasRaise) {
                effectRenderer.setRaiseHeight(raiseHeight);
            }
            ShaderUniforms renderer = effectRenderer.getShaderUniforms();
            // Sets the blur radii to the values where updateBlurRadius ends wakeup, 16 and 86, in
            // case wakeup was cut short.
            renderer.setFloat("uFirstBlurRadius", 16);
            renderer.setFloat("uSecondBlurRadius", 86);
            renderer.setFloat("sweepLightAlpha", 0);
        }
    }

    /**
     * Shares the wakeup deferral of startListenStatus, but a repeated call is ignored. The
     * renderer mode fades in only when the light was already visible, because updateLoading has
     * its own fade-in path for a light coming from disappear.
     */
    public void startLoadingStatus() {
        LogUtil.info(TAG, "startLoadingStatus current time : " + currentTime);
        if (!DeviceInfo.getInstance().isRomSupported()) {
            LogUtil.info(TAG, "Unsupported ROM version!");
            return;
        }

        if (currentStatus == GlobalLightStatus.LOADING_STATUS) {
            LogUtil.info(TAG, "currentStatus is LOADING_STATUS!");
            return;
        }

        if (currentStatus == GlobalLightStatus.WAKEUP_STATUS && currentTime < 1500) {
            pendingStatus = GlobalLightStatus.LOADING_STATUS;
            return;
        }

        if (!started) {
            resetTimeState();
            startTime = 1500;
            currentTime = (int) startTime;
            lastTime = startTime;
            if (isTop) {
                amplitudeCurrent = wakeupAmplitude - 1 + 1.0f;
            } else {
                amplitudeCurrent = wakeupAmplitude;
            }

            if (isTop) {
                saturation = saturationBase - 1 + 1.42f;
            } else {
                saturation = saturationBase;
            }

            if (effectRenderer != null) {
                effectRenderer.setBrightness(amplitudeCurrent);
                effectRenderer.setParticleSpeed(3f);
                effectRenderer.setParticleIntensity(20);
                effectRenderer.setParticleFlow(true);
            }

            startRender();
            started = true;
        }
        setFrameRate(30);

        listeningActive = false;
        savedWeight = amplitudeValue;
        savedAlpha = alphaValue;
        savedBlurFactor = blurRadiusFactor;

        currentStatus = GlobalLightStatus.LOADING_STATUS;
        savedThirdAlpha = thirdLayerAlpha;
        savedParticleAlpha = particleLayerAlpha;
        loadingStartTime = currentTime;
        savedAmplitude = amplitudeCurrent;
        if (hasRaise) savedRaise = raiseHeight;

        savedSaturation = saturation;
        savedStrokeWidth = strokeWidthFactor;

        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }

        if (effectRenderer != null) {
            effectRenderer.setParticleAlpha(0.0f);
            effectRenderer.setParticleSpeed(3f);
            effectRenderer.setParticleIntensity(20);
            effectRenderer.setParticleFlow(true);
            // Fade-in is off when the light restarts from nothing, because updateLoading's
            // DISAPPEAR branch then grows blur and particles itself.
            boolean fadeIn = !(lastStatus == GlobalLightStatus.DISAPPEAR_STATUS || lastStatus == GlobalLightStatus.TOTHEBACKGROUND_STATUS);
            effectRenderer.setMode(101, fadeIn);
            if (hasRaise) {
                effectRenderer.setRaiseHeight(raiseBase + raiseFactor / effectRenderer.heightScale);
            }
            ShaderUniforms renderer = effectRenderer.getShaderUniforms();
            renderer.setFloat("uFirstBlurRadius", 16);
            renderer.setFloat("uSecondBlurRadius", 86);
            renderer.setFloat("sweepLightAlpha", 0);
        }
    }

    /**
     * When set, onSizeChanged scales cornerRadius by the view's shorter side over the display's
     * shorter side; a 540-wide view on a 1080-wide display turns 100 into 50.
     */
    private boolean cornerAdjust = false;
    /**
     * Status to enter when wakeup ends. onFrameUpdate resets it to LISTENING after using LOADING,
     * so a deferred loading request applies once.
     */
    private GlobalLightStatus pendingStatus = GlobalLightStatus.LISTENING_STATUS;

    /**
     * Configures the wakeup variant on every call, but only starts the animation when not already
     * started. Starting sets time to 0 so the full 1500 ms wakeup plays, begins the surface
     * animation if animEnabled, and puts the renderer in mode 105 with slow, dense, non-flowing
     * particles. onInit must have run.
     */
    public void startWakeupStatus() {
        LogUtil.info(TAG, "startWakeupStatus current time : " + currentTime);
        if (!DeviceInfo.getInstance().isRomSupported()) {
            LogUtil.info(TAG, "Unsupported ROM version!");
            return;
        }

        ShaderUniforms renderer = effectRenderer.getShaderUniforms();

        renderer.setFloat("wakeupType", wakeupType);
        // Variant 0 sweeps from startPoint for 200 ms inside a 0..1183 window; any other value
        // uses a fixed start point, a 250 ms sweep and a 50..1275 window.
        if (wakeupType == 0) {
            PointF point = this.startPoint;
            renderer.setVec2("startPoint", point.x, point.y);
            sweepDuration = 200;
            wakeupStartTime = 0;
            wakeupEndTime = 1183;
            wakeupDuration = wakeupEndTime - wakeupStartTime;
        } else {
            renderer.setVec2("startPoint", 0.5f, 1.1112f);
            sweepDuration = 250;
            wakeupStartTime = 50;
            wakeupEndTime = 1275;
            wakeupDuration = wakeupEndTime - wakeupStartTime;
        }

        if (!started) {
            currentStatus = GlobalLightStatus.WAKEUP_STATUS;
            if (animEnabled) {
                startSfAnim();
            }
            setFrameRate(45);
            startRender();
            started = true;
            // resetTimeState zeroes currentTime and lastTime; with startTime 0 the first frame
            // begins wakeup from zero. It also sets amplitudeValue to 0.5, which the line further
            // down overrides with 0.
            resetTimeState();
            lastStatus = currentStatus;
            startTime = 0;

            listeningActive = false;
            if (isTop) {
                amplitudeCurrent = wakeupAmplitude - 1 + 1.2f;
            } else {
                amplitudeCurrent = wakeupAmplitude;
            }

            thirdLayerAlpha = 0.0f;
            renderer.setFloat("thirdLayerAlpha", thirdLayerAlpha);
            if (hasRaise) {
                raiseHeight = cornerFactor + raiseFactor / effectRenderer.heightScale;
                renderer.setFloat("uRaiseHeight", raiseHeight);
                effectRenderer.setRaiseHeight(raiseHeight);
            }
            blurRadiusFactor = blurTarget;
            renderer.setFloat("blurRadiusFactor", blurRadiusFactor);

            particleLayerAlpha = 1.0f;
            renderer.setFloat("particleAlpha", particleLayerAlpha);

            if (isTop) {
                saturation = saturationBase - 1 + 1.42f;
            } else {
                saturation = saturationBase;
            }
            renderer.setFloat("uSaturation", saturation);

            // updateSweepAlpha overwrites this on every wakeup frame.
            amplitudeValue = 0.0f;

            if (effectRenderer != null) {
                effectRenderer.setMode(105, false);
                effectRenderer.setBrightness(amplitudeCurrent);
                effectRenderer.setParticleSpeed(1.5f);
                effectRenderer.setParticleIntensity(90);
                effectRenderer.setParticleFlow(false);
            }
        }
    }

    /**
     * Maps a normalized touch position to a level and animates alphaValue toward it; calls less
     * than 50 ms apart are dropped. A level above 0.5, or a position below 0.3 for the center,
     * also tries to start sweep lights by sampling the wave over angle ranges at the current
     * effect time in seconds. A sample at or above its threshold starts that sweep.
     */
    public void onTouchMove(float touchY) {
        if (!listeningActive) return;
        long now = System.currentTimeMillis();
        if (now - lastListenTime < 50) {
            return;
        }
        lastListenTime = now;
        final float value;
        // Touches near the low end can still start the center sweep, even though their level maps
        // to 0 below.
        if (touchY < 0.3f) {
            if (!centerSweepActive) {
                final float v = 10;
                WaveAnalyzer.Result result = effectRenderer.sampleWave((float) (Math.PI / 2 - splitAngle),
                        (float) (Math.PI / 2 + splitAngle), (int) v, 0, currentTime / 1000f);
                if (result.getValue() >= 0.5) {
                    centerSweepStart = currentTime;
                    centerSweepAngle = (float) result.getAngle();
                    centerSweepAlpha = (float) result.getValue();
                    centerSweepActive = true;
                }
            }
        }
        // Linear between 0.15 and 0.65: touchY 0.4 gives (0.4 - 0.15) / 0.5 = 0.5. The divisor is
        // 0.5 as a float, so 0.65 lands on 1 and the linear part meets both clamps.
        if (touchY < touchThreshold) {
            value = 0f;
        } else if (touchY >= 0.65f) {
            value = 1f;
        } else {
            value = (touchY - touchThreshold) / 0.49999997f;
        }
        if (value > 0.5) {
            if (!leftSweepActive) {
                // The left sweep samples two ranges, from -PI to -PI/2 - splitAngle and from PI/2
                // + splitAngle to PI, and keeps the stronger result; it needs at least 0.6, while
                // the other two sweeps need 0.5.
                WaveAnalyzer.Result result0 = effectRenderer.sampleWave((float) -Math.PI, (float) (-Math.PI / 2 - splitAngle), 5, 0, currentTime / 1000f);
                WaveAnalyzer.Result result1 = effectRenderer.sampleWave((float) (Math.PI / 2 + splitAngle), (float) Math.PI, 5, 0, currentTime / 1000f);
                WaveAnalyzer.Result result = result0;
                if (result0.getValue() < result1.getValue()) result = result1;

                if (result.getValue() >= 0.6) {
                    leftSweepStart = currentTime;
                    leftSweepAngle = (float) result.getAngle();
                    leftSweepAlpha = (float) result.getValue();
                    leftSweepActive = true;
                }
            }
            // The right sweep waits until the left one has run more than 200 ms, so the two never
            // start in the same touch.
            if (!rightSweepActive && (!leftSweepActive || currentTime - leftSweepStart > 200)) {
                final float v = 10;
                WaveAnalyzer.Result result = effectRenderer.sampleWave((float) (-Math.PI / 2 + splitAngle),
                        (float) (Math.PI / 2 - splitAngle), (int) v, 1, currentTime / 1000f);
                if (result.getValue() >= 0.5) {
                    rightSweepStart = currentTime;
                    rightSweepAngle = (float) result.getAngle();
                    rightSweepAlpha = (float) result.getValue();
                    rightSweepActive = true;
                }
            }
            if (!centerSweepActive) {
                final float v = 10;
                WaveAnalyzer.Result result = effectRenderer.sampleWave((float) (Math.PI / 2 - splitAngle),
                        (float) (Math.PI / 2 + splitAngle), (int) v, 0, currentTime / 1000f);
                if (result.getValue() >= 0.5) {
                    centerSweepStart = currentTime;
                    centerSweepAngle = (float) result.getAngle();
                    centerSweepAlpha = (float) result.getValue();
                    centerSweepActive = true;
                }
            }
        }

        // True when the level rises; this picks the interpolator and decides which offset the
        // cancel listener saves.
        boolean s3Adjust = value > lastListenValue;

        // Particle intensity grows from 20 to 80 with the level; 0.5 gives 50.
        final float radius = 20f + value * 60;
        effectRenderer.setParticleIntensity(radius);

        // Cancelling triggers the old animator's onAnimationCancel, which saves its interpolator
        // offset before the new animator reuses that interpolator.
        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            sweepAnimator.cancel();
        }
        sweepAnimator = ValueAnimator.ofFloat(lastListenValue, value);
        sweepAnimator.setDuration(animDuration);

        // Loads into the interpolator for this direction the offset saved when an earlier
        // animation using it was cancelled.
        if (s3Adjust){
            sweepInterpolatorIn.setOffset(sweepAnimOffsetLeft, true);
        }else{
            sweepInterpolatorOut.setOffset(sweepAnimOffset, true);
        }
        sweepAnimator.setInterpolator(s3Adjust ? sweepInterpolatorIn : sweepInterpolatorOut);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                // Only alphaValue changes here; it reaches the shader at the next onDrawFrame.
                Float value = (Float) animator.getAnimatedValue();
                alphaValue = value;
            }
        });

        sweepAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {
                LogUtil.debug(TAG, "[onAnimationRepeat]");
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
                // The offset is cut to a whole number by the int cast before it is stored.
                if (s3Adjust){
                    sweepAnimOffsetLeft = (int) sweepInterpolatorIn.getOffset();
                }else{
                    sweepAnimOffset = (int) sweepInterpolatorOut.getOffset();
                }
            }

            @Override
            public void onAnimationStart(@NonNull Animator animator) {

            }
        });
        sweepAnimator.start();
        // Stores the target rather than the animated value, so the next animation starts from this
        // target even if this one is cut short.
        lastListenValue = value;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void clearStatusListener() {
        this.statusListener = null;
    }

    /**
     * Six command numbers go straight to the renderer node and two update wakeupAmplitude and
     * saturationBase locally; any other number is ignored.
     */
    public void onEvent(int cmd, Object... objects) {
        switch (cmd) {
            case 4001:
                dispatchCommand4001(objects);
                break;
            case 4002:
                dispatchCommand4002(objects);
                break;
            case 4003:
                dispatchCommand4003(objects);
                break;
            case 4006:
                dispatchCommand4006(objects);
                break;
            case 4007:
                dispatchCommand4007(objects);
                break;
            case 4011:
                dispatchCommand4011(objects);
                break;
            case 4012:
                handleWakeupAmplitude(objects);
                break;
            case 4013:
                handleSaturationBase(objects);
                break;
        }
    }

    /**
     * Uploads both amplitude uniforms before the base class draws, so touch changes show on the
     * next drawn frame; effectRenderer must exist.
     */
    @Override
    public void onDrawFrame() {
        ShaderUniforms renderer = effectRenderer.getShaderUniforms();
        renderer.setFloat("defaultAmplitude", amplitudeValue);
        renderer.setFloat("amplitude", alphaValue);
        super.onDrawFrame();
    }

    /**
     * Builds the shader node and registers it, sets up the timeline, reads the display corner
     * radius and size, and creates the fade, sweep-ring and touch interpolators. The public start
     * methods use all of these.
     */
    @Override
    public void onInit() {
        super.onInit();
        // Must run before the node is described, because startPoint supplies the default of the
        // startPoint uniform.
        updateStartPointByDevice();
        GlUtil.setClearColor(0,0,0,0);
        String script = ResourceUtil.readString(new RawResource(context, R.raw.global_light_node_effect));
        // Node of 1080x2400 design size. The inline vertex shader flips the texture v coordinate,
        // the fragment shader comes from the raw resource, and each uniform below is declared with
        // the default it has until code sets it.
        NodeDescriptor nodeDrawable = new NodeDescriptor(
                1,
                "global_light_node",
                DESIGN_WIDTH,
                2400f,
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
                script,
                new NodeDescriptor.Uniform("time", "float", 0f),
                new NodeDescriptor.Uniform("iResolution", "vec2", new float[]{1080.0f, 2400.0f}),
                new NodeDescriptor.Uniform("defaultAmplitude", "float", 0.0f),
                new NodeDescriptor.Uniform("amplitude", "float", 0.0f),
                new NodeDescriptor.Uniform("startPoint", "vec2", new float[]{startPoint.x, startPoint.y}),
                new NodeDescriptor.Uniform("blurRadiusFactor", "float", 1.0f),
                new NodeDescriptor.Uniform("showAlpha", "float", 0.0f),
                new NodeDescriptor.Uniform("sweepLightAlpha", "float", 0.0f),
                new NodeDescriptor.Uniform("thirdLayerAlpha", "float", 0.0f),
                new NodeDescriptor.Uniform("cornerRadius", "float", 100.0f),
                new NodeDescriptor.Uniform("uFirstBlurRadius", "float", 16.0f),
                new NodeDescriptor.Uniform("uSecondBlurRadius", "float", 86.0f),
                new NodeDescriptor.Uniform("waveTexture", "fbo", new FboTexture(0)),
                new NodeDescriptor.Uniform("colorTable", "fbo", new FboTexture(0)),
                new NodeDescriptor.Uniform("particleTexture", "fbo", new FboTexture(0)),
                new NodeDescriptor.Uniform("particleLayerAlpha", "float", 0.0f),
                new NodeDescriptor.Uniform("wakeupType", "float", 0.0f),
                new NodeDescriptor.Uniform("sweepParam", "vec3", new float[]{0, 0, 5000}),
                new NodeDescriptor.Uniform("uSplitAngle", "float", 1.0f),
                new NodeDescriptor.Uniform("screenDegree", "float", 0.0f),
                new NodeDescriptor.Uniform("hasParticle", "float", 1.0f),
                new NodeDescriptor.Uniform("uRaiseHeight", "float", 0.0f),
                new NodeDescriptor.Uniform("uBrightness", "float", 1.0f),
                new NodeDescriptor.Uniform("isSupportHdr", "float", 1.0f),
                new NodeDescriptor.Uniform("isToBackground", "float", 0.0f),
                new NodeDescriptor.Uniform("uToBackgroundParam", "vec4", new float[]{0, 0, 1, 1}),
                new NodeDescriptor.Uniform("edgeMoveParam", "vec2", new float[]{0, 0}),
                new NodeDescriptor.Uniform("uLeftLightPosAndSize", "vec4", new float[]{0, 0, 0, 0}),
                new NodeDescriptor.Uniform("uRightLightPosAndSize", "vec4", new float[]{0, 0, 0, 0}),
                new NodeDescriptor.Uniform("uFlowingLightTime", "float", 0f),
                new NodeDescriptor.Uniform("uFlowingLightStrokeWidthFactor", "float", 0f),
                new NodeDescriptor.Uniform("uEdgeBlurFactor", "float", 0f),
                new NodeDescriptor.Uniform("uSaturation", "float", 1.42f)
                );

        setFrameRate(45);
        effectRenderer = new GlobalLightNode(context, nodeDrawable);

        NodeRegistry.register(effectRenderer);

        effectRenderer.setTop(isTop);

        ShaderUniforms renderer = effectRenderer.getShaderUniforms();

        renderer.setFloat("time", 0);
        renderer.setVec2("iResolution", DESIGN_WIDTH, 2400f);
        renderer.setVec2("startPoint", startPoint.x, startPoint.y);
        float blurRadius0 = 16;
        renderer.setFloat("uFirstBlurRadius", blurRadius0);
        float blurRadius1 = 86;
        renderer.setFloat("uSecondBlurRadius", blurRadius1);

        // The timeline reports progress as a fraction of TOTAL_DURATION, which onFrameUpdate turns
        // into effect milliseconds.
        FrameTimeline.FrameCallback frameCallback = time -> onFrameUpdate(renderer, time);
        setTimeline(new FrameTimeline(0, TOTAL_DURATION, frameCallback));
        // screenWidth and screenHeight feed the wakeup surface animation and the corner scaling;
        // cornerRadius stays 100 when the display reports no top-left rounded corner.
        DisplayManager displayManager = (DisplayManager) ((Context) context).getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            RoundedCorner rc = display.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
            if (rc != null) {
                cornerRadius = rc.getRadius();
            }
            LogUtil.debug(TAG, "top left corner radius is :" + cornerRadius + ", screen width:"
                    + screenWidth + ", screen height:" + screenHeight);
        }
        renderer.setFloat("cornerRadius", cornerRadius);
        // Runs 0 to 1 over disappearDuration, and each update calls updateFadeOut.
        fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.setDuration((long)disappearDuration);
        // The duration in seconds, 0.6 for the default 600 ms. It is computed only here, so the 35
        // ms fast disappear keeps the curve built for 600.
        float x2 = disappearDuration / 1000;
        fadeInterpolator = new CurveInterpolator(0, 1, x2, 0, 1);
        fadeInterpolator.setMode(0);
        fadeAnimator.setInterpolator(fadeInterpolator);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                float value = (Float) animator.getAnimatedValue();
                ShaderUniforms renderer = effectRenderer.getShaderUniforms();
                updateFadeOut(renderer, value);
            }
        });

        // Widens the sweep rings after the sweep phase through updateSweepParamFade over 1000 ms;
        // onFrameUpdate posts its start once per wakeup.
        disappearAnimator = ValueAnimator.ofFloat(0, 1);
        disappearAnimator.setDuration(1000);
        disappearInterpolator = new CurveInterpolator(0, 1, 1, 0, 1);
        disappearInterpolator.setMode(0);
        disappearAnimator.setInterpolator(disappearInterpolator);
        disappearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                float value = (Float) animator.getAnimatedValue();
                ShaderUniforms renderer = effectRenderer.getShaderUniforms();
                updateSweepParamFade(renderer, value);
            }
        });
        // Rising and falling curves for the touch animation, chosen in onTouchMove by the
        // direction of the level change.
        sweepInterpolatorIn = new CurveInterpolator(0, 1, 0.3f, 1, 1);
        sweepInterpolatorIn.setMode(0);

        sweepInterpolatorOut = new CurveInterpolator(0, 1, 1f, 1, 1);
        sweepInterpolatorOut.setMode(0);
    }

    /**
     * Records the first rotation seen, swaps to the real size when needed, and updates the
     * resolution, scale, split angle and rotation uniforms. If no frame has advanced time yet, it
     * also stops the effect and forces DISAPPEAR.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
        int deg = DisplayUtil.getRotation((Context) context);
        int realWidth;
        int realHeight;
        // width and height are swapped when rotated before the first degree is known, or when that degree is positive
        if (((deg != 90 && deg != 270) || degree >= 0) && degree <= 0) {
            realWidth = width;
            realHeight = height;
        } else {
            realWidth = height;
            realHeight = width;
        }
        if (degree < 0) {
            degree = deg;
        }
        LogUtil.debug(TAG, "degree:" + degree + " screenWidth: " + realWidth + " screenHeight: " + realHeight + " width: " + width + " height: " + height);
        super.onSizeChanged(realWidth, realHeight);

        effectRenderer.setScreenSize(realWidth, realHeight, degree);

        ShaderUniforms renderer = effectRenderer.getShaderUniforms();
        renderer.setVec2("iResolution", realWidth, (float) realHeight);

        float minEdge = Math.min(realWidth, realHeight);
        // 1440x3200 gives 1440 / 1080 = 1.333, and 1080x2400 gives 1.
        renderScale = minEdge / 1080.0f;
        double widthD = realWidth;
        // width / sqrt(width / height) equals sqrt(width x height). For 1080x2400 that is about
        // 1610, atan2(2400, 1610) is about 0.980 rad, and subtracting the constant gives about
        // 0.875.
        splitAngle = (float) (Math.atan2((float) realHeight, (float) (widthD / Math.sqrt(widthD / realHeight)))
                - 0.1047197605812206);
        renderer.setFloat("uSplitAngle", splitAngle);
        renderer.setFloat("screenDegree", deg);
        // The raise factor only applies in the recorded rotations 0 and 180, which is the same
        // rule setCornerFactor follows.
        if (degree != 0 && degree != 180) {
            raiseFactor = 0f;
        }
        // No frame has advanced time yet, so stop queues onFadeEnd and the status is forced to
        // DISAPPEAR; the next start method then performs a full restart.
        if (currentTime < 1) {
            stop();
            started = false;
            currentStatus = GlobalLightStatus.DISAPPEAR_STATUS;
        }

        if (cornerAdjust) {
            // Uses the raw view size; taking the shorter side makes the ratio the same in either
            // rotation.
            final float scale = (float) Math.min(width, height) / Math.min(screenWidth, screenHeight);
            LogUtil.debug(TAG, "cornerRadius: " + cornerRadius * scale);
            renderer.setFloat("cornerRadius", cornerRadius * scale);
        }
    }

    /**
     * Device types not listed keep the current startPoint, whether the default or a value from
     * setStartPoint.
     */
    private void updateStartPointByDevice() {
        String device = DeviceInfo.getInstance().getDeviceType();
        switch (device) {
            case "flip" ->
                    startPoint = new PointF(1.0806f, 0.2f);
            case "phone","foldable" ->
                    startPoint = new PointF(1.0806f, 0.44f);
            case "tablet" ->
                    startPoint = new PointF(0.5f, 0.33f);
        }
    }

    /**
     * Runs through queueEvent from stop. It stops the renderer, and stops the surface animation
     * only when animations are enabled, matching where startWakeupStatus started it.
     */
    private void onFadeEnd() {
        if (effectRenderer != null) {
            effectRenderer.stopRender();
        }
        if (animEnabled) {
            stopSfAnim();
        }
    }

    /**
     * Posted through mainHandler so the animator starts on the main looper instead of the frame
     * callback's thread.
     */
    private void startDisappearAnim() {
        disappearAnimator.start();
    }

    /**
     * Called each frame by the timeline with a 0..1 fraction. It turns the fraction into
     * currentTime, drives the surface animation inside the wakeup window, runs the active status's
     * blend, then renders and records lastTime. The loading and to-background branches render and
     * return early but also record lastTime, so each path leaves lastTime equal to currentTime for
     * the next frame's edge checks.
     */
    private void onFrameUpdate(ShaderUniforms renderer, float time) {
        // A fraction of exactly 0 marks a timeline start, so time state is cleared before
        // currentTime is derived.
        if (time == 0) {
            resetTimeState();
        }
        float globalElapsedMs = time * TOTAL_DURATION;
        // With startTime 1500 and a fraction of 0.0001, currentTime is 1500 + 600 = 2100.
        currentTime = (int) (startTime + globalElapsedMs);
        boolean needRefresh = true;
        if (animEnabled) {
            // Progress runs 0..1 across the window; for variant 0 at 591 ms it is 591 / 1183,
            // about 0.5. Outside the window the surface animation is stopped once.
            if (wakeupStartTime < currentTime && currentTime <= wakeupEndTime) {
                if (wakeupType == 0) {
                    // On tablets the sweep start keeps its previous values, which are 0 unless set
                    // earlier.
                    if (!"tablet".equalsIgnoreCase(DeviceInfo.getInstance().getDeviceType())) {
                        sweepStartX = 0;
                        sweepStartY = startPoint.y - 0.6f;
                    }
                } else {
                    sweepStartX = 0;
                    sweepStartY = 0;
                }
                sweepParamX = screenWidth / DESIGN_WIDTH;
                sweepParamY = screenWidth / DESIGN_WIDTH - 0.000001f;
                SurfaceAnimController.getInstance().update(wakeupType, (globalElapsedMs + startTime - wakeupStartTime) / wakeupDuration,
                        sweepStartX, sweepStartY, sweepParamX, sweepParamY, true, glRenderView);
                sfAnimRunning = true;
            } else {
                stopSfAnim();
            }
        }
        renderer.setFloat("time", currentTime);
        effectRenderer.setTime(currentTime);
        if (currentStatus == GlobalLightStatus.WAKEUP_STATUS) {
            if (currentTime < WAKEUP_DURATION) {
                renderer.setFloat("showAlpha", 1);
                alphaValue = 0;

                particleLayerAlpha = 1;
                renderer.setFloat("particleLayerAlpha", 1);

                // The sweep phase ends by handing ring growth to disappearAnimator, on the first
                // frame past sweepDuration only.
                if (currentTime <= sweepDuration) {
                    updateSweepParam(renderer, currentTime);
                } else if (lastTime <= sweepDuration) {
                    if (disappearAnimator != null && !disappearAnimator.isRunning()) {
                        mainHandler.post(this::startDisappearAnim);
                    }
                }
                // Crossing 1000 ms switches the particles from the dense wakeup setting to
                // flowing; the lastTime check makes it happen once.
                if (currentTime > 1000 && lastTime <= 1000) {
                    effectRenderer.setParticleSpeed(3f);
                    effectRenderer.setParticleIntensity(50);
                    effectRenderer.setParticleFlow(true);
                }
                // Wakeup frames render with refresh off.
                needRefresh = false;
            } else {
                // The first frame at or past 1500 notifies the listener and enters the pending
                // status; later frames run the new status's branch.
                if (lastTime <= WAKEUP_DURATION) {
                    if (statusListener != null) {
                        statusListener.onWakeupFinished();
                    }

                    if (pendingStatus == GlobalLightStatus.LOADING_STATUS) {
                        pendingStatus = GlobalLightStatus.LISTENING_STATUS;
                        startLoadingStatus();
                    } else {
                        startListenStatus();
                    }
                }
            }
            if (currentTime < WAKEUP_DURATION) updateSweepAlpha(renderer, currentTime);
            if (currentTime < 1000) updateBlurRadius(renderer, currentTime);
        } else if (currentStatus == GlobalLightStatus.LISTENING_STATUS) {
            // Blends for the first 600 ms of listening. The node is prepared on first use with
            // full, flowing particles.
            if (currentTime >= listenStartTime && currentTime <= listenStartTime + listenDuration) {
                if (!effectRenderer.isPrepared()) {
                    effectRenderer.prepare();
                    effectRenderer.setParticleAlpha(1f);
                    effectRenderer.setParticleSpeed(3f);
                    effectRenderer.setParticleIntensity(20);
                    effectRenderer.setParticleFlow(true);
                }
                updateListening(renderer, (currentTime - listenStartTime) / listenDuration);
            } else if (currentTime > listenStartTime + listenDuration) {
                // Once the blend is over, lastStatus becomes LISTENING, so later transitions treat
                // listening as their origin.
                if (lastTime <= listenStartTime + listenDuration) {
                    lastStatus = currentStatus;
                }
            }

            // Advances each active sweep and clears it when its lifetime ends; offsets go to the
            // renderer together with the angles and strengths captured by onTouchMove.
            if (leftSweepActive || rightSweepActive || centerSweepActive) {
                float leftLightOffset = 0;
                if (leftSweepActive) {
                    // Each sweep light lives for wakeupFlagDuration, and its offset runs 0..1; one
                    // started at 2000 gives 0.5 at 2500. The flag clears on any listening frame at
                    // or past the end, so onTouchMove can sample a new sweep on that side.
                    if (currentTime >= leftSweepStart && currentTime < leftSweepStart + wakeupFlagDuration) {
                        leftLightOffset = (currentTime - leftSweepStart) / wakeupFlagDuration;
                    } else if (currentTime >= leftSweepStart + wakeupFlagDuration) {
                        leftSweepActive = false;
                    }
                }

                float rightLightOffset = 0;
                if (rightSweepActive) {
                    if (currentTime > rightSweepStart && currentTime < rightSweepStart + wakeupFlagDuration) {
                        rightLightOffset = (currentTime - rightSweepStart) / wakeupFlagDuration;
                    } else if (currentTime > rightSweepStart + wakeupFlagDuration) {
                        rightSweepActive = false;
                    }
                }

                float centerLightOffset = 0;
                if (centerSweepActive) {
                    if (currentTime > centerSweepStart && currentTime < centerSweepStart + wakeupFlagDuration) {
                        centerLightOffset = (currentTime - centerSweepStart) / wakeupFlagDuration;
                    } else if (currentTime >= centerSweepStart + wakeupFlagDuration) {
                        centerSweepActive = false;
                    }
                }
                effectRenderer.updateSweepLights(splitAngle, leftSweepAngle, rightSweepAngle, centerSweepAngle,
                        leftLightOffset, rightLightOffset, centerLightOffset,
                        leftSweepAlpha, rightSweepAlpha, centerSweepAlpha);
            }

            // Tells the node whenever the touch level is above zero.
            if (alphaValue > 0) {
                effectRenderer.onAmplitudeActive();
            }

            if (isTop) {
                // With default bases and alphaValue 0.5, brightness is 1.2 + 0.5 x 0.4 = 1.4 and
                // saturation is 1.42 + 0.5 x 0.53 = 1.685.
                amplitudeCurrent = wakeupAmplitude - 1 + 1.2f + alphaValue * (1.6f - 1.2f);
            } else {
                amplitudeCurrent = wakeupAmplitude;
            }
            effectRenderer.setBrightness(amplitudeCurrent);

            if (isTop) {
                saturation = saturationBase - 1 + baseSaturation + alphaValue * (maxSaturation - baseSaturation);
            } else {
                saturation = saturationBase;
            }
            renderer.setFloat("uSaturation", saturation);
        } else if (currentStatus == GlobalLightStatus.LOADING_STATUS) {
            // Loading eases its progress with loadingInterpolator and renders and returns early,
            // skipping the shared render at the end of the method.
            if (currentTime >= loadingStartTime && currentTime <= loadingStartTime + loadingDuration) {
                updateLoading(renderer, loadingInterpolator.getInterpolation((currentTime - loadingStartTime) / loadingDuration));
                effectRenderer.render(needRefresh);
                lastTime = currentTime;
                return;
            } else if (currentTime > loadingStartTime + loadingDuration) {
                // The node is told once that the status is finished, and lastStatus becomes
                // LOADING for later transitions.
                if (lastTime <= loadingStartTime + loadingDuration) {
                    lastStatus = currentStatus;
                    effectRenderer.onStatusFinished();
                }
            }
        } else if (currentStatus == GlobalLightStatus.DISAPPEAR_STATUS) {
            // During the fade, fadeAnimator updates the values on its own; frames only render
            // without refresh.
            if (currentTime >= disappearStartTime && currentTime <= disappearStartTime + disappearDuration) {
                needRefresh = false;
            } else if (currentTime > disappearStartTime + disappearDuration) {
                // The finishing frame stops the effect, clears started and restores the 600 ms
                // fade, so only the next call to startDisappearStatus uses 35 ms.
                if (lastTime <= disappearStartTime + disappearDuration) {
                    started = false;
                    lastStatus = currentStatus;
                    effectRenderer.onStatusFinished();
                    renderer.setFloat("showAlpha", 0);

                    stop();

                    if (statusListener != null) {
                        statusListener.onDisappearFinished();
                    }
                    disappearDuration = 600;
                    fadeAnimator.setDuration((long)disappearDuration);
                }
            }
        } else if (currentStatus == GlobalLightStatus.HANDREPLACE_STATUS) {
            // The blend length depends on where the hand-replace came from: 833 ms from the
            // background, 600 ms from disappear or from a visible status. Only the last case
            // resets the raise height when it ends.
            if (lastStatus == GlobalLightStatus.TOTHEBACKGROUND_STATUS) {
                if (currentTime >= handReplaceStartTime && currentTime <= handReplaceStartTime + bringToFrontDuration) {
                    updateHandReplace(renderer, currentTime - handReplaceStartTime);
                } else if (currentTime > handReplaceStartTime + bringToFrontDuration) {
                    if (lastTime <= handReplaceStartTime + bringToFrontDuration) {
                        lastStatus = currentStatus;
                        renderer.setFloat("isToBackground", 0);
                    }
                }
            } else if (lastStatus == GlobalLightStatus.DISAPPEAR_STATUS) {
                if (currentTime >= handReplaceStartTime && currentTime <= handReplaceStartTime + handReplaceDisappearDuration) {
                    updateHandReplace(renderer, currentTime - handReplaceStartTime);
                } else if (currentTime > handReplaceStartTime + handReplaceDisappearDuration) {
                    if (lastTime <= handReplaceStartTime + handReplaceDisappearDuration) {
                        lastStatus = currentStatus;
                    }
                }
            } else {
                if (currentTime >= handReplaceStartTime && currentTime <= handReplaceStartTime + handReplaceDuration) {
                    updateHandReplace(renderer, currentTime - handReplaceStartTime);
                } else if (currentTime > handReplaceStartTime + handReplaceDuration) {
                    if (lastTime <= handReplaceStartTime + handReplaceDuration) {
                        lastStatus = currentStatus;
                        effectRenderer.onStatusFinished();
                        if (hasRaise){
                            raiseHeight = raiseOffset;
                            renderer.setFloat("uRaiseHeight", raiseHeight);
                        }
                    }
                }
            }
            // Seconds since the hand-replace start; a start at 1500 and currentTime 2100 give 0.6.
            renderer.setFloat("uFlowingLightTime", (currentTime - handReplaceStartTime) / 1000);
        } else if (currentStatus == GlobalLightStatus.TOTHEBACKGROUND_STATUS) {
            // Shrinks the light over 850 ms, rendering and returning early like loading.
            if (currentTime >= toBackgroundStartTime && currentTime <= toBackgroundStartTime + toBackgroundDuration) {
                updateToBackgroundMove(renderer, (currentTime - toBackgroundStartTime) / toBackgroundDuration);
                effectRenderer.render(needRefresh);
                lastTime = currentTime;
                return;
            } else if (currentTime > toBackgroundStartTime + toBackgroundDuration) {
                // On finishing, lastStatus becomes DISAPPEAR while currentStatus stays
                // TOTHEBACKGROUND, so a later hand-replace or loading starts fresh, and the
                // transform uniforms are cleared.
                if (lastTime <= toBackgroundStartTime + toBackgroundDuration) {
                    started = false;
                    lastStatus = GlobalLightStatus.DISAPPEAR_STATUS;
                    effectRenderer.onStatusFinished();
                    renderer.setFloat("isToBackground", 0);
                    renderer.setFloat("blurRadiusFactor", 0);
                    renderer.setVec2("edgeMoveParam", 0, 0);
                    renderer.setVec4("uLeftLightPosAndSize", 0, 0, 0, 0);
                    renderer.setVec4("uRightLightPosAndSize", 0, 0, 0, 0);

                    stop();
                    if (statusListener != null) {
                        statusListener.onToBackgroundFinished();
                    }
                }
            }
        } else if (currentStatus == GlobalLightStatus.BRINGTOFRONT_STATUS) {
            // The frame after the 833 ms run-in switches to handReplaceFromStatus and clears the
            // transform uniforms. Clearing started makes a later start method that checks it
            // perform a full restart.
            if (currentTime >= bringToFrontStartTime && currentTime <= bringToFrontStartTime + bringToFrontDuration) {
                updateToBackground(renderer, (currentTime - bringToFrontStartTime) / bringToFrontDuration);
            } else if (currentTime > bringToFrontStartTime + bringToFrontDuration) {
                if (lastTime <= bringToFrontStartTime + bringToFrontDuration) {
                    started = false;
                    lastStatus = GlobalLightStatus.BRINGTOFRONT_STATUS;
                    currentStatus = handReplaceFromStatus;
                    renderer.setFloat("isToBackground", 0);
                    renderer.setVec2("edgeMoveParam", 0, 0);
                    renderer.setVec4("uLeftLightPosAndSize", 0, 0, 0, 0);
                    renderer.setVec4("uRightLightPosAndSize", 0, 0, 0, 0);
                }
            }
            // Keeps the flowing-light clock running during bring-to-front when it returns to
            // hand-replace.
            if (handReplaceFromStatus == GlobalLightStatus.HANDREPLACE_STATUS) {
                renderer.setFloat("uFlowingLightTime", (currentTime - handReplaceStartTime) / 1000);
            }
        }
        effectRenderer.render(needRefresh);
        lastTime = currentTime;
    }

    /**
     * Runs the light back in: the transform centre moves down from 96 to 752 and its size grows
     * from 0 to 4284.85, both scaled by renderScale. In the first 500 ms the edge offset falls
     * from 34.3 to 0 and blur eases from 1.5 to blurScale. After 117 ms the side lights retrace
     * the path used by updateToBackgroundMove.
     */
    private void updateToBackground(ShaderUniforms renderer, float elapsedTimeFactor) {
        renderer.setFloat("showAlpha", 1);
        amplitudeValue = 0.5f;
        float toBackgroundInterpCFactor = toBackgroundInterpC.getInterpolation(elapsedTimeFactor);
        float translateX = 540 * renderScale, translateY = (96 + 656 * toBackgroundInterpCFactor) * renderScale;
        float scale = (0 + toBackgroundInterpC.getInterpolation(elapsedTimeFactor) * 4284.85f) * renderScale;
        renderer.setVec4("uToBackgroundParam", translateX, translateY, scale / 2, scale / 2);
        float edgeMoveTime = elapsedTimeFactor * bringToFrontDuration;
        // At 250 ms, targetT is 0.5: the edge offset is 17.15 x renderScale and amplitudeValue is
        // 0.25.
        if (edgeMoveTime < 500) {
            float targetT = edgeMoveTime / 500;
            renderer.setVec2("edgeMoveParam", 0, (34.3f - targetT * 34.3f) * renderScale);
            amplitudeValue = 0 + 0.5f * targetT;
            float edgeEffectFactor = edgeInterpolator.getInterpolation(targetT);
            blurRadiusFactor = 1.5f - (1.5f - blurScale) * edgeEffectFactor;
            renderer.setFloat("blurRadiusFactor", blurRadiusFactor);
            renderer.setFloat("uEdgeBlurFactor", (1.0f - edgeEffectFactor) / 10.0f);
        }
        // The input runs from 1 at 117 ms to 0 at 500 ms, which puts both lights at x 540 first
        // and then at their outer bases -607.39 and 1773.67. Past 500 ms the input drops below 0,
        // which PathInterpolator treats as 0.
        if (edgeMoveTime >= 117) {
            float targetTLight = 1 - (edgeMoveTime - 117) / (500 - 117);
            float rightXBase = 1773.67f, leftXBase = -607.39f;
            float leftRightXFactor = lightPosInterpolator.getInterpolation(targetTLight);
            float leftX = leftXBase + 1147.39f * leftRightXFactor, rightX = rightXBase - 1233.67f * leftRightXFactor;
            float lightSizeXFactor = lightPosInterpolator.getInterpolation(targetTLight);
            float leftLightSizeX = 591.43f - 514.45996f * lightSizeXFactor,
                    leftLightSizeY = 282.86f - 161.65999f * lightSizeXFactor;
            renderer.setVec4("uLeftLightPosAndSize", leftX * renderScale, 0 * renderScale, leftLightSizeX * renderScale / 4, leftLightSizeY * renderScale / 8);
            renderer.setVec4("uRightLightPosAndSize", rightX * renderScale, 0 * renderScale, leftLightSizeX * renderScale / 4, leftLightSizeY * renderScale / 8);
        }
        // The flowing stroke blends from its saved width to 1 over 600 ms, only when returning to
        // hand-replace.
        if (edgeMoveTime < 600 && handReplaceFromStatus == GlobalLightStatus.HANDREPLACE_STATUS) {
            strokeWidthFactor = savedStrokeWidth - (savedStrokeWidth - 1.0f) * (edgeMoveTime / 600);
            renderer.setFloat("uFlowingLightStrokeWidthFactor", strokeWidthFactor);
        }
    }

    /**
     * Clears the clocks and the particle and stroke levels, and puts blur back at its target.
     * Callers must then set currentTime and lastTime to their own startTime.
     */
    private void resetTimeState() {
        if (effectRenderer != null) {
            blurRadiusFactor = blurTarget;
            effectRenderer.getShaderUniforms().setFloat("blurRadiusFactor", blurRadiusFactor);
        }
        amplitudeValue = 0.5f;
        lastTime = 0;
        currentTime = 0;
        particleLayerAlpha = 0;
        strokeWidthFactor = 0;
    }

    /**
     * At value 0.5 every faded quantity is halfway between its snapshot and 0; saturation on top
     * ends at its listening base rather than 0.
     */
    private void updateFadeOut(ShaderUniforms renderer, float value) {
        blurRadiusFactor = savedBlurFactor * (1 - value);
        renderer.setFloat("blurRadiusFactor", blurRadiusFactor);
        thirdLayerAlpha = savedThirdAlpha - (savedThirdAlpha - 0) * value;
        renderer.setFloat("thirdLayerAlpha", thirdLayerAlpha);
        alphaValue = savedAlpha - savedAlpha * value;
        sweepLightAlpha = savedSweepAlpha - (savedSweepAlpha - 0) * value;
        renderer.setFloat("sweepLightAlpha", sweepLightAlpha);
        particleLayerAlpha = savedParticleAlpha - (savedParticleAlpha - 0) * value;
        renderer.setFloat("particleLayerAlpha", particleLayerAlpha);
        strokeWidthFactor = savedStrokeWidth - (savedStrokeWidth - 0) * value;
        renderer.setFloat("uFlowingLightStrokeWidthFactor", strokeWidthFactor);
        if (isTop) {
            saturation = savedSaturation - (savedSaturation - (saturationBase - 1 + baseSaturation)) * value;
        } else {
            saturation = saturationBase;
        }
        renderer.setFloat("uSaturation", saturation);
    }

    /**
     * time is milliseconds since the hand-replace start. Values derived from the snapshot settle
     * at 600 ms, because past it the last written values are kept.
     */
    private void updateHandReplace(ShaderUniforms renderer, float time) {
        if (lastStatus == GlobalLightStatus.DISAPPEAR_STATUS) {
            // Coming from nothing, blur grows linearly from 0 to blurScale over 600 ms; 300 ms
            // gives 0.375.
            blurRadiusFactor = time / handReplaceDisappearDuration * blurScale;
            renderer.setFloat("blurRadiusFactor", blurRadiusFactor);
            renderer.setFloat("showAlpha", 1);
            amplitudeValue = 0.5f;
        } else {
            // From a visible status, particles and the touch level fade out over the first 200 ms
            // while amplitudeValue moves to 0.5.
            if (time < 200) {
                float value2 = time / 200.0f;
                particleLayerAlpha = savedParticleAlpha - (savedParticleAlpha - 0.0f) * value2;
                renderer.setFloat("particleLayerAlpha", particleLayerAlpha);
                alphaValue = savedAlpha - savedAlpha * value2;
                amplitudeValue = savedWeight - (savedWeight - 0.5f) * value2;
            }
        }
        // Brightness eases to its on-top base of 1.0 and the flowing stroke grows to width 1 over
        // 600 ms.
        if (time < 600) {
            float value2 = time / 600;
            if (isTop) {
                amplitudeCurrent = savedAmplitude - (savedAmplitude - (wakeupAmplitude - 1 + 1.0f)) * value2;
            } else {
                amplitudeCurrent = wakeupAmplitude;
            }
            effectRenderer.setBrightness(amplitudeCurrent);
            if (hasRaise){
                raiseHeight = savedRaise - (savedRaise - raiseOffset) * value2;
                renderer.setFloat("uRaiseHeight", raiseHeight);
            }
            strokeWidthFactor = savedStrokeWidth - (savedStrokeWidth - 1.0f) * value2;
            renderer.setFloat("uFlowingLightStrokeWidthFactor", strokeWidthFactor);
        }
    }


    /**
     * Blends over listening's 600 ms from the snapshot to the third layer at 1, particles at 1,
     * blur at blurTarget and amplitudeValue at 0.5. Coming from loading, the stroke and showAlpha
     * are left as they are.
     */
    private void updateListening(ShaderUniforms renderer, float progress) {
        if (lastStatus == GlobalLightStatus.LOADING_STATUS) {
            amplitudeValue = savedWeight - (savedWeight - 0.5f) * progress;
        } else {
            amplitudeValue = savedWeight - (savedWeight - 0.5f) * progress;
            renderer.setFloat("showAlpha", 1);

            strokeWidthFactor = savedStrokeWidth - (savedStrokeWidth - 0.0f) * progress;
            renderer.setFloat("uFlowingLightStrokeWidthFactor", strokeWidthFactor);
        }
        thirdLayerAlpha = savedThirdAlpha - (savedThirdAlpha - 1) * progress;
        renderer.setFloat("thirdLayerAlpha", thirdLayerAlpha);
        blurRadiusFactor = savedBlurFactor - (savedBlurFactor - blurTarget) * progress;
        renderer.setFloat("blurRadiusFactor", blurRadiusFactor);
        particleLayerAlpha = savedParticleAlpha - (savedParticleAlpha - 1) * progress;
        renderer.setFloat("particleLayerAlpha", particleLayerAlpha);
        if (hasRaise){
            raiseHeight = savedRaise - (savedRaise - (cornerFactor + raiseFactor / effectRenderer.heightScale)) * progress;
            renderer.setFloat("uRaiseHeight", raiseHeight);
        }
        renderer.setFloat("sweepLightAlpha", 0);
    }

    /**
     * progress is already eased. There are three entry variants: from nothing, blur and particles
     * grow in; from hand-replace, particles return and the stroke shrinks; otherwise the touch
     * level, the third layer and saturation fade back. All variants ease brightness to the on-top
     * base of 1.0.
     */
    private void updateLoading(ShaderUniforms renderer, float progress) {
        if (lastStatus == GlobalLightStatus.DISAPPEAR_STATUS) {
            blurRadiusFactor = blurScale * progress;
            renderer.setFloat("blurRadiusFactor", blurRadiusFactor);
            renderer.setFloat("showAlpha", 1);

            thirdLayerAlpha = savedThirdAlpha - (savedThirdAlpha - 0) * progress;
            renderer.setFloat("thirdLayerAlpha", thirdLayerAlpha);

            amplitudeValue = savedWeight - (savedWeight - 0.5f) * progress;

            particleLayerAlpha = savedParticleAlpha - (savedParticleAlpha - 1) * progress;
            renderer.setFloat("particleLayerAlpha", particleLayerAlpha);
        } else{
            if (lastStatus == GlobalLightStatus.HANDREPLACE_STATUS) {
                particleLayerAlpha = savedParticleAlpha - (savedParticleAlpha - 1) * progress;
                renderer.setFloat("particleLayerAlpha", particleLayerAlpha);

                strokeWidthFactor = savedStrokeWidth - (savedStrokeWidth - 0) * progress;
                renderer.setFloat("uFlowingLightStrokeWidthFactor", strokeWidthFactor);

                blurRadiusFactor = savedBlurFactor - (savedBlurFactor - blurScale) * progress;
                renderer.setFloat("blurRadiusFactor", blurRadiusFactor);
            } else {
                amplitudeValue = savedWeight - (savedWeight - 0.5f) * progress;
                alphaValue = savedAlpha - savedAlpha * progress;
                if (isTop) {
                    saturation = savedSaturation - (savedSaturation - (saturationBase - 1 + baseSaturation)) * progress;
                } else {
                    saturation = saturationBase;
                }
                renderer.setFloat("uSaturation", saturation);

                blurRadiusFactor = savedBlurFactor - (savedBlurFactor - blurScale) * progress;
                renderer.setFloat("blurRadiusFactor", blurRadiusFactor);
                thirdLayerAlpha = savedThirdAlpha - (savedThirdAlpha - 0) * progress;
                renderer.setFloat("thirdLayerAlpha", thirdLayerAlpha);
                renderer.setFloat("sweepLightAlpha", 0);
            }
        }
        if (isTop) {
            amplitudeCurrent = savedAmplitude - (savedAmplitude - (wakeupAmplitude - 1 + 1.0f)) * progress;
        } else {
            amplitudeCurrent = wakeupAmplitude;
        }
        effectRenderer.setBrightness(amplitudeCurrent);
        if (hasRaise){
            raiseHeight = savedRaise - (savedRaise - (raiseBase + raiseFactor / effectRenderer.heightScale)) * progress;
            renderer.setFloat("uRaiseHeight", raiseHeight);
        }
    }

    /**
     * Reverse of updateToBackground: the transform centre rises from 752 to 16.13 and its size
     * shrinks from 4284.85 to 0. In the first 500 ms the edge offset grows to 34.3, amplitudeValue
     * falls to 0 and blur rises to 1.5.
     */
    private void updateToBackgroundMove(ShaderUniforms renderer, float timeFactor) {
        float toBackgroundInterpAFactor = toBackgroundInterpA.getInterpolation(timeFactor);
        float translateX = 540 * renderScale, translateY = (752 - 735.87f * toBackgroundInterpAFactor) * renderScale;
        float scaleX = (4284.85f - toBackgroundInterpB.getInterpolation(timeFactor) * 4284.85f) * renderScale,
                scaleY = (4284.85f - toBackgroundInterpB.getInterpolation(timeFactor) * 4284.85f) * renderScale;
        renderer.setVec4("uToBackgroundParam", translateX, translateY, scaleX / 2, scaleY / 2);
        float time = timeFactor * toBackgroundDuration;
        if (time < 500) {
            float value1 = time / 500;
            renderer.setVec2("edgeMoveParam", 0, renderScale * 34.3f * value1);
            // At 250 ms, amplitudeValue is half its snapshot.
            amplitudeValue = savedWeight - savedWeight * value1;
            float interpResult = edgeInterpolator.getInterpolation(value1);
            blurRadiusFactor = savedBlurFactor - (savedBlurFactor - 1.5f) * interpResult;
            renderer.setFloat("blurRadiusFactor", blurRadiusFactor);
            renderer.setFloat("uEdgeBlurFactor", interpResult / 10);
            // Between 117 and 500 ms the side lights move from their outer bases -607.39 and
            // 1773.67 to meet at x 540. Past 500 ms they keep their last values until the
            // finishing frame clears them.
            if (time >= 117) {
                value1 = (time - 117) / (500 - 117);
                interpResult = lightPosInterpolator.getInterpolation(value1);
                float rightXBase = 1773.67f, leftXBase = -607.39f;
                float leftRightXFactor = interpResult;
                float leftX = leftXBase + 1147.39f * leftRightXFactor, rightX = rightXBase - 1233.67f * leftRightXFactor;
                interpResult = lightPosInterpolator.getInterpolation(value1);
                float leftLightSizeX = 591.43f - 514.45996f * interpResult,
                        leftLightSizeY = 282.86f - 161.65999f * interpResult;
                renderer.setVec4("uLeftLightPosAndSize", leftX * renderScale, 0 * renderScale, leftLightSizeX * renderScale / 4, leftLightSizeY * renderScale / 8);
                renderer.setVec4("uRightLightPosAndSize", rightX * renderScale, 0 * renderScale, leftLightSizeX * renderScale / 4, leftLightSizeY * renderScale / 8);
            }
        }
        // The flowing stroke shrinks from its snapshot to 0 over 600 ms.
        if (time < 600) {
            strokeWidthFactor = savedStrokeWidth - (savedStrokeWidth - 0) * (time / 600);
            renderer.setFloat("uFlowingLightStrokeWidthFactor", strokeWidthFactor);
        }
    }

    /**
     * Takes effect milliseconds. Over 0..700 ms the first radius eases from 266 to 16 and the
     * second from 266 to 86, then both hold; note that radius1 feeds the first uniform.
     */
    private void updateBlurRadius(ShaderUniforms renderer, float timeFactor) {
        float radius0 = 266, radius1 = 266;
        if (timeFactor < 0) {
            radius0 = 266;
            radius1 = 266;
        } else if (timeFactor < 700) {

            float saturationInterpolatorFactor = saturationInterpolator.getInterpolation((timeFactor - 0) / 700);
            radius0 = 266 + (saturationInterpolatorFactor) * (86 - 266);
            radius1 = 266 - 250.0f * (saturationInterpolatorFactor);
        } else {
            radius0 = 86;
            radius1 = 16;
        }

        renderer.setFloat("uFirstBlurRadius", radius1);
        renderer.setFloat("uSecondBlurRadius", radius0);
    }

    /**
     * Grows the sweep rings after the sweep phase. For variant 0, value 0 gives (50, 250, 2140) x
     * renderScale and value 1 gives 2140 for all three components. For variant 1, the value runs
     * from (250, 200) to 3000 on all three.
     */
    private void updateSweepParamFade(ShaderUniforms renderer, float value) {
        float paramR, paramG, paramB;
        if (wakeupType == 1) {
            paramR = (500 * renderScale + 5500 * value * renderScale) / 2;
            paramG = (400 * renderScale + 5600 * value * renderScale) / 2;
            paramB = (6000 * renderScale) / 2;
        } else {
            paramR = (100 * renderScale + 4180 * value * renderScale) / 2;
            paramG = (500 * renderScale + value * 3780 * renderScale) / 2;
            paramB = (4280 * renderScale) / 2;
        }
        renderer.setVec3("sweepParam", paramR, paramG, paramB);
    }

    /**
     * Grows the rings during the sweep phase toward the values where updateSweepParamFade starts:
     * (50, 250) for variant 0 and (250, 200) for variant 1, with the third component fixed.
     */
    private void updateSweepParam(ShaderUniforms renderer, float time) {
        float paramR = 0, paramG = 0, paramB;
        if (wakeupType == 1) {
            if (time < sweepDuration) {
                float interp = wakeupSweepInterpA.getInterpolation(time / sweepDuration);
                paramR = 500 * interp * renderScale / 2;
                paramG = interp * 400 * renderScale / 2;
            }
            paramB = (6000 * renderScale) / 2;
        } else {
            if (time < sweepDuration) {
                float interp = wakeupSweepInterpB.getInterpolation(time / sweepDuration);
                paramR = 100 * interp * renderScale / 2;
                paramG = interp * 500 * renderScale / 2;
            }
            paramB = (4280 * renderScale) / 2;
        }
        renderer.setVec3("sweepParam", paramR, paramG, paramB);
    }

    /**
     * Holds the sweep alpha at 0.6, then eases it to 0 between 200 and 1000 ms for variant 0, or
     * between 400 and 1200 ms otherwise.
     */
    private void updateSweepAlpha(ShaderUniforms renderer, float value) {
        float start;
        float end;
        float alpha = 0;
        if (wakeupType == 1) {
            start = 400;
            end = 1200;
        } else {
            start = 200;
            end = 1000;
        }
        if (value < start) {
            alpha = 0.6f;
        } else if (value < end) {
            float value1 = sweepAlphaInterpolator.getInterpolation((value - start) / (end - start));
            alpha = 0.6f + (value1) * (0 - 0.6f);
        } else {
            alpha = 0;
        }
        sweepLightAlpha = alpha;
        renderer.setFloat("sweepLightAlpha", sweepLightAlpha);

        // A linear ramp that reaches 0.5 at 1500 ms; at 1100 it is 0.25, and before 700 it is
        // negative, so 300 gives -0.25.
        amplitudeValue = ((value - 700) / (1500 - 700)) * 0.5f;
    }

    /**
     * Turning top off sets wakeupAmplitude to 1.8 and saturationBase to 3. Turning it back on
     * leaves those values as they are; setWakeupAmplitude and setSaturationBase can change them.
     */
    public void setTop(boolean top) {
        if (!top) {
            wakeupAmplitude = 1.8f;
            saturationBase = 3;
        }
        isTop = top;
        EffectConfig.setTop(top);
        if (effectRenderer != null) {
            effectRenderer.setTop(top);
        }
    }

    public void setCornerAdjust(boolean cornerAdjust) {
        this.cornerAdjust = cornerAdjust;
    }

    /**
     * A null argument is ignored, so the last non-null parameters stay and are used by the next
     * startSfAnim.
     */
    public void setWakeupParams(WakeupParams wakeupParams) {
        if (wakeupParams != null) {
            this.wakeupParams = wakeupParams;
        }
    }

    /**
     * Passed to every surface animation controller call.
     */
    public void setGlRenderView(GLRenderView glRenderView) {
        this.glRenderView = glRenderView;
    }

    /**
     * Applies only when the recorded rotation is 0 or 180; before the first onSizeChanged the
     * degree is -1, so the call is ignored.
     */
    public void setCornerFactor(float cornerFactor) {
        if (degree == 0 || degree == 180) {
            this.raiseFactor = cornerFactor;
        }
    }

    /**
     * Called from onFrameUpdate, on whichever thread runs the timeline callback, once per finished
     * wakeup, disappear or to-background transition.
     */
    public interface StatusListener {
        void onWakeupFinished();

        void onToBackgroundFinished();

        void onDisappearFinished();
    }

    public void setDeviceType(int deviceType) {
        if (effectRenderer != null) {
            effectRenderer.setDeviceType(deviceType);
        }
    }

    /**
     * Changes the existing point in place. For known device types onInit replaces the point, so
     * values set before onInit are lost there; a change reaches the shader at the next
     * startWakeupStatus with variant 0.
     */
    public void setStartPoint(float x, float y) {
        startPoint.x = x;
        startPoint.y = y;
    }

    /**
     * Read by startWakeupStatus and by the sweep helpers, so a change during wakeup mixes the
     * variants until the next start.
     */
    public void setWakeupType(int wakeupType) {
        this.wakeupType = wakeupType;
    }

    public void setWakeupAmplitude(float wakeupAmplitude) {
        this.wakeupAmplitude = wakeupAmplitude;
    }

    public void setSaturationBase(float saturationBase) {
        this.saturationBase = saturationBase;
    }

    /**
     * Sets the renderer mode directly with fade-in off; this is ignored before onInit.
     */
    public void setRenderParam(int which) {
        if (effectRenderer != null) {
            effectRenderer.setMode(which, false);
        }
    }

    /**
     * Interpolator offsets saved by the touch animator's cancel listener, one for each direction,
     * and loaded back into that direction's interpolator at the next touch.
     */
    private float sweepAnimOffset = 0;
    private float sweepAnimOffsetLeft = 0;
    public void setIntensity(float intensity) {
    }

    /**
     * Wall-clock time of the last accepted touch, used for the 50 ms rate limit.
     */
    private long lastListenTime;
}
