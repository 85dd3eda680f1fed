// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the init-finished callback.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
