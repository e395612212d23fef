/*
 * A small platform progress bar, built with the small style and switched to indeterminate mode so
 * it spins without a value.
 */
package com.torviria.widget.components.progress;

import android.content.Context;
import android.widget.ProgressBar;

/** The kit's small indeterminate loading circle. */
public class VProgressBar extends ProgressBar {
    public VProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleSmall);
        setIndeterminate(true);
    }
}
