/*
 * Models the permission and privacy step that SplashActivity builds with one of the TYPE_ flag
 * values, gives a FlowListener, and then starts.
 */
package com.minovex.business.splash;

import android.app.Activity;

public class SplashPermissionFlow {
    public static int TYPE_PERMISSION;
    public static int TYPE_GDPR;
    public static int TYPE_BOTH;
    public static int TYPE_NONE;

    public interface FlowListener {
    }

    private FlowListener listener;

    public SplashPermissionFlow(Activity activity, int stepFlags) {
    }

    public void setListener(FlowListener listener) {
        this.listener = listener;
    }

    public void start() {
    }
}
