package com.vivo.handoff.core.p3;

/** Blur parameters of a view: whether the blur is a gradient, and that gradient's parameters. */
public class g {
    private boolean gradient;
    private f gradientParams;

    public void n0(boolean gradient) {
        this.gradient = gradient;
    }

    public void h0(f params) {
        this.gradientParams = params;
    }

}
