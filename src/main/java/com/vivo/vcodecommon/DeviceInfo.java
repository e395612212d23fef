/*
 * Static helpers that gather device, build and storage facts, mostly by reading system properties
 * through reflection or the getprop command, reading sysfs files, and querying ActivityManager and
 * StatFs. Failures are logged or swallowed and turned into fallbacks such as "unknown", an empty
 * string, null or -1, so callers must handle those values. Some results are cached in static
 * fields: the storage ID, the display version, and the StatFs object with its block size. Three
 * volatile flags for overseas, debug and profile modes are set by setters and read by the matching
 * getters.
 */
package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class DeviceInfo {

    /**
     * Fixed value that getImei returns below API 29; DEFAULT_IMEI_Q is returned from API 29 on.
     */
    public static final String DEFAULT_IMEI = "123456789012345";
    private static final int UNUSED_ZERO = 0;
    private static final String TAG = TagUtil.getTag(DeviceInfo.class);
    /**
     * Property keys for other brands' ROM versions, read through getProp by getRomVersion only
     * when the device's own ROM property is missing.
     */
    private static final String PROP_OPPO_VERSION = "ro.build.version.opporom";
    private static final String PROP_MIUI_VERSION = "ro.miui.ui.version.name";
    private static final String PROP_EMUI_VERSION = "ro.build.version.emui";
    public static final String UNKNOWN = "unknown";
    public static final String DEFAULT_IMEI_Q = "100000000000010";
    public static final String BRAND_HUAWEI = "huawei";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String BRAND_OPPO = "oppo";
    /**
     * Filled on the first getDisplayVersion call and reused afterwards once it holds a value other
     * than the UNKNOWN constant.
     */
    private static String displayVersion = null;
    /**
     * A single StatFs reused by getStatFs; blockSize is captured only when it is first created, so
     * later calls with other paths keep that first block size.
     */
    private static StatFs statFs = null;
    private static long blockSize;
    private static String cachedStringB = "";
    /**
     * Holds the storage ID once a non-empty one is found; while it is empty, getStorageId retries
     * every source on each call.
     */
    private static String cachedStorageId = "";
    private static String cachedStringD = "";
    /**
     * Zero-length array used only as a monitor, so the sysfs reads in readStorageId run one at a
     * time.
     */
    private static final byte[] LOCK = new byte[0];
    /**
     * Volatile, so a flag set on one thread is seen by readers on other threads without locking.
     */
    private static volatile boolean overseasMode = false;
    private static volatile boolean debugFlag = false;
    private static volatile boolean profileFlag = false;
    private DeviceInfo() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Scans the running app processes for an entry whose pid matches and returns its name. It
     * returns "unknown" if the service or the list is missing, if no entry matches, or if any
     * exception is thrown, which is logged.
     */
    public static String getProcessName(Context context, int pid) {
        String processName = UNKNOWN;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
                    while (it.hasNext()) {
                        ActivityManager.RunningAppProcessInfo next = it.next();
                        if (next.pid == pid) {
                            return next.processName;
                        }
                    }
                    return processName;
                }
                return processName;
            }
            return processName;
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "getProcessName error", e);
            return processName;
        }
    }

    /**
     * Reads a text file into a String.   Optionally limits the length.
     * If the length is 0, we assume the file is complete and return
     * the read result as a String.
     * If the length is positive, we read at most that many bytes and
     * return those.
     * If the length is negative, we keep only the last (-length) bytes
     * of the file.
     *
     * @param file The file to read.
     * @param max  The maximum number of bytes to read, or zero to read
     *             the entire file.
     * @param ellipsis The ellipsis string to add when the read result was cut.
     * @return If the file is read successfully, the read result as a string,
     * otherwise empty string will be returned.
     */
    private static String readFileText(File file, int max, String ellipsis) throws IOException {
        BufferedInputStream inputStream = null;
        FileInputStream fileInputStream = null;
        byte[] buf = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStream = new BufferedInputStream(fileInputStream);
            long fileLength = file.length();
            // A positive limit, or a known length with no limit, takes the bounded read. A
            // negative limit takes the tail read. No limit with a reported length of 0 (as sysfs
            // files often report) takes the chunked read.
            if (max > 0 || (fileLength > 0 && max == 0)) {
                // Do we know how long the file is?
                if (fileLength > 0 && (max == 0 || fileLength < max)) {
                    max = (int) fileLength;  // file length has been checked.
                }

                // One spare byte shows whether the data went past the limit. With max 5 and a
                // 10-byte file, buf has 6 bytes; a 6-byte read makes ret exceed max, so the first
                // 5 bytes plus the ellipsis are returned.
                buf = new byte[max + 1];
                int ret = inputStream.read(buf);
                if (ret <= 0) {
                    return "";
                } else if (ret > max) {
                    return ellipsis == null ? new String(buf, 0, max) : new String(buf, 0, max) + ellipsis;
                }
                return new String(buf, 0, ret);
            } else if (max < 0) {  // keep only the last (-max) bytes
                // Two buffers of -max bytes alternate: last holds the most recent full block and
                // buf takes the next read. rolled records that earlier data was dropped, which
                // decides whether the ellipsis is prepended.
                boolean rolled = false;
                byte[] last = null;
                while (true) {
                    if (buf != null) {
                        rolled = true;
                    }
                    // Allocate the buffer.
                    if (buf == null) {
                        buf = new byte[-max];
                    }

                    // Fill the buffer.
                    int ret = inputStream.read(buf);

                    // Why did the read return?
                    if (ret != buf.length) {
                        // A short read ends the loop. Nothing read before any full block gives "",
                        // and a short first read returns exactly the bytes it got.
                        if (last == null && ret <= 0) {
                            return "";
                        } else if (last == null) {
                            // First pass AND we've read it all.
                            return new String(buf, 0, ret);
                        } else {
                            // Fill the rolling buffer.
                            if (ret > 0) {
                                rolled = true;
                                // Trace with max -4 and a 10-byte file: two full reads of 4 bytes
                                // go into the two buffers, and the third read gets 2. last (bytes
                                // 4-7) shifts left by 2 and takes bytes 8-9, leaving the final 4
                                // bytes, 6-9.
                                System.arraycopy(last, ret, last, 0, last.length - ret);
                                System.arraycopy(buf, 0, last, last.length - ret, ret);
                            }

                            if (ellipsis == null || !rolled) {
                                return new String(last);
                            }
                            return ellipsis + new String(last);
                        }
                    }

                    // Only a full read reaches here. The swap keeps the full block in last and
                    // reuses the older array; that array is null on the first pass, so a fresh one
                    // is allocated.
                    byte[] tmp = last;
                    last = buf;
                    buf = tmp;
                }
            } else {  // files pretending to have zero length
                // Length unknown: reads 1024-byte chunks until a read returns fewer bytes, then
                // decodes them with the platform default charset.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int count;
                do {
                    count = inputStream.read(chunk);
                    if (count > 0) {
                        baos.write(chunk, 0, count);
                    }
                } while (count == 1024);
                return baos.toString();
            }
        } catch (Exception e) {
            // Any failure while opening or reading the file yields an empty string instead of an
            // exception.
            return "";
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Runs the getprop shell command and returns the first line of its output. That line is null
     * when the command prints nothing; an IOException is logged and also gives null.
     */
    public static String getProp(String key) {
        BufferedReader reader = null;
        try {
            java.lang.Process process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String readLine = reader.readLine();
            reader.close();
            return readLine;
        } catch (IOException e) {
            LogUtil.logErrorWithThrowable(TAG, "Unable to read prop " + key, e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String) through reflection. A failed call
     * or a null or empty result both return defValue, so callers cannot tell a missing key from a
     * failed lookup.
     */
    public static String getSystemProperty(String key, String defValue) {
        String value;
        try {
            value = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "getSystemProperties key = " + key + " error ", e);
            value = defValue;
        }
        return (value == null || value.length() == 0) ? defValue : value;
    }


    public static void setProfileFlag(boolean profileFlag) {
        DeviceInfo.profileFlag = profileFlag;
    }

    public static boolean isAndroidQOrLater() {
        // API levels above 28, that is Android 10 (Q) and later.
        return Build.VERSION.SDK_INT > 28;
    }


    /**
     * Creates the shared StatFs on first use and only re-stats it for the given path afterwards.
     */
    private static StatFs getStatFs(String path) {
        if(statFs == null){
            statFs = new StatFs(path);
            blockSize = statFs.getBlockSizeLong();
        } else {
            statFs.restat(path);
        }
        return statFs;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE == null ? UNKNOWN : Build.VERSION.RELEASE;
    }

    public static String getDeviceIdString(Context context) {
        // Returns PackageUtil's own version code for this app as a decimal string.
        return String.valueOf(PackageUtil.getOwnVersionCode(context));
    }


    public static void setDebugFlag(boolean debugFlag) {
        DeviceInfo.debugFlag = debugFlag;
    }

    /**
     * Free bytes on primary external storage: available blocks times the block size cached by
     * getStatFs. It is 0 when storage is not mounted, the directory is missing or an exception
     * occurs. For example, 1,000 blocks of 4,096 bytes gives 4,096,000.
     */
    public static long getExternalFreeSpace() {
        long availableMemorySize = 0L;
        try {
            // 如果存在SD卡
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String dataDirPath = Environment.getExternalStorageDirectory().getPath();
                File file = new File(dataDirPath);
                if (file.exists()) {
                    StatFs statFs = getStatFs(dataDirPath);
                    // 空闲扇区数量
                    long availableBlocks = statFs.getAvailableBlocksLong();
                    // 计算剩余空间
                    availableMemorySize = availableBlocks * blockSize;
                }
                LogUtil.logInfoChunked(TAG, "availableMemorySize = " + availableMemorySize);
            }
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "get disk free space error", e);
        }
        return availableMemorySize;
    }

    /**
     * get app Version name
     */
    public static String getDeviceCode(Context context) {
        return PackageUtil.getOwnVersionName(context);
    }

    public static String getBrand() {
        return Build.BRAND == null ? UNKNOWN : Build.BRAND;
    }

    /**
     * Looks up the region in order: the country-region property, then the customisation property,
     * then the country code of the current configuration locale, which may itself be empty.
     */
    public static String getRegion(Context context) {
        String regionSystemFtProperty = getSystemProperty("ro.product.country.region", "");
        if (TextUtils.isEmpty(regionSystemFtProperty)) {
            regionSystemFtProperty = getSystemProperty("ro.product.customize.bbk", "");
        }
        if (TextUtils.isEmpty(regionSystemFtProperty)) {
            regionSystemFtProperty = context.getResources().getConfiguration().locale.getCountry();
        }
        return regionSystemFtProperty;
    }

    public static String getCustomBuild() {
        return getSystemProperty("ro.build.gn.custom", UNKNOWN);
    }



    public static String getCurrentProcessName(Context context) {
        return getProcessName(context, android.os.Process.myPid());
    }


    /**
     * Returns a fixed constant, not a value read from the hardware: DEFAULT_IMEI_Q from API 29 on,
     * DEFAULT_IMEI before.
     */
    public static String getImei() {
        if (isAndroidQOrLater()) {
            return DEFAULT_IMEI_Q;
        }
        return DEFAULT_IMEI;
    }

    public static String getBootTimeString() {
        // Milliseconds since boot, including time spent in deep sleep, as a decimal string.
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * read unique emmc ID for android P
     */
    private static String getEmmcIdForP() {
        // The reflective FtDeviceInfo lookup is tried only from API 28 on; a failure is logged and
        // gives an empty string.
        if (Build.VERSION.SDK_INT < 28) {
            return "";
        }
        String result = "";
        try {
            Class<?> ftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
            Method getEmmcId = ftDeviceInfo.getMethod("getEmmcId");
            result = (String) getEmmcId.invoke(ftDeviceInfo.newInstance());
        } catch (Exception e) {
            LogUtil.logInfoChunked(TAG, "getEmForAndroidP failed " + e);
        }
        return result;
    }

    /**
     * get the device's market name, prefixed with "vivo " when it lacks it
     * @return device name
     */
    public static String getDeviceName() {
        // Prefers the internet-name property, then the market-name property, then Build.MODEL. A
        // property name lacking the brand word (checked case-insensitively) gets it prepended;
        // Build.MODEL is used unchanged.
        String name = getSystemProperty("ro.vivo.internet.name", "unknown");
        if (TextUtils.isEmpty(name) || "unknown".equals(name)) {
            name = getSystemProperty("ro.vivo.market.name", "unknown");
            if ("unknown".equals(name) || TextUtils.isEmpty(name)) {
                name = Build.MODEL;
            } else if (!name.toLowerCase().contains("vivo")) {
                name = "vivo " + name;
            }
        } else if (!name.toLowerCase().contains("vivo")) {
            name = "vivo " + name;
        }
        return name;
    }

    /**
     * Calls the static FtBuild.getOsName through reflection; gives null when the class or method
     * is absent or the call fails.
     */
    public static String getOsName() {
        String osName = null;
        try {
            Method osNameMethod = Class.forName("android.os.FtBuild").getMethod("getOsName");
            osName = (String) osNameMethod.invoke(null);
        } catch (Exception e) {
            // ignore
        }
        return osName;
    }

    /**
     * Same reflective pattern as getOsName, calling FtBuild.getOsVersion; any failure leaves null.
     */
    public static String getOsVersion() {
        String osVersion = null;
        try {
            Method osVersionMethod = Class.forName("android.os.FtBuild").getMethod("getOsVersion");
            osVersion = (String) osVersionMethod.invoke(null);
        } catch (Exception e) {
            // ignore
        }
        return osVersion;
    }

    public static String getVivoModel() {
        return getSystemProperty("ro.vivo.product.model", "unknown");
    }

    public static boolean isVcodeToolEnabled() {
        // True only when the property is exactly "1"; a missing or empty property falls back to
        // "0".
        return "1".equals(getSystemProperty("log.tag.vcode_tool", "0"));
    }

    /**
     * When the device's own ROM property is missing, three known brands fall back to their own
     * ROM-version property through getprop, which may give null. Any other brand returns
     * "unknown".
     */
    public static String getRomVersion() {
        String romVersion = getSystemProperty("ro.vivo.rom.version", "unknown");
        if ("unknown".equals(romVersion)) {
            String brand = getBrand();
            String key = "";
            if (BRAND_HUAWEI.equalsIgnoreCase(brand)) {
                key = PROP_EMUI_VERSION;
            } else if (BRAND_OPPO.equalsIgnoreCase(brand)) {
                key = PROP_OPPO_VERSION;
            } else if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {
                key = PROP_MIUI_VERSION;
            } else {
                return romVersion;
            }
            romVersion = getProp(key);
        }
        return romVersion;
    }

    public static String getDisplayVersion() {
        if (displayVersion == null) {
            displayVersion = getSystemProperty("ro.vivo.product.version", UNKNOWN);
        }
        // getSystemProperty returns the UNKNOWN constant itself when the property is missing, so
        // this reference check catches that case and caches Build.DISPLAY instead.
        if (displayVersion == null || displayVersion == UNKNOWN) {
            displayVersion = Build.DISPLAY;
        }
        return displayVersion;
    }

    public static boolean isProfileEnabled() {
        return profileFlag;
    }

    public static boolean isDebugEnabled() {
        return debugFlag;
    }

    public static int getTierLevel() {
        // Stays -1 when FtBuild.getTierLevel cannot be called. A null return also ends here,
        // because unboxing it throws and the catch keeps -1.
        int tierLevel = -1;
        try {
            Method tierLevelMethod = Class.forName("android.os.FtBuild").getMethod("getTierLevel");
            tierLevel = (Integer) tierLevelMethod.invoke(null);
        } catch (Exception ignore) {
            //ignore
        }
        return tierLevel;
    }


    /**
     * read unique UFS ID for android p
     */
    private static String getUfsIdForP() {
        if (Build.VERSION.SDK_INT < 28) {
            return "";
        }
        String result = "";
        try {
            Class<?> ftDeviceInfo = Class.forName("android.util.FtDeviceInfo");
            Method getUFSId = ftDeviceInfo.getMethod("getUFSId");
            result = (String) getUFSId.invoke(ftDeviceInfo.newInstance());
        } catch (Exception e) {
            LogUtil.logInfoChunked(TAG, "getUfForAndroidP failed " + e);
        }
        return result;
    }

    /**
     * Under LOCK, reads the UFS ID file first, and the eMMC CID file only if that gave nothing.
     * Each result is trimmed, and an empty string means neither file produced a value.
     */
    private static String readStorageId() {
        String storageId = "";
        synchronized (LOCK) {
            try {
                File file = new File("/sys/ufs/ufsid");
                storageId = readFileText(file, 0, null).trim();
            } catch (IOException e) {
                LogUtil.logInfoChunked(TAG, "getUf error " + e.getMessage());
            }
            if (TextUtils.isEmpty(storageId)) {
                File file = new File("/sys/block/mmcblk0/device/cid");
                try {
                    storageId = readFileText(file, 0, null).trim();
                } catch (IOException e) {
                    LogUtil.logInfoChunked(TAG, "getEm error " + e.getMessage());
                }
            }
        }
        return storageId;
    }


    /**
     * get unique storage ID
     * @return storage ID
     */
    public static String getStorageId() {
        // Tries sources in order: the cached value, then on API 28+ the reflective UFS and eMMC
        // IDs, then the sysfs files. Only a non-empty result is reused by later calls.
        if (!TextUtils.isEmpty(cachedStorageId)){
            return cachedStorageId;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            cachedStorageId = getUfsIdForP();
            if (TextUtils.isEmpty(cachedStorageId)) {
                cachedStorageId = getEmmcIdForP();
            }
        }
        if (TextUtils.isEmpty(cachedStorageId)) {
            cachedStorageId = readStorageId();
        }
        return cachedStorageId;
    }


    /**
     * Check if current mode is overseas forcibly
     * @return true if so, otherwise false
     */
    public static boolean isForcedOverseas() {
        return overseasMode;
    }

    /**
     * Check if current phone is overseas
     * @return true if so, otherwise false
     */
    public static boolean isOverseas() {
        // True when the overseas property is "yes" or setOverseasMode has been called.
        return "yes".equals(getSystemProperty("ro.vivo.product.overseas", "")) || overseasMode;
    }

    public static void setOverseasMode() {
        // One-way switch: no method here sets overseasMode back to false.
        overseasMode = true;
    }
}
