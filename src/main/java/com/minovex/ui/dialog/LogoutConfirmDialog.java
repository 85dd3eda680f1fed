/*
 * Asks the user to confirm logging out and reports the choice to a LogoutListener. The tv_leave
 * button, labeled as the logout confirmation, calls onCancel. The cancel-labeled button and the
 * close icon call onConfirm, so listeners must map the callbacks this way. Each path dismisses
 * first, then calls the listener if one is set.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class LogoutConfirmDialog extends BaseDialog {

    private TextView leaveButton;
    private TextView continueButton;
    private TextView msgText;
    private View bgView;
    LogoutListener listener;

    public interface LogoutListener {
        void onConfirm();
        void onCancel();
    }

    public LogoutConfirmDialog(@NonNull Context context, LogoutListener listener) {
        super(context, R.style.ColorImgPrepareDialog);
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The show event goes to Hints2DialogTracker and is reported only when a window
            // exists.
            PbnAnalyze.Hints2DialogTracker.showHints();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginExpiredDialog uses the same layout. The warning background, message and labels set
        // below make this a logout prompt.
        setContentView(R.layout.dialog_logout_confirm);
        setCanceledOnTouchOutside(false);
        ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setOnTouchListener(new TouchFeedbackListener(ivClose));
        ivClose.setOnClickListener(this::onCloseClick);
        bgView = findViewById(R.id.view_bg);
        bgView.setBackgroundResource(R.drawable.img_log_outwarning);
        msgText = findViewById(R.id.tv_msg);
        msgText.setText(R.string.pbn_settings_logout_alert_msg);

        leaveButton = findViewById(R.id.tv_leave);
        leaveButton.setText(R.string.logout_confirm);
        leaveButton.setOnClickListener(this::onLeaveClick);

        continueButton = findViewById(R.id.tv_continue);
        continueButton.setText(R.string.pbn_common_btn_cancel);
        continueButton.setOnClickListener(this::onContinueClick);
    }

    private void onCloseClick(View view) {
        confirm();
    }

    private void onLeaveClick(View view) {
        // The logout-labeled button leads to onCancel.
        performCancel();
    }

    private void onContinueClick(View view) {
        // The cancel-labeled button leads to onConfirm, the same as the close icon.
        confirm();
    }

    private void performCancel() {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void confirm() {
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

}
