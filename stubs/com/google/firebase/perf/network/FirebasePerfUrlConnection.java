// Stand-in for Firebase Performance Monitoring's URLConnection wrapper (not on Maven Central): it
// hands back the connection it was given, unmeasured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
