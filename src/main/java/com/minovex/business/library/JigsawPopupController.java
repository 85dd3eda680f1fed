/*
 * Shows a bottom popup that advertises jigsaw packs, using the thumbnail of the last pack in a
 * list. loadThumbnail fetches that image on the thread pool and hands the caller a Runnable that
 * shows the popup, so the caller decides when it appears. Each show replaces any earlier popup and
 * rearms a 5-second timeout that hides it. A tap cancels the timeout, hides the popup and tells
 * the listener once the hide runs its after-action, while dismissPopup hides with no after-action.
 */
package com.minovex.business.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.packs.BottomTipPopup;
import com.minovex.data.entity.ImageHolder;
import com.minovex.image.url.parser.ImageUrlParser;

import java.util.List;
import java.util.concurrent.ExecutionException;

class JigsawPopupController {

    private BottomTipPopup popup;
    private View anchorView;
    private Handler handler;
    /**
     * Shared by showPopup and onPopupClicked, which both remove it, so only the latest show's
     * timeout can fire.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPopupWith(null);
        }
    };
    private ThumbnailLoadTask thumbnailTask;
    private JigsawPopupListener listener;
    private Activity activity;

    JigsawPopupController(Activity activity, View anchorView, Handler handler, JigsawPopupListener clickListener) {
        this.handler = handler;
        this.listener = clickListener;
        this.activity = activity;
        this.anchorView = anchorView;
    }

    @SuppressLint("StaticFieldLeak")
    void loadThumbnail(List<ImageHolder> packs, Consumer<Runnable> consumer) {
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
        }
        // The base task is static, but this anonymous subclass is created in an instance method
        // and calls showPopup, so it holds the controller.
        thumbnailTask = new ThumbnailLoadTask(new PackListHolder(packs)) {
            @Override
            protected void onPostExecute(Bitmap result) {
                onResult(result);
            }

            protected void onResult(Bitmap result) {
                super.onPostExecute(result);
                Runnable task = () -> showPopupFor(result, packs);
                // Nothing is shown here; the consumer may run the task at once, later or never.
                // The bitmap may be null when the list was empty or the load failed.
                consumer.accept(task);
            }

            private void showPopupFor(Bitmap result, List<ImageHolder> packs) {
                // The count is the list's size when the task runs, so five packs show 5, even
                // though only the last pack's image is used.
                showPopup(result, packs.size());
            }
        };
        thumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void cancelThumbnailLoad() {
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
        }
    }

    private void showPopup(Bitmap thumbnail, int count) {
        if (activity.isDestroyed()) {
            return;
        }
        // Dismissing first keeps two popups from stacking when a second load finishes.
        if (popup != null) {
            popup.dismiss();
        }
        // drop the old task for the new request
        handler.removeCallbacks(dismissRunnable);
        popup = new BottomTipPopup(activity);
        popup.show(activity, true, anchorView, thumbnail, count, this::onPopupClicked);
        PbnAnalyze.Library2.motivJigsawShowWin();
        handler.postDelayed(dismissRunnable, 5000);
    }

    private void onPopupClicked() {
        PbnAnalyze.Library2.motivJigsawClickWin();
        // drop the old task for the new action
        handler.removeCallbacks(dismissRunnable);
        // The listener runs only as the hide's after-action, so it depends on the popup still
        // showing when dismissPopupWith checks.
        dismissPopupWith(new Runnable() {
            @Override
            public void run() {
                listener.onJigsawPopClicked();
            }
        });
    }

    private void dismissPopupWith(Runnable runAfterDismiss) {
        // Hides only a popup that is showing; otherwise runAfterDismiss is dropped, not run.
        if (popup != null && popup.isShowing()) {
            popup.hide(true, runAfterDismiss, activity);
        }
    }

    void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            // Unlike the timeout and tap path, this passes false and no after-action.
            popup.hide(false, null, activity);
        }
    }

    private static class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

        PackListHolder packList;

        ThumbnailLoadTask(PackListHolder pack) {
            packList = pack;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (packList.packs != null && !packList.packs.isEmpty()) {
                // The last entry of the list supplies the image.
                ImageHolder pack = packList.packs.get(
                        packList.packs.size() - 1);
                ImageUrlParser.parse(pack.image);
                // The image is parsed first. When it has no thumbnail, getThumbPng(256) is used;
                // otherwise getThumbThumb(256) is used.
                String pngUrl = TextUtils.isEmpty(pack.image.getThumbnail())
                        ? pack.image.getThumbPng(256)
                        : pack.image.getThumbThumb(256);
                Bitmap resultBmp = null;
                try {
                    // This is the same blocking Glide load without disk cache; failures are
                    // printed and give null.
                    resultBmp = ImageLoader.withCustom(App.getInstance())
                            .asBitmap()
                            .load(pngUrl)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .submit()
                            .get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return resultBmp;
            }
            return null;
        }
    }

    /**
     * Stores the caller's list reference as is, without copying it.
     */
    static class PackListHolder {
        List<ImageHolder> packs;

        PackListHolder(List<ImageHolder> packs) {
            this.packs = packs;
        }
    }

    interface JigsawPopupListener {
        void onJigsawPopClicked();
    }
}
