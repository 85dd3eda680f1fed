// Stand-in for the ober video maker library (com.ober.ovideo), which is not available: only what
// the app's video export calls. It renders no video.
package com.ober.ovideo;

/** Same answer as VideoSupport. */
public class VideoSupportChecker {
    public static boolean isSupported() {
        return VideoSupport.isSupported();
    }
}
