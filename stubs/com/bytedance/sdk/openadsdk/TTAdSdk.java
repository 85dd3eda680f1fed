// Stand-in for the Toutiao / Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here.
// It loads no real ad: every load answers "no ad" through the listener the caller gave, on the
// main looper, so the app's failure path runs.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
