package com.vivo.handoff.core.t3;

/** Holder of a font symbol's drawing state, handed to its parameters (i). */
public class g {
}
