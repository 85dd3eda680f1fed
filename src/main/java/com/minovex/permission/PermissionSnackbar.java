/*
 * Listener handed to Dexter for one permission request, which answers through one of its three
 * callbacks. A grant goes to the optional granted listener. A denial shows a long snackbar in the
 * builder's view. A rationale request just lets the request go on. The builder gathers the view,
 * message, optional action text and callbacks, and build copies them into a listener whose fields
 * never change.
 */
package com.minovex.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Dexter listener for one permission: a grant goes to the granted listener; a denial shows a
 * snackbar with the given message whose action (when an action text is set) opens the app's
 * system settings page, where the permission can be turned on. Built with
 * {@link PermissionSnackbarBuilder}.
 */
public class PermissionSnackbar implements PermissionListener {

    /**
     * Called on a grant. It may be left unset, and then a grant does nothing.
     */
    public interface GrantedListener {
        void onGranted(PermissionGrantedResponse response);
    }

    private final View view;
    @StringRes
    private final int textRes;
    @StringRes
    private final int actionTextRes;
    private final GrantedListener grantedListener;
    private final Snackbar.Callback snackbarCallback;

    /**
     * Copies the builder's values once, so later calls on the builder don't reach this listener.
     */
    private PermissionSnackbar(PermissionSnackbarBuilder builder) {
        view = builder.view;
        textRes = builder.textRes;
        actionTextRes = builder.actionTextRes;
        grantedListener = builder.grantedListener;
        snackbarCallback = builder.snackbarCallback;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        if (grantedListener != null) {
            grantedListener.onGranted(response);
        }
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        // A new snackbar is made on every denial, so each repeated denial shows its own.
        Snackbar snackbar = Snackbar.make(view, textRes, Snackbar.LENGTH_LONG);
        // 0 is the int default left when setActionText was never called, and then the snackbar has
        // no button.
        if (actionTextRes != 0) {
            // The context comes from the clicked view, so the listener itself holds no context.
            snackbar.setAction(actionTextRes, v -> openAppSettings(v.getContext()));
        }
        // The callback is added before show, so it also hears that the snackbar was shown.
        if (snackbarCallback != null) {
            snackbar.addCallback(snackbarCallback);
        }
        snackbar.show();
    }

    /**
     * Lets Dexter go on and show the system request again.
     */
    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        token.continuePermissionRequest();
    }

    private static void openAppSettings(Context context) {
        // The "package" URI with this app's package name opens the details page of this app rather
        // than a list of apps.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The context is whatever the snackbar's view has, which need not be an activity; starting
        // an activity from a non-activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No settings screen on this device: the snackbar just closes.
        }
    }

    public static final class PermissionSnackbarBuilder {

        private final View view;
        @StringRes
        private final int textRes;
        @StringRes
        private int actionTextRes;
        private GrantedListener grantedListener;
        private Snackbar.Callback snackbarCallback;

        private PermissionSnackbarBuilder(View view, @StringRes int textRes) {
            this.view = view;
            this.textRes = textRes;
        }

        /**
         * The snackbar is shown in view's window with the message textRes.
         */
        public static PermissionSnackbarBuilder make(View view, @StringRes int textRes) {
            return new PermissionSnackbarBuilder(view, textRes);
        }

        /**
         * Passing 0 removes the action again.
         */
        public PermissionSnackbarBuilder setActionText(@StringRes int actionTextRes) {
            this.actionTextRes = actionTextRes;
            return this;
        }

        public PermissionSnackbarBuilder setGrantedListener(GrantedListener listener) {
            this.grantedListener = listener;
            return this;
        }

        public PermissionSnackbarBuilder setSnackbarCallback(Snackbar.Callback callback) {
            this.snackbarCallback = callback;
            return this;
        }

        public PermissionSnackbar build() {
            return new PermissionSnackbar(this);
        }
    }
}
