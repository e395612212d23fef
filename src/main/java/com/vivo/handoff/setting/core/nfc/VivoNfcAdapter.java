/*
 * Controls NFC for the app: it switches the standard NfcAdapter on and off through hidden methods,
 * drives reader mode through a vendor binder interface, and relays adapter state broadcasts to
 * registered listeners. init creates a single instance. Its constructor posts broadcast
 * registration and the binder lookup to the AppContext handler, so the vendor interface is usable
 * only some time after init returns. When the lookup fails or the remote process dies, a
 * one-thread scheduler retries it a limited number of times. On success the hidden-read flag is
 * refreshed and the current on/off state is pushed to listeners. release tears everything down,
 * and getInstance then throws until init runs again.
 */
package com.vivo.handoff.setting.core.nfc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.vivo.core.SystemProperties;
import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.executor.AppContext;
import com.vivo.handoff.core.config.ComponentChecker;
import com.vivo.handoff.core.config.PackageFeatureReader;
import com.vivo.handoff.linksocket.GsonUtil;
import com.vivo.nfc.IVivoNfcAdapter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * vivo nfc adapter
 *
 */
public final class VivoNfcAdapter extends BroadcastReceiver implements INfcControl, IBinder.DeathRecipient {

    private static final String TAG = "VivoNfcAdapter";
    /**
     * nfc机型NTAG5标签扩展功能。
     */
    private static final String SUPPORT_NFC_TAG_FILE_PATH = "/vendor/bin/Ntag5_example";

    /**
     * NfcAdapter.java enable()方法
     */
    private static final String METHOD_NAME_NFC_ENABLE = "enable";

    /**
     * NfcAdapter.java disable方法
     */
    private static final String METHOD_NAME_NFC_DISABLE = "disable";

    /**
     * IVivoNfcAdapter绑定重试
     */
    private static final int RETRY_BIND_MAX_TIME = 15;
    /**
     * Retry timing in seconds: the first attempt runs 2 s after scheduling, and later runs of the
     * same schedule come every 5 s.
     */
    private static final long RETRY_BIND_PERIOD_SECOND = 5;
    /**
     * A failed attempt reschedules from scratch through retryBindService, so back-to-back failures
     * come about every 2 s, not every 5 s.
     */
    private static final long RETRY_BIND_INITIAL_DELAY = 2;


    /**
     * NFC基础功能首开Action
     */
    private static final String ACTION_NFC_BASE_FIRST_OPEN = "vivo.intent.action.NFC_BASEAPP_NFC_FIRST_OPEN_NFC_ACTIVITY";


    /**
     * Position in the NFC package's feature string whose character '1' marks the newer NFC stack,
     * as read by checkNewNfc.
     */
    private static final int FEATURES_ENABLE_INDEX = 3;

    // 定时执行器
    private final ScheduledExecutorService mScheduledExecutorService;
    // 上下文
    private Context mContext;
    // 类实例
    private static volatile INfcControl sINfcAdapter;
    // vivo定制的NfcAdapter
    @Nullable
    private IVivoNfcAdapter mVivoNfcAdapter;
    // 官方的 NfcAdapter
    @Nullable
    private NfcAdapter mNfcAdapter;
    // 重绑定的次数
    private final AtomicInteger retryBindTime = new AtomicInteger(0);
    // 延迟任务的执行的实例
    @Nullable
    private ScheduledFuture<?> mScheduledFuture;
    // 是否已经注册广播
    private final AtomicBoolean isRegisterBroadcast = new AtomicBoolean(false);

    /**
     * Starts false and stays false until a bind completes and the remote call reports support; it
     * is reset on every bind.
     */
    private final AtomicBoolean isSupportHiddenNFCRead = new AtomicBoolean(false);

    /**
     * The copy-on-write list lets dispatch iterate while listeners are added or removed from other
     * threads. It is not final because release sets it to null, after which add, remove and
     * dispatch all do nothing.
     */
    private List<NfcStateChangeListener> mNfcStateChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * Only the application context is kept, so the instance cannot hold an Activity alive.
     * Registration and binding are posted rather than run inline, so they happen on the handler's
     * thread.
     */
    private VivoNfcAdapter(@NonNull Context context) {
        this.mContext = context.getApplicationContext();
        this.mScheduledExecutorService = Executors.newScheduledThreadPool(1);
        AppContext.getInstance().getHandler().post(() -> {
            registerBroadcast();
            bindService(context);
        });
    }

    private static void error(final Throwable e, final String message, final Object... args) {
        L.e(TAG, e, message, args);
    }

    private static void debug(final String message, final Object... args) {
        L.d(TAG, message, args);
    }

    /**
     * Throws before init and again after release, because release clears the static instance.
     */
    public static INfcControl getInstance() {
        INfcControl instance = sINfcAdapter;
        if (instance == null) {
            throw new NullPointerException("please call VivoNfcAdapter.init(Context)");
        }
        return instance;
    }

    @Override
    public void addNfcStateChangeListener(NfcStateChangeListener listener) {
        // Duplicates are ignored, so each listener receives a given state change at most once.
        if (mNfcStateChangeListeners != null && listener != null
                && !mNfcStateChangeListeners.contains(listener)) {
            mNfcStateChangeListeners.add(listener);
        }
    }

    /**
     * Runs when the remote binder's process dies; observerBindProcessor registers this object for
     * that.
     */
    @Override
    public void binderDied() {
        debug("binder die");
        if (mVivoNfcAdapter != null) {
            // Unlinking first keeps a later successful bind from leaving a second death
            // registration on the old binder.
            boolean unlinkToDeath = mVivoNfcAdapter.asBinder().unlinkToDeath(this, 0);
            debug("binder die, unlinkToDeath result:%s", unlinkToDeath);
        }
        // Clearing both adapters makes isBind false, so the retry actually performs a fresh lookup
        // instead of returning early.
        unBindService();
        // retryBindTime is reset only when retries give up, so this retry continues from whatever
        // count earlier attempts left behind.
        retryBindService();
    }

    /**
     * 获取是否为新的NFC
     * @param context 上下文
     * @return true为新NFC
     */
    public boolean checkNewNfc(@NonNull Context context) {
        final String value = (String) PackageFeatureReader.readFeature(context,
                "com.android.nfc", "com.android.nfc.new.features");
        // Example: the value "0001" has length 4, and charAt(3) is '1', so the result is true. The
        // value "001" is only 3 long, so the result is false. A null value also gives false.
        boolean result = value != null && value.length() > FEATURES_ENABLE_INDEX
                && value.charAt(FEATURES_ENABLE_INDEX) == '1';
        debug("checkNewNfc value:%s result:%s", value, result);
        return result;
    }

    @Override
    public boolean disableNfc() {
        NfcAdapter nfcAdapter = getNfcAdapter();
        if (nfcAdapter != null) {
            // Returns true without calling the hidden method when NFC is already off, so a
            // repeated call is a no-op.
            if (!nfcAdapter.isEnabled()) {
                debug("disableNfc isDisabled");
                return true;
            }
            boolean result = setNfcEnable(nfcAdapter, false);
            debug("disableNfc result:%s", result);
            return result;
        }
        debug("disableNfc mNfcAdapter is null");
        return false;
    }

    @Override
    public boolean disableNfcReaderMode() {
        try {
            // isNfcReaderModeEnabled makes its own remote call. If reader mode is already off,
            // this method returns false, not true.
            if (isNfcReaderModeEnabled() && mVivoNfcAdapter != null) {
                boolean result = mVivoNfcAdapter.disableReaderMode();
                debug("disableNfcReaderMode result:%s", result);
                return result;
            }
            debug("disableNfcReaderMode failed; isNfcReaderModeEnabled:%s or mVivoNfcAdapter is null"
                    , isNfcReaderModeEnabled());
            return false;
        } catch (Exception e) {
            debug("disableNfcReaderMode e:%s", e.getMessage());
        }
        return false;
    }

    @Override
    public boolean enableNfc() {
        NfcAdapter nfcAdapter = getNfcAdapter();
        // An early true when NFC is already on skips both the hidden enable call and the
        // first-open page.
        if (nfcAdapter != null && mContext != null) {
            if (nfcAdapter.isEnabled()) {
                debug("enableNfc isEnabled");
                return true;
            }
            boolean result = setNfcEnable(nfcAdapter, true);
            // The first-open page is attempted whenever enable was invoked, even when setNfcEnable
            // returned false.
            if (mContext != null) {
                tryGoNfcFirst(mContext);
            }
            debug("enableNfc result:%s", result);
            return result;
        }
        debug("enableNfc mNfcAdapter is null");
        return false;
    }

    @Override
    public boolean enableNfcReaderMode() {
        try {
            // Reader mode is only requested while the adapter reports NFC on. Remote exceptions
            // are logged and give false.
            if (isNfcEnable() && mVivoNfcAdapter != null) {
                boolean result = mVivoNfcAdapter.enableReaderMode();
                debug("enableNfcReaderMode result:%s", result);
                return result;
            }
            debug("enableNfcReaderMode failed; mVivoNfcAdapter is null or nfcEnable:%s"
                    , isNfcEnable());
            return false;
        } catch (Exception e) {
            debug("enableNfcReaderMode e:%s", e.getMessage());
        }
        return false;
    }

    /**
     * 获取 NfcAdapter
     * @return NfcAdapter
     */
    @SuppressLint("PrivateApi")
    @Nullable
    public NfcAdapter getNfcAdapter() {
        // The adapter is fetched lazily and cached. unBindService clears the cache, so the next
        // call after a binder death fetches it again. It stays null on devices without the NFC
        // system feature.
        if (isSupportNfc() && mNfcAdapter == null) {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        }
        return mNfcAdapter;
    }

    /**
     * 跳转Nfc首开页面
     */
    public void goSystemNfcFirstOpen(@NonNull Context context) {
        debug("goSystemNfcFirstOpen Build.VERSION.SDK_INT:%s IS_PAD:%s"
                , Build.VERSION.SDK_INT, SystemProperties.IS_PAD);
        // The base-app screen is chosen only for API levels above TIRAMISU (34 and later) on
        // non-pad devices. For example, API 33 or any pad goes straight to the NFC package's
        // activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU && !SystemProperties.IS_PAD) {
            goNfcBaseFirstOpen(context);
        } else {
            goNfcFirstOpen(context);
        }
    }

    @Override
    public boolean isNfcEnable() {
        NfcAdapter nfcAdapter = getNfcAdapter();
        if (nfcAdapter != null) {
            boolean isEnable = nfcAdapter.isEnabled();
            debug("isNfcEnable result:%s", isEnable);
            return isEnable;
        }
        debug("isNfcEnable nfcAdapter is null");
        return false;
    }

    @Override
    public boolean isNfcReaderModeEnabled() {
        try {
            if (mVivoNfcAdapter != null) {
                boolean result = mVivoNfcAdapter.isReaderModeEnabled();
                debug("isNfcReaderModeEnabled result:%s", result);
                return result;
            }
            debug("isNfcReaderModeEnabled failed; mVivoNfcAdapter is null");
            return false;
        } catch (Exception e) {
            debug("isNfcReaderModeEnabled e:%s", e.getMessage());
        }
        return false;
    }

    @Override
    public boolean isSupportHiddenNfcRead() {
        return isSupportHiddenNFCRead.get();
    }

    @Override
    public boolean isSupportNfc() {
        // Returns false once release has cleared the context, which also stops getNfcAdapter and
        // bindService from doing any work.
        return mContext != null && mContext.getPackageManager().hasSystemFeature("android.hardware.nfc");
    }

    @Override
    public boolean isSupportNfcReadMode() {
        // This is the same test as isBind: reader mode counts as supported only while the vendor
        // interface is bound.
        return mVivoNfcAdapter != null;
    }

    @Override
    public boolean isSupportNfcTag() {
        // Support is judged only by whether the vendor tool exists at that path on the device.
        return new File(SUPPORT_NFC_TAG_FILE_PATH).exists();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // State handling is posted, so listeners get broadcast changes on the AppContext handler's
        // thread. After a retried bind, the initial state is dispatched from the scheduler thread
        // instead.
        AppContext.getInstance().getHandler().post(() -> onNfcStateChanged(intent));
    }

    @Override
    public void release() {
        debug("release -->");
        // Listeners are dropped first so that nothing is dispatched while the rest is torn down.
        mNfcStateChangeListeners = null;
        unBindService();
        unRegisterBroadcast();
        tryCancelLastBind();
        // shutdownNow also interrupts a retry that is currently running.
        mScheduledExecutorService.shutdownNow();
        // With the context null, a late binderDied takes retryBindService's no-retry branch and
        // never schedules on the shut-down executor.
        mContext = null;
        // Clearing the singleton lets a later init build a fresh instance.
        sINfcAdapter = null;
    }

    @Override
    public void removeNfcStateChangeListener(NfcStateChangeListener listener) {
        if (mNfcStateChangeListeners != null && listener != null) {
            mNfcStateChangeListeners.remove(listener);
        }
    }

    /**
     * 绑定服务
     * @param context 应用上下文
     */
    @SuppressLint("ServiceCast, SecDev_Quality_03_3")
    private void bindService(@NonNull Context context) {
        try {
            debug("bindService, isBind:%s", isBind());
            // An existing binding is left as it is, so repeated retries or calls after success do
            // nothing.
            if (!isBind()) {
                if (isSupportNfc()) {
                    IBinder iBinder = getVivoNfcAdapterBinder();
                    if (iBinder != null) {
                        // asInterface wraps the raw binder; from here on isBind reports true.
                        mVivoNfcAdapter = IVivoNfcAdapter.Stub.asInterface(iBinder);
                        if (mVivoNfcAdapter != null) {
                            //不为null，说明已经成功绑定，清除定时任务
                            tryCancelLastBind();
                            //监听绑定进程挂了的逻辑
                            observerBindProcessor(iBinder);
                        }
                        // This refreshes the hidden-read flag and pushes the current on/off state,
                        // so listeners get an initial state without waiting for a broadcast.
                        onBindNFCComplete();
                        debug("bindService mVivoNfcAdapter.isNull:%s mNfcAdapter.isNull:%s"
                                , mVivoNfcAdapter == null, mNfcAdapter == null);
                    } else {
                        debug("bindService failed; binder is null");
                        // A null binder covers both an absent service and any reflection failure.
                        // Either case schedules another attempt, while an exception caught below
                        // does not.
                        retryBindService();
                    }
                } else {
                    debug("bindService failed; not support nfc");
                }
            } else {
                debug("bindService; has bind ignore");
            }
        } catch (Exception e) {
            debug("bindService failed e:%s", e.getMessage());
        }
    }

    private void dispatchOnNfcStateChange(@NfcState int nfcState) {
        if (mNfcStateChangeListeners != null) {
            for (NfcStateChangeListener listener : mNfcStateChangeListeners) {
                // Each listener has its own try, so one that throws does not keep the rest from
                // being notified.
                try {
                    listener.onNfcStateChanged(nfcState);
                } catch (Exception e) {
                    error(e, "dispatchOnNfcStateChange failed; e:");
                }
            }
        }
    }

    private void doRetryBind() {
        // The count rises before the check, so with a maximum of 15 the sixteenth run cancels
        // instead of binding. Usually retryBindService stops sooner, once a failed attempt finds
        // the count has reached 15.
        retryBindTime.incrementAndGet();
        if (retryBindTime.get() > RETRY_BIND_MAX_TIME) {
            debug("doRetryBind retryBindTime:%s > Max:%s", retryBindTime.get(), RETRY_BIND_MAX_TIME);
            tryCancelLastBind();
        } else {
            debug("doRetryBind bindService retryBindTime:%s", retryBindTime.get());
            //尝试绑定 check isBind
            bindService(mContext);
        }
    }

    /**
     * 获取vivo定制的NfcAdapter的binder
     * @return vivo定制的NfcAdapter的binder
     */
    @SuppressLint({"PrivateApi", "SoonBlockedPrivateApi", "DiscouragedPrivateApi"})
    @Nullable
    private IBinder getVivoNfcAdapterBinder() {
        try {
            // The binder is found through the hidden ServiceManager.getService, called by
            // reflection, for the "nfc" service.
            Method getService = ServiceManager.class.getDeclaredMethod("getService", String.class);
            getService.setAccessible(true);
            Object iBinderService = getService.invoke(null, "nfc");
            Method asInterface = Class.forName("android.nfc.INfcAdapter$Stub").getDeclaredMethod("asInterface", IBinder.class);
            asInterface.setAccessible(true);
            // This turns the raw binder into the framework's INfcAdapter proxy, which exposes the
            // vendor-interface getter.
            Object iNfcAdapter = asInterface.invoke(null, iBinderService);
            if (iNfcAdapter != null) {
                Method getNfcAdapterVendorInterface = Class.forName("android.nfc.INfcAdapter")
                        .getDeclaredMethod("getNfcAdapterVendorInterface", String.class);
                getNfcAdapterVendorInterface.setAccessible(true);
                // The vendor key string selects the vendor interface. A null result falls through
                // to the null return, which makes bindService schedule a retry.
                Object execute = getNfcAdapterVendorInterface.invoke(iNfcAdapter, "vivo");
                if (execute != null) {
                    return (IBinder) execute;
                }
            }
        } catch (Exception e) {
            error(e, "getVivoNfcAdapterBinder failed; e:");
        }
        return null;
    }

    private void goNfcBaseFirstOpen(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            intent.setPackage("com.vivo.nfcbaseapp");
            intent.setAction(ACTION_NFC_BASE_FIRST_OPEN);
            intent.putExtra("dispose_back_key", false);
            intent.putExtra("dispose_home_key", false);
            intent.putExtra("dispose_touch_outside", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The action is checked before launching, so a device without the base app falls back
            // to the NFC package's activity instead of throwing.
            if (ComponentChecker.isActionSupport(context, ACTION_NFC_BASE_FIRST_OPEN)) {
                context.startActivity(intent);
                debug("goNfcBaseFirstOpen success");
            } else {
                goNfcFirstOpen(context);
                debug("goNfcBaseFirstOpen failed; action not exists");
            }
        } catch (Exception e) {
            debug("goNfcBaseFirstOpen failed; e:%s", e.getMessage());
            // Any failure while building or starting the base-app intent also falls back to the
            // older activity.
            goNfcFirstOpen(context);
        }
    }

    private void goNfcFirstOpen(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            final ComponentName componentName = new ComponentName("com.android.nfc"
                    , "com.android.nfc.VivoFirstOpenNfcActivity");
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ComponentChecker.startActivitySafely(context, intent)) {
                context.startActivity(intent);
                debug("goNfcFirstOpen success");
            } else {
                debug("goNfcFirstOpen failed; activity not exists");
            }
        } catch (Exception e) {
            debug("goNfcFirstOpen failed; e:%s", e.getMessage());
        }
    }

    public static void init(@NonNull Context context) {
        // Double-checked locking on the volatile field means that concurrent first calls build
        // exactly one instance, and calls after that skip the lock.
        if (sINfcAdapter == null) {
            synchronized (VivoNfcAdapter.class) {
                if (sINfcAdapter == null) {
                    sINfcAdapter = new VivoNfcAdapter(context);
                }
            }
        }
    }

    /**
     * 初始化是否支持隐藏 NFC 读卡模式
     */
    private void initIsSupportHiddenNFCRead() {
        // Resetting first means that an unbound interface, an empty reply or an exception all
        // leave the flag false.
        isSupportHiddenNFCRead.set(false);
        if (isSupportNfcReadMode()) {
            try {
                Map<String, String> nfcParams = new HashMap<>();
                nfcParams.put("method", "getReadCardNotDisturbSwitch");
                nfcParams.put("from", "com.vivo.obvezo");
                // The request is a JSON object with "method" and "from" keys, sent through the
                // generic commNfcInvoke entry point, and the reply is JSON as well.
                String resultJson = mVivoNfcAdapter.commNfcInvoke(GsonUtil.gson.toJson(nfcParams));
                debug("initIsSupportHiddenNFCRead resultJson:%s", resultJson);
                if (!TextUtils.isEmpty(resultJson)) {
                    GetReadCardNotDisturbSwitchResult result =
                            GsonUtil.gson.fromJson(resultJson, GetReadCardNotDisturbSwitchResult.class);
                    // Only an isSupport value of exactly "1" sets true. Example: "0" gives false,
                    // and so does a null value, because TextUtils.equals handles null.
                    isSupportHiddenNFCRead.set(TextUtils.equals("1", result.isSupport()));
                }
            } catch (Exception e) {
                error(e, "initIsSupportHiddenNFCRead failed; e:");
            }
        }
    }

    /**
     * 是否绑定
     * @return true 已经绑定
     */
    private boolean isBind() {
        return mVivoNfcAdapter != null;
    }

    /**
     * 监听绑定进程挂了的逻辑
     * @param iBinder vivo定制的NfcAdapter的binder
     */
    @SuppressLint("SecDev_Quality_03_3")
    private void observerBindProcessor(@NonNull IBinder iBinder) {
        try {
            // If the binder is already dead, linkToDeath throws, so that case is only logged and
            // no death callback is registered.
            iBinder.linkToDeath(this, 0);
            debug("observerBindProcessor success");
        } catch (Exception e) {
            debug("observerBindProcessor failed, e:%s", e.getMessage());
        }
    }

    private void onBindNFCComplete() {
        initIsSupportHiddenNFCRead();
        // The state comes from NfcAdapter.isEnabled, so listeners receive only STATE_ON or
        // STATE_OFF here, never the turning-on or turning-off states.
        dispatchOnNfcStateChange(isNfcEnable()
                ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF);
    }

    /**
     * nfc状态回调
     * @param intent 广播信息
     */
    private void onNfcStateChanged(Intent intent) {
        try {
            if (TextUtils.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED, intent.getAction())) {
                // A broadcast without the extra is treated as STATE_OFF.
                int nfcState = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE
                        , NfcAdapter.STATE_OFF);
                debug("action:%s nfcState:%s", NfcAdapter.ACTION_ADAPTER_STATE_CHANGED, nfcState);
                dispatchOnNfcStateChange(nfcState);
            }
        } catch (Exception e) {
            error(e, "onNfcStateChanged failed; e:");
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        if (mContext != null) {
            // compareAndSet keeps the receiver from being registered twice, even if this is
            // reached more than once.
            if (isRegisterBroadcast.compareAndSet(false, true)) {
                debug("registerBroadcast success");
                IntentFilter nfcFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
                // Registering with an explicit exported flag lets the system's adapter-state
                // broadcast reach the receiver on recent Android versions.
                mContext.registerReceiver(this, nfcFilter, Context.RECEIVER_EXPORTED);
            } else {
                debug("registerBroadcast failed; context is null or isRegisterBroadcast:%s"
                        , isRegisterBroadcast.get());
            }
        } else {
            debug("registerBroadcast failed; context is null");
        }

    }

    private void retryBindService() {
        // cancel last scheduled retry
        tryCancelLastBind();
        // Example: after fifteen failed retries the count is 15, so 15 < 15 is false and retrying
        // stops.
        if (mContext != null && retryBindTime.get() < RETRY_BIND_MAX_TIME) {
            // retry bind
            debug("retryBindService retryBindTime:%s", retryBindTime.get());
            mScheduledFuture = mScheduledExecutorService.scheduleAtFixedRate(this::doRetryBind,
                    RETRY_BIND_INITIAL_DELAY, RETRY_BIND_PERIOD_SECOND, TimeUnit.SECONDS);
        } else {
            debug("retryBindService Context is null or retryBindTime:%s", retryBindTime.get());
            // The count is reset only here, when retrying gives up.
            retryBindTime.set(0);
        }
    }

    /**
     * 设置Nfc开关状态
     * @param nfcAdapter {@link NfcAdapter}开关实例
     * @param enable     是否为开启
     * @return 开关执行结果，true 为执行成功
     */
    @SuppressLint("PrivateApi")
    private boolean setNfcEnable(NfcAdapter nfcAdapter, boolean enable) {
        if (nfcAdapter != null) {
            try {
                String methodName = enable ? METHOD_NAME_NFC_ENABLE : METHOD_NAME_NFC_DISABLE;
                // enable and disable are hidden no-argument methods of NfcAdapter, called by
                // reflection. If one is missing or access is refused, the method logs the failure
                // and returns false.
                Method enableMethod = NfcAdapter.class.getDeclaredMethod(methodName);
                enableMethod.setAccessible(true);
                boolean result = (boolean) enableMethod.invoke(nfcAdapter);
                debug("setNfcEnable enable:%s result:%s", enable, result);
                return result;
            } catch (Exception e) {
                debug("setNfcEnable enable:%s failed; e:%s", enable, e.getMessage());
                return false;
            }
        }
        debug("enableNfc enable:%s failed; nfcAdapter is null", enable);
        return false;
    }

    /**
     * 尝试取消上一次绑定
     */
    private void tryCancelLastBind() {
        if (mScheduledFuture != null) {
            // cancel(true) interrupts a retry that is already running. The future is nulled so
            // that the next call takes the ignore branch.
            boolean result = mScheduledFuture.cancel(true);
            mScheduledFuture = null;
            debug("tryCancelLastBind retryBindTime:%s result:%s", retryBindTime.get(), result);
        } else {
            debug("tryCancelLastBind, mScheduledFuture is null; ignore");
        }
    }

    private void tryGoNfcFirst(@NonNull Context context) {
        // The first-open page is shown only on the newer NFC stack; otherwise only a log line is
        // written.
        if (checkNewNfc(context)) {
            goSystemNfcFirstOpen(context);
            debug("tryGoNfcFirst success;");
        } else {
            debug("tryGoNfcFirst failed; is old nfc");
        }
    }

    private void unBindService() {
        // Both references are cleared, so isBind turns false and getNfcAdapter fetches a new
        // adapter next time.
        mVivoNfcAdapter = null;
        mNfcAdapter = null;
        debug("unBindService success");
    }

    /**
     * 取消广播注册
     */
    private void unRegisterBroadcast() {
        if (mContext != null) {
            // The flag check avoids unregistering a receiver that is not registered, which Android
            // reports as an IllegalArgumentException.
            if (isRegisterBroadcast.compareAndSet(true, false)) {
                debug("unregisterReceiver success");
                mContext.unregisterReceiver(this);
            } else {
                debug("unregisterReceiver failed; context is null or isRegisterBroadcast:%s"
                        , isRegisterBroadcast.get());
            }
        } else {
            debug("unregisterReceiver failed; context is null");
        }
    }
}
