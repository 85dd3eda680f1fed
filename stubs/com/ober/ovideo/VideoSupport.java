// Stand-in for the ober video maker library (com.ober.ovideo), which is not available: only what
// the app's video export calls. It renders no video.
package com.ober.ovideo;

/** Whether the device can make videos: the export runs (through the stand-in VideoMaker). */
public class VideoSupport {
    public static boolean isSupported() {
        return true;
    }
}
