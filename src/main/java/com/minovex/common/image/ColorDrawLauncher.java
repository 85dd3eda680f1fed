/*
 * Routes a request to open an artwork either to a preview screen or to the drawing screen. launch
 * asks a lazily created ArtworkStateLoader for the artwork's saved state. onArtworkState then
 * sends finished artworks, or any request with fromType 7, to startPreview, and sends the rest to
 * openChecked. openChecked checks the per-id flag in ColorDrawActivity and the network, then runs
 * the interstitial flow. checkResourcesThenStart then starts the drawing activity at once when
 * online, or waits for an asynchronous ResourceChecker result first. The loader and checker live
 * in fields and are reused across calls, and LaunchCallback hooks see each Intent before it is
 * started.
 */
package com.minovex.common.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.minovex.App;
import com.minovex.analyze.ColorOpenEvent;
import com.minovex.analyze.PictureAnalytics;
import com.minovex.analyze.UserActionTracker;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.DrawStatistics;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.color.draw.dialog.ContinueDialog;
import com.minovex.business.color.draw.preview.PreviewActivity;
import com.minovex.business.main.ArtworkStateLoader;
import com.minovex.cloud.sync.CloudSync;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.share.ResourceChecker;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.observer.UnlockListener;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.NetworkErrorToast;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

/**
 * Controls all actions about entering colorDrawActivity.
 */
public class ColorDrawLauncher {

    /**
     * Created on the first offline launch and reused, so each new startCheck cancels the check
     * still pending from an earlier launch. After cancelPending releases it, the same released
     * instance stays here, so later offline checks from this launcher get no callback.
     */
    private ResourceChecker resourceChecker;
    /**
     * Created on the first launch and reused by later ones, which lets cancelPending reach the
     * load started by the latest launch.
     */
    private ArtworkStateLoader stateLoader;

    /**
     * Unpacks the ImageInfo into launch; the type, size and gradient values come from the info's
     * getters and the rest are passed through unchanged.
     */
    public <T extends ImageInfo> void launchFromInfo(
            Activity activity,
            T info,
            boolean isUsePdf,
            int fromType,
            @Nullable Object imgObj,
            @Nullable View view,
            @Nullable LaunchCallback callback,
            @Nullable Runnable onPreparedListener
    ) {
        launch(activity, info.id, info.artifactUrl, isUsePdf, info.getTypeCode(), info.bgMusic, info.getSizeTypeCode(), info.isGradient(), fromType, info.quotes, info.bgTitle, info.bgDescription, imgObj, view, callback, onPreparedListener);
    }

    public void launch(
            Activity activity,
            String id, String artifactUrl,
            boolean isUsePdf,
            int colorType,
            @Nullable String musicData,
            int sizeType,
            boolean isGradient,
            int fromType,
            String quote,
            String bgTitle, String bgDescription,
            @Nullable Object imgObj,
            @Nullable View view,
            @Nullable LaunchCallback callback,
            @Nullable Runnable onPreparedListener
    ) {
        if (stateLoader == null) {
            stateLoader = new ArtworkStateLoader();
        }

        // The state arrives later in a callback, so nothing is shown until loadState reports; the
        // lambda captures every argument so onArtworkState receives them unchanged.
        stateLoader.loadState(id, state ->
            onArtworkState(fromType, activity, id, artifactUrl, colorType, sizeType, isGradient, musicData, quote, view, callback, isUsePdf, imgObj, bgTitle, bgDescription, onPreparedListener, state)
        );

    }

    void onArtworkState(int fromType, Activity activity, String id, String artifactUrl, int colorType, int sizeType, boolean isGradient, String musicData, String quotes, @Nullable View view, @Nullable LaunchCallback callback, boolean isUsePdf, @Nullable Object imgObj, String bgTitle, String bgDescription, @Nullable Runnable onPreparedListener, ArtworkStateLoader.ArtworkState state) {
        // A complete artwork, or fromType 7 whether complete or not, goes to the preview. Anything
        // else enters the drawing flow with state.offline passed as checkNetwork and logging
        // turned on.
        if (state.complete || fromType == 7) {
            startPreview(activity, id, artifactUrl, colorType, sizeType, isGradient, musicData, fromType, quotes, view, callback, state);
        } else {
            openChecked(activity, id, isUsePdf, sizeType, colorType, isGradient, fromType, imgObj, musicData, bgTitle, bgDescription, callback, onPreparedListener, state.offline, true);
        }
    }

    //region preview
    private void startPreview(
            Activity activity,
            String id,
            String artifactUrl,
            int colorType,
            int sizeType,
            boolean isGradient,
            String musicData,
            int fromType,
            String quote,
            @Nullable View view,
            @Nullable LaunchCallback callback,
            ArtworkStateLoader.ArtworkState state
    ) {

        // The preview's usePdf is recomputed through FillConfig from isGradient rather than taken
        // from the caller's isUsePdf, which this path does not receive.
        PreviewActivity.EnterBaseParam baseParam = new PreviewActivity.EnterBaseParam();
        // For fromType 101 the dialog type depends on completion alone: 1 when complete, 2
        // otherwise. Every other source lets ContinueDialog.resolveMode decide from completion and
        // from whether fromType is 7 or 4.
        if (fromType == 101) {
            if (state.complete) {
                baseParam.dialogType = 1;
            } else {
                baseParam.dialogType = 2;
            }
        } else {
            baseParam.dialogType = ContinueDialog.resolveMode(state.complete, fromType == 7, fromType == 4, true);
        }
        // The analytics tag is derived from the chosen dialog type, so it has to be set after
        // dialogType.
        baseParam.analyzeTag = ContinueDialog.getModeName(baseParam.dialogType);
        baseParam.colorType = colorType;
        baseParam.sizeType = sizeType;
        baseParam.id = id;
        baseParam.quotes = quote;
        baseParam.musicData = musicData;
        baseParam.isVideoSupport = state.videoSupported;
        baseParam.isTiktokShareSupport = state.tiktokSupported;
        baseParam.usePdf = FillConfig.isOverrideActive(isGradient);
        baseParam.isComplete = state.complete;
        baseParam.fromType = fromType;
        baseParam.artifactUrl = artifactUrl;
        baseParam.hasArchive = state.hasArchive;
        baseParam.isGradient = isGradient;

        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("basep", baseParam);
        // The callback runs before startActivity, so any extras or flags it adds are carried into
        // PreviewActivity.
        if (callback != null) {
            callback.onPreviewIntentPrepared(intent, id);
        }
        activity.startActivity(intent);

    }

    //endregion

    public void openChecked(
            Activity activity, String id, boolean isUsePdf,
            int sizeTag, int colorType, boolean isGradientSupport,
            int fromType,
            @Nullable Object imgObj,
            @Nullable String musicData, String bgTitle, String bgDescription,
            @Nullable LaunchCallback callback,
            @Nullable Runnable onPreparedListener,
            boolean checkNetwork,
            boolean logEvent) {
        // If ColorDrawActivity.isFlagOn(id) is true, the whole call does nothing: there is no
        // toast and no callback.
        if (!ColorDrawActivity.isFlagOn(id)) {

            // Proceeds when the network is up or when checkNetwork is false; offline with
            // checkNetwork true shows the network error toast and stops here.
            if (NetworkUtils.isNetworkAvailable(App.getInstance()) || !checkNetwork) {
                if (!TextUtils.isEmpty(musicData)) {
                    // A non-empty musicData makes the interstitial manager skip its next
                    // interstitial before launchColorPage runs.
                    InterstitialFlowManager.skipNextInterstitial();
                }
                // open passes false here, so only the launch path records the open together with
                // its titles.
                if (logEvent) {
                    DrawStatistics.logOpen(id, bgTitle, bgDescription);
                }
                // launchColorPage reports whether an ad was shown, and the resource check and
                // activity start run inside that callback either way.
                InterstitialFlowManager.getInstance().launchColorPage(activity, isUsePdf, id, adShown -> {
                    // Only a shown ad unlocks the artwork and runs onPreparedListener; without an
                    // ad both steps are skipped and the launch continues.
                    if (adShown) {
                        UnlockListener.onUnlocked(activity, id);
                    }
                    if (adShown && onPreparedListener != null) {
                        onPreparedListener.run();
                    }
                    checkResourcesThenStart(activity, id, sizeTag, colorType, isGradientSupport, fromType, imgObj, musicData, callback);
                });

            } else {
                ToastUtils.showToastRes(R.string.pbn_err_msg_network);
            }
        }
    }


    /**
     * Records the open in analytics, user tracking, an open event, region preparation, observers
     * and cloud sync before launching. It then calls openChecked with null titles, network
     * checking on and logging off.
     */
    public void open(Activity activity, String id, boolean isUsePdf, int sizeTag, int colorType, boolean isGradientSupport, int fromType, @Nullable Object imgObj, String musicData, @Nullable LaunchCallback callback, @Nullable Runnable onPreparedListener) {

        PictureAnalytics.record(App.getInstance(), id);

        UserActionTracker.getInstance().trackOpen(id);

        new ColorOpenEvent(id).send();

        ColorRegionHelper.prepare(id);

        ColorImgObservable.notifyChanged(App.getInstance(), id, 3);
        CloudSync.getInstance().onImageOpened(id);

        openChecked(activity, id, isUsePdf, sizeTag, colorType, isGradientSupport, fromType, imgObj, musicData,null, null, callback, onPreparedListener,true, false);
    }

    /**
     * Stops any pending resource check and asks the state loader to cancel its load, so their
     * results no longer lead to a launch from this instance.
     */
    public void cancelPending() {
        if (this.resourceChecker != null) {
            resourceChecker.release();
        }
        if (stateLoader != null) {
            stateLoader.cancelLoad();
        }
    }


    //region online check
    private void checkResourcesThenStart(Activity activity, String id, int sizeTag, int colorType, boolean isGradientSupport, int fromType, Object imgObj, String musicData, LaunchCallback callback) {
        // Online, the drawing activity starts directly. Offline, the start waits for
        // ResourceChecker, whose result is delivered later on the main thread through AsyncTask's
        // onPostExecute.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            startDrawActivity(activity, id, sizeTag, colorType, isGradientSupport, musicData, fromType, imgObj, callback);
        } else {
            // 没有网络的话，启动前强制检测资源存在;
            if (resourceChecker == null) {
                resourceChecker = new ResourceChecker();
            }
            // Recomputed from isGradientSupport through FillConfig, the same way startDrawActivity
            // later derives the intent's is_use_pdf value.
            boolean isUsePdf = FillConfig.isOverrideActive(isGradientSupport);
            resourceChecker.startCheck(id, isUsePdf, resourcesOk ->
                    onResourcesChecked(activity, id, sizeTag, colorType, isGradientSupport, musicData, fromType, imgObj, callback, resourcesOk)
            );
        }
    }

    private void onResourcesChecked(Activity activity, String id, int sizeTag, int colorType, boolean isGradientSupport, String musicData, int fromType, Object imgObj, LaunchCallback callback, boolean resourcesOk) {
        // The check finishes asynchronously, so the activity may have closed in the meantime; in
        // that case nothing is started or shown.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A false result shows the network error toast, and nothing is launched.
        if (resourcesOk) {
            startDrawActivity(activity, id, sizeTag, colorType, isGradientSupport, musicData, fromType, imgObj, callback);

        } else {
            NetworkErrorToast.showNetworkError(activity).show(activity);
        }
    }

    private void startDrawActivity(Activity activity, String id, int sizeTag, int colorType, boolean isGradientSupport, String musicData, int fromType, Object imgObj, LaunchCallback callback) {

        // Also reached from the interstitial callback after an unknown delay, so the activity may
        // no longer accept a start.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        Intent intent = new Intent(activity, ColorDrawActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("size_type", sizeTag);
        intent.putExtra("color_type", colorType);
        // imgObj is reduced to a path string. A String passes as is, a Uri contributes only
        // getPath() and a File its absolute path. Any other type adds no img_obj extra.
        if (imgObj != null) {
            if (imgObj instanceof String) {
                intent.putExtra("img_obj", (String) imgObj);
            } else if (imgObj instanceof Uri) {
                intent.putExtra("img_obj", ((Uri) imgObj).getPath());
            } else if (imgObj instanceof File) {
                intent.putExtra("img_obj", ((File) imgObj).getAbsolutePath());
            }
        }

        boolean isUsePdf = FillConfig.isOverrideActive(isGradientSupport);

        intent.putExtra("is_use_pdf", isUsePdf);
        intent.putExtra("from_type", fromType);
        intent.putExtra("music", musicData);

        // onIntentPrepared runs before startActivity, so it can still change the intent;
        // onLaunched runs only after the start request has been made.
        if (callback != null) {
            callback.onIntentPrepared(intent, id);
        }

        activity.startActivity(intent);

        if (callback != null) {
            callback.onLaunched();
        }


    }
    //endregion

}
