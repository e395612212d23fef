/*
 * Collects device, identifier and version values into a static key-value cache and copies them
 * into outgoing event and request DTOs. init stores the two version numbers, then reads device
 * properties, screen size and identifiers into commonValues, and builds a VersionInfo and its JSON
 * for each module that ModuleIdManager lists. setCommonParams looks up a module's whitelist and
 * hands it to fillParams, which sets only the named fields, or every field for "*ALL*". The device
 * id, stored id and per-module version info are read again on demand when the cache holds no
 * usable value. All state is static, so values read before init come back as null or zero.
 */
package com.vivo.vcodeimpl.params;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.DeviceIdUtil;
import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.SimInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dbbase.VersionInfo;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.identifier.AdIdInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.RequestConfigDto;
import com.vivo.vcodeimpl.store.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CommonParams {

    private static final String tag = TagUtil.getTag(CommonParams.class);
    /**
     * Set by init; zero until then, which would make the "sdk" cache entry "0".
     */
    private static long sdkVersion = 0;
    private static long implVersion = 0;

    /**
     * Keyed by short field names such as "adro", "did", "e" and "svs". initCommonParams fills it,
     * and getDeviceId and getImei refresh the "did" and "e" entries.
     */
    private static HashMap<String, String> commonValues = new HashMap<>();
    /**
     * Module id to the JSON form of that module's VersionInfo. loadVersionInfo writes it next to
     * versionInfoCache.
     */
    private static HashMap<String, String> versionInfoJsonCache = new HashMap<>();
    private static HashMap<String, VersionInfo> versionInfoCache = new HashMap<>();
    /**
     * Stays zero until initScreenSize reads a display, so getResolution gives "0*0" before then.
     */
    private static int screenHeight = 0;
    private static int screenWidth = 0;

    /**
     * Width comes first, for example 1080 wide and 2400 high gives "1080*2400".
     */
    public static String getResolution() {
        return screenWidth + "*" + screenHeight;
    }

    /**
     * Returns null in debug mode without touching the cache. Otherwise a cached id that passes
     * isValidDid is reused, and anything else is fetched again.
     */
    public static String getDeviceId(Context context) {
        if (DeviceInfo.isDebugEnabled()) {
            return null;
        }
        String deviceId = commonValues.get("did");
        if (isValidDid(deviceId)) {
            return deviceId;
        }
        // The fetched value is cached even when it is invalid. The next call fails isValidDid
        // again and retries the lookup.
        deviceId = DeviceIdUtil.getImei(context);
        commonValues.put("did", deviceId);
        return deviceId;
    }

    /**
     * Builds the entry on a cache miss. The result is still null if the JSON conversion in
     * loadVersionInfo failed.
     */
    public static String getVersionInfoJson(String moduleId) {
        if (!versionInfoJsonCache.containsKey(moduleId)) {
            loadVersionInfo(moduleId);
        }
        return versionInfoJsonCache.get(moduleId);
    }

    /**
     * The versions must be stored before initCommonParams, because it copies them into the "sdk"
     * and "implVer" entries.
     */
    public static void init(long apiVersion, long implVersion) throws NullPointerException {
        CommonParams.sdkVersion = apiVersion;
        CommonParams.implVersion = implVersion;
        initCommonParams();
        LogUtil.logDebug(tag, "CommonParamsUtils init");
    }

    /**
     * Copies the values named in settings into the DTO. Most values come from commonValues or from
     * live identifier and SIM lookups, and module and version fields come from the arguments when
     * those are non-null.
     */
    public static void fillParams(PostEventDataDto paramsDto, ModuleInfo moduleInfo, VersionInfo versionInfo, ArrayList<String> settings) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        AdIdInfo adIdInfo = IdentifierManager.getInstance().getAdIdInfo();

        PostEventDataDto paramsTemp;
        if (paramsDto == null) {
            paramsTemp = new PostEventDataDto();
        } else {
            paramsTemp = paramsDto;
        }
        String custom = commonValues.get("custom");

        // Entries are handled in list order. Names that match no case are ignored, and a name
        // listed twice just sets its field again.
        for (String name : settings) {
            switch (name) {
                // Sets every field and then returns, so entries after "*ALL*" are never processed.
                // Entries before it only set fields that this branch sets again.
                case "*ALL*":
                    paramsTemp.setAdro(commonValues.get("adro"));
                    paramsTemp.setPrd(commonValues.get("prd"));
                    paramsTemp.setModel(commonValues.get("model"));
                    paramsTemp.setVaid(IdentifierManager.getInstance().getVaid());
                    paramsTemp.setAaid(IdentifierManager.getInstance().getAaid());
                    paramsTemp.setOaid(IdentifierManager.getInstance().getOaid());
                    paramsTemp.setGuid(IdentifierManager.getInstance().getGuid());
                    // Both advertising-id fields stay unset when no AdIdInfo is available.
                    if (adIdInfo != null) {
                        paramsTemp.setGaid(adIdInfo.getId());
                        paramsTemp.setGaid_limited(String.valueOf(adIdInfo.isLimitAdTracking()));
                    }
                    paramsTemp.setDid(getDeviceId(context));
                    paramsTemp.setCm(commonValues.get("cm"));
                    paramsTemp.setEt(DeviceInfo.getBootTimeString());
                    paramsTemp.setE(getImei());
                    paramsTemp.setP(commonValues.get("p"));
                    paramsTemp.setRom(commonValues.get("rom"));
                    // The custom build value is sent only when it is non-empty and not the literal
                    // "unknown".
                    if (!TextUtils.isEmpty(custom) && !"unknown".equals(custom)) {
                        paramsTemp.setCustom(custom);
                    }
                    paramsTemp.setS1Time(SimInfo.getStartTime1Elapsed(context));
                    paramsTemp.setS1Type(SimInfo.getSerial1(context));
                    paramsTemp.setS2Time(SimInfo.getStartTime2Elapsed(context));
                    paramsTemp.setS2Type(SimInfo.getSerial2(context));
                    if (versionInfo != null) {
                        paramsTemp.setSvs(versionInfo.getSys());
                        paramsTemp.setSdk(versionInfo.getSdk());
                        paramsTemp.setImplVer(versionInfo.getImplVer());
                        paramsTemp.setMvc(versionInfo.getMvc());
                        paramsTemp.setMvn(versionInfo.getMvn());
                    }
                    paramsTemp.setPs(commonValues.get("ps"));
                    paramsTemp.setNr(String.valueOf(NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext())));
                    // A fresh wall-clock timestamp taken on each fill, not a cached value.
                    paramsTemp.setTr(String.valueOf(System.currentTimeMillis()));
                    if (moduleInfo != null) {
                        paramsTemp.setMid(moduleInfo.getModuleId());
                        paramsTemp.setMpkg(moduleInfo.getPkgName());
                    }
                    paramsTemp.setTier(commonValues.get("tier"));
                    paramsTemp.setOsn(commonValues.get("osn"));
                    paramsTemp.setOsv(commonValues.get("osv"));
                    return;
                case "adro":
                    paramsTemp.setAdro(commonValues.get("adro"));
                    break;
                case "prd":
                    paramsTemp.setPrd(commonValues.get("prd"));
                    break;
                case "model":
                    paramsTemp.setModel(commonValues.get("model"));
                    break;
                case "did":
                    paramsTemp.setDid(getDeviceId(context));
                    break;
                case "vaid":
                    paramsTemp.setVaid(IdentifierManager.getInstance().getVaid());
                    break;
                case "oaid":
                    paramsTemp.setOaid(IdentifierManager.getInstance().getOaid());
                    break;
                case "aaid":
                    paramsTemp.setAaid(IdentifierManager.getInstance().getAaid());
                    break;
                case "gaid":
                    if (adIdInfo != null) {
                        paramsTemp.setGaid(adIdInfo.getId());
                    }
                    break;
                case "gaid_limited":
                    if (adIdInfo != null) {
                        paramsTemp.setGaid_limited(String.valueOf(adIdInfo.isLimitAdTracking()));
                    }
                    break;
                case "guid":
                    paramsTemp.setGuid(IdentifierManager.getInstance().getGuid());
                    break;
                case "cm":
                    paramsTemp.setCm(commonValues.get("cm"));
                    break;
                case "svs":
                    if (versionInfo != null) {
                        paramsTemp.setSvs(versionInfo.getSys());
                    }
                    break;
                case "et":
                    paramsTemp.setEt(DeviceInfo.getBootTimeString());
                    break;
                case "e":
                    paramsTemp.setE(getImei());
                    break;
                case "p":
                    paramsTemp.setP(commonValues.get("p"));
                    break;
                case "rom":
                    paramsTemp.setRom(commonValues.get("rom"));
                    break;
                case "custom":
                    if (!TextUtils.isEmpty(custom) && !"unknown".equals(custom)) {
                        paramsTemp.setCustom(custom);
                    }
                    break;
                case "s1Time":
                    paramsTemp.setS1Time(SimInfo.getStartTime1Elapsed(context));
                    break;
                case "s1Type":
                    paramsTemp.setS1Type(SimInfo.getSerial1(context));
                    break;
                case "s2Time":
                    paramsTemp.setS2Time(SimInfo.getStartTime2Elapsed(context));
                    break;
                case "s2Type":
                    paramsTemp.setS2Type(SimInfo.getSerial2(context));
                    break;
                case "sdk":
                    if (versionInfo != null) {
                        paramsTemp.setSdk(versionInfo.getSdk());
                    }
                    break;
                case "implVer":
                    if (versionInfo != null) {
                        paramsTemp.setImplVer(versionInfo.getImplVer());
                    }
                    break;
                case "ps":
                    paramsTemp.setPs(commonValues.get("ps"));
                    break;
                case "mid":
                    if (moduleInfo != null) {
                        paramsTemp.setMid(moduleInfo.getModuleId());
                    }
                    break;
                case "mpkg":
                    if (moduleInfo != null) {
                        paramsTemp.setMpkg(moduleInfo.getPkgName());
                    }
                    break;
                case "mvc":
                    if (versionInfo != null) {
                        paramsTemp.setMvc(versionInfo.getMvc());
                    }
                    break;
                case "mvn":
                    if (versionInfo != null) {
                        paramsTemp.setMvn(versionInfo.getMvn());
                    }
                    break;
                case "nr":
                    paramsTemp.setNr(String.valueOf(NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext())));
                    break;
                case "tr":
                    paramsTemp.setTr(String.valueOf(System.currentTimeMillis()));
                    break;
                case "tier":
                    paramsTemp.setTier(commonValues.get("tier"));
                    break;
                case "osn":
                    paramsTemp.setOsn(commonValues.get("osn"));
                    break;
                case "osv":
                    paramsTemp.setOsv(commonValues.get("osv"));
                    break;
            }
        }
    }

    /**
     * Resolves the module's config, module info and version info, then delegates to fillParams.
     */
    public static void setCommonParams(PostEventDataDto paramsDto, String moduleId, VersionInfo versionInfo) {
        LogUtil.logDebug(tag, "setCommonParams versionInfo:" + versionInfo);
        ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
        // With no module config the DTO is left untouched.
        if (configInfo == null) {
            LogUtil.logError(tag, "setCommonParams config is null!!");
            return;
        }
        ModuleInfo moduleInfo = ModuleIdManager.getModule(moduleId);
        // Processing continues. fillParams skips "mid" and "mpkg" when moduleInfo is null.
        if (moduleInfo == null) {
            LogUtil.logError(tag, "setCommonParams moduleInfo is null!!");
        }
        ArrayList<String> settings = configInfo.getSettings().getWhitelist();
        // A missing whitelist becomes ["*ALL*"] and is written back into the config, so later
        // calls reuse it.
        if (settings == null) {
            settings = new ArrayList<>();
            settings.add("*ALL*");
            configInfo.getSettings().setWhitelist(settings);
        }
        // Reads only the cache and does not load on a miss. A null here leaves every
        // version-derived field unset.
        if (versionInfo == null) {
            versionInfo = versionInfoCache.get(moduleId);
        }
        fillParams(paramsDto, moduleInfo, versionInfo, settings);
    }

    /**
     * Fills the request DTO with a fixed field set. The id comes from getRequestDid, and "svs" is
     * read from commonValues rather than from a VersionInfo.
     */
    public static void fillRequestConfig(RequestConfigDto requestConfig) {
        RequestConfigDto requestConfigTemp;
        if (requestConfig == null) {
            requestConfigTemp = new RequestConfigDto();
        } else {
            requestConfigTemp = requestConfig;
        }
        requestConfigTemp.setAdro(commonValues.get("adro"));
        requestConfigTemp.setPrd(commonValues.get("prd"));
        requestConfigTemp.setDid(getRequestDid());
        requestConfigTemp.setCm(commonValues.get("cm"));
        requestConfigTemp.setSvs(commonValues.get("svs"));
        requestConfigTemp.setRom(commonValues.get("rom"));
    }

    /**
     * Loads both caches for the module on first access. Modules not listed at init are built here
     * lazily.
     */
    public static VersionInfo getVersionInfo(String moduleId) {
        if (!versionInfoCache.containsKey(moduleId)) {
            loadVersionInfo(moduleId);
        }
        return versionInfoCache.get(moduleId);
    }

    /**
     * Picks the first usable id. A valid cached "did" wins, then identifiers chosen by region, and
     * finally the stored value even if it is invalid or null.
     */
    public static String getRequestDid() {
        String storedDid = commonValues.get("did");

        if (isValidDid(storedDid)) {
            return storedDid;
        }

        String requestDid;
        // Overseas devices try the advertising id first and then the guid.
        if (DeviceInfo.isOverseas()) {
            AdIdInfo adIdInfo = IdentifierManager.getInstance().getAdIdInfo();
            if (adIdInfo != null) {
                requestDid = adIdInfo.getId();
                if (!TextUtils.isEmpty(requestDid)) {
                    LogUtil.logDebug(tag, "request did is gaid");
                    return requestDid;
                }
            }

            requestDid = IdentifierManager.getInstance().getGuid();
            if (!TextUtils.isEmpty(requestDid)) {
                LogUtil.logDebug(tag, "request did is guid");
                return requestDid;
            }
        } else {
            // Other devices try vaid, then oaid, then aaid, taking the first non-empty one.
            requestDid = IdentifierManager.getInstance().getVaid();
            if (!TextUtils.isEmpty(requestDid)) {
                LogUtil.logDebug(tag, "request did is vaid");
                return requestDid;
            }

            requestDid = IdentifierManager.getInstance().getOaid();
            if (!TextUtils.isEmpty(requestDid)) {
                LogUtil.logDebug(tag, "request did is oaid");
                return requestDid;
            }

            requestDid = IdentifierManager.getInstance().getAaid();
            if (!TextUtils.isEmpty(requestDid)) {
                LogUtil.logDebug(tag, "request did is aaid");
                return requestDid;
            }
        }
        // No identifier available, fall back to the stored value
        return storedDid;
    }

    /**
     * Measures the screen only while the width is still zero. If the WindowManager is null the
     * metrics are not filled, the width stays zero, and the next call tries again.
     */
    private static void initScreenSize(Context context) {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
        }
    }

    /**
     * Returns null when the profile check is enabled. Otherwise it uses the cached "e" value, then
     * the id saved in AppPrefs, then DeviceInfo.getStorageId.
     */
    public static String getImei() {
        if (DeviceInfo.isProfileEnabled()) {
            return null;
        }
        String imei = commonValues.get("e");

        if (TextUtils.isEmpty(imei)) {
            imei = AppPrefs.CommonParamsPrefs.getUfsid();
            // Only a non-empty storage id is persisted to prefs, so an empty result is looked up
            // again later.
            if (TextUtils.isEmpty(imei)) {
                imei = DeviceInfo.getStorageId();
                if (!TextUtils.isEmpty(imei)) {
                    AppPrefs.CommonParamsPrefs.setUfsid(imei);
                }
            }
            // An empty result is cached too, but the isEmpty check above sends the next call back
            // through the lookups.
            commonValues.put("e", imei);
        }
        return imei;
    }

    /**
     * Rejects empty ids and the two fixed strings listed here.
     */
    public static boolean isValidDid(String did) {
        return !(TextUtils.isEmpty(did) || "123456789012345".equals(did) || "100000000000010".equals(did));
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Maps the part after a single '|' to a code. For example "x|00003" splits into ["x","00003"],
     * which gives mark 1 and returns "3". Empty input, a split into anything other than two parts,
     * or an unlisted suffix returns "1".
     */
    public static String getPlanCode(String cust) {
        if (TextUtils.isEmpty(cust)) {
            return "1";
        }
        // The pipe is escaped because split takes a regex, where a bare '|' means alternation. A
        // trailing "x|" splits into one part and falls through to "1".
        String[] cuts = cust.split("\\|");
        int mark = -1;
        if (cuts.length == 2) {
            switch (cuts[1]) {
                case "00002":
                    mark = 0;
                    break;
                case "00003":
                    mark = 1;
                    break;
                case "00004":
                    mark = 2;
                    break;
                default:
                    break;
            }

            if (mark == 0) {
                return "2";
            }
            if (mark == 1) {
                return "3";
            }
            if (mark == 2) {
                return "4";
            }
        }
        return "1";
    }

    public static long getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Builds a VersionInfo from the cached system, sdk and impl versions, adding the module's
     * version name and code when the module is registered. It then stores the object and its JSON,
     * overwriting any earlier entry.
     */
    private static void loadVersionInfo(String moduleId) {
        ModuleInfo moduleConfigInfo = ModuleIdManager.getModule(moduleId);
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setSys(commonValues.get("svs"));
        versionInfo.setSdk(commonValues.get("sdk"));
        versionInfo.setImplVer(commonValues.get("implVer"));
        if (moduleConfigInfo != null) {
            versionInfo.setMvn(moduleConfigInfo.getVersionName());
            versionInfo.setMvc(moduleConfigInfo.getVersionCode());
        }
        versionInfoCache.put(moduleId, versionInfo);
        // If conversion throws, only the JSON cache lacks the key. getVersionInfoJson then reloads
        // on every call and returns null.
        try {
            versionInfoJsonCache.put(moduleId, JsonUtils.toJson(versionInfo));
        } catch (Exception e) {
            LogUtil.logError(tag, "Gson parse error");
        }
    }

    public static long getImplVersion() {
        return implVersion;
    }

    /**
     * Order matters here. The screen size must be read before "p" is computed, and
     * loadAllVersionInfo comes last because it reads the "svs", "sdk" and "implVer" entries set
     * above.
     */
    private static void initCommonParams() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        initScreenSize(context);

        commonValues.put("adro", DeviceInfo.getAndroidVersion());
        commonValues.put("prd", DeviceInfo.getVivoModel());
        commonValues.put("model", DeviceInfo.getDeviceName());
        // getImei already caches "e" itself, and this put stores the same result again.
        commonValues.put("e", getImei());
        commonValues.put("cm", DeviceInfo.getRegion(context));
        commonValues.put("svs", DeviceInfo.getDisplayVersion());
        commonValues.put("p", getResolution());
        commonValues.put("rom", DeviceInfo.getRomVersion());
        commonValues.put("custom", DeviceInfo.getCustomBuild());
        commonValues.put("sdk", String.valueOf(getSdkVersion()));
        commonValues.put("implVer", String.valueOf(getImplVersion()));
        commonValues.put("ps", DeviceInfo.getCurrentProcessName(context));
        // In debug mode getDeviceId returns null, so "did" is cached as null and getRequestDid
        // falls through to the other identifiers.
        commonValues.put("did", getDeviceId(context));
        commonValues.put("tier", String.valueOf(DeviceInfo.getTierLevel()));
        commonValues.put("osn", DeviceInfo.getOsName());
        commonValues.put("osv", DeviceInfo.getOsVersion());
        loadAllVersionInfo();
    }

    /**
     * Pre-builds version info only for the ids that getOtherModuleIds returns. Any other module is
     * built lazily by the getters.
     */
    private static void loadAllVersionInfo() {
        List<String> modules = ModuleIdManager.getOtherModuleIds();
        if (modules != null) {
            for (String moduleId : modules) {
                loadVersionInfo(moduleId);
            }
        }
    }
}
