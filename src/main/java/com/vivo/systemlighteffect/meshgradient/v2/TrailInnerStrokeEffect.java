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

/**
 * Light effect with up to three parts around the view outline: an angle-shaded stroke, an edge
 * glow and two mesh gradient layers. Each part is built only when its mode in configure is
 * nonzero. All of them turn toward a light source or a sensor angle.
 */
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
    private float pendingAngle;
    private boolean isAnimating;
    private float travel;
    private boolean nightMode;
    private final PathInterpolator easeInterpolator;
    private final com.vivo.handoff.core.sensor.SensorAngleManager.AngleListener angleListener;
    private final View.OnAttachStateChangeListener attachListener;
    private float strokeWidth;

    /**
     * Returns the direction from the view to the light in screen degrees, in [0, 360). 0 points up
     * and angles grow clockwise: light above gives 0, right 90, below 180, left 270.
     */
    private float calculateAngle(PointF pointF, PointF pointF2) {
        // x goes first and y is negated because screen y grows downward, which puts 0 at the top
        // instead of on the x axis.
        float atan2 = (float) Math.toDegrees((float) Math.atan2(pointF.x - pointF2.x, -(pointF.y - pointF2.y)));
        if (atan2 < 0.0f) {
            atan2 += 360.0f;
        }
        return atan2;
    }

    /**
     * A distance equal to the limit counts as out of range. travel defaults to 800 and is set
     * through setMaxDistance.
     */
    private boolean isOutOfRange(PointF pointF, PointF pointF2) {
        float b10 = com.vivo.handoff.core.graphics.GeometryUtils.distance(pointF2.x, pointF2.y, pointF.x, pointF.y);
        if (b10 >= this.travel) {
            com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "lightSourcePosition:" + pointF + " currentViewPosition:" + pointF2 + " distance:" + b10 + " mMaxDistance:" + this.travel);
            return true;
        }
        return false;
    }

    private ValueAnimator createRotateAnimator(final View view, final boolean z, final float f10, int i10, TimeInterpolator timeInterpolator) {
        ValueAnimator ofFloat;
        if (z) {
            ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        } else {
            ofFloat = ValueAnimator.ofFloat(1.0f, 0.0f);
        }
        ofFloat.setDuration(i10);
        ofFloat.setInterpolator(timeInterpolator);
        ofFloat.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                float f11;
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                float f12 = TrailInnerStrokeEffect.this.angle;
                float f13 = f10;
                // The reverse pass runs from the angle recorded before the forward pass toward the
                // current angle. When f10 holds a queued sensor angle it runs toward f10 instead,
                // and f10 is fixed when the animator is built.
                if (!z) {
                    f12 = TrailInnerStrokeEffect.this.animStartAngle;
                    f13 = TrailInnerStrokeEffect.this.angle;
                    float f14 = f10;
                    // Only strictly positive values count as queued. -1 means none, so a queued
                    // reading of exactly 0 is treated as none too.
                    if (f14 > 0.0f) {
                        f13 = f14;
                    }
                }
                // In highlight mode 2 vibrancy is reapplied on every frame, off during the forward
                // pass and on during the reverse pass.
                if (TrailInnerStrokeEffect.this.highlightMode == 2) {
                    TrailInnerStrokeEffect.this.updateVibrancy(view, !z);
                }
                // The difference is folded so its size never exceeds 180. From 350 to 10 the raw
                // difference is -340, which folds to 20, and 350 + 20 normalizes to 10.
                float f15 = f13 - f12;
                if (f15 > 180.0f) {
                    f15 -= 360.0f;
                } else if (f15 < -180.0f) {
                    f15 += 360.0f;
                }
                TrailInnerStrokeEffect trailInnerStrokeEffect = TrailInnerStrokeEffect.this;
                boolean z10 = z;
                float f16 = f12;
                float f17 = f15 * floatValue;
                if (z10) {
                    f11 = f16 + f17;
                } else {
                    f11 = f16 + f17;
                }
                trailInnerStrokeEffect.angle = f11;
                TrailInnerStrokeEffect trailInnerStrokeEffect2 = TrailInnerStrokeEffect.this;
                trailInnerStrokeEffect2.angle = trailInnerStrokeEffect2.normalizeAngle(trailInnerStrokeEffect2.angle);
                TrailInnerStrokeEffect trailInnerStrokeEffect3 = TrailInnerStrokeEffect.this;
                trailInnerStrokeEffect3.setRotateAngle2(trailInnerStrokeEffect3.angle);
            }
        });
        return ofFloat;
    }

    /**
     * Java % keeps the sign of the dividend, so negative results need the extra 360: -30 becomes
     * 330 and 720 becomes 0.
     */
    private float normalizeAngle(float f10) {
        float f11 = f10 % 360.0f;
        if (f11 < 0.0f) {
            f11 += 360.0f;
        }
        return f11;
    }

    private void refreshLayers() {
        updateAngleShader();
        com.vivo.handoff.core.edge.EdgeGlowConfig config = this.edgeGlow;
        if (config != null) {
            updateGlowColor(config.getColor(), this.edgeGlow.getWidth());
        }
        updateMeshLayers();
    }

    private void onSensorAngleChanged(com.vivo.handoff.core.sensorevent.AngleEvent event) {
        float sensorAngle = event.getAngle();
        com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "onSensorAngleCallback(): " + hashCode() + ", angle=" + sensorAngle + "," + event);
        // While an animation runs, keep the latest sensor angle and apply it once the animation finishes
        if (this.isAnimating) {
            this.pendingAngle = sensorAngle;
        } else {
            // Clearing the queue stops a later animation end from overriding this newer angle.
            this.pendingAngle = -1.0f;
            setRotateAngle2(sensorAngle);
        }
    }

    private void createMeshGradients() {
        this.layer_1 = new MeshGradientLayer(this.mContext, toColorArray(getMeshColor(true)));
        addLayer(this.layer_1.getLayer());
        this.layer_2 = new MeshGradientLayer(this.mContext, toColorArray(getMeshColor(false)));
        addLayer(this.layer_2.getLayer());
    }

    private void applyRotateEdge(float f10, float f11) {
        // beginSection and endSection must stay paired on this thread; the redraw request falls
        // inside the traced section.
        Trace.beginSection("BorderHighLightEffect.rotateEdge");
        // The arc is the sum of both sides in degrees, passed to the layers as a fraction of a
        // full turn: 80 + 80 gives 160, set as 0.444.
        float arc = f10 + f11;
        com.vivo.handoff.core.util.LogUtils.i(LOG_TAG, "setRotateAngle(), arc=" + arc + ", rotateL=" + f10 + ", rotateR=" + f11);
        MeshGradientLayer eVar = this.layer_1;
        if (eVar != null) {
            eVar.setArc(arc / 360.0f);
        }
        MeshGradientLayer eVar2 = this.layer_2;
        if (eVar2 != null) {
            eVar2.setArc(arc / 360.0f);
        }
        requestRedraw();
        Trace.endSection();
    }

    /**
     * Type 0 colors the mesh layers, 1 the edge glow and 2 the stroke shader. Each applies only
     * when its mode was configured, and other types are ignored.
     */
    public void setColorByType(int i10, int i11) {
        if (i11 != 0) {
            if (i11 != 1) {
                if (i11 == 2 && this.strokeMode != 0) {
                    AngleGradientShader cVar = this.angleShader;
                    if (cVar != null) {
                        cVar.setColor(toColorArray(i10));
                    }
                }
            } else {
                com.vivo.handoff.core.edge.EdgeGlowConfig bVar = this.edgeGlow;
                if (bVar != null) {
                    bVar.setColor(i10);
                    updateGlowColor(this.edgeGlow.getColor(), this.edgeGlow.getWidth());
                }
            }
        } else if (this.blurMode != 0) {
            MeshGradientLayer eVar = this.layer_1;
            if (eVar != null) {
                eVar.setColor(toColorArray(i10));
            }
            MeshGradientLayer eVar2 = this.layer_2;
            if (eVar2 != null) {
                eVar2.setColor(toColorArray(i10));
            }
        }
    }

    /**
     * Type 0 offsets the mesh layers and type 1 the highlight shader. The layers are used without
     * a null check, relying on configure having built them for a nonzero mode.
     */
    public void setGradientOffset(float f10, int i10) {
        if (i10 != 0) {
            if (i10 != 1) {
                return;
            }
            if (this.glowMode != 0) {
                this.highlightShader.setOffset(f10);
                return;
            }
            return;
        }
        if (this.blurMode != 0) {
            this.layer_1.setOffset(f10);
            this.layer_2.setOffset(f10);
        }
    }

    public void setSaturation(float f10) {
        boolean z = false;
        // Only values above 1.02 count as boosted; the default of 1.02 itself does not.
        if (f10 > 1.02f) {
            z = true;
        }
        this.isSaturationBoosted = z;
        this.saturation = f10;
        MeshGradientLayer eVar = this.layer_1;
        if (eVar != null) {
            com.vivo.handoff.core.util.PaintUtils.applySaturation(eVar.getPaint(), this.isSaturationBoosted, this.saturation);
        }
        MeshGradientLayer eVar2 = this.layer_2;
        if (eVar2 != null) {
            com.vivo.handoff.core.util.PaintUtils.applySaturation(eVar2.getPaint(), this.isSaturationBoosted, this.saturation);
        }
    }

    private void updateVibrancy(View view, boolean z) {
        super.setVibrancy(z, getVibrancyLevel());
        Paint paint = this.strokePaint;
        if (paint != null) {
            applyVibrancy(view, paint);
        }
        Paint paint2 = this.glowPaint;
        if (paint2 != null) {
            applyVibrancy(view, paint2);
        }
        MeshGradientLayer eVar = this.layer_1;
        if (eVar != null) {
            applyVibrancy(view, eVar.getPaint());
        }
        MeshGradientLayer eVar2 = this.layer_2;
        if (eVar2 != null) {
            applyVibrancy(view, eVar2.getPaint());
        }
    }

    /**
     * A null context leaves registration and sensorEnabled unchanged.
     */
    public void enableSensorRotation(View view, boolean z) {
        com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "enableRotateEdgeBySensor(): " + hashCode() + "," + z);
        Context context = view.getContext();
        if (context == null) {
            com.vivo.handoff.core.util.LogUtils.e(LOG_TAG, "enableRotateEdgeBySensor(): context is null");
            return;
        }
        if (z) {
            com.vivo.handoff.core.sensor.SensorAngleManager.getInstance().register(context, this.angleListener);
            view.addOnAttachStateChangeListener(this.attachListener);
        } else {
            com.vivo.handoff.core.sensor.SensorAngleManager.getInstance().unregister(context, this.angleListener);
            view.removeOnAttachStateChangeListener(this.attachListener);
        }
        this.sensorEnabled = z;
    }

    private void applyVibrancy(View view, Paint paint) {
        // The vibrancy state held by the base class decides both the view-level call and the paint
        // flag.
        boolean v10 = isVibrancyEnabled();
        if (v10) {
            com.vivo.handoff.core.graphics.VibrancyUtils.enable(view, getVibrancyLevel(), 1, 2);
        } else {
            com.vivo.handoff.core.graphics.VibrancyUtils.disable(view, 1, 2);
        }
        if (paint != null) {
            // setVibrancyEffect is invoked by name through reflection because the standard Paint
            // class does not declare it.
            com.vivo.handoff.core.util.ReflectUtils.invokeMethod(paint, "setVibrancyEffect", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(isVibrancyEnabled())});
        }
    }

    public void drawEdgeHighlight(View view, final PointF pointF, PointF pointF2, int i10) {
        if (pointF == null) {
            com.vivo.handoff.core.util.LogUtils.e(LOG_TAG, "[drawEdgeGradientHighlight] lightSourcePosition is null");
            return;
        }
        if (pointF2 == null) {
            com.vivo.handoff.core.util.LogUtils.e(LOG_TAG, "[drawEdgeGradientHighlight] currentViewPosition is null");
            return;
        }
        // Both mesh layers exist only after configure ran with a nonzero blur mode.
        if (this.layer_1 != null && this.layer_2 != null) {
            com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[drawEdgeGradientHighlight] \u5149\u6e90\u5750\u6807 X:" + pointF.x + ",Y:" + pointF.y + ", \u5f53\u524dView\u7684\u5750\u6807 X:" + pointF2.x + ", Y:" + pointF2.y);
            Trace.beginSection("BorderHighLightEffect.calculateEdge");
            boolean isOutOfRange = isOutOfRange(pointF, pointF2);
            Trace.endSection();
            if (isOutOfRange) {
                com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[drawEdgeGradientHighlight] isOutOfRange END");
                return;
            }
            float calculateAngle = calculateAngle(pointF, pointF2);
            com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[drawEdgeGradientHighlight] " + calculateAngle);
            // Cancelling the previous set runs its cancel callback, which applies any queued
            // sensor angle before the new set starts.
            AnimatorSet animatorSet = this.animatorSet;
            if (animatorSet != null && animatorSet.isRunning()) {
                this.animatorSet.cancel();
            }
            this.animatorSet = new AnimatorSet();
            // Both animators are built on every call, even when the mode plays only one. The
            // reverse one takes pendingAngle as it stands now.
            ValueAnimator createRotateAnimator = createRotateAnimator(view, true, calculateAngle, 200, this.easeInterpolator);
            ValueAnimator createRotateAnimator2 = createRotateAnimator(view, false, this.pendingAngle, 250, new LinearInterpolator());
            com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[drawEdgeGradientHighlight] , startAngle:" + this.animStartAngle);
            // Mode 0 plays forward then reverse, mode 1 forward only, mode 2 reverse only; other
            // values start an empty set. Mode 2 keeps the animStartAngle recorded by an earlier
            // mode 0 or 1 call.
            if (i10 != 0) {
                if (i10 != 1) {
                    if (i10 == 2) {
                        this.animatorSet.play(createRotateAnimator2);
                    }
                } else {
                    this.animStartAngle = normalizeAngle(this.angle);
                    this.animatorSet.play(createRotateAnimator);
                }
            } else {
                this.animStartAngle = normalizeAngle(this.angle);
                this.animatorSet.play(createRotateAnimator).before(createRotateAnimator2);
            }
            this.animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(@NonNull Animator animator) {
                    if (i10 == 1) {
                        return;
                    }
                    TrailInnerStrokeEffect.this.isAnimating = false;
                    // -1 marks "nothing queued". The reset after use stops the same reading from
                    // being applied twice. Animator.cancel also reports end, and this reset turns
                    // that end callback into a no-op.
                    if (TrailInnerStrokeEffect.this.pendingAngle > 0.0f) {
                        TrailInnerStrokeEffect trailInnerStrokeEffect = TrailInnerStrokeEffect.this;
                        trailInnerStrokeEffect.setRotateAngle2(trailInnerStrokeEffect.pendingAngle);
                        TrailInnerStrokeEffect.this.pendingAngle = -1.0f;
                    }
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    if (i10 == 1) {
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

    public void setMaxDistance(float f10) {
        this.travel = f10;
    }

    public void setNightMode(boolean z) {
        this.nightMode = z;
        MeshGradientLayer eVar = this.layer_1;
        if (eVar != null) {
            eVar.setColor(toColorArray(getMeshColor(true)));
        }
        MeshGradientLayer eVar2 = this.layer_2;
        if (eVar2 != null) {
            eVar2.setColor(toColorArray(getMeshColor(false)));
        }
    }

    /**
     * Restores the values the constructor sets.
     */
    public void resetSaturation() {
        this.isSaturationBoosted = false;
        this.saturation = 1.02f;
        MeshGradientLayer eVar = this.layer_1;
        if (eVar != null) {
            com.vivo.handoff.core.util.PaintUtils.applySaturation(eVar.getPaint(), this.isSaturationBoosted, this.saturation);
        }
        MeshGradientLayer eVar2 = this.layer_2;
        if (eVar2 != null) {
            com.vivo.handoff.core.util.PaintUtils.applySaturation(eVar2.getPaint(), this.isSaturationBoosted, this.saturation);
        }
    }

    public void setAutoUpdate(boolean z) {
        this.updateOnSizeChange = z;
    }

    public void setHighlightMode(View view, int i10, int i11) {
        this.highlightMode = i11;
        super.setVibrancy(i11 != 0, i10);
        Paint paint = this.strokePaint;
        if (paint != null) {
            applyVibrancy(view, paint);
        }
        Paint paint2 = this.glowPaint;
        if (paint2 != null) {
            applyVibrancy(view, paint2);
        }
        MeshGradientLayer eVar = this.layer_1;
        if (eVar != null) {
            applyVibrancy(view, eVar.getPaint());
        }
        MeshGradientLayer eVar2 = this.layer_2;
        if (eVar2 != null) {
            applyVibrancy(view, eVar2.getPaint());
        }
    }

    public void setRotateAngle2(float f10) {
        this.angle = f10;
        AngleGradientShader cVar = this.angleShader;
        if (cVar != null) {
            cVar.setAngle(f10);
        }
        MeshGradientLayer eVar = this.layer_1;
        if (eVar != null) {
            eVar.setRotation(this.angle / 360.0f);
        }
        MeshGradientLayer eVar2 = this.layer_2;
        if (eVar2 != null) {
            // The second layer sits half a turn from the first: 292.5 degrees puts it at 112.5,
            // set as 0.3125.
            eVar2.setRotation(normalizeAngle(this.angle + 180.0f) / 360.0f);
        }
        // Only contour mode 1 with non-square content hands the angle to RotateEdgeFlow, which
        // reports edge rotations back through onRotateFlowUpdate. Every other case just redraws.
        if (this.contourMode != 1) {
            requestRedraw();
            return;
        }
        int i10 = this.contentWidth;
        int i11 = this.contentHeight;
        if (i10 == i11) {
            requestRedraw();
            return;
        }
        com.vivo.handoff.core.edge.RotateEdgeFlow fVar = this.rotateEdgeFlow;
        if (fVar == null) {
            // Built on first use with the content aspect ratio, e.g. 1080 by 540 gives 2.0. Later
            // calls only pass it the new angle.
            this.rotateEdgeFlow = new com.vivo.handoff.core.edge.RotateEdgeFlow(i10, i11, i10 / (i11 * 1.0f), this.angle,
                    (f11, f12) -> onRotateFlowUpdate(f11, f12));
        } else {
            fVar.setAngle(f10);
        }
    }

    /**
     * Type 0 sets the mesh border width and rebuilds the mesh layers; type 1 sets the glow width;
     * other types are ignored.
     */
    public void setStrokeScale(float f10, int i10) {
        com.vivo.handoff.core.edge.EdgeGlowConfig bVar;
        if (i10 != 0) {
            if (i10 == 1 && (bVar = this.edgeGlow) != null) {
                bVar.setWidth(f10);
                updateGlowColor(this.edgeGlow.getColor(), this.edgeGlow.getWidth());
                return;
            }
            return;
        }
        this.strokeWidth = f10;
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
        // Starting direction until a light source or sensor reading arrives.
        this.angle = 292.5f;
        // -1 marks "no queued sensor angle".
        this.pendingAngle = -1.0f;
        this.isAnimating = false;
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
        this.strokeWidth = com.vivo.handoff.core.util.DisplayUtils.dpToPx(context, 2.0f);
    }

    @Override
    public void onSizeChanged(int w10, int h10, int oldw, int oldh) {
        super.onSizeChanged(w10, h10, oldw, oldh);
        // The layout is recomputed only while auto update is on; otherwise reapplyLayout or
        // updateLayout must be called.
        if (this.updateOnSizeChange) {
            super.onSizeChanged(w10, h10, oldw, oldh);
            updateLayout(w10, h10, 0.0f, 0.0f);
        }
    }

    /**
     * The circle is centered in the content area, and its radius is capped at half the shorter
     * side so it stays inside the content bounds.
     */
    private Path createCirclePath(float f10, float f11, float f12) {
        Path path = new Path();
        path.addCircle(f10 / 2.0f, f11 / 2.0f, Math.min(f12, Math.min(f10, f11) / 2.0f), Path.Direction.CW);
        return path;
    }

    private int getMeshColor(boolean z) {
        if (z) {
            return this.nightMode ? 956301311 : 1442840575;
        }
        return this.nightMode ? 452984831 : 218103807;
    }

    private void initAngleShader() {
        AngleGradientShader cVar = new AngleGradientShader(this.mContext);
        this.angleShader = cVar;
        cVar.setFalloff(0.07f, 0.04f);
        this.angleShader.setColor(toColorArray(-526345));
        this.strokePaint.setShader(this.angleShader);
        com.vivo.handoff.core.drawable.layer.PathStrokeLayer mVar = new com.vivo.handoff.core.drawable.layer.PathStrokeLayer(this.strokePaint);
        this.strokeDrawable = mVar;
        addLayer(mVar);
    }

    /**
     * Glow modes 1, 2 and 3 each pick a color and a width in dp, and the shader color is then read
     * from that config.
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
        HighlightShader dVar = new HighlightShader(this.mContext);
        this.highlightShader = dVar;
        dVar.setOffset(0.1f);
        this.highlightShader.setIntensity(1.0f);
        this.highlightShader.setColor(toColorArray(this.edgeGlow.getColor()));
        this.glowPaint.setShader(this.highlightShader);
        com.vivo.handoff.core.drawable.layer.GlowLayer hVar = new com.vivo.handoff.core.drawable.layer.GlowLayer(this.glowPaint);
        this.glowDrawable = hVar;
        addLayer(hVar);
    }

    // Converts an ARGB color int into normalized {r, g, b, a} components
    private float[] toColorArray(int i10) {
        // E.g. 0x80FF0000 gives {1, 0, 0, 0.502}.
        return new float[]{((i10 >> 16) & 255) / 255.0f, ((i10 >> 8) & 255) / 255.0f, (i10 & 255) / 255.0f, ((i10 >> 24) & 255) / 255.0f};
    }

    /**
     * With stroke mode 0 the stroke layer and its shader were never built.
     */
    private void updateAngleShader() {
        if (this.strokeMode == 0) {
            return;
        }
        Path path = new Path();
        getOutlinePath(path, 0.0f);
        this.strokeDrawable.setPath(path);
        this.strokeDrawable.setSize(this.contentWidth, this.contentHeight);
        this.angleShader.setSize(this.contentWidth, this.contentHeight);
        this.angleShader.setAngle(this.angle);
    }

    private void updateGlowColor(int i10, float f10) {
        if (this.glowMode == 0) {
            return;
        }
        this.highlightShader.setColor(toColorArray(i10));
        com.vivo.handoff.core.drawable.BorderInfo border = createBorderInfo(f10, 1.0f, true);
        // When no outline is produced, the glow layer keeps its previous geometry.
        if (border.getOutline() != null) {
            this.glowDrawable.setOutline(border.getOutline());
            this.glowDrawable.setInset(border.getInset());
            this.glowDrawable.setRadius(border.getRadius());
        }
    }

    /**
     * With blur mode 0 the mesh layers were never built.
     */
    private void updateMeshLayers() {
        if (this.blurMode == 0) {
            return;
        }
        com.vivo.handoff.core.drawable.BorderInfo border = createBorderInfo(this.strokeWidth, 1.0f, true);
        this.layer_1.setBorder(border);
        this.layer_2.setBorder(border);
        this.layer_1.setSize(this.contentWidth, this.contentHeight);
        this.layer_2.setSize(this.contentWidth, this.contentHeight);
        // Arc uses the same fraction-of-a-turn units as applyRotateEdge: 0.44444445 is 160 degrees
        // and 0.25 is 90. Contour mode 1 leaves the arc to the rotating edge flow.
        int i10 = this.contourMode;
        if (i10 == 0) {
            this.layer_1.setArc(0.44444445f);
            this.layer_2.setArc(0.44444445f);
        } else if (i10 == 2) {
            this.layer_1.setArc(0.25f);
            this.layer_2.setArc(0.25f);
        }
        this.layer_1.update();
        this.layer_2.update();
    }

    /**
     * Continues only for contour mode 1 with non-square content, the same condition under which
     * setRotateAngle2 uses the flow.
     */
    private void onRotateFlowUpdate(float f10, float f11) {
        if (this.contourMode != 1 && this.contentWidth != this.contentHeight) {
            return;
        }
        if (this.contentWidth == this.contentHeight) {
            return;
        }
        applyRotateEdge(f10, f11);
    }

    /**
     * Every call constructs and adds new layers for each nonzero mode. Sizing waits for layout
     * because content width and height are unknown before it.
     */
    public void configure(int i10, int i11, int i12, int i13) {
        this.contourMode = i10;
        this.blurMode = i11;
        this.glowMode = i12;
        this.strokeMode = i13;
        if (i13 != 0) {
            initAngleShader();
        }
        if (i12 != 0) {
            initGlowEffect();
        }
        if (i11 != 0) {
            createMeshGradients();
        }
        runAfterLayout(() -> refreshLayers());
    }

    /**
     * Does nothing until a nonzero content size is known.
     */
    public void reapplyLayout() {
        int i10 = this.contentWidth;
        if (i10 != 0 && this.contentHeight != 0) {
            updateLayout(i10, this.contentHeight, 0.0f, 0.0f);
            requestRedraw();
        }
    }

    /**
     * f10 and f11 are clamped to at most 0 and subtracted from the padding, so only negative
     * values shift the layers further. Padding 12 with f10 of -4 gives an x offset of 16.
     */
    public void updateLayout(int i10, int i11, float f10, float f11) {
        float min;
        float min2;
        if (f10 > 0.0f) {
            min = 0.0f;
        } else {
            min = f10;
        }
        if (f11 > 0.0f) {
            min2 = 0.0f;
        } else {
            min2 = f11;
        }
        int i12 = (i10 - this.mPaddingLeft) - this.mPaddingRight;
        int i13 = (i11 - this.mPaddingTop) - this.mPaddingBottom;
        // E.g. 200 by 100 with left padding 10 and top padding 8 gives 50 - 10 = 40.
        float min3 = (Math.min(i10, i11) / 2.0f) - Math.max(this.mPaddingLeft, this.mPaddingTop);
        com.vivo.handoff.core.util.LogUtils.d(LOG_TAG, "[onSizeChanged]  w:" + i10 + " h:" + i11 + "mPaddingLeft:" + this.mPaddingLeft + ", mPaddingRight:" + this.mPaddingRight + ", mPaddingTop:" + this.mPaddingTop + ", mPaddingBottom:" + this.mPaddingBottom + ", radius:" + min3);
        this.contentWidth = i12;
        this.contentHeight = i13;
        // Contour mode 0 clips to a circle; mode 1 shifts each existing layer by the padding
        // instead.
        if (this.contourMode == 0) {
            setClipPath(createCirclePath(i12, i13, min3));
        }
        if (this.contourMode == 1) {
            MeshGradientLayer eVar = this.layer_1;
            if (eVar != null) {
                eVar.getLayer().setOffset(this.mPaddingLeft - min, this.mPaddingTop - min2);
            }
            MeshGradientLayer eVar2 = this.layer_2;
            if (eVar2 != null) {
                eVar2.getLayer().setOffset(this.mPaddingLeft - min, this.mPaddingTop - min2);
            }
            com.vivo.handoff.core.drawable.layer.BaseLayer mVar = this.strokeDrawable;
            if (mVar != null) {
                mVar.setOffset(this.mPaddingLeft - min, this.mPaddingTop - min2);
            }
            com.vivo.handoff.core.drawable.layer.BaseLayer hVar = this.glowDrawable;
            if (hVar != null) {
                hVar.setOffset(this.mPaddingLeft - min, this.mPaddingTop - min2);
            }
        }
        // Reapplies the current angle so the resized layers and shader pick it up.
        setRotateAngle2(this.angle);
    }
}
