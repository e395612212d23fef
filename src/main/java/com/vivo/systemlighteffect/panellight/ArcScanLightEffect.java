/*
 * Animates an arc-shaped light sweep drawn by ArcScanShader, which is set on the paint of one
 * PaintNode. initArcScanLight() registers animation 3001 and adds the node. startAnimation(3001)
 * plays it unless a scan is already running. On each frame of the scan, both radii grow,
 * brightness and the HDR ratio fall, and progress advances. The end callback resets the motion and
 * turns HDR off. Setter values reach the shader only when the node is resized, except brightness
 * and the base radii, which are also read on each scan frame.
 */
package com.vivo.systemlighteffect.panellight;

import android.content.Context;
import android.graphics.Paint;

import com.vivo.handoff.core.anim.EffectAnimator;
import com.vivo.handoff.core.node.EffectNodes;
import com.vivo.handoff.core.shader.ArcScanShader;
import com.vivo.handoff.core.util.HdrUtils;
import com.vivo.handoff.core.util.LogUtils;
import com.vivo.systemlighteffect.base.BaseSurfaceLightEffect;

import java.util.Arrays;

/**
 * 运动弧形扫光效果
 */
public class ArcScanLightEffect extends BaseSurfaceLightEffect {

    private static final String TAG = "ArcScanSurfaceLightEffect";

    private Paint mPaint;

    // 运动扫光shader
    private ArcScanShader mArcShader;
    // Outer radius
    private float mOuterRadius = 1.2f;
    // Offset added to the outer radius on each scan frame
    private float mScanOffset = 0f;
    // Inside radius
    private float mInsideRadius = 0.9f;
    // Offset added to the inside radius on each scan frame
    private float mScanSpeedOffset = 0f;
    // RGB value
    private float[] mArcRgbColor = {1f, 1f, 1f};
    // Brightness
    private float mArcBrightness = 1.4f;
    // Displacement speed
    private float mDisplacementSpeed = 2.0f;
    /**
     * Carries the paint and shader; its size listener is where stored settings are pushed to the
     * shader.
     */
    private EffectNodes.PaintNode mOnSizeListenerTarget;

    /**
     * Raised on the first scan frame and cleared by the end callback. startAnimation uses it to
     * skip a replay.
     */
    private boolean mScanRunning = false;

    public ArcScanLightEffect(Context context) {
        super(context);
        initArcScanLight();
    }

    /**
     * Stopping zeroes both offsets, so the next scan starts from the base radii.
     */
    private void setArcMove(boolean start) {
        LogUtils.d(TAG, "[setArcMove] move:" + start);
        if (null != mArcShader) {
            mArcShader.setMove(start);
        } else {
            LogUtils.e(TAG, "[setArcMove] mArcShader is null");
        }
        if (!start) {
            mScanOffset = 0f;
            mScanSpeedOffset = 0f;
        }
    }

    private void switchHdrInfo(boolean hdrSimpleEnable, float hdrRatio) {
        LogUtils.d(TAG, "[switchHdrInfo] hdrEnable:" + hdrSimpleEnable + ", hdrRatio:" + hdrRatio);
        if (null != mPaint) {
            HdrUtils.setHdrInfo(mPaint, hdrSimpleEnable, hdrRatio);
        }
    }

    private void initArcScanLight() {
        LogUtils.d(TAG, "[initArcScanLight]");
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL); // 填充
        mArcShader = new ArcScanShader(mContext);
        mPaint.setShader(mArcShader);
        mOnSizeListenerTarget = new EffectNodes.PaintNode(mPaint);
        mOnSizeListenerTarget.setOnSizeChangedListener((width, height, preW, preH) -> onSizeChangedListener(width, height, preW, preH));
        // The size listener below sets the node size itself, minus padding.
        mOnSizeListenerTarget.setAutoSize(false);
        // 3001: scan enter animation
        registerAnimator(3001,
                new EffectAnimator(0, 2000, value -> {
                    mScanRunning = true;
                    // Motion is switched on only when a callback receives exactly 0.
                    if (value == 0) {
                        setArcMove(true);
                    }
                    // Offsets grow per callback, not per elapsed time, so the final radius depends
                    // on the frame count. For example, 120 callbacks add 1.2 to the outer radius
                    // and 0.6 to the inside radius.
                    mScanOffset += 0.01f;
                    mScanSpeedOffset += 0.005f;
                    mArcShader.setOuterRadius(mOuterRadius + mScanOffset);
                    mArcShader.setInsideRadius(mInsideRadius + mScanSpeedOffset);
                    // If value runs from 0 to 1, brightness falls from 1.4 to 0.4 with the default
                    // setting, and the HDR ratio falls from 6 to 1.
                    mArcShader.setBrightness(mArcBrightness - value);
                    mArcShader.setProgress(value);
                    switchHdrInfo(true, 6f - value * 5f);
                },
                        () -> {
                            // End callback: clears the running flag, stops the arc, zeroes the
                            // offsets and turns HDR off with ratio 1.
                            mScanRunning = false;
                            setArcMove(false);
                            switchHdrInfo(false, 1f);
                        }));
        addNode(mOnSizeListenerTarget);
    }

    private void onSizeChangedListener(int w, int h, int preW, int preH) {
        LogUtils.d(TAG, "[setOnSizeChangedListener] w:" + w + ", h:" + h);
        if (null != mOnSizeListenerTarget) {
            // The node takes the surface size minus padding; the shader size below is read back
            // from the node.
            mOnSizeListenerTarget.setSize(w - mPaddingLeft - mPaddingRight, h - mPaddingTop - mPaddingBottom);
            mOnSizeListenerTarget.setScale(mScale, mScale);

            if (null != mArcShader) {
                // Pushes the stored colour, radii and speed, so values from the setters take
                // effect here.
                mArcShader.setSize(mOnSizeListenerTarget.getWidth(), mOnSizeListenerTarget.getHeight());
                mArcShader.setRgbColor(mArcRgbColor);
                mArcShader.setOuterRadius(mOuterRadius);
                mArcShader.setInsideRadius(mInsideRadius);
                mArcShader.setDisplacementSpeed(mDisplacementSpeed);
            }
        }
    }

    @Override
    public void startAnimation(int type) {
        // Only type 3001 is handled; any other type is ignored.
        if (type == 3001) {
            if (mScanRunning) {
                LogUtils.w(TAG, "[startAnimation] isAnimScanRunning");
                return;
            }
            LogUtils.i(TAG, "[startAnimation] SCAN_ENTER");
            playAnimation(3001);
        }
    }

    /**
     * 设置扫光亮度
     */
    public void setArcBrightness(float brightness) {
        LogUtils.d(TAG, "[setArcBrightness] brightness:" + brightness);
        // Read as the starting point of each scan frame's brightness.
        mArcBrightness = brightness;
    }

    /**
     * 设置扫光位移速度
     */
    public void setArcDisplacementSpeed(float speed) {
        LogUtils.d(TAG, "[setArcDisplacementSpeed] speed:" + speed);
        // Reaches the shader on the next size change.
        mDisplacementSpeed = speed;
    }

    /**
     * 设置扫光颜色RGB
     */
    public void setArcRGBColor(float[] rgbColor) {
        LogUtils.d(TAG, "[setArcRGBColor]:" + Arrays.toString(rgbColor));
        // Stores the caller's array itself, so later changes to it are seen at the next size
        // change.
        mArcRgbColor = rgbColor;
    }

    /**
     * 设置扫光区域
     *
     * @param outerRadius  外侧距离
     * @param insideRadius 内侧距离
     */
    public void setArcRegion(float outerRadius, float insideRadius) {
        LogUtils.d(TAG, "[setArcRegion] outerRadius:" + outerRadius + ", insideRadius:" + insideRadius);
        // Used as base radii on the next size change and on every scan frame.
        mOuterRadius = outerRadius;
        mInsideRadius = insideRadius;
    }
}
