/*
 * Shows a bottom popup that offers to continue a work in progress. startThumbnailLoad loads the
 * work's thumbnail on the thread pool. Back on the main thread it builds the popup, arms a
 * 5-second auto-dismiss and a continue action, then shows it; showPopupDefault can show it again
 * later. Every path shares the actionTaken flag: the first hide, whether from the timeout, a tap
 * or cancelAll, sets it, and after that no show or hide runs. A tap hides the popup, then goes
 * through the interstitial flow to the coloring screen.
 */
package com.minovex.business.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.packs.BottomTipPopup;
import com.minovex.business.self.mywork.MyWorkItem;
import com.paintitfunny.colorbynumber.R;

import java.util.concurrent.ExecutionException;

class ContinueDrawController {

    Handler handler;
    private View anchorView;
    Activity activity;
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            hidePopupWithAction(null);
        }
    };
    /**
     * Thumbnail and continueAction are set only when a load finishes, and showPopup stays silent
     * until both exist.
     */
    Bitmap thumbnail;
    BottomTipPopup popup;
    Runnable continueAction;

    private ColorThumbnailLoadTask loadTask;
    private PopupHost listener;
    private boolean actionTaken;
    /**
     * Toggled by setPopupEnabled, it gates showing only, not loading or hiding.
     */
    private boolean popupEnabled = true;


    ContinueDrawController(
            Activity activity,
            View anchorView,
            Handler handler,
            MyWorkItem lastEditedWork,
            PopupHost listener) {
        this.handler = handler;
        this.listener = listener;
        this.activity = activity;
        this.anchorView = anchorView;
    }

    void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    @SuppressLint("StaticFieldLeak")
    void startThumbnailLoad(String imgId) {
        // A new load replaces an older one. A cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so its popup is never built.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ColorThumbnailLoadTask(imgId) {
            @Override
            protected void onPostExecute(Bitmap result) {
                onBitmapLoaded(result);
            }

            protected void onBitmapLoaded(Bitmap result) {
                super.onPostExecute(result);
                popup = new BottomTipPopup(activity);
                // The timeout is armed even when the load returned null and nothing is shown. When
                // it fires it still sets actionTaken, so a later showPopupDefault stays silent.
                handler.postDelayed(dismissRunnable, 5000);
                popup.setBackgroundRes(R.drawable.bottom_tip_bg_pink);
                // Removing the timeout first keeps it from firing after the tap. The draw flow
                // starts only as the hide's after-action.
                continueAction = () -> {
                    PbnAnalyze.cd.clickUnfinishedWin();
                    handler.removeCallbacks(dismissRunnable);
                    hidePopupWithAction(()-> startColorDrawFlow(imgId));
                };
                thumbnail = result;
                showPopup(true);
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void cancelAll() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        dismissPopup();
        handler.removeCallbacks(dismissRunnable);
        // Setting the flag turns any pending or later hidePopupWithAction and showPopup into
        // no-ops.
        actionTaken = true;
    }

    /**
     * The first caller sets the flag and hides, and any later call returns at once. popup is
     * non-null here, because the timeout and continue action exist only after the load built it,
     * and cancelAll sets the flag first.
     */
    private void hidePopupWithAction(Runnable continueAction) {
        if (actionTaken) {
            return;
        }
        actionTaken = true;
        popup.hide(true, continueAction, activity);
    }

    void showPopupDefault() {
        showPopup(false);
    }

    public void showPopup(boolean onEntry) {
        // No thumbnail or action yet means the load has not finished or returned nothing. A
        // destroyed activity is skipped as well.
        if (!popupEnabled || actionTaken
                || activity.isDestroyed()
                || thumbnail == null
                || continueAction == null) {
            return;
        }
        popup.showWithMessage(activity,
                onEntry,
                anchorView,
                thumbnail,
                0,
                continueAction,
                activity.getResources().getString(R.string.pbn_common_msg_continue_draw));
        PbnAnalyze.cd.showUnfinishedWin();
    }

    void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    void startColorDrawFlow(String imgId) {
        AnalyzeEvents.logPicEvent(imgId, AnalyzeEvents.EventType.CONTINUE_DRAW, (Integer) null);

        // launchColorPage receives the callback that opens ColorDrawActivity; when and whether it
        // runs is decided by InterstitialFlowManager.
        InterstitialFlowManager.getInstance().launchColorPage(
                activity, imgId, streamFlag -> openColorDraw(imgId, streamFlag));
    }

    private void openColorDraw(String imgId, boolean streamFlag) {
        ColorDrawActivity.launch(activity, imgId, 1);
    }

    /**
     * An inner, non-static task, so it holds the controller. It returns null for an empty id or a
     * failed load.
     */
    class ColorThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final String imgId;

        ColorThumbnailLoadTask(String imgId) {
            this.imgId = imgId;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (TextUtils.isEmpty(imgId)) {
                return null;
            }
            Bitmap resultBmp = null;
            try {
                // Glide's disk cache is skipped, and submit().get() blocks this worker thread
                // until the bitmap is ready. An interruption or load failure is printed and leaves
                // the result null.
                resultBmp = ImageLoader.withCustom(App.getInstance())
                        .asBitmap()
                        .load(ArtifactFiles.getThumbnail(imgId))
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
    }

    interface PopupHost {
    }

}
