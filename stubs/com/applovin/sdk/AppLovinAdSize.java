// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not served here. It loads no
// real ad: by default every load answers failedToReceiveAd(204, no fill) through the listener the
// caller gave. Tests may set AppLovinSdk.fillAds to get an ad delivered and shown.
package com.applovin.sdk;

public class AppLovinAdSize {
    /** Full width (-1), 50dp high. */
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(-1, 50);

    private final int width;
    private final int height;

    private AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
