package com.vivo.handoff.core.t3;

/** Base of font-symbol parameters; keeps the state holder they were made with. */
public class i {
    protected final g state;

    public i(g state) {
        this.state = state;
    }
}
