package com.vivo.aiengine.find.device.sdk.config;

/**
 * Base config param
 */
public abstract class ScanConfig {

    /**
     * Define the current switch status
     */
    protected boolean enabled;

    /**
     * Define whether the scanning is repeated
     */
    protected boolean repeat;

    protected String name;

    /**
     * Define whether the config is persisted
     */
    protected boolean persistent;

    protected boolean flagged;

    /**
     * Define the scan's interval time limitation
     */
    protected int interval;

    /**
     * Define the scan's time limitation
     */
    protected long duration;

    /**
     * Define the timestamp of the config
     */
    protected long timestamp = 0;

    protected String label;

    protected int level;


    /**
     * Leaves every field at its Java default: false, null and 0. The timestamp stays 0.
     */
    public ScanConfig() {
    }

    /**
     * constructor of the params
     *
     * @param enabled    {@link #enabled}
     * @param repeat     {@link #repeat}
     * @param name       {@link #name}
     * @param persistent {@link #persistent}
     * @param interval   {@link #interval}
     * @param duration   {@link #duration}
     */
    public ScanConfig(boolean enabled, boolean repeat, String name, boolean persistent, int interval, long duration) {
        // flagged, timestamp, label and level are not set here. flagged and timestamp keep their
        // defaults until their setters are called.
        this.enabled = enabled;
        this.repeat = repeat;
        this.name = name;
        this.persistent = persistent;
        this.interval = interval;
        this.duration = duration;
    }


    public long getDuration() {
        return duration;
    }

    /**
     * Stays 0 until set, so 0 marks a config that has no timestamp yet.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getInterval() {
        return interval;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isRepeat() {
        return repeat;
    }
}
