package com.vivo.vcodeimpl.control;

/**
 * Defaults of the module control settings.
 */
public final class ControlConstants {
    /**
     * Config refresh period in hours (the "period" setting), accepted range (0, 720].
     */
    public static final int DEFAULT_INTERVAL_HOURS = 24;

    private ControlConstants() {
    }
}
