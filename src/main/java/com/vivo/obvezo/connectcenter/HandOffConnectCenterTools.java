/*
 * Reads hand-off service and device records from a content provider under one fixed authority, and
 * watches that provider for changes. Each query method builds a content URI for one lookup (all
 * rows, by service id, by vaid, or by service id plus vaid as query parameters). It then opens an
 * unstable provider client and turns each cursor row into a HandOffServiceInfo or
 * ConnectCenterDeviceInfo. The observer methods register a ContentObserver on the service or
 * device base URI, including descendants. On each change, URI_MATCHER sorts the changed URI, the
 * matching query runs again with the id found in that URI, and each result goes to the listener.
 * Every registration returns a HandOffDisposable, which must be disposed with a Context to
 * unregister, and all access goes through the getInstance singleton.
 */
package com.vivo.obvezo.connectcenter;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;
import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public final class HandOffConnectCenterTools {
    /**
     * Log tag passed to EasyLog by debug.
     */
    private static final String TAG = "HandOffConnectCenterTools";
    /**
     * Authority shared by every query URI built below and by every URI_MATCHER pattern, so
     * changing it moves both queries and change matching together.
     */
    private static final String AUTHORITIES = "com.vivo.handoff.settings";
    /**
     * First path segment for service records; both the full query URIs and the authority-relative
     * matcher paths are built from it.
     */
    private static final String BASE_QUERY_SERVICE_PATH = "handoff_connect_center_service";
    /**
     * First path segment for device records, used the same way as the service segment above.
     */
    private static final String BASE_QUERY_DEVICE_PATH = "handoff_device";

    /**
     * Query parameter keys for the combined service-and-vaid URI;
     * queryHandOffServiceByServiceAndVaId writes them and onServiceAndVaidChanged reads them back
     * from changed URIs, so both sides must use the same names.
     */
    private static final String PARAM_KEY_SD = "sd";
    private static final String PARAM_KEY_VD = "vd";


    /**
     * Codes returned by URI_MATCHER.match for each registered pattern; the observers switch on
     * them, so each must be distinct and differ from UriMatcher.NO_MATCH (-1).
     */
    private static final int MATCH_CONNECT_CENTER_SERVICE_INDEX = 1;
    private static final int MATCH_CONNECT_CENTER_VD_INDEX = 2;
    private static final int MATCH_CONNECT_CENTER_VD_SERVICE_INDEX = 3;
    private static final int MATCH_HANDOFF_DEVICE_VAID_INDEX = 4;

    /*---------URL content---------------*/
    private static final String QUERY_CONNECT_CENTER = String.format("content://%s/%s", AUTHORITIES,
            BASE_QUERY_SERVICE_PATH);
    private static final String MATCH_CONNECT_CENTER_SERVICE = String.format("%s/sd",
            BASE_QUERY_SERVICE_PATH);
    private static final String QUERY_CONNECT_CENTER_SERVICE = String.format("%s/sd",
            QUERY_CONNECT_CENTER);

    /**
     * Path for service lookups keyed by vaid; a full lookup URI looks like
     * .../handoff_connect_center_service/vd/<vaid>.
     */
    private static final String MATCH_CONNECT_CENTER_VD = String.format("%s/vd",
            BASE_QUERY_SERVICE_PATH);
    private static final String QUERY_CONNECT_CENTER_VD = String.format("%s/vd",
            QUERY_CONNECT_CENTER);

    /**
     * Path for lookups keyed by both service id and vaid; those URIs end in /params with the ids
     * in the query string, and the path alone decides the match because UriMatcher compares only
     * path segments.
     */
    private static final String MATCH_CONNECT_CENTER_SERVICE_VD = String.format("%s/sd_vd",
            BASE_QUERY_SERVICE_PATH);
    private static final String QUERY_CONNECT_CENTER_SERVICE_VD = String.format("%s/sd_vd",
            QUERY_CONNECT_CENTER);

    /**
     * Path for reading every service row; it has no matcher entry, so a change reported on it
     * falls to the default branch and is ignored.
     */
    private static final String QUERY_CONNECT_CENTER_ALL = String.format("%s/all",
            QUERY_CONNECT_CENTER);


    /**
     * Base device URI; observerHandOffDevice registers here with descendants, so changes under its
     * vd path reach the observer.
     */
    private static final String QUERY_CONNECT_DEVICE = String.format("content://%s/%s", AUTHORITIES,
            BASE_QUERY_DEVICE_PATH);

    /**
     * Device lookup path keyed by vaid, giving URIs like .../handoff_device/vd/<vaid>, which
     * pattern 4 matches.
     */
    private static final String MATCH_HANDOFF_DEVICE_VAID = String.format("%s/vd",
            BASE_QUERY_DEVICE_PATH);
    private static final String QUERY_HANDOFF_DEVICE_VAID = String.format("%s/vd",
            QUERY_CONNECT_DEVICE);
    /**
     * Path for reading every device row; like the service "all" path it has no matcher entry.
     */
    private static final String QUERY_HANDOFF_ALL_DEVICE = String.format("%s/all",
            QUERY_CONNECT_DEVICE);

    /*---------CONTENT URI---------------*/
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(
                AUTHORITIES,
                MATCH_CONNECT_CENTER_SERVICE + "/*",
                MATCH_CONNECT_CENTER_SERVICE_INDEX
        );

        URI_MATCHER.addURI(
                AUTHORITIES,
                MATCH_CONNECT_CENTER_VD + "/*",
                MATCH_CONNECT_CENTER_VD_INDEX
        );

        // Matches .../sd_vd/params?sd=..&vd=.. as code 3, because the query string is not part of
        // path matching.
        URI_MATCHER.addURI(
                AUTHORITIES,
                MATCH_CONNECT_CENTER_SERVICE_VD + "/*",
                MATCH_CONNECT_CENTER_VD_SERVICE_INDEX
        );
        // Only device pattern; observerHandOffDevice ignores every other code.
        URI_MATCHER.addURI(
                AUTHORITIES,
                MATCH_HANDOFF_DEVICE_VAID + "/*",
                MATCH_HANDOFF_DEVICE_VAID_INDEX
        );
    }


    /**
     * Handle returned by the observer methods that unregisters, in one call, the observers it
     * holds; it cannot be re-armed after dispose.
     */
    public static class HandOffDisposable {
        /**
         * Observers owned by this handle; merge keeps it free of duplicates.
         */
        private final List<ContentObserver> mContentObserver = new ArrayList<>();
        /**
         * Set after the first dispose with a usable context, so later dispose calls do nothing.
         */
        private boolean isDisposable;

        /**
         * Only the enclosing class creates handles; the observer passed in is stored even when it
         * is null, which happens when observerHandOffDevice or observerConnectCenterService get a
         * null observer.
         */
        private HandOffDisposable(ContentObserver contentObserver) {
            mContentObserver.add(contentObserver);
        }

        /**
         * Adds the other handle's observers that are not already here (contains compares with
         * equals), so disposing this handle also unregisters those.
         */
        private void merge(HandOffDisposable handOffDisposable) {
            for (ContentObserver contentObserver : handOffDisposable.mContentObserver) {
                if (!mContentObserver.contains(contentObserver)) {
                    mContentObserver.add(contentObserver);
                }
            }
        }

        /**
         * A null context, an empty list or an earlier dispose returns at once without touching the
         * flag.
         */
        public void dispose(Context context) {
            if (context == null || mContentObserver.isEmpty() || isDisposable) {
                return;
            }

            // Uses the application context's resolver, as registration does, and catches failures
            // per observer so one bad unregister does not stop the rest; the flag is set afterward
            // even if some failed, and the list is not cleared.
            for (ContentObserver contentObserver : mContentObserver) {
                //设置未观察到的观察者。
                try {
                    context.getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isDisposable = true;
        }

        public boolean isDisposable() {
            return isDisposable;
        }
    }

    /**
     * Wraps the listener in an anonymous ContentObserver whose callbacks are posted to the given
     * handler, then registers it on the service base URI through the two-argument overload.
     */
    public HandOffDisposable observerConnectCenterService(Context context, Handler handler,
                                                          HandOffServiceChangeListener listener) {
        debug("observerConnectCenterService listener:%s", listener);
        // Only the onChange(boolean, Uri) variant is overridden, since the changed URI is needed
        // to pick the lookup.
        return observerConnectCenterService(context, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                debug("observerConnectCenterService onChange index:%s uri:%s listener:%s",
                        URI_MATCHER.match(uri), uri, listener);
                // Code 1 carries a service id in the last segment, code 2 a vaid, and code 3 both
                // ids as query parameters; anything else, such as the base or "all" path, is
                // dropped without querying.
                switch (URI_MATCHER.match(uri)) {
                    case MATCH_CONNECT_CENTER_SERVICE_INDEX:
                        onServiceChanged(context, uri, listener);
                        break;
                    case MATCH_CONNECT_CENTER_VD_INDEX:
                        onVaidChanged(context, uri, listener);
                        break;
                    case MATCH_CONNECT_CENTER_VD_SERVICE_INDEX:
                        onServiceAndVaidChanged(context, uri, listener);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Device counterpart of the service observer: it registers on the device base URI and forwards
     * only vaid-keyed changes.
     */
    public HandOffDisposable observerHandOffDevice(Context context, Handler handler,
                                                   HandOffDeviceChangeListener listener) {
        return observerHandOffDevice(context, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                debug("observerHandOffDevice onChange index:%s uri:%s",
                        URI_MATCHER.match(uri), uri);
                // Any other change under the device base URI, including the "all" path, is
                // ignored.
                if (URI_MATCHER.match(uri) == MATCH_HANDOFF_DEVICE_VAID_INDEX) {
                    //deviceChange
                    onDeviceVaidChanged(context, uri, listener);
                }
            }
        });
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private HandOffConnectCenterTools() {
    }

    /**
     * Registers with notifyForDescendants true so that changes on .../handoff_device/vd/<vaid>
     * reach the observer; the result is never null.
     */
    public HandOffDisposable observerHandOffDevice(Context context, ContentObserver contentObserver) {
        HandOffDisposable disposable = null;
        if (context != null && contentObserver != null) {
            Uri uri;
            try {
                uri = Uri.parse(QUERY_CONNECT_DEVICE);
                debug("observerHandOffDevice uri:%s", QUERY_CONNECT_DEVICE);
                //注册内容观察者，以观察指定URI的持久性更改。
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
                // The handle is created only after registration succeeds; when it fails, the
                // fallback below still wraps the observer.
                disposable = new HandOffDisposable(contentObserver);
            } catch (Exception e) {
                debug("observerHandOffDevice failed; e:%s", e.getMessage());
            }
        }
        // Reached on a null argument or a failed registration, so callers always get a handle to
        // dispose, even if nothing was registered.
        if (disposable == null) {
            disposable = new HandOffDisposable(contentObserver);
        }
        return disposable;
    }

    /**
     * Same flow as observerHandOffDevice, on the service base URI, so one observer sees changes on
     * sd, vd and sd_vd paths alike.
     */
    public HandOffDisposable observerConnectCenterService(Context context,
                                                          ContentObserver contentObserver) {
        HandOffDisposable disposable = null;
        if (context != null && contentObserver != null) {
            Uri uri;
            try {
                uri = Uri.parse(QUERY_CONNECT_CENTER);
                // Descendant notification is what lets the .../sd/<id>, .../vd/<id> and
                // .../sd_vd/params changes reach onChange.
                context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
                disposable = new HandOffDisposable(contentObserver);
            } catch (Exception e) {
                debug("observerConnectCenterService failed; e:%s", e.getMessage());
            }
        }
        if (disposable == null) {
            disposable = new HandOffDisposable(contentObserver);
        }
        return disposable;
    }

    /**
     * String.format runs on every call before EasyLog.d sees the message; the format strings in
     * this class use only %s, so any argument type formats.
     */
    private static void debug(String format, Object... args) {
        String content = String.format(format, args);
        EasyLog.d(
                TAG,
                content);
    }

    /**
     * Skips a null listener and catches listener exceptions, so a failing callback does not break
     * the loop in onDeviceVaidChanged over the remaining records.
     */
    private void dispatchOnHandOffDeviceChange(HandOffDeviceChangeListener listener,
                                               ConnectCenterDeviceInfo connectCenterDeviceInfo) {
        if (listener != null) {
            try {
                listener.onHandOffDeviceChange(connectCenterDeviceInfo);
            } catch (Exception e) {
                debug("dispatchOnHandOffDeviceChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * Same guard for service listeners, so onServiceChanged and onVaidChanged keep dispatching
     * after one callback throws.
     */
    private void dispatchOnHandOffServiceChange(HandOffServiceChangeListener listener,
                                                HandOffServiceInfo handOffServiceInfo) {
        if (listener != null) {
            try {
                listener.onHandOffServiceChange(handOffServiceInfo);
            } catch (Exception e) {
                debug("onHandOffServiceChange failed; e:%s", e.getMessage());
            }
        }
    }

    /**
     * Advances the cursor by one row per call and returns null once the cursor is null or has no
     * next row; queryHandOffDevice calls it in a loop until null.
     */
    @SuppressLint("Range")
    @Nullable
    private ConnectCenterDeviceInfo fillHandOffDevice(Cursor cursor) throws Exception {
        ConnectCenterDeviceInfo agentConnectCenterInfo = null;
        // getColumnIndex gives -1 for a missing column, which the Range lint check warns about and
        // the annotation above silences; any exception from the cursor leaves this method, which
        // declares throws Exception, and queryHandOffDevice catches it.
        if (cursor != null && cursor.moveToNext()) {
            agentConnectCenterInfo = new ConnectCenterDeviceInfo();
            agentConnectCenterInfo.setBleState(
                    cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.BleState))
            );
            agentConnectCenterInfo.setNfcState(
                    cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.NfcState))
            );
            agentConnectCenterInfo.setNfcReadState(
                    cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.NfcReadState))
            );
            agentConnectCenterInfo.setWlanState(
                    cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.WlanState))
            );
            agentConnectCenterInfo.setMirrorState(
                    cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.MirrorState))
            );
            agentConnectCenterInfo.setVaid(
                    cursor.getString(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.Vaid))
            );
            agentConnectCenterInfo.setDeviceId(
                    cursor.getString(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.DeviceId))
            );
            agentConnectCenterInfo.setScreenOnState(
                    cursor.getInt(cursor.getColumnIndex(ConnectCenterDeviceInfo.Properties.ScreenOnState))
            );
            // Read through readCursorOfColumnName so a provider without this column yields 0
            // instead of an error; the other columns are read directly.
            agentConnectCenterInfo.setNfcTagState(
                    readCursorOfColumnName(cursor, ConnectCenterDeviceInfo.Properties.NfcTagState, 0)
            );
        }
        return agentConnectCenterInfo;
    }

    @SuppressLint("Range")
    @Nullable
    private HandOffServiceInfo fillHandOffService(Cursor cursor) throws Exception {
        HandOffServiceInfo agentHandOffServiceInfo = null;

        if (cursor != null && cursor.moveToNext()) {
            agentHandOffServiceInfo = new HandOffServiceInfo();
            agentHandOffServiceInfo.setConnectCenterServiceVersion(
                    cursor.getString(cursor.getColumnIndex(
                            HandOffServiceInfo.Properties.ConnectCenterServiceVersion))
            );
            agentHandOffServiceInfo.setServiceId(
                    cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.ServiceId))
            );
            agentHandOffServiceInfo.setHandoffServiceVersion(
                    cursor.getString(
                            cursor.getColumnIndex(HandOffServiceInfo.Properties.HandoffServiceVersion))
            );
            agentHandOffServiceInfo.setServiceEnableCode(
                    cursor.getInt(
                            cursor.getColumnIndex(HandOffServiceInfo.Properties.ServiceEnableCode))
            );
            // Stored as an integer column; only a value equal to SWITCH_ENABLE (1) becomes true,
            // so 0 or 2 both give false.
            int swtichState = cursor.getInt(
                    cursor.getColumnIndex(HandOffServiceInfo.Properties.SwitchEnable)
            );
            agentHandOffServiceInfo.setSwitchEnable(swtichState == HandOffServiceInfo.SWITCH_ENABLE);
            agentHandOffServiceInfo.setDeviceId(
                    cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.DeviceId))
            );
            agentHandOffServiceInfo.setVaid(
                    cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.Vaid))
            );
            agentHandOffServiceInfo.setAppPackage(
                    cursor.getString(
                            cursor.getColumnIndex(HandOffServiceInfo.Properties.AppPackage))
            );
            agentHandOffServiceInfo.setAppId(
                    cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.AppId))
            );
            agentHandOffServiceInfo.setAppKey(
                    cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.AppKey))
            );
            agentHandOffServiceInfo.setResIconName(
                    cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.ResIconName))
            );
            agentHandOffServiceInfo.setResName(
                    cursor.getString(cursor.getColumnIndex(HandOffServiceInfo.Properties.ResName))
            );
            agentHandOffServiceInfo.setVdfsServiceVersion(cursor.getString(
                    cursor.getColumnIndex(HandOffServiceInfo.Properties.VdfsServiceVersion)));
            agentHandOffServiceInfo.setExtraParams(
                    cursor.getString(
                            cursor.getColumnIndex(HandOffServiceInfo.Properties.ExtraParams))
            );
        }
        return agentHandOffServiceInfo;
    }


    /**
     * Holder idiom: the instance is created when the holder class is first initialized, which the
     * JVM does once, so every call returns the same object.
     */
    public static HandOffConnectCenterTools getInstance() {
        return HandOffConnectCenterToolsHolder.INSTANCE;
    }

    /**
     * The vaid is the last path segment; for .../handoff_device/vd/abc it is "abc", every matching
     * device row is re-queried, and each one is passed to the listener.
     */
    private void onDeviceVaidChanged(Context context, Uri uri, HandOffDeviceChangeListener listener) {
        String vaid = uri.getLastPathSegment();
        if (listener == null || TextUtils.isEmpty(vaid)) {
            return;
        }
        List<ConnectCenterDeviceInfo> connectCenterDeviceInfos =
                queryHandOffDeviceByVaId(context, vaid);
        for (ConnectCenterDeviceInfo connectCenterDeviceInfo : connectCenterDeviceInfos) {
            dispatchOnHandOffDeviceChange(listener, connectCenterDeviceInfo);
        }
    }

    /**
     * Ids come from the query string, so .../sd_vd/params?sd=s1&vd=v1 gives serviceId s1 and vaid
     * v1; the log shows only whether the vaid is present.
     */
    private void onServiceAndVaidChanged(Context context, Uri uri, HandOffServiceChangeListener listener) {
        String serviceId = uri.getQueryParameter(PARAM_KEY_SD);
        String paramVaid = uri.getQueryParameter(PARAM_KEY_VD);
        debug("observerConnectCenterService onChange paramServiceId:%s paramVaid:%s",
                serviceId, paramVaid == null ? "null" : "not_null");
        // Both ids must be non-empty here, while queryHandOffServiceByServiceAndVaId checks only
        // the service id.
        if (listener == null || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(paramVaid)) {
            return;
        }
        //只分发最后一条匹配结果
        List<HandOffServiceInfo> handOffServiceInfos = queryHandOffServiceByServiceAndVaId(context, serviceId, paramVaid);
        if (!handOffServiceInfos.isEmpty()) {
            // The list follows cursor order, so the last element is the last row the provider
            // returned.
            HandOffServiceInfo handOffServiceInfo = handOffServiceInfos.get(handOffServiceInfos.size() - 1);
            dispatchOnHandOffServiceChange(listener, handOffServiceInfo);
        }
    }

    /**
     * For .../handoff_connect_center_service/sd/s1 the id is "s1", and every row returned for it
     * is dispatched in cursor order.
     */
    private void onServiceChanged(Context context, Uri uri, HandOffServiceChangeListener listener) {
        String serviceId = uri.getLastPathSegment();
        if (listener == null || TextUtils.isEmpty(serviceId)) {
            return;
        }

        List<HandOffServiceInfo> handOffServiceInfos =
                queryHandOffServiceByServiceId(context, serviceId);
        for (HandOffServiceInfo handOffServiceInfo : handOffServiceInfos) {
            dispatchOnHandOffServiceChange(listener, handOffServiceInfo);
        }
    }

    /**
     * Same as onServiceChanged but keyed by the vaid from .../vd/<vaid>, so one change can yield
     * several callbacks.
     */
    private void onVaidChanged(Context context, Uri uri, HandOffServiceChangeListener listener) {
        String vaid = uri.getLastPathSegment();
        if (listener == null || TextUtils.isEmpty(vaid)) {
            return;
        }
        List<HandOffServiceInfo> handOffServiceInfos =
                queryHandOffServiceByVaid(context, vaid);
        for (HandOffServiceInfo handOffServiceInfo : handOffServiceInfos) {
            dispatchOnHandOffServiceChange(listener, handOffServiceInfo);
        }
    }

    /**
     * Returns an empty list, never null, when no provider answers for the URI (null client), when
     * the cursor is null or empty, or when the first row fails; on a later failure the rows
     * already read are kept.
     */
    @NonNull
    private List<ConnectCenterDeviceInfo> queryHandOffDevice(@NonNull Context context,
                                                             @NonNull Uri uri) {
        List<ConnectCenterDeviceInfo> connectCenterDeviceInfos = new ArrayList<>();
        ContentProviderClient client =
                context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (client != null) {
            try {
                // Four-argument query with null projection, query arguments and cancellation
                // signal asks for all columns; try-with-resources closes the cursor, and a null
                // cursor is skipped.
                try (Cursor cursor = client.query(uri, null, null, null)) {
                    ConnectCenterDeviceInfo connectCenterDeviceInfo;
                    while ((connectCenterDeviceInfo = fillHandOffDevice(cursor)) != null) {
                        debug("queryHandOffDevice connectCenterDeviceInfo:%s", connectCenterDeviceInfo);
                        connectCenterDeviceInfos.add(connectCenterDeviceInfo);
                    }
                }
            } catch (Exception e) {
                debug("queryHandOffDevice failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                // Releases the client whether the query succeeded or threw.
                safeCloseProviderClient(client);
            }
        }
        return connectCenterDeviceInfos;
    }

    /**
     * Service counterpart of queryHandOffDevice with the same empty-list and partial-result
     * behaviour; its log text names queryHandOffServiceByServiceId for every URI it handles.
     */
    @NonNull
    private List<HandOffServiceInfo> queryHandOffServices(@NonNull Context context,
                                                          @NonNull Uri uri) {
        List<HandOffServiceInfo> handOffServiceInfos = new ArrayList<>();
        ContentProviderClient client =
                context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (client != null) {
            try {
                try (Cursor cursor = client.query(uri, null, null, null)) {
                    HandOffServiceInfo handoffServiceInfo;
                    while ((handoffServiceInfo = fillHandOffService(cursor)) != null) {
                        debug("queryHandOffServiceByServiceId handOffServiceInfo:%s", handoffServiceInfo);
                        handOffServiceInfos.add(handoffServiceInfo);
                    }
                }
            } catch (Exception e) {
                debug("queryHandOffServiceByServiceId failed; uri:%s e:%s", uri, e.getMessage());
            } finally {
                safeCloseProviderClient(client);
            }
        }
        return handOffServiceInfos;
    }

    /**
     * Returns defaultValue when getColumnIndex reports -1 for an absent column, and reads the int
     * otherwise.
     */
    private int readCursorOfColumnName(@NonNull Cursor cursor, @NonNull String columnName,
                                       int defaultValue) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex >= 0) {
            return cursor.getInt(columnIndex);
        } else {
            return defaultValue;
        }
    }

    /**
     * Null guard so callers can pass the result of acquireUnstableContentProviderClient unchecked.
     */
    private void safeCloseProviderClient(ContentProviderClient client) {
        if (client != null) {
            client.close();
        }
    }

    /**
     * Reads every service row from .../handoff_connect_center_service/all; a null context gives a
     * new empty list.
     */
    @NonNull
    public List<HandOffServiceInfo> queryAllHandOffService(Context context) {
        if (context != null) {
            Uri uri = Uri.parse(QUERY_CONNECT_CENTER_ALL);
            return queryHandOffServices(context, uri);
        }
        return new ArrayList<>();
    }

    /**
     * Reads every device row from .../handoff_device/all; a null context gives a new empty list.
     */
    @NonNull
    public List<ConnectCenterDeviceInfo> queryHandOffAllDevice(Context context) {
        if (context != null) {
            Uri uri = Uri.parse(QUERY_HANDOFF_ALL_DEVICE);
            return queryHandOffDevice(context, uri);
        }
        return new ArrayList<>();
    }

    /**
     * Builds .../handoff_device/vd/<vaid>; a null context or empty vaid gives an empty list
     * without querying.
     */
    @NonNull
    public List<ConnectCenterDeviceInfo> queryHandOffDeviceByVaId(Context context, String vaid) {
        if (context != null && !TextUtils.isEmpty(vaid)) {
            Uri uri = Uri.parse(String.format("%s/%s", QUERY_HANDOFF_DEVICE_VAID, vaid));
            return queryHandOffDevice(context, uri);
        }
        return new ArrayList<>();
    }

    @NonNull
    public List<HandOffServiceInfo> queryHandOffServiceByServiceAndVaId(
            Context context,
            String serviceId,
            String vaid
    ) {
        // Only the service id is required; a null vaid is formatted as the text null, so the URI
        // then reads ...?sd=s1&vd=null.
        if (context != null && !TextUtils.isEmpty(serviceId)) {
            Uri uri = Uri.parse(String.format(
                    "%s/params?%s=%s&%s=%s",
                    QUERY_CONNECT_CENTER_SERVICE_VD,
                    PARAM_KEY_SD, serviceId,
                    PARAM_KEY_VD, vaid)
            );
            return queryHandOffServices(context, uri);
        }
        return new ArrayList<>();
    }


    /**
     * Query ServiceId
     *
     * @param serviceId SD
     */
    @NonNull
    public List<HandOffServiceInfo> queryHandOffServiceByServiceId(Context context,
                                                                   String serviceId) {
        // For serviceId s1 this queries .../handoff_connect_center_service/sd/s1; a null context
        // or empty id skips the query.
        if (context != null && !TextUtils.isEmpty(serviceId)) {
            Uri uri = Uri.parse(String.format("%s/%s", QUERY_CONNECT_CENTER_SERVICE, serviceId));
            return queryHandOffServices(context, uri);
        }
        return new ArrayList<>();
    }

    /**
     * Query VAID
     *
     * @param vaid VA-ID
     */
    @NonNull
    public List<HandOffServiceInfo> queryHandOffServiceByVaid(Context context, String vaid) {
        // For vaid v1 this queries .../handoff_connect_center_service/vd/v1; a null context or
        // empty vaid skips the query.
        if (context != null && !TextUtils.isEmpty(vaid)) {
            Uri uri = Uri.parse(String.format("%s/%s", QUERY_CONNECT_CENTER_VD, vaid));
            return queryHandOffServices(context, uri);
        }
        return new ArrayList<>();
    }

    /**
     * One service row: fillHandOffService sets every column field through the setters, while id is
     * left for setId and serviceName is resolved lazily by getServiceName.
     */
    public static class HandOffServiceInfo {
        /**
         * Integer values of the switch_enable column; fillHandOffService compares against
         * SWITCH_ENABLE.
         */
        public static final int SWITCH_DISABLE = 0;
        public static final int SWITCH_ENABLE = 1;
        /**
         * Not read from the cursor in this class, so it stays null unless setId is called.
         */
        private Long id;
        /*---------DeviceId---------------*/
        private String deviceId;
        /***
         * Service switch status
         * false: disabled
         * true: enabled
         */
        private boolean switchEnable;
        /***
         * Service status code
         * Service enablement status code {@link ServiceStateCode}
         */
        @ServiceStateCode
        private int serviceEnableCode;
        /***
         * Current device va-id
         *
         * vd
         */
        private String vaid;
        /*---------ServiceName---------------*/
        private CharSequence serviceName;
        /***
         * Name of the service's string resource in Connect Base
         */
        @Nullable
        private String resName;
        /***
         * Cross-process service icon from Connect Base
         */
        @Nullable
        private String resIconName;
        /***
         * The ID assigned to the application on the Handoff Platform
         */
        @Nullable
        private String appId;
        /***
         * Handoff Application application secret key
         */
        @Nullable
        private String appKey;
        /***
         * Package Name of the Application Service
         */
        @Nullable
        private String appPackage;
        /***
         * Connection Service ID
         *
         * sd
         */
        private String serviceId; //sd
        /***
         * Current Handoff Service Version
         */
        private String handoffServiceVersion;
        /***
         * Connect Central Service Version
         */
        private String connectCenterServiceVersion;
        /***
         * VDFS Version
         */
        private String vdfsServiceVersion;
        /***
         * Expand
         */
        private String extraParams;

        public HandOffServiceInfo() {
        }

        /**
         * Constants for serviceEnableCode; fillHandOffService copies the column value without
         * checking it against these.
         */
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public static @interface ServiceStateCode {
            /**
             * Service Status Code 30000: Available
             */
            int ServiceEnable = 30000;
            /**
             * Service Status Code 30001: Not available
             */
            int ServiceDisable = 30001;
            /**
             * Service Status Code 30002: Permission is not enabled for Connect Base
             */
            int NotConnectBasePermission = 30002;
            /**
             * Service Status Code 30003: Service switch is not enabled
             */
            int ServiceSwitchClosed = 30003;
            /**
             * Service Status Code 30004: Service is not supported
             */
            int UnKnowService = 30004;
            /**
             * Service Status Code 30005: Children's mode has been opened
             */
            int ChildAccountModel = 30005;

        }

        /**
         * Database field
         */
        private static class Properties {
            /**
             * Device ID
             */
            private static final String DeviceId = "device_id";
            /**
             * Corresponding state field of ServiceSwitchEnable must be of type integer in the database:
             */
            private static final String SwitchEnable = "switch_enable";
            /**
             * ServiceSwitch turns on the corresponding code field
             */
            private static final String ServiceEnableCode = "service_enable_code";
            /**
             * Current device's va-id
             */
            private static final String Vaid = "vaid";
            /**
             * Name of the string resource
             */
            private static final String ResName = "res_name";
            /**
             * Name of the icon
             */
            private static final String ResIconName = "res_icon_name";
            /**
             * The application ID assigned to the application on the Handoff Platform
             */
            private static final String AppId = "app_id";
            /**
             * The appPackage is the package name of the application
             */
            private static final String AppPackage = "app_package";
            /**
             * Appkey
             */
            private static final String AppKey = "app_key";
            /**
             * Service ID
             */
            private static final String ServiceId = "service_id";
            /**
             * Current Handoff Service Version
             */
            private static final String HandoffServiceVersion = "handoff_service_version_code";
            /**
             * Connection Center Service version
             */
            private static final String ConnectCenterServiceVersion = "connect_center_version_code";

            /**
             * VDFS Version
             */
            private static final String VdfsServiceVersion = "vdfs_service_version";
            /**
             * Expansion information
             */
            private static final String ExtraParams = "extra_params";
        }

        /**
         * Resolves the installed package's label: it looks up the package's ApplicationInfo, then
         * loads the labelRes text from that package, and returns null when the package is not
         * installed.
         */
        @Nullable
        private CharSequence getAppName(@NonNull Context context, String appPackage) {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            try {
                ApplicationInfo applicationInfo =
                        packageManager.getPackageInfo(appPackage, 0).applicationInfo;
                return packageManager.getText(appPackage, applicationInfo.labelRes, null);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Loads a string resource by name from the fixed package in base; an unknown name makes
         * getIdentifier return 0, getString then throws, and the catch turns that into null.
         */
        @SuppressLint("DiscouragedApi")
        @Nullable
        private CharSequence getConnectBaseStringResource(@NonNull Context context, String resName) {
            String base = "com.vivo.obvezo";
            try {
                PackageManager packageManager = context.getPackageManager();
                Resources resources = packageManager.getResourcesForApplication(base);
                if (resources != null) {
                    return resources.getString(resources.getIdentifier(
                            resName,
                            "string",
                            base)
                    );
                }
            } catch (Exception e) {
                LogUtil.d("HandOffConnectCenterTools", e.getMessage());
            }
            return null;
        }

        @Nullable
        public String getAppId() {
            return appId;
        }

        @Nullable
        public String getAppKey() {
            return appKey;
        }

        @Nullable
        public String getAppPackage() {
            return appPackage;
        }

        public String getConnectCenterServiceVersion() {
            return connectCenterServiceVersion;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getExtraParams() {
            return extraParams;
        }

        public String getHandoffServiceVersion() {
            return handoffServiceVersion;
        }

        public Long getId() {
            return id;
        }

        @Nullable
        public String getResIconName() {
            return resIconName;
        }

        @Nullable
        public String getResName() {
            return resName;
        }

        @ServiceStateCode
        public int getServiceEnableCode() {
            return serviceEnableCode;
        }

        public String getServiceId() {
            return serviceId;
        }

        /**
         * Resolves the name only while the cached value is empty, preferring resName over
         * appPackage; a found name is cached for later calls, while a null result leaves the
         * lookup to be tried again next time.
         */
        @Nullable
        public CharSequence getServiceName(@NonNull Context context) {
            try {
                if (TextUtils.isEmpty(serviceName)) {
                    // Example: with resName set, the string comes from the base package even if
                    // appPackage is also set; with resName empty and appPackage set, the app label
                    // is used.
                    if (!TextUtils.isEmpty(resName)) {
                        serviceName = getConnectBaseStringResource(context, resName);
                    } else if (!TextUtils.isEmpty(appPackage)) {
                        serviceName = getAppName(context, appPackage);
                    }
                }
            } catch (Exception e) {
                debug("getServiceName failed; e:%s", e.getMessage());
            }
            return serviceName;
        }

        /**
         * Service switch status
         * false: disabled
         * true: enabled
         */
        public boolean getSwitchEnable() {
            return switchEnable;
        }

        public String getVaid() {
            return vaid;
        }

        public String getVdfsServiceVersion() {
            return vdfsServiceVersion;
        }

        /**
         * Returns the same field as getSwitchEnable.
         */
        public boolean isSwitchEnable() {
            return switchEnable;
        }

        public void setAppId(@Nullable String appId) {
            this.appId = appId;
        }

        public void setAppKey(@Nullable String appKey) {
            this.appKey = appKey;
        }

        public void setAppPackage(@Nullable String appPackage) {
            this.appPackage = appPackage;
        }

        public void setConnectCenterServiceVersion(String connectCenterServiceVersion) {
            this.connectCenterServiceVersion = connectCenterServiceVersion;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setExtraParams(String extraParams) {
            this.extraParams = extraParams;
        }

        public void setHandoffServiceVersion(String handoffServiceVersion) {
            this.handoffServiceVersion = handoffServiceVersion;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setResIconName(@Nullable String resIconName) {
            this.resIconName = resIconName;
        }

        public void setResName(@Nullable String resName) {
            this.resName = resName;
        }

        public void setServiceEnableCode(@ServiceStateCode int serviceEnableCode) {
            this.serviceEnableCode = serviceEnableCode;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setSwitchEnable(boolean switchEnable) {
            this.switchEnable = switchEnable;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }

        public void setVdfsServiceVersion(String vdfsServiceVersion) {
            this.vdfsServiceVersion = vdfsServiceVersion;
        }

        /**
         * Used in the debug logs of queryHandOffServices, so vaid, appKey and extraParams are
         * printed only as null or not_null.
         */
        @Override
        public String toString() {
            return "HandOffServiceInfo{" +
                    "id=" + id +
                    ", dd='" + deviceId + '\'' +
                    ", switchEnable=" + switchEnable +
                    ", serviceEnableCode=" + serviceEnableCode +
                    ", vd='" + (vaid == null ? "null" : "not_null") + '\'' +
                    ", resName='" + resName + '\'' +
                    ", resIconName='" + resIconName + '\'' +
                    ", appId='" + appId + '\'' +
                    ", appKey='" + (appKey == null ? "null" : "not_null") + '\'' +
                    ", appPackage='" + appPackage + '\'' +
                    ", serviceId='" + serviceId + '\'' +
                    ", handoffServiceVersion='" + handoffServiceVersion + '\'' +
                    ", connectCenterServiceVersion='" + connectCenterServiceVersion + '\'' +
                    ", vdfsServiceVersion='" + vdfsServiceVersion + '\'' +
                    ", extraParams='" + (extraParams == null ? "null" : "not_null") + '\'' +
                    '}';
        }

    }

    /**
     * One device row as read by fillHandOffDevice; the state fields hold the provider's integers
     * exactly as stored.
     */
    public static class ConnectCenterDeviceInfo {
        private String deviceId;
        private String vaid;
        /***
         * WLAN status
         */
        private int wlanState;
        /***
         * BLE status
         */
        private int bleState;
        /***
         * NFC status
         */
        private int nfcState;
        /***
         * mirror status
         */
        private int mirrorState;

        /***
         * NFC read status
         */
        private int nfcReadState;

        /***
         * Screen status
         */
        private int screenOnState;

        /***
         * NFC tag status
         */
        private int nfcTagState;

        public ConnectCenterDeviceInfo() {
        }

        /**
         * State values 0, 2, 4 and 8 for the device state fields; fillHandOffDevice does not check
         * column values against them.
         */
        @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
        @Retention(RetentionPolicy.SOURCE)
        public @interface DeviceState {
            /**
             * state：Unknown status
             */
            int UNKNOW = 0b000;
            /**
             * state：Disable
             */
            int DISABLE = 0b010;
            /**
             * state：Enable
             */
            int ENABLE = 0b100;
            /**
             * state：Not support
             */
            int NOT_SUPPORT = 8;
        }

        /**
         * Database field
         */
        public static class Properties {
            /**
             * Column names read by fillHandOffDevice; nfc_tag_state is the only one that may be
             * absent, defaulting to 0, and a missing one of the others makes the row read fail.
             */
            private static final String DeviceId = "device_id"; //dd
            private static final String Vaid = "vaid";
            private static final String WlanState = "wlan_state";
            private static final String BleState = "ble_state";
            private static final String NfcState = "nfc_state";
            private static final String MirrorState = "mirror_state";
            private static final String ScreenOnState = "screen_on_state";
            private static final String NfcTagState = "nfc_tag_state";
            private static final String NfcReadState = "nfc_read_state";
        }

        public int getBleState() {
            return bleState;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public int getMirrorState() {
            return mirrorState;
        }

        public int getNfcReadState() {
            return nfcReadState;
        }

        public int getNfcTagState() {
            return nfcTagState;
        }

        public int getScreenOnState() {
            return screenOnState;
        }

        public String getVaid() {
            return vaid;
        }

        public int getWlanState() {
            return wlanState;
        }

        /**
         * Returns the nfcState integer stored from the nfc_state column.
         */
        public int isNfcState() {
            return nfcState;
        }

        public void setBleState(int bleState) {
            this.bleState = bleState;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setMirrorState(int mirrorState) {
            this.mirrorState = mirrorState;
        }

        public void setNfcReadState(int nfcReadState) {
            this.nfcReadState = nfcReadState;
        }

        public void setNfcState(int nfcState) {
            this.nfcState = nfcState;
        }

        public void setNfcTagState(int nfcTagState) {
            this.nfcTagState = nfcTagState;
        }

        public void setScreenOnState(int screenOnState) {
            this.screenOnState = screenOnState;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }

        public void setWlanState(int wlanState) {
            this.wlanState = wlanState;
        }

        /**
         * Used in the debug log of queryHandOffDevice for each row read.
         */
        @Override
        public String toString() {
            return "ConnectCenterDeviceInfo{" +
                    "vaid='" + vaid + '\'' +
                    ", dd='" + deviceId + '\'' +
                    ", wlanState=" + wlanState +
                    ", bleState=" + bleState +
                    ", nfcState=" + nfcState +
                    ", mirrorState=" + mirrorState +
                    ", nfcReadState=" + nfcReadState +
                    ", screenOnState=" + screenOnState +
                    ", nfcTagState=" + nfcTagState +
                    '}';
        }
    }

    /**
     * Called once per device row returned for a changed vaid, on the handler given to
     * observerHandOffDevice.
     */
    public interface HandOffDeviceChangeListener {
        void onHandOffDeviceChange(ConnectCenterDeviceInfo connectCenterDeviceInfo);
    }

    /**
     * Lazy holder for the singleton returned by getInstance.
     */
    private static class HandOffConnectCenterToolsHolder {
        public static HandOffConnectCenterTools INSTANCE = new HandOffConnectCenterTools();
    }

    /**
     * Called once per matching service row for sd and vd changes, but at most once per sd_vd
     * change, on the handler given to observerConnectCenterService.
     */
    public interface HandOffServiceChangeListener {
        void onHandOffServiceChange(HandOffServiceInfo handoffServiceInfo);
    }
}
