/*
 * Dialog with a confirm button and a close control that reports show, close and confirm events to
 * PbnAnalyze.WatchRewardDlg. Any normal dismissal goes through the dismiss listener, which logs a
 * close and runs onDismiss. The confirm button detaches that listener first, so only the confirm
 * event is logged, then runs onDismiss followed by onConfirm.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class ColorImagePrepareDialog extends BaseDialog {
	private final Runnable onConfirm;
	private final Runnable onDismiss;

	public ColorImagePrepareDialog(@NonNull Context context, @Nullable Runnable onDismiss, Runnable onConfirm) {
		super(context, R.style.ColorImgPrepareDialog);
		this.onConfirm = onConfirm;
		this.onDismiss = onDismiss;
		// Any dismissal while this listener is attached logs clickClose and runs onDismiss;
		// onConfirmClick detaches it before dismissing.
		this.setOnDismissListener((dialog) -> onDismissed(onDismiss, dialog));
	}

	private static void onDismissed(Runnable onDismiss, DialogInterface dialog) {
		PbnAnalyze.WatchRewardDlg.clickClose();
		if (onDismiss != null) {
			onDismiss.run();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert_watch_reward);

		View frameClose = findViewById(R.id.frame_close);
		ImageView ivClose = findViewById(R.id.iv_close);

		frameClose.setOnClickListener(v -> onCloseClick(v));
		frameClose.setOnTouchListener(new TouchFeedbackListener(ivClose));

		findViewById(R.id.tv_btn).setOnClickListener(v -> onConfirmClick(v));
	}

	private void onCloseClick(View view) {
		dismiss();

	}

	private void onConfirmClick(View view) {
		// Detached before dismiss so the dismiss listener neither logs clickClose nor runs
		// onDismiss; onDismiss is run explicitly below, always before onConfirm.
		setOnDismissListener(null);
		dismiss();
		PbnAnalyze.WatchRewardDlg.clickWatch();
		if (onDismiss != null) {
			onDismiss.run();
		}
		onConfirm.run();
	}


	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		if (window == null) {
			return;
		}
		// Attributes are changed after super.show(), once the window exists. Zeroing the decor
		// padding lets MATCH_PARENT span the full width rather than the theme's inset. With no
		// window, neither the layout change nor the showFirstReward event happens.
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setAttributes(layoutParams);

		PbnAnalyze.WatchRewardDlg.showFirstReward();

	}


}
