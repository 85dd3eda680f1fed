/*
 * Wraps one IronSource demand-only rewarded-video placement: it registers a per-placement listener
 * with IronSourceRegistry and turns SDK callbacks into RewardAdListener calls. Two flags shape
 * load reporting. notified stops repeat ready events after the first one, and dismissed suppresses
 * load failures after the ad was closed or destroyed. checkReady resets both flags and reports
 * ready at once if IronSource already has a video. Every event except the reward is reposted
 * through AsyncRunner; the reward goes to the listener on the calling thread.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardAdListener;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;

public class IronSourceRewardedVideoAd {
    public IronSourceRewardedVideoAd(String placement)
    {
        placementName = placement;
        registerForwarding(true);
    }

    RewardAdListener listener = null;

    public void setListener(RewardAdListener l) {
        listener = l;
    }

    String placementName = "";

    /**
     * Set by notifyReady and cleared only by checkReady. Once set, later load successes and
     * failures are ignored.
     */
    boolean notified = false;
    /**
     * Set by a close, a show failure or destroy. While it is set, load failures are not reported.
     */
    boolean dismissed = false;

    private void registerForwarding(boolean register)
    {
        if (register)
        {
            IronSourceRegistry.setRewardedListener(placementName, new ISDemandOnlyRewardedVideoListener() {

                @Override
                public void onRewardedVideoAdLoadSuccess(String instanceId) {
                    // Example: checkReady finds a video available and reports ready. A load
                    // success arriving afterwards sees notified as true and is skipped, so the
                    // listener gets one onAdLoaded.
                    if (!notified)
                        notifyReady();
                }

                @Override
                public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
                    // Reports a failure without the SDK's error details. It is skipped once ready
                    // has been reported or after the ad was dismissed.
                    if (!notified && !dismissed)
                        notifyError("", 0);
                }

                @Override
                public void onRewardedVideoAdOpened(String instanceId) {
                    notifyOpened();
                }

                @Override
                public void onRewardedVideoAdClosed(String instanceId) {
                    notifyClosed();
                }

                @Override
                public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
                    // Show failures are logged and reported as a close, so the shown instance is freed.
                    AdLog.log("IronSource->> onRewardedVideoAdShowFailed:"+error.toString());
                    notifyClosed();
                }

                @Override
                public void onRewardedVideoAdClicked(String instanceId) {
                    notifyClicked();
                }

                @Override
                public void onRewardedVideoAdRewarded(String instanceId) {
                    notifyRewarded();
                }
            });
        }
        else
        {
            IronSourceRegistry.setRewardedListener(placementName, null);
        }
    }

    private void notifyRewarded()
    {
        if (listener!=null)
        {
            // Called synchronously, unlike the other notifications, which are posted.
            listener.onRewarded();
        }
    }

    private void notifyClicked()
    {
        if (listener!=null)
        {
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
        // The flag is set before posting, so a load failure that follows is already suppressed.
        dismissed = true;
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
        // The flag is set before posting, so a load success that follows sees it immediately and
        // is skipped.
        notified = true;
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

    /**
     * Call this before each wait for a load. It clears both flags, so a success or failure
     * arriving afterwards is reported again.
     */
    public void checkReady()
    {
        notified = false;
        dismissed = false;

        if (isReady())
            notifyReady();
    }

    public boolean isReady()
    {
        return IronSource.isISDemandOnlyRewardedVideoAvailable(placementName);
    }

    public void show()
    {
        // Does nothing when no video is available, and the listener gets no callback in that case.
        if (isReady())
            IronSource.showISDemandOnlyRewardedVideo(placementName);
    }

    /**
     * Clearing the listener drops posted events that have not yet run, because each one re-checks
     * it. Setting dismissed mutes any late failure, and the registry entry is then removed.
     */
    public void destroy()
    {
        listener = null;
        dismissed = true;
        registerForwarding(false);
    }
}
