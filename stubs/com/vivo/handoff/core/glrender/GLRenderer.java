package com.vivo.handoff.core.glrender;

/**
 * Stand-in for the light-effect engine's GL renderer (the vendor's effect engine, not served):
 * what a GLRenderView hands the GL thread's surface and frame callbacks to.
 */
public interface GLRenderer {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();
}
