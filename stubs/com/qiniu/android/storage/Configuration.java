package com.qiniu.android.storage;

import com.qiniu.android.common.FixedZone;

/*
 * Stand-in for Qiniu's upload Configuration (see com.qiniu.android.common.FixedZone for why).
 */
public class Configuration {
    final int connectTimeout;
    final int responseTimeout;
    final int retryMax;
    final boolean useHttps;
    final FixedZone zone;

    private Configuration(Builder b) {
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
        retryMax = b.retryMax;
        useHttps = b.useHttps;
        // Without a zone call this stays null, whereas Qiniu's Configuration chooses a zone
        // automatically when none is set.
        zone = b.zone;
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private int retryMax = 1;
        private boolean useHttps = true;
        private FixedZone zone;

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Builder retryMax(int times) {
            retryMax = times;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Builder zone(FixedZone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
