/*
 * Draws a panel light effect in which a blurred arc of light sweeps across the content area and,
 * near the end of the sweep, a burst of particles is emitted. The constructor builds a particle
 * emitter, and a paint node holding an ArcScanShader wrapped in a blur node. It registers three
 * animators under id 3001 (arc fade, scan sweep, blur ramp) and one particle animator under its
 * own id. Size-change listeners on both nodes recompute the content size and rebuild the arc
 * shape. Scan progress drives the shader offset, the HDR ratio and the particle start, and the
 * scan end calls startAnimation(3002).
 */
package com.vivo.systemlighteffect.panellight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.vivo.handoff.core.anim.EffectAnimator;
import com.vivo.handoff.core.common.ColorModeUtils;
import com.vivo.handoff.core.interpolator.EffectInterpolator;
import com.vivo.handoff.core.node.Nodes;
import com.vivo.handoff.core.node.ParticleEmitterNode;
import com.vivo.handoff.core.shader.ArcScanShader;
import com.vivo.handoff.core.shader.ParticleShader;
import com.vivo.handoff.core.util.HdrUtils;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.systemlighteffect.base.BaseSurfaceLightEffect;

/**
 * 面板效果：粒子效果与弧形扫光效果
 */
public class PanelSurfaceLightEffect extends BaseSurfaceLightEffect {
    private static final String TAG = "PanelSurfaceLightEffect";
    private static final int DEFAULT_PARTICLE_COUNT = 150;
    /**
     * Key of the particle animator; onScanProgress plays it once the sweep passes its threshold.
     */
    private static final int PARTICLE_ANIM_ID = 10000;
    private static final float DEFAULT_ARC_ALPHA = 0.4f;
    private static final float DEFAULT_HDR_RATIO = 0.3f;
    /**
     * Zero used as the reset value for the base alpha, the blur scale and the shader progress.
     */
    private static final float DEFAULT_OFFSET = 0.f;
    private static final float DEFAULT_ARC_BASE_ALPHA = 0.7f;
    /**
     * Arc base alpha used in dark color mode instead of DEFAULT_ARC_BASE_ALPHA.
     */
    private static final float DARK_ARC_ALPHA = 0.2f;

    private Paint particlePaint;

    private ParticleEmitterNode particleEmitter;
    private EffectAnimator particleAnimation;

    private int scanHeight;
    private int scanWidth;
    /**
     * Count given to the emitter each time a sweep starts particles; between sweeps the particle
     * end listener sets the emitter count to 0.
     */
    private int particleCount = DEFAULT_PARTICLE_COUNT;
    private float arcAlpha = DEFAULT_ARC_ALPHA;
    private float hdrRatio = DEFAULT_HDR_RATIO;
    private float arcBaseAlpha = DEFAULT_ARC_BASE_ALPHA;

    /**
     * Arc shape in content pixels: row 0 holds the x of five control points, row 1 their y offsets
     * and row 2 their widths; updateArcShader rewrites row 1, index 1 on every frame.
     */
    private float[][] arcParams;
    private int particleDuration = 2300;
    private float blurRadius = 50;
    /**
     * True from the first scan progress frame until onScanEnd; startAnimation(3001) is ignored
     * while it is set.
     */
    private boolean scanRunning = false;
    /**
     * Keeps particles from starting more than once per sweep; cleared when the particle animator
     * ends.
     */
    private boolean particlesStarted = false;
    private boolean scanParamsInitialized;

    private ArcScanShader arcShader;
    private Nodes.BlurNode arcBlurNode;
    private Nodes.PaintNode scanNode;
    private Paint arcPaint;

    public PanelSurfaceLightEffect(Context context) {
        super(context, 301, 1.0f);

        // Runs for particleDuration ms with progress 0 to 1. On end it zeroes the count and resets
        // the emitter, so nothing is emitted until the next sweep sets the count again.
        particleAnimation = new EffectAnimator(
            0, particleDuration, f -> updateParticles(f), new EffectAnimator.EndListener() {
            @Override
            public void onEnd() {
                particlesStarted = false;
                particleEmitter.setParticleCount(0);
                particleEmitter.reset();
            }
        });

        // addParticleEmitter registers particleAnimation, so that animator must already be built
        // when this sequence runs.
        initEffect();
        initAlphaAnims();
        addParticleEmitter();
        initArcScanLight();
    }

    private void initScanParams() {
        if (scanParamsInitialized) {
            return;
        }
        // Set before any work, once the size is known. Later size changes skip the rebuild until
        // startAnimation(3001) clears the flag, so the random arc shape stays fixed for one run.
        scanParamsInitialized = scanWidth > 0 && scanHeight > 0;
        if (arcShader != null) {
            arcShader.setBaseAlpha(DEFAULT_OFFSET);
            arcShader.setOffset(scanHeight * 1.0f);
            arcShader.setSize(scanWidth, scanHeight);
            arcShader.setIntensity(1.0f);
        }
        // Random factors give each sweep a different shape. For example the first x is scanWidth *
        // 0.2 * min(1, r + 0.5), so it lies between 0.1 and 0.2 of the width, while the third x
        // can fall anywhere across the width.
        arcParams = new float[][] {
            new float[] {
                scanWidth * 0.2f * Math.min(1f, (float) Math.random() + 0.5f),
                scanWidth * 0.5f * Math.min(1f, (float) Math.random() + 0.5f),
                scanWidth * (float) Math.random(),
                scanWidth * 0.9f * Math.min(1f, (float) Math.random() + 0.6f),
                scanWidth * 1.0f * Math.min(1f, (float) Math.random() + 0.6f)},
            new float[] {
                -scanHeight * 0.02f, -scanHeight * 0.05f, -scanHeight * 0.02f, scanHeight * 0.02f, -scanHeight * 0.0f},
            new float[] {scanWidth * 0.3f, scanWidth * 0.2f, scanWidth * 0.2f, scanWidth * 0.05f, scanWidth * 0.0f}};
    }

    private void updateArcAlpha(float f) {
        setArcAlpha(f);
    }

    /**
     * A scale of 1 drives both arc alphas to zero, and progress 0 puts the shader offset back to
     * scanHeight, where a sweep starts.
     */
    private void onArcAnimationEnd() {
        LogUtils.d(TAG, "alpha animation end.");
        setArcAlpha(1.0f);
        updateArcShader(DEFAULT_OFFSET);
    }

    /**
     * Per-frame callback of the sweep animator. The shader gets the progress clamped to 1, while
     * the particle threshold and the HDR ratio use the raw value.
     */
    private void onScanProgress(float progress) {
        scanRunning = true;

        if (!particlesStarted && scanHeight > 0) {
            // 扫光到达底部时开始发射粒子
            if (scanHeight * progress * 1.15f - 0.5f * progress >= scanHeight) {
                particlesStarted = true;
                if (particleEmitter != null)  {
                    particleEmitter.setParticleCount(particleCount);
                    playAnimation(PARTICLE_ANIM_ID);
                }
            }
        }
        float newProgress = Math.min(1.f, progress);
        updateArcShader(newProgress);
        if (hdrRatio > 0) {
            // With the default hdrRatio of 0.3, the arc paint HDR ratio falls from 1.3 at progress
            // 0 to 1.0 at progress 1; dark mode sets hdrRatio to 0, which skips this step.
            setPaintHdr(true, hdrRatio * (1.0f - progress) + 1.0f);
        }
    }

    /**
     * Switches HDR off and passes to startAnimation(3002), which plays animation 1002.
     */
    private void onScanEnd() {
        scanRunning = false;
        setPaintHdr(false, 1.0f);
        startAnimation(3002);
    }

    /**
     * Pushes the current effectAlpha to the base effect and to the particle paint on a 0-255
     * scale; for example 0.5 gives 127 after truncation.
     */
    public void updateParticleAlpha() {
        setCurrentAlpha(effectAlpha);
        if (particlePaint != null) {
            particlePaint.setAlpha((int) (effectAlpha * 255));
        }
    }

    /**
     * The emitter becomes a 10 px tall strip as wide as the node, centred horizontally at y = 5.
     * The scan and blur nodes take the content size rather than w and h, and initScanParams
     * rebuilds the arc only if its flag is clear.
     */
    private void onScanNodeSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.d(TAG, "[mScanNode setOnSizeChangedListener] w:" + w + ", h:" + h);
        if (particleEmitter != null) {
            particleEmitter.setEmitterSize(w, 10.0f);
            particleEmitter.setEmitterPosition(w / 2f, 5.0f);
        }

        scanWidth = (int) getContentWidth();
        scanHeight = (int) getContentHeight();

        if (scanNode != null) {
            scanNode.setSize(scanWidth, scanHeight);
            scanNode.setScale(scale, scale);
        }

        if (arcBlurNode != null) {
            arcBlurNode.setPosition(getContentX(), getContentY());
            arcBlurNode.setSize(scanWidth, scanHeight);
        }

        initScanParams();
    }

    /**
     * Does the same work as onScanNodeSizeChanged but is fired by the blur node, which is the node
     * attached to the tree.
     */
    private void onBlurNodeSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.d(TAG, "[mBlurNode setOnSizeChangedListener] w:" + w + ", h:" + h);
        scanWidth = (int) getContentWidth();
        scanHeight = (int) getContentHeight();

        if (particleEmitter != null) {
            particleEmitter.setEmitterSize(w, 10.0f);
            particleEmitter.setEmitterPosition( w / 2f, 5.0f);
        }

        if (scanNode != null) {
            scanNode.setSize(scanWidth, scanHeight);
            scanNode.setScale(scale, scale);
        }

        if (arcBlurNode != null) {
            arcBlurNode.setPosition(getContentX(), getContentY());
            arcBlurNode.setSize(scanWidth, scanHeight);
        }

        initScanParams();
    }

    // 模糊动画开始时无需处理
    private static void doNothing() {
    }

    /**
     * Blur ramp progress 0..1 maps to a radius of 1..blurRadius + 1; on end, resetBlurRadius
     * returns the radius to 1.
     */
    private void onBlurProgress(float progress) {
        setBlurRadius(progress);
    }

    private void resetBlurRadius() {
        setBlurRadius(DEFAULT_OFFSET);
    }

    /**
     * 更新扫光粒子
     */
    private void updateParticles(float progress) {
        if (particleEmitter != null) {
            // Elapsed time follows the animator: progress 0.5 gives 1150 ms of the 2300 ms run.
            particleEmitter.setElapsedTime((long) (progress * particleDuration));
            // The direction swings sinusoidally with elapsed time, and a random 0..1 is added to
            // the y part, so each frame jitters.
            float x = (float) Math.sin(0.3141592653589793 * progress * particleDuration);
            float y = (float) Math.sin(progress * 0.6283185307179586 * particleDuration);
            particleEmitter.setDirection(x, y + (float) Math.random());
        }
    }

    private void setPaintHdr(boolean hdrEnable, float ratio) {

        if (arcPaint != null) {
            HdrUtils.setHdr(arcPaint, hdrEnable, ratio);
        }
    }

    /**
     * ARGB颜色转换为RGBA浮点数组
     * @param a ARGB
     */
    private static float[] argbToFloats(int a) {
        // Reorders ARGB into RGBA in the range 0..1; for example 0x33FFFFFF becomes {1, 1, 1,
        // 0.2}.
        return new float[] {
            ((a >> 16) & 0xFF) / 255.0f,
            ((a >> 8) & 0xFF) / 255.0f,
            (a & 0xFF) / 255.0f,
            ((a >> 24) & 0xFF) / 255.0f};
    }

    /**
     * A scale of 0 gives full base and glow alpha and a scale of 1 gives none; the arc fade
     * animator feeds its progress in here.
     */
    private void setArcAlpha(float scale) {
        if (arcShader != null) {
            arcShader.setBaseAlpha(arcBaseAlpha * (1.0f - scale));
            arcShader.setGlowAlpha(arcAlpha * (1.0f - scale));
        }
    }

    /**
     * 设置模糊度
     */
    private void setBlurRadius(float scale) {

        // Example with blurRadius 50: scale 0 gives a radius of 1 and scale 1 gives 51.
        if (arcBlurNode != null) {
            arcBlurNode.setBlurRadius(blurRadius * scale + 1.0f);
        }
    }

    /**
     * Needs arcParams, which initArcScanLight builds through initScanParams. Progress 0 puts the
     * offset at scanHeight and progress 1 puts it at 0.
     */
    private void updateArcShader(float progress) {

        if (arcShader != null) {
            float newWidth = 1 * (1.0f - progress);
            arcShader.setOffset(scanHeight * newWidth);

            // The second control point rises from -0.05 to -0.025 of the height as progress goes
            // from 0 to 1.
            arcParams[1][1] = -scanHeight * 0.05f * (1.0f - 0.5f * progress);
            arcShader.setPoints(arcParams[0], arcParams[1]);
            arcShader.setWidths(arcParams[2]);
        }
    }

    /**
     * 添加粒子
     */
    private void addParticleEmitter() {
        // Builds the emitter on a ParticleShader paint with HDR at ratio 1.1, non-looping, with a
        // 2000 ms particle life. It then adds the emitter as a node and registers the particle
        // animator under PARTICLE_ANIM_ID.
        LogUtils.d(TAG, "addScanParticleEmitter");
        final ParticleShader textureShader = new ParticleShader(effectContext);
        textureShader.setStrength(1.f);

        particlePaint = new Paint();
        HdrUtils.setHdr(particlePaint, true, 1.1f);
        particlePaint.setShader(textureShader);
        particleEmitter = new ParticleEmitterNode(particlePaint);
        particleEmitter.setSizeScale(0.8f);
        particleEmitter.setLoop(false);
        particleEmitter.setParticleCount(particleCount);
        particleEmitter.setLifetime(2000);
        particleEmitter.setEmitMode(ParticleEmitterNode.DEFAULT_EMIT_MODE);
        particleEmitter.setSpeed(1.f);
        particleEmitter.setSpeedVariance(0.5f);
        particleEmitter.setSpreadAngle(60.0f);
        particleEmitter.setAngleMode(ParticleEmitterNode.DEFAULT_ANGLE_MODE);
        particleEmitter.setSizeRange(3.0f, 1f);
        particleEmitter.setFadeEnabled(true);
        particleEmitter.setScaleRange(0.5f, 1.f);
        particleEmitter.setAlphaRange(0.5f, 1.f);

        // Particles fade from opaque white toward white with 0x33 alpha.
        float[] colorStart = argbToFloats(Color.parseColor("#FFFFFFFF"));
        float[] colorEnd = argbToFloats(Color.parseColor("#33FFFFFF"));
        particleEmitter.setStartColor(colorStart[0], colorStart[1], colorStart[2], colorStart[3],
            0,0,0, 0);
        particleEmitter.setEndColor(colorEnd[0], colorEnd[1], colorEnd[2], colorStart[3],
            0,0,0, 0);
        particleEmitter.setDirection(0, 1);
        particleEmitter.setActive(true);
        addNode(particleEmitter);
        addAnimation(PARTICLE_ANIM_ID, particleAnimation);

    }

    /**
     * 初始化弧形扫光
     */
    private void initArcScanLight() {
        // Builds the arc paint node inside a blur node and registers the three animators of group
        // 3001.
        LogUtils.d(TAG, "[initArcScanLight]");
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);//实心
        arcShader = new ArcScanShader(effectContext);
        arcShader.setGlowAlpha(arcAlpha);
        // At construction the content size is still 0, so this call leaves the flag clear and
        // arcParams all zero until the first size change.
        initScanParams();
        arcPaint.setShader(arcShader);
        scanNode = new Nodes.PaintNode(arcPaint);
        scanNode.setScaleEnabled(useScale);

        arcBlurNode = new Nodes.BlurNode(4.0f, 10.0f);
        arcBlurNode.setChild(scanNode);
        // Only the blur node joins the tree; the paint node draws as its child.
        addNode(arcBlurNode);
        scanNode.setOnSizeChangedListener((w, h, oldw, oldh) -> onScanNodeSizeChanged(w, h, oldw, oldh));
        arcBlurNode.setOnSizeChangedListener((w, h, oldw, oldh) -> onBlurNodeSizeChanged(w, h, oldw, oldh));

        // Fade animator: starts 400 ms in and lasts 2000 ms; its end hides the arc and resets the
        // offset.
        EffectInterpolator scanAlphaInterpolator = new EffectInterpolator(0, 1.f, 2f, 0.05f, 1);
        addAnimation(3001, new EffectAnimator(
            400, 2000, scanAlphaInterpolator, f -> updateArcAlpha(f),
            () -> onArcAnimationEnd()));

        // Sweep animator: starts 150 ms in and lasts 1200 ms, driving the offset, the HDR ratio
        // and the particle start.
        EffectInterpolator scanInterpolator = new EffectInterpolator(0, 1.0f, 1.2f, 0.1f, 1);
        addAnimation(3001, new EffectAnimator(
            150, 1200, scanInterpolator,
            f -> onScanProgress(f),
            () -> onScanEnd()));

        // Blur animator: starts at once and runs linearly for 750 ms.
        addAnimation(3001, new EffectAnimator(
            0, 750, new LinearInterpolator(), () -> doNothing(),
            f -> onBlurProgress(f),
            () -> resetBlurRadius()));
    }


    /**
     * 设置缩放
     */
    public void setScale(boolean useScale, float scale) {
        this.scale = scale;
        this.useScale = useScale;
    }

    @Override
    public void setColorMode(int mode) {
        super.setColorMode(mode);
        if (!ColorModeUtils.isDarkMode(mode)) {
            arcBaseAlpha = DEFAULT_ARC_BASE_ALPHA;
            hdrRatio = DEFAULT_HDR_RATIO;
        } else {
            arcBaseAlpha = DARK_ARC_ALPHA;
            hdrRatio = 0;
            setPaintHdr(false, 1.0f);
        }
    }

    @Override
    public void startAnimation(int animId) {
        LogUtils.d(TAG, "[startAnimation] animationId =" + animId);
        switch (animId) {
            case 3001:
                if (scanRunning) {
                    LogUtils.w(TAG, "[startAnimation] 当前正在动画中");
                    return;
                }
                // Clearing the flag makes the next size change draw a new random arc shape.
                scanParamsInitialized = false;
                particleEmitter.reset();
                playAnimation(3001);
                updateParticleAlpha();
                break;

            case 3002:
                playAnimation(1002);
                break;
            default:
                super.startAnimation(animId);
                break;
        }
    }

    @Override
    public void onDebug(int operation, Object... params) {

        super.onDebug(operation, params);
        switch (operation) {
            case 4005:
                particleEmitter.setSpreadAngle((float) params[0]);
                particleEmitter.setSizeRange((float) params[1], (float) params[2]);
                particleEmitter.setSizeScale((float) params[3]);
                particleEmitter.setSpeed((float) params[4]);
                particleEmitter.setSpeedVariance((float) params[5]);

                particleCount = (int) params[6];
                particleEmitter.setParticleCount((int) params[6]);
                // Storing the value minus 1 makes the full blur radius equal to the given value;
                // for example 51 gives 50 * 1 + 1 = 51.
                blurRadius = (int) params[7] - 1;
                hdrRatio = (float) params[8];
                float[] colorStart = argbToFloats((int) params[9]);
                float[] colorEnd = argbToFloats((int) params[10]);
                particleEmitter.setStartColor(colorStart[0], colorStart[1], colorStart[2], colorStart[3],
                    0,0,0,0);
                particleEmitter.setEndColor(colorEnd[0], colorEnd[1], colorEnd[2], colorStart[3],
                    0,0,0,0);

                arcAlpha = (float) params[11];
                arcShader.setGlowAlpha(arcAlpha);
                arcBaseAlpha = (float) params[12];
                break;
            default:
                break;
        }
    }
}
