package com.torviria.widget.components.progressindicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

import com.torviria.core.utils.VDisplayUtils;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.graphics.ColorAlphaUtils;

final class CircularDrawingDelegate extends DrawingDelegate {
    private float displayedTrackThickness;
    private float displayedCornerRadius;
    private float adjustedRadius;
    private int arcDirectionFactor = 1;
    private int sweepGradientColor = 0;
    private SweepGradient linearGradient;

    public CircularDrawingDelegate(@NonNull BaseProgressIndicatorSpec spec) {
        super(spec);
    }

    @Override
    public void adjustCanvas(
            @NonNull Canvas canvas, @FloatRange(from = 0.0f, to = 1.0f) float trackThicknessFraction) {
        // Moves the origin to the circle centre. Example: size 40, inset 4 gives translate 24 and
        // a 48×48 clip, which matches getSize().
        float translateDist = spec.indicatorSize / 2f + spec.indicatorInset;
        canvas.translate(translateDist, translateDist);
        // Rotate so that the drawing starts at the top of the circle.
        canvas.rotate(-90);
        // To draw an arc, clip the canvas to the square bounds enclosing the circular track.
        canvas.clipRect(
                -translateDist,
                -translateDist,
                translateDist,
                translateDist);
        // After the -90 rotation, angle 0 is at the top and positive angles run clockwise.
        // Direction 0 keeps clockwise, and RTL flips it.
        arcDirectionFactor = spec.vindicatorDirectionCircular == 0 ? 1 : -1;

        if (VDisplayUtils.isRtl()) {
            arcDirectionFactor *= -1;
        }
        // Scale the displayed thickness and corner radius by the given fraction.
        displayedTrackThickness = spec.trackThickness * trackThicknessFraction;
        displayedCornerRadius = spec.trackCornerRadius * trackThicknessFraction;

        // The stroke is centred on the radius. Example: size 40, thickness 4 gives radius 18, with
        // the outer edge at 20.
        adjustedRadius = (spec.indicatorSize - spec.trackThickness) / 2f;
        if ((drawable.isShowing() && spec.showAnimationBehavior == 2)
                || (drawable.isHiding() && spec.hideAnimationBehavior == 1)) {
            // This keeps the outer edge fixed at size/2. Example: size 40, thickness 4, fraction
            // 0.5 gives radius 19, width 2, span 18..20.
            adjustedRadius += spec.trackThickness * (1 - trackThicknessFraction) / 2;
        } else if ((drawable.isShowing() && spec.showAnimationBehavior == 1)
                || (drawable.isHiding() && spec.hideAnimationBehavior == 2)) {
            // This keeps the inner edge fixed at size/2 − thickness. With the same numbers, radius
            // 17 spans 16..18.
            adjustedRadius -= spec.trackThickness * (1 - trackThicknessFraction) / 2;
        }
    }

    @Override
    void fillTrack(@NonNull Canvas canvas, @NonNull Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setColor(spec.trackColor);
        // To draw an arc in the center of the track bound, the real radius of the drawing arc
        // should be deducted by the half of the track thickness.
        paint.setStrokeWidth(displayedTrackThickness);
        // The shared paint may still hold the sweep gradient from fillIndicator, so it is cleared
        // to draw a flat track.
        paint.setShader(null);
        canvas.drawArc(
                new RectF(
                        -adjustedRadius,
                        -adjustedRadius,
                        adjustedRadius,
                        adjustedRadius),
                0,
                360,
                false,
                paint);
    }

    @Override
    public int getPreferredWidth() {
        return getSize();
    }

    @Override
    public int getPreferredHeight() {
        return getSize();
    }

    @Override
    void fillIndicator(@NonNull Canvas canvas, @NonNull Paint paint, @FloatRange(from = 0.0f, to = 1.0f) float startFraction, @FloatRange(from = 0.0f, to = 1.0f) float endFraction, @ColorInt int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(displayedTrackThickness);

        // Fractions of 2 or more select a full-ring mode, rotated by startFraction − 2 turns.
        // Example: 2.25 rotates 90°.
        if (startFraction >= 2.0F && endFraction >= 2.0F) {
            // Rotate the canvas to the indicator head position.
            canvas.rotate(360.0f * (startFraction - 2.0f) * arcDirectionFactor);
            if (displayedCornerRadius > 0 && Math.abs(360f) <= 360f) {
                // Drawing a rounded rectangle at the head of the active track indicator.
                paint.setStyle(Paint.Style.FILL);
                // The head cap is solid colour, not gradient.
                paint.setShader(null);
                drawRoundedEnd(canvas, paint, displayedTrackThickness, displayedCornerRadius, 360f);
            }
            // Draw active track arc.
            RectF clipBound = new RectF(-adjustedRadius, -adjustedRadius, adjustedRadius, adjustedRadius);
            paint.setStyle(Paint.Style.STROKE);
            // The ring fades from transparent at 45° to opaque at 315°, ending at the head drawn
            // at 0°.
            paint.setShader(getSweepGradientByColor(color, clipBound));
            canvas.drawArc(clipBound, 0, 360f, false, paint);
        } else {
            float sweepAngle;
            float startAngle = 360.0f * startFraction * arcDirectionFactor;
            // In RTL Layout, we draw CCW but still start at the end of the track,
            // so we need to mirror the angle in order to cause our animation hit the right position
            if (endFraction >= startFraction) {
                sweepAngle = 360.0f * (endFraction - startFraction) * arcDirectionFactor;
            } else {
                // Here the arc wraps past the start. Example: start 0.9, end 0.1 gives (0.1 + 1 −
                // 0.9) × 360 = 72°.
                sweepAngle = 360.0f * (endFraction + 1.0f - startFraction) * arcDirectionFactor;
            }
            // Draw active track arc.
            RectF clipBound = new RectF(-adjustedRadius, -adjustedRadius, adjustedRadius, adjustedRadius);
            canvas.drawArc(
                    clipBound,
                    startAngle,
                    sweepAngle,
                    false,
                    paint);
            // Caps are drawn only on a partial arc, because a full ring has no ends.
            if (displayedCornerRadius > 0 && Math.abs(sweepAngle) < 360f) {
                // Drawing rounded rectangles on each end of the active track indicator.
                paint.setStyle(Paint.Style.FILL);
                drawRoundedEnd(canvas, paint, displayedTrackThickness, displayedCornerRadius, startAngle);
                drawRoundedEnd(canvas, paint, displayedTrackThickness, displayedCornerRadius, startAngle + sweepAngle);
            }
        }
    }

    public SweepGradient getSweepGradientByColor(int color, RectF clipBound) {
        // The cache is keyed by colour alone. The bound is always centred on the origin, so the
        // centre never changes.
        if (color != sweepGradientColor || linearGradient == null) {
            // Seven colours pair with seven positions. SweepGradient requires the two arrays to
            // have equal length.
            int[] mColors = new int[]{ColorAlphaUtils.setAlpha(color, 0), ColorAlphaUtils.setAlpha(color, 10),
                    ColorAlphaUtils.setAlpha(color, 50), ColorAlphaUtils.setAlpha(color, 150),
                    ColorAlphaUtils.setAlpha(color, 200), ColorAlphaUtils.setAlpha(color, 255), color};
            sweepGradientColor = color;
            linearGradient = new SweepGradient(clipBound.centerX(), clipBound.centerY(), mColors,
                    new float[]{0.125f, 0.2f, 0.25f, 0.375f, 0.5f, 0.875f, 1.0f});
        }
        return linearGradient;
    }

    private void drawRoundedEnd(
            Canvas canvas, Paint paint, float width, float height, float rotationDegreesClockwise) {
        canvas.save();
        // Turns the canvas to the arc end so the cap can be drawn on the x axis, centred on the
        // track radius.
        canvas.rotate(rotationDegreesClockwise);
        canvas.drawRoundRect(
                new RectF(
                        adjustedRadius - (width / 2),
                        height,
                        (width / 2) + adjustedRadius,
                        -height),
                height,
                height,
                paint);
        canvas.restore();
    }

    private int getSize() {
        // Example: size 40, inset 4 gives 48.
        return spec.indicatorSize + spec.indicatorInset * 2;
    }
}
