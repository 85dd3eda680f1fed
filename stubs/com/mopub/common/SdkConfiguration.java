// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the init configuration and its builder. The
// stand-in SDK mediates no network, so the builder only takes what it is given.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class SdkConfiguration {
    private SdkConfiguration() {
    }

    /**
     * No mediated network, so no settings.
     */
    public MediationSettings[] getMediationSettings() {
        return new MediationSettings[0];
    }

    public static class Builder {
        /**
         * Every setting given to this builder is dropped, whereas MoPub's builder keeps them in
         * the configuration it builds.
         */
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public Builder withAdditionalNetwork(String adapterConfigurationClass) {
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClass, Map<String, String> configuration) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
