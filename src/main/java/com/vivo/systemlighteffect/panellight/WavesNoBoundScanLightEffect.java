/*
 * Draws a wave-shaped scan light that sweeps across the content area with a fixed arc shape,
 * fading and blurring as it goes. initScanLight adds a paint node with an ArcScanShader and
 * registers three animators in group 3001: a fade, the sweep, and a blur ramp. The blur ramp swaps
 * the paint node for the blur node that wraps it, and swaps it back at the end. Size-change
 * listeners recompute the content size from the padding and rebuild the shape. The end of the
 * sweep clears scanRunning, resets the shader and HDR, and notifies the optional state listener.
 */
package com.vivo.systemlighteffect.panellight;

import android.content.Context;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.vivo.handoff.core.anim.EffectAnimator;
import com.vivo.handoff.core.common.ColorModeUtils;
import com.vivo.handoff.core.common.ShaderPoint;
import com.vivo.handoff.core.interpolator.EffectInterpolator;
import com.vivo.handoff.core.listener.AnimationStateLightEffectListener;
import com.vivo.handoff.core.node.Nodes;
import com.vivo.handoff.core.shader.ArcScanShader;
import com.vivo.handoff.core.util.HdrUtils;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.systemlighteffect.base.BaseSurfaceLightEffect;

import java.util.Arrays;

/**
 * 无边界波浪扫光效果
 */
public class WavesNoBoundScanLightEffect extends BaseSurfaceLightEffect {
    private static final String TAG = "WavesNoBoundScanLightEffect";
    private static final float DEFAULT_SCAN_ALPHA = 0.6f;
    private static final float DARK_SCAN_ALPHA = 0.2f;
    /**
     * Static, so all instances share it; this is the HDR ratio restored in light mode.
     */
    private static float defaultHdrRatio = 1.2f;
    /**
     * Set when the sweep animator starts and cleared in onScanEnd; a second startAnimation(3001)
     * is blocked in between.
     */
    private boolean scanRunning = false;
    private Paint scanPaint;
    private ArcScanShader scanShader;
    private Nodes.PaintNode scanNode;
    /**
     * Blur radius reached at the end of the blur ramp, plus 1.
     */
    private float blurRadius = 15;
    /**
     * Scale passed to the BlurNode constructor; debug op 6005 rebuilds the node when this value
     * changes.
     */
    private float blurScale = 4;
    private float hdrRatio = defaultHdrRatio;
    private float scanAlpha = DEFAULT_SCAN_ALPHA;
    private int scanWidth;
    private int scanHeight;
    /**
     * Rows hold the x of five control points, their y offsets and their widths, in content pixels.
     */
    private float[][] scanParams;
    private static final float DEFAULT_OFFSET = 0.f;
    private AnimationStateLightEffectListener stateListener;

    public WavesNoBoundScanLightEffect(Context context) {
        super(context);
        initScanLight();
    }

    /**
     * Fade progress 0..1 lowers the base alpha from scanAlpha to 0; on end, resetScanAlpha leaves
     * it at 0.
     */
    private void onScanFade(float progress) {
        applyScanAlpha(progress);
    }

    private void resetScanAlpha() {
        applyScanAlpha(1.0f);
    }

    private void markScanRunning() {
        scanRunning = true;
    }

    private void onScanProgress(float progress) {
        updateScanShader(progress);
        // With the default hdrRatio of 1.2, the paint ratio goes from 2.2 at progress 0 to 1.0 at
        // progress 1.
        setHdrMode(true, hdrRatio * (1.0f - progress) + 1.0f);
    }

    /**
     * updateScanShader(0) moves the offset back to scanHeight and the intensity to 1, ready for
     * the next sweep.
     */
    private void onScanEnd() {
        scanRunning = false;
        updateScanShader(DEFAULT_OFFSET);
        setHdrMode(false, 1.0f);
        if (stateListener != null) {
            LogUtils.d(TAG, "scan animation onEnd");
            stateListener.onAnimationEnd();
        }
    }

    /**
     * Blur ramp start: the paint node leaves the tree and the blur node, which has it as child, is
     * drawn instead.
     */
    private void attachScanNodes() {
        removeNode(scanNode);
        addNode(blurNode);
    }

    private void onBlurStep(float progress) {
        applyBlurRadius(progress);
    }

    /**
     * Blur ramp end: the radius goes back to 1 and the bare paint node is restored to the tree.
     */
    private void resetScanNodes() {
        applyBlurRadius(0.0f);
        removeNode(blurNode);
        addNode(scanNode);
    }

    private void setHdrMode(boolean hdrEnable, float ratio) {
        LogUtils.d(TAG, "[switchHdrInfo] hdrEnable:" + hdrEnable + ", hdrRatio:" + ratio);
        if (scanPaint != null) {
            HdrUtils.setHdr(scanPaint, hdrEnable, ratio);
        }
    }

    private void applyScanAlpha(float progress) {
        if (scanShader != null) {
            scanShader.setBaseAlpha(scanAlpha * (1.0f - progress));
        }
    }

    private void applyBlurRadius(float progress) {
        if (blurNode != null) {
            blurNode.setBlurRadius(blurRadius * progress + 1.0f);
        }
    }

    /**
     * 根据progress动态更新扫光shader参数
     * @param progress 0-1
     */
    private void updateScanShader(float progress) {

        if (scanShader != null) {
            // The offset runs from scanHeight at progress 0 down to 0.12 of it at progress 1; for
            // example 1000 px gives 1000 down to 120.
            float newWidth = 1 - 0.88f * progress;
            scanShader.setOffset(scanHeight * newWidth);
            // The two middle control points rise from -0.05 to -0.035 of the height.
            scanParams[1][1] = -scanHeight * 0.05f * (1.0f - 0.3f * progress);
            scanParams[1][2] = -scanHeight * 0.05f * (1.0f - 0.3f * progress);
            scanShader.setPoints(scanParams[0], scanParams[1]);
            scanShader.setWidths(scanParams[2]);
            // Past 0.8 the intensity falls linearly as 0.4 + 3 * (1 - p): 1.0 at 0.8, 0.7 at 0.9
            // and 0.4 at 1.
            if (progress > 0.8f) {
                scanShader.setIntensity(0.4f + (1.0f - progress) * 0.6f / (1.0f - 0.8f));
            } else {
                scanShader.setIntensity(1.f);
            }
        }
    }

    /**
     * 初始化扫光所需资源，仅初始化
     */
    private void initScanLight() {
        LogUtils.d(TAG, "[" + TAG + "]");
        scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanPaint.setStyle(Paint.Style.FILL);
        scanShader = new ArcScanShader(effectContext);

        scanShader.setGlowAlpha(0.4f);

        // At construction the size is 0, so all params stay zero until a size change calls
        // initScanParams again.
        initScanParams();
        scanPaint.setShader(scanShader);
        scanNode = new Nodes.PaintNode(scanPaint);
        scanNode.setScaleEnabled(useScale);
        // The paint node is in the tree by default; the blur node replaces it only while the blur
        // ramp runs.
        addNode(scanNode);
        blurNode = new Nodes.BlurNode(blurScale, 1.f);
        blurNode.setChild(scanNode);
        scanNode.setOnSizeChangedListener((w, h, oldw, oldh) -> onScanNodeSizeChanged(w, h, oldw, oldh));
        blurNode.setOnSizeChangedListener((w, h, oldw, oldh) -> onBlurNodeSizeChanged(w, h, oldw, oldh));

        //扫光透明度渐变
        EffectInterpolator scanAlphaInterpolator = new EffectInterpolator(0, 1.f, 1f, 0.05f, 1);
        // Fade: starts 250 ms in and lasts 1000 ms.
        addAnimation(3001, new EffectAnimator(
            250, 1000, scanAlphaInterpolator, f -> onScanFade(f),
            () -> resetScanAlpha()));

        //扫光绘制
        EffectInterpolator scanInterpolator = new EffectInterpolator(0, 1.0f, 1.2f, 0.1f, 1);
        // Sweep: starts at once and lasts 1200 ms; its start callback marks the sweep as running.
        addAnimation(3001, new EffectAnimator(
            0, 1200, scanInterpolator, () -> markScanRunning(),
            p -> onScanProgress(p), () -> onScanEnd()));
        // Blur ramp: starts 250 ms in and runs linearly for 750 ms.
        addAnimation(3001, new EffectAnimator(
            250, 750, new LinearInterpolator(), () -> attachScanNodes(),
            p -> onBlurStep(p), () -> resetScanNodes()));
    }

    /**
     * The factors are fixed, so the shape scales with the content size. Each call also resets the
     * shader to its starting offset, zero base alpha and full intensity.
     */
    private void initScanParams() {
        if (scanShader != null) {
            scanShader.setBaseAlpha(DEFAULT_OFFSET);
            scanShader.setOffset(scanHeight * 1.f);
            scanShader.setSize(scanWidth, scanHeight);
            scanShader.setIntensity(1.0f);
        }
        scanParams = new float[][] {
            new float[] {
                scanWidth * 0.05f, scanWidth * 0.3f, scanWidth * 0.53f, scanWidth * 0.82f, scanWidth * 1.0f},
            new float[] {
                scanHeight * 0.04f, -scanHeight * 0.05f, -scanHeight * 0.05f, scanHeight * 0.02f, -scanHeight * 0.01f},
            new float[] {
                scanWidth * 0.27f, scanWidth * 0.38f, scanWidth * 0.23f, scanWidth * 0.0f, scanWidth * 0.0f}};
    }

    /**
     * Content size is the node size minus padding; for example 1080 wide with 24 px padding on
     * each side gives 1032. Every size change rebuilds the params, which discards debug edits.
     */
    private void onScanNodeSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.d(TAG, "[setOnSizeChangedListener] mScanNode w:" + w + ", h:" + h);
        scanWidth = w - paddingLeft - paddingRight;
        scanHeight = h - paddingTop - paddingBottom;

        if (scanNode != null) {
            scanNode.setSize(scanWidth, scanHeight);
            scanNode.setScale(scale, scale);
        }

        if (blurNode != null) {
            blurNode.setPosition(getContentX(), getContentY());
            blurNode.setSize(scanWidth, scanHeight);
        }

        initScanParams();
    }

    /**
     * Does the same work as onScanNodeSizeChanged, but is fired by the blur node.
     */
    private void onBlurNodeSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.d(TAG, "[setOnSizeChangedListener] mBlurNode w:" + w + ", h:" + h);
        scanWidth = w - paddingLeft - paddingRight;
        scanHeight = h - paddingTop - paddingBottom;

        if (scanNode != null) {
            scanNode.setSize(scanWidth, scanHeight);
            scanNode.setScale(scale, scale);
        }

        if (blurNode != null) {
            blurNode.setPosition(getContentX(), getContentY());
            blurNode.setSize(scanWidth, scanHeight);
        }

        initScanParams();
    }

    /**
     * The listener receives onAnimationEnd when the sweep ends.
     */
    public void setStateListener(AnimationStateLightEffectListener listener) {
        LogUtils.d(TAG, "[setAnimationStateLightEffectListener] :" + listener);
        stateListener = listener;
    }

    /**
     * 设置扫光透明度，对外接口
     */
    public void setScanAlpha(float alpha) {
        LogUtils.d(TAG, "[setScanAlpha] alpha:" + alpha);
        scanAlpha = alpha;
    }

    @Override
    public void setColorMode(int mode) {

        super.setColorMode(mode);
        boolean darkColorMode = ColorModeUtils.isDarkMode(mode);
        LogUtils.d(TAG, "[setColorMode] darkColorMode:" + darkColorMode);
        if (!darkColorMode) {
            scanAlpha = DEFAULT_SCAN_ALPHA;
            hdrRatio = defaultHdrRatio;
        } else {
            scanAlpha = DARK_SCAN_ALPHA;
            hdrRatio = 0.f;
            setHdrMode(false, 1.0f);
        }
    }

    @Override
    public void startAnimation(int animId) {
        LogUtils.d(TAG, "[startAnimation] animationId:" + animId);
        switch (animId) {
            case 3001:
                if (scanRunning) {
                    LogUtils.w(TAG, "[startAnimation] AnimScanRunning.");
                    return;
                }
                startAnimationGroup(3001);
                break;
            case 3002:
                startAnimationGroup(3002);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDebug(int operation, Object... params) {
        super.onDebug(operation, params);
        LogUtils.d(TAG, "[onDebug] op=" + operation + ", params=" + Arrays.toString(params));
        switch (operation) {
            case 6001:
                scanParams[0][(int) params[0]] = (float) params[1] * scanWidth;
                scanShader.setPoints(scanParams[0], scanParams[1]);
                break;
            case 6002:
                scanParams[1][(int) params[0]] = (float) params[1] * scanHeight;
                scanShader.setPoints(scanParams[0], scanParams[1]);
                break;
            case 6003:
                scanParams[2][(int) params[0]] = (float) params[1] * scanWidth;
                scanShader.setWidths(scanParams[2]);
                break;
            case 6004:
                if (scanShader != null) {
                    scanShader.setOffset((float) params[0] * scanHeight);
                    scanShader.setBaseAlpha((float) params[1]);
                    if (params.length > 2) {
                        scanAlpha = (float) params[2];
                    }
                }
                break;
            case 6005:
                //修改blurRadius，重现创建BlurFilter
                if (blurScale != (int) params[1]) {
                    blurScale = (int) params[1];
                    blurNode = new Nodes.BlurNode(blurScale, 1.f);
                    blurNode.setChild(scanNode);
                }
                // The radius is applied at full strength plus 1, and the blur node stays in the
                // tree until the next blur ramp end swaps it out.
                blurRadius = (int) params[0];
                blurNode.setBlurRadius(blurRadius + 1.0f);
                removeNode(scanNode);
                addNode(blurNode);
                break;

            case 6012:
                // Stored minus 1 because the sweep starts at hdrRatio + 1, so the given value
                // becomes the peak ratio; for example 2.2 gives 1.2.
                hdrRatio = (float) params[0] - 1.0f;
                break;
            case 6006:
                ShaderPoint shaderValues = (ShaderPoint) params[1];
                shaderValues.x = scanParams[0][(int) params[0]] / scanWidth;
                shaderValues.y = scanParams[1][(int) params[0]] / scanHeight;
                shaderValues.width = scanParams[2][(int) params[0]] / scanWidth;
                break;
            default:
                break;
        }
        refresh();
    }
}
