// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the native ad loader. It loads no real ad:
// makeRequest answers NETWORK_NO_FILL to the network listener on the main looper.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoPubNativeNetworkListener networkListener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.networkListener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer adRenderer) {
        this.renderer = adRenderer;
    }

    public void makeRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (networkListener != null) {
                    networkListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    /**
     * Drops a pending answer, so no callback follows.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        networkListener = null;
    }
}
