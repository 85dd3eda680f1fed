/*
 * Single shared toast for network errors. showNetworkError inflates toast_small with the error
 * image and message and stores it on the instance, and the caller must then call show(context) to
 * display it. show cancels any toast it already holds, so at most one is tracked. destroy cancels
 * that toast and drops the instance, so the next showNetworkError starts fresh.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.paintitfunny.colorbynumber.R;

public class NetworkErrorToast {
	Toast toast;
	View contentView;
	static NetworkErrorToast instance;

	private static NetworkErrorToast getInstance() {
		if (instance == null) {
			instance = new NetworkErrorToast();
		}
		return instance;

	}

	private void setView(View v) {
		contentView = v;
	}

	public void show(Context activity) {
		// Cancelling first keeps only the newest toast referenced; otherwise an older one could no
		// longer be reached by cancel() or destroy().
		cancel();
		toast = new Toast(activity);
		toast.setView(contentView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();

	}

	public void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public static void destroy() {
		if (instance == null) {
			return;
		}
		NetworkErrorToast ins = getInstance();
		ins.cancel();
		instance = null;
	}

	public static NetworkErrorToast showNetworkError(Context context) {
		NetworkErrorToast ins = NetworkErrorToast.getInstance();
		View v = createView(context, R.drawable.img_network_error2,R.string.pbn_err_library_not_network);
		ins.setView(v);
		return ins;
	}

	private static View createView(Context context, int img, int msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.toast_small, null);
		ImageView bg = v.findViewById(R.id.background);
		bg.setImageResource(img);
		bg.setScaleType(ImageView.ScaleType.FIT_XY);
		TextView tvMsg = v.findViewById(R.id.tv_msg);
		tvMsg.setText(context.getText(msg));
		return v;
	}

}
