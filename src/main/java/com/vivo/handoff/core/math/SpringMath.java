package com.vivo.handoff.core.math;

/** Spring constants for a unit mass: tension is the stiffness, friction the damping coefficient. */
public class SpringMath {
    public static double stiffnessToTension(float stiffness) {
        return stiffness;
    }

    /** Damping coefficient 2 * ratio * sqrt(tension); ratio 1 is critical damping. */
    public static double dampingRatioToFriction(float dampingRatio, float tension) {
        return 2.0 * dampingRatio * Math.sqrt(tension);
    }
}
