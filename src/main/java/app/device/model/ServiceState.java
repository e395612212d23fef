package app.device.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept only in source, but the int constants still compile into callers.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ServiceState {

    /**
     * An indicator of an unknown state.
     */
    int STATE_UNKNOWN = 0;

    int STATE_IDLE = 1;

    int STATE_RUNNING = 2;

    int STATE_STOPPED = 3;

    /**
     * An indicator of an error state.
     */
    int STATE_ERROR = 4;
}
