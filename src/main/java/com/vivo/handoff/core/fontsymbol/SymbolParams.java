package com.vivo.handoff.core.fontsymbol;

/** Base of font-symbol parameters; keeps the state holder they were made with. */
public class SymbolParams {
    protected final SymbolState state;

    public SymbolParams(SymbolState state) {
        this.state = state;
    }
}
