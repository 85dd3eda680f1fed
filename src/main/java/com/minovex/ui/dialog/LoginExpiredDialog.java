/*
 * Shows a session-expired message and forwards the user's choice to a LoginExpiredListener. It
 * reuses the logout layout, relabeled with a login-later button and a login-again button. The
 * close icon and the login-later button both call onConfirm, and only login-again calls onCancel.
 * Each path dismisses before calling the listener, and a null listener just skips the callback.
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

public class LoginExpiredDialog extends BaseDialog {

    /**
     * These view references are assigned in onCreate, so they are null until the dialog has been
     * created.
     */
    private TextView laterButton;
    private TextView loginButton;
    private TextView msgText;
    private View bgView;
    LoginExpiredListener listener;

    public interface LoginExpiredListener {
        void onConfirm();
        void onCancel();
    }

    public LoginExpiredDialog(@NonNull Context context, LoginExpiredListener listener) {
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
        // LogoutConfirmDialog uses the same layout. The background image, message and both button
        // labels are replaced below to make this an expired-login prompt.
        setContentView(R.layout.dialog_logout_confirm);
        setCanceledOnTouchOutside(false);
        ImageView ivClose = findViewById(R.id.iv_close);
        // The close icon gives its touch feedback on itself.
        ivClose.setOnTouchListener(new TouchFeedbackListener(ivClose));
        ivClose.setOnClickListener(this::onCloseClick);

        bgView = findViewById(R.id.view_bg);
        bgView.setBackgroundResource(R.drawable.img_log_out_kick);
        msgText = findViewById(R.id.tv_msg);
        msgText.setText(R.string.pbn_cloud_user_expire_msg);

        laterButton = findViewById(R.id.tv_leave);
        laterButton.setText(R.string.log_in_later);
        laterButton.setOnClickListener(this::onLaterClick);

        loginButton = findViewById(R.id.tv_continue);
        loginButton.setText(R.string.log_in_again);
        loginButton.setOnClickListener(this::onLoginClick);
    }

    private void onCloseClick(View view) {
        confirm();
    }

    private void onLaterClick(View view) {
        confirm();
    }

    private void onLoginClick(View view) {
        performCancel();
    }

    private void confirm() {
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void performCancel() {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

}
