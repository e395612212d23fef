package com.vivo.vcode.interf;

/**
 * Told when the host process is about to be killed, so pending data can be flushed.
 */
public interface IKillProcess {
    void onKillProcess();
}
