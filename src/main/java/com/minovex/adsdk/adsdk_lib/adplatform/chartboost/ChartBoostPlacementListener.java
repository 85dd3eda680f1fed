/*
 * Callback set keyed by location. Every method defaults to doing nothing, so an implementer
 * overrides only the events it needs.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.chartboost;

/**
 * Chartboost's delegate events for one location (placement).
 */
interface ChartBoostPlacementListener {
    default void onCached(String location) {
    }

    default void onFailedToLoad(String location, int error) {
    }

    default void onDisplayed(String location) {
    }

    default void onClicked(String location) {
    }

    default void onDismissed(String location) {
    }

    default void onCompleted(String location) {
    }
}
