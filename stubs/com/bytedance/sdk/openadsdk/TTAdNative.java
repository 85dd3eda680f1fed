// Stand-in for the Toutiao / Pangle ad SDK (com.bytedance.sdk.openadsdk): the ad loader. Every
// load answers onError(NO_AD, "no ad") on the main looper; no ad is ever delivered.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    /** Error code of a request that got no ad. */
    public static final int NO_AD = 20001;

    /**
     * Splash ad results. The express listeners' methods are default no-ops, so a class that takes
     * only some of the events still builds.
     */
    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        default void onError(int code, String message) {
        }

        default void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The slot and timeout are ignored: onError always comes on a later main-looper turn, so
     * neither onTimeout nor onSplashAdLoad is ever called.
     */
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeoutMillis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, "no ad");
            }
        });
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        answerNoAd(listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        answerNoAd(listener);
    }

    private void answerNoAd(final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, "no ad");
            }
        });
    }
}
