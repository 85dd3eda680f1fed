/*
 * Shares MoPub's single SDK-wide rewarded video listener across ad units. initialize installs one
 * listener whose callbacks look up the per-unit listener registered through addListener and
 * forward the event to it. Events for units with no registered listener are dropped. The listener
 * map and the initialized flag are static and shared by all callers.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MoPubRewardRegistry {
    /**
     * Keyed by ad unit id; a second addListener for the same id replaces the first.
     */
    private static Map<String, MoPubRewardedVideoListener> listeners = new HashMap<>();

    private static boolean initialized;

    /**
     * Does nothing until MoPub reports its SDK initialized, and the flag is set only after that
     * check, so a call made too early can be repeated later and will then install the listener.
     */
    public static void initialize() {
        // make sure sdk initialized;
        if (!MoPub.isSdkInitialized()) return;

        // make sure only once;
        if (initialized) {
            return;
        }

        // Set before installing the listener; later calls return early and never replace it.
        initialized = true;

        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull final String adUnitId) {
                MoPubRewardedVideoListener listener = listeners.get(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode) {
                MoPubRewardedVideoListener listener = listeners.get(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, errorCode);
                }
            }

            @Override
            public void onRewardedVideoStarted(@NonNull final String adUnitId) {
                MoPubRewardedVideoListener listener = listeners.get(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoStarted(adUnitId);
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode) {
                MoPubRewardedVideoListener listener = listeners.get(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoPlaybackError(adUnitId, errorCode);
                }
            }

            @Override
            public void onRewardedVideoClicked(@NonNull final String adUnitId) {
                MoPubRewardedVideoListener listener = listeners.get(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoClicked(adUnitId);
                }
            }

            @Override
            public void onRewardedVideoClosed(@NonNull final String adUnitId) {
                MoPubRewardedVideoListener listener = listeners.get(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoClosed(adUnitId);
                }
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull final Set<String> adUnitIds, @NonNull final MoPubReward reward) {
                // Completion reports a set of units; each registered unit's listener is called
                // with the whole set, so with units A and B both registered, each listener runs
                // once and receives both ids.
                for (String adUnitId : adUnitIds) {
                    MoPubRewardedVideoListener listener = listeners.get(adUnitId);
                    if (listener != null) {
                        listener.onRewardedVideoCompleted(adUnitIds, reward);
                    }
                }
            }
        });
    }

    public static void addListener(String id, MoPubRewardedVideoListener listener) {
        listeners.put(id, listener);
    }

    public static void removeListener(String id) {
        // Removal only stops forwarding for this id; the MoPub-wide listener stays installed.
        listeners.remove(id);
    }
}
