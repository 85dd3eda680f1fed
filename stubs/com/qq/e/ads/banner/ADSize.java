// Stand-in for the Tencent GDT SDK (com.qq.e), which is not served here. It loads no real ad: every load reports no fill
// (or not ready) through the callback the caller gave, so the app's failure path runs.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
