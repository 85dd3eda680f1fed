/*
 * Lazily creates one OkHttpClient with a 15 s connect timeout and a 30 s read timeout, which every
 * image loader shares.
 */
package com.minovex.glide;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client the image loaders download with.
 */
class OkHttpProvider {

    private static volatile OkHttpClient client;

    static OkHttpClient getClient() {
        // Double-checked locking: the volatile field makes the unlocked check see a fully built
        // client, and the second check stops two threads from both building one.
        if (client == null) {
            synchronized (OkHttpProvider.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
