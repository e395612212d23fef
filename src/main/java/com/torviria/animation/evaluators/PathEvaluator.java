/*
 * Samples an android Path at a fraction of its measured length and returns the x coordinate, the y
 * coordinate or the tangent angle in degrees at that point. The last fraction and path are cached,
 * so asking for X, Y and ROTATION of the same sample measures the path only once.
 */
package com.torviria.animation.evaluators;

import android.graphics.Path;
import android.graphics.PathMeasure;

public class PathEvaluator {

    /**
     * Starts at -1 so the first call never matches the cache for any fraction in the usual 0 to 1
     * range.
     */
    private float lastFraction = -1F;
    private Path lastPath;

    private float[] position = {0, 0};
    private float rotation = 0F;

    private float valueFor(PathMode pathMode) {
        float result = 0;
        switch (pathMode) {
            case X:
                result = position[0];
                break;
            case Y:
                result = position[1];
                break;
            case ROTATION:
                result = rotation;
                break;
        }
        return result;
    }

    public float getValueAt(float fraction, PathMode pathMode, Path path) {
        // The path is compared by reference, so the same Path object asked again with the same
        // fraction returns the stored values without being measured again.
        if (fraction == lastFraction && path == lastPath) {
            return valueFor(pathMode);
        }
        float[] tan = {0, 0};
        PathMeasure pathMeasure = new PathMeasure(path, false);
        // forceClosed is false, so the length covers only the path as drawn. A fraction of 0.5 on a
        // length of 200 gives a distance of 100.
        float currDis = fraction * pathMeasure.getLength();
        pathMeasure.getPosTan(currDis, position, tan);
        // atan2 gives radians, converted here to degrees; a tangent of (0, 1) gives 90 and (-1, 0)
        // gives 180.
        rotation = (float) (Math.atan2(tan[1], tan[0]) * 180 / Math.PI);
        lastFraction = fraction;
        lastPath = path;
        return valueFor(pathMode);
    }

    public enum PathMode {
        X,
        Y,
        ROTATION;

        /**
         * Any int other than 1 or 2 maps to X, so 7 or -1 both give X.
         */
        public static PathMode from(int mode) {
            switch (mode) {
                case 0:
                default:
                    return X;
                case 1:
                    return Y;
                case 2:
                    return ROTATION;
            }
        }
    }
}
