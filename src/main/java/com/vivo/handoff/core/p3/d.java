package com.vivo.handoff.core.p3;

/** Told whether a system blur could be applied. */
public interface d {
    void isBlurSuccess(boolean success);
}
