/*
 * Reads one pipe body on the manager's shared reader thread, after the stream swap queued before
 * it. It pulls exactly BODY_LENGTH bytes from the manager's current input stream in chunks of at
 * most 262144 bytes. It then queues a ReadDoneTask with the collected bytes on the owning stub's
 * callback thread.
 */
package com.vivo.cowork.distributed.data;

import android.os.Bundle;

import com.vivo.cowork.util.ErrorLogger;
import com.vivo.cowork.callback.IInstantDataListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

 final class PipeReadTask implements Runnable {
	private static final int BUFFER_SIZE = 262144;
	private static final String TAG = "DistributedInstantData";
	
	final DistributedInsDataManager.InstantDataListenerImpl owner;
	final Bundle bundle;
	final IInstantDataListener listener;
	final String deviceId;
	
	PipeReadTask(DistributedInsDataManager.InstantDataListenerImpl listenerImpl, Bundle bundle, IInstantDataListener iInstantDataListener, String deviceId) {
		owner = listenerImpl;
		this.bundle = bundle;
		listener = iInstantDataListener;
		this.deviceId=deviceId;
	}

	@Override
	public final void run() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			// A missing key reads as 0, so nothing is read and an empty buffer is still passed on.
			int len = bundle.getInt("BODY_LENGTH");
			int got = 0;
			int count = 0;
			int remaining = len;
			// Read the announced body length from the pipe in chunks
			while (got < len && remaining > 0) {
				// Example: len 600000 requests 262144, 262144, then 75712 bytes. A short read only
				// shrinks the next request, because remaining is recomputed from got.
				if (remaining >= BUFFER_SIZE) {
					count = BUFFER_SIZE;
				} else {
					count = remaining;
				}
				
				try {
					count = owner.manager.mInputStream.read(buf, 0, count);
				} catch (IOException e) {
					ErrorLogger.logError(TAG, "onRecData stream error: ", e);
					// On a read error, the stream is closed and nulled so the next onRecData opens
					// a stream from its own pfd. The bytes gathered so far are still handed on.
					if (owner.manager.mInputStream != null){
						owner.manager.mInputStream.close();
					}
					owner.manager.mInputStream = null;
					break;
				}
				// A value of -1 means the write end closed before len bytes arrived. The partial
				// body is passed on as is.
				if (count < 0) {
					break;
				}
				bos.write(buf, 0, count);
				got += count;
				remaining = len - got;
			}
			
			owner.callbackExecutor.submit(new ReadDoneTask(this,bos));
			
		} catch (IOException e) {
			ErrorLogger.logError(TAG, "onRecData stream error: ", e);
		}finally {
            try {
                bos.close();
            } catch (IOException e) {
                ErrorLogger.logError(TAG, "onRecData close stream error !", e);
            }
        }
	}
}
