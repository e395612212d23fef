/*
 * Reads the system animator duration scale from global settings through a ContentResolver. A
 * static default of 1.0 is kept, and a test-only setter can replace it.
 */
package com.torviria.widget.components.progressindicator;

import android.content.ContentResolver;
import android.provider.Settings;

import androidx.annotation.RestrictTo;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

/**
 * A wrapper of {@link Settings.Global#ANIMATOR_DURATION_SCALE}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AnimatorDurationScaleProvider {

    private static float defaultSystemAnimatorDurationScale = 1.0f;

    /**
     * Wrapper of {@code Settings.Global.getFloat(ANIMATOR_DURATION_SCALE)}.
     */
    public float getSystemAnimatorDurationScale(@NonNull ContentResolver contentResolver) {
        // When no value is stored, getFloat returns the 1.0 fallback; a stored 0 means the user
        // has turned animations off.
        return Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
    }

    @VisibleForTesting
    public static void setDefaultSystemAnimatorDurationScale(float defaultSystemAnimatorDurationScale) {
        AnimatorDurationScaleProvider.defaultSystemAnimatorDurationScale = defaultSystemAnimatorDurationScale;
    }
}
