package com.vivo.connect;

/**
 * This has one abstract method, so a lambda can implement it.
 */
public interface P2PConflictCallback {
    /**
     * P2P冲突回调处理
     *
     * @param isInterruptCompetition the is interrupt competition
     */
    void onResult(boolean isInterruptCompetition);
}
