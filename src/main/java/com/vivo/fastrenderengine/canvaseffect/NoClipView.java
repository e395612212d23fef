/*
 * View that hands out its render node with bounds clipping turned off, so content recorded into it
 * can draw outside the view's bounds.
 */
package com.vivo.fastrenderengine.canvaseffect;

import android.content.Context;
import android.graphics.RenderNode;
import android.view.View;

public class NoClipView extends View {
    public NoClipView(Context context) {
        super(context);
    }

    public RenderNode getRenderNodeNoClip() {
        RenderNode sRenderNode = super.updateDisplayListIfDirty();
        sRenderNode.setClipToBounds(false);
        return sRenderNode;
    }

}
