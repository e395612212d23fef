package com.vivo.handoff.core.fontsymbol;

/** Holder of a font symbol's drawing state, handed to its parameters (SymbolParams). */
public class SymbolState {
}
