// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): per-network settings handed to the rewarded
// video manager.
package com.mopub.common;

public interface MediationSettings {
}
