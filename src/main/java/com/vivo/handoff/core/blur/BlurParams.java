package com.vivo.handoff.core.blur;

/** The blur parameters of a view (p3.g), under the name the blur relative layout uses. */
public class BlurParams extends com.vivo.handoff.core.p3.g {
}
