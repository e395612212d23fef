/*
 * Reports handoff send and receive events to the tracker library with no opt-in check. init sets
 * up the tracker with a CustomIdentifierImpl, reads the module id from resources and registers it.
 * Each track call then sends one SingleEvent straight away. Unlike SDKTrackerConfigEx, the service
 * id is normalized before sending.
 */
package com.vivo.handoff.trackerConfig;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.core.R;
import com.vivo.easy.logger.L;
import androidx.annotation.Nullable;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SettingTrackerConfigEx implements ITrackerConfigEx {
    private static final String TAG = "TrackerConfig_Setting";

    private Context mContext;

    public static final String STR_STATUS_SUCCESS = "1";

    public static final String STR_STATUS_FAILED = "0";

    public static final String STR_SERVICE_HANDOFF = "0";

    public static final String PARAM_STATE = "state";

    public static final String PARAM_SERVICE_ID = "service_id";

    public static final String PARAM_PAYLOAD_ID = "payload_id";

    private static final long DEFAULT_DURATION = 1000L;

    private static final String HANDOFF_DATA_SEND_EVENT_ID = "A648|10019";
    private static final String HANDOFF_DATA_RECEIVE_EVENT_ID = "A648|10020";

    private String mModuleId;

    private void debug(String msg, Object... args) {
        L.d(TAG, msg, args);
    }

    /**
     * True only for a non-empty string made solely of digits: "12345" passes, while null, "",
     * "abc" and "-5" fail.
     */
    private boolean isAppIdString(@Nullable String appId) {
        return !TextUtils.isEmpty(appId) && TextUtils.isDigitsOnly(appId);
    }

    @Override
    public void init(Application context) {
        // Tracker initialization comes first, and mContext and mModuleId are set only afterwards,
        // so an exception here leaves both null.
        TrackerConfig.init(context, false, new CustomIdentifierImpl(context));
        this.mContext = context;
        this.mModuleId = context.getResources().getString(R.string.handoff_module_id);
        TrackerConfig.setIdentifier(mModuleId, 3);
    }

    @Override
    public void release() {
        debug("release--->");
        // Nothing is unregistered here, and tracking after release still uses the stored module
        // id.
        mContext = null;
    }

    /**
     * 接收数据上报
     *
     * @param appId 接受数据的appId
     */
    @Override
    public void trackOnHandoffDataReceive(@Nullable String appId, long payloadId) {
        Map<String, String> singParams = new HashMap<>();
        // Each event carries a new random uuid and the payload id as decimal text.
        singParams.put("uuid", UUID.randomUUID().toString());
        // A service id that is not all digits is replaced by "0": "12345" is sent as is, while
        // null or "abc" becomes "0".
        singParams.put(PARAM_SERVICE_ID, isAppIdString(appId) ? appId : STR_SERVICE_HANDOFF);
        singParams.put(PARAM_PAYLOAD_ID, String.valueOf(payloadId));
        debug("trackOnHandoffDataReceive singParams:%s ----->", singParams);
        Tracker.onSingleEvent(new SingleEvent(mModuleId, HANDOFF_DATA_RECEIVE_EVENT_ID, System.currentTimeMillis(), DEFAULT_DURATION, singParams));
    }

    /**
     * 数据发送上报
     *
     * @param isSuccess false 传输失败 true 传输成功
     * @param appId     目标appId
     */
    @Override
    public void trackOnHandoffDataSend(boolean isSuccess, @Nullable String appId, long payloadId) {
        Map<String, String> singParams = new HashMap<>();
        singParams.put("uuid", UUID.randomUUID().toString());
        // state is "1" when the send succeeded and "0" otherwise. The service id follows the same
        // digits-only rule as on receive.
        singParams.put(PARAM_STATE, isSuccess ? STR_STATUS_SUCCESS : STR_STATUS_FAILED);
        singParams.put(PARAM_SERVICE_ID, isAppIdString(appId) ? appId : STR_SERVICE_HANDOFF);
        singParams.put(PARAM_PAYLOAD_ID, String.valueOf(payloadId));
        debug("trackOnHandoffDataSend singParams:%s ----->", singParams);
        Tracker.onSingleEvent(new SingleEvent(mModuleId, HANDOFF_DATA_SEND_EVENT_ID, System.currentTimeMillis(), DEFAULT_DURATION, singParams));
    }
}
