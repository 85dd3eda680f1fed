/*
 * Provides the shared open-artwork flow and lifecycle handling for daily feed items. A click goes
 * through onItemClick, which loads the artwork state asynchronously. handleItemOpen then chooses
 * between the interstitial-gated color page and the preview page. The color-page path ends in
 * checkNetworkAndOpen and startColorActivity, which builds the ColorDrawActivity intent. onCreate
 * must run before any click, because it creates the handler, resource checker and state loader
 * used later. onPause cancels outstanding checks, loads and posted callbacks and lets the subclass
 * release its views, while onResume replays a single deferred pendingAction.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analyze.AnalyzeSession;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.DrawStatistics;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.color.draw.dialog.ContinueDialog;
import com.minovex.business.color.draw.preview.PreviewActivity;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.main.ArtworkStateLoader;
import com.minovex.business.main.MainActivity;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.share.ResourceChecker;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.NetworkErrorToast;
import com.paintitfunny.colorbynumber.R;

/**
 * pause时释放handler中的异步函数，并调用releaseViews释放view。
 * <p>
 * resume时执行挂起的操作
 */
public abstract class BaseDailyItem extends BaseBindingItem implements BooleanCallback {
    /**
     * Created in onCreate; every callback and message posted to it is dropped in onPause, so
     * delayed work does not outlive a pause.
     */
    protected Handler handler;
    /**
     * Deferred work replayed once on the next onResume; startColorActivity clears it before
     * leaving for the color page.
     */
    protected Runnable pendingAction;
    private ArtworkStateLoader preloader;
    private ResourceChecker resourceChecker;
    /**
     * Index of the item last opened, recorded by handleItemOpen and compared with the launched
     * page in isSelectedPage; it stays 0 until an item is opened.
     */
    private int position;

    public BaseDailyItem(Activity activity, BaseFragment host) {
        super(activity, host);
    }

    @Override
    public void onCreate(@Nullable Bundle saveState) {
        // These three objects are used by click handling and by onPause, so onCreate has to run
        // before either.
        handler = new Handler();
        resourceChecker = new ResourceChecker();
        preloader = new ArtworkStateLoader();
    }

    @Override
    public void onResume() {
        runPendingAction();
    }

    private void runPendingAction() {
        // The action runs at most once, because it is cleared right after it executes.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onPause() {
        // The null checks keep onPause from throwing if onCreate never ran.
        if (this.resourceChecker != null) {
            this.resourceChecker.release();
        }
        if (this.preloader != null) {
            this.preloader.cancelLoad();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        // Views are released last, after the async work that could still touch them has been
        // cancelled.
        this.releaseViews();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Called at the end of every onPause, after pending loads and posted callbacks are cancelled.
     */
    protected abstract void releaseViews();

    /**
     * Does nothing when ColorDrawActivity reports its flag set for this id. Otherwise it records
     * the id into the main screen's analyze session and then clears that session, so only the
     * first open after the session began is recorded. It then loads the artwork state
     * asynchronously before continuing in handleItemOpen.
     */
    protected void onItemClick(int pos, ImgEntity item, ImageView view, Object imagePath, InterstitialFlowManager.ColorPageCallback callback) {
        if (!ColorDrawActivity.isFlagOn(item.getId())) {
            AnalyzeSession session = MainActivity.getAnalyzeSession(this.presenter);
            if (session != null) {
                session.record(item.getId());
                MainActivity.clearAnalyzeSession(this.presenter);
            }
            preloader.loadState(
                    item.getId(),
                    state -> dispatchItemClick(pos, item, view, imagePath, callback, state)
            );
        }

    }

    private void dispatchItemClick(int pos, ImgEntity item, ImageView view, Object imagePath, InterstitialFlowManager.ColorPageCallback callback,
                                   ArtworkStateLoader.ArtworkState state) {
        handleItemOpen(pos, item, view, imagePath, state, callback);
    }

    /**
     * Opens an item without an extra color-page callback.
     */
    protected void openItem(int pos, ImgEntity item, ImageView view, Object imagePath) {
        onItemClick(pos, item, view, imagePath, (InterstitialFlowManager.ColorPageCallback) null);
    }

    /**
     * Unfinished artwork that is not locked goes to the color page, unless the loaded state is
     * offline; in that case a network error toast is shown and nothing opens. Completed or locked
     * artwork goes to the preview page. With the base isLocked returning false, for example,
     * complete false and offline false lead to the color page, while complete true leads to
     * preview.
     */
    private void handleItemOpen(int pos, ImgEntity item, ImageView view, Object imagePath, ArtworkStateLoader.ArtworkState state, InterstitialFlowManager.ColorPageCallback callback) {
        this.setPosition(pos);
        if (!state.complete && !this.isLocked()) {
            if (state.offline) {
                ToastUtils.showToastRes(R.string.pbn_err_msg_network);
                return;
            }
            // Plain entities count as accessible; only an ImgEntityAccessProxy can report
            // otherwise, and the flag is handed to the interstitial flow.
            boolean isComingImg = true;
            if (item instanceof ImgEntityAccessProxy) {
                isComingImg = ((ImgEntityAccessProxy) item).accessible();
            }
            // Artwork with background music skips the next interstitial.
            if (!TextUtils.isEmpty(item.getBgMusic())) {
                InterstitialFlowManager.skipNextInterstitial();
            }

            DrawStatistics.recordOpen(item);
            InterstitialFlowManager.getInstance().launchColorPage(this.getActivity(), isComingImg, item.getId(),
                    new InterstitialFlowManager.ColorPageCallback() {
                        @Override
                        public void realToColorPage(boolean referenceNone) {
                            if (callback != null) {
                                callback.realToColorPage(referenceNone);
                            }
                            if (state.exists) {
                                onItemReopened(pos, item, view, imagePath);
                            } else {
                                onItemShown(pos, item, view, imagePath);
                            }
                        }
                    });
        } else {
            this.openPreviewPage(pos, item, view, imagePath, state);
        }
    }

    /**
     * Hook for artwork without saved state; it and onItemReopened default to the same network
     * check, so subclasses can make them differ.
     */
    protected void onItemShown(int pos, ImgEntity item, ImageView view, Object imagePath) {
        this.checkNetworkAndOpen(item, view, imagePath);
    }

    @SuppressLint("CheckResult")
    protected void checkNetworkAndOpen(final ImgEntity item, ImageView iv, final Object imagePath) {
        Object imgObject = imagePath;
        if (imgObject == null) {
            Logger.e(this.getClass().getSimpleName(), "some thing err");
            return;
        }

        final boolean isUsePdf = FillConfig.isOverrideActive(item.isGradient());
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {

            this.resourceChecker.startCheck(item.getId(), isUsePdf, new ResourceChecker.ResultCallback() {
                @Override
                public void consume(boolean isSuccess) {
                    if (BaseDailyItem.this.getActivity() != null && !BaseDailyItem.this.getActivity().isFinishing() && !BaseDailyItem.this.getActivity().isDestroyed()) {
                        if (!isSuccess) {
                            NetworkErrorToast.showNetworkError(BaseDailyItem.this.getActivity()).show(BaseDailyItem.this.getActivity());
                        } else {
                            BaseDailyItem.this.startColorActivity(item, imagePath);
                        }
                    }
                }
            });
        } else {
            this.startColorActivity(item, imagePath);
        }

    }

    /**
     * Builds the ColorDrawActivity intent with id, size, color type, source and PDF flag. The
     * image path is passed only for a String or a Uri (as its path). Music, title and description
     * extras are added only when non-null. Nothing happens if the activity is gone.
     */
    protected void startColorActivity(ImgEntity item, Object imgObject) {
        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Intent intent = new Intent(activity, ColorDrawActivity.class);
            intent.putExtra("id", item.getId());
            intent.putExtra("size_type", item.getSizeTypeInt());
            intent.putExtra("color_type", item.getNormalizeColorType());
            if (imgObject instanceof String) {
                intent.putExtra("img_obj", (String) imgObject);
            } else if (imgObject instanceof Uri) {
                intent.putExtra("img_obj", ((Uri) imgObject).getPath());
            }
            boolean isUsePdf = FillConfig.isOverrideActive(item.isGradient());
            intent.putExtra("is_use_pdf", isUsePdf);
            intent.putExtra("from_type", item.getFromType());
            if (item.getBgMusic() != null) {
                intent.putExtra("music", item.getBgMusic());
            }
            if (item.getBg_title() != null) {
                intent.putExtra("bg_title", item.getBg_title());
            }
            if (item.getBg_description() != null) {
                intent.putExtra("bg_desc", item.getBg_description());
            }
            // Drops any deferred action before leaving, so it will not replay when the user
            // returns.
            this.clearPendingAction(item);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    /**
     * The base version ignores the item and clears whatever is pending.
     */
    protected void clearPendingAction(ImgEntity item) {
        this.pendingAction = null;
    }

    /**
     * Locked items skip the color page and go to preview; base items are never locked.
     */
    protected boolean isLocked() {
        return false;
    }

    protected boolean shouldShowPreview() {
        return true;
    }

    /**
     * Opens PreviewActivity through the host presenter's startActivityForResult, so the result
     * returns to that fragment. The dialog mode comes from ContinueDialog.resolveMode using the
     * completion, lock and preview flags, and the mode's name doubles as the analytics tag. The
     * remaining parameters mirror the entity and the loaded state.
     */
    protected void openPreviewPage(int pos, ImgEntity item, ImageView view, Object imagePath, ArtworkStateLoader.ArtworkState state) {
        Activity activity = this.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {


            PreviewActivity.EnterBaseParam param = new PreviewActivity.EnterBaseParam();
            param.dialogType = ContinueDialog.resolveMode(state.complete, this.isLocked(), this.shouldShowPreview(), true);
            param.analyzeTag = ContinueDialog.getModeName(param.dialogType);
            param.colorType = item.getNormalizeColorType();
            param.sizeType = item.getSizeTypeInt();
            param.id = item.getId();
            param.quotes = item.getQuotes();
            param.isVideoSupport = state.videoSupported;
            param.isTiktokShareSupport = state.tiktokSupported;
            param.usePdf = FillConfig.isOverrideActive(item.isGradient());
            param.isComplete = state.complete;
            param.fromType = item.getFromType();
            param.artifactUrl = item.getArtifactUrl();
            param.hasArchive = state.hasArchive;
            param.isGradient = item.isGradient();
            String transitionName = "";
            if (view != null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    transitionName = view.getTransitionName();
                }
            }

            Intent intent = new Intent(this.getActivity(), PreviewActivity.class);
            intent.putExtra("basep", param);
            this.presenter.startActivityForResult(intent, 2730);
        }
    }

    protected void onItemReopened(int pos, ImgEntity item, ImageView view, Object imagePath) {
        this.checkNetworkAndOpen(item, view, imagePath);
    }

    /**
     * Plays the frame's 500 ms enter animation from CurrentImage, then resets CurrentImage's
     * current image.
     */
    public void playEnterAnimation(ImageView imageView, FrameLayout frameLayout) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(CurrentImage.createEnterAnimator(frameLayout.getContext(), frameLayout, 500L));
        set.start();
        CurrentImage.getInstance().setCurrent("");
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    /**
     * True only inside MainActivity, when its launched index equals the position recorded at the
     * last open.
     */
    public boolean isSelectedPage() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).onLaunched() == position;
        }

        return false;
    }
}
