/*
 * Rate-us dialog in which each control and the back key dismiss it and then report one outcome to
 * an optional RateUsListener. Rate reports onResult(-1), not now reports onClosePressed, the close
 * frame reports onRatePressed, and back reports onLaterPressed. Back cancels it, but touches
 * outside do not.
 */
package com.minovex.business.rateus;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.minovex.ui.dialog.BaseDialog;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class RateUsDialog extends BaseDialog {

    private TextView notNowView;
    private FrameLayout rateView;
    private ImageView closeIcon;
    private FrameLayout closeFrame;

    private RateUsListener listener;

    public RateUsDialog(@NonNull Context context, RateUsListener listener) {
        super(context, R.style.ColorImgPrepareDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rateus_3);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Compat padding for the CardView on KitKat and below
            CardView cv = findViewById(R.id.cv_root);
            cv.setUseCompatPadding(true);
            cv.setPreventCornerOverlap(false);
        }

        // initViews must run first because bindListeners uses the fields it fills.
        initViews();
        bindListeners();
    }

    private void initViews() {
        notNowView = findViewById(R.id.tv_not_now);
        rateView = findViewById(R.id.cv_rateus);
        closeIcon = findViewById(R.id.iv_close);
        closeFrame = findViewById(R.id.frame_close);
    }

    private void bindListeners() {
        notNowView.setOnClickListener((v) -> onNotNowClicked(v));
        rateView.setOnClickListener((v) -> onRateClicked(v));
        closeFrame.setOnClickListener((v) -> onCloseFrameClicked(v));
        // The close frame takes the touches while TouchFeedbackListener gets closeIcon, so the
        // icon gives the feedback.
        closeFrame.setOnTouchListener(new TouchFeedbackListener(closeIcon));
    }

    private void onNotNowClicked(View v) {
        notifyClosePressed();
    }

    private void onRateClicked(View v) {
        notifyResult();
    }

    private void onCloseFrameClicked(View v) {
        dismissWithResult(true);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already cancels the dialog. The later dismiss call therefore finds
        // it closed, and only the onLaterPressed report adds anything.
        super.onBackPressed();
        dismissWithResult(false);
    }

    private void dismissWithResult(boolean result) {
        // In every outcome path the dialog is dismissed before the listener runs.
        dismiss();
        if (listener != null) {
            if (result) {
                listener.onRatePressed();
            } else {
                listener.onLaterPressed();
            }
        }
    }

    private void notifyClosePressed() {
        dismiss();
        if (listener != null) {
            listener.onClosePressed();
        }
    }

    private void notifyResult() {
        dismiss();
        if (listener != null) {
            // The rating passed is always -1, because this dialog records no star value.
            listener.onResult(-1);
        }
    }
}
