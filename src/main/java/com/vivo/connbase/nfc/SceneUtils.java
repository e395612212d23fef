/*
 * Static helpers that turn an NFC Scene into a service id and an NfcTouchedInfo describing this
 * device. A static set of registered packages, maintained by addRegPackageName and
 * removeRegPackageName, is read by matchScene. A package must therefore be registered before its
 * transfer scenes map to the share-account service. buildTouchedInfo calls matchScene and then
 * fills the builder from Bluetooth, the app, the account manager, OpenIdUtils and PhoneUtils.
 * Fixed tables give each service id's package and the list of share packages.
 */
package com.vivo.connbase.nfc;

import com.vivo.obvezo.nfc.Scene;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.obvezo.ble.BluetoothUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SceneUtils {

    private static final String TAG = "SceneUtils";

    /**
     * Maps each of the two service ids to its handling package. The constants used here are
     * compile-time string constants declared further down, so they are already inlined when this
     * initializer runs.
     */
    private static Map<String, String> servicePackageMap = new HashMap<String, String>(2) {
        {
            put(SHARE_ACCOUNT_SERVICE,  SHARE_PACKAGE);
            put(CAST_SERVICE, UPNP_SERVER_PACKAGE);
        }
    };

    private SceneUtils() {
    }

    /**
     * 匹配场景
     */
    public static String matchScene(Scene scene) {
        ConnLog.debug(TAG, "matchScene");
        // Falls back to CAST_SERVICE for a null scene, an unregistered package or a non-transfer
        // scene. For example, a registered package with a transfer scene yields
        // SHARE_ACCOUNT_SERVICE, while the same package without a transfer scene yields
        // CAST_SERVICE.
        String serviceId = CAST_SERVICE;
        if (scene != null && isRegistered(scene.getPackageName())) {
            if (scene.isTransferScene()) {
                serviceId = SHARE_ACCOUNT_SERVICE;
            }
        }
        return serviceId;
    }

    /**
     * 判断是否可用
     */
    private static boolean isAvailable() {
        return false;
    }

    /**
     * 判断 openId 是否对等
     */
    public static boolean isSameOpenId(NfcTouchedInfo nfcTouchedInfo1, NfcTouchedInfo nfcTouchedInfo2) {
        if (!WifiUtils.isWifiEnable(App.getInstance())) {
            return false;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return false;
        }
        if (!isAvailable()) {
            return false;
        }
        String openId1 = nfcTouchedInfo1.getOpenId();
        String openId2 = nfcTouchedInfo2.getOpenId();
        // Null or empty openIds never match, even when both sides are empty; otherwise the
        // comparison is a case-sensitive equals.
        if (!TextUtils.isEmpty(openId1) && !TextUtils.isEmpty(openId2)) {
            if (nfcTouchedInfo1.getOpenId().equals(nfcTouchedInfo2.getOpenId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建 {@link NfcTouchedInfo}
     */
    public static NfcTouchedInfo buildTouchedInfo(Scene scene) {
        // scene must be non-null, because matchScene accepts null but the builder calls below
        // dereference it.
        String serviceId = matchScene(scene);
        // serviceId passes through getServiceId, which logs it and returns it unchanged.
        // deviceType is 1 on a pad and 0 otherwise.
        return new NfcTouchedInfo.TouchedInfoBuilder()
                .packageName(scene.getPackageName())
                .extra(scene.getExtra())
                .transferScene(scene.isTransferScene())
                .serviceId(SceneUtils.getServiceId(serviceId))
                .deviceName(BluetoothUtils.getBleName())
                .deviceId(App.getInstance().getDeviceId_2())
                .openId(BBKAccountManager.getInstance(App.getInstance()).getOpenid())
                .selfVivoNickName(OpenIdUtils.getUserName())
                .selfAvatarUrl(OpenIdUtils.getAvatarUrl())
                .deviceType(PhoneUtils.isVivoPad() ? 1 : 0)
                .build();
    }

    /**
     * 影射包名
     */
    public static String getPackageName(String packageName) {
        ConnLog.info(TAG, "getPackageName:" + packageName);
        return packageName;
    }

    /**
     * 映射包名
     */
    public static String getMappedPackage(String serviceId) {
        // Returns null for any service id other than the two mapped ones.
        return servicePackageMap.get(serviceId);
    }

    /**
     * 影射 ServiceId
     */
    private static String getServiceId(String packageName) {
        ConnLog.info(TAG, "getServiceId:" + packageName);
        return packageName;
    }

    public static final String TEST_CC_CLASS = "com.vivo.test.example.CC";
    public static final String SHARE_EXAMPLE_PACKAGE = "com.example.share";

    public static final String UPNP_SERVER_PACKAGE = "com.vivo.upnpserver";
    public static final String CAST_SERVICE = "com.vivo.cast.SERVICE";

    public static final String SHARE_PACKAGE = "com.vivo.share";
    public static final String SHARE_ACCOUNT_SERVICE = "com.vivo.share.ACCOUNT_SERVICE";

    /**
     * Read by matchScene. Because it is a set, adding a package twice keeps one entry, and
     * removing an absent package does nothing.
     */
    private static Set<String> registeredPackages = new HashSet<>();

    /**
     * Checked with List.contains, so a lookup must match a whole package name exactly.
     */
    private static List<String> sharePackages = new ArrayList<String>() {
        {
            add(SHARE_PACKAGE);
            add(UPNP_SERVER_PACKAGE);
            add("com.android.filemanager");
            add("com.vivo.gallery");
            add("com.yozo.vivo.office");
            add("com.android.VideoPlayer");
            add("com.android.notes");
            add("com.vivo.email");
        }
    };

    public static boolean isSharePackage(String packageName) {
        return sharePackages.contains(packageName);
    }

    public static boolean isRegistered(String packageName) {
        return registeredPackages.contains(packageName);
    }

    public static void addRegPackageName(String packageName) {
        ConnLog.debug(TAG, "addRegPackageName:" + packageName);
        registeredPackages.add(packageName);
    }

    public static void removeRegPackageName(String packageName) {
        ConnLog.debug(TAG, "removeRegPackageName:" + packageName);
        registeredPackages.remove(packageName);
    }

}
