package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.d.g;
import com.ironsource.mediationsdk.d.h;
import com.ironsource.mediationsdk.logger.b_2;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

import java.util.HashMap;

/**
 * Static routing table: one forwarder per ad type is passed to IronSource.a, and each callback is
 * sent to whichever listener is registered under that placement name.
 */
public class IronSourceRegistry {
    /**
     * Both maps are created on the first non-null listener; until then they stay null and every
     * lookup returns null.
     */
    static HashMap<String, g> interstitialListeners;
    static g interstitialForwarder;

    static HashMap<String, h> rewardedListeners;
    static h rewardedForwarder;

    /**
     * Calling more than once has no further effect: each forwarder is built and passed on only
     * while its field is null.
     */
    public static void init() {
        registerInterstitialForwarder();
        registerRewardedForwarder();
    }

    /**
     * A null listener removes the placement's entry; a non-null one replaces any earlier listener
     * for that name, so each placement has at most one.
     */
    private static void putInterstitialListener(String placementName, g l)
    {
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

    private static g getInterstitialListener(String placementName)
    {
        // A null map means no listener was ever registered.
        if (interstitialListeners==null) {
            return null;
        }
        synchronized(interstitialListeners){
            return interstitialListeners.get(placementName);
        }
    }

    /**
     * Pass null to unregister the placement.
     */
    public static void setInterstitialListener(String placementName, g l)
    {
        putInterstitialListener(placementName, l);
    }

    private static void registerInterstitialForwarder()
    {
        // Built once; later calls keep the existing forwarder.
        if (interstitialForwarder==null)
        {
            interstitialForwarder = new g() {
                @Override
                public void a(String placementName) {
                    // Each callback logs the placement and calling thread id, then forwards;
                    // events for a placement with no listener are logged and dropped.
                    AdLog.log("[ironsource] onInterstitialAdReady for " + placementName + ", thread = " + Thread.currentThread().getId());
                    g listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.a(placementName);
                    }
                }

                @Override
                public void a(String placementName, b_2 error) {
                    AdLog.log("[ironsource] onInterstitialAdLoadFailed " + placementName + ", thread = " + Thread.currentThread().getId());
                    g listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.a(placementName, error);
                    }
                }

                @Override
                public void b(String placementName) {
                    AdLog.log("[ironsource] onInterstitialAdOpened " + placementName + ", thread = " + Thread.currentThread().getId());
                    g listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.b(placementName);
                    }
                }

                @Override
                public void c(String placementName) {
                    AdLog.log("[ironsource] onInterstitialAdClosed " + placementName + ", thread = " + Thread.currentThread().getId());
                    g listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.c(placementName);
                    }
                }

                @Override
                public void b(String placementName, b_2 error) {
                    AdLog.log("[ironsource] onInterstitialAdShowFailed " + placementName + ", thread = " + Thread.currentThread().getId());
                    g listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.b(placementName, error);
                    }
                }

                @Override
                public void d(String placementName) {
                    AdLog.log("[ironsource] onInterstitialAdShowFailed " + placementName + ", thread = " + Thread.currentThread().getId());
                    g listener = getInterstitialListener(placementName);
                    if (listener != null) {
                        listener.d(placementName);
                    }
                }
            };

            // Passed on only when the forwarder is first created.
            AdLog.log("[ironsource] setISDemandOnlyInterstitialListener");
            IronSource.a(interstitialForwarder);
        }
    }

    /**
     * Same rules as the interstitial map: null removes, non-null replaces.
     */
    private static void putRewardedListener(String placementName, h l)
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

    private static h getRewardedListener(String placementName)
    {
        if (rewardedListeners==null) {
            return null;
        }
        synchronized(rewardedListeners){
            return rewardedListeners.get(placementName);
        }
    }

    public static void setRewardedListener(String placementName, h l)
    {
        putRewardedListener(placementName, l);
    }

    private static void registerRewardedForwarder()
    {
        // Built once, like the interstitial forwarder.
        if (rewardedForwarder==null)
        {
            rewardedForwarder = new h()
            {
                @Override
                public void a(String placementName) {
                    // Same pattern: log, look up by placement, forward if a listener exists.
                    AdLog.log("[ironsource] onRewardedVideoAdLoadSuccess for " + placementName + ", thread = " + Thread.currentThread().getId());
                    h listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.a(placementName);
                    }
                }

                @Override
                public void a(String placementName, b_2 error) {
                    AdLog.log("[ironsource] onRewardedVideoAdLoadFailed for " + placementName + ", thread = " + Thread.currentThread().getId());
                    h listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.a(placementName, error);
                    }
                }

                @Override
                public void b(String placementName) {
                    AdLog.log("[ironsource] onRewardedVideoAdOpened for " + placementName + ", thread = " + Thread.currentThread().getId());
                    h listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.b(placementName);
                    }
                }

                @Override
                public void c(String placementName) {
                    AdLog.log("[ironsource] onRewardedVideoAdClosed for " + placementName + ", thread = " + Thread.currentThread().getId());
                    h listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.c(placementName);
                    }
                }

                @Override
                public void b(String placementName, b_2 error) {
                    AdLog.log("[ironsource] onRewardedVideoAdShowFailed for " + placementName + ", thread = " + Thread.currentThread().getId());
                    h listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.b(placementName, error);
                    }
                }

                @Override
                public void d(String placementName) {
                    AdLog.log("[ironsource] onRewardedVideoAdClicked for " + placementName + ", thread = " + Thread.currentThread().getId());
                    h listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.d(placementName);
                    }
                }

                @Override
                public void e(String placementName) {
                    AdLog.log("[ironsource] onRewardedVideoAdRewarded for " + placementName + ", thread = " + Thread.currentThread().getId());
                    h listener = getRewardedListener(placementName);
                    if (listener != null) {
                        listener.e(placementName);
                    }
                }

            };

            AdLog.log("[ironsource] setISDemandOnlyRewardedVideoListener");
            IronSource.a(rewardedForwarder);
        }
    }

}
