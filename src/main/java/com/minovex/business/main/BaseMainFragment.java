/*
 * Shared base for the main tabs that turns a tap on an artwork into navigation. A tap loads the
 * artwork's state through ArtworkStateLoader, then routeToPage sends unfinished work (outside the
 * self page) through InterstitialFlowManager to the coloring screen, and everything else to
 * PreviewActivity. Opening the coloring screen checks the network first and, when offline, runs
 * ResourceChecker before starting ColorDrawActivity. A pendingAction runs once on resume and is
 * cleared before the coloring screen launches, and onDestroy releases the checker, cancels any
 * state load and drops handler messages before subclasses free their own resources.
 */
package com.minovex.business.main;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.minovex.App;
import com.minovex.analyze.AnalyzeSession;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.DrawStatistics;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.color.draw.dialog.ContinueDialog;
import com.minovex.business.color.draw.preview.PreviewActivity;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.daily.ui.DailyFragment;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.self.mywork.SelfFragment;
import com.minovex.business.current.CurrentImage;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.share.ResourceChecker;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.NetworkErrorToast;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

public abstract class BaseMainFragment extends BaseFragment {
    protected Handler handler = new Handler();
    /**
     * Position of this fragment in the main pager, set by the adapter and compared in
     * isCurrentTab.
     */
    private int tabIndex;
    /**
     * One-shot work deferred until the next onResume; cleared after running and before starting
     * the coloring activity.
     */
    protected Runnable pendingAction;

    private ResourceChecker unlockChecker;
    private ArtworkStateLoader stateLoader;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unlockChecker = new ResourceChecker();
        stateLoader = new ArtworkStateLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        runPendingAction();
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unlockChecker != null) {
            unlockChecker.release();
        }
        // Cancelling here keeps a late state result from navigating after the fragment is gone,
        // since the loader's consumer captures this fragment.
        if (stateLoader != null) {
            stateLoader.cancelLoad();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        releaseResources();
    }

    protected abstract void releaseResources();

    protected void openArtworkWithCallback(int position, ImgEntity img, ImageView thumb, Object imgObj,
                                           InterstitialFlowManager.ColorPageCallback callback) {
        // Taps are ignored while ColorDrawActivity reports its flag for this id.
        if (ColorDrawActivity.isFlagOn(img.getId())) {
            return;
        }
        String id = img.getId();
        AnalyzeSession session = MainActivity.getAnalyzeSession(this);
        // The analytics session records only the first artwork click and is then cleared.
        if (session != null) {
            session.onArtworkClicked(id);
            MainActivity.clearAnalyzeSession(this);
        }

        // Navigation waits for the asynchronous state; a newer tap disposes this load, so only the
        // last tapped artwork opens.
        stateLoader.loadState(id, state ->
                openArtworkWithState(position, img, thumb, imgObj, callback, state));
    }

    private void openArtworkWithState(int position, ImgEntity img, ImageView thumb, Object imgObj,
                                      InterstitialFlowManager.ColorPageCallback callback, ArtworkStateLoader.ArtworkState state) {
        this.routeToPage(position, img, thumb, imgObj, state, callback);
    }

    /**
     * 打开作品
     */
    protected void openArtwork(int position, ImgEntity img, ImageView thumb, Object imgObj) {
        openArtworkWithCallback(position, img, thumb, imgObj, null);
    }

    private void routeToPage(int position, ImgEntity imgEntity, ImageView thumb, Object imgObj,
                             ArtworkStateLoader.ArtworkState state, InterstitialFlowManager.ColorPageCallback callback) {
        // Unfinished artwork goes to the coloring flow unless this is the self page; complete
        // artwork, and any artwork on the self page, goes to preview.
        if (!state.complete && !isSelfPage()) {
            // Offline here means unsaved and uncached with no network, so the toast replaces
            // navigation.
            if (state.offline) {
                ToastUtils.showToastRes(R.string.pbn_err_msg_network);
                return;
            }

            // Defaults to true; only an ImgEntityAccessProxy can report the music as not
            // accessible.
            boolean hasCopyrightMusic = true;
            if (imgEntity instanceof ImgEntityAccessProxy) {
                hasCopyrightMusic = ((ImgEntityAccessProxy) imgEntity).accessible();
            }

            // Artwork with background music skips the next interstitial.
            if (!TextUtils.isEmpty(imgEntity.getBgMusic())) {
                InterstitialFlowManager.skipNextInterstitial();
            }

            DrawStatistics.onOpenArtwork(imgEntity);

            InterstitialFlowManager.getInstance()
                    .launchColorPage(getActivity(), hasCopyrightMusic, imgEntity.getId(), new InterstitialFlowManager.ColorPageCallback() {
                        @Override
                        public void realToColorPage(boolean isAd) {
                            // The caller's callback, if any, is told whether an ad was shown,
                            // before the coloring page starts.
                            if (callback != null) {
                                callback.realToColorPage(isAd);
                            }
                            startColorPage(imgEntity, imgObj, thumb);
                        }
                    });
        } else {
            openPreviewPage(imgEntity, thumb, imgObj, state, false);
        }
    }


    @SuppressLint("CheckResult")
    protected void startColorPage(ImgEntity imgEntity, Object imgObj, ImageView thumb) {
        // Passed to ResourceChecker; startColorActivity derives the same value from the gradient
        // flag as is_use_pdf.
        boolean isBgInit = FillConfig.isOverrideActive(imgEntity.isGradient());

        if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
            startColorActivity(imgEntity, imgObj, thumb);
        } else {
            // Without network, the coloring page starts only if the checker reports success;
            // otherwise a network error toast is shown.
            unlockChecker.startCheck(imgEntity.getId(), isBgInit, new ResourceChecker.ResultCallback() {
                @Override
                public void consume(boolean success) {

                    // check if fragment destroyed
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                        return;
                    }

                    if (!success) {
                        NetworkErrorToast.showNetworkError(getActivity()).show(getActivity());
                        return;
                    }

                    startColorActivity(imgEntity, imgObj, thumb);
                }
            });
        }
    }

    protected void startColorActivity(ImgEntity entity, Object imgObj, ImageView thumb) {
        AppCompatActivity activity;
        // Launches only while the host activity is alive; otherwise the request is dropped without
        // feedback.
        if (getActivity() != null && !(activity = (AppCompatActivity) getActivity()).isFinishing() && !activity.isDestroyed()) {
            Intent intent = new Intent(activity, ColorDrawActivity.class);
            intent.putExtra("id", entity.getId());
            intent.putExtra("size_type", entity.getSizeTypeInt());
            intent.putExtra("color_type", entity.getNormalizeColorType());
            // img_obj is always sent as a path string: a String as is, a Uri by its path, a File
            // by its absolute path; any other type, including null, adds no extra.
            if (imgObj instanceof String) {
                intent.putExtra("img_obj", (String) imgObj);
            } else if (imgObj instanceof Uri) {
                intent.putExtra("img_obj", ((Uri) imgObj).getPath());
            } else if (imgObj instanceof File) {
                intent.putExtra("img_obj", ((File) imgObj).getAbsolutePath());
            }
            boolean usePdf = FillConfig.isOverrideActive(entity.isGradient());
            intent.putExtra("is_use_pdf", usePdf);
            intent.putExtra("from_type", entity.getFromType());
            // Optional extras are added only when non-null, so the receiving activity must handle
            // their absence.
            if (entity.getBgMusic() != null) {
                intent.putExtra("music", entity.getBgMusic());
            }
            if (entity.getBg_title() != null) {
                intent.putExtra("bg_title", entity.getBg_title());
            }
            if (entity.getBg_description() != null) {
                intent.putExtra("bg_desc", entity.getBg_description());
            }
            // Clearing before startActivity keeps a pending action from running on the onResume
            // after returning from coloring.
            clearPending(entity);
            activity.startActivity(intent);
        }
    }

    /**
     * clear pending action before intent
     */
    protected void clearPending(ImgEntity entity) {
        pendingAction = null;
    }

    protected boolean isSelfPage() {
        // Exact class match: a subclass of SelfFragment does not count as the self page.
        return this.getClass() == SelfFragment.class;
    }

    protected boolean isDailyPage() {
        return this.getClass() == DailyFragment.class || this.getClass() == com.minovex.business.daily.ui.DailyFragment.class;
    }

    public void openArtworkById(String id) {
        // Unknown ids return silently with no state load.
        ImgEntity imgEntity = ColorRegionHelper.getImgEntity(id);
        if (imgEntity == null) {
            return;
        }

        // Opening by id always goes to preview, whatever the completion state.
        stateLoader.loadState(id, state -> {
            openPreviewWithState(imgEntity, state);
        });


    }

    private void openPreviewWithState(ImgEntity imgEntity, ArtworkStateLoader.ArtworkState state) {
        openPreviewPage(imgEntity, null, null, state, true);
    }

    protected void openPreviewPage(ImgEntity entity,
                                   ImageView thumb, Object imgObj,
                                   ArtworkStateLoader.ArtworkState state,
                                   boolean fromOther) {
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }


        PreviewActivity.EnterBaseParam p = new PreviewActivity.EnterBaseParam();
        // When opened by id the dialog type is 1 for complete work and 2 otherwise; from a tap it
        // comes from resolveDialogType.
        p.dialogType = fromOther ? (state.complete ? 1 : 2) : resolveDialogType(state);
        p.analyzeTag = ContinueDialog.getModeName(p.dialogType);
        p.colorType = entity.getNormalizeColorType();
        p.sizeType = entity.getSizeTypeInt();
        p.id = entity.getId();
        p.quotes = entity.getQuotes();
        p.musicData = entity.getBgMusic();
        p.bgTitle = entity.getBg_title();
        p.bgDesc = entity.getBg_description();

        // Video and share flags come from the loaded state, so they are false for unsaved or
        // unfinished work.
        p.isVideoSupport = state.videoSupported;
        p.isTiktokShareSupport = state.tiktokSupported;


        p.usePdf = FillConfig.isOverrideActive(entity.isGradient());
        p.isComplete = state.complete;
        p.fromType = entity.getFromType();
        p.artifactUrl = entity.getArtifactUrl();
        p.hasArchive = state.hasArchive;
        p.isGradient = entity.isGradient();
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        // All preview inputs travel in the single basep extra.
        intent.putExtra("basep", p);
        startActivity(intent);
    }

    protected int resolveDialogType(ArtworkStateLoader.ArtworkState state) {
        // Delegates to ContinueDialog with the completion flag and page kind; the last argument is
        // always false here.
        return ContinueDialog.resolveMode(state.complete, isSelfPage(), isDailyPage(), false);
    }

    public void playEnterAnimation(ImageView imageView, FrameLayout container) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(CurrentImage.createEnterAnimator(container.getContext(), container, 500L));
        set.start();
        // Sets the current image id to an empty string once the animation has started.
        CurrentImage.getInstance().setCurrentId("");
    }

    protected void setTabIndex(int index) {
        this.tabIndex = index;
    }

    public boolean isCurrentTab() {
        if (getActivity() instanceof MainActivity) {
            // True only when hosted by MainActivity and its onLaunched value equals this tab's
            // index.
            return ((MainActivity) getActivity()).onLaunched() == tabIndex;
        }
        return false;
    }

}
