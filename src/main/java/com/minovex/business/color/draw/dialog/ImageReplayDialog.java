/*
 * Base dialog that shows a finished picture and, when coloring regions exist, replays its
 * painting. loadImageData runs a RegionListLoader on a new thread, and the region list returned
 * through the handler picks either a plain image from file or URL, or a fill view fed by
 * ColorImageLoadTask. This class acts as that task's listener, and downloadImage, part of that
 * interface, fetches resources and restarts the load on success. Once the fill view is ready, the
 * replay starts 1.5 s later through ReplayScheduler, and subclasses hear onImageReady,
 * onReplayStart and onReplayDone. dismiss sets the destroyed flag, drops pending handler messages
 * and releases the replayer, view, download callback and load task.
 */
package com.minovex.business.color.draw.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.debug.log.Logger;
import com.minovex.ImageLoader;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.draw.ImageResource.DownloadCallback;
import com.minovex.business.color.draw.ImageResource.ImageResourceDownloader;
import com.minovex.business.color.draw.ImageResource.ImageResourceManager;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.draw.hint.ReplayScheduler;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.color.fill.view.gestures.GestureEvents;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.BaseDialog;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.util.List;

public abstract class ImageReplayDialog extends BaseDialog implements ColorImageLoadTask.ColorImageLoadListener {

    protected String imageId;
    private DownloadCallback downloadCallback;
    @Nullable private FillColorImageView colorImageView;
    /**
     * Region list from the loader, held only until startReplay hands it to the scheduler.
     */
    @Nullable private List<FillRegion> paintRegions;
    protected Handler handler;
    /**
     * Volatile, so a write on one thread, such as dismiss setting destroyed, is seen by checks
     * that run on another.
     */
    private volatile boolean replaying;
    private volatile boolean destroyed;
    private @Nullable ReplayScheduler replayer;
    private ImageView imageView;
    /**
     * Placeholder for the picture area; nulled once inflated, since a ViewStub can inflate only
     * once.
     */
    private ViewStub stubView;
    private ColorImageLoadTask loadTask;
    protected int mode;
    protected int sizeType;
    protected Activity activity;
    protected String imageUrl;
    protected boolean isDaily;
    protected int source;

    protected void setBottomStub(ViewStub viewStub) {
        stubView = viewStub;
    }

    protected ImageReplayDialog() {
        super(null, 0);
    }

    /**
     * handler must be set before this call, because the loader posts its result to it.
     */
    protected void loadImageData() {
        RegionListLoader regionLoader = new RegionListLoader(imageId, handler, (data) -> onDataLoaded(data));
        new Thread(regionLoader).start();
    }

    private void showFillView() {
        stubView.setLayoutResource(R.layout.layout_dialog_fiv);
        // Touch is turned off, so the fill view only shows the replay.
        colorImageView = stubView.inflate().findViewById(R.id.fillColorImageView);
        colorImageView.setEnableTouch(false);
        stubView = null;
        startColorLoad();
    }

    private void showImage() {
        stubView.setLayoutResource(R.layout.layout_dialog_iv);
        imageView = stubView.inflate().findViewById(R.id.imageView);
        stubView = null;
        File file = ArtifactFiles.getFile(imageId);
        // A local artwork file wins over the URL and is read with the memory and disk caches off,
        // so its current contents are shown. In this branch onImageReady runs right after the
        // request is queued. If there is neither a file nor a URL, nothing loads and onImageReady
        // is never called.
        if (file.exists()) {
            ImageLoader.withCustom(getContext())
                    .load(file).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
            onImageReady();
        } else if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.withCustom(getContext())
                    .load(imageUrl)
                    .placeholder(new ColorDrawable(Color.GRAY))
                    .into(new com.bumptech.glide.request.target.ImageViewTarget(imageView) {
                        // The Glide target casts the resource to a Drawable and reports readiness
                        // only when it arrives; the gray placeholder shows until then.
                        @Override
                        protected void setResource(@Nullable Object o) {
                            showDrawable((Drawable) o);
                        }

                        protected void showDrawable(@Nullable Drawable drawable) {
                            imageView.setImageDrawable(drawable);
                            onImageReady();
                        }
                    });
        }
    }

    protected void onImageReady() {
    }

    /**
     * Null or empty regions mean there is nothing to replay, so a static image is shown instead.
     */
    private void onDataLoaded(List data) throws Exception {
        if (destroyed) {
            return;
        }
        if (data == null || data.isEmpty()) {
            showImage();
        } else {
            paintRegions = data;
            showFillView();
        }
    }

    private void startColorLoad() {
        loadTask = new ColorImageLoadTask(this, imageId, sizeType, mode, isDaily);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startReplay() {
        if (destroyed) {
            return;
        }

        // Any earlier scheduler is destroyed before being replaced.
        if (replayer != null) {
            replayer.destroy();
        }
        replayer = new ReplayScheduler(paintRegions, colorImageView, new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // Completion is posted so that onReplayDone runs on the handler's thread.
                handler.post(this::notifyReplayDone);
            }

            private void notifyReplayDone() {
                onReplayDone();
            }
        });
        paintRegions = null; // can now be cleaned
        replayer.start();
        // Subclasses hear the start only after the scheduler has been started.
        onReplayStart();
    }

    protected void releaseResources() {
        if (replayer != null) {
            replayer.destroy();
        }
        if (colorImageView != null) {
            colorImageView.destroy();
        }
        if (downloadCallback != null) {
            ImageResourceManager.getInstance().removeCallback(downloadCallback);
        }
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    protected void onReplayStart() {
        replaying = true;
        Logger.log("ImageReplayDialog", "onReplayStart");
    }

    protected void onReplayDone() {
        replaying = false;
        Logger.log("ImageReplayDialog", "onReplayDone");
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Pending posts, such as the delayed replay start, are removed before the flag is set and
        // resources are released.
        handler.removeCallbacksAndMessages(null);
        destroyed = true;
        releaseResources();
    }

    @Override
    public void show() {
        // Once dismissed, the dialog is never shown again.
        if (destroyed) {
            return;
        }
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full width, wrapped height, centred, with the decor padding removed.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(attributes);
    }

    @Override
    public boolean isActive() {
        // False once dismissed or once the hosting activity is finishing or destroyed.
        return !destroyed && !activity.isDestroyed() && !activity.isFinishing();
    }

    @Override
    public FillColorImageView getColorImageView() {
        return colorImageView;
    }

    @Override
    public void downloadImage() {
        // Kept in a field so releaseResources can unregister it. A successful download starts the
        // color load again.
        downloadCallback = new DownloadCallback() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadSuccess(DownloadInfo info) {
                startColorLoad();
            }

            @Override
            public void onDownloadFailed(Throwable error) {
                ToastUtils.showToastRes(R.string.pbn_err_msg_img_load_err);
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        };
        ImageResourceManager.getInstance().addCallback(downloadCallback);
        ImageResourceDownloader.getInstance().download(imageId);
    }

    @Override
    public void onColorImageLoaded(ColorFillData data, @Nullable Bitmap finishedBitmap) {
        // The listener is set before the data, so it is already in place when the view reports
        // ready.
        colorImageView.setOnImageEventListener(new GestureEvents.ImageEventListener() {
            @Override
            public void onReady() {
                if (!destroyed) {
                    onImageReady();
                }
                handler.postDelayed(this::startReplayDelayed, 1500);
            }

            // The delay is posted even after a dismiss; this check makes a late run do nothing.
            private void startReplayDelayed() {
                if (destroyed) {
                    return;
                }
                startReplay();
            }
        });
        colorImageView.setFillData(data);
    }
}
