/*
 * Runs the scroll animation of one view on two independent axes. A caller starts an axis with
 * fling or one of the springBack methods, then calls computeScrollOffset on each frame and reads
 * getCurrX and getCurrY until it returns false. Each springBack method starts one axis and
 * finishes the other, so at most one axis springs at a time. The clamp setters take effect when
 * the next spring starts; the thresholds are also checked on every update of a running animation.
 */
package com.vivo.handoff.core.spring;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * Scroller of NestedScrollLayout. Per axis it runs either a fling (velocity decaying
 * exponentially, clamped to the given bounds) or a damped spring (unit mass, force
 * -tension * (x - end) - friction * v) that brings an over-scrolled content back to its rest
 * position. A spring settles once both its distance from the end and its velocity fall under the
 * thresholds. Positions are in px, velocities in px/s.
 */
public class SpringOverScroller {
    private static final double DEFAULT_TENSION = 200;
    /**
     * Twice the square root of the tension is critical damping for unit mass: about 28.28, which
     * returns without overshoot.
     */
    private static final double DEFAULT_FRICTION = 2 * Math.sqrt(DEFAULT_TENSION);
    private static final double PAGER_TENSION = 300;
    /**
     * 0.9 of critical damping, about 31.18 against tension 300, so a pager spring overshoots its
     * end slightly before it settles.
     */
    private static final double PAGER_FRICTION = 2 * 0.9 * Math.sqrt(PAGER_TENSION);
    private static final double DEFAULT_DISPLACEMENT_THRESHOLD = 0.5;
    private static final double DEFAULT_VELOCITY_THRESHOLD = 5;
    /** Decay rate of a fling per second. */
    private static final double FLING_DECAY = 4.0;
    /**
     * Springs are integrated in 1 ms steps, velocity first and then position from the new
     * velocity.
     */
    private static final double STEP = 0.001;

    private final Axis mX = new Axis();
    private final Axis mY = new Axis();
    /**
     * Used only by the viewPagerSpringBack methods; setSpringConfig changes them.
     */
    private double mTension = PAGER_TENSION;
    private double mFriction = PAGER_FRICTION;
    private double mDisplacementThreshold = DEFAULT_DISPLACEMENT_THRESHOLD;
    private double mVelocityThreshold = DEFAULT_VELOCITY_THRESHOLD;
    /**
     * MAX_VALUE leaves starts unclamped until setSpringDisplacement or setSpringVelocityLimit is
     * called.
     */
    private double mMaxStartDisplacement = Double.MAX_VALUE;
    private double mMaxStartVelocity = Double.MAX_VALUE;
    private boolean mOverScrollDamping = true;

    public SpringOverScroller(Context context) {
    }

    public void setOverScrollDampingEnabled(boolean enabled) {
        mOverScrollDamping = enabled;
    }

    /** Tension and friction of the pager spring. */
    public void setSpringConfig(double tension, double friction) {
        mTension = tension;
        mFriction = friction;
    }

    /** A spring never starts further than max from its end. */
    public void setSpringDisplacement(double min, double max) {
        // The limit is symmetric: min -300 and max 100 give 300, so a spring starting 500 px from
        // its end starts 300 px from it.
        mMaxStartDisplacement = Math.max(Math.abs(min), Math.abs(max));
    }

    /** A spring never starts faster than startVelocity * unit. */
    public void setSpringVelocityLimit(double startVelocity, double unit) {
        // For example, 2 and 1000 limit a spring's starting velocity to ±2000 px/s.
        mMaxStartVelocity = Math.abs(startVelocity * unit);
    }

    public void setDisplacementThreshold(double threshold) {
        mDisplacementThreshold = threshold;
    }

    public void resetDisplacementThreshold() {
        mDisplacementThreshold = DEFAULT_DISPLACEMENT_THRESHOLD;
    }

    public void setVelocityThreshold(double threshold) {
        mVelocityThreshold = threshold;
    }

    public void resetVelocityThreshold() {
        mVelocityThreshold = DEFAULT_VELOCITY_THRESHOLD;
    }

    /**
     * An axis started with velocity 0 is finished at once and stays at its start.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        mX.fling(startX, velocityX, minX, maxX);
        mY.fling(startY, velocityY, minY, maxY);
    }

    public void springBackX(int start, int end, int velocity) {
        mX.spring(start, end, velocity, DEFAULT_TENSION, DEFAULT_FRICTION);
        // Finishing the other axis stops its motion; if it was springing, it jumps to its end.
        mY.finish();
    }

    public void springBackY(int start, int end, int velocity) {
        mY.spring(start, end, velocity, DEFAULT_TENSION, DEFAULT_FRICTION);
        mX.finish();
    }

    /** The rebound after a fling ran into an edge: softer while over-scroll damping is on. */
    public void overScrollSpringBackX(int start, int end, int velocity) {
        mX.spring(start, end, velocity, DEFAULT_TENSION, overScrollFriction());
        mY.finish();
    }

    public void overScrollSpringBackY(int start, int end, int velocity) {
        mY.spring(start, end, velocity, DEFAULT_TENSION, overScrollFriction());
        mX.finish();
    }

    public void flingSnapSpringBackX(int start, int end, int velocity) {
        overScrollSpringBackX(start, end, velocity);
    }

    public void flingSnapSpringBackY(int start, int end, int velocity) {
        overScrollSpringBackY(start, end, velocity);
    }

    public void viewPagerSpringBackX(int start, int end, int velocity) {
        mX.spring(start, end, velocity, mTension, mFriction);
        mY.finish();
    }

    public void viewPagerSpringBackY(int start, int end, int velocity) {
        mY.spring(start, end, velocity, mTension, mFriction);
        mX.finish();
    }

    private double overScrollFriction() {
        // With damping on, the rebound is critically damped (about 28.28); with it off, friction
        // is about 19.80, so the content overshoots the end before it settles.
        return mOverScrollDamping ? DEFAULT_FRICTION : DEFAULT_FRICTION * 0.7;
    }

    /** Advances both axes to now; false once both are at rest. */
    public boolean computeScrollOffset() {
        // Once both axes are finished this returns false without touching them, which tells the
        // caller to stop requesting frames.
        if (isFinished()) {
            return false;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        mX.update(now);
        mY.update(now);
        return true;
    }

    public boolean isFinished() {
        return mX.mFinished && mY.mFinished;
    }

    public void abortAnimation() {
        mX.finish();
        mY.finish();
    }

    public int getCurrX() {
        // Positions are kept as doubles and rounded only here: 12.5 reads as 13, -12.5 as -12.
        return (int) Math.round(mX.mPos);
    }

    public int getCurrY() {
        return (int) Math.round(mY.mPos);
    }

    public float getCurrVelocityX() {
        return (float) mX.mVel;
    }

    public float getCurrVelocityY() {
        return (float) mY.mVel;
    }

    private final class Axis {
        boolean mFinished = true;
        boolean mSpring;
        double mPos;
        double mVel;
        double mEnd;
        double mMin;
        double mMax;
        double mTension;
        double mFriction;
        long mLastTime;

        void fling(int start, int velocity, int min, int max) {
            mSpring = false;
            mPos = start;
            mVel = velocity;
            mMin = min;
            mMax = max;
            mLastTime = AnimationUtils.currentAnimationTimeMillis();
            mFinished = velocity == 0;
        }

        void spring(int start, int end, int velocity, double tension, double friction) {
            mSpring = true;
            // The start is clamped around the end: start 900, end 0 and a limit of 300 start the
            // spring at 300.
            double d = Math.max(-mMaxStartDisplacement, Math.min(mMaxStartDisplacement, start - end));
            mPos = end + d;
            mEnd = end;
            mVel = Math.max(-mMaxStartVelocity, Math.min(mMaxStartVelocity, velocity));
            mTension = tension;
            mFriction = friction;
            mLastTime = AnimationUtils.currentAnimationTimeMillis();
            // A spring that starts within both thresholds snaps to its end and never runs.
            mFinished = atRest();
            if (mFinished) {
                mPos = end;
                mVel = 0;
            }
        }

        void finish() {
            // Only an unfinished spring jumps to its end; a fling keeps the position it had
            // reached.
            if (mSpring && !mFinished) {
                mPos = mEnd;
            }
            mVel = 0;
            mFinished = true;
        }

        boolean atRest() {
            return Math.abs(mPos - mEnd) < mDisplacementThreshold && Math.abs(mVel) < mVelocityThreshold;
        }

        void update(long now) {
            if (mFinished) {
                return;
            }
            // Capped at 64 ms, so after a long pause between frames the motion advances by at most
            // 64 ms, about 64 integration steps.
            double dt = Math.min(0.064, (now - mLastTime) / 1000.0);
            mLastTime = now;
            if (mSpring) {
                for (double t = 0; t < dt; t += STEP) {
                    double a = -mTension * (mPos - mEnd) - mFriction * mVel;
                    mVel += a * STEP;
                    mPos += mVel * STEP;
                }
                if (atRest()) {
                    mPos = mEnd;
                    mVel = 0;
                    mFinished = true;
                }
            } else {
                // Closed form of velocity decaying as e^(-4t): at 4000 px/s and a 16 ms frame,
                // decay is about 0.938, position advances about 62 px and velocity falls to about
                // 3752.
                double decay = Math.exp(-FLING_DECAY * dt);
                mPos += mVel * (1 - decay) / FLING_DECAY;
                mVel *= decay;
                // Stops only when moving outward at or past a bound, and clamps the position to
                // it; the velocity is kept, so getCurrVelocityX and getCurrVelocityY report the
                // speed at the edge.
                if ((mPos <= mMin && mVel < 0) || (mPos >= mMax && mVel > 0)) {
                    mPos = Math.max(mMin, Math.min(mMax, mPos));
                    mFinished = true;
                }
                // Inside the bounds, a fling ends once its speed falls below the velocity
                // threshold (5 px/s by default).
                if (Math.abs(mVel) < mVelocityThreshold) {
                    mVel = 0;
                    mFinished = true;
                }
            }
        }
    }
}
