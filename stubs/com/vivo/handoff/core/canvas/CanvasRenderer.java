package com.vivo.handoff.core.canvas;

import android.graphics.Canvas;

/**
 * Stand-in for the light-effect engine's canvas renderer (the vendor's effect engine, not served):
 * what a CanvasRenderView hands its draws and size changes to.
 */
public interface CanvasRenderer {
    void draw(Canvas canvas);

    void onSizeChanged(int w, int h, int oldw, int oldh);
}
