// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): told of each impression.
package com.mopub.network;

public interface ImpressionListener {
    void onImpression(String adUnitId, ImpressionData impressionData);
}
