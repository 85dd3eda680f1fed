/*
 * Update prompt showing a supplied message or a default text, with an update button and a close
 * control. The update path marks the dialog as shown through AppVersionClientImp, logs clickUpdate
 * and detaches the dismiss listener before running onConfirm. The close button and back key also
 * mark it shown and then fall through to the listener that logs clickClose.
 */
package com.minovex.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.update.AppVersionClientImp;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class UpdateDialog extends BaseDialog {
	private final Runnable onConfirm;
	private final String message;


	public UpdateDialog(@NonNull Context context, String msg, Runnable onConfirm) {
		super(context, R.style.VersionDialog);

		message = msg;
		this.onConfirm = onConfirm;
		this.setOnDismissListener(dialog -> onDismissed(dialog));
	}

	private static void onDismissed(DialogInterface dialog) {
		PbnAnalyze.UpdateDlg.clickClose();
	}

	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		if (window != null) {
			// A transparent window background leaves only the layout's own shape visible;
			// showNewVersion is logged only when a window exists.
			window.setBackgroundDrawableResource(android.R.color.transparent);
			PbnAnalyze.UpdateDlg.showNewVersion();
		}


	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_new_version_2);
		// Touching outside cancels the dialog, which logs clickClose through the dismiss listener
		// but, unlike the close button and back key, does not call setUpdateDialogShowed.
		setCanceledOnTouchOutside(true);

		findViewById(R.id.tv_update).setOnClickListener(v -> onUpdateClick(v));


		View frameClose = findViewById(R.id.frame_close);
		ImageView ivClose = findViewById(R.id.iv_close);

		frameClose.setOnClickListener(v -> onCloseClick(v));
		frameClose.setOnTouchListener(new TouchFeedbackListener(ivClose));


		TextView tvMsg = findViewById(R.id.tv_desc);
		// A null or empty message falls back to the default update text.
		if (TextUtils.isEmpty(message)) {
			tvMsg.setText(R.string.pbn_dlg_update_msg_def);
		} else {
			tvMsg.setText(message);
		}
	}


	private void onUpdateClick(View view) {
		dismissWithCallback();


	}

	private void onCloseClick(View view) {
		setUpdateDialogShowed();
		dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setUpdateDialogShowed();
		dismiss();
	}

	private void dismissWithCallback() {
		setUpdateDialogShowed();
		PbnAnalyze.UpdateDlg.clickUpdate();
		// Removed before dismiss so an update tap is logged as clickUpdate only, not also as
		// clickClose.
		setOnDismissListener(null);
		dismiss();
		if (onConfirm != null) {
			onConfirm.run();
		}
	}

	private void setUpdateDialogShowed() {
		AppVersionClientImp.create().setUpdateDialogShowed();
	}


}
