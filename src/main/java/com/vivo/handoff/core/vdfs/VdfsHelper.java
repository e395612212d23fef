package com.vivo.handoff.core.vdfs;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.cowork.servicemanager.BindDevice;
import com.vivo.cowork.servicemanager.ServiceCap;
import com.vivo.obvezo.connectcenter.bean.ScanDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the link to the cross-device service (VDFS, package com.vivo.vdfs), the device's
 * own service, which this host does not run: it is available when that package is installed,
 * and its manager keeps the screens' listeners but knows of no bound device (none is reported).
 * Its scan finds only the devices that the host (a test, or a run) puts in reach with
 * addScanDevice, the way a shadowed Bluetooth scanner reports the advertisements it is given;
 * it makes up none.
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

    /** Puts a device in reach of the scan: a running scan hears of it now, a later one at its start. */
    public static void addScanDevice(Context context, ScanDevice device) {
        ((LocalVdfsManager) getVdfsManager(context)).addScanDevice(device);
    }

    private static final class LocalVdfsManager implements VdfsManager {
        private final List<DeviceListener> mDeviceListeners = new CopyOnWriteArrayList<>();
        private final List<StateListener> mStateListeners = new CopyOnWriteArrayList<>();
        private final List<ScanListener> mScanListeners = new CopyOnWriteArrayList<>();
        private final List<ScanDevice> mDevicesInReach = new CopyOnWriteArrayList<>();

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

        @Override
        public void startScan(ScanListener listener) {
            if (!mScanListeners.contains(listener)) {
                mScanListeners.add(listener);
            }
            listener.onScanDevices(new ArrayList<>(mDevicesInReach));
        }

        @Override
        public void stopScan(ScanListener listener) {
            mScanListeners.remove(listener);
        }

        void addScanDevice(ScanDevice device) {
            mDevicesInReach.add(device);
            for (ScanListener listener : mScanListeners) {
                listener.onScanDevices(Collections.singletonList(device));
            }
        }
    }
}
