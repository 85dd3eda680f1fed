/*
 * A bottom dialog with a plain button and a "with quotes" button, used for sharing or downloading
 * depending on the mode passed to showFor. Each button click forwards to the listener's onShare or
 * onDownload, passing true for the quotes button, and records a matching tracker event. Dismissing
 * the dialog records a close event for the current mode. The buttons do not dismiss the dialog
 * themselves. show() applies the same focus, immersive and bottom-layout window steps as the
 * finish action dialog, each gated by immersiveEnabled.
 */
package com.minovex.business.color.draw.finish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.share.SystemUiUtils;
import com.paintitfunny.colorbynumber.R;

public class QuotesDialog extends Dialog {
    /**
     * 1 means share and 2 means download. Any other value, including the initial 0, makes clicks
     * and dismiss do nothing beyond closing.
     */
    private int mode;
    private QuotesListener listener;
    private TextView normalButton;
    private TextView quotesButton;

    /**
     * Never changed in this class, so the focus and immersive calls always run.
     */
    private boolean immersiveEnabled = true;

    public void setListener(QuotesListener listener) {
        this.listener = listener;
    }

    public QuotesDialog(@NonNull Context context) {
        super(context, R.style.BottomComfirmDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quotes_bottom);
        // The buttons exist only after onCreate, which is why showFor calls show() before setting
        // their text.
        normalButton = findViewById(R.id.btn_normal);
        quotesButton = findViewById(R.id.btn_quotes);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.ivClose).setOnClickListener(this::onCloseClick);
        normalButton.setOnClickListener(this::onNormalClick);
        quotesButton.setOnClickListener(this::onQuotesClick);

        // The mode is read when dismiss happens, so it reflects the most recent showFor. This also
        // fires for the close icon and for touches outside the dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mode == 1) {
                    PbnAnalyze.QuotesDialogs.ShareQuotesDialogTracker.closeShare();
                } else {
                    if (mode == 2) {
                        PbnAnalyze.QuotesDialogs.DownloadQuotesDialogTracker.closeDownload();
                    }
                }
            }
        });
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onNormalClick(View v) {
        // With no listener, neither the callback nor the tracker event happens.
        if (listener != null) {
            if (mode == 1) {
                listener.onShare(false);
                PbnAnalyze.QuotesDialogs.ShareQuotesDialogTracker.clickShare(false);
            } else if (mode == 2) {
                listener.onDownload(false);
                PbnAnalyze.QuotesDialogs.DownloadQuotesDialogTracker.clickDownload(false);
            }
        }
    }

    private void onQuotesClick(View v) {
        if (listener != null) {
            if (mode == 1) {
                listener.onShare(true);
                PbnAnalyze.QuotesDialogs.ShareQuotesDialogTracker.clickShare(true);
            } else if (mode == 2) {
                listener.onDownload(true);
                PbnAnalyze.QuotesDialogs.DownloadQuotesDialogTracker.clickDownload(true);
            }
        }
    }

    public void showFor(int mode) {
        // show() runs first so that onCreate has bound both buttons before their text is set. Any
        // mode other than 1 or 2 leaves both texts null.
        show();
        this.mode = mode;
        String normalText = null;
        String quotesText = null;
        if (mode == 1) {
            normalText = getContext().getResources().getString(R.string.pbn_quotes_share);
            quotesText = getContext().getResources().getString(R.string.pbn_quotes_share_with_quotes);
        } else if (mode == 2) {
            normalText = getContext().getResources().getString(R.string.pbn_quotes_download);
            quotesText = getContext().getResources().getString(R.string.pbn_quotes_download_with_quotes);
        }
        normalButton.setText(normalText);
        quotesButton.setText(quotesText);
    }

    @Override
    public void show() {
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        // Focusable is turned off before super.show() and back on after immersive mode is applied.
        // Then the window is set to full width and content height at the bottom, with zero decor
        // padding.
        applyWindowFlags(false, window);
        super.show();
        applyImmersive();
        applyWindowFlags(true, window);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    /**
     * 沉浸式显示
     */
    protected void applyImmersive() {
        if (immersiveEnabled) {
            final Window window = getWindow();
            if (window == null) {
                return;
            }
            SystemUiUtils.setImmersiveMode(window.getDecorView());
        }
    }

    public void applyWindowFlags(boolean cancel, Window window) {
        // The cancel argument becomes the focusable flag. Nothing happens for a null window or
        // when immersiveEnabled is false.
        if (window != null && immersiveEnabled) {
            SystemUiUtils.setWindowFocusable(cancel, window);
        }
    }


    public interface QuotesListener {
        /**
         * 分享点击额回调
         *
         * @param isQuotesMode 是否是带quotes的分享
         */
        void onShare(boolean isQuotesMode);

        /**
         * 下载点击的回调
         *
         * @param isQuotesMode 是否是带quotes的下载
         */
        void onDownload(boolean isQuotesMode);
    }
}
