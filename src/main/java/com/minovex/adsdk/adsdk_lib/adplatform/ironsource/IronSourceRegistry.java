/*
 * Keeps two static maps from placement name to listener, one for interstitials and one for
 * rewarded videos. It also keeps one forwarder per type, which init installs as IronSource's
 * single demand-only listener for that type. Ad wrappers call setInterstitialListener or
 * setRewardedListener with a listener to register and with null to unregister. Each forwarder
 * callback logs the event and thread id, looks up the placement, and calls the same method on the
 * registered listener if one is found. The maps are created on first registration, so callbacks
 * arriving before then are logged and dropped. Repeated init calls reuse the forwarders that were
 * already built.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

import java.util.HashMap;

/**
 * Static routing table: one forwarder per ad type is registered with IronSource, and each callback is
 * sent to whichever listener is registered under that placement name.
 */
public class IronSourceRegistry {
    /**
     * Null until the first non-null registration. An entry stays until its placement is set to
     * null.
     */
    static HashMap<String, ISDemandOnlyInterstitialListener> interstitialListeners;
    /**
     * Built once by registerInterstitialForwarder and kept in this static field afterwards.
     */
    static ISDemandOnlyInterstitialListener interstitialForwarder;

    static HashMap<String, ISDemandOnlyRewardedVideoListener> rewardedListeners;
    static ISDemandOnlyRewardedVideoListener rewardedForwarder;

    /**
     * Installs both forwarders. Each one already built is skipped, so repeated calls do not
     * re-register with the SDK.
     */
    public static void init() {
        registerInterstitialForwarder();
        registerRewardedForwarder();
    }

    private static void putInterstitialListener(String placementName, ISDemandOnlyInterstitialListener l)
    {
        // A null listener means unregister: the entry is removed, and nothing happens if the map
        // was never created. A second put under the same name replaces the first listener.
        if (l!=null)
        {
            if (interstitialListeners==null)
                interstitialListeners = new HashMap<>();
            interstitialListeners.put(placementName, l);
        }
        else
        {
            if (interstitialListeners!=null)
                interstitialListeners.remove(placementName);
        }
    }

    /**
     * Returns null when nothing has been registered or no entry matches. The forwarders treat null
     * as nothing to deliver.
     */
    private static ISDemandOnlyInterstitialListener getInterstitialListener(String placementName)
    {
        if (interstitialListeners==null) {
            return null;
        }
        synchronized(interstitialListeners){
            return interstitialListeners.get(placementName);
        }
    }

    /**
     * Used by the interstitial wrapper. It can be called before init; the entry is simply waiting
     * when the forwarder starts receiving callbacks.
     */
    public static void setInterstitialListener(String placementName, ISDemandOnlyInterstitialListener l)
    {
        putInterstitialListener(placementName, l);
    }

    private static void registerInterstitialForwarder()
    {
        // The guard makes registration idempotent: a later init reuses this forwarder and does not
        // call the SDK again.
        if (interstitialForwarder==null)
        {
            interstitialForwarder = new ISDemandOnlyInterstitialListener() {
                @Override
                public void onInterstitialAdReady(String placementName) {
                    // The SDK's instance id is the map key, so wrappers must register under the
                    // same string they pass to IronSource. For example, a ready callback for
                    // "main" calls onInterstitialAdReady on the listener registered under "main",
                    // while a callback for an unregistered name is only logged.
                    AdLog.log("[ironsource] onInterstitialAdReady for " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.onInterstitialAdReady(placementName);
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(String placementName, IronSourceError error) {
                    // The error object goes to the registered listener unchanged, so message and
                    // code are the SDK's own.
                    AdLog.log("[ironsource] onInterstitialAdLoadFailed " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(placementName, error);
                    }
                }

                @Override
                public void onInterstitialAdOpened(String placementName) {
                    // Open and close events are routed the same way. Ordering between callbacks is
                    // whatever the SDK delivers, as nothing is queued here.
                    AdLog.log("[ironsource] onInterstitialAdOpened " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.onInterstitialAdOpened(placementName);
                    }
                }

                @Override
                public void onInterstitialAdClosed(String placementName) {
                    AdLog.log("[ironsource] onInterstitialAdClosed " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.onInterstitialAdClosed(placementName);
                    }
                }

                @Override
                public void onInterstitialAdShowFailed(String placementName, IronSourceError error) {
                    // Show failures are forwarded like every other event, so the registered
                    // listener decides whether to react.
                    AdLog.log("[ironsource] onInterstitialAdShowFailed " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.onInterstitialAdShowFailed(placementName, error);
                    }
                }

                @Override
                public void onInterstitialAdClicked(String placementName) {
                    AdLog.log("[ironsource] onInterstitialAdShowFailed " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.onInterstitialAdClicked(placementName);
                    }
                }
            };

            AdLog.log("[ironsource] setISDemandOnlyInterstitialListener");
            // Installed only after the forwarder is fully built. From then on, IronSource calls
            // this one object for every interstitial placement.
            IronSource.setISDemandOnlyInterstitialListener(interstitialForwarder);
        }
    }

    /**
     * Same rules as putInterstitialListener: null removes the entry, a non-null listener creates
     * the map if needed and replaces any previous entry.
     */
    private static void putRewardedListener(String placementName, ISDemandOnlyRewardedVideoListener l)
    {
        if (l!=null)
        {
            if (rewardedListeners==null)
                rewardedListeners = new HashMap<>();
            rewardedListeners.put(placementName, l);
        }
        else
        {
            if (rewardedListeners!=null)
                rewardedListeners.remove(placementName);
        }
    }

    /**
     * Returns null when the rewarded map has not been created or has no entry for the name.
     */
    private static ISDemandOnlyRewardedVideoListener getRewardedListener(String placementName)
    {
        if (rewardedListeners==null) {
            return null;
        }
        synchronized(rewardedListeners){
            return rewardedListeners.get(placementName);
        }
    }

    /**
     * Used by the rewarded wrapper to register, and with null to unregister, under its placement
     * name.
     */
    public static void setRewardedListener(String placementName, ISDemandOnlyRewardedVideoListener l)
    {
        putRewardedListener(placementName, l);
    }

    private static void registerRewardedForwarder()
    {
        // Built and installed once, like the interstitial forwarder.
        if (rewardedForwarder==null)
        {
            rewardedForwarder = new ISDemandOnlyRewardedVideoListener()
            {
                @Override
                public void onRewardedVideoAdLoadSuccess(String placementName) {
                    // Every rewarded callback follows the same steps: log with the thread id, look
                    // up by name, and forward only if a listener is found.
                    AdLog.log("[ironsource] onRewardedVideoAdLoadSuccess for " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.onRewardedVideoAdLoadSuccess(placementName);
                    }
                }

                @Override
                public void onRewardedVideoAdLoadFailed(String placementName, IronSourceError error) {
                    // The error is passed through unchanged. The rewarded wrapper decides whether
                    // and how to report it.
                    AdLog.log("[ironsource] onRewardedVideoAdLoadFailed for " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.onRewardedVideoAdLoadFailed(placementName, error);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened(String placementName) {
                    AdLog.log("[ironsource] onRewardedVideoAdOpened for " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.onRewardedVideoAdOpened(placementName);
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(String placementName) {
                    AdLog.log("[ironsource] onRewardedVideoAdClosed for " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.onRewardedVideoAdClosed(placementName);
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(String placementName, IronSourceError error) {
                    // Show failures reach the wrapper like other events. The wrapper reports them
                    // as a close.
                    AdLog.log("[ironsource] onRewardedVideoAdShowFailed for " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.onRewardedVideoAdShowFailed(placementName, error);
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(String placementName) {
                    AdLog.log("[ironsource] onRewardedVideoAdClicked for " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.onRewardedVideoAdClicked(placementName);
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String placementName) {
                    // Reward events are routed like the others. The wrapper delivers them to its
                    // own listener without reposting.
                    AdLog.log("[ironsource] onRewardedVideoAdRewarded for " + placementName + ", thread = " + Thread.currentThread().getId());
                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.onRewardedVideoAdRewarded(placementName);
                    }
                }

            };

            AdLog.log("[ironsource] setISDemandOnlyRewardedVideoListener");
            // Installed with IronSource once the rewarded forwarder exists. It then serves all
            // rewarded placements.
            IronSource.setISDemandOnlyRewardedVideoListener(rewardedForwarder);
        }
    }

}
