/*
 * Connects a chunked backup-and-restore framework to HandOffEasyTransferManager. onInit stores the
 * mode and prepares state for it. MODE_READ takes a snapshot of the manager's byte array, which
 * onRead then hands out piece by piece. MODE_WRITE opens an in-memory buffer that onWrite appends
 * to; onWriteFinish decodes it as text and passes it to the manager. onBackup and onRestore wrap
 * the manager's backup and restore calls between start and finish progress reports, and onClose
 * closes the buffer if one exists. onInit must run first, because data and outputStream are
 * assigned only there.
 */
package com.vivo.handoff.setting.easytransfer;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.easy.logger.L;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.handoff.core.annotation.BackgroundThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HandOffDataBackupRestore extends DataBackupRestore {
    private static final String TAG = "HandOffDataBackupRestore";
    /**
     * Created only in MODE_WRITE; it collects every incoming chunk until onWriteFinish reads it as
     * a whole.
     */
    private OutputStream outputStream;
    private int mode;
    private Context mContext;
    /**
     * Snapshot of the manager's data for MODE_READ, with position as the index of the next byte
     * onRead will copy out.
     */
    private byte[] data;
    private int position;

    private void debug(String format, Object... args) {
        L.d(TAG, format, args);
    }

    @Override
    public boolean onInit(Context context, int mode) {
        debug("onInit() called with: mode = [" + mode + "]");
        this.mode = mode;
        mContext = context.getApplicationContext();
        // Modes 0, 1, MODE_BACKUP and MODE_RESTORE need no setup here; any mode not listed makes
        // onInit return false.
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            case MODE_BACKUP:
            case MODE_RESTORE:
                break;
            case MODE_READ:
                onGetDataInit();
                break;

            case MODE_WRITE:
                outputStream = new ByteArrayOutputStream();
                break;
            default:
                return false;
        }
        return true;
    }


    @BackgroundThread
    @Override
    public int onRead(byte[] bytes) {
        // Returning -1 signals that the data is exhausted; for example, 10 bytes read through a
        // 4-byte buffer give 4, 4, 2 and then -1.
        if (position >= data.length) {
            return -1;
        }
        // The copy is limited by both the caller's buffer and the bytes left, so the last chunk
        // may be shorter than the buffer.
        int length = Math.min(bytes.length, data.length - position);
        if (length <= 0) {
            return -1;
        }
        try {
            System.arraycopy(data, position, bytes, 0, length);
            position += length;
        } catch (Exception e) {
            debug("onRead error: " + e.getMessage());
            return -1;
        }
        debug("onRead: length = " + length);
        return length;
    }

    @Override
    public void onReadFinish(int code) {
        debug("onReadFinish() called with: code = [" + code + "]");
    }

    @BackgroundThread
    @Override
    public void onWrite(byte[] bytes, int offset, int length) {
        debug("onWrite() called with: bytes = [" + bytes + "], off = [" + offset + "], len = [" + length + "]");
        try {
            // A write failure is only logged, not rethrown, so the framework keeps sending chunks.
            outputStream.write(bytes, offset, length);
        } catch (Exception e) {
            debug("onWrite error: " + e.getMessage());
        }
    }

    @Override
    public void onWriteFinish(int code) {
        debug("onWriteFinish() called with: code = [" + code + "]");
        try {
            // ByteArrayOutputStream.toString decodes the collected bytes with the platform default
            // charset.
            String rev = outputStream.toString();
            // This only hands the decoded text to the manager; onRestore later makes the separate
            // restore call.
            doRestoreBefore(rev);
            debug("rev:" + rev);
        } catch (Exception e) {
            debug("onWriteFinish error: " + e.getMessage());
        }
    }

    //////═══════════════════════════════════════ - DoMethod - START↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓★
    private void doBackup(ProgressCallBack progressCallBack) {
        HandOffEasyTransferManager.getInstance(mContext)
                .backup();
    }

    /**
     * 业务恢复前处理
     */
    private void doRestoreBefore(String setDataJson) {
        // Null or empty text is not passed to the manager; it is only logged.
        if (!TextUtils.isEmpty(setDataJson)) {
            HandOffEasyTransferManager.getInstance(mContext).setRestoreData(setDataJson);
        } else {
            debug("doSetDataComplete failed; setDataJson is null");
        }
    }

    private void doOnRestore(ProgressCallBack progressCallBack) {
        HandOffEasyTransferManager.getInstance(mContext)
                .restore((maxProgress, progress) -> {
                    debug("doOnRestore startRestore maxProgress:%s progress:%s", maxProgress, progress);
                    if (progressCallBack != null) {
                        progressCallBack.onProgressSize(maxProgress, progress);
                    }
                });
    }

    private void onGetDataInit() {
        // prepareData runs before getData, so the snapshot reflects freshly prepared data;
        // resetting position makes a repeated MODE_READ init read again from the start.
        HandOffEasyTransferManager.getInstance(mContext).prepareData();
        data = HandOffEasyTransferManager.getInstance(mContext).getData();
        position = 0;
        debug("onGetDataInit data.length:%s", data.length);
    }

    //////═══════════════════════════════════════ - DoMethod - END ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑★


    ////═══════════════════════════════════════════ - API Method - START↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓★

    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        debug("onBackup() called. ");
        // Start and finish are both reported with 0 around a synchronous call, and the method
        // returns true whatever the manager did.
        progressCallBack.onStart(0);
        doBackup(progressCallBack);
        progressCallBack.onFinish(0);
        return true;
    }


    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        debug("onRestore() called. ");
        progressCallBack.onStart(0);
        doOnRestore(progressCallBack);
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public void onClose() {
        debug("onClose() called. ");
        // The stream is null unless onInit ran in MODE_WRITE, so closing is skipped for the other
        // modes.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                debug("outputStream.close() error: " + e.getMessage());
            }
        }

    }
    ////═══════════════════════════════════════════ - API Method - END ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑★
}
