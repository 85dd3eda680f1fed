/*
 * Initializes the Unity Ads SDK with one SDK-wide listener and dispatches its callbacks to
 * listeners registered per placement id. initialize prepares an ApplicationInitializer and commits
 * GDPR and privacy consent metadata. It then calls UnityAds.initialize with a dispatcher that
 * looks up the listener for each placement. registerListener keeps at most one listener per
 * placement in a static map. Events for a placement with no registered listener are only logged.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.unity;

import android.app.Application;
import android.content.Context;

import com.minovex.adsdk.adsdk_lib.adplatform.ApplicationInitializer;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.HashMap;

public class UnityAdsManager {
    /**
     * Created lazily by registerListener; until the first registration it is null, which
     * findListener treats as having no listeners.
     */
    private static HashMap<String, IUnityAdsListener> listeners;
    public static void initialize(Application app, Context context, String gameId, boolean testMode) {
        ApplicationInitializer appInit = new ApplicationInitializer();
        appInit.init(app, context);
        IUnityAdsListener iUnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                AdLog.log("[unity] onUnityAdsReady for " + placementId);
                IUnityAdsListener listener = findListener(placementId);
                if(listener != null) {
                    listener.onUnityAdsReady(placementId);
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                AdLog.log("[unity] onUnityAdsStart for " + placementId);
                IUnityAdsListener listener = findListener(placementId);
                if(listener != null) {
                    listener.onUnityAdsStart(placementId);
                }

            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                AdLog.log("[unity] onUnityAdsFinish for " + placementId);
                IUnityAdsListener listener = findListener(placementId);
                if(listener != null) {
                    listener.onUnityAdsFinish(placementId, finishState);
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                AdLog.log("[unity] onUnityAdsError for " + s);
                IUnityAdsListener listener = findListener(s);
                if(listener != null) {
                    listener.onUnityAdsError(unityAdsError, s);
                }
            }
        };
        // Both consent flags are committed before UnityAds.initialize runs below.
        setGdprConsent(app);
        setPrivacyConsent(app);
        UnityAds.initialize(appInit, gameId, iUnityAdsListener, testMode);
    }

    private static void setPrivacyConsent(final Context context) {
        final MetaData privacyMetaData = new MetaData(context);
        //In this case, we set the user's privacy consent to true.
        privacyMetaData.set("privacy.consent", true);
        privacyMetaData.commit();
    }

    private static void setGdprConsent(final Context context) {
        final MetaData gdprMetaData = new MetaData(context);
        //In this case, we set the user's consent for gdpr to true.
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();
    }

    public static void registerListener(String placementId, IUnityAdsListener listener) {
        if(listeners == null) {
            listeners = new HashMap<>();
        }
        // Removing first means that passing null unregisters the placement and that a new listener
        // replaces the old one.
        listeners.remove(placementId);
        if(listener != null) {
            listeners.put(placementId, listener);
        }
    }

    private static IUnityAdsListener findListener(String placementId) {
        if(listeners == null) return null;
        return listeners.get(placementId);
    }
}
