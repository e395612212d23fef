/*
 * Holds a scan configuration that adds a label and a nullable verified flag to ScanConfig. It is
 * created either through the eleven-argument constructor or through the nested Builder. The
 * Builder collects values in its own fields and, in build(), passes them to that constructor in a
 * fixed order, then writes the remaining settings through ScanConfig setters and inherited fields.
 * Builder field names differ from the constructor parameters they fill, so check the mapping in
 * build() when changing either side.
 */
package com.vivo.finddevice.config;

public class ExtendedConfig extends ScanConfig {
    protected String label;
    protected Boolean verified;

    /**
     * Seven arguments go to ScanConfig in a different order than they are declared here. After
     * super returns, retries and model are stored in the inherited priority and json fields.
     */
    public ExtendedConfig(String label, Boolean verified, String enabled, long interval, long deadline, int retries, String model, boolean enabled2, boolean active, boolean paired, int trusted) {
        super(active, enabled2, enabled, paired, trusted, interval, deadline);
        this.label = label;
        this.verified = verified;
        this.priority = retries;
        this.json = model;
    }

    public Boolean getVerified() {
        return this.verified;
    }

    public String getLabel() {
        return this.label;
    }


    public static final class Builder {
        protected long elapsed = 0;
        protected boolean hidden = false;
        protected int priority;
        protected String title;
        protected boolean ready;
        protected boolean muted;
        protected long endTime;
        protected int count;
        protected String tag;
        protected boolean locked;
        protected long startTime;
        protected String description;
        /**
         * Boxed, so it stays null unless setVerified is called, and the built config's getVerified
         * then returns null.
         */
        protected Boolean verified;
        protected boolean strict;


        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setVerified(Boolean verified) {
            this.verified = verified;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public ExtendedConfig build() {
            // The label comes from tag, enabled from title, interval from startTime, deadline from
            // endTime, retries from count, model from description and enabled2 from ready; active
            // and paired are always false and trusted is always 0.
            ExtendedConfig config = new ExtendedConfig(this.tag, this.verified, this.title, this.startTime, this.endTime, this.count, this.description, this.ready, false, false, 0);
            config.setLastScanTime(this.elapsed);
            config.setIgnored(this.hidden);
            config.setEnabled(this.muted);
            // The Builder's priority goes into scanType here, while count has already become the
            // inherited priority through the constructor.
            config.scanType = this.priority;
            config.filterHidden = this.strict;
            config.requiresConnection = this.locked;
            return config;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setElapsed(long elapsed) {
            this.elapsed = elapsed;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLocked(boolean locked) {
            this.locked = locked;
            return this;
        }

        public Builder setReady(boolean ready) {
            this.ready = ready;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }
    }
}
