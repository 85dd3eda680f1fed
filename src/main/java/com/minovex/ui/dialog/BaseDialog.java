/*
 * Dialog base that guards show and dismiss with a check on the hosting activity, found by
 * unwrapping the context chain; DialogTaskPool also uses findActivity.
 */
package com.minovex.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

/**
 * Base of the app's dialogs. show and dismiss are skipped once the owning activity is finishing,
 * where the window manager would throw.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        if (isHostAlive()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing() && isHostAlive()) {
            super.dismiss();
        }
    }

    protected boolean isHostAlive() {
        Activity activity = findActivity(getContext());
        // A context with no activity behind it, such as the application context, counts as alive.
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    static Activity findActivity(Context context) {
        // Walks getBaseContext down through the wrappers until an Activity turns up; a chain that
        // ends in a non-wrapper gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
