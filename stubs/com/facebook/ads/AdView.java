// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is
// not served here. It loads no real ad: every load answers onError with AdError.NO_FILL.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void loadAd() {
        // The error comes inside loadAd, before it returns; the real SDK answers later.
        if (adListener != null) adListener.onError(this, AdError.NO_FILL);
    }

    public void disableAutoRefresh() {
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
