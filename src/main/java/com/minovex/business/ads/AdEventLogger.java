/*
 * Collects analytics log templates grouped by event type and sends them when that event fires.
 * sendEvents takes each stored entry for the type, puts pageName in place of "%p" and the caller's
 * detail in place of "%s", adds a suffix taken from the SDK placements string to the label, and
 * forwards the result to AnalyticsSdk unless the mode is 1. Entries are never removed, so every
 * sendEvents call for a type sends all of that type's entries again.
 */
package com.minovex.business.ads;

import android.text.TextUtils;

import com.minovex.adsdk.adsdk_lib.SDKConfig;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.common.analyze.AnalyticsSdk;

import java.util.ArrayList;
import java.util.HashMap;

public class AdEventLogger {
    /**
     * 广告一个位置的事件统计类
     */

    private String pageName = "";
    /**
     * When set to 1, sendToAnalytics sends nothing; entries are still logged through AdLog.
     */
    private int analyzeMode = 0;
    private String defaultCategory = "";
    boolean enabled = false;
    private HashMap<ADLogEventType, ArrayList<LogEntry>> logsByType
        = new HashMap<>();

    public AdEventLogger(String pageName, int mode, String defaultCategory) {
        this.pageName = pageName;
        this.analyzeMode = mode;
        this.defaultCategory = defaultCategory;
    }

    /**
     * Uses defaultCategory as the category and returns this, so calls can be chained.
     */
    public AdEventLogger addEvent(ADLogEventType eventType, String action,
                                  String label) {
        return addEntry(eventType, new LogEntry(this.defaultCategory, action,
            label));
    }

    /**
     * Creates the list for a type on first use. Entries keep their insertion order, and adding the
     * same entry twice sends it twice.
     */
    public AdEventLogger addEntry(ADLogEventType type,
                                  LogEntry entry) {
        ArrayList<LogEntry> entries = logsByType.get(type);
        if (entries == null) {
            entries = new ArrayList<>();
            logsByType.put(type, entries);
        }
        entries.add(entry);
        return this;
    }

    public void sendEvents(ADLogEventType type, String detail) {
        if (!logsByType.containsKey(type)) {
            return;
        }

        ArrayList<LogEntry> logs = logsByType.get(type);
        // The suffix is read once per call and appended to every label, after the placeholders are
        // replaced.
        String version = getVersionSuffix();
        for (LogEntry entry : logs) {
            String innerCategory = entry.category;
            String innerAction = entry.action;
            String innerLabel = entry.label;

            String category = replacePlaceholders(innerCategory, detail);
            String action = replacePlaceholders(innerAction, detail);
            String label = replacePlaceholders(innerLabel, detail);
            label = label + version;

            AdLog.log("[adui]send log: category:" + category + ", action: "
                + action + ", lable: " + label);
            sendToAnalytics(analyzeMode, category, action, label);
        }
    }

    /**
     * Replaces "%p" first and then "%s" in the result. A pageName that contains "%s" is therefore
     * also replaced by detail, while a "%p" inside detail stays as written. If detail is null and
     * "%s" is present, String.replace throws a NullPointerException.
     */
    private String replacePlaceholders(String oldOne, String detail) {
        String newOne = oldOne;
        if (oldOne.indexOf("%p") >= 0) {
            newOne = newOne.replace("%p", pageName);
        }
        if (newOne.indexOf("%s") >= 0) {
            newOne = newOne.replace("%s", detail);
        }
        return newOne;
    }

    /**
     * Returns everything from the first underscore to the end, including the underscore. For
     * example, "abc_2" gives "_2". An underscore at index 0, or no underscore at all, gives "".
     */
    private String getVersionSuffix() {
        String placements = SDKConfig.getPlacements();
        int index = placements.indexOf("_");
        if (index > 0) {
            return placements.substring(index);
        } else {
            return "";
        }
    }

    /**
     * A mode of 1 sends nothing. An empty or null label goes through the label-less call, so no
     * empty label is recorded.
     */
    public static void sendToAnalytics(int analyzeTarget, String category,
                                       String action, String lableName) {
        if (analyzeTarget != 1) {
            if (!TextUtils.isEmpty(lableName)) {
                AnalyticsSdk.logEvent(category, action, lableName);
            } else {
                AnalyticsSdk.logEventWithoutLabel(category, action);
            }
        }
    }

    /**
     * Turns null or empty fields into "", so replacePlaceholders can call indexOf without a null
     * check. As an inner, non-static class it can only be created through an AdEventLogger
     * instance.
     */
    public class LogEntry {
        public String category;
        public String action;
        public String label;

        public LogEntry(String category, String action, String label) {
            this.category = TextUtils.isEmpty(category) ? "" : category;
            this.action = TextUtils.isEmpty(action) ? "" : action;
            this.label = TextUtils.isEmpty(label) ? "" : label;
        }
    }


}
