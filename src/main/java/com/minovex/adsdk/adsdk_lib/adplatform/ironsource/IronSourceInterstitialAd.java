/*
 * Wraps one IronSource demand-only interstitial placement. The constructor registers a
 * per-placement listener with IronSourceRegistry, whose forwarder routes SDK callbacks here. Each
 * callback is then reposted through AsyncRunner to the AdEventListener set by setListener. show,
 * isReady and showIfReady call the IronSource static API with the placement name. unregister
 * removes the routing entry; until it is called, the registry keeps a reference to this object.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;

public class IronSourceInterstitialAd {
    public IronSourceInterstitialAd(String placement)
    {
        placementName = placement;
        // Registration is keyed on placementName, so the name is assigned first. A second instance
        // for the same placement replaces this one's entry in the registry.
        registerForwarding(true);
    }

    /**
     * Checked both before posting and again inside the posted callback. A listener cleared in
     * between therefore receives nothing.
     */
    AdEventListener listener = null;

    public void setListener(AdEventListener l) {
        listener = l;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's value replaces this
     * default.
     */
    String placementName = "";

    private void registerForwarding(boolean register)
    {
        if (register)
        {
            IronSourceRegistry.setInterstitialListener(placementName, new ISDemandOnlyInterstitialListener() {

                @Override
                public void onInterstitialAdReady(String instanceId) {
                    notifyReady();
                }

                @Override
                public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
                    // Passes the error's message and code.
                    notifyError(error.getErrorMessage(), error.getErrorCode());
                }

                @Override
                public void onInterstitialAdOpened(String instanceId) {
                    notifyOpened();
                }

                @Override
                public void onInterstitialAdClosed(String instanceId) {
                    notifyClosed();
                }

                @Override
                public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {

                }

                @Override
                public void onInterstitialAdClicked(String instanceId) {
                    notifyClicked();
                }
            });
        }
        else
            IronSourceRegistry.setInterstitialListener(placementName, null);
    }

    private void notifyClicked()
    {
        if (listener!=null)
        {
            // Delivery goes through AsyncRunner rather than the thread the SDK callback arrived
            // on. The null check is repeated because the listener may change before the posted
            // callback runs.
            AsyncRunner.post(new AsyncRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if (listener != null)
                        listener.onAdClicked();
                }
            });
        }
    }

    private void notifyClosed()
    {
        if (listener!=null)
        {
            AsyncRunner.post(new AsyncRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if (listener != null)
                        listener.onAdClosed();
                }
            });
        }
    }

    /**
     * The arguments are final so the posted callback can capture them.
     */
    private void notifyError(final String message, final int code)
    {
        if (this.listener!=null)
        {
            AsyncRunner.post(new AsyncRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if (listener != null)
                        listener.onAdLoadFailed(message, code);
                }
            });
        }
    }

    private void notifyReady()
    {
        if (listener!=null)
        {
            AsyncRunner.post(new AsyncRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if (listener != null)
                        listener.onAdLoaded();
                }
            });
        }
    }

    private void notifyOpened()
    {
        if (listener!=null)
        {
            AsyncRunner.post(new AsyncRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if (listener != null)
                        listener.onAdOpened();
                }
            });
        }
    }

    public void show()
    {
        // Shows without checking readiness. showIfReady adds that check.
        IronSource.showISDemandOnlyInterstitial(placementName);
    }

    public boolean isReady()
    {
        return IronSource.isISDemandOnlyInterstitialReady(placementName);
    }

    public void showIfReady()
    {
        if (isReady())
            IronSource.showISDemandOnlyInterstitial(placementName);
    }

    /**
     * Call this when discarding the instance. Until then the registry holds its listener, and
     * callbacks for the placement keep arriving here.
     */
    public void unregister()
    {
        registerForwarding(false);
    }
}
