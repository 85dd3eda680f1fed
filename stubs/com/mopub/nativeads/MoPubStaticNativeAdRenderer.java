// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the renderer of static native ads, registered
// with the loader. The stand-in loader loads no ad for it to draw.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
