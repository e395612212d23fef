package com.vivo.obvezo.connectcenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.RemoteException;

import com.vivo.obvezo.connectcenter.bean.ScanDevice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Runs store work off the main thread (Room forbids it there) and records binder replies. */
public final class CCTestSupport {
    interface Work {
        void run() throws Exception;
    }

    static void offMain(Work work) throws Exception {
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join(10000);
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Lets the "CCReceiveHandle" thread finish what is queued on it. */
    static void idleCC() {
        Handler handler = ConnectCenterManager.getInstance().mCChandler;
        shadowOf(handler.getLooper()).idle();
    }

    /**
     * Robolectric keeps static fields between tests but gives each test a new Application: the
     * connect center's singletons are dropped so the next use builds them on the new one.
     */
    public static void resetSingletons() throws Exception {
        setStatic(ConnectCenterManager.class, "sInstance", null);
        setStatic(ConnectCenterManager.class, "mRealInit", false);
        setStatic(com.vivo.obvezo.connectcenter.db.DaoSession.class, "instance", null);
        setStatic(com.vivo.handoff.core.receiver.ReceiverRegistrar.class, "sInstance", null);
        setStatic(ConnectCenterConnection.class, "sInstance", null);
        com.vivo.handoff.core.biz.ApplicationHelper.setApplication(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static ScanDevice scan(String id, String type, String mac) {
        ScanDevice device = new ScanDevice();
        device.setDeviceId(id);
        device.setDeviceName("name-" + id);
        device.setDeviceType(type);
        device.setBluetoothMac(mac);
        return device;
    }

    static class Result extends ICallbackResult.Stub {
        final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();

        @Override
        public void onCallbackResult(int result, String msg) throws RemoteException {
            codes.add(result);
        }

        int next() throws InterruptedException {
            Integer code = codes.poll(10, TimeUnit.SECONDS);
            if (code == null) {
                throw new AssertionError("no reply");
            }
            return code;
        }
    }

    private CCTestSupport() {
    }
}
