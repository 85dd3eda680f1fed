/*
 * Dialog that downloads a linked picture and then opens it for colouring. Its state is the loading
 * flag, the paused flag and the pending DownloadCallback. startColoring registers the callback; on
 * success the picture's ImgEntity is looked up and passed to openPicture, and every failure path
 * goes through showError, which re-enables the button. The host must forward pause, resume,
 * handleActivityResult and release, which cancel or close the pending work.
 */
package com.minovex.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minovex.business.color.draw.ImageResource.DownloadCallback;
import com.minovex.business.color.draw.ImageResource.ImageResourceDownloader;
import com.minovex.business.color.draw.ImageResource.ImageResourceManager;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.LaunchCallback;
import com.minovex.data.db.entities.ImgEntity;
import com.paintitfunny.colorbynumber.R;

/**
 * Opens the picture of a colouring link that is not on the device yet: "Color now" starts the
 * download (ImageResourceDownloader, which keeps the picture's entry) and opens the colouring
 * screen through ColorDrawLauncher with the picture's own types; a failure shows the error and
 * lets the user try again. The pending load stops while the host is paused and on release.
 */
public class ColoringLinkDialog extends BaseDialog {
    private final Activity activity;
    private final String imageId;
    private final ColorDrawLauncher launcher = new ColorDrawLauncher();
    /**
     * Kept only until release clears it.
     */
    private DialogTaskPool.DialogTask task;
    private DownloadCallback download;
    private boolean loading;
    private boolean paused;
    private ProgressBar progressBar;
    private TextView messageView;
    private Button colorButton;

    public ColoringLinkDialog(Activity activity, String imageId) {
        super(activity, R.style.ColorImgPrepareDialog);
        this.activity = activity;
        this.imageId = imageId;
    }

    /**
     * The pool task that showed this dialog.
     */
    public void setTask(DialogTaskPool.DialogTask task) {
        this.task = task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout card = DialogViews.card(getContext());
        messageView = DialogViews.text(card, getContext().getString(R.string.common_coloring_link_message));
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        card.addView(progressBar);
        colorButton = DialogViews.button(card, R.string.common_color_now);
        colorButton.setOnClickListener(v -> startColoring());
        setContentView(card);
    }

    private void startColoring() {
        // A second tap while a load runs, or any tap while paused, is ignored.
        if (loading || paused) {
            return;
        }
        setLoading(true);
        download = new DownloadCallback() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadSuccess(DownloadInfo info) {
                // Cleared in both outcomes, so a later cancelDownload does not remove a callback
                // that has already finished.
                download = null;
                // The entity is read after the download, and a null result goes to showError.
                openPicture(ColorRegionHelper.getImgEntity(imageId));
            }

            @Override
            public void onDownloadFailed(Throwable error) {
                download = null;
                showError();
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        };
        ImageResourceDownloader.getInstance().download(imageId, download);
    }

    private void openPicture(ImgEntity img) {
        if (img == null) {
            showError();
            return;
        }
        // The size type, colour type, gradient flag and background music all come from the entity.
        launcher.open(activity, imageId, false, img.getSizeTypeInt(), img.getNormalizeColorType(), img.isGradient(), 0, null, img.getBgMusic(), new LaunchCallback() {
            @Override
            public void onLaunched() {
                // Loading is cleared before dismissing, so later calls see the dialog as idle.
                setLoading(false);
                dismiss();
            }

            @Override
            public void onIntentPrepared(Intent intent, String id) {
            }

            @Override
            public void onError(String id) {
                showError();
            }

            @Override
            public void onPreviewIntentPrepared(Intent intent, String id) {
            }
        }, null);
    }

    private void showError() {
        // This also re-enables the button, so the user can start again.
        setLoading(false);
        if (messageView != null) {
            messageView.setText(R.string.pbn_err_library_not_network);
        }
    }

    private void setLoading(boolean on) {
        loading = on;
        // The views exist only after onCreate, and before that only the flag changes. colorButton
        // is set in the same onCreate, so it is non-null whenever progressBar is.
        if (progressBar != null) {
            progressBar.setVisibility(on ? View.VISIBLE : View.GONE);
            colorButton.setEnabled(!on);
        }
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
        // Pausing during a load drops both the download callback and any pending launch and resets
        // loading. After resume, a tap then starts over from the download.
        if (loading) {
            cancelDownload();
            launcher.cancelPending();
            setLoading(false);
        }
    }

    /**
     * The colouring screen returned: the link is done with.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are not read, and a return while a load is still running
        // leaves the dialog open.
        if (isShowing() && !loading) {
            dismiss();
        }
    }

    private void cancelDownload() {
        if (download != null) {
            ImageResourceManager.getInstance().removeCallback(download);
            download = null;
        }
    }

    public void release() {
        // Stops pending work without dismissing; closing the dialog stays with the caller.
        cancelDownload();
        launcher.cancelPending();
        loading = false;
        task = null;
    }
}
