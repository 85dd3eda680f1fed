/*
 * Maps the paths of known track URIs to bundled raw audio resources, which ColorBgmMedia.start
 * looks up by URI string.
 */
package com.minovex.music;

import android.net.Uri;

import androidx.annotation.RawRes;

import com.paintitfunny.colorbynumber.R;

import java.util.HashMap;
import java.util.Map;

public class MusicResources {
    private static final Map<String, Integer> musicResources;

    static {
        musicResources = new HashMap<>();
        musicResources.put("/paintByNumber/9ce0942c7f9268b2d7fde5d95b3ad33d.mp3", R.raw.music1);
        musicResources.put("/paintByNumber/d17aaa79aeb330811a591358e67a25fd.mp3", R.raw.music2);
        musicResources.put("/paintByNumber/1019caf949aa4cebd512b0e22bfca0ba.mp3", R.raw.music3);
        musicResources.put("/paintByNumber/e73829275cceaaec53bed6ac714be67e.mp3", R.raw.music4);
    }

    public static @RawRes
    int getRawResId(String uriStr) {
        Uri uri = null;
        try {
            uri = Uri.parse(uriStr);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        if (uri == null) {
            return 0;
        }
        // Only the parsed path is matched, exactly, so any scheme, host or query in the URI is
        // ignored.
        String path = uri.getPath();
        if (path == null) {
            return 0;
        }
        // A parse failure, a missing path or an unknown path all return 0, which Android never
        // assigns as a resource id and which start treats as no track.
        Integer id = musicResources.get(path);
        return id == null ? 0 : id;
    }
}
