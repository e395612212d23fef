/*
 * Draws a trail that travels along the color-plate outline, using a trail shader whose visible
 * fraction is trailLength divided by the measured path length. The layout callback picks the color
 * plate, stores its length and updates the ratio when that length is positive. Animators 1001 and
 * 1002 move only the head progress up or down over 500 ms; 2001 and 2002 do the same and also
 * advance the flow phase. startAnimation handles only 2001 and 2002, cancelling the opposite one
 * first. draw() wraps the content in an offscreen layer padded by glowPadding.
 */
package com.vivo.systemlighteffect.edgelight.outergrow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.vivo.handoff.core.animation.FrameAnimation;
import com.vivo.handoff.core.layer.ColorPlateResult;
import com.vivo.handoff.core.layer.Layers;
import com.vivo.handoff.core.shader.TrailShader;
import com.vivo.systemlighteffect.base.ColorPlateBasedOuterGrowLightEffect;

public class TrailFlowOuterGrowEffect extends ColorPlateBasedOuterGrowLightEffect {

    private static final float MIN_TRAIL_SCALE = 1.0f;
    private static final float TRAIL_PADDING = 200.0f;
    private static final float TRAIL_STROKE = 2.0f;

    /**
     * Trail length in path units; divided by pathLength to give the shader's trail ratio.
     */
    private float trailLength = 1200.0f;
    /**
     * Placeholder length until the layout callback stores the measured one.
     */
    private float pathLength = 2000.0f;
    /**
     * Phase gained per second of a phase step: 0.2 per 1000 ms.
     */
    private float trailSpeed = 0.2f;
    /**
     * Used as the color-plate pick padding and as the saveLayer margin in draw(); replaced by
     * parameter 2001.
     */
    private float glowPadding = 38.0f;

    private TrailShader trailShader = null;
    private Layers.ShaderLayer trailLayer = null;

    private float headProgress = 0.0f;
    private float trailPhase = 0.0f;
    private final float[] startColors = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    private final float[] endColors = new float[]{1.0f, 0.0f, 1.0f, 1.0f};
    private final float[] midColors = new float[]{1.0f, 1.0f, 1.0f, 1.0f};

    public TrailFlowOuterGrowEffect(Context context) {
        super(context, 301, MIN_TRAIL_SCALE, TRAIL_PADDING);
        initTrailShader();
        initEffect();
        setBlurRotation(TRAIL_STROKE);
        setOnLayoutReady(() -> onPathReady());
        addAnimator(1001, new FrameAnimation(0, Integer.MAX_VALUE, (fraction, dt) -> advanceHead(fraction, dt)));
        addAnimator(1002, new FrameAnimation(0, 500, (fraction, dt) -> retreatHead(fraction, dt)));
        addAnimator(2001, new FrameAnimation(0, Integer.MAX_VALUE, (fraction, dt) -> advancePhase(fraction, dt)));
        addAnimator(2002, new FrameAnimation(0, 500, (fraction, dt) -> retreatPhase(fraction, dt)));
    }

    private void initTrailShader() {
        trailShader = new TrailShader(context);
        trailShader.setHeadProgress(headProgress);
        trailShader.setPhase(trailPhase);
        trailShader.setStartColor(startColors);
        trailShader.setEndColor(endColors);
        trailShader.setMiddleColor(midColors);

        Paint trailPaint = new Paint();
        trailPaint.setShader(trailShader);
        trailLayer = new Layers.ShaderLayer(trailPaint);
        addLayer(trailLayer);
    }

    private void onPathReady() {
        ColorPlateResult result = pickColorPlate(MIN_TRAIL_SCALE, glowPadding, true);
        // Stored even when the path is null; the ratio is updated only for a positive length,
        // which avoids dividing by zero. Example: 1200 / 2000 gives 0.6.
        pathLength = result.getLength();
        if (result.getPath() != null) {
            trailLayer.setPath(result.getPath());
            trailLayer.setBounds(result.getBounds());
            trailLayer.setCorners(result.getCorners());
        }
        applyColorPlate();
        if (pathLength > 0.0f) {
            trailShader.setTrailRatio(trailLength / pathLength);
        }
    }

    private void advanceHead(float fraction, int step){
        // A 16 ms step adds 0.032, so the head reaches 1 after about 500 ms.
        headProgress = Math.min(MIN_TRAIL_SCALE, headProgress + (float) step / 500.0f);
        trailShader.setHeadProgress(headProgress);
        refreshColorPanel();
    }

    private void retreatHead(float fraction, int step){
        headProgress = Math.max(0.0f, headProgress - (float) step / 500.0f);
        trailShader.setHeadProgress(headProgress);
        refreshColorPanel();
    }

    private void advancePhase(float fraction, int step){
        headProgress = Math.min(MIN_TRAIL_SCALE, headProgress + (float) step / 500.0f);
        trailShader.setHeadProgress(headProgress);
        float energy = (float) step / 1000.0f;
        // The phase also moves forward in retreatPhase, so the trail keeps flowing while the head
        // shrinks.
        trailPhase += energy * trailSpeed;
        trailShader.setPhase(trailPhase);
        refreshColorPanel();
    }

    private void retreatPhase(float fraction, int step){
        headProgress = Math.max(0.0f, headProgress - (float) step / 500.0f);
        trailShader.setHeadProgress(headProgress);
        float energy = (float) step / 1000.0f;
        trailPhase += energy * trailSpeed;
        trailShader.setPhase(trailPhase);
        refreshColorPanel();
    }

    @Override
    public void draw(Canvas canvas) {
        // Pads the offscreen layer by glowPadding so glow beyond the bounds is kept; a changed
        // padding applies on the next draw.
        canvas.saveLayer(left() - glowPadding, top() - glowPadding, right() + glowPadding, bottom() + glowPadding, null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void startAnimation(int compositeMode) {
        switch (compositeMode) {
            case 2001:
                // Cancelling the opposite animator first prevents the head from being pushed up
                // and down in the same frame.
                cancelAnimation(2002);
                beginAnimation(2001);
                break;
            case 2002:
                cancelAnimation(2001);
                beginAnimation(2002);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateParams(int paramId, Object... values) {
        switch (paramId) {
            case 2001:
                glowPadding = (float) values[0];
                updateTrailBounds();
                break;
            case 2002:
                setBlurRotation((float) values[0]);
                break;
            case 2003:
                setBlurAlpha((float) values[0]);
                break;
            case 2004:
                trailLength = (float) values[0];
                // Same guard as the layout callback; before a positive length is measured, the new
                // trail length only takes effect on the next layout.
                if (pathLength > 0.0f) {
                    trailShader.setTrailRatio(trailLength / pathLength);
                }
                break;
            case 2005:
                // Read on the next phase step; it does not change the phase already accumulated.
                trailSpeed = (float) values[0];
                break;
            case 2006:
                trailShader.setStartColor((float[]) values[0]);
                break;
            case 2007:
                trailShader.setEndColor((float[]) values[0]);
                break;
            case 2008:
                trailShader.setMiddleColor((float[]) values[0]);
                break;
            default:
                break;
        }
        // Runs for every id, including unknown ones.
        refresh();
    }
}
