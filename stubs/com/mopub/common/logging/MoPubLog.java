// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): its log levels.
package com.mopub.common.logging;

public class MoPubLog {
    /**
     * Only DEBUG and NONE here; MoPub's LogLevel also has INFO.
     */
    public enum LogLevel {DEBUG, NONE}
}
