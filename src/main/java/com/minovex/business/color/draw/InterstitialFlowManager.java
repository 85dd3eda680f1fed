/*
 * Singleton that decides how a colouring page is opened. It either shows an interstitial first, or
 * runs the rewarded picture-ad flow. Both paths end in ColorPageCallback.realToColorPage, and both
 * preload the image. The rewarded path lazily creates a loader and controller that persist across
 * calls. The loader's result codes are routed through handleAdResult, and activity lifecycle
 * events are forwarded to the controller.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.minovex.analyze.AnalyzeSession;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.AdManager;
import com.minovex.business.color.draw.ImageResource.cache.ImageCachePreloader;
import com.minovex.business.ads.InterstitialAdUnit;
import com.minovex.business.ads.PicRewardAdController;
import com.minovex.business.ads.RewardAdController;
import com.minovex.business.color.draw.interstitial.EnterPageInterAd;
import com.minovex.business.color.draw.interstitial.InterAdBase;
import com.minovex.business.library.ad.PicAdLoader;
import com.minovex.business.pay.PayConfig;
import com.minovex.library.base.NetworkUtils;
import com.minovex.ui.dialog.NetworkErrorToast;

/**
 * 广告流程相关类
 */
public class InterstitialFlowManager {
    /**
     * Volatile with double-checked locking in getInstance, so at most one instance is created
     * across threads.
     */
    private static volatile InterstitialFlowManager instance;
    /**
     * One-shot flag: the next interstitial launch skips the ad and clears it.
     */
    private static boolean skipNextInterstitialFlag;

    private PicAdLoader libraryAdLoader;
    private PicRewardAdController adController;
    private ColorPageCallback colorPageListener;
    private Object contextData;

    public static InterstitialFlowManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialFlowManager.class) {
                if (instance == null) {
                    instance = new InterstitialFlowManager();
                }
            }
        }
        return instance;
    }

    /**
     * When the controller finishes the result, the stored listener from the last rewarded launch
     * opens the page with isAdRequested true.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (adController != null) {
            adController.onActivityResult(requestCode, resultCode, data, new Runnable() {
                @Override
                public void run() {
                    if (colorPageListener != null) {
                        colorPageListener.realToColorPage(true);
                    }
                }
            });
        }
    }

    public void setContextData(Object object) {
        this.contextData = object;
    }

    public void launchColorPage(Activity activity, String imgId, ColorPageCallback callback) {
        launchColorPage(activity, true, imgId, callback);
    }

    /**
     * The rewarded path is taken only when no interstitial is requested and the main screen is not
     * showing. Every other combination goes through the interstitial path.
     */
    public void launchColorPage(Activity activity, boolean showInterstitial, String imgId, ColorPageCallback callback) {
        if (!showInterstitial && !AdManager.isMainScreenShowing()) {
            loadAdThenLaunch(activity, imgId, callback);
        } else {
            showInterstitialThenLaunch(activity, imgId, callback);
        }

        AnalyzeSession.getInstance().reset();
    }


    public static void skipNextInterstitial() {
        skipNextInterstitialFlag = true;
    }

    private void showInterstitialThenLaunch(Activity activity, String imgId, ColorPageCallback callback) {
        boolean notShowInterAd;
        boolean isNewUser = skipNextInterstitialFlag;

        if (isNewUser) {
            skipNextInterstitialFlag = false;
            notShowInterAd = true;
        } else {
            notShowInterAd = PayConfig.isAdsRemoved();
        }

        // All three must hold: the inter ad can show, the "inter01" unit is not limited, and
        // neither the skip flag nor removed ads suppress it.
        boolean showInterstitialAd = InterAdBase.canShowInterAd() && new InterstitialAdUnit("inter01").showIfNotLimited(true) && !notShowInterAd;

        if (showInterstitialAd) {
            boolean showEnterPageAd = EnterPageInterAd.showEnterPageAd(activity, new InterstitialAdUnit.InterAdCallback() {
                @Override
                public void onDismiss() {
                    if (callback != null) {
                        callback.realToColorPage(false);
                    }
                }

                @Override
                public void onShown() {
                    PbnAnalyze.rewardedPicAdTracker.showInterAd(imgId);
                }
            });

            // When the enter-page ad did not show, the page opens at once. Otherwise it opens from
            // onDismiss.
            if (!showEnterPageAd && callback != null) {
                callback.realToColorPage(false);
            }
        } else if (callback != null) {
            callback.realToColorPage(false);
        }


        ImageCachePreloader.getInstance().preload(imgId);
    }


    /**
     * The loader and controller are created on the first call and reused after that. The request
     * and result listeners are replaced each time, so they capture this call's activity, imgId and
     * callback.
     */
    private void loadAdThenLaunch(Activity activity, String imgId, ColorPageCallback callback) {
        if (libraryAdLoader == null) {
            libraryAdLoader = PicAdLoader.getInstance();
            libraryAdLoader.init(activity);
        }

        boolean connected = NetworkUtils.isNetworkAvailable(activity);

        if (connected) {
            PbnAnalyze.rewardedAdTracker.tryToShow("pic");
        }


        if (adController == null) {
            adController = new PicRewardAdController("pic");
            adController.setReadyCallback(libraryAdLoader);
        }
        this.colorPageListener = callback;
        adController.setExtraData(contextData);
        adController.canShow = true;
        adController.setRequestAdListener(new RewardAdController.RequestAdListener() {
            @Override
            public void requestAd() {
                libraryAdLoader.loadAd(imgId, activity);
            }
        });

        libraryAdLoader.setResultListener((result) -> {
            handleAdResult(activity, imgId, callback, result);
        });
        adController.notifyRequestAd();
    }

    /**
     * Without a network, nothing but the error toast happens, and even that is skipped while an ad
     * is showing. Each code runs one action: 2 preloads and logs a rewarded show; 1 preloads an
     * inter ad and opens the page; 6 preloads and opens the page; 7 shows the ad; 5 only logs; 4
     * reports a close without reward; 3 loads and shows.
     */
    private void handleAdResult(Activity activity, String imgId, ColorPageCallback callback, Integer result) {
        // 无网络
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // 如果广告显示了，就不显示网络异常的提示
            if (adController.isAdShowing()) {
                return;
            }
            NetworkErrorToast
                    .showNetworkError(activity)
                    .show(activity);
            return;
        }

        if (result == 2) {
            ImageCachePreloader.getInstance().preload(imgId);
            PbnAnalyze.rewardedPicAdTracker.showRewardedAd(imgId);
        } else if (result == 1) {
            InterAdBase.preloadInterAd();
            PbnAnalyze.rewardedAdTracker.getPic("pic");

            if (callback != null) {
                callback.realToColorPage(true);
            }
        } else if (result == 6) {
            ImageCachePreloader.getInstance().preload(imgId);
            if (callback != null) {
                callback.realToColorPage(true);
            }
        } else if (result == 7) {
            adController.showAdInActivity(activity);
        } else if (result == 5) {
            Log.i("cml", "上一个都还没有处理完");
        } else if (result == 4) {
            adController.onAdClosedWithoutReward();
        } else if (result == 3) {
            adController.loadAndShow(activity);
        }
    }


    public void onResume() {
        if (adController != null) {
            adController.resumeAd();
        }
    }

    public void onPause() {
        if (adController != null) {
            adController.pauseAd();
        }
    }

    /**
     * The controller is cleared, so the next rewarded launch builds a new one. The loader
     * reference is kept after destroy.
     */
    public void onDestroy() {
        if (libraryAdLoader != null) {
            libraryAdLoader.destroy();
        }
        if (adController != null) {
            adController.releaseAdView();
            adController = null;

        }
    }

    public interface ColorPageCallback {
        void realToColorPage(boolean isAdRequested);
    }
}
