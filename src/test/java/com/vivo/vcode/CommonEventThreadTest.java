package com.vivo.vcode;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.vivo.vcodeimpl.tracking.CommonEventThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SDK's shared event thread: a caller after the thread has ended gets a running looper again. */
@RunWith(RobolectricTestRunner.class)
public class CommonEventThreadTest {
    @Test
    public void endedThreadIsRestarted() throws Exception {
        Looper first = CommonEventThread.getInstance().getLooper();
        first.quit();
        first.getThread().join(5000);

        CountDownLatch ran = new CountDownLatch(1);
        new Handler(CommonEventThread.getInstance().getLooper()).post(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
