/*
 * Two static factories, one for text and one for a string resource id, that pass the duration
 * unchanged to Toast.makeText; the returned toast is not yet shown.
 */
package com.minovex.library.base;

import android.content.Context;
import android.widget.Toast;

/**
 * Creates the toasts ToastUtils shows. Each one is made from the application context, so a toast
 * never holds an Activity.
 */
final class ToastMaker {

    private ToastMaker() {
    }

    static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context.getApplicationContext(), resId, duration);
    }
}
