package com.vivo.handoff.core.blur;

/** Told whether a system blur could be applied (p3.d), under the name the blur relative layout uses. */
public interface BlurResultCallback extends com.vivo.handoff.core.p3.d {
}
