/*
 * Reads device status values that the "vcode" system service publishes as a serialized map in
 * shared memory. start() checks a meta-data switch of the engine package and, if it is 1, creates
 * a handler thread that posts bind attempts. doBind obtains the service interface and its shared
 * memory holder and links a death recipient, which clears them and schedules a rebind. The
 * interface and holder are static and guarded by LOCK, which binding, death handling and reads all
 * share. queryStatus returns, for each tag configured for an event, the value from the
 * deserialized map or a negative placeholder string.
 */
package com.vivo.vcodeimpl.status;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.ArrayMap;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodetransfer.EventTransferNative;
import com.vivo.vcodetransfer.IEventTransfer;
import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 获取手机状态
 */
public class AieStatusClient {
    /**
     * 日志tag
     */
    private static final String TAG = TagUtil.getTag(AieStatusClient.class);
    /**
     * 加锁处理
     */
    private static final Object LOCK = new Object();

    /**
     * 服务连接实例
     */
    private static IEventTransfer eventTransfer = null;

    /**
     * 获取AshMem数据通过这个代理
     */
    private static ASharedMemoryHolderCompat sharedMemoryHolder;
    /**
     * 处理绑定重试消息的Handler
     */
    private Handler messageHandler;
    /**
     * 重试计数，失败后按3秒的倍数递增间隔重试，之后每30分钟重试一次
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    private AieStatusClient() {
    }

    /**
     * 线程安全的单例模式
     */
    private static class Holder {
        /**
         * The JVM initializes this holder class on the first getInstance call, so the instance is
         * created once without explicit locking.
         */
        private static final AieStatusClient instance = new AieStatusClient();
    }

    /**
     * 判断aie是否支持手机状态
     *
     * @param context
     * @return 1 支持，其他不支持
     */
    public static int getSwitchStatus(Context context) {
        try {
            // Reads the int flag from the engine package's manifest meta-data; Bundle.getInt
            // yields 0 when the key is absent, which counts as unsupported.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.vivo.aiengine", PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                return info.metaData.getInt("system_status_service_switch");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(TAG, "aie not support mobile status");
        }
        // Reached when the package is missing or has no meta-data, so -1 also means unsupported.
        return -1;
    }

    private void sendDelayedMessage(int what, long delay) {
        // messageHandler exists only after start() found the switch on, so before that no message
        // is sent.
        if (messageHandler != null) {
            messageHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    public static AieStatusClient getInstance() {
        return Holder.instance;
    }

    /**
     * 判手机状态
     *
     * @return
     */
    @SuppressWarnings("all")
    private Map<String, String> readStatusMap() {
        // Reading under LOCK keeps the binder-death path from releasing the holder mid-read; null
        // is returned whenever no binding is live.
        synchronized (LOCK) {
            if (eventTransfer != null && sharedMemoryHolder != null) {
                ObjectInputStream ois = null;
                Map<String, String> status = null;
                try {
                    byte[] data = sharedMemoryHolder.getAshMemData();
                    if (data != null) {
                        // resolveClass lets through only names accepted by isStatusClass, and
                        // resolveProxyClass refuses every proxy, so only java.lang and java.util
                        // types are rebuilt from the shared bytes.
                        ois = new ObjectInputStream(new ByteArrayInputStream(data)) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                if (!isStatusClass(desc.getName())) {
                                    throw new InvalidClassException(desc.getName(), "unexpected class");
                                }
                                return super.resolveClass(desc);
                            }

                            @Override
                            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                                throw new InvalidClassException("proxy", "unexpected class");
                            }
                        };
                        Object deserialized = ois.readObject();
                        if (deserialized != null) {
                            // The cast is unchecked; a non-Map object raises ClassCastException
                            // here, which the generic catch logs, leaving status null.
                            status = (Map<String, String>) deserialized;
                        }
                    }
                } catch (IOException | ClassNotFoundException e) {
                    LogUtil.logError(TAG, "getStatus error");
                } catch (Exception e) {
                    LogUtil.logError(TAG, "getStatus error");
                } finally {
                    IoUtils.closeQuietly(ois);
                }
                return status;
            }
        }
        return null;
    }

    /**
     * 状态数据只允许包含 java.lang 与 java.util 中的类型
     */
    private static boolean isStatusClass(String name) {
        // For array names start lands past the last '['; e.g. "[Ljava.lang.String;" gives start 1,
        // the 'L' check passes and the name is trimmed to "java.lang.String", while a primitive
        // array such as "[I" is accepted at once.
        int start = name.lastIndexOf('[') + 1;
        if (start > 0) {
            if (name.charAt(start) != 'L') {
                return true;
            }
            name = name.substring(start + 1, name.length() - 1);
        }
        // "java.lang." is 10 characters, so the indexOf check rejects subpackages such as
        // java.lang.reflect, whereas any name under java.util., subpackages included, passes.
        return (name.startsWith("java.lang.") && name.indexOf('.', 10) < 0) || name.startsWith("java.util.");
    }

    private void retryBind() {
        LogUtil.logDebug(TAG, "try to bind aie. mRetryCount:" + retryCount.get());
        synchronized (LOCK) {
            // Runs on the status handler thread; doBind takes LOCK again, which works because Java
            // monitors are reentrant.
            if (doBind()) {
                //绑定成功后重置重试计数
                retryCount.set(0);
                LogUtil.logDebug(TAG, "bind aie success!");
                if (messageHandler != null) {
                    //移除其他延迟任务
                    messageHandler.removeMessages(1);
                }
            } else {
                LogUtil.logDebug(TAG, "bind aie fail!");
                // With retryCount starting at 0, failures wait 3 s, 6 s, 9 s and 12 s; after that
                // retryCount stays at 4 and each further try waits 30 minutes.
                if (retryCount.get() <= 3) {
                    sendDelayedMessage(1, retryCount.incrementAndGet() * 3000);
                } else {
                    sendDelayedMessage(1, 30 * 60 * 1000);
                }
            }
        }
    }

    /**
     * Linked on each successful bind; when the service process dies it clears the shared static
     * state under LOCK and schedules a rebind after one second.
     */
    final class BinderDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            LogUtil.logInfoChunked(TAG, "binderDied");
            synchronized (LOCK) {
                if (eventTransfer != null) {
                    // The shared memory is released before both references are dropped, so the
                    // next bind starts from a fresh service lookup.
                    sharedMemoryHolder.release();
                    eventTransfer = null;
                    sharedMemoryHolder = null;
                }
            }
            //延迟一次绑定
            sendDelayedMessage(1, 1000);
        }
    }

    /**
     * Returns true only when a service interface, its shared memory holder and a death link are
     * all in place; an existing eventTransfer is reused and only the holder is fetched again.
     */
    private boolean doBind() {
        LogUtil.logInfoChunked(TAG, "dobind.");
        synchronized (LOCK) {
            try {
                if (eventTransfer == null) {
                    IBinder stubBinder = ServiceManager.checkService("vcode");
                    // A null binder means the service is not registered; retryBind then schedules
                    // another attempt.
                    if (stubBinder == null) {
                        LogUtil.logError(TAG, "getService error.");
                        return false;
                    }
                    eventTransfer = EventTransferNative.asInterface(stubBinder);
                    if (eventTransfer == null) {
                        return false;
                    }
                }
                sharedMemoryHolder = eventTransfer.getASharedMemoryHolderCompat();
                if (sharedMemoryHolder != null) {
                    //绑定死亡回调
                    eventTransfer.asBinder().linkToDeath(new BinderDeathRecipient(), 0);
                    return true;
                }
                // Without a holder there is nothing to read, so the interface is dropped and the
                // next attempt looks the service up again.
                eventTransfer = null;
                return false;
            } catch (RemoteException e) {
                LogUtil.logError(TAG, "get AShm error. " + e.getMessage());
                eventTransfer = null;
                return false;
            } catch (Exception e) {
                LogUtil.logError(TAG, "get AShm unexcepted error. " + e.getMessage());
                eventTransfer = null;
                return false;
            }
        }

    }

    /**
     * Bind attempts and their delays run on this dedicated looper thread instead of the caller of
     * start().
     */
    private void initHandler() {
        HandlerThread statusThread = new HandlerThread("statusThread");
        statusThread.start();
        messageHandler = new Handler(statusThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the only one handled; it triggers a bind attempt.
                switch (msg.what) {
                    case 1:
                        retryBind();
                        break;
                }
            }
        };
    }

    /**
     * 查询手机状态
     *
     * @param moduleId
     * @param eventId
     * @return
     */
    public Map<String, String> queryStatus(String moduleId, String eventId) {
        ModuleConfigInfo.EventConfig config = ConfigManager.getInstance().getConfigItem(moduleId, eventId);
        if (config == null) {
            return null;
        }
        // An event with no config or no tags yields null rather than an empty map.
        List<String> tags = config.getTags();
        if (tags == null || tags.size() == 0) {
            return null;
        }
        Map<String, String> statusMap = readStatusMap();
        Map<String, String> finalMap = new ArrayMap<>();
        for (String key : tags) {
            String value;
            if (statusMap != null) {
                value = statusMap.get(key);
                // E.g. tags ["a","b"] and status {"a":"1"} give {"a":"1","b":"-100"}; if no map
                // could be read, both become "-101".
                value = value == null ? "-100" : value;
            } else {
                value = "-101";
            }
            finalMap.put(key, value);
        }
        return finalMap;
    }

    public void start() {
        // Binding is scheduled only when the switch is exactly 1; each such call starts another
        // HandlerThread and replaces messageHandler.
        if (getSwitchStatus(TrackerConfigImpl.getInstance().getContext()) == 1) {
            initHandler();
            sendDelayedMessage(1, 1000);
        } else {
            LogUtil.logError(TAG, "failed! aie not support mobile status");
        }
    }
}
