package com.vivo.handoff.core.p3;

/** Gradient blur parameters, handed to the system blur (which off the vendor ROM does not run). */
public class f {
}
