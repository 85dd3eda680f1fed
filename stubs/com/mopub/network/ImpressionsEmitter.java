// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the impression listeners. The stand-in SDK
// shows no ad, so it never emits an impression to them.
package com.mopub.network;

import java.util.ArrayList;
import java.util.List;

public class ImpressionsEmitter {
    private static final List<ImpressionListener> listeners = new ArrayList<>();

    public static void addListener(ImpressionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
