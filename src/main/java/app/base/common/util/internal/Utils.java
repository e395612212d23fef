package app.base.common.util.internal;

/**
 * Holds no members; the private constructor keeps it from being instantiated.
 */
public final class Utils {
    private Utils() {
    }
}
