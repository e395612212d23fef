/*
 * Reads state-share records from a content provider and watches it for changes. The query methods
 * build a URI under the handoff_state_share path, and queryShares walks the returned cursor
 * through readShare to collect the records. getAutoConnect and getCommShare take the first record
 * for a fixed key. registerShareObserver watches the base URI and its descendants. On each change
 * it classifies the URI with URI_MATCHER, runs the matching query again and passes the first
 * record to the listener. The returned ObserverHandle is what callers keep so they can unregister
 * later.
 */
package com.vivo.handoff.setting.core.tools;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.easy.logger.L;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HandOffStateShareTools {


    private static final String TAG = "HandOffStateShareTools";
    private static final String AUTHORITY = "com.vivo.handoff.settings";
    /**
     * Query parameter names that queryShare writes into the vd_key URI and handleVdKeyChange reads
     * back, so both sides must use the same strings.
     */
    public static final String VD_PARAM = "vd";
    public static final String DEVICE_ID_PARAM = "dd";
    public static final String KEY_PARAM = "key";

    public static final String AUTO_CONNECT_KEY = "vdfs_comm_auto_connect";

    public static final String COMM_SHARE_KEY = "ro.vivo.comm.share";

    public static final String HANDOFF_SUPPORT_KEY = "handoff_support";

    private static void log(String msg, Object... args) {
        L.d(TAG, msg, args);
    }

    public interface OnShareChangedListener {
        void onShareChanged(HandOffStateShare handOffStateShare);
    }

    /**
     * One provider row. equals and hashCode use only vaid, deviceId and stateShareKey, so the same
     * row read before and after its value changes compares equal.
     */
    public static class HandOffStateShare {
        private long id;
        private String vaid;
        private String deviceId;
        private String stateShareKey;
        private String stateShareValue;

        public String getDeviceId() {
            return deviceId;
        }

        public long getId() {
            return id;
        }

        public String getStateShareKey() {
            return stateShareKey;
        }

        public String getStateShareValue() {
            return stateShareValue;
        }

        public String getVaid() {
            return vaid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            HandOffStateShare that = (HandOffStateShare) o;
            return Objects.equals(vaid, that.vaid) && Objects.equals(deviceId, that.deviceId) && Objects.equals(stateShareKey, that.stateShareKey);
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setStateShareKey(String stateShareKey) {
            this.stateShareKey = stateShareKey;
        }

        @Override
        public int hashCode() {
            return Objects.hash(vaid, deviceId, stateShareKey);
        }

        public void setStateShareValue(String stateShareValue) {
            this.stateShareValue = stateShareValue;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }

        /**
         * vaid is masked as not_null or null, because queryShares logs every record it reads.
         */
        @Override
        public String toString() {
            return "HandOffStateShare{" +
                    "id=" + id +
                    ", vd='" + (vaid != null ? "not_null" : "null") + '\'' +
                    ", dd='" + deviceId + '\'' +
                    ", stateShareKey='" + stateShareKey + '\'' +
                    ", stateShareValue='" + stateShareValue + '\'' +
                    '}';
        }

        /**
         * Column names that readShare looks up in the provider's cursor; they must match the
         * provider's schema.
         */
        public static class Properties {
            public static final String Id = "id";
            public static final String Vaid = "vaid";
            public static final String DeviceId = "deviceId";
            public static final String StateShareKey = "stateShareKey";
            public static final String StateShareValue = "stateShareValue";
        }
    }

    private static final String PATH_STATE_SHARE = "handoff_state_share";
    private static final String BASE_URI = String.format("content://%s/%s", AUTHORITY, PATH_STATE_SHARE);

    private static final String PATH_VD_KEY = "handoff_state_share/vd_key";
    private static final String VD_KEY_URI = String.format("%s/vd_key", BASE_URI);
    private static final int MATCH_VD_KEY = 1;

    private static final String PATH_KEY = "handoff_state_share/key";

    private static final String KEY_URI = String.format("%s/key", BASE_URI);
    private static final int MATCH_KEY = 2;

    private static final String PATH_VD = "handoff_state_share/vd";
    private static final String VD_URI = String.format("%s/vd", BASE_URI);
    private static final int MATCH_VD = 3;


    /**
     * Each pattern accepts exactly one extra segment through the wildcard. For example,
     * BASE_URI/key/abc matches MATCH_KEY. The URIs that queryShare builds end in the segment
     * "params", and matching ignores their query string.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, String.format("%s/*", PATH_VD_KEY), MATCH_VD_KEY);
        URI_MATCHER.addURI(AUTHORITY, String.format("%s/*", PATH_KEY), MATCH_KEY);
        URI_MATCHER.addURI(AUTHORITY, String.format("%s/*", PATH_VD), MATCH_VD);
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily, and JVM class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static HandOffStateShareTools instance = new HandOffStateShareTools();
    }

    public static HandOffStateShareTools getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Descendant notification is enabled so that changes posted on the key, vd and vd_key sub-URIs
     * reach this observer. A registration failure is only logged, and a handle holding the
     * observer is returned anyway.
     */
    private ObserverHandle registerObserver(Context context, ContentObserver contentObserver) {
        if (context != null && contentObserver != null) {
            try {
                Uri uri = Uri.parse(BASE_URI);
                context.getApplicationContext().getContentResolver().registerContentObserver(
                        uri, true, contentObserver);
            } catch (Exception e) {
                log("observerConnectCenterService failed; e:%s", e.getMessage());
            }
        }
        return new ObserverHandle(contentObserver);
    }

    /**
     * Exceptions thrown by the listener are caught and logged so they do not propagate out of the
     * observer's onChange.
     */
    private void notifyListener(OnShareChangedListener listener, HandOffStateShare share) {
        try {
            if (listener != null) {
                listener.onShareChanged(share);
            }
        } catch (Exception e) {
            log("onHandOffStateShareChanged failed; e:%s", e.getMessage());
        }
    }

    /**
     * The key is the last path segment, so BASE_URI/key/abc queries key "abc". All matching
     * records are fetched, but only the first is delivered.
     */
    private void handleKeyChange(Context context, Uri uri, OnShareChangedListener listener) {
        String key = uri.getLastPathSegment();
        if (context != null && listener != null && !TextUtils.isEmpty(key)) {
            List<HandOffStateShare> shares = querySharesByKey(context, key);
            if (!shares.isEmpty()) {
                notifyListener(listener, shares.get(0));
            }
        }
    }

    /**
     * Unlike the other handlers, this one takes vd and key from the query string, and both must be
     * non-empty before the provider is queried.
     */
    private void handleVdKeyChange(Context context, Uri uri, OnShareChangedListener listener) {
        String vd = uri.getQueryParameter(VD_PARAM);
        String key = uri.getQueryParameter(KEY_PARAM);
        log("observerHandOffStateShare onChange key:%s vaid:%s",
                key, vd == null ? "null" : "not_null");
        if (context != null && listener != null && !TextUtils.isEmpty(vd) && !TextUtils.isEmpty(key)) {
            HandOffStateShare share = queryShare(context, vd, key);
            if (share != null) {
                notifyListener(listener, share);
            }
        }
    }

    /**
     * The vd is the last path segment, and only the first record for it is delivered to the
     * listener.
     */
    private void handleVdChange(Context context, Uri uri, OnShareChangedListener listener) {
        String vd = uri.getLastPathSegment();
        if (context != null && listener != null && !TextUtils.isEmpty(vd)) {
            List<HandOffStateShare> shares = querySharesByVd(context, vd);
            if (!shares.isEmpty()) {
                notifyListener(listener, shares.get(0));
            }
        }
    }

    /**
     * With a non-null Handler, onChange and the provider queries it triggers run on that handler's
     * thread; with a null Handler, they run on a binder thread. The caller must keep the returned
     * handle and call unregisterAll to stop notifications.
     */
    public ObserverHandle registerShareObserver(Context context, Handler handler, OnShareChangedListener listener) {
        ObserverHandle observerHandle = registerObserver(context, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                log("observerHandOffStateShare onChange index:%s uri:%s", URI_MATCHER.match(uri), uri);
                int index = URI_MATCHER.match(uri);
                // URIs that match no pattern are ignored, including BASE_URI itself and any deeper
                // paths.
                switch (index) {
                    case MATCH_KEY: {
                        handleKeyChange(context, uri, listener);
                    }
                    break;
                    case MATCH_VD_KEY: {
                        handleVdKeyChange(context, uri, listener);
                    }
                    break;
                    case MATCH_VD: {
                        handleVdChange(context, uri, listener);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        return observerHandle;
    }

    /**
     * Each call advances the cursor by one row, and null signals the end, which stops the loop in
     * queryShares. The id is read only when its column exists; the other four columns are read
     * without that check.
     */
    @SuppressLint("Range")
    @Nullable
    private HandOffStateShare readShare(Cursor cursor) throws Exception {
        if (cursor != null && cursor.moveToNext()) {
            HandOffStateShare handOffStateShare = new HandOffStateShare();
            int idIndex = cursor.getColumnIndex(HandOffStateShare.Properties.Id);
            if (idIndex >= 0) {
                handOffStateShare.setId(cursor.getLong(idIndex));
            }
            handOffStateShare.setDeviceId(cursor.getString(cursor.getColumnIndex(HandOffStateShare.Properties.DeviceId)));
            handOffStateShare.setVaid(cursor.getString(cursor.getColumnIndex(HandOffStateShare.Properties.Vaid)));
            handOffStateShare.setStateShareKey(cursor.getString(cursor.getColumnIndex(HandOffStateShare.Properties.StateShareKey)));
            handOffStateShare.setStateShareValue(cursor.getString(cursor.getColumnIndex(HandOffStateShare.Properties.StateShareValue)));
            return handOffStateShare;
        }
        return null;
    }

    /**
     * An unstable client means that if the provider process dies, the caller gets an exception
     * instead of being killed with it. Exceptions are logged and the rows read so far are kept.
     * The client is closed in finally. A missing provider yields an empty list, and the result is
     * never null.
     */
    private List<HandOffStateShare> queryShares(@NonNull Context context, @NonNull Uri queryUri) {
        List<HandOffStateShare> shares = new ArrayList<>();
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(queryUri);
        String logTag = "queryHandOffStateShare";
        if (client != null) {
            try (Cursor cursor = client.query(queryUri, null, null, null, null)) {
                HandOffStateShare handOffStateShare;
                while ((handOffStateShare = readShare(cursor)) != null) {
                    log("%s handOffStateShare:%s", logTag, handOffStateShare);
                    shares.add(handOffStateShare);
                }
            } catch (Exception e) {
                log("%s failed; uri:%s e:%s", logTag, queryUri, e.getMessage());
            } finally {
                closeClient(client);
            }
        }
        return shares;
    }

    /**
     * Returns a tri-state value: null when no record exists, otherwise parseBoolean of the stored
     * value. Only "true", in any case, gives TRUE; a null value gives FALSE.
     */
    @Nullable
    public Boolean getAutoConnect(Context context, String vaid) {
        HandOffStateShare state = queryShare(context, vaid, AUTO_CONNECT_KEY);
        if (state != null) {
            try {
                return Boolean.parseBoolean(state.getStateShareValue());
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Follows the same tri-state rule as getAutoConnect, applied to the COMM_SHARE_KEY record.
     */
    @Nullable
    public Boolean getCommShare(Context context, String vaid) {
        HandOffStateShare state = queryShare(context, vaid, COMM_SHARE_KEY);
        if (state != null) {
            try {
                return Boolean.parseBoolean(state.getStateShareValue());
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Returns the raw stored string, or null when there is no record or the query fails.
     */
    @Nullable
    private String getHandoffSupport(Context context, String vaid) {
        HandOffStateShare state = queryShare(context, vaid, HANDOFF_SUPPORT_KEY);
        if (state != null) {
            return state.getStateShareValue();
        }
        return null;
    }

    @NonNull
    public List<HandOffStateShare> querySharesByKey(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return new ArrayList<>();
        }
        return queryShares(context, Uri.parse(String.format("%s/%s", KEY_URI, key)));
    }

    @NonNull
    public List<HandOffStateShare> querySharesByVd(Context context, String vd) {
        if (context == null || TextUtils.isEmpty(vd)) {
            return new ArrayList<>();
        }
        return queryShares(context, Uri.parse(String.format("%s/%s", VD_URI, vd)));
    }

    @Nullable
    public HandOffStateShare queryShare(Context context, String vd, String key) {
        if (context == null || TextUtils.isEmpty(vd) || TextUtils.isEmpty(key)) {
            return null;
        }
        List<HandOffStateShare> shares = queryShares(context, Uri.parse(String.format("%s/params?%s=%s&%s=%s",
                VD_KEY_URI, VD_PARAM, vd, KEY_PARAM, key)));
        if (!shares.isEmpty()) {
            return shares.get(0);
        }
        return null;
    }

    private void closeClient(ContentProviderClient client) {
        if (client != null) {
            client.close();
        }
    }

    /**
     * Holds the observers from one or more registrations so they can be unregistered together.
     */
    public static class ObserverHandle {

        private final List<ContentObserver> observers = new ArrayList<>();

        private ObserverHandle(ContentObserver observer) {
            observers.add(observer);
        }

        private boolean unregistered;

        /**
         * Adds another handle's observers, skipping any already held, so that one unregisterAll
         * covers both handles.
         */
        private void merge(ObserverHandle handle) {
            for (ContentObserver observer : handle.observers) {
                if (!this.observers.contains(observer)) {
                    this.observers.add(observer);
                }
            }
        }

        /**
         * Runs only once. After one pass the flag is set even if individual unregister calls
         * failed. A null context or an empty list leaves the flag unset, so a later call can still
         * unregister.
         */
        public void unregisterAll(Context context) {
            if (context != null && !observers.isEmpty() && !unregistered) {
                for (ContentObserver observer : observers) {
                    try {
                        context.getApplicationContext().getContentResolver().
                                unregisterContentObserver(observer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                unregistered = true;
            }
        }

        public boolean isUnregistered() {
            return unregistered;
        }
    }
}
