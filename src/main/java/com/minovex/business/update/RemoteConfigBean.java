/*
 * Holds the parsed remote-config answer. Callers check isOk before they read getConfig, and the
 * fields of Config may still be null when the server leaves them out.
 */
package com.minovex.business.update;

import com.minovex.restful.bean.ResponseStatus;

/**
 * The remote-config answer VersionInfoClient reads:
 * {"status":{"code":0,...},"config":{"forceUpdateVersion":"2.12.0","updateTips":"..."}}.
 */
public class RemoteConfigBean {
    private ResponseStatus status;
    private Config config;

    public boolean isOk() {
        // A missing status block counts as failure, so an answer without one is never ok, whatever
        // its config holds.
        return status != null && status.isSuccess();
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private String forceUpdateVersion;
        private String updateTips;

        public String getForceUpdateVersion() {
            return forceUpdateVersion;
        }

        public String getUpdateTips() {
            return updateTips;
        }
    }
}
