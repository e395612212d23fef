package com.vivo.handoff.core.blur;

/** Blur parameters of a view: whether the blur is a gradient, and that gradient's parameters. */
public class BlurParams {
    private boolean gradient;
    private GradientBlurParams gradientParams;

    public void setGradientBlur(boolean gradient) {
        this.gradient = gradient;
    }

    public void setGradientBlurParams(GradientBlurParams params) {
        this.gradientParams = params;
    }

}
