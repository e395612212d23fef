/*
 * Static helpers that read the active connection from the platform ConnectivityManager and turn it
 * into a name, a type code or an availability flag. getNetworkName and isWifi build on
 * getNetworkType. getNetworkName and isNetworkAvailable also use the private getActiveNetworkInfo
 * lookup. isAvailable wraps isNetworkAvailable with a globally held context. No state is kept
 * between calls, so each call queries the system again.
 */
package com.vivo.vcodecommon.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

public final class NetworkUtils {
    /**
     * The private constructor keeps the class static-only.
     */
    private NetworkUtils() {
    }

    /**
     * -1 is returned when there is no connected active network, so callers compare against this
     * constant rather than against a platform type.
     */
    public static final int NETWORK_TYPE_UNKNOWN = -1;
    private static final String TAG = TagUtil.getTag(NetworkUtils.class);

    /**
     * 获取当前的网络名称。
     *
     * @param context  调用者Context
     * @return 数据网络或WIFI名称，失败为null
     */
    public static String getNetworkName(Context context) {
        // A null context yields null here before any system service lookup.
        if (null == context) {
            return null;
        }
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // The active network must be fully CONNECTED; connecting or disconnected states fall
        // through to null.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            // The type comes from getNetworkType, which reads the active network again rather than
            // using networkInfo.
            int type = getNetworkType(context);
            if (type == ConnectivityManager.TYPE_WIFI) {
                return networkInfo.getTypeName();
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // The mobile name joins the extra info and the subtype name with an underscore,
                // e.g. "apn" and "LTE" give "apn_LTE"; types other than Wi-Fi and mobile, such as
                // Ethernet, return null.
                return networkInfo.getExtraInfo() + "_" + networkInfo.getSubtypeName();
            }
        }
        return null;
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // A missing or unconnected active network maps to NETWORK_TYPE_UNKNOWN.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return NETWORK_TYPE_UNKNOWN;
            } else {
                int networkType = activeNetworkInfo.getType();
                // The listed known types fall through to one break without logging, and only the
                // default branch logs. In both cases the raw platform type is returned, so an
                // unrecognized type comes back as its own value, not as NETWORK_TYPE_UNKNOWN.
                switch (networkType) {
                    case ConnectivityManager.TYPE_WIFI:
                        // Wi-Fi
                    case ConnectivityManager.TYPE_MOBILE:
                        // 流量
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        // 蓝牙
                    case ConnectivityManager.TYPE_WIMAX:
                        // WiMax（Worldwide Interoperability for Microwave Access）即全球微波接入互操作性，基于 IEEE 802.16 标准
                    case ConnectivityManager.TYPE_ETHERNET:
                        // 以太网
                        break;
                    default:
                        // 未识别的网络类型
                        LogUtil.logDebug(TAG, "net: TYPE_UNKNOWN");
                        break;
                }
                return networkType;
            }
        }
        // Reached when the ConnectivityManager service is absent.
        return NETWORK_TYPE_UNKNOWN;
    }

    /**
     * Return whether the network is available.
     * <p>Requires {@code <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>}.</p>
     *
     * @param context the queried context
     * @return true for {@code network available}, false for {@code network unavailable}
     * @see <a href="https://developer.android.com/training/monitoring-device-state/connectivity-monitoring.html">Monitoring Network Connectivity</a>
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Availability is judged by isAvailable, not isConnected, so the result can differ from
        // the connected test in getNetworkType.
        return info != null && info.isAvailable();
    }

    /**
     * isNetworkAvailable for the SDK's own context; false until TrackerConfig.init has set it.
     */
    public static boolean isAvailable() {
        Context context = com.vivo.vcode.fbe.DirectBootCompat.getGlobalContext();
        // The null check short-circuits, so isNetworkAvailable is not reached without a context.
        return context != null && isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        // True only for a connected Wi-Fi active network, because getNetworkType returns -1 for
        // anything not connected.
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
