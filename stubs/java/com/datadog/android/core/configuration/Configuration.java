package com.datadog.android.core.configuration;

import com.datadog.android.DatadogSite;
import com.datadog.android.rum.tracking.ActivityViewTrackingStrategy;

/** Stand-in for the Datadog SDK's configuration (see com.datadog.android.Datadog): the options are not used. */
public final class Configuration {

    private Configuration() {
    }

    public static final class Builder {

        /**
         * Every option given to this stub's builder is ignored and build makes an empty
         * Configuration; the SDK's builder records each one.
         */
        public Builder(boolean logsEnabled, boolean tracesEnabled, boolean crashReportsEnabled, boolean rumEnabled) {
        }

        public Builder trackInteractions() {
            return this;
        }

        public Builder trackLongTasks(long longTaskThresholdMs) {
            return this;
        }

        public Builder useViewTrackingStrategy(ActivityViewTrackingStrategy strategy) {
            return this;
        }

        public Builder useSite(DatadogSite site) {
            return this;
        }

        public Builder sampleRumSessions(float samplingRate) {
            return this;
        }

        public Builder sampleTelemetry(float samplingRate) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
