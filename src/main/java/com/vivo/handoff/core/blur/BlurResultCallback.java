package com.vivo.handoff.core.blur;

/** Told whether a system blur could be applied. */
public interface BlurResultCallback {
    void isBlurSuccess(boolean success);
}
