// Stand-in for the analytics SDK, which is not served: the configuration values and their builder.
package io.piano.analytics;

public final class Configuration {
    public enum VisitorStorageMode { FIXED, RELATIVE }

    public final String collectDomain;
    public final int site;
    public final int visitorStorageLifetime;
    public final int sessionBackgroundDuration;
    public final VisitorStorageMode visitorStorageMode;
    public final boolean crashDetection;

    private Configuration(Builder builder) {
        collectDomain = builder.collectDomain;
        site = builder.site;
        visitorStorageLifetime = builder.visitorStorageLifetime;
        sessionBackgroundDuration = builder.sessionBackgroundDuration;
        visitorStorageMode = builder.visitorStorageMode;
        crashDetection = builder.crashDetection;
    }

    public static final class Builder {
        private String collectDomain;
        private int site;
        private int visitorStorageLifetime;
        private int sessionBackgroundDuration;
        private VisitorStorageMode visitorStorageMode = VisitorStorageMode.FIXED;
        private boolean crashDetection;

        public Builder withCollectDomain(String collectDomain) {
            this.collectDomain = collectDomain;
            return this;
        }

        public Builder withSite(int site) {
            this.site = site;
            return this;
        }

        public Builder withVisitorStorageLifetime(int days) {
            this.visitorStorageLifetime = days;
            return this;
        }

        public Builder withSessionBackgroundDuration(int seconds) {
            this.sessionBackgroundDuration = seconds;
            return this;
        }

        public Builder withVisitorStorageMode(VisitorStorageMode mode) {
            this.visitorStorageMode = mode;
            return this;
        }

        public Builder withCrashDetection(boolean crashDetection) {
            this.crashDetection = crashDetection;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
