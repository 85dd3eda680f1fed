/*
 * A concrete countdown dialog that passes the timeout string to its parent; its two event methods
 * are empty, so events change nothing.
 */
package com.minovex.business.color.draw.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.minovex.business.library.event.LibraryEvent;

public class DefaultCountdownAdDialog extends CountdownAdDialog {

    public DefaultCountdownAdDialog(@NonNull Activity ctx, String secondsStr) {
        super(ctx, secondsStr);
    }

    public void onEvent(Object event) {

    }

    public void onLibraryEvent(LibraryEvent event) {

    }
}
