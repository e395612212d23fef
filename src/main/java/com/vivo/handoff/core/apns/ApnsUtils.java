package com.vivo.handoff.core.apns;

import com.vivo.handoff.core.convert.DeviceConverter;
import com.vivo.handoff.core.manager.BoundDeviceManager;
import com.vivo.handoff.core.manager.ServiceSwitchManager;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.SwitchInfo;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.obvezo.dualconnect.apns.bean.NotificationBean;

import java.util.HashMap;
import java.util.List;

/**
 * Whether a missed call or message can go to the bound iPhone over APNs: 0 when it can, 204 when
 * no iPhone is bound, 202 when the user turned that notification type off for it.
 */
public class ApnsUtils {
    public static final int AVAILABLE = 0;
    public static final int SWITCH_OFF = 202;
    public static final int NO_DEVICE = 204;

    private ApnsUtils() {
    }

    /** The bound iPhone, or null. */
    public static BoundDeviceInfo getBoundDeviceInfo() {
        BoundDeviceManager manager = ConnectCenterManager.getInstance().getBoundDeviceManager();
        if (manager == null) {
            return null;
        }
        List<BoundDevice> iphones = manager.getBoundDevicesByType("IPHONE", null);
        return iphones.isEmpty() ? null : DeviceConverter.toBoundDeviceInfo(iphones.get(0));
    }

    public static int checkApnsAvailable(String deviceId, String notificationType) {
        BoundDeviceManager manager = ConnectCenterManager.getInstance().getBoundDeviceManager();
        if (manager == null || !manager.isBound(deviceId)) {
            return NO_DEVICE;
        }
        ServiceSwitchManager switches = ConnectCenterManager.getInstance().getServiceSwitchManager();
        SwitchInfo info = switches == null ? null : switches.getSingleServiceSwitch(deviceId, notificationType);
        return info != null && info.switchState == 0 ? SWITCH_OFF : AVAILABLE;
    }

    /** The analytics record of a notification that was not forwarded. */
    public static HashMap<String, String> buildNotificationReport(NotificationBean bean, int result,
            String deviceId, String reason) {
        HashMap<String, String> report = new HashMap<>();
        report.put("result", String.valueOf(result));
        report.put("device_id", deviceId);
        report.put("reason", reason);
        if (bean.getContent() != null) {
            report.put("type", String.valueOf(bean.getContent().getType()));
            report.put("package", bean.getContent().getPackageName());
        }
        return report;
    }
}
