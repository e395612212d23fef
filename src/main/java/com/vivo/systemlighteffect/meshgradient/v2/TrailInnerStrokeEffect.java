/*
 * Draws an animated highlight along a view's edge from up to four stacked layers: two mesh
 * gradient layers, an angle-gradient stroke and a glow. configure picks which layers exist, and a
 * deferred refresh sizes them. The whole effect turns on one angle in degrees, which either comes
 * from SensorAngleManager callbacks or is computed in drawEdgeHighlight from a light position and
 * eased there with an AnimatorSet. setRotateAngle2 is where every angle ends up: it stores the
 * angle, rotates the shader and both mesh layers, and for contour mode 1 on non-square content
 * drives a RotateEdgeFlow whose callback sets the mesh arc. Sensor angles that arrive while an
 * animation runs wait in pendingAngle until that animation ends or is cancelled. updateLayout
 * derives the content size from the padding and reapplies the current angle, so it must run before
 * the layers get a real size.
 */
package com.vivo.systemlighteffect.meshgradient.v2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Trace;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import com.vivo.systemlighteffect.base.BaseLightEffect;

public class TrailInnerStrokeEffect extends BaseLightEffect {
    private static final String LOG_TAG = "TrailInnerStrokeEffect";
    private static final float UNIT_SCALE = 1.0F;
    private static final float ROTATE_DURATION = 200.0F;
    private com.vivo.handoff.core.edge.RotateEdgeFlow rotateEdgeFlow;
    private MeshGradientLayer layer_1;
    private MeshGradientLayer layer_2;
    private com.vivo.handoff.core.drawable.layer.PathStrokeLayer strokeDrawable;
    private AngleGradientShader angleShader;
    private com.vivo.handoff.core.drawable.layer.GlowLayer glowDrawable;
    private HighlightShader highlightShader;
    private int contentWidth;
    private int contentHeight;
    /**
     * Angle normalized to [0, 360) and captured when modes 0 and 1 start a forward pass; the
     * reverse pass returns to it, and mode 2 reuses the value left by an earlier call.
     */
    private float animStartAngle;
    private AnimatorSet animatorSet;
    private boolean updateOnSizeChange;
    private float angle;
    private com.vivo.handoff.core.edge.EdgeGlowConfig edgeGlow;
    private boolean sensorEnabled;
    private int contourMode;
    private int blurMode;
    private int glowMode;
    private int strokeMode;
    private Paint strokePaint;
    private Paint glowPaint;
    private boolean isSaturationBoosted;
    private float saturation;
    private int highlightMode;
    /**
     * Latest sensor angle held back during an animation; -1 means nothing is queued, and every
     * reader checks for a value above 0.
     */
    private float pendingAngle;
    private boolean isAnimating;
    /**
     * Maximum light distance, 800 by default; a light at this distance or farther is ignored.
     */
    private float travel;
    private boolean nightMode;
    private final PathInterpolator easeInterpolator;
    private final com.vivo.handoff.core.sensor.SensorAngleManager.AngleListener angleListener;
    private final View.OnAttachStateChangeListener attachListener;
    private float strokeWidth;

    /**
     * Gives the direction from the view to the light in degrees, clockwise from the negative-y
     * direction when y grows downward: a light straight above gives 0, to the right 90, below 180,
     * to the left atan2 = -90, which becomes 270.
     */
    private float calculateAngle(PointF lightPosition, PointF viewPosition) {
        float degrees = (float) Math.toDegrees((float) Math.atan2(lightPosition.x - viewPosition.x, -(lightPosition.y - viewPosition.y)));
        if (degrees < 0.0f) {
            degrees += 360.0f;
        }
        return degrees;
    }

    private boolean isOutOfRange(PointF lightPosition, PointF viewPosition) {
        float distance = com.vivo.handoff.core.graphics.GeometryUtils.distance(viewPosition.x, viewPosition.y, lightPosition.x, lightPosition.y);
        // Equality counts as out of range, so with travel 800 a light exactly 800 away is skipped.
        if (distance >= this.travel) {
            com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "lightSourcePosition:" + lightPosition + " currentViewPosition:" + viewPosition + " distance:" + distance + " mMaxDistance:" + this.travel);
            return true;
        }
        return false;
    }

    /**
     * Builds one pass of the highlight sweep: forward animates the fraction 0 to 1, reverse 1 to
     * 0, and each frame writes a new angle through setRotateAngle2.
     */
    private ValueAnimator createRotateAnimator(final View view, final boolean forward, final float queuedAngle, int duration, TimeInterpolator timeInterpolator) {
        ValueAnimator rotateAnimator;
        if (forward) {
            rotateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        } else {
            rotateAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        }
        rotateAnimator.setDuration(duration);
        rotateAnimator.setInterpolator(timeInterpolator);
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                float newAngle;
                float fraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // fromAngle is read from the field on every frame, so the forward pass eases from
                // wherever the previous frame left the angle and lands exactly on queuedAngle at
                // fraction 1.
                float fromAngle = TrailInnerStrokeEffect.this.angle;
                float toAngle = queuedAngle;
                // The reverse pass runs from the angle recorded before the forward pass toward the
                // current angle. When queuedAngle holds a queued sensor angle it runs toward queuedAngle instead,
                // and queuedAngle is fixed when the animator is built.
                if (!forward) {
                    // With fraction falling to 0, the result newAngle = start + delta * fraction
                    // ends exactly on animStartAngle; toAngle is the current angle here, so each
                    // frame shrinks the remaining offset.
                    fromAngle = TrailInnerStrokeEffect.this.animStartAngle;
                    toAngle = TrailInnerStrokeEffect.this.angle;
                    float queued = queuedAngle;
                    if (queued > 0.0f) {
                        toAngle = queued;
                    }
                }
                // In highlight mode 2, vibrancy is switched off on every forward frame and on for
                // every reverse frame.
                if (TrailInnerStrokeEffect.this.highlightMode == 2) {
                    TrailInnerStrokeEffect.this.updateVibrancy(view, !forward);
                }
                // Takes the short way round the circle: from 350 to 10 the raw delta -340 becomes
                // +20, so the angle moves 350, 360, 370 and normalizes to 10 rather than sweeping
                // back through 180.
                float delta = toAngle - fromAngle;
                if (delta > 180.0f) {
                    delta -= 360.0f;
                } else if (delta < -180.0f) {
                    delta += 360.0f;
                }
                TrailInnerStrokeEffect trailInnerStrokeEffect = TrailInnerStrokeEffect.this;
                boolean isForward = forward;
                float start = fromAngle;
                float step = delta * fraction;
                if (isForward) {
                    newAngle = start + step;
                } else {
                    newAngle = start + step;
                }
                trailInnerStrokeEffect.angle = newAngle;
                TrailInnerStrokeEffect trailInnerStrokeEffect2 = TrailInnerStrokeEffect.this;
                // Keeps the stored angle in [0, 360), because the next frame's delta and the layer
                // rotations read it.
                trailInnerStrokeEffect2.angle = trailInnerStrokeEffect2.normalizeAngle(trailInnerStrokeEffect2.angle);
                TrailInnerStrokeEffect trailInnerStrokeEffect3 = TrailInnerStrokeEffect.this;
                trailInnerStrokeEffect3.setRotateAngle2(trailInnerStrokeEffect3.angle);
            }
        });
        return rotateAnimator;
    }

    /**
     * Java's % keeps the sign of the dividend, so -30 gives -30 and needs +360 to become 330; 725
     * becomes 5.
     */
    private float normalizeAngle(float degrees) {
        float normalized = degrees % 360.0f;
        if (normalized < 0.0f) {
            normalized += 360.0f;
        }
        return normalized;
    }

    /**
     * Run after layout once configure has built the layers; each update step returns early when
     * its mode is 0, so only configured layers are touched.
     */
    private void refreshLayers() {
        updateAngleShader();
        com.vivo.handoff.core.edge.EdgeGlowConfig config = this.edgeGlow;
        if (config != null) {
            updateGlowColor(config.getColor(), this.edgeGlow.getWidth());
        }
        updateMeshLayers();
    }

    /**
     * Called from angleListener, which SensorAngleManager invokes after enableSensorRotation
     * registers it.
     */
    private void onSensorAngleChanged(com.vivo.handoff.core.sensorevent.AngleEvent event) {
        float sensorAngle = event.getAngle();
        com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "onSensorAngleCallback(): " + hashCode() + ", angle=" + sensorAngle + "," + event);
        // While an animation runs, keep the latest sensor angle and apply it once the animation finishes
        if (this.isAnimating) {
            this.pendingAngle = sensorAngle;
        } else {
            // A direct sensor update supersedes any older queued angle.
            this.pendingAngle = -1.0f;
            setRotateAngle2(sensorAngle);
        }
    }

    /**
     * layer_1 is added before layer_2, so the second layer is stacked after the first; they differ
     * only in color, and setRotateAngle2 turns them 180 degrees apart.
     */
    private void createMeshGradients() {
        this.layer_1 = new MeshGradientLayer(this.mContext, toColorArray(getMeshColor(true)));
        addLayer(this.layer_1.getLayer());
        this.layer_2 = new MeshGradientLayer(this.mContext, toColorArray(getMeshColor(false)));
        addLayer(this.layer_2.getLayer());
    }

    /**
     * Mesh arc comes from the sum of the flow's two rotations as a fraction of a full turn:
     * rotateL 60 plus rotateR 100 gives 160 / 360 ≈ 0.444.
     */
    private void applyRotateEdge(float rotateL, float rotateR) {
        Trace.beginSection("BorderHighLightEffect.rotateEdge");
        float arc = rotateL + rotateR;
        com.vivo.handoff.core.util.LogUtils.i(LOG_TAG, "setRotateAngle(), arc=" + arc + ", rotateL=" + rotateL + ", rotateR=" + rotateR);
        MeshGradientLayer layer1 = this.layer_1;
        if (layer1 != null) {
            layer1.setArc(arc / 360.0f);
        }
        MeshGradientLayer layer2 = this.layer_2;
        if (layer2 != null) {
            layer2.setArc(arc / 360.0f);
        }
        requestRedraw();
        Trace.endSection();
    }

    /**
     * Type 0 recolors both mesh layers, type 1 the glow and type 2 the stroke shader, each only
     * when that part was configured; any other type is ignored.
     */
    public void setColorByType(int color, int type) {
        if (type != 0) {
            if (type != 1) {
                if (type == 2 && this.strokeMode != 0) {
                    AngleGradientShader shader = this.angleShader;
                    if (shader != null) {
                        shader.setColor(toColorArray(color));
                    }
                }
            } else {
                // The color is stored on the glow config first, so later glow refreshes in
                // refreshLayers and setStrokeScale keep it.
                com.vivo.handoff.core.edge.EdgeGlowConfig glow = this.edgeGlow;
                if (glow != null) {
                    glow.setColor(color);
                    updateGlowColor(this.edgeGlow.getColor(), this.edgeGlow.getWidth());
                }
            }
        } else if (this.blurMode != 0) {
            MeshGradientLayer layer1 = this.layer_1;
            if (layer1 != null) {
                layer1.setColor(toColorArray(color));
            }
            MeshGradientLayer layer2 = this.layer_2;
            if (layer2 != null) {
                layer2.setColor(toColorArray(color));
            }
        }
    }

    /**
     * Type 0 shifts both mesh gradients and type 1 the highlight shader; other types do nothing.
     * There are no null checks, so configure must have run with the matching mode nonzero.
     */
    public void setGradientOffset(float offset, int type) {
        if (type != 0) {
            if (type != 1) {
                return;
            }
            if (this.glowMode != 0) {
                this.highlightShader.setOffset(offset);
                return;
            }
            return;
        }
        if (this.blurMode != 0) {
            this.layer_1.setOffset(offset);
            this.layer_2.setOffset(offset);
        }
    }

    public void setSaturation(float saturation) {
        boolean boosted = false;
        // 1.02 is the default and reset value, so only a saturation strictly above it is marked
        // boosted.
        if (saturation > 1.02f) {
            boosted = true;
        }
        this.isSaturationBoosted = boosted;
        this.saturation = saturation;
        MeshGradientLayer layer1 = this.layer_1;
        if (layer1 != null) {
            com.vivo.handoff.core.util.PaintUtils.applySaturation(layer1.getPaint(), this.isSaturationBoosted, this.saturation);
        }
        MeshGradientLayer layer2 = this.layer_2;
        if (layer2 != null) {
            com.vivo.handoff.core.util.PaintUtils.applySaturation(layer2.getPaint(), this.isSaturationBoosted, this.saturation);
        }
    }

    /**
     * Unlike setHighlightMode it keeps the stored vibrancy level and only flips the flag; the
     * animator calls it on every frame in highlight mode 2.
     */
    private void updateVibrancy(View view, boolean enabled) {
        super.setVibrancy(enabled, getVibrancyLevel());
        Paint strokePaint = this.strokePaint;
        if (strokePaint != null) {
            applyVibrancy(view, strokePaint);
        }
        Paint glowPaint = this.glowPaint;
        if (glowPaint != null) {
            applyVibrancy(view, glowPaint);
        }
        MeshGradientLayer layer1 = this.layer_1;
        if (layer1 != null) {
            applyVibrancy(view, layer1.getPaint());
        }
        MeshGradientLayer layer2 = this.layer_2;
        if (layer2 != null) {
            applyVibrancy(view, layer2.getPaint());
        }
    }

    /**
     * Registering adds the attach listener too, so detaching the view from its window unregisters
     * the sensor listener even if this is never called with false. sensorEnabled is what that
     * listener checks.
     */
    public void enableSensorRotation(View view, boolean enable) {
        com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "enableRotateEdgeBySensor(): " + hashCode() + "," + enable);
        Context context = view.getContext();
        if (context == null) {
            com.vivo.handoff.core.util.LogUtils.e(LOG_TAG, "enableRotateEdgeBySensor(): context is null");
            return;
        }
        if (enable) {
            com.vivo.handoff.core.sensor.SensorAngleManager.getInstance().register(context, this.angleListener);
            view.addOnAttachStateChangeListener(this.attachListener);
        } else {
            com.vivo.handoff.core.sensor.SensorAngleManager.getInstance().unregister(context, this.angleListener);
            view.removeOnAttachStateChangeListener(this.attachListener);
        }
        this.sensorEnabled = enable;
    }

    /**
     * View-level vibrancy is enabled or disabled on each call, so one toggle with four paints
     * repeats it four times; the paint flag is set by name through reflection.
     */
    private void applyVibrancy(View view, Paint paint) {
        boolean enabled = isVibrancyEnabled();
        if (enabled) {
            com.vivo.handoff.core.graphics.VibrancyUtils.enable(view, getVibrancyLevel(), 1, 2);
        } else {
            com.vivo.handoff.core.graphics.VibrancyUtils.disable(view, 1, 2);
        }
        if (paint != null) {
            com.vivo.handoff.core.util.ReflectUtils.invokeMethod(paint, "setVibrancyEffect", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(isVibrancyEnabled())});
        }
    }

    /**
     * Mode 0 plays forward to the light's angle and then back, mode 1 only forward, mode 2 only
     * back; any other mode starts an empty set. Nothing happens when a position is null, the mesh
     * layers are missing or the light is out of range.
     */
    public void drawEdgeHighlight(View view, final PointF lightPosition, PointF viewPosition, int mode) {
        if (lightPosition == null) {
            com.vivo.handoff.core.util.LogUtils.e(LOG_TAG, "[drawEdgeGradientHighlight] lightSourcePosition is null");
            return;
        }
        if (viewPosition == null) {
            com.vivo.handoff.core.util.LogUtils.e(LOG_TAG, "[drawEdgeGradientHighlight] currentViewPosition is null");
            return;
        }
        if (this.layer_1 != null && this.layer_2 != null) {
            com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[drawEdgeGradientHighlight] \u5149\u6e90\u5750\u6807 X:" + lightPosition.x + ",Y:" + lightPosition.y + ", \u5f53\u524dView\u7684\u5750\u6807 X:" + viewPosition.x + ", Y:" + viewPosition.y);
            Trace.beginSection("BorderHighLightEffect.calculateEdge");
            boolean isOutOfRange = isOutOfRange(lightPosition, viewPosition);
            Trace.endSection();
            if (isOutOfRange) {
                com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[drawEdgeGradientHighlight] isOutOfRange END");
                return;
            }
            float targetAngle = calculateAngle(lightPosition, viewPosition);
            com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[drawEdgeGradientHighlight] " + targetAngle);
            AnimatorSet animatorSet = this.animatorSet;
            // Cancelling fires the old set's listener first, which clears isAnimating and applies
            // any queued sensor angle before the new set is built.
            if (animatorSet != null && animatorSet.isRunning()) {
                this.animatorSet.cancel();
            }
            this.animatorSet = new AnimatorSet();
            ValueAnimator forwardAnimator = createRotateAnimator(view, true, targetAngle, 200, this.easeInterpolator);
            // The queued sensor angle is captured now; sensor angles arriving after this point do
            // not change where this reverse pass heads.
            ValueAnimator reverseAnimator = createRotateAnimator(view, false, this.pendingAngle, 250, new LinearInterpolator());
            com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[drawEdgeGradientHighlight] , startAngle:" + this.animStartAngle);
            if (mode != 0) {
                if (mode != 1) {
                    if (mode == 2) {
                        this.animatorSet.play(reverseAnimator);
                    }
                } else {
                    // The start angle is recorded only for passes that move forward, so a later
                    // mode 2 call returns to the angle seen before the last mode 0 or 1 sweep.
                    this.animStartAngle = normalizeAngle(this.angle);
                    this.animatorSet.play(forwardAnimator);
                }
            } else {
                this.animStartAngle = normalizeAngle(this.angle);
                this.animatorSet.play(forwardAnimator).before(reverseAnimator);
            }
            this.animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(@NonNull Animator animator) {
                    // In mode 1 isAnimating stays true after the pass, so sensor angles keep
                    // queuing until a later mode 0 or 2 set ends or is cancelled.
                    if (mode == 1) {
                        return;
                    }
                    // End and cancel both clear the flag and flush the queued angle, then reset
                    // the marker so the angle is applied only once.
                    TrailInnerStrokeEffect.this.isAnimating = false;
                    if (TrailInnerStrokeEffect.this.pendingAngle > 0.0f) {
                        TrailInnerStrokeEffect trailInnerStrokeEffect = TrailInnerStrokeEffect.this;
                        trailInnerStrokeEffect.setRotateAngle2(trailInnerStrokeEffect.pendingAngle);
                        TrailInnerStrokeEffect.this.pendingAngle = -1.0f;
                    }
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    if (mode == 1) {
                        return;
                    }
                    TrailInnerStrokeEffect.this.isAnimating = false;
                    if (TrailInnerStrokeEffect.this.pendingAngle > 0.0f) {
                        TrailInnerStrokeEffect trailInnerStrokeEffect = TrailInnerStrokeEffect.this;
                        trailInnerStrokeEffect.setRotateAngle2(trailInnerStrokeEffect.pendingAngle);
                        TrailInnerStrokeEffect.this.pendingAngle = -1.0f;
                    }
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {
                }

                @Override
                public void onAnimationStart(@NonNull Animator animator) {
                    TrailInnerStrokeEffect.this.isAnimating = true;
                }
            });
            this.animatorSet.start();
            return;
        }
        com.vivo.handoff.core.util.LogUtils.e(LOG_TAG, "[drawEdgeGradientHighlight] mFlowInfo is null");
    }

    public void setMaxDistance(float maxDistance) {
        this.travel = maxDistance;
    }

    /**
     * Only the mesh layers are recolored; stroke and glow colors stay as they are.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        MeshGradientLayer layer1 = this.layer_1;
        if (layer1 != null) {
            layer1.setColor(toColorArray(getMeshColor(true)));
        }
        MeshGradientLayer layer2 = this.layer_2;
        if (layer2 != null) {
            layer2.setColor(toColorArray(getMeshColor(false)));
        }
    }

    public void resetSaturation() {
        this.isSaturationBoosted = false;
        this.saturation = 1.02f;
        MeshGradientLayer layer1 = this.layer_1;
        if (layer1 != null) {
            com.vivo.handoff.core.util.PaintUtils.applySaturation(layer1.getPaint(), this.isSaturationBoosted, this.saturation);
        }
        MeshGradientLayer layer2 = this.layer_2;
        if (layer2 != null) {
            com.vivo.handoff.core.util.PaintUtils.applySaturation(layer2.getPaint(), this.isSaturationBoosted, this.saturation);
        }
    }

    /**
     * When false, onSizeChanged no longer calls updateLayout, so the caller must call updateLayout
     * or reapplyLayout itself.
     */
    public void setAutoUpdate(boolean autoUpdate) {
        this.updateOnSizeChange = autoUpdate;
    }

    /**
     * Any nonzero mode turns vibrancy on with the given level; mode 2 additionally lets the rotate
     * animators toggle it frame by frame.
     */
    public void setHighlightMode(View view, int vibrancyLevel, int mode) {
        this.highlightMode = mode;
        super.setVibrancy(mode != 0, vibrancyLevel);
        Paint strokePaint = this.strokePaint;
        if (strokePaint != null) {
            applyVibrancy(view, strokePaint);
        }
        Paint glowPaint = this.glowPaint;
        if (glowPaint != null) {
            applyVibrancy(view, glowPaint);
        }
        MeshGradientLayer layer1 = this.layer_1;
        if (layer1 != null) {
            applyVibrancy(view, layer1.getPaint());
        }
        MeshGradientLayer layer2 = this.layer_2;
        if (layer2 != null) {
            applyVibrancy(view, layer2.getPaint());
        }
    }

    /**
     * Second mesh layer points the opposite way: at 90 degrees layer_1 gets 0.25 and layer_2 gets
     * 270 / 360 = 0.75; at the default 292.5 layer_2 gets normalize(472.5) = 112.5, which is
     * 0.3125.
     */
    public void setRotateAngle2(float newAngle) {
        this.angle = newAngle;
        AngleGradientShader shader = this.angleShader;
        if (shader != null) {
            shader.setAngle(newAngle);
        }
        MeshGradientLayer layer1 = this.layer_1;
        if (layer1 != null) {
            layer1.setRotation(this.angle / 360.0f);
        }
        MeshGradientLayer layer2 = this.layer_2;
        if (layer2 != null) {
            layer2.setRotation(normalizeAngle(this.angle + 180.0f) / 360.0f);
        }
        // Circular or clipped contours, and square content in mode 1, only need a redraw; the edge
        // flow is only for non-square rounded outlines.
        if (this.contourMode != 1) {
            requestRedraw();
            return;
        }
        int width = this.contentWidth;
        int height = this.contentHeight;
        if (width == height) {
            requestRedraw();
            return;
        }
        com.vivo.handoff.core.edge.RotateEdgeFlow flow = this.rotateEdgeFlow;
        if (flow == null) {
            // The flow is built once, with the size and aspect ratio current at that moment, for
            // example 400 by 200 gives 2.0; later calls only pass the new angle. In this branch
            // the redraw comes from applyRotateEdge through the flow callback.
            this.rotateEdgeFlow = new com.vivo.handoff.core.edge.RotateEdgeFlow(width, height, width / (height * 1.0f), this.angle,
                    (rotateL, rotateR) -> onRotateFlowUpdate(rotateL, rotateR));
        } else {
            flow.setAngle(newAngle);
        }
    }

    /**
     * Type 0 sets the mesh border width and rebuilds the mesh layers; type 1 sets the glow width
     * when a glow config exists; other types are ignored.
     */
    public void setStrokeScale(float scale, int type) {
        com.vivo.handoff.core.edge.EdgeGlowConfig glow;
        if (type != 0) {
            if (type == 1 && (glow = this.edgeGlow) != null) {
                glow.setWidth(scale);
                updateGlowColor(this.edgeGlow.getColor(), this.edgeGlow.getWidth());
                return;
            }
            return;
        }
        this.strokeWidth = scale;
        updateMeshLayers();
    }

    public TrailInnerStrokeEffect(Context context) {
        super(context);
        this.strokePaint = new Paint();
        this.glowPaint = new Paint();
        this.updateOnSizeChange = true;
        this.isSaturationBoosted = false;
        this.saturation = 1.02f;
        this.travel = 800.0f;
        // Initial angle before any sensor or light input; updateLayout applies it to the layers.
        this.angle = 292.5f;
        this.pendingAngle = -1.0f;
        this.isAnimating = false;
        // Ease-out curve for the 200 ms forward pass; the 250 ms reverse pass uses a linear
        // interpolator.
        this.easeInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
        this.angleListener = event -> onSensorAngleChanged(event);
        this.attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View view) {
                if (TrailInnerStrokeEffect.this.sensorEnabled) {
                    com.vivo.handoff.core.sensor.SensorAngleManager.getInstance().unregister(TrailInnerStrokeEffect.this.mContext, TrailInnerStrokeEffect.this.angleListener);
                }
                // Removes itself after the first detach, so a view that reattaches must call
                // enableSensorRotation again to get sensor updates.
                view.removeOnAttachStateChangeListener(this);
            }
        };
        this.edgeGlow = null;
        this.sensorEnabled = false;
        this.contourMode = 0;
        this.blurMode = 0;
        this.glowMode = 0;
        this.strokeMode = 0;
        this.highlightMode = 0;
        this.nightMode = false;
        // Default mesh border width of 2 dp in pixels, replaced by setStrokeScale with type 0.
        this.strokeWidth = com.vivo.handoff.core.util.DisplayUtils.dpToPx(context, 2.0f);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With auto update on, each size change relayouts with no shift.
        if (this.updateOnSizeChange) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateLayout(w, h, 0.0f, 0.0f);
        }
    }

    /**
     * Circle centered in the content with its radius capped at half the smaller side: 200 by 100
     * with radius 80 gives radius 50.
     */
    private Path createCirclePath(float width, float height, float radius) {
        Path path = new Path();
        path.addCircle(width / 2.0f, height / 2.0f, Math.min(radius, Math.min(width, height) / 2.0f), Path.Direction.CW);
        return path;
    }

    /**
     * Picks the first or second mesh layer's ARGB color, with a separate pair for night mode.
     */
    private int getMeshColor(boolean first) {
        if (first) {
            return this.nightMode ? 956301311 : 1442840575;
        }
        return this.nightMode ? 452984831 : 218103807;
    }

    /**
     * Stroke layer is added to the layer list at creation; configure calls this before the glow
     * and mesh setup, which fixes the stacking order.
     */
    private void initAngleShader() {
        AngleGradientShader shader = new AngleGradientShader(this.mContext);
        this.angleShader = shader;
        shader.setFalloff(0.07f, 0.04f);
        this.angleShader.setColor(toColorArray(-526345));
        this.strokePaint.setShader(this.angleShader);
        com.vivo.handoff.core.drawable.layer.PathStrokeLayer strokeLayer = new com.vivo.handoff.core.drawable.layer.PathStrokeLayer(this.strokePaint);
        this.strokeDrawable = strokeLayer;
        addLayer(strokeLayer);
    }

    /**
     * Glow modes 1, 2 and 3 each pick a glow color and a width of 10, 30 or 5 dp; the highlight
     * shader takes its color from that config.
     */
    private void initGlowEffect() {
        if (this.glowMode == 1) {
            this.edgeGlow = new com.vivo.handoff.core.edge.EdgeGlowConfig(872415231, com.vivo.handoff.core.util.DisplayUtils.dpToPx(this.mContext, 10.0f));
        }
        if (this.glowMode == 2) {
            this.edgeGlow = new com.vivo.handoff.core.edge.EdgeGlowConfig(1728053247, com.vivo.handoff.core.util.DisplayUtils.dpToPx(this.mContext, 30.0f));
        }
        if (this.glowMode == 3) {
            this.edgeGlow = new com.vivo.handoff.core.edge.EdgeGlowConfig(-1543503873, com.vivo.handoff.core.util.DisplayUtils.dpToPx(this.mContext, 5.0f));
        }
        HighlightShader shader = new HighlightShader(this.mContext);
        this.highlightShader = shader;
        shader.setOffset(0.1f);
        this.highlightShader.setIntensity(1.0f);
        this.highlightShader.setColor(toColorArray(this.edgeGlow.getColor()));
        this.glowPaint.setShader(this.highlightShader);
        com.vivo.handoff.core.drawable.layer.GlowLayer glowLayer = new com.vivo.handoff.core.drawable.layer.GlowLayer(this.glowPaint);
        this.glowDrawable = glowLayer;
        addLayer(glowLayer);
    }

    // Converts an ARGB color int into normalized {r, g, b, a} components
    private float[] toColorArray(int color) {
        // Output order is red, green, blue, then alpha: -1 becomes {1, 1, 1, 1}.
        return new float[]{((color >> 16) & 255) / 255.0f, ((color >> 8) & 255) / 255.0f, (color & 255) / 255.0f, ((color >> 24) & 255) / 255.0f};
    }

    private void updateAngleShader() {
        if (this.strokeMode == 0) {
            return;
        }
        // Outline path is rebuilt from the current size on every call, so it follows each
        // relayout.
        Path path = new Path();
        getOutlinePath(path, 0.0f);
        this.strokeDrawable.setPath(path);
        this.strokeDrawable.setSize(this.contentWidth, this.contentHeight);
        this.angleShader.setSize(this.contentWidth, this.contentHeight);
        this.angleShader.setAngle(this.angle);
    }

    private void updateGlowColor(int color, float width) {
        if (this.glowMode == 0) {
            return;
        }
        this.highlightShader.setColor(toColorArray(color));
        // Outline, inset and radius are only replaced when the border info has an outline;
        // otherwise the glow keeps its previous shape.
        com.vivo.handoff.core.drawable.BorderInfo border = createBorderInfo(width, 1.0f, true);
        if (border.getOutline() != null) {
            this.glowDrawable.setOutline(border.getOutline());
            this.glowDrawable.setInset(border.getInset());
            this.glowDrawable.setRadius(border.getRadius());
        }
    }

    private void updateMeshLayers() {
        if (this.blurMode == 0) {
            return;
        }
        // One border info is shared by both mesh layers, so they always get the same width and
        // outline.
        com.vivo.handoff.core.drawable.BorderInfo border = createBorderInfo(this.strokeWidth, 1.0f, true);
        this.layer_1.setBorder(border);
        this.layer_2.setBorder(border);
        this.layer_1.setSize(this.contentWidth, this.contentHeight);
        this.layer_2.setSize(this.contentWidth, this.contentHeight);
        int mode = this.contourMode;
        // Fixed arcs: contour 0 gets 160 / 360 ≈ 0.444 and contour 2 gets 90 / 360 = 0.25. Contour
        // 1 gets its arc from applyRotateEdge.
        if (mode == 0) {
            this.layer_1.setArc(0.44444445f);
            this.layer_2.setArc(0.44444445f);
        } else if (mode == 2) {
            this.layer_1.setArc(0.25f);
            this.layer_2.setArc(0.25f);
        }
        this.layer_1.update();
        this.layer_2.update();
    }

    private void onRotateFlowUpdate(float rotateL, float rotateR) {
        // Passes on only when contourMode is 1 and the content is not square; every other
        // combination returns early.
        if (this.contourMode != 1 && this.contentWidth != this.contentHeight) {
            return;
        }
        if (this.contentWidth == this.contentHeight) {
            return;
        }
        applyRotateEdge(rotateL, rotateR);
    }

    /**
     * Modes are stored before any layer is created because the init methods read them. Layers are
     * added as stroke, glow, then mesh, and the layer refresh waits for layout so the content size
     * is known.
     */
    public void configure(int contourMode, int blurMode, int glowMode, int strokeMode) {
        this.contourMode = contourMode;
        this.blurMode = blurMode;
        this.glowMode = glowMode;
        this.strokeMode = strokeMode;
        if (strokeMode != 0) {
            initAngleShader();
        }
        if (glowMode != 0) {
            initGlowEffect();
        }
        if (blurMode != 0) {
            createMeshGradients();
        }
        runAfterLayout(() -> refreshLayers());
    }

    /**
     * Skips until a layout has produced a nonzero content size, then redoes the layout from the
     * stored content width and height.
     */
    public void reapplyLayout() {
        int width = this.contentWidth;
        if (width != 0 && this.contentHeight != 0) {
            updateLayout(width, this.contentHeight, 0.0f, 0.0f);
            requestRedraw();
        }
    }

    /**
     * shiftX and shiftY are clamped to at most 0 and subtracted from the padding, so only negative
     * values shift the layers further. Padding 12 with shiftX of -4 gives an x offset of 16.
     */
    public void updateLayout(int width, int height, float shiftX, float shiftY) {
        float clampedShiftX;
        float clampedShiftY;
        if (shiftX > 0.0f) {
            clampedShiftX = 0.0f;
        } else {
            clampedShiftX = shiftX;
        }
        if (shiftY > 0.0f) {
            clampedShiftY = 0.0f;
        } else {
            clampedShiftY = shiftY;
        }
        int innerWidth = (width - this.mPaddingLeft) - this.mPaddingRight;
        int innerHeight = (height - this.mPaddingTop) - this.mPaddingBottom;
        // Radius is half the smaller side minus the larger of left and top padding: 300 by 200
        // with paddings 10 and 20 gives 100 - 20 = 80.
        float radius = (Math.min(width, height) / 2.0f) - Math.max(this.mPaddingLeft, this.mPaddingTop);
        com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[onSizeChanged]  w:" + width + " h:" + height + "mPaddingLeft:" + this.mPaddingLeft + ", mPaddingRight:" + this.mPaddingRight + ", mPaddingTop:" + this.mPaddingTop + ", mPaddingBottom:" + this.mPaddingBottom + ", radius:" + radius);
        this.contentWidth = innerWidth;
        this.contentHeight = innerHeight;
        // Contour mode 0 clips everything to a circle; mode 1 instead shifts every layer by the
        // padding plus any negative shift.
        if (this.contourMode == 0) {
            setClipPath(createCirclePath(innerWidth, innerHeight, radius));
        }
        if (this.contourMode == 1) {
            MeshGradientLayer layer1 = this.layer_1;
            if (layer1 != null) {
                layer1.getLayer().setOffset(this.mPaddingLeft - clampedShiftX, this.mPaddingTop - clampedShiftY);
            }
            MeshGradientLayer layer2 = this.layer_2;
            if (layer2 != null) {
                layer2.getLayer().setOffset(this.mPaddingLeft - clampedShiftX, this.mPaddingTop - clampedShiftY);
            }
            com.vivo.handoff.core.drawable.layer.BaseLayer strokeLayer = this.strokeDrawable;
            if (strokeLayer != null) {
                strokeLayer.setOffset(this.mPaddingLeft - clampedShiftX, this.mPaddingTop - clampedShiftY);
            }
            com.vivo.handoff.core.drawable.layer.BaseLayer glowLayer = this.glowDrawable;
            if (glowLayer != null) {
                glowLayer.setOffset(this.mPaddingLeft - clampedShiftX, this.mPaddingTop - clampedShiftY);
            }
        }
        // Reapplying the current angle pushes it into the resized layers and, for contour mode 1,
        // creates the edge flow on the first call.
        setRotateAngle2(this.angle);
    }
}
