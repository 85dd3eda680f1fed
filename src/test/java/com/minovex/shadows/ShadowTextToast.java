/*
 * Wraps Robolectric's makeText. Both overloads end in the CharSequence one, which gives the toast
 * a TextView holding the text as its view only when the app targets an older SDK.
 */
package com.minovex.shadows;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host stand-in for the device's text toast: for an app that targets an SDK below 30 the device
 * gives a text toast its view, with the message in a TextView of id android:id/message; Robolectric's
 * toast has none. Everything else is Robolectric's ShadowToast.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // VERSION_CODES.R is 30, so a target of 29 gets the view, while 30 and above keep
        // Robolectric's toast without a view.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            toast.setView(message);
        }
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // Resolves the string first so that resource-based toasts get the same view as text
        // toasts.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
