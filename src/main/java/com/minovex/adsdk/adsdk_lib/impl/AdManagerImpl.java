/*
 * Turns an ad config JSON into live placements. initPlatform parses the config, publishes it
 * through AdConfig, copies each known platform's values into PlatformIdResolver, and builds an
 * ADGroupSet for each valid adPlacements entry. Those sets go into an insertion-ordered map keyed
 * by placement id. releasePlatform tears every placement down and cancels this manager's timers,
 * after which initPlatform can run again. getGroupSet, preload and activity events work only on
 * that map, and PlatformConfig reads its values back from PlatformIdResolver.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad manager: builds a placement (ADGroupSet) for each entry of the config's "adPlacements"
 * and stores the per-platform values of its "platforms" object.
 *
 * Config: {"configName": "...", "configVersion": 1, "placements": "name_version",
 * "platforms": {"AdMob": {"appID": "...", "testDeviceId": "..."}, ...},
 * "adPlacements": [{"placementId": "reward01", "adType": "reward", "optionAdUnits": [...]}, ...]}
 */
public class AdManagerImpl extends ADManager {
    /**
     * Insertion order sets the order of preload and activity dispatch. A duplicate placementId
     * replaces the earlier set but keeps the first one's position.
     */
    private final Map<String, ADGroupSet> groupSets = new LinkedHashMap<>();
    /**
     * Set only at the end of a successful initPlatform and cleared by releasePlatform.
     */
    private boolean initialized;

    /**
     * How many initialized managers this is, for ADManager.getInstanceCount: 1 from a config
     * applied by initPlatform until releasePlatform, else 0.
     */
    public int getCount() {
        return initialized ? 1 : 0;
    }

    /**
     * False (and nothing built) for a config that is not JSON.
     */
    @Override
    protected Boolean initPlatform(String config) {
        JSONObject json;
        try {
            json = new JSONObject(config);
        } catch (JSONException | NullPointerException e) {
            AdLog.log("ad config is not valid json: " + e.getMessage());
            return false;
        }
        // Nothing had been written before this point, so an unparsable config leaves the previous
        // AdConfig and placements as they were. From here on the new config is published before
        // any placement is built.
        AdConfig.setConfig(json);

        JSONObject platforms = json.optJSONObject("platforms");
        if (platforms != null) {
            Iterator<String> names = platforms.keys();
            while (names.hasNext()) {
                String name = names.next();
                ADPlatform platform = ADConfigUtils.GetADPlatformFromString(name);
                JSONObject values = platforms.optJSONObject(name);
                // Unknown platform names and non-object values are skipped. Every other value is
                // stored as text via optString. Example: {"AdMob": {"appID": "x", "n": 5}} stores
                // appID "x" and n "5".
                if (platform == ADPlatform.None || values == null) continue;
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    PlatformIdResolver.put(platform, key, values.optString(key));
                }
            }
        }

        // Entries that are not objects, or for which createFromJson returns null, are skipped
        // without failing the whole config.
        JSONArray placements = json.optJSONArray("adPlacements");
        if (placements != null) {
            for (int i = 0; i < placements.length(); i++) {
                JSONObject placement = placements.optJSONObject(i);
                if (placement == null) continue;
                ADGroupSet groupSet = ADGroupSet.createFromJson(placement);
                if (groupSet == null) continue;
                // Each placement is linked back to this manager before it is stored.
                groupSet.setRequestManager(this);
                groupSets.put(groupSet.getPlacementId(), groupSet);
            }
        }
        AdLog.log("ad config " + AdConfig.getConfigName() + " v" + AdConfig.getConfigVersion()
                + ": " + groupSets.size() + " placements");
        // Set last, so getCount is 0 while a config is being applied. A config with no platforms
        // or adPlacements key still succeeds, with zero placements.
        initialized = true;
        return true;
    }

    @Override
    protected void releasePlatform() {
        // Each set is cleared and then released. The map is emptied afterwards, so getGroupSet
        // returns null for every id until the next initPlatform.
        for (ADGroupSet groupSet : groupSets.values()) {
            groupSet.Clear();
            groupSet.release();
        }
        groupSets.clear();
        initialized = false;
        TimerManager.getInstance(this).cancelAll();
    }

    /**
     * null for a placement the config does not have.
     */
    @Override
    public IADGroupSet getGroupSet(String placementId) {
        return groupSets.get(placementId);
    }

    /**
     * Requests every idle placement whose ad type (as the config writes it) is in the list.
     */
    @Override
    public void preload(List<String> adTypeList) {
        // Iterates a snapshot of the placements, so the loop is unaffected if the map changes
        // during StartRequest.
        for (ADGroupSet groupSet : new ArrayList<>(groupSets.values())) {
            for (String type : adTypeList) {
                // A placement starts only when its type matches, its last request has finished and
                // it has no showable ad. break keeps a type list with repeats from starting it
                // twice: ["reward", "reward"] starts each idle reward placement once.
                if (ADConfigUtils.GetADTypeFromString(type) == groupSet.getAdType()
                        && groupSet.IsRequestFinish() && !groupSet.IsCanShowAD()) {
                    groupSet.StartRequest();
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityStateChanged(Activity activity, boolean foreground) {
        // A backgrounded activity is dropped only if it is the current one. It is then kept as the
        // last activity, so getCurrentActivity still has a value to return.
        if (foreground) {
            setActivity(activity);
        } else if (getActivity() == activity) {
            setLastActivity(activity);
            setActivity(null);
        }
        // Every placement hears every activity event, after the manager's own activity fields have
        // been updated; a snapshot keeps the loop independent of map changes.
        for (ADGroupSet groupSet : new ArrayList<>(groupSets.values())) {
            groupSet.dispatchActivityEvent(activity, foreground);
        }
    }

    public void onStartRequest(ADGroupSet groupSet) {
        AdLog.log("start request of placement " + groupSet.getPlacementId() + " (" + sourceName + ")");
    }

    /**
     * The current activity, else the last one that left the front; may be null.
     */
    public Activity getCurrentActivity() {
        return getActivity() != null ? getActivity() : getLastActivity();
    }

    public PlatformConfig getPlatformConfig(ADPlatform platform, boolean orEmpty) {
        // Builds a new PlatformConfig on every call. It holds only the platform and reads values
        // on demand, so it reflects whatever config was applied most recently.
        return new PlatformConfig(platform);
    }

    /**
     * The values the config gives one platform.
     */
    public static class PlatformConfig {
        private final ADPlatform platform;

        PlatformConfig(ADPlatform platform) {
            this.platform = platform;
        }

        public String getAppId() {
            return value("appID");
        }

        public String getTestDeviceId() {
            return value("testDeviceId");
        }

        private String value(String key) {
            // A missing or empty value comes back as "", never null.
            String v = PlatformIdResolver.getConfigValue(platform, key);
            return TextUtils.isEmpty(v) ? "" : v;
        }
    }
}
