/*
 * Fragment dialog that shows a remote image with a close button. Tapping the image hands link to
 * the listener, logs clickGo and dismisses, while the close button logs closeOpe and dismisses. On
 * display it sets the popupId Prefs flag to true, which FlexiblePopupManager reads so the same
 * popup is not shown again.
 */
package com.minovex.ui.dialog.flexiable;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.share.ImageLoader;
import com.minovex.databinding.ImgCloseBinding;
import com.minovex.library.base.Prefs;
import com.minovex.ui.dialog.BaseDialogFragment;
import com.paintitfunny.colorbynumber.R;

public class FlexibleDialog extends BaseDialogFragment<ImgCloseBinding> {

	private String popupId;
	private String imageUrl;
	private String link;
	private OnConfirmListener listener;

	public FlexibleDialog() {
		// This is the constructor the framework uses when it recreates the fragment; all fields
		// are then null, which onActivityCreated detects.
		this(null, null, null, null);
	}

	/**
	 * imageUrl is what gets loaded into the image. popupId is the Prefs key and the analytics tag.
	 * link is what the listener receives.
	 */
	public FlexibleDialog(String imageUrl, String popupId, String link, OnConfirmListener listener) {
		this.imageUrl = imageUrl;
		this.popupId = popupId;
		this.link = link;
		this.listener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_flexible;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A restored instance built through the no-arg constructor has no listener, image or link,
		// so it is dismissed at once instead of showing an empty popup.
		if (savedInstanceState != null && listener == null) {
			dismissAllowingStateLoss();
			return;
		}
		// Outside touches are ignored, so the popup closes only through the close button or the
		// image.
		getDialog().setCanceledOnTouchOutside(false);
		binding.close.setOnClickListener(v -> onCancelClick(v));

		ImageLoader.load(binding.img, imageUrl);

		if (!TextUtils.isEmpty(popupId)) {
			Prefs.putBoolean(popupId, true);
		}

		binding.img.setOnClickListener(v -> onConfirmClick(v));

		PbnAnalyze.FlexibleDlg.showOpe(popupId);

	}

	private void onCancelClick(View v) {
		PbnAnalyze.FlexibleDlg.closeOpe(popupId);
		this.dismissAllowingStateLoss();
	}

	private void onConfirmClick(View v) {
		if (listener != null) {
			// The listener receives link, not popupId.
			listener.onConfirm(link);
		}
		PbnAnalyze.FlexibleDlg.clickGo(popupId);
		this.dismissAllowingStateLoss();

	}

	public interface OnConfirmListener {
		void onConfirm(String link);
	}
}
