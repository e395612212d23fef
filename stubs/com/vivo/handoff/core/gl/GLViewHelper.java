package com.vivo.handoff.core.gl;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the light-effect engine's GL view set-up (the vendor's effect engine, not served):
 * before the renderer is set, gives the view an RGBA surface with alpha, so the light is drawn
 * over what lies behind it.
 */
public final class GLViewHelper {
    private GLViewHelper() {
    }

    public static void configure(GLSurfaceView view) {
        view.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
}
