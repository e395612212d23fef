/*
 * Builds an outer-grow effect that paints a color plate shader through a blur node enlarged by
 * blurMargin on every side, with an optional edge effect for diffusion. initEffect creates the
 * shader and paint first, then the blur node wrapping the paint node, and ties size changes to the
 * shader offset. Subclasses call updateLayout to place every node around the view bounds. Color
 * mode and scale changes go to the shader, and the blur radius is then re-read from its config.
 */
package com.vivo.systemlighteffect.base;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Paint;

import com.vivo.handoff.core.anim.LightAnimator;
import com.vivo.handoff.core.effect.EdgeEffect;
import com.vivo.handoff.core.node.Nodes;
import com.vivo.handoff.core.shader.ColorPlateShader;

/**
 * 基础的光效模板，用于扩散类外生长效果。
 * 使用了 ColorPlateShader
 */
public abstract class ColorPlateBasedOuterGrowLightEffect extends BaseOuterGrowEffect {
    /**
     * Passed as the first argument of the blur node's constructor.
     */
    private static final float defaultBlurSize = 16f;

    // 该模板下使用的节点
    private Nodes.BlurNode blurNode = null;
    private Nodes.PaintNode paintNode = null;
    protected ColorPlateShader colorPanelShader = null;
    protected Paint paint = null;
    protected EdgeEffect edgeEffect;

    // padding 大小，用于估算边缘待模糊的像素数量
    private float blurMargin;
    private float doubleMargin;

    /**
     * @param colorPlateType colorPlateShader的模式(类型)
     * @param colorPlateScale colorPlateShader的降采样比例
     * @param blurMargin 模糊的边缘
     */
    public ColorPlateBasedOuterGrowLightEffect(Context context, int colorPlateType, float colorPlateScale, float blurMargin) {
        super(context);
        this.colorPlateType = colorPlateType;
        this.colorPlateScale = colorPlateScale;
        this.blurMargin = blurMargin;
        // Cached as twice the margin; for example, a margin of 20 adds 40 px to each node's width
        // and height.
        this.doubleMargin = 2 * blurMargin;
    }

    /**
     * 初始化 blurNode 并挂载 paintNode
     */
    private void initBlurNode() {
        // 初始化 blurNode
        blurNode = new Nodes.BlurNode(defaultBlurSize, colorPanelShader.getConfig().blurRadius);
        // The shader must already exist, because its config supplies the starting blur radius;
        // initEffect therefore calls initPaintShader first.
        blurNode.setEdgeOffset(-blurMargin, -blurMargin, BlendMode.SRC_IN);
        addNode(blurNode);
        blurNode.setContent(paintNode);
    }

    private void initPaintShader() {
        colorPanelShader = new ColorPlateShader(context, colorPlateType, colorPlateScale);
        paint = new Paint();
        paint.setShader(colorPanelShader);
        paintNode = new Nodes.PaintNode(paint);
    }

    private void updateShaderSize(int width, int height) {
        // Unlike the size itself, the offset only subtracts the margin once and does not divide by
        // the plate scale.
        colorPanelShader.setOffset(width - blurMargin, height - blurMargin);
    }

    private void updateBlurHeight() {
        blurNode.setBlurRadius(colorPanelShader.getConfig().blurRadius);
    }

    protected void updateLayout() {
        // For example, width 1000 with margin 20 places the nodes 20 px left of the view and makes
        // them 1040 px wide.
        blurNode.setPosition(getLeft() - blurMargin, getTop() - blurMargin);
        blurNode.setSize(getWidth() + doubleMargin, getHeight() + doubleMargin);
        paintNode.setSize(getWidth() + doubleMargin, getHeight() + doubleMargin);
        colorPanelShader.setSize(getWidth() + doubleMargin, getHeight() + doubleMargin);
        colorPanelShader.setDisplaySize(getDisplayWidth(), getDisplayHeight());

        if (edgeEffect != null) {
            // The edge effect covers the same enlarged area, with the margin passed as its
            // padding.
            edgeEffect.setPadding(blurMargin, blurMargin);
            edgeEffect.setContentSize(getWidth(), getHeight());
            edgeEffect.setPosition(getLeft() - blurMargin, getTop() - blurMargin);
            edgeEffect.setSize(getWidth() + doubleMargin, getHeight() + doubleMargin);
        }

        colorPanelShader.refresh();
    }

    @Override
    public void playColorModeChangeAnim(int code) {
        super.playColorModeChangeAnim(code);
        if (colorPanelShader != null) {
            colorPanelShader.setColorMode(code, true);
            // The blur radius is read again because the new mode may carry a different blurRadius
            // in the shader config.
            updateBlurHeight();
        }
    }

    @Override
    public void setColorMode(int code) {
        super.setColorMode(code);
        if (colorPanelShader != null) {
            colorPanelShader.setColorMode(code, false);
            colorPanelShader.refresh();
            updateBlurHeight();
        }
    }

    @Override
    public void setColorPlateScale(float scale) {
        super.setColorPlateScale(scale);
        if (colorPanelShader != null) {
            colorPanelShader.setScale(scale);
            colorPanelShader.refresh();
        }
    }


    protected void startDiffusion(LightAnimator.OnEndCallback callback) {
        // Each call adds a new edge effect of type 1 without a clipper, and the callback is passed
        // straight through.
        edgeEffect = new EdgeEffect(context);
        edgeEffect.setProgress(1F);
        edgeEffect.setIntensity(1F);
        edgeEffect.setType(1);
        addNode(edgeEffect);
        edgeEffect.start(this, callback);
    }

    /**
     * 内部成员初始化
     */
    protected void initEffect() {
        // Order matters: initBlurNode reads the shader's config and attaches paintNode, and both
        // are created in initPaintShader.
        initPaintShader();
        initBlurNode();
        setOnSizeChangedListener(this::updateShaderSize);
    }

    // 调控颜色面板模糊边缘的模糊半径 blurNode.setBlurRadius(alpha)
    protected void setBlurAlpha(float alpha) {
        blurNode.setBlurRadius(alpha);
    }

    // 调控颜色面板模糊边缘的缩放程度 blurNode.setBlurScale(alpha)
    protected void setBlurScale(float alpha) {
        blurNode.setBlurScale(alpha);
    }

    // 调控颜色面板模糊节点的 HDR 强度 blurNode.setHdr(alpha)
    protected void setBlurRotation(float alpha) {
        blurNode.setHdr(alpha);
    }

    protected void refreshColorPanel() {
        colorPanelShader.refresh();
    }
}
