package com.vivo.easytransfer.chunk;

/**
 * Stand-in for the EasyTransfer SDK's progress callback, which the phone-transfer app hands in.
 */
public interface ProgressCallBack {
    void onStart(int code);

    void onProgressSize(long maxProgress, long progress);

    void onFinish(int code);
}
