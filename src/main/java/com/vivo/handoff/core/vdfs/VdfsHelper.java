package com.vivo.handoff.core.vdfs;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.cowork.servicemanager.BindDevice;
import com.vivo.cowork.servicemanager.ServiceCap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the link to the cross-device service (VDFS, package com.vivo.vdfs), the device's
 * own service, which this host does not run: it is available when that package is installed,
 * and its manager keeps the screens' listeners but knows of no bound device (none is reported).
 */
public final class VdfsHelper {
    private static final String VDFS_PACKAGE = "com.vivo.vdfs";
    private static volatile VdfsManager sManager;

    private VdfsHelper() {
    }

    public static boolean isVdfsAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(VDFS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static VdfsManager getVdfsManager(Context context) {
        if (sManager == null) {
            synchronized (VdfsHelper.class) {
                if (sManager == null) {
                    sManager = new LocalVdfsManager();
                }
            }
        }
        return sManager;
    }

    private static final class LocalVdfsManager implements VdfsManager {
        private final List<DeviceListener> mDeviceListeners = new CopyOnWriteArrayList<>();
        private final List<StateListener> mStateListeners = new CopyOnWriteArrayList<>();

        @Override
        public List<BindDevice> getBindDevices() {
            return Collections.emptyList();
        }

        @Override
        public List<String> getDeviceServices(BindDevice device) {
            List<String> services = new ArrayList<>();
            if (device.getServiceCaps() != null) {
                for (ServiceCap cap : device.getServiceCaps()) {
                    services.add(cap.getServiceId());
                }
            }
            return services;
        }

        @Override
        public void addDeviceListener(DeviceListener listener) {
            if (!mDeviceListeners.contains(listener)) {
                mDeviceListeners.add(listener);
            }
        }

        @Override
        public void removeDeviceListener(DeviceListener listener) {
            mDeviceListeners.remove(listener);
        }

        @Override
        public void addStateListener(StateListener listener) {
            if (!mStateListeners.contains(listener)) {
                mStateListeners.add(listener);
            }
        }

        @Override
        public void removeStateListener(StateListener listener) {
            mStateListeners.remove(listener);
        }
    }
}
