/*
 * Shows a fixed-layout dialog whose single try-again button only dismisses it. Showing it also
 * clears the window background and reports a new-version show event.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.analyze.PbnAnalyze;
import com.paintitfunny.colorbynumber.R;

public class AbTestRetryDialog extends BaseDialog {

    public AbTestRetryDialog(@NonNull Context context) {
        super(context, R.style.VersionDialog);
    }

    @Override
    public void show() {
        super.show();
        final Window window = getWindow();
        // The transparent background and the show event both depend on a window, so neither
        // happens when getWindow returns null.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            PbnAnalyze.NewVersionDialogTracker.showNewVersion();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ab_test_retry);
        // Touching outside the dialog does not close it; the try-again button does.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_try_again).setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        dismiss();
    }
}
