/*
 * Builds a surface light effect from render nodes: a blur node wrapping a paint node shaded by a
 * color plate shader, plus an optional glow node, a diffusion edge effect and a particle emitter,
 * all clipped to the shared clipPath. Subclasses call initEffect, and optionally initAlphaAnims
 * and initGlowNode, to build nodes and register animators under integer keys. onEvent then
 * switches or starts those animators by key. Layout callbacks place every node around the view
 * bounds, enlarged by a padding derived from the shader's blur radius. currentAlpha is pushed into
 * the paint and glow node on each fade tick, and targetAlpha caps and scales those fades.
 */
package com.vivo.systemlighteffect.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.animation.PathInterpolator;

import com.vivo.handoff.core.anim.LightAnimator;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.effect.EdgeEffect;
import com.vivo.handoff.core.effect.GlowEffect;
import com.vivo.handoff.core.node.Nodes;
import com.vivo.handoff.core.node.ParticleEmitter;
import com.vivo.handoff.core.shader.ColorPlateShader;
import com.vivo.handoff.core.shader.ParticleShader;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.handoff.core.util.PaintUtils;

public abstract class BaseSurfaceLightEffect extends BaseLightEffect {
    private static final String logTag = "BaseSurfaceLightEffect";
    /**
     * Set in updateColorPanelHeight as blurSize * nodeSize * 0.7; for example, a blur radius of 2
     * gives 2 * 16 * 0.7 = 22.4 px added on every side of the blur node, paint node and shader.
     */
    protected float padding;
    protected float nodeSize = 16F;
    /**
     * Rebuilt by updateLayout through buildOutlinePath; the blur, edge and glow clippers all clip
     * to this one path, so they share the same outline.
     */
    protected final Path clipPath = new Path();
    //alpha
    protected float targetAlpha = 1F;
    private float currentAlpha = 1F;
    //node
    protected Nodes.PaintNode paintNode;
    protected Nodes.BlurNode blurNode;
    protected Paint paint;
    /**
     * Still 0 when initBlurNode constructs the blur node; initPaintShader then copies the shader
     * config's blurRadius here and applies it through updateColorPanelHeight.
     */
    private float blurSize;
    //shader
    protected ColorPlateShader colorPanelShader;
    //边缘效果
    protected EdgeEffect edgeEffect;
    /**
     * True from event 1002 until the exit fade ends or another event clears it; event 1003 reads
     * it to start the edge effect at the current alpha instead of 0.
     */
    private boolean exiting;
    private LightAnimator alphaExitAnim;
    /**
     * Registered under key 2000 by initEffect; events 1001, 1004 and 1003 start it alongside their
     * own animations.
     */
    private final LightAnimator refreshAnim;
    /**
     * Blocks event 1003 from restarting the diffusion while one is in progress; onDiffusionEnd,
     * onAlphaExitEnd and events 1001 and 2000 clear it.
     */
    private boolean diffusionRunning;
    protected GlowEffect glowNode;
    /**
     * Fractions of the view size used for the glow when useRatioLayout is true; setGlowParams
     * clamps both to 0..1.
     */
    protected float widthScale = 0.85F;
    protected float heightScale = 0.9F;
    /**
     * Absolute glow bounds set by setGlowLayout; when useRatioLayout is true, updateLayout
     * overwrites them from the scale fractions.
     */
    protected float glowWidth = 0.0F;
    protected float glowHeight = 0.0F;
    protected float glowX = 0.0F;
    protected float glowY = 0.0F;
    protected boolean useRatioLayout = true;
    protected float glowRadius = 300F;
    protected float glowBlur = 30F;
    protected final float initialScale = 1f;
    protected final float initialOffset = 0f;

    public BaseSurfaceLightEffect(Context context) {
        // Uses shader type 201 and scale 1.0 for the color plate shader.
        this(context, 201, 1.0F);
    }

    public BaseSurfaceLightEffect(Context context, int shaderType, float shaderScale) {
        super(context);
        // The tick ignores progress and only refreshes the shader, so the animator acts as a
        // per-frame refresh driver.
        this.refreshAnim = new LightAnimator(0, 1000000, (progress) -> refreshColorPanel(progress));
        // These must be set before initEffect, because initPaintShader builds the shader from
        // them.
        colorPlateType = shaderType;
        colorPlateScale = shaderScale;
    }

    private void initBlurNode() {
        // The blur node is created before the shader exists, so blurSize is still 0 here unless it
        // was set earlier.
        blurNode = new Nodes.BlurNode(nodeSize, blurSize);
        blurNode.setClipper(this::clipCanvasForBlur);
        addNode(blurNode);
    }

    private void initPaintShader() {
        // initBlurNode must already have run, because the last step hands the paint node to
        // blurNode.
        colorPanelShader = new ColorPlateShader(context, colorPlateType, colorPlateScale);
        paint = new Paint();
        paint.setShader(colorPanelShader);
        paintNode = new Nodes.PaintNode(paint);
        // Reads the new shader's blurRadius to set padding and the blur node's radius before any
        // layout uses them.
        updateColorPanelHeight();
        blurNode.setContent(paintNode);
    }

    private void debugParticleEmitter(Object... args) {
        try {
            // args[0] must be a Node and args[1] a LightAnimator; a wrong type or a short array
            // throws, and the exception is logged.
            Nodes.Node emitter = (Nodes.Node) args[0];
            addNode(emitter);
            LightAnimator particleAnim = (LightAnimator) args[1];
            addAnimator(particleAnim);
        } catch (Exception e) {
            LogUtils.error(logTag, "[debugParticleEmitter] error: " + e.getMessage());
        }
    }

    private void debugColorPanelEffect(Object... args) {
        if (colorPanelShader != null) {
            colorPanelShader.debugEffect(args);
        }
    }

    private void debugSurfaceLightAlpha(Object... args) {
        try {
            // Casting Object to float needs a boxed Float; any other type throws
            // ClassCastException, which is logged.
            float alpha = (float) args[0];
            // Setting both target and current alpha applies the value at once, with no fade.
            setTargetAlpha(alpha);
            setCurrentAlpha(alpha);
        } catch (Exception e) {
            LogUtils.warn(logTag, "debugSurfaceLightAlpha: " + e);
        }
    }

    private void debugColorPanelGradient(Object... args) {
        if (colorPanelShader != null) {
            colorPanelShader.debugGradient(args);
        }
    }

    private void debugColorPanelBlend(Object... args) {
        if (colorPanelShader != null) {
            colorPanelShader.debugBlend(args);
        }
    }

    private void debugColorPanelSpread(Object... args) {
        if (colorPanelShader != null) {
            colorPanelShader.debugSpread(args);
        }
    }

    private void debugColorPanelUpdate(Object... args) {
        if (colorPanelShader != null) {
            colorPanelShader.debugUpdate(args);
            // The shader's config may change after a debug update, so its blurRadius is copied
            // again and pushed to the blur node.
            blurSize = colorPanelShader.getConfig().blurRadius;
            if (blurNode != null) {
                blurNode.setBlurRadius(blurSize);
            }
        }
    }

    private void debugSurfaceLightBrightness(Object... args) {
        try {
            // The local value is only used for the log line; the shader receives the whole args
            // array.
            float brightness = (float) args[0];
            if (colorPanelShader != null) {
                colorPanelShader.debugBrightness(args);
                LogUtils.debug(logTag, "debugSurfaceLightBrightness: " + brightness);
            } else {
                LogUtils.warn(logTag, "debugSurfaceLightBrightness but mColorPanelShader is null");
            }
        } catch (Exception e) {
            LogUtils.warn(logTag, "debugSurfaceLightBrightness error: " + e);
        }
    }

    private void debugSurfaceLightHdr(Object... args) {
        try {
            setHdr((float) args[0]);
        } catch (Exception e) {
            LogUtils.warn(logTag, "debugSurfaceLightHdr: " + e);
        }
    }

    private void debugSurfaceLightSaturation(Object... args) {
        try {
            float saturation = (float) args[0];
            if (colorPanelShader != null) {
                colorPanelShader.debugSaturation(args);
                LogUtils.debug(logTag, "debugSurfaceLightSaturation: " + saturation);
            } else {
                LogUtils.warn(logTag, "debugSurfaceLightSaturation but mColorPanelShader is null");
            }
        } catch (Exception e) {
            LogUtils.warn(logTag, "debugSurfaceLightSaturation error: " + e);
        }
    }

    private static void updateEmitterFrame(ParticleEmitter emitter, float progress) {
        // Progress is scaled onto the emitter's time axis, so a full 0..1 run spans 1,000,000 time
        // units.
        emitter.setTime((long) (progress * 1_000_000));
        // posX and orientation share one frequency and complete a sine period every 0.04 of
        // progress; posY is four times faster, with a period of 0.01.
        float posX = (float) Math.sin(progress * Math.PI / 20 * 1000);
        float posY = (float) Math.sin(progress * Math.PI / 5 * 1000);
        float orientation = (float) Math.sin(progress * Math.PI / 20 * 1000);

        // The sine range -1..1 is mapped to 0..1 and then to 0..800 px, 0..400 px and 0..360
        // degrees; at progress 0 each sine is 0, which gives position (400, 200) and orientation
        // 180.
        posX = (posX + 1) / 2;
        posY = (posY + 1) / 2;
        orientation = (orientation + 1) / 2;
        posX = posX * 800;
        posY = posY * 400;
        orientation = orientation * 360f;

        emitter.setPosition(posX, posY);
        emitter.setOrientation(orientation);
    }

    private void clipCanvasForBlur(Canvas canvas) {
        canvas.clipPath(clipPath);
    }

    private void onFadeInUpdate(float progress, int elapsed) {
        // Each tick adds elapsed/350 of targetAlpha, matching the 350 ms fade-in. From 0, a full
        // run reaches targetAlpha; for example, a 16 ms tick at targetAlpha 0.5 adds about 0.023.
        // It starts from the current value and is clamped at targetAlpha (and at 1).
        currentAlpha = Math.min(Math.min(1F, targetAlpha), currentAlpha + (float) elapsed / 350 * targetAlpha);
        // Pushes the new value into the paint; the glow node is updated separately below.
        setCurrentAlpha(currentAlpha);
        if (glowNode != null) {
            glowNode.setAlpha(currentAlpha);
        }
    }

    private void onFadeOutUpdate(float progress, int elapsed) {
        // Each tick subtracts elapsed / duration of targetAlpha. With the 1000 ms exit animator, a
        // 16 ms tick at targetAlpha 1 removes 0.016. Because it starts from the current value, an
        // exit that begins below the target reaches 0 sooner; the result is clamped at 0.
        currentAlpha = Math.max(0F, currentAlpha - (float) elapsed / alphaExitAnim.getDuration() * targetAlpha);
        setCurrentAlpha(currentAlpha);
        if (glowNode != null) {
            glowNode.setAlpha(currentAlpha);
        }
    }

    private void onAlphaExitEnd() {
        LogUtils.debug(logTag, "alpha exit anim end; id:" + getId());
        exiting = false;
        // Event 2000 is the same code onEvent handles by returning to the refresh animation and
        // clearing both flags.
        sendEvent(2000);
        diffusionRunning = false;
    }

    protected void initParticleEmitter() {
        // Builds a non-looping point emitter of at most 10 particles with a lifetime of 1000, and
        // drives its position and orientation with an animator through updateEmitterFrame.
        ParticleShader shader = new ParticleShader(context);
        PaintUtils.setupShader(shader, true, 5.0F);
        Paint paint = new Paint();
        PaintUtils.setupPaint(paint, true, 5.0F);
        paint.setShader(shader);
        ParticleEmitter emitter = new ParticleEmitter(paint);
        emitter.setLooping(false);
        emitter.setEmissionRate(5f);
        emitter.setRandomRotation(true);
        emitter.setMaxCount(10);
        emitter.setLifetime(1_000);
        emitter.setEmitterShape(ParticleEmitter.SHAPE_POINT);
        emitter.setAngleRange(0, 360);
        emitter.setSpeed(50);
        emitter.setParticleSize(5f);
        emitter.setParticleShape(ParticleEmitter.PARTICLE_CIRCLE);
        emitter.setSpeedVariance(25f);
        emitter.setScaleRange(3f, 3f);
        emitter.setAlphaRange(0.5f, 1f);
        emitter.setLifeScaleRange(0.5f, 1f);
        emitter.setStartColorRange(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f);
        emitter.setEndColorRange(1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f);
        emitter.setOrientation(120f);
        addNode(emitter);

        LightAnimator particleAnim = new LightAnimator(0, 1000000, (progress) -> updateEmitterFrame(emitter, progress));
        addAnimator(particleAnim);
    }

    public float getTargetAlpha() {
        return targetAlpha;
    }

    protected void initAlphaAnims() {
        // The fade-in runs for 350 with an ease curve under key 1001; its ticks go to
        // onFadeInUpdate.
        putAnimator(1001, new LightAnimator(0, 350,
                        new PathInterpolator(0.33F, 0F, 0.67F, 1F),

                        this::onFadeInUpdate
                )
        );

        // The exit animator is kept in a field because onFadeOutUpdate divides by its duration and
        // setExitProgress seeks it.
        alphaExitAnim = new LightAnimator(0, 1000,
                new LightAnimator.AnimationListener() {
                    @Override
                    public void onStart() {
                        LogUtils.debug(logTag, "alpha exit anim start; id:" + BaseSurfaceLightEffect.this.getId());
                    }
                },

                this::onFadeOutUpdate,

                this::onAlphaExitEnd
        );
        putAnimator(1002, alphaExitAnim);
    }

    /**
     * 边缘扩散动画
     */
    protected void startDiffusion(@Nullable LightAnimator.OnEndCallback callback) {
        // Each call creates and adds a new edge effect and repoints the field at it. The effect
        // starts at progress and intensity 1 and is clipped to clipPath. Its end goes through
        // onDiffusionEnd before the optional callback.
        edgeEffect = new EdgeEffect(context);
        edgeEffect.setProgress(1F);
        edgeEffect.setIntensity(1F);
        edgeEffect.setClipper(this::clipCanvasForEdge);
        addNode(edgeEffect);

        LightAnimator.OnEndCallback onEnd = () -> onDiffusionEnd(callback);
        edgeEffect.start(this, onEnd);
    }

    private void clipCanvasForEdge(Canvas canvas) {
        canvas.clipPath(clipPath);
    }

    private void onDiffusionEnd(LightAnimator.OnEndCallback callback) {
        LogUtils.debug(logTag, "diffusion in animation end; id:" + getId());
        // Clearing the flag lets the next event 1003 run again, and the frame rate drops back to
        // 30 from the 60 that event 1003 set.
        diffusionRunning = false;
        getRenderer().setFrameRate(30);

        if (callback != null) {
            callback.onEnd();
        }
    }

    protected void initGlowNode() {
        // Calling this again is a no-op while a glow node exists. A new node starts fully
        // transparent and only becomes visible through the fade ticks, which set its alpha.
        if (glowNode == null) {
            glowNode = new GlowEffect(context);
            glowNode.setClipper(this::clipCanvasForGlow);
            addNode(glowNode);
            glowNode.setAlpha(0.0F);
        }
    }

    private void clipCanvasForGlow(Canvas canvas) {
        canvas.clipPath(clipPath);
    }

    /**
     * 内部成员初始化
     */
    protected void initEffect() {
        // Order matters: the blur node must exist before initPaintShader attaches the paint node
        // to it, and both must exist before the layout listener can fire.
        initBlurNode();
        initPaintShader();
        setOnLayoutListener(this::updateLayout);
        setOnSizeChangedListener(this::updateShaderSize);
        // The refresh animator gets its repeat setting before it is registered under key 2000.
        refreshAnim.setRepeat(1, -1);
        putAnimator(2000, refreshAnim);
    }

    private void updateLayout() {
        // The blur and paint nodes cover the view plus padding on each side; for example, a 1000
        // px width with 22.4 padding gives a 1044.8 px node starting 22.4 px left of the view.
        blurNode.setPosition(getLeft() - padding, getTop() - padding);
        blurNode.setSize(getWidth() + 2 * padding, getHeight() + 2 * padding);
        paintNode.setSize(getWidth() + 2 * padding, getHeight() + 2 * padding);
        colorPanelShader.setSize(getWidth() + 2 * padding, getHeight() + 2 * padding);
        colorPanelShader.setDisplaySize(getDisplayWidth(), getDisplayHeight());
        colorPanelShader.refresh();

        // The outline is rebuilt after every layout so all clippers follow the new bounds.
        buildOutlinePath(clipPath, 0);

        if (edgeEffect != null) {
            // The edge effect covers exactly the view bounds, with no padding.
            edgeEffect.setPadding(0F, 0F);
            edgeEffect.setContentSize(getWidth(), getHeight());
            edgeEffect.setPosition(getLeft(), getTop());
            edgeEffect.setSize(getWidth(), getHeight());
        }

        if (glowNode != null) {
            // In ratio mode the glow is centered; for example, width 1000 at widthScale 0.85 gives
            // 850 px starting at left + 75.
            if (useRatioLayout) {
                glowWidth = getWidth() * widthScale;
                glowHeight = getHeight() * heightScale;
                glowX = getLeft() + (getWidth() * (1F - widthScale) / 2F);
                glowY = getTop() + (getHeight() * (1F - heightScale) / 2F);
            }
            glowNode.setSize(glowWidth, glowHeight);
            glowNode.setPosition(glowX, glowY);
            glowNode.setCornerRadius(glowRadius);
            glowNode.setBlur(glowBlur, glowBlur);
        }
    }

    private void updateShaderSize(int width, int height) {
        // The shader offset is the size divided by the plate scale, minus padding; for example,
        // width 1080, scale 0.5 and padding 22.4 give 2137.6.
        colorPanelShader.setOffset(width / colorPlateScale - padding, height / colorPlateScale - padding);
    }

    private void refreshColorPanel(float progress) {
        colorPanelShader.refresh();
    }

    /**
     * Same as setColorMode below, but it passes true to the shader and skips the immediate
     * refresh; padding and blur radius are re-read afterward.
     */
    @Override
    public void playColorModeChangeAnim(int colorMode) {
        LogUtils.debug(logTag, "[playColorModeChangeAnim] mode: " + colorMode);
        super.playColorModeChangeAnim(colorMode);
        if (colorPanelShader != null) {
            colorPanelShader.setColorMode(colorMode, true);
            updateColorPanelHeight();
        }
    }

    @Override
    public void setColorMode(int colorMode) {
        LogUtils.debug(logTag, "[setColorMode] mode: " + colorMode);
        super.setColorMode(colorMode);
        if (colorPanelShader != null) {
            colorPanelShader.setColorMode(colorMode, false);
            // The refresh applies the new mode right away, and the blur settings are then re-read
            // from the shader config.
            colorPanelShader.refresh();
            updateColorPanelHeight();
        }
    }

    @Override
    public void setColorPlateScale(float colorPlateScale) {
        LogUtils.debug(logTag, "[setColorPlateScale] colorPlateScale: " + colorPlateScale);
        super.setColorPlateScale(colorPlateScale);
        if (colorPanelShader != null) {
            // Only the shader is rescaled here; the offset from updateShaderSize is recomputed on
            // the next size change.
            colorPanelShader.setScale(colorPlateScale);
            colorPanelShader.refresh();
        }
    }

    private void updateColorPanelHeight() {
        if (colorPanelShader != null) {
            blurSize = colorPanelShader.getConfig().blurRadius;
            // The new padding only reaches the node bounds on the next updateLayout; the blur
            // radius is applied right away.
            padding = blurSize * nodeSize * 0.7f;
        }
        if (blurNode != null) {
            blurNode.setBlurRadius(blurSize);
        }
    }

    /**
     * Events pick animators by the keys registered in initAlphaAnims and initEffect; unknown codes
     * are ignored.
     */
    @Override
    public void onEvent(int msg) {
        switch (msg) {
            // Fade-in: both flags are cleared so that a later 1003 is not blocked.
            case 1001:
                exiting = false;
                diffusionRunning = false;
                switchToAnimation(1001);
                startAnimation(2000);
                break;
            case 1002:
                exiting = true;
                startAnimation(1002);
                break;
            case 1004:
                // Alpha snaps to the target instead of fading.
                setCurrentAlpha(targetAlpha);
                startAnimation(1004);
                startAnimation(2000);
                break;
            case 2000:
                exiting = false;
                diffusionRunning = false;
                switchToAnimation(2000);
                break;
            case 1003:
                // A repeated 1003 during a running diffusion is dropped.
                if (diffusionRunning) {
                    return;
                }
                // 初始化edgeEffect
                if (edgeEffect != null) {
                    edgeEffect.setProgress(0F);
                    edgeEffect.setIntensity(0F);
                    // If an exit fade was running, the edge effect starts from the current alpha,
                    // so the switch does not jump.
                    if (exiting) {
                        edgeEffect.setStartAlpha(currentAlpha);
                    } else {
                        edgeEffect.setStartAlpha(0F);
                    }
                }
                // The frame rate is raised for the diffusion; onDiffusionEnd lowers it to 30
                // again.
                getRenderer().setFrameRate(60);
                diffusionRunning = true;
                setCurrentAlpha(targetAlpha);
                switchToAnimation(1003);
                exiting = false;
                startAnimation(2000);
                break;
            case 1005:
                startAnimation(1005);
                break;
            default:
                break;
        }
    }

    /**
     * Everything the superclass draws goes into an offscreen layer the size of the canvas, and
     * restore composites it back onto the canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        super.draw(canvas);
        canvas.restore();
    }

    /**
     * Routes each debug code to its helper; codes without a case are ignored.
     */
    @Override
    public void handleDebugCommand(int code, Object... args) {
        switch (code) {
            case 4004:
                debugParticleEmitter(args);
                break;
            case 4006:
                debugSurfaceLightAlpha(args);
                break;
            case 4011:
                debugSurfaceLightHdr(args);
                break;
            case 4012:
                debugSurfaceLightBrightness(args);
                break;
            case 4013:
                debugSurfaceLightSaturation(args);
                break;
            case 4001:
                debugColorPanelUpdate(args);
                break;
            case 4002:
                debugColorPanelSpread(args);
                break;
            case 4003:
                debugColorPanelBlend(args);
                break;
            case 4009:
                debugColorPanelGradient(args);
                break;
            case 4007:
                debugColorPanelEffect(args);
                break;
            case 4008:
                if (edgeEffect != null) {
                    edgeEffect.debug(args);
                }
                break;
        }
    }

    public void setCurrentAlpha(float alpha) {
        currentAlpha = alpha;
        if (paint != null) {
            // Alpha is scaled to 0..255 and truncated; 0.5 gives 127.
            paint.setAlpha((int) (255 * alpha));
        }
    }

    public void setExitProgress(int progress) {
        // Does nothing until initAlphaAnims has created the exit animator.
        if (alphaExitAnim != null)
            alphaExitAnim.seekTo(progress);
    }

    protected void setHdr(float hdr) {
        if (blurNode != null) {
            blurNode.setHdr(hdr);
            LogUtils.debug(logTag, "setHdr:" + hdr);
        } else {
            LogUtils.warn(logTag, "setHdr but mBlurNode is null");
        }
    }

    public void setGlowEnabled(boolean enabled) {
        setGlowParams(enabled, widthScale, heightScale, glowRadius, glowBlur);
    }

    /**
     * 启用或禁用流光效果，并设置尺寸参数
     */
    public void setGlowEnabledWithSize(boolean enabled, float radius, float blur) {
        setGlowParams(enabled, widthScale, heightScale, radius, blur);
    }

    public void setGlowParams(boolean enabled, float widthScaleValue, float heightScaleValue, float radius, float blur) {
        // Out-of-range values are clamped: scales to 0..1, radius to at least 1 and blur to at
        // least 0. The new layout applies on the next updateLayout.
        widthScale = Math.max(0F, Math.min(1F, widthScaleValue));
        heightScale = Math.max(0F, Math.min(1F, heightScaleValue));
        glowRadius = Math.max(1F, radius);
        glowBlur = Math.max(0F, blur);
        useRatioLayout = true;

        if (enabled) {
            initGlowNode();
        } else {
            // Disabling removes the node and clears the field, so enabling again builds a fresh,
            // transparent node.
            if (glowNode != null) {
                removeNode(glowNode);
                glowNode = null;
            }
        }
    }

    public void setGlowLayout(boolean enabled, float width, float height, float x, float y, float radius, float blur) {
        // The position and size are taken as given; only radius and blur are clamped.
        glowWidth = width;
        glowHeight = height;
        glowX = x;
        glowY = y;
        glowRadius = Math.max(1F, radius);
        glowBlur = Math.max(0F, blur);
        useRatioLayout = false;

        if (enabled) {
            initGlowNode();
        } else {
            if (glowNode != null) {
                removeNode(glowNode);
                glowNode = null;
            }
        }
    }

    public void setTargetAlpha(float alpha) {
        LogUtils.debug(logTag, this + " setTargetAlpha: " + alpha);
        // Current alpha is left as it is; the new target takes effect on the next fade tick or on
        // event 1003 or 1004.
        targetAlpha = alpha;
    }
}
