package com.minovex.common.share;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minovex.App;

/**
 * Tells the screens in this process that a picture's lost progress was rebuilt, so they can load
 * its thumbnail again. Sent as a local broadcast with the picture id.
 */
public class RecoveryNotifier {
    public static final String ACTION_RECOVERED = "com.minovex.action.PROGRESS_RECOVERED";
    public static final String EXTRA_ID = "id";
    private static final RecoveryNotifier INSTANCE = new RecoveryNotifier();

    public static RecoveryNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyRecovered(String id) {
        Intent intent = new Intent(ACTION_RECOVERED);
        intent.putExtra(EXTRA_ID, id);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }
}
