package com.vivo.connbase.wifi.p2p;

import java.util.concurrent.CountDownLatch;

/**
 * Logs the outcome of one Wi-Fi P2P request and releases the latch a waiting caller holds.
 */
public class LatchActionListener extends LoggingActionListener {
    private final CountDownLatch latch;

    public LatchActionListener(String tag, String action, CountDownLatch latch) {
        super(tag, action);
        this.latch = latch;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        latch.countDown();
    }

    @Override
    public void onFailure(int reason) {
        super.onFailure(reason);
        latch.countDown();
    }
}
