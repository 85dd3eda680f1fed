/*
 * Asks whether to leave or stay and forwards the choice to an ExitListener, while static helpers
 * over preferences decide whether the prompt should appear at all. show() writes the disable
 * preference itself, so after one show shouldShowExitConfirm returns false for as long as that
 * preference stays false. markDrawn and the static DrawStatistics.drawn flag also suppress the
 * prompt.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.draw.DrawStatistics;
import com.minovex.library.base.Prefs;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class ExitConfirmDialog extends BaseDialog {

    ExitListener listener;

    public ExitConfirmDialog(@NonNull Context context, ExitListener listener) {
        super(context, R.style.ColorImgPrepareDialog);
        this.listener = listener;
    }

    public interface ExitListener {
        void onLeave();
        void onStay();
    }

    @Override
    public void show() {
        super.show();
        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            PbnAnalyze.Hints2DialogTracker.showHints();
        }
        // Runs on every show, even without a window, so the next shouldShowExitConfirm call
        // returns false.
        disableExitConfirm();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_exit_confirm);
        setCanceledOnTouchOutside(false);

        ImageView ivClose = findViewById(R.id.iv_close);
        View closeButton = findViewById(R.id.frame_close);
        closeButton.setOnTouchListener(new TouchFeedbackListener(ivClose));
        closeButton.setOnClickListener(this::onCloseClick);

        findViewById(R.id.tv_leave).setOnClickListener(this::onLeaveClick);
        findViewById(R.id.tv_continue).setOnClickListener(this::onContinueClick);
    }

    private void onCloseClick(View view) {
        // The close button counts as staying, the same as continue.
        stay();
    }

    private void onLeaveClick(View view) {
        leave();
    }

    private void onContinueClick(View view) {
        stay();
    }

    /**
     * Reports the event, dismisses, then calls the listener, so the listener sees the dialog
     * already closed. A null listener just skips the callback.
     */
    private void leave() {
        PbnAnalyze.Hints2DialogTracker.clickLeave();
        dismiss();
        if (listener != null) {
            listener.onLeave();
        }
    }

    private void stay() {
        PbnAnalyze.Hints2DialogTracker.clickContinue();
        dismiss();
        if (listener != null) {
            listener.onStay();
        }
    }

    public static boolean shouldShowExitConfirm() {
        if (DrawStatistics.drawn) {
            // 画过就不再弹了
            return false;
        }
        // All three conditions must hold: nothing drawn in this run, prompt not disabled, and the
        // stored drawn flag not set. For example, a fresh install with nothing stored returns
        // true, and after one show it returns false.
        return !isExitConfirmDisabled() && !hasDrawn();
    }

    public static boolean isExitConfirmDisabled() {
        // The key defaults to true, so an unset preference means the prompt is not disabled.
        return !Prefs.getBoolean("img_exit_confirm", true);
    }

    private static void disableExitConfirm() {
        Prefs.putBoolean("img_exit_confirm", false);
    }

    public static boolean hasDrawn() {
        return Prefs.getBoolean("pref_key_has_drawed", false);
    }

    public static void markDrawn() {
        Prefs.putBoolean("pref_key_has_drawed", true);
    }
}
