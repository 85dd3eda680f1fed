// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is
// not served here. It loads no real ad: every load answers onError with AdError.NO_FILL.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
