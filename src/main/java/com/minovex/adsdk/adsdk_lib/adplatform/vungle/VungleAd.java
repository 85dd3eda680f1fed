/*
 * Loads and shows a Vungle placement once the shared Vungle initializer is ready, and relays the
 * results to an AdEventListener. loadWhenReady checks VungleInitManager's init state. On success
 * it loads at once; while initializing it waits for onInitResult; in any other state it reports an
 * error. Loading, playing and every listener notification are posted through AsyncRunner rather
 * than run inline. notifyAdEnd is the hook subclasses override to change what ending an ad
 * reports.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.vungle;

import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformInitializer;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

/*
* Vungle 广告展示类
* */
public class VungleAd implements ADPlatformInitializer.InitListener {
    protected String placementId;
    /**
     * May be null; every notify method checks for that before calling it.
     */
    protected AdEventListener listener;
    public VungleAd(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }


    /**
     * Stops this object from being added as an init listener more than once while initialization
     * runs, and tells onInitResult whether a load is waiting.
     */
    private boolean initPending;
    public void loadWhenReady() {
        ADPlatformSDKInitState initState = VungleInitManager.getPlatform().getInitState();
        if (initState == ADPlatformSDKInitState.Initializing) {
            if (!initPending) {
                initPending = true;
                VungleInitManager.getPlatform().addInitListener(this);
            }
        } else if (initState == ADPlatformSDKInitState.Success) {
            loadAd();
        }else {
            if(listener != null) {
                listener.onAdError("vungle sdk init failed!", 0);
            }
        }
    }

    @Override
    public void onInitResult(boolean result) {
        // A load proceeds whenever one was pending, whatever the result value is. The flag is
        // cleared first, so a repeated callback loads only once.
        if(initPending) {
            initPending = false;
            loadAd();
        }
    }

    private void loadAd() {
        AsyncRunner.post(new AsyncRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                Vungle.loadAd(placementId, new LoadAdCallback() {
                    @Override
                    public void onAdLoad(String placementId) {
                        notifyLoaded();
                    }

                    @Override
                    public void onError(String placementId, Throwable throwable) {
                        // A load failure becomes the throwable's localized message, with code 0.
                        notifyError(throwable.getLocalizedMessage(), 0);
                    }
                });
            }
        });
    }

    public boolean isReady() {
        // Readiness comes straight from Vungle.canPlayAd for this placement; no local state is
        // kept.
        return Vungle.canPlayAd(placementId);
    }

    public void show() {
        System.out.println("[vungle] show");

        // Readiness is checked before posting and again inside the posted task, because the ad may
        // stop being playable in between. When no ad is playable, show does nothing and reports
        // nothing.
        if(isReady()) {
            AsyncRunner.post(new AsyncRunner.HandlerCallback() {
                @Override
                public void onHandler() {
                    if(isReady()) {
                        System.out.println("[applovin] showAndRender");
                        Vungle.playAd(placementId, null, new PlayAdCallback() {
                            @Override
                            public void onAdStart(String placementId) {
                                notifyAdStart();
                            }

                            @Override
                            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                                notifyAdEnd(completed);
                            }

                            // Play errors are not forwarded, so the listener receives no callback
                            // in that case.
                            @Override
                            public void onError(String placementId, Throwable throwable) {

                            }
                        });
                    }
                }
            });
        }
    }

    private void notifyLoaded() {
        AsyncRunner.post(new AsyncRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                if(listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    private void notifyAdStart() {
        AsyncRunner.post(new AsyncRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                if(listener != null) {
                    listener.onAdStart();
                }
            }
        });
    }

    private void notifyError(final String error, final int errorCode) {
        AsyncRunner.post(new AsyncRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                if(listener != null) {
                    listener.onAdError(error, errorCode);
                }
            }
        });
    }


    /**
     * This version ignores rewarded and only reports onAdClosed; VungleRewardedAd overrides it.
     */
    protected void notifyAdEnd(boolean rewarded) {
        AsyncRunner.post(new AsyncRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                if(listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
