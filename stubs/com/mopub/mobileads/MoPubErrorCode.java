// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): why an ad did not load or play.
package com.mopub.mobileads;

/**
 * Only two values here; MoPub's enum has many more.
 */
public enum MoPubErrorCode {
    NO_FILL(3, "No ads found."),
    VIDEO_PLAYBACK_ERROR(4, "Error playing a video.");

    private final int intCode;
    private final String message;

    MoPubErrorCode(int intCode, String message) {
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
