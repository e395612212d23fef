/*
 * Draws a warping light effect: a mesh-warp child node deforms a bitmap using mesh data read from
 * a bundled binary sample, and a RuntimeShader loaded from a raw resource is drawn as a rounded
 * rectangle over it. Two animators, started on the first draw, drive the shader's time uniform and
 * the mesh node's animation value, with the mesh animation offset by 134 ms. When the mesh node
 * reports a size change, it is reset to the new size at the origin.
 */
package com.vivo.systemlighteffect.globallight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;

import com.vivo.handoff.core.anim.EffectAnimator;
import com.vivo.handoff.core.effect.CanvasEffect;
import com.vivo.handoff.core.util.ResourceSource;
import com.vivo.handoff.core.util.ResourceUtils;
import com.vivo.systemlighteffect.R;
import com.vivo.systemlighteffect.meshwarp.MeshWarpingEffect;

public class GlobalLightWithWarpingCanvasEffect extends CanvasEffect {
    private MeshWarpingEffect.MeshWarpNode meshEffect;
    private Paint paint;
    private int width;
    private int height;
    private RuntimeShader warpShader;
    private RuntimeShader glowShader;
    private RenderEffect renderEffect;
    private Context context;
    private Bitmap bitmap;
    private BitmapShader bitmapShader;
    private ValueAnimator animator;

    public GlobalLightWithWarpingCanvasEffect(Context ctx, Bitmap bg, int w, int h) {
        super(ctx);
        this.width = w;
        this.height = h;

        Paint meshPaint = new Paint();
        // The mesh node is added as a child, so super.draw renders it inside the saved layer
        // before the shader rectangle.
        this.meshEffect = new MeshWarpingEffect.MeshWarpNode(ctx, bg, meshPaint, ResourceUtils.readBytes(new ResourceSource(ctx, 1, "sample/mesh_data_18x40_37_c2_le.bin")));
        this.meshEffect.setOffset(0.0f, 0.0f);
        this.meshEffect.setSize(w, h);
        // Keeps the mesh anchored at the origin and sized to the reported new size; the shader's
        // iResolution still uses the constructor's w and h.
        this.meshEffect.setSizeChangedListener((nw, nh, ow, oh) -> GlobalLightWithWarpingCanvasEffect.this.onMeshSizeChanged(nw, nh, ow, oh));
        addChild(this.meshEffect);

        this.paint = new Paint();
        String shaderSource = ResourceUtils.readRawText(ctx, R.raw.global_light_with_warping_effect);
        this.warpShader = new RuntimeShader(shaderSource.trim());
        this.paint.setShader(this.warpShader);
    }

    private void setShaderTime(float t) {
        this.warpShader.setFloatUniform("time", t);
    }

    private void setMeshProgress(float t) {
        this.meshEffect.setAnimaValue(t);
    }

    private void onMeshSizeChanged(int nw, int nh, int ow, int oh) {
        this.meshEffect.setOffset(0.0f, 0.0f);
        this.meshEffect.setSize(nw, nh);
    }

    public void startAnimations() {
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Both animations span 1660 ms; the mesh one runs from 134 to 1794, so the warp lags the
        // shader time by 134 ms.
        addAnimation(new EffectAnimator(0, 1660,  t -> GlobalLightWithWarpingCanvasEffect.this.setShaderTime(t)));
        addAnimation(new EffectAnimator(134, 1794,  t -> GlobalLightWithWarpingCanvasEffect.this.setMeshProgress(t)));
    }

    private boolean started = false;
    private float progress = 0.0f;
    private RectF bounds;

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), null, 31);
        super.draw(canvas);

        if (!started) {
            started = true;
            startAnimations();
        }
        if (bounds == null) {
            bounds = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
        }
        // Only resolution and startPoint are set per frame; the time uniform changes solely
        // through the animator callback.
        this.warpShader.setFloatUniform("iResolution", width, height);
        this.warpShader.setFloatUniform("startPoint", 1.0f, 0.33f);
        this.paint.setShader(this.warpShader);
        canvas.drawRoundRect(bounds, 100f, 100f, this.paint);

        canvas.restore();
    }
}
