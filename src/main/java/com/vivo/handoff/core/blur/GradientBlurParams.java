package com.vivo.handoff.core.blur;

/** Gradient blur parameters, handed to the system blur (which off the vendor ROM does not run). */
public class GradientBlurParams {
}
