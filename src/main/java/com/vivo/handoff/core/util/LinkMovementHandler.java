package com.vivo.handoff.core.util;

import android.text.method.LinkMovementMethod;

/**
 * The movement method that makes the clickable spans of a settings text react to taps.
 */
public class LinkMovementHandler extends LinkMovementMethod {
}
