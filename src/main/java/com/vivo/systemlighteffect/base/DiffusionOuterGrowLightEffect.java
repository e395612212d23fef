/*
 * Adds only a diffusion edge effect that extends margin pixels beyond the view on each side, with
 * the plate type and scale stored for the superclass.
 */
package com.vivo.systemlighteffect.base;

import android.content.Context;

import com.vivo.handoff.core.anim.LightAnimator;
import com.vivo.handoff.core.effect.EdgeEffect;

/**
 * 基础的扩散效果的光效模板
 */
public abstract class DiffusionOuterGrowLightEffect extends BaseOuterGrowEffect {
    protected EdgeEffect diffusionNode;
    private float margin;
    private float doubleMargin;

    /**
     * @param type colorPlateShader的模式(类型)
     * @param scale colorPlateShader的降采样比例
     * @param marginValue 扩散范围
     */
    public DiffusionOuterGrowLightEffect(Context context, int type, float scale, float marginValue) {
        super(context);
        colorPlateType = type;
        colorPlateScale = scale;
        margin = marginValue;
        doubleMargin = marginValue * 2;
    }

    /**
     * 开始扩散
     * @param callback 扩散完成的回调
     */
    protected void startDiffusion(LightAnimator.OnEndCallback callback) {
        // Each call creates and adds a new node, and the field points at the latest one.
        diffusionNode = new EdgeEffect(context);
        diffusionNode.setProgress(1F);
        diffusionNode.setIntensity(1F);
        addNode(diffusionNode);
        diffusionNode.start(this, callback);
    }

    protected void updateLayout() {
        // Does nothing before startDiffusion; for example, a margin of 30 places the node 30 px
        // outside the view and makes it 60 px larger in each dimension.
        if (diffusionNode != null){
            diffusionNode.setPadding(margin, margin);
            diffusionNode.setContentSize(getWidth(), getHeight());
            diffusionNode.setPosition(getLeft() - margin, getTop() - margin);
            diffusionNode.setSize(getWidth() + doubleMargin, getHeight() + doubleMargin);
        }
    }
}
