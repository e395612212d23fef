/*
 * Keeps an in-memory registry of service configs, each indexed by signature and by a three-byte
 * SHA-256 tag, and uses it to start BLE advertising sessions and permanent scan requests and to
 * route connection events to the notifier. Configs enter through insertConfigJson, which checks
 * the caller's uid and persists the config, or through setupAdvertiseConfigs, which copies
 * eligible entries from the config store when app authorization is on. onPreScan runs
 * setupAdvertiseConfigs before setupScan, because the scan step reads the map the advertise step
 * fills. Each advertising session that starts registers connectionCallback, whose events are
 * matched back to a config by tag or by id. The two maps are concurrent because the public
 * methods, EventBus deliveries and the scan lifecycle all share them.
 */
package com.vivo.finddevice;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.connbase.App;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.ConnectCallbackWrapper;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionStatus;
import com.vivo.connbase.event.FlagEvent;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.finddevice.config.BleConfig;
import com.vivo.finddevice.config.ScanConfigManager;
import com.vivo.finddevice.config.ServiceConfig;
import com.vivo.finddevice.config.ServiceConfigStore;
import com.vivo.finddevice.util.IoTLog;
import com.vivo.utils.SystemHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.obvezo.ConnLog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * context, scanManager, configStore and notifier are inherited fields; notifier may be null, so
 * every notification below is guarded.
 */
public class ServiceScanner extends ScanTask {

    private static final String TAG = "ServiceScanner";

    private Handler handler;

    /**
     * Keyed by computeServiceHash of a signature; connection events that carry a raw service id
     * are hashed the same way to find their config. The tag is only three bytes, so two signatures
     * with the same tag share one slot and the later addConfig wins.
     */
    private Map<String, ServiceConfig> configsByHash = new ConcurrentHashMap<>();

    /**
     * Keyed by signature, which the public methods also take as the service id; advertising,
     * scanning and the enable, disable and delete lookups all read this map.
     */
    private Map<String, ServiceConfig> configsById = new ConcurrentHashMap<>();

    private boolean initialized = false;

    /**
     * Registered per service in addSession only after advertising starts, so events arrive only
     * for services that got that far; each handler resolves a config and forwards the event,
     * stamped with the current time, to the notifier.
     */
    private final IConnectionCallback connectionCallback = new ConnectCallbackWrapper(
            new IConnectionCallback.Stub() {
                @Override
                public void onConnectionRequest(String sessionId, String connectionInfoJson)
                        throws RemoteException {
                    ConnLog.info(TAG, "onConnectionRequest : " + sessionId + ", " + connectionInfoJson);
                    AuthInfo connectionInfo =
                            JsonUtils.fromJson(connectionInfoJson, AuthInfo.class);
                    ConnLog.info(TAG, "connectionInfo:" + connectionInfo);
                    // Only requests whose decoded info asks for wake-up are forwarded; a null from
                    // a failed parse is dropped without a log.
                    if (connectionInfo != null && connectionInfo.isNeedWakeUp()) {
                        MessageDigest md;
                        try {
                            md = MessageDigest.getInstance("SHA256");
                        } catch (NoSuchAlgorithmException exception) {
                            ConnLog.error(TAG, "MessageDigest.getInstance error.");
                            return;
                        }
                        byte[] digest =
                                md.digest(connectionInfo.getServiceId().getBytes(StandardCharsets.UTF_8));
                        // The lookup key is the first three digest bytes as printed by
                        // Arrays.toString, signed decimals such as "[12, -3, 100]", the same form
                        // computeServiceHash stores.
                        String sd = Arrays.toString(Arrays.copyOfRange(digest, 0, 3));
                        ServiceConfig advertisingConfig = getConfigByHash(sd);
                        if (advertisingConfig == null) {
                            ConnLog.warn(TAG, "advertisingConfig is null, skip wake up");
                            return;
                        }
                        if (notifier != null) {
                            notifier.notifyServiceConnectionInitiated(
                                    ServiceScanner.this, connectionInfo,
                                    advertisingConfig, System.currentTimeMillis());
                        }
                    }
                }

                @Override
                public void onConnectionResult(String sessionId, String connectionResultJson)
                        throws RemoteException {
                    ConnLog.info(TAG, "onConnectionResult : " + sessionId + ", " + connectionResultJson);
                    ConnectionResult connResult = JsonUtils.fromJson(connectionResultJson, ConnectionResult.class);
                    if (connResult == null) {
                        ConnLog.error(TAG, "connectionResult is null");
                        return;
                    }
                    // Unlike onConnectionRequest, every parsed result is forwarded, with no
                    // wake-up flag check.
                    MessageDigest md;
                    try {
                        md = MessageDigest.getInstance("SHA256");
                    } catch (NoSuchAlgorithmException exception) {
                        ConnLog.error(TAG, "MessageDigest.getInstance error.");
                        return;
                    }
                    byte[] digest = md.digest(connResult.getServiceId().getBytes(StandardCharsets.UTF_8));
                    String sd = Arrays.toString(Arrays.copyOfRange(digest, 0, 3));
                    ServiceConfig advertisingConfig = getConfigByHash(sd);
                    if (advertisingConfig == null) {
                        ConnLog.warn(TAG, "advertisingConfig is null, skip wake up");
                        return;
                    }
                    if (notifier != null) {
                        notifier.notifyServiceConnectionResult(ServiceScanner.this,
                                connResult, advertisingConfig, System.currentTimeMillis());
                    }
                }

                @Override
                public void onDisconnect(String errorCode, String sessionId, int reason)
                        throws RemoteException {
                    ConnLog.debug(TAG, "onDisconnect : " + errorCode);
                    // The session id is used unhashed as a configsById key, so only a session id
                    // equal to a registered signature finds a config.
                    ServiceConfig advertisingConfig = getConfigById(sessionId);
                    if (advertisingConfig == null) {
                        ConnLog.warn(TAG, "advertisingConfig is null, skip wakeup app.");
                        return;
                    }
                    if (notifier != null) {
                        notifier.notifyServiceDisconnected(ServiceScanner.this, errorCode,
                                reason, advertisingConfig, System.currentTimeMillis());
                    }
                }

                @Override
                public void onTransferLayerSwitched(String errorCode, String json)
                        throws RemoteException {
                    ConnLog.info(TAG, "onConnectionSwitchSuccess " + errorCode);
                    ConnectionStatus connData = JsonUtils.fromJson(json, ConnectionStatus.class);
                    // The service id from the decoded status is matched by signature here, not by
                    // tag.
                    ServiceConfig advertisingConfig = getConfigById(connData.getServiceId());
                    if (advertisingConfig == null) {
                        ConnLog.warn(TAG, "advertisingConfig is null, skip wakeup app.");
                        return;
                    }
                    if (notifier != null) {
                        notifier.notifyServiceSwitchSuccess(ServiceScanner.this, errorCode,
                                json, advertisingConfig, System.currentTimeMillis());
                    }
                }
            });

    public ServiceScanner(Context context, DeviceScanManager adManager,
                          ScanConfigManager configManager, FindDeviceNotifier notifier,
                          Handler handler) {
        super(TAG, context, adManager, configManager, notifier, 0x00000003);
        this.handler = handler;
        // Registration lets onConfigEvent re-run advertising setup whenever a true FlagEvent is
        // posted.
        EventBus.getDefault().register(this);
    }

    private void addConfig(final ServiceConfig config) {
        // Both maps are written without removing older entries; a null tag or signature makes
        // ConcurrentHashMap.put throw NullPointerException.
        String sd = computeServiceHash(config.getSignature());
        configsById.put(config.getSignature(), config);
        configsByHash.put(sd, config);
        ConnLog.debug(TAG, "add config record " + config + ", service hash = " + sd);
    }

    private void addSession(ServiceConfig svcCfg, AdvertiseManager adMgr) {
        try {
            int errCode = adMgr.startAdvertisingWithData(
                    -1,
                    svcCfg.getSignature(), svcCfg.getName(),
                    svcCfg.getOptions(), svcCfg.getPackageName(),
                    svcCfg.getPackageName());
            String msg;
            // Only a return code of 0 registers connectionCallback under the signature, so a
            // failed session never receives connection events; exceptions are caught so one bad
            // config does not stop the loop in setupAdvertiseConfigs.
            if (errCode == 0) {
                App.getInstance().getConnectionManager().registerCallback(svcCfg.getSignature(),
                        connectionCallback);
                msg = "addSession success : " + errCode;
            } else {
                msg = "addSession fail : " + errCode;
            }
            ConnLog.debug(TAG, msg);
        } catch (Exception e) {
            ConnLog.error(TAG, "add session error", e);
        }
    }

    /**
     * ASYNC mode runs this on an EventBus background thread, so it can overlap onPreScan; the maps
     * are concurrent and the session loop in setupAdvertiseConfigs is synchronized on this. A
     * false flag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onConfigEvent(FlagEvent event) {
        if (event.isFlag()) {
            setupAdvertiseConfigs();
        }
    }

    /**
     * Validates a JSON config from a caller and, if every check passes, adds it to the maps,
     * persists it under its package and asks the store to reschedule an update. This method does
     * not call addSession.
     */
    public void insertConfigJson(String jsonStr) {
        // Read first: Binder.getCallingUid reports the remote caller only while the incoming
        // binder call is being handled, and this uid later decides the package check.
        int callingUid = Binder.getCallingUid();
        ConnLog.verbose(TAG, "calling uid = " + callingUid + ", json str = " + jsonStr);
        Gson gson = new Gson();
        // Gson returns null for empty input, which is dropped here; malformed JSON throws
        // JsonSyntaxException to the caller.
        ServiceConfig config = gson.fromJson(jsonStr, ServiceConfig.class);
        if (config == null) {
            return;
        }
        // The property reads as -1 when unset, so on such devices only the exempt signature in
        // isMdcAllowed can pass.
        int mdc = SystemHelper.getSystemPropertyInt("ro.vivo.support.mdc", -1);
        ConnLog.info(TAG, "mdc:" + mdc + ", sd:" + config.getSignature());
        if (!isMdcAllowed(mdc, config)) {
            ConnLog.warn(TAG, "mdc check failed");
            return;
        }
        if (!isConfigValid(config)) {
            ConnLog.warn(TAG, "config is not valid");
            return;
        }
        Context ctx = App.getInstance();
        // PermissionHelper.verifyPackageForUid decides, from the caller's uid and the package
        // named in the config, whether the insert goes ahead.
        if (!PermissionHelper.verifyPackageForUid(ctx, callingUid, config.getPackageName())) {
            ConnLog.warn(TAG, "not allow insert config");
            return;
        }
        // The in-memory record is added before persisting, so lookups by id or tag succeed at
        // once, before any store reload.
        addConfig(config);
        configStore.getConfigSource().saveServiceConfig(config.getPackageName(), config, context);
        configStore.rescheduleUpdate();
    }

    private boolean isMdcAllowed(int mdcVal, ServiceConfig service) {
        // True when the property is exactly 1, or for the one listed signature whatever the
        // property is; for example mdc -1 with any other signature gives false.
        return 1 == mdcVal || TextUtils.equals("com.vivo.pcsuite.SERVICE", service.getSignature());
    }

    /**
     * Signature, name and package must be non-empty. Options must exist, and advertise channel, strategy
     * and scan interval must all be above 0.
     */
    private boolean isConfigValid(ServiceConfig cfg) {
        // The options null check comes before its getters and && short-circuits, so a config
        // without options is rejected without a NullPointerException.
        return cfg != null && !TextUtils.isEmpty(cfg.getSignature()) && !TextUtils.isEmpty(
                cfg.getName()) && !TextUtils.isEmpty(cfg.getPackageName()) && cfg.getOptions() != null && cfg.getOptions()
                .getAdvertiseChannel() > 0 && cfg.getOptions().getStrategy() > 0 && cfg.getOptions()
                .getAdvertiseInterval() > 0;
    }

    @Override
    protected boolean checkPrecondition() {
        // Scanning is skipped while the store holds no service configs.
        if (configStore.getServiceConfigs().isEmpty()) {
            IoTLog.logVerbose(TAG, "Config empty");
            return false;
        }
        return true;
    }

    @Override
    public void startScan() {
        // This override only drops the handler reference and does not call super.startScan.
        handler = null;
    }

    @Override
    protected void onPreScan() {
        // Advertising setup runs first because it fills configsById, which setupScan then reads to
        // pick the permanent scans to request.
        setupAdvertiseConfigs();
        setupScan();
    }

    @Override
    protected void onStopScan() {
        onCleanup();
    }

    private void onCleanup() {
    }

    private void setupAdvertiseConfigs() {
        ConnLog.info(TAG, "set configs size" + configsById.size());
        // Only the value 1 counts as authorized; a missing setting reads as 0, and then nothing is
        // added, advertised or registered in this call.
        int auth = Settings.Global.getInt(App.getInstance().getContentResolver(),
                "app_auth_status", 0);
        boolean opened = auth == 1;

        int mdc = SystemHelper.getSystemPropertyInt("ro.vivo.support.mdc", -1);
        ConnLog.info(TAG, "isAuthorization:" + opened + ", mdc:" + mdc);
        if (!opened) {
            IoTLog.logInfo(TAG, "setupAdvertiseConfigs: without authorization");
            return;
        }
        final List<ServiceConfig> configs = this.configStore.getServiceConfigs();
        if (configs == null || configs.size() < 1) {
            ConnLog.error(TAG, "setup fail, no cfg");
            return;
        }

        final ServiceConfigStore cfgMng = configStore.getConfigSource();
        // A store config enters the maps only if enabled, enabled by the user for its package and
        // allowed by isMdcAllowed. Configs that fail are skipped but not removed, so an entry
        // added by an earlier run or by insertConfigJson stays in configsById.
        for (ServiceConfig config : configs) {
            if (config.isEnabled() && cfgMng.isUserEnabled(config.getPackageName(),
                    config.getSignature(), context)) {
                if (isMdcAllowed(mdc, config)) {
                    addConfig(config);
                } else {
                    ConnLog.warn(TAG, "mdc check failed:" + config.getSignature());
                }
            } else {
                ConnLog.warn(TAG, config.getName() + "," + config.getSignature() + " is disable");
            }
        }

        AdvertiseManager adManager = App.getInstance().getAdvertiser();
        // Iterates configsById rather than the store list, so configs from insertConfigJson are
        // advertised too; the lock keeps overlapping runs from interleaving their addSession
        // calls.
        synchronized (this) {
            for (ServiceConfig config : configsById.values()) {
                if (!config.getOptions().isNeedAdvertise()) {
                    continue;
                }
                // With the screen off a config also needs screenOffEnable; with the screen on,
                // isNeedAdvertise alone decides.
                if (!scanManager.isScreenOn() && !config.getOptions().isScreenOffEnable()) {
                    ConnLog.info(TAG, "screen off and screenOffEnable == false, ServiceID:"
                            + config.getSignature());
                    continue;
                }
                addSession(config, adManager);
            }
        }
        List<AdvertiseSession> needAdvertiseSessions = new ArrayList<>();
        // Pending sessions come from the advertiser and can include ones added in earlier runs;
        // with the screen on all of them are passed on.
        List<AdvertiseSession> pendingSessions = adManager.getPendingSessions();
        if (scanManager.isScreenOn()) {
            needAdvertiseSessions.addAll(pendingSessions);
        } else {
            try {
                // Each pending session is matched to its config by getSessionId2; a session with
                // no config makes get return null, and the resulting exception ends the loop,
                // keeping only the sessions already collected.
                for (AdvertiseSession session : pendingSessions) {
                    if (configsById.get(session.getSessionId2()).getOptions().isScreenOffEnable()) {
                        needAdvertiseSessions.add(session);
                        ConnLog.info(TAG, "screen off and screenOffEnable == true, ServiceID:"
                                + session.getSessionId2());
                    }
                }
            } catch (Exception e) {
                ConnLog.info(TAG, "setupAdvertiseConfigs:" + e.toString());
            }
        }
        if (needAdvertiseSessions.isEmpty()) {
            ConnLog.warn(TAG, "needAdvertiseSessions is empty.");
            return;
        }
        for (AdvertiseSession session : needAdvertiseSessions) {
            ConnLog.info(TAG, "before auto advertise, sd:" + session.getSessionId2());
        }
        final List<AdvertiseSession> toAdvertise = needAdvertiseSessions;
        // Hands the chosen sessions to discovery; the callback only logs, so a failed start is not
        // retried here.
        App.getInstance().getDiscovery()
                .startAdvertisingOnChannel(needAdvertiseSessions, 2, new DiscoveryEngine.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        ConnLog.info(TAG, "startAdvertising success "
                                + (toAdvertise == null ? 0 : toAdvertise.size()));
                    }

                    @Override
                    public void onFailure(Throwable failureCode) {
                        ConnLog.warn(TAG, "startAdvertising fail : " + failureCode);
                    }
                },
                        2);
    }

    private void setupScan() {
        ConnLog.info(TAG, "setupScan");
        HashSet<String> sdSet = new HashSet<>();
        sdSet.addAll(configsById.keySet());
        for (Map.Entry<String, ServiceConfig> entry : configsById.entrySet()) {
            ConnLog.info(TAG, "sd=" + entry.getKey() + ", pkg=" + entry.getValue().getPackageName());
            // Only configs marked permanent get a scan request, each through a session fetched or
            // created for this process and keyed by the signature.
            if (!entry.getValue().getOptions().isPermanent()) {
                ConnLog.info(TAG, "it is no need to permanent scan for " + entry.getKey());
                continue;
            }
            ConnLog.info(TAG, "isFilterVivoId=" + entry.getValue().isSecure());
            // isSecure sets the account check, getMode the scan channel and isEnabled2 the wake-up
            // flag.
            ScanOptions options = new ScanOptions.Builder()
                    .checkAccount(entry.getValue().isSecure())
                    .permanent(true)
                    .scanChannel(entry.getValue().getMode())
                    .needWakeUp(entry.getValue().isEnabled2())
                    .build();
            boolean scanningResult =
                    App.getInstance().getSessionManager()
                            .getOrCreateSession(Process.myPid(), true, entry.getKey())
                            .addScanRequest(entry.getKey(), options, null);
            // A refused request returns at once, so configs visited later in this unordered map
            // get no request and discovery sessions are not refreshed.
            if (!scanningResult) {
                ConnLog.error(TAG, "addScanRequest failed.");
                return;
            }
        }
        // Pushes every session the session manager holds, not only those touched here, to
        // discovery.
        App.getInstance().getDiscovery()
                .updateDiscoverySessions(App.getInstance().getSessionManager().getAllSessions());
    }

    /**
     * Acts only on configs already in configsById and only after the caller uid passes the package
     * check; the ignored flag is set in memory and the user option persisted. It does not re-run
     * advertising setup.
     */
    public void disableConfig(String service) {
        if (TextUtils.isEmpty(service)) {
            return;
        }

        int callingUid = Binder.getCallingUid();
        ServiceConfig cfg = configsById.get(service);
        if (cfg == null) {
            return;
        }

        Context ctx = App.getInstance();
        if (!PermissionHelper.verifyPackageForUid(ctx, callingUid, cfg.getPackageName())) {
            ConnLog.warn(TAG, "not allow disable config");
            return;
        }

        cfg.setIgnored(true);
        configStore.getConfigSource().disableUserOption(cfg.getPackageName(), service, context);
    }

    /**
     * Mirror of disableConfig that clears the flag and re-enables the option, with the same lookup
     * and uid check.
     */
    public void enableConfig(String service) {
        if (TextUtils.isEmpty(service)) {
            return;
        }

        int callingUid = Binder.getCallingUid();
        ServiceConfig cfg = configsById.get(service);
        if (cfg == null) {
            return;
        }

        Context ctx = App.getInstance();
        if (!PermissionHelper.verifyPackageForUid(ctx, callingUid, cfg.getPackageName())) {
            ConnLog.warn(TAG, "not allow enable config");
            return;
        }

        cfg.setIgnored(false);
        configStore.getConfigSource().enableUserOption(cfg.getPackageName(), service, context);
    }

    @Override
    protected boolean isScreenUnlocked() {
        boolean screenLocked = scanManager.isScreenLocked();
        // Reduces to !locked || hasAnyWakeConfig(): an unlocked screen always passes, a locked one
        // only when some config is strict.
        return !screenLocked || screenLocked && hasAnyWakeConfig();
    }

    private boolean hasAnyWakeConfig() {
        boolean wakeKeyguard = false;
        List<ServiceConfig> configs = this.configStore.getServiceConfigs();
        if (configs == null) {
            return wakeKeyguard;
        }
        // Stops at the first strict config; a null list gives false. Each element is cast to
        // BleConfig, so the list must hold only BleConfig instances or the cast throws
        // ClassCastException.
        Iterator iterator = configs.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            BleConfig cfg = (BleConfig) iterator.next();
            if (cfg.isStrict()) {
                wakeKeyguard = true;
                break;
            }
        }
        return wakeKeyguard;
    }

    @Override
    public boolean allowsBackgroundScan() {
        // Screen on always allows; with the screen off, one config with isScreenOffScan is enough.
        if (scanManager.isScreenOn()) {
            return true;
        }
        final List<ServiceConfig> configs = this.configStore.getServiceConfigs();
        for (final ServiceConfig cfg : configs) {
            if (cfg.isScreenOffScan()) {
                IoTLog.logVerbose(TAG, "screenOff scan");
                return true;
            }
        }
        IoTLog.logVerbose(TAG, "donot screenOff scan");
        return false;
    }

    /**
     * Takes a raw service id, hashes it as computeServiceHash does and looks it up by tag; empty
     * input or a missing digest algorithm gives null. Another id with the same three-byte tag
     * returns that tag's config.
     */
    public ServiceConfig getConfigForService(String sd) {
        if (TextUtils.isEmpty(sd)) {
            return null;
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA256");
        } catch (NoSuchAlgorithmException e) {
            ConnLog.error(TAG, "MessageDigest.getInstance error:" + e.toString());
            return null;
        }
        byte[] digest = md.digest(sd.getBytes(StandardCharsets.UTF_8));
        String sdHash = Arrays.toString(Arrays.copyOfRange(digest, 0, 3));
        return getConfigByHash(sdHash);
    }

    public ServiceConfig getConfigById(String sdId) {
        // Exact signature lookup; empty or null ids return null before reaching
        // ConcurrentHashMap.get, which rejects a null key.
        return TextUtils.isEmpty(sdId) ? null : configsById.get(sdId);
    }

    public ServiceConfig getConfigByHash(String sdHash) {
        // No null guard: a null tag makes ConcurrentHashMap.get throw instead of returning null.
        return configsByHash.get(sdHash);
    }

    /**
     * Same lookup and uid check as disableConfig; on success the record leaves both maps, the
     * persisted config is removed and the store reschedules an update.
     */
    public void deleteConfig(String sdId) {
        if (TextUtils.isEmpty(sdId)) {
            return;
        }

        int callingUid = Binder.getCallingUid();
        ServiceConfig cfg = configsById.get(sdId);
        if (cfg == null) {
            return;
        }

        Context ctx = App.getInstance();
        if (!PermissionHelper.verifyPackageForUid(ctx, callingUid, cfg.getPackageName())) {
            ConnLog.warn(TAG, "not allow remove config");
            return;
        }

        removeConfigRecord(sdId);
        ConnLog.verbose(TAG, "calling uid = " + callingUid + ", remove config for " + sdId);
        configStore.getConfigSource().removeServiceConfig(cfg.getPackageName(), sdId, context);
        configStore.rescheduleUpdate();
    }

    private void removeConfigRecord(String sdId) {
        if (TextUtils.isEmpty(sdId)) {
            return;
        }
        String sd = computeServiceHash(sdId);
        // The tag entry is removed by key, so if a later signature shares the tag, its tag entry
        // goes too while its id entry stays.
        ServiceConfig removed = configsByHash.remove(sd);
        configsById.remove(sdId);
        ConnLog.debug(TAG, "remove config record "
                + removed + ", service hash = " + sd);
    }

    // Service tag: the first three bytes of the SHA-256 digest of the service id, as text.
    private String computeServiceHash(String sdId) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(sdId.getBytes(StandardCharsets.UTF_8));
            result = Arrays.toString(Arrays.copyOfRange(digest, 0, 3));
        } catch (NoSuchAlgorithmException exception) {
            ConnLog.error(TAG, "getServiceTag:" + exception.toString());
        }
        return result;
    }

    public List<String> getConfiguredServiceIds() {
        // Returns a copy, so later map changes do not show in the list and callers cannot change
        // the map through it.
        return new ArrayList<>(configsById.keySet());
    }
}
