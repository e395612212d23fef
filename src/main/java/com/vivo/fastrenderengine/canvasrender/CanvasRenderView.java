/*
 * View that passes its drawing and size changes to the CanvasRenderer given at construction:
 * onDraw hands the canvas to renderer.draw after the default drawing, and onSizeChanged forwards
 * new and old sizes. The renderer is not null-checked, so it must not be null.
 */
package com.vivo.fastrenderengine.canvasrender;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.vivo.handoff.core.canvas.CanvasRenderer;

public class CanvasRenderView extends View {
    protected CanvasRenderer renderer;

    public CanvasRenderView(Context context, CanvasRenderer renderer) {
        super(context);
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.onSizeChanged(w, h, oldw, oldh);
    }
}
