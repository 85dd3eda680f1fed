/*
 * Process-wide static holder of one shared ADPlatformInitializer and a map from location to
 * placement listener, which the package's add, remove and get methods manage.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.chartboost;

import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Chartboost's init state and the listener of each location, to which the app's Chartboost
 * delegate dispatches by location.
 */
public class ChartBoostInitManager {
    private static final ADPlatformInitializer initializer = new ADPlatformInitializer();
    /**
     * Holds one listener per location: adding under a location that is already present replaces
     * the earlier listener, and get returns null for an unknown location.
     */
    private static final Map<String, ChartBoostPlacementListener> listeners = new HashMap<>();

    public static ADPlatformInitializer getInitializer() {
        return initializer;
    }

    static void addPlacementListener(String location, ChartBoostPlacementListener listener) {
        listeners.put(location, listener);
    }

    static void removePlacementListener(String location) {
        listeners.remove(location);
    }

    static ChartBoostPlacementListener getPlacementListener(String location) {
        return listeners.get(location);
    }
}
