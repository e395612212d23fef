package com.vivo.obvezo.util;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * ArgumentChecks
 */
public class ArgumentChecks {

    /**
     * Private constructor: this class only holds static checks and is never instantiated.
     */
    private ArgumentChecks() {

    }

    /**
     * Verifies that a number is non-negative int.
     */
    public static @IntRange(from = 0) int requireNonNegative(int number) {
        // Zero passes; only values below zero are rejected.
        if (number < 0) {
            // Thrown with no message; use the overload that takes a message when the caller needs
            // one in logs.
            throw new IllegalArgumentException();
        }
        return number;
    }

    /**
     * Verifies that a number is non-negative int.
     */
    public static @IntRange(from = 0) int requireNonNegative(int number,
                                                              @Nullable String errorMessage) {
        if (number < 0) {
            // A null errorMessage is allowed and gives an exception with no message.
            throw new IllegalArgumentException(errorMessage);
        }
        return number;
    }

    /**
     * Verifies that a provided value is not null.
     */
    public static @NonNull <T> T requireNonNull(@Nullable final T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * Verifies that a provided filed is not null.
     */
    public static @NonNull <T> T requireNonNull(@Nullable final T value,
                                                   final @NonNull Object errorMessage) {
        if (value == null) {
            // String.valueOf lets any object serve as the message and turns a null into "null"
            // instead of failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return value;
    }

    /**
     * Verifies that a provided filed is correct.
     */
    public static void checkArgument(final boolean result) {
        if (!result) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Verifies that a provided error event is correct.
     */
    public static void checkArgument(boolean result,
                                                final @NonNull Object errorMessage) {
        if (!result) {
            // The message is built only after the check fails, so passing an object keeps the
            // passing path cheap.
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures the truth of an expression involving the state.
     *
     * @throws IllegalStateException if the result is false
     */
    public static void checkState(final boolean result,
                                             final @Nullable String errorMessage) {
        if (!result) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Ensures the condition.
     *
     * @throws IllegalStateException if the expression is false
     */
    public static void checkCondition(final boolean result) {
        // Same as checkState with no message, so it throws IllegalStateException rather than
        // IllegalArgumentException.
        checkState(result, null);
    }

    /**
     * Checks the wether the value is in the range [min,max]
     */
    public static int checkInRange(
            final int value, final int min, final int max, final @NonNull String name) {
        // Both bounds are inclusive: with min 1 and max 10, both 1 and 10 pass, while 0 and 11
        // throw.
        if (value < min) {
            // Locale.US keeps the numbers in ASCII digits whatever the device locale.
            throw new IllegalArgumentException(
                    String.format(Locale.US, "%s is out of range of [%d, %d] (too low)", name, min, max));
        } else if (value > max) {
            throw new IllegalArgumentException(
                    String.format(Locale.US, "%s is out of range of [%d, %d] (too high)", name, min, max));
        }
        return value;
    }
}
