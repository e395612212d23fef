/*
 * Holds the control settings and the per-event rules of one module. Events live in a concurrent
 * map keyed by event id; setEvents fills it, and getEvent and getEventList read it.
 * ControlSettings carries numeric settings plus four URLs that default from ConfigManager.
 * EventConfig carries per-event switches as strings, and its list fields are guarded by the
 * class-wide LOCK and handed out as copies.
 */
package com.vivo.vcodeimpl.config;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodeimpl.control.ControlConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleConfigInfo {
    public static final String TAG = TagUtil.getTagForName("ModuleConfig");

    /**
     * Not null after construction unless setSettings is given null.
     */
    private ControlSettings settings;

    /**
     * Keyed by event id; ConcurrentHashMap rejects null keys and values, so every stored event
     * needs a non-null id.
     */
    private Map<String, EventConfig> events = new ConcurrentHashMap<>();


    private boolean forbidden = false;
    private long lastUpdateTime = 0L;
    private long lastCheckTime = 0L;
    private String moduleId;
    private String moduleVersion;

    public ModuleConfigInfo(@NonNull String moduleId) {
        this.moduleId = moduleId;
        settings = new ControlSettings();
    }

    public ModuleConfigInfo.EventConfig getEvent(String eventId) {
        return events.get(eventId);
    }

    public @NonNull ControlSettings getSettings() {
        return settings;
    }

    public void setLastUpdateTime(long tmp) {
        lastUpdateTime = tmp;
    }

    public void setSettings(ControlSettings settings) {
        this.settings = settings;
    }

    /**
     * A null or empty list clears all events. Otherwise events are merged in, so ids missing from
     * the new list stay, and a repeated id keeps the last one given. Null items are skipped.
     */
    public void setEvents(List<EventConfig> events) {
        if (events == null || events.size() == 0) {
            this.events.clear();
            return;
        }
        for (EventConfig event : events) {
            if (null == event) {
                continue;
            }
            this.events.put(event.getEventId(), event);
        }
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    public void setLastCheckTime(long tmp) {
        lastCheckTime = tmp;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    public boolean isForbidden() {
        return this.forbidden;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public long getLastCheckTime() {
        return this.lastCheckTime;
    }

    /**
     * Returns null rather than an empty list when there are no events. Order follows the map's
     * iteration, not the order given to setEvents, and ids removed during iteration are skipped.
     */
    public List<EventConfig> getEventList() {
        if (events.size() == 0) {
            return null;
        }

        List<EventConfig> eventConfigs = new ArrayList<>(events.size());
        for (String eventId : events.keySet()) {
            if (null == eventId) {
                continue;
            }

            EventConfig eventConfig = events.get(eventId);
            if (null == eventConfig) {
                continue;
            }

            eventConfigs.add(eventConfig);
        }

        return eventConfigs;
    }

    public @NonNull String getModuleId() {
        return this.moduleId;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    @Override
    public String toString() {
        return "[moduleId :" + getModuleId()
                + ", moduleVer = " + getModuleVersion()
                + " events size = " + events.size() + "]";
    }

    /**
     * Each field holds the default shown until a setter overwrites it. pathDelayUrl, pathRealUrl,
     * singleDelayUrl and singleRealUrl are filled from ConfigManager when the object is built.
     */
    public static class ControlSettings implements Serializable {

        private int postDelay = 3;
        private int pcq = 100;
        private int lcq = 3000;
        private long wifiMax = 400L;
        private long mobileMax = 20L;
        private int frq = 60;
        private int retry = 5;
        private long wifiMaxF = 100L;
        private long mobileMaxF = 5L;
        private String uploadImei = "1";
        /**
         * Default comes from ControlConstants rather than a literal.
         */
        private int period = ControlConstants.DEFAULT_INTERVAL_HOURS;
        private String packageName;
        private String sign;
        private String pathDelayUrl;
        private String pathRealUrl;
        private String singleDelayUrl;
        private String singleRealUrl;

        /**
         * Null until setWhitelist is called; the setter and getter pass the same list object
         * without copying it.
         */
        private ArrayList<String> whitelist;

        public ControlSettings() {
            loadDefaults();
        }

        /**
         * Overwrites the four URLs with ConfigManager's current values, discarding any set through
         * the URL setters.
         */
        public void loadDefaults() {
            pathDelayUrl = ConfigManager.getPdUrl();
            pathRealUrl = ConfigManager.getPrUrl();
            singleDelayUrl = ConfigManager.getOdUrl();
            singleRealUrl = ConfigManager.getOrUrl();
        }

        public void setWhitelist(ArrayList<String> whitelist) {
            this.whitelist = whitelist;
        }

        /**
         * Only on overseas devices are the URLs reset to ConfigManager's values; elsewhere the
         * current URLs are kept.
         */
        public void reloadIfNeeded() {
            if (DeviceInfo.isOverseas()) {
                loadDefaults();
            }
        }

        public void setPostDelay(int postDelay) {
            this.postDelay = postDelay;
        }


        public void setPcq(int pcq) {
            this.pcq = pcq;
        }

        public void setLcq(int lcq) {
            this.lcq = lcq;
        }

        public void setWifiMax(long wifiMax) {
            this.wifiMax = wifiMax;
        }


        public void setMobileMax(long mobileMax) {
            this.mobileMax = mobileMax;
        }

        public void setFrq(int frq) {
            this.frq = frq;
        }

        public void setRetry(int retry) {
            this.retry = retry;
        }


        public void setWifiMaxF(long wifiMaxF) {
            this.wifiMaxF = wifiMaxF;
        }


        public void setMobileMaxF(long mobileMaxF) {
            this.mobileMaxF = mobileMaxF;
        }

        public void setUploadImei(String uploadImei) {
            this.uploadImei = uploadImei;
        }

        public void setPeriod(int period) {
            this.period = period;
        }


        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setPathDelayUrl(String pathDelayUrl) {
            this.pathDelayUrl = pathDelayUrl;
        }

        public void setPathRealUrl(String pathRealUrl) {
            this.pathRealUrl = pathRealUrl;
        }

        public void setSingleDelayUrl(String singleDelayUrl) {
            this.singleDelayUrl = singleDelayUrl;
        }

        public void setSingleRealUrl(String singleRealUrl) {
            this.singleRealUrl = singleRealUrl;
        }

        public int getPostDelay() {
            return postDelay;
        }

        public int getPcq() {
            return pcq;
        }

        public int getLcq() {
            return lcq;
        }

        public long getWifiMax() {
            return wifiMax;
        }

        public long getMobileMax() {
            return mobileMax;
        }

        public int getFrq() {
            return frq;
        }

        public int getRetry() {
            return retry;
        }

        public long getWifiMaxF() {
            return wifiMaxF;
        }

        public long getMobileMaxF() {
            return mobileMaxF;
        }

        public String getUploadImei() {
            return uploadImei;
        }

        public int getPeriod() {
            return period;
        }


        public String getPackageName() {
            return packageName;
        }

        public String getSign() {
            return sign;
        }

        public String getPathDelayUrl() {
            return pathDelayUrl;
        }

        public String getPathRealUrl() {
            return pathRealUrl;
        }

        public String getSingleDelayUrl() {
            return singleDelayUrl;
        }

        public String getSingleRealUrl() {
            return singleRealUrl;
        }

        public ArrayList<String> getWhitelist() {
            return whitelist;
        }
    }

    /**
     * Name and value pair; both stay null until set.
     */
    public static class EventParam implements Serializable {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Per-event switches stored as strings, which the is* methods compare with "0" or "1". params,
     * paramNames and tags are read and written under the shared LOCK and returned as copies; the
     * other fields have no lock.
     */
    public static class EventConfig implements Serializable {
        /**
         * The empty default is always replaced by the constructor argument.
         */
        private String eventId = "";
        private String type;
        private String postType = "1";
        private String jump = "0";
        private String ground = "0";
        private String security = "-1";
        private String synSwitch = "0";
        private String postSwitch = "0";
        /**
         * netType also feeds getSampleRateValue, so this default of "1" gives a sample rate of 1.
         */
        private String netType = String.valueOf(1);
        private String desensitize = "";
        /**
         * Kept in step with paramNames by setParams.
         */
        private List<EventParam> params;

        private List<String> paramNames;
        private int randomDelay = 0;
        private List<String> tags;
        private boolean enabled = true;

        public EventConfig(String eventId) {
            this.eventId = eventId;
        }

        public void setRandomDelay(int randomDelay) {
            this.randomDelay = randomDelay;
        }

        public void setPostType(String postType) {
            this.postType = postType;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show through getTags.
         */
        public void setTags(List<String> tags) {
            synchronized (LOCK) {
                this.tags = tags;
            }
        }

        public void setEnabled(boolean enable) {
            this.enabled = enable;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        /**
         * Returns a fresh copy that callers may change freely, or null when no tags were set.
         */
        public List<String> getTags() {
            synchronized (LOCK) {
                if (tags != null) {
                    return new ArrayList<>(tags);
                }
            }

            return null;
        }

        public void setJump(String jump) {
            this.jump = jump;
        }

        /**
         * Rebuilds paramNames in the same order as params under the same lock, so a reader holding
         * LOCK sees the two lists agree. A null list clears both; a null item in the list throws
         * NullPointerException.
         */
        public void setParams(List<EventParam> params) {
            synchronized (LOCK) {
                this.params = params;
                if (params != null) {
                    paramNames = new ArrayList<>();
                    for (int i = 0; i < params.size(); i++) {
                        paramNames.add(params.get(i).name);
                    }
                } else {
                    paramNames = null;
                }
            }
        }

        /**
         * Returns new EventParam objects with copied names and values, so changes to the result
         * never reach this event; null when params is unset.
         */
        public List<EventParam> getParams() {
            synchronized (LOCK) {
                List<EventParam> tmpParamList = null;
                if (params != null) {
                    tmpParamList = new ArrayList<>();
                    for (EventParam param : params) {
                        EventParam np = new EventParam();
                        np.setValue(param.value);
                        np.setName(param.name);
                        tmpParamList.add(np);
                    }
                }
                return tmpParamList;
            }
        }

        public void setGround(String ground) {
            this.ground = ground;
        }

        /**
         * A copy of the names, or null when params is unset.
         */
        public List<String> getParamNames() {
            synchronized (LOCK) {
                if (paramNames != null) {
                    return new ArrayList<>(paramNames);
                }
            }

            return null;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public String getEventId() {
            return eventId;
        }

        public void setSynSwitch(String synSwitch) {
            this.synSwitch = synSwitch;
        }

        public String getPostType() {
            return postType;
        }

        public void setPostSwitch(String postSwitch) {
            this.postSwitch = postSwitch;
        }

        public String getJump() {
            return jump;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public String getGround() {
            return ground;
        }

        public void setDesensitize(String desensitize) {
            this.desensitize = desensitize;
        }

        public String getSecurity() {
            return security;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSynSwitch() {
            return synSwitch;
        }

        public String getPostSwitch() {
            return postSwitch;
        }

        public String getNetType() {
            return netType;
        }

        public String getDesensitize() {
            return desensitize;
        }

        public String getType() {
            return type;
        }

        /**
         * True only for postType "1", which is also the default.
         */
        public boolean isActive() {
            return "1".equals(getPostType());
        }

        /**
         * True for any synSwitch other than "0", including null; with the default "0" it is false.
         */
        public boolean isRealtime() {
            return !"0".equals(synSwitch);
        }

        /**
         * True for any postSwitch other than "0", including null. ModuleEventEntry uses this to
         * pick which event ids go into the config file.
         */
        public boolean isOffline() {
            return !"0".equals(postSwitch);
        }

        public int getRandomDelay() {
            return randomDelay;
        }

        // Only an explicit 0 is kept; any other or unparsable value counts as 1
        public int getSampleRateValue() {
            // Reads netType, not a field of its own. For example, "0" gives 0 and "7" gives 1,
            // while null or "abc" throws inside the try and leaves the starting 1.
            int sampleRatIntValue = 1;
            try {
                sampleRatIntValue = Integer.valueOf(getNetType());
                if (sampleRatIntValue != 0) {
                    sampleRatIntValue = 1;
                }
            } catch (Exception e) {
            }
            return sampleRatIntValue;
        }
    }

    /**
     * One monitor shared by every EventConfig of every module, so all tag and param access in the
     * process is serialized on it.
     */
    protected final static Object LOCK = new Object();
}
