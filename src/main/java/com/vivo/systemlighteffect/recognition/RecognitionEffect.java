/*
 * Drives a full-screen shader light effect with four animation groups (wake-up, loading, stop and
 * interrupt), each registered under an integer id and started or switched by the public play
 * methods. onInit compiles the shader, creates the RecognitionEffectNode under the root node and
 * registers every animation, so the node-driven parts only work after it has run. A bitmap or
 * listener supplied earlier is held in a field and handed to the node during onInit. Wake-up also
 * runs a surface animation through SurfaceEffectManager, guarded by the sfAnimRunning flag.
 * Progress and completion are reported through the Callback interface.
 */
package com.vivo.systemlighteffect.recognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.vivo.fastrenderengine.glrender.GLRenderView;
import com.vivo.handoff.core.anim.EffectAnimation;
import com.vivo.handoff.core.data.SurfaceAnimData;
import com.vivo.handoff.core.display.DisplayUtils;
import com.vivo.handoff.core.effect.BaseEffect;
import com.vivo.handoff.core.interpolator.CurveInterpolator;
import com.vivo.handoff.core.shader.FboRef;
import com.vivo.handoff.core.shader.ShaderConfig;
import com.vivo.handoff.core.shader.UniformSet;
import com.vivo.handoff.core.surface.SurfaceEffectManager;
import com.vivo.handoff.core.util.GlUtils;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.handoff.core.util.RawResource;
import com.vivo.handoff.core.util.ResourceUtils;
import com.vivo.handoff.core.util.RomUtils;
import com.vivo.systemlighteffect.R;

import java.util.HashMap;

public class RecognitionEffect extends BaseEffect {
    private static final String TAG = "RecognitionEffect";
    /**
     * Serves both as the loading animation's duration and as the factor that turns its progress
     * into the shader "time" value, so time is in the same units; progress 0.5 gives 3,000,000.
     */
    private static final int TIME_DURATION = 6000000;
    private static final int WAKEUP_DURATION = 2700;
    /**
     * Animation ids used as keys for addAnimation, startAnimation and switchAnimation; one id can
     * carry several animations, and ANIM_WAKEUP carries three.
     */
    private static final int ANIM_WAKEUP = 1;
    private static final int ANIM_LOADING = 2;
    private static final int ANIM_INTERRUPT = 3;
    private static final int ANIM_STOP = 4;
    /**
     * Start delay passed to each wake-up animation; the stop and interrupt fades use a delay of 0
     * instead.
     */
    private static final int FRAME_DELAY = 30;

    private RecognitionEffectNode effectNode;

    public enum EffectStatus {
        STATUS_WAKEUP,
        STATUS_LOADING,
        STATUS_STOP,
        STATUS_PAUSE,
        STATUS_INTERRUPT,
    }

    private int rotation = 0;
    /**
     * The play methods write this field, and the ring animation reads it to decide whether to
     * report wake-up readiness.
     */
    private EffectStatus status = EffectStatus.STATUS_WAKEUP;
    private EffectStatus lastStatus = status;
    private float animTime = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float translationX = 0;
    private float translationY = 0;
    private float scaleX = 0;
    private float scaleY = 0;
    private boolean visible = true;
    private boolean sfAnimRunning;
    /**
     * Touch point in view pixels, mutated in place by playWakeUpAnim and read on every update of
     * the wake-up surface animation.
     */
    private PointF wakeUpPoint = new PointF(0, 0);
    private Callback callback;
    private SurfaceAnimData sfData;
    private GLRenderView renderView;
    /**
     * Bound to the main looper so onWakeUpReady is delivered on the main thread rather than on
     * whatever thread drives the animation updates.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These six values equal the literals used in onInit: the shrink goes from 0.47 to 0.25, and
     * the rings go from 42 to 480 and 381, i.e. 42 + 438 and 42 + 339.
     */
    private final float shrinkEndTranslation = 0.25f;
    private final float shrinkStartTranslation = 0.47f;
    private final float outerStartRadius = 42.0f;
    private final float outerEndRadius = 480.0f;
    private final float innerStartRadius = 42.0f;
    private final float innerEndRadius = 381.0f;

    public RecognitionEffect(Object context) {
        super(context, "");
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * On an unsupported ROM each play method logs and returns before touching status or any
     * animation.
     */
    public void playInterruptAnim() {
        LogUtils.debug(TAG, "playInterruptAnim");
        if(!RomUtils.getInstance().isSupportedRom()) {
            LogUtils.info(TAG, "Unsupported ROM version!");
            return;
        }
        // Moving status away from STATUS_WAKEUP before switching stops a still-running ring
        // animation from posting onWakeUpReady.
        status = EffectStatus.STATUS_INTERRUPT;
        switchAnimation(ANIM_INTERRUPT);
    }

    public void playLoadingAnim() {
        LogUtils.debug(TAG, "playLoadingAnim");
        if(!RomUtils.getInstance().isSupportedRom()) {
            LogUtils.info(TAG, "Unsupported ROM version!");
            return;
        }
        status = EffectStatus.STATUS_LOADING;
        switchAnimation(ANIM_LOADING);
    }

    public void playStopAnim() {
        LogUtils.debug(TAG, "playStopAnim");
        if(!RomUtils.getInstance().isSupportedRom()) {
            LogUtils.info(TAG, "Unsupported ROM version!");
            return;
        }
        status = EffectStatus.STATUS_STOP;
        switchAnimation(ANIM_STOP);
    }

    /**
     * Order matters: the point is stored first because startSFAnim and the later surface updates
     * read wakeUpPoint. Before onInit, effectNode is null and the point reaches only the surface
     * path.
     */
    public void playWakeUpAnim(float x, float y) {
        LogUtils.debug(TAG, "playWakeUpAnim " + x + ", " + y);
        if(!RomUtils.getInstance().isSupportedRom()) {
            LogUtils.info(TAG, "Unsupported ROM version!");
            return;
        }
        status = EffectStatus.STATUS_WAKEUP;
        wakeUpPoint.x = x;
        wakeUpPoint.y = y;
        startSFAnim();
        if (effectNode != null) {
            effectNode.setWakeUpPoint(x, y);
        }
        startAnimation(ANIM_WAKEUP);
    }

    /**
     * v is the loading animation's progress, scaled into absolute time; it is written both to the
     * uniform set and to the node, so the two stay equal.
     */
    private void updateTimeUniform(UniformSet uniform, float v) {
        animTime = v * TIME_DURATION;
        uniform.setFloat("time", animTime);
        effectNode.setTime(animTime);
    }

    /**
     * Runs only while sfAnimRunning is set, which only the wake-up start listener does. It zeroes
     * the surface parameters with the enable flag false, stops with an empty header, and clears
     * the flag, so repeat calls do nothing.
     */
    private void stopSFAnim() {
        if(sfAnimRunning) {
            LogUtils.debug(TAG, "stopSFAnim");
            SurfaceEffectManager.getInstance().setAnimParams(0, 0, 0, 0,
                    0, 0, false, renderView);
            HashMap<Integer, Object> header = new HashMap<>();
            SurfaceEffectManager.getInstance().stopAnim(header);
            sfAnimRunning = false;
        }
    }

    private void stopSFAnimSafely() {
        stopSFAnim();
    }

    /**
     * The surface payload is attached under key 10000 only when it holds at least one byte;
     * otherwise the animation starts with an empty header. This does not set sfAnimRunning, so
     * stopSFAnim stays a no-op until the wake-up animation has actually started.
     */
    private void startSFAnim() {
        LogUtils.debug(TAG, "startSFAnim");
        HashMap<Integer, Object> header = new HashMap<>();
        if(sfData != null && sfData.getData() != null && sfData.getData().length > 0) {
            header.put(10000, sfData);
        }
        SurfaceEffectManager.getInstance().setAnimParams(0, 0, 0, 0,
                0, 0, false, renderView);
        SurfaceEffectManager.getInstance().startAnim(header);
    }

    @Override
    public void release() {
        // The surface stop is queued through queueEvent rather than run in the caller's thread.
        super.queueEvent(this::stopSFAnimSafely);
    }

    public void clearCallback() {
        callback = null;
    }

    private Bitmap bgBitmap = null;

    /**
     * A null or recycled bitmap is rejected with an error log. onInit calls this with the pending
     * field, so when nothing was stored it only logs and returns.
     */
    public void setBgBitmap(Bitmap bitmap) {
        LogUtils.debug(TAG, "setBgBitmap mRecognitionEffectNode:" + effectNode + ",bitmap:" + bitmap);
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils.error(TAG, "setBgBitmap bitmap is null!!");
            return;
        }
        // Keep the bitmap until the node exists
        if(effectNode != null) {
            effectNode.setBgBitmap(bitmap);
            // The pending reference is dropped once the node has the bitmap, so onInit does not
            // hand it over a second time.
            bgBitmap = null;
        } else {
            bgBitmap = bitmap;
        }
    }

    private RecognitionEffectNode.EffectListener effectListener = null;
    /**
     * Same deferral as the bitmap: before onInit the listener is parked in effectListener and
     * handed to the node there.
     */
    public void setEffectListener(RecognitionEffectNode.EffectListener listener) {
        if (effectNode != null) {
            effectNode.setEffectListener(listener);
        } else {
            effectListener = listener;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setRenderView(GLRenderView view) {
        this.renderView = view;
    }

    /**
     * The vertex shader is inline and flips the texture's v coordinate, while the fragment shader
     * is read from a raw resource. The config declares a 1080x2400 size and three uniforms: time,
     * plus two fbo inputs that both reference index 0.
     */
    @Override
    public void onInit() {
        LogUtils.debug(TAG, "onInit <------");
        super.onInit();
        int vertexShader = 1;
        GlUtils.clearColor(0, 0, 0, 0);
        RawResource resource = new RawResource(context, R.raw.recognition_effect);
        String fragment = ResourceUtils.readText(resource);
        ShaderConfig param = new ShaderConfig(vertexShader, "recognition_effect", 1080, 2400,
                "#version 320 es\n" +
                        "layout (location = 0) in vec4 aPosition;\n" +
                        "layout (location = 1) in vec2 aTexCoord;\n" +
                        "uniform mat4 MVP;\n" +
                        "out vec2 vTexCoord;\n" +
                        "void main()\n" +
                        "{\n" +
                        "   gl_Position = MVP * aPosition;\n" +
                        "   vTexCoord = vec2(aTexCoord.x, 1.0 - aTexCoord.y);\n" +
                        "}\n", fragment, new ShaderConfig.Param[]{
                new ShaderConfig.Param("time", "float", 0.0f),
                new ShaderConfig.Param("colorDiffusion", "fbo", new FboRef(0)),
                new ShaderConfig.Param("colorDiffusionBlur", "fbo", new FboRef(0))

        });

        final int fps = 60;
        setFrameRate(fps);
        effectNode = new RecognitionEffectNode(context, param);
        rootNode.addChild(effectNode);
        // Flushes the pending bitmap and listener now that effectNode exists.
        setBgBitmap(bgBitmap);
        if (effectListener != null) {
            effectNode.setEffectListener(effectListener);
            effectListener = null;
        }

        final UniformSet uniform = effectNode.getUniforms();
        uniform.setFloat("time", 0.0f);

        // No interpolator is passed, and every update rewrites "time" through updateTimeUniform.
        addAnimation(ANIM_LOADING, new EffectAnimation(0, TIME_DURATION, value -> updateTimeUniform(uniform, value)));

        int frame_delay = FRAME_DELAY;
        // First wake-up animation: it streams the touch position to the surface layer each frame
        // and stops that surface animation when it ends.
        addAnimation(ANIM_WAKEUP, new EffectAnimation(frame_delay, WAKEUP_DURATION, new LinearInterpolator(),
                new EffectAnimation.StartListener() {
                    @Override
                    public void onStart() {
                        SurfaceEffectManager.getInstance().setAnimParams(0, 0, 0, 0,
                                0, 0, false, renderView);
                        sfAnimRunning = true;
                    }
                },
                new EffectAnimation.UpdateListener() {
                    @Override
                    public void onUpdate(float percent) {
                        // animTime here runs 0..2700, the wake-up duration, unlike the loading
                        // path, which scales by TIME_DURATION.
                        animTime = WAKEUP_DURATION * percent;
                        // Map the touch point to normalized surface coordinates for the current rotation
                        if(rotation == 90) {
                            translationX = -wakeUpPoint.y / viewHeight;
                            translationY = wakeUpPoint.x / viewWidth - 1.0f;
                            scaleX = 1.0f * viewHeight / 1080.0f;
                            scaleY = viewHeight / 1080.0f - 0.000001f;
                        } else if (rotation == 270) {
                            translationX = wakeUpPoint.y / viewHeight - 1.0f;
                            translationY = -wakeUpPoint.x / viewWidth;
                            scaleX = 1.0f * viewHeight / 1080.0f;
                            scaleY = viewHeight / 1080.0f - 0.000001f;
                        } else {
                            translationX = wakeUpPoint.x / viewWidth - 1.0f;
                            translationY = wakeUpPoint.y / viewHeight - 1.0f;
                            scaleX = viewWidth / 1080.0f;
                            scaleY = viewWidth / 1080.0f - 0.000001f;
                        }
                        // Mode 2 with the enable flag true, unlike the zeroed, disabled calls used
                        // for start and stop.
                        SurfaceEffectManager.getInstance().setAnimParams(2, percent, translationX, translationY,
                                scaleX, scaleY, true, renderView);
                        LogUtils.info(TAG, "startWakeupStatus: x = " + wakeUpPoint.x + " , y = " + wakeUpPoint.y
                                + " , degree = " + rotation + " , translationX = " + translationX
                                + " , translationY = " + translationY + " , scaleX = " + scaleX
                                + " , scaleY = " + scaleY);
                    }
                },
                new EffectAnimation.EndListener() {
                    @Override
                    public void onEnd() {
                        stopSFAnim();
                    }
                }));
        // Second wake-up animation: it expands the two rings. At k = 0.5 the outer radius is 261,
        // the inner radius 211.5, the offset 0.25 and the inner ring's last argument 25.5.
        addAnimation(ANIM_WAKEUP, new EffectAnimation(frame_delay, WAKEUP_DURATION, new PathInterpolator(0.16f, 0.31f, 0, 1.0f),
                new EffectAnimation.StartListener() {
                    @Override
                    public void onStart() {
                        if (effectNode != null) {
                            effectNode.setProgress(0.0f);
                            effectNode.setOuterRadius(42.f);
                            effectNode.setAlpha(1.0f);
                            effectNode.setOffset(0.5f);
                            effectNode.setOuterRing(42.f, 0.0f,
                                    0.5f, 29.f);
                            effectNode.setInnerRing(42.f, 0.0f,
                                    1.0f, 13.f);
                        }
                    }
                },
                new EffectAnimation.UpdateListener() {
                    private void notifyWakeUp() {
                        if (callback != null) {
                            callback.onWakeUpReady();
                        }
                    }

                    @Override
                    public void onUpdate(float k) {
                        // This posts on every update from 0.8 onward while still in wake-up, not
                        // once, so onWakeUpReady may arrive several times and receivers must
                        // tolerate repeats.
                        if (k >= 0.8f && status == EffectStatus.STATUS_WAKEUP) {
                            mainHandler.post(this::notifyWakeUp);
                        }
                        if (effectNode != null) {
                            effectNode.setProgress(k);
                            effectNode.setOuterRadius(42.f + 438.f * k);
                            effectNode.setOffset(0.5f - 0.5f * k);
                            effectNode.setOuterRing(42.f + 438.f * k, k,
                                    0.5f + 0.5f * k, 29.f);
                            effectNode.setInnerRing(42.f + 339.f * k, k,
                                    1.0f, 13.f + 25.f * k);
                        }
                    }
                },
                new EffectAnimation.EndListener() {
                    @Override
                    public void onEnd() {
                        // Snaps to the exact k = 1 values so the final frame does not depend on
                        // the last interpolated progress.
                        if (effectNode != null) {
                            effectNode.setProgress(1.0f);
                            effectNode.setOuterRadius(480.f);
                            effectNode.setOffset(0.0f);
                            effectNode.setOuterRing(480.f, 1.0f,
                                    1.0f, 29.f);
                            effectNode.setInnerRing(381.f, 1.0f,
                                    1.0f, 38.f);
                        }
                    }
                }));

        // Third wake-up animation, 620 ms: the x translation goes from 0.47 to 0.25 (k = 0.5 gives
        // 0.36) while y stays at 0.47.
        CurveInterpolator interpolator = new CurveInterpolator(0f, 1f, 0.62f, 0.2f, 1);
        int shrinkDuration = 620;
        addAnimation(ANIM_WAKEUP, new EffectAnimation(frame_delay, shrinkDuration, interpolator,
                new EffectAnimation.StartListener() {
                    @Override
                    public void onStart() {
                        if (effectNode != null) {
                            effectNode.setTranslation(0.47f, 0.47f);
                        }
                    }
                },
                new EffectAnimation.UpdateListener() {
                    @Override
                    public void onUpdate(float k) {
                        if (effectNode != null) {
                            float translation = 0.47f - 0.22f * k;
                            effectNode.setTranslation(translation, 0.47f);
                        }
                    }
                },
                new EffectAnimation.EndListener() {
                    @Override
                    public void onEnd() {
                        if (effectNode != null) {
                            effectNode.setTranslation(0.25f, 0.47f);
                        }
                    }
                }));

        int opacityDuration = 620;
        // Stop and interrupt share this one interpolator object. Each start listener resets its
        // fraction to 0, but only when effectNode is non-null.
        CurveInterpolator opacityInterpolator = new CurveInterpolator(0f, 1f, 0.62f, 0.2f, 1);
        int beginTime = 0;
        addAnimation(ANIM_STOP, new EffectAnimation(beginTime, opacityDuration, opacityInterpolator,
                new EffectAnimation.StartListener() {
                    @Override
                    public void onStart() {
                        if (effectNode != null) {
                            effectNode.setAlpha(1.0f);
                            opacityInterpolator.setFraction(0f);
                        }
                    }
                },
                new EffectAnimation.UpdateListener() {
                    @Override
                    public void onUpdate(float k) {
                        if (effectNode != null) {
                            // Linear fade: k = 0.25 leaves alpha 0.75.
                            effectNode.setAlpha(1.0f - k);
                        }
                    }
                },
                new EffectAnimation.EndListener() {
                    @Override
                    public void onEnd() {
                        if (effectNode != null) {
                            effectNode.setAlpha(0.0f);
                        }
                        // The field is read once, so the null check and the call use the same
                        // reference even if clearCallback runs in between.
                        Callback cb = callback;
                        if(cb != null) {
                            cb.onStopEnd();
                        }
                    }
                }));

        // Same fade as ANIM_STOP, but it ends by reporting onInterruptEnd instead of onStopEnd.
        addAnimation(ANIM_INTERRUPT, new EffectAnimation(beginTime, opacityDuration, opacityInterpolator,
                new EffectAnimation.StartListener() {
                    @Override
                    public void onStart() {
                        if (effectNode != null) {
                            effectNode.setAlpha(1.0f);
                            opacityInterpolator.setFraction(0f);
                        }
                    }
                },
                new EffectAnimation.UpdateListener() {
                    @Override
                    public void onUpdate(float k) {
                        if (effectNode != null) {
                            effectNode.setAlpha(1.0f - k);
                        }
                    }
                },
                new EffectAnimation.EndListener() {
                    @Override
                    public void onEnd() {
                        if (effectNode != null) {
                            effectNode.setAlpha(0.0f);
                        }
                        Callback cb = callback;
                        if(cb != null) {
                            cb.onInterruptEnd();
                        }
                    }
                }));
    }

    /**
     * Only stores the flag.
     */
    public void setVisible(boolean visibility) {
        this.visible = visibility;
    }

    /**
     * Dereferences effectNode, so it requires onInit to have run first. Rotation is re-read from
     * the context on every size change, which means the wake-up mapping uses the orientation as of
     * the most recent resize.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        viewWidth = width;
        viewHeight = height;
        effectNode.setViewSize(width, height);
        rotation = DisplayUtils.getRotationDegree((Context) context);
    }

    /**
     * A null argument is ignored and the previously set data is kept.
     */
    public void setSfData(SurfaceAnimData sfData) {
        if(sfData != null) {
            this.sfData = sfData;
        }
    }

    /**
     * onWakeUpReady is posted to the main looper and may repeat. onInterruptEnd and onStopEnd are
     * called directly from the fade end listeners.
     */
    public interface Callback {
        void onWakeUpReady();
        void onInterruptEnd();
        void onStopEnd();
    }

}
