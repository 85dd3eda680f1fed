/*
 * Toast helper that keeps the last toast it made in current and cancels it before showing the
 * next.
 */
package com.minovex.ui.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts for one screen; a new toast replaces the one still showing instead of queuing
 * after it.
 */
public class ToastDisplayer {
    private final Context context;
    private Toast current;

    public ToastDisplayer(Context context) {
        // The application context keeps the helper from holding on to the screen that made it.
        this.context = context.getApplicationContext();
    }

    public void show(String text) {
        replace(Toast.makeText(context, text, Toast.LENGTH_SHORT));
    }

    public void show(int resId) {
        replace(Toast.makeText(context, resId, Toast.LENGTH_SHORT));
    }

    private void replace(Toast toast) {
        // Null only before the first toast.
        if (current != null) {
            current.cancel();
        }
        current = toast;
        toast.show();
    }
}
