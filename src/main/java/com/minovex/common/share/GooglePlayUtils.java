/*
 * Builds ACTION_VIEW intents and launches them through start, which catches a missing handler
 * instead of throwing. openStore tries the store app first and falls back to openUrl with the web
 * listing. A device without the store, or whose store refuses the intent, still gets a page.
 */
package com.minovex.common.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens web pages and the app's Google Play page.
 */
public class GooglePlayUtils {
    /**
     * Used both to check that the store is installed and to pin the market intent to it.
     */
    static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Opens the url in a browser. Returns silently for an empty url or when no app can open it.
     */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent);
    }

    /**
     * Opens this app's page in the Play Store app, or in the browser when the store is missing.
     */
    public static void openStore(Context context) {
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        if (isAvailable(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // Pinning the package keeps other apps that handle market links from answering.
            intent.setPackage(PLAY_STORE_PACKAGE);
            if (start(context, intent)) {
                return;
            }
        }
        openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * True when the Play Store app is installed.
     */
    public static boolean isAvailable(Context context) {
        return isInstalled(context, PLAY_STORE_PACKAGE);
    }

    /**
     * Looking up the package info is the presence test; NameNotFoundException means the package is
     * absent.
     */
    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task, or the platform
            // refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
