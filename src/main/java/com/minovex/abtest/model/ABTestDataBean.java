/*
 * Plain data holder filled from the A/B config JSON. A nested Data carries the config version and
 * the raw key-to-value map.
 */
package com.minovex.abtest.model;

import java.util.Map;

/**
 * The A/B config answer: {"data":{"configVersion":"3","data":{"key":"value",...}}}. local marks a
 * copy read from the device cache rather than the server; it is not part of the JSON.
 */
public class ABTestDataBean {
    private Data data;
    /**
     * transient keeps the flag out of serialization, so the code that builds the object has to set
     * it afterwards.
     */
    private transient boolean local;

    public Data getData() {
        return data;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public static class Data {
        private String configVersion;
        private Map<String, Object> data;

        public String getConfigVersion() {
            return configVersion;
        }

        public Map<String, Object> getData() {
            return data;
        }
    }
}
