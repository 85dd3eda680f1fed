/*
 * Shows short, long, gravity-set or centered toasts with the application context from
 * AppContextHolder, building them through ToastMaker except for the centered variant, which uses
 * Toast directly. Every display call swallows all exceptions, so a failure simply shows nothing.
 * The plain methods run on the caller's thread; the OnMainThread variants post the same call to
 * the main looper through runOnMainThread for callers off the UI thread.
 */
package com.minovex.library.base;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtils {

    /**
     * Always posts, even when already on the main thread, so the runnable runs on a later pass of
     * the loop rather than inline; a failure to post is dropped silently.
     */
    public static void runOnMainThread(Runnable runnable) {
        try {
            new Handler(Looper.getMainLooper()).post(runnable);
        } catch (Exception e) {
        }
    }

    public static void showToast(final CharSequence text) {
        try {
            ToastMaker.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public static void showToastOnMainThread(final CharSequence text) {
        runOnMainThread(() -> ToastUtils.showToastNow(text));
    }

    private static void showToastNow(final CharSequence text) {
        ToastUtils.showToast(text);
    }

    public static void showToastRes(@StringRes int resId) {
        try {
            ToastMaker.makeText(AppContextHolder.getContext(), resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public static void showToastResOnMainThread(@StringRes final int resId) {
        runOnMainThread(() -> ToastUtils.showToastResNow(resId));
    }

    private static void showToastResNow(int resId) {
        ToastUtils.showToastRes(resId);
    }

    public static void showToastWithGravity(@StringRes int resId, int gravity) {
        try {
            Toast toast = ToastMaker.makeText(AppContextHolder.getContext(), resId, Toast.LENGTH_SHORT);
            // Zero offsets place the toast exactly at the requested gravity.
            toast.setGravity(gravity, 0, 0);
            toast.show();
        } catch (Exception e) {
        }
    }

    public static void showLongToast(final CharSequence text) {
        try {
            ToastMaker.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
    }

    /**
     * Shows a short toast whose message text is centered.
     */
    public static void showCenteredToast(final CharSequence text) {
        try {
            Toast toast = Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT);

            // get toast's message id, it's default in system
            int mid = Resources.getSystem().getIdentifier("message", "id", "android");
            // If the toast has no default view or no view with that id, the exception skips show()
            // below, so no toast appears at all.
            TextView tv = toast.getView().findViewById(mid);

            // set text center
            tv.setGravity(Gravity.CENTER);
            toast.show();
        } catch (Exception e) {

        }
    }
}
