package com.vivo.handoff.core.animation;

import android.view.animation.Interpolator;

/**
 * A cubic Bezier timing curve through (0,0), (x1,y1), (x2,y2) and (1,1), played over duration
 * seconds. The curve's x is solved for the time by bisection to the set precision.
 */
public class BezierInterpolator implements Interpolator {
    private final float mX1;
    private final float mY1;
    private final float mX2;
    private final float mY2;
    private final float mDurationSeconds;
    private float mPrecision = 0.001f;

    public BezierInterpolator(float x1, float y1, float x2, float y2, float durationSeconds) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
        mDurationSeconds = durationSeconds;
    }

    public void setPrecision(float precision) {
        mPrecision = precision;
    }

    /** Duration in ms. */
    public long getDuration() {
        return Math.round(mDurationSeconds * 1000);
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float input) {
        float lo = 0f;
        float hi = 1f;
        float t = input;
        while (hi - lo > mPrecision) {
            t = (lo + hi) / 2;
            if (bezier(t, mX1, mX2) < input) {
                lo = t;
            } else {
                hi = t;
            }
        }
        return bezier(t, mY1, mY2);
    }
}
