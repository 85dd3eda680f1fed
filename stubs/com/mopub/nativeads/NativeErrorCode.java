// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): why a native ad did not load.
package com.mopub.nativeads;

/**
 * Only one value here; MoPub's enum has many more.
 */
public enum NativeErrorCode {
    NETWORK_NO_FILL(3, "Third-party network failed to provide an ad.");

    private final int intCode;
    private final String message;

    NativeErrorCode(int intCode, String message) {
        this.intCode = intCode;
        this.message = message;
    }

    public int getIntCode() {
        return intCode;
    }

    @Override
    public String toString() {
        return message;
    }
}
