/*
 * Shows the end-of-coloring dialog for one picture. It extends the replay dialog, which loads and
 * replays the painted picture, and adds one centre button plus one to three bottom buttons whose
 * set depends on the dialog type. onCreate binds the views, sizes the layout for quote mode and
 * builds the buttons. It then starts the image load, an optional Lottie overlay and, in quote
 * mode, a typed-out quote. Each button carries an operation tag that onOperation turns into a call
 * on the recorder listener, a confirm dialog or the quotes dialog, reporting analytics split by
 * whether the type is saveable. Replay callbacks toggle the Lottie view, and releaseResources
 * cancels the loading, sharing and typing work.
 */
package com.minovex.business.color.draw.dialog;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.analyze.ActionAnalytics;
import com.minovex.analyze.ColorEventLogger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.record.ArtifactRecorder;
import com.minovex.business.color.draw.finish.QuotesDialog;
import com.minovex.business.color.draw.hint.ImageSaver;
import com.minovex.business.color.draw.lottie.CompositionLoadTask;
import com.minovex.common.share.ImageShareTask;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.BottomConfirmDialog;
import com.minovex.ui.widget.PrintTextView;
import com.minovex.ui.widget.QuoteTyper;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class ContinueDialog extends ImageReplayDialog {

    private TextView centerText;
    private ViewStub bottomStub;
    private View progressBar;
    /**
     * Cancelled in releaseResources; shareBitmap also reads its status to refuse a second render
     * while one is running.
     */
    private ImageShareTask shareTask;
    @SuppressWarnings("FieldCanBeLocal")
    private LottieAnimationView lottieView;
    private CompositionLoadTask imageLoadTask;
    private ArtifactRecorder actionListener;
    /**
     * Set once the replay has finished; applyLottie reads it so a composition that arrives after
     * that point is shown at once.
     */
    private boolean animating;
    private View rootContainer;
    private View cardContainer;
    private PrintTextView typewriterView;

    private String quoteText;
    private QuoteTyper typewriter;
    /**
     * Built lazily by getFinishDialog and reused for both share and download.
     */
    private QuotesDialog finishDialog;
    private ImageView headImage;
    private ViewGroup quotesContainer;
    /**
     * Picks the button set in setupButtons and whether the dialog counts as saveable; setupButtons
     * accepts only the values 1 to 6.
     */
    private int type;
    private String analyticsId;
    private boolean animationDone;

    // region constructor
    //====================================================================================
    public ContinueDialog() {
    }
    //====================================================================================
    // endregion


    static final int DIALOG_TYPE_OLD_3 = 1;

    /*
        not include "save" action
     */
    static final int DIALOG_TYPE_OLD_2 = 2;

    /**
     * Types 1, 3 and 5 are the saveable ones, the only ones offering share and download.
     */
    static final int DIALOG_TYPE_NEW_2 = 3;

    /*
        it always has {@code continue} button
     */
    static final int DIALOG_TYPE_NEW_1 = 4;

    static final int DIALOG_TYPE_OLD_2_CONTINUE = 5;

    /*
        it not save
     */
    static final int DIALOG_TYPE_NEW_1_CONTINUE = 6;

    // button operation tags
    private static final int BTN_RESTART = 1;
    private static final int BTN_DOWNLOAD = 2;
    private static final int BTN_DELETE = 3;
    private static final int BTN_SHARE = 4;
    /**
     * These tags go to getButtonRes and onOperation, and both throw on any other value.
     */
    private static final int BTN_CONTINUE = 5;


    /**
     * Folds four flags into a mode from 1 to 8 that getModeName turns into a label. Odd results
     * are saved pictures and even ones unsaved. enableQuote is checked first, so 1 and 2 ignore
     * the daily flags; 5 and 6 are old daily, 7 and 8 new daily, 3 and 4 the rest. For example,
     * saved, no quote, daily and not new daily gives 5, named "daily".
     */
    public static int resolveMode(boolean isSaved, boolean enableQuote, boolean isDaily, boolean isNewDaily) {
        if (isSaved) {
            return enableQuote ? 1 : isDaily ? (isNewDaily ? 7 : 5) : 3;
        } else {
            return enableQuote ? 2 : isDaily ? (isNewDaily ? 8 : 6) : 4;
        }
    }

    // region base class
    //====================================================================================

    @Override
    public void show() {
        super.show();

        // Saveable types report as a finished picture, the others as a colored one.
        if (isSaveableType()) {
            PbnAnalyze.DialogsContainer.FinishPicDialogTracker.showFinishPic(analyticsId);
        } else {
            PbnAnalyze.DialogsContainer.ColoredPicDialogTracker.showColoredPic(analyticsId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_img_continue);

        centerText = findViewById(R.id.tv_center);
        bottomStub = findViewById(R.id.stub_bottom);
        progressBar = findViewById(R.id.progressBar);
        lottieView = findViewById(R.id.lottieView);
        rootContainer = findViewById(R.id.container_root);
        cardContainer = findViewById(R.id.card_container);
        typewriterView = findViewById(R.id.printTextView);
        headImage = findViewById(R.id.iv_head);
        quotesContainer = findViewById(R.id.container_quotes);

        ViewStub imageViewStub = findViewById(R.id.viewStub);
        // The picture area goes to the parent, which later inflates either a fill view or a plain
        // image into it.
        setBottomStub(imageViewStub);

        View closeContainer = findViewById(R.id.frame_close);
        ImageView closeIcon = findViewById(R.id.iv_close);
        closeContainer.setOnClickListener(this::onCloseClick);
        closeContainer.setOnTouchListener(new TouchFeedbackListener(closeIcon));

        // Runs before setupButtons and the loads, so the sizes for mode 2 are in place from the
        // start.
        adjustQuoteLayout();

        setupButtons();

        // Cleared before any loading starts, so a Lottie result that comes back before the replay
        // ends stays hidden.
        animating = false;

        // The region load runs in the background; its result arrives later through the handler and
        // decides between a replay and a static image.
        loadImageData();
        loadLottie();
        startQuoteTyping();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void adjustQuoteLayout() {
        ViewGroup.LayoutParams containerParams = rootContainer.getLayoutParams();
        ViewGroup.LayoutParams cardParams = cardContainer.getLayoutParams();
        // Mode 2 (unsaved, quotes enabled) gets fixed root and card sizes from dimension
        // resources; other modes keep the layout's own sizes, and null layout params are left
        // untouched.
        if (mode == 2) {
            if (containerParams != null) {
                containerParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.s196);
                containerParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.s329);
                rootContainer.setLayoutParams(containerParams);
            }
            if (cardParams != null) {
                cardParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.s170);
                cardParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.s303);
                cardContainer.setLayoutParams(cardParams);
            }
        }
    }

    private void loadLottie() {
        // The overlay is only tried when CompositionLoadTask.isLoadable accepts this image id;
        // singleClick passes whether the type is saveable.
        boolean enableLottie = CompositionLoadTask.isLoadable(imageId);
        if (enableLottie) {
            boolean singleClick = isSaveableType();
            imageLoadTask = new CompositionLoadTask(imageId, result -> applyLottie(result), singleClick);
            imageLoadTask.executeOnExecutor(CompositionLoadTask.EXECUTOR);
        }
    }

    private void applyLottie(CompositionLoadTask.CompositionResult result) {
        // A null result hides the view. Otherwise the animation loops forever but stays hidden
        // until the replay has finished, and onReplayDone shows it at that point.
        if (result != null) {
            if (animating) {
                lottieView.setVisibility(View.VISIBLE);
            } else {
                lottieView.setVisibility(View.GONE);
            }
            lottieView.setRepeatCount(ValueAnimator.INFINITE);
            lottieView.setImageAssetDelegate(result.imageDelegate);
            lottieView.setComposition(result.composition);
            lottieView.playAnimation();
        } else {
            lottieView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onReplayDone() {
        super.onReplayDone();
        animating = true;
        animationDone = false;
        // The overlay is visible only after the replay ends, and onReplayStart hides it again.
        lottieView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReplayStart() {
        super.onReplayStart();
        animating = false;
        animationDone = true;
        lottieView.setVisibility(View.GONE);
    }

    @Override
    protected void onImageReady() {
        // Called by the parent when the static image or fill view is ready, which ends the
        // spinner.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void releaseResources() {
        // Reached from the parent's dismiss. Each task is null-checked because it exists only if
        // its feature was started.
        super.releaseResources();
        lottieView.setImageDrawable(null);
        if (imageLoadTask != null) {
            imageLoadTask.cancel(true);
        }
        if (shareTask != null) {
            shareTask.cancel(true);
        }
        if (typewriter != null) {
            typewriter.stop();
        }
    }

    // endregion


    private void setupButtons() {
        // Type 1 gives share plus restart, download and delete; type 2 gives continue plus restart
        // and delete; types 3 and 5 give share plus restart and download; types 4 and 6 give
        // continue plus restart. Any other type throws. Each branch inflates the same ViewStub,
        // which can be inflated only once, so this must run a single time.
        if (type == DIALOG_TYPE_OLD_3) {
            setupButton(BTN_SHARE);
            setupBottomThree(new int[] {BTN_RESTART, BTN_DOWNLOAD, BTN_DELETE});
        } else if (type == DIALOG_TYPE_OLD_2) {
            setupButton(BTN_CONTINUE);
            setupBottomTwo(new int[] {BTN_RESTART, BTN_DELETE});
        } else if (type == DIALOG_TYPE_NEW_2 || type == DIALOG_TYPE_OLD_2_CONTINUE) {
            setupButton(BTN_SHARE);
            setupBottomTwo(new int[] {BTN_RESTART, BTN_DOWNLOAD});
        } else if (type == DIALOG_TYPE_NEW_1 || type == DIALOG_TYPE_NEW_1_CONTINUE) {
            setupButton(BTN_CONTINUE);
            setupBottomOne(BTN_RESTART);
        } else {
            throw new RuntimeException("Unknown type " + type);
        }
    }

    private void setupButton(int operation) {
        // Only the label at index 1 is used for the centre text, so share and continue need no
        // icon.
        int[] res = getButtonRes(operation);
        centerText.setText(res[1]);
        centerText.setOnClickListener(new ButtonClickListener(operation));
    }

    private void startQuoteTyping() {
        // Quote mode needs a non-empty quote, mode 1 and a saveable type.
        if (!isQuoteMode()) {
            return;
        }
        // The cast requires the root's parent to be a LinearLayout; any other parent throws a
        // ClassCastException here.
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) rootContainer.getLayoutParams();
        containerParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.s305);
        rootContainer.setLayoutParams(containerParams);
        // Cleared before typing starts. The typer is kept in a field so releaseResources can stop
        // it.
        typewriterView.setText("");
        typewriter = new QuoteTyper();
        typewriter.start(typewriterView, quoteText, headImage, quotesContainer, getContext());
    }


    /**
     * operations must hold at least three tags; slot i binds to bottom_i, ic_bottom_i and
     * tv_bottom_i in the inflated layout.
     */
    private void setupBottomThree(int[] operations) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_3);
        View includeView = bottomStub.inflate();
        bindButton(includeView, operations[0], R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
        bindButton(includeView, operations[1], R.id.bottom_1, R.id.ic_bottom_1, R.id.tv_bottom_1);
        bindButton(includeView, operations[2], R.id.bottom_2, R.id.ic_bottom_2, R.id.tv_bottom_2);
    }

    private void setupBottomTwo(int[] operations) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_2);
        View includeView = bottomStub.inflate();
        bindButton(includeView, operations[0], R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
        bindButton(includeView, operations[1], R.id.bottom_1, R.id.ic_bottom_1, R.id.tv_bottom_1);
    }

    private void setupBottomOne(int operation) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_1);
        View includeView = bottomStub.inflate();
        bindButton(includeView, operation, R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
    }

    /**
     * Gets the icon and label from getButtonRes. The click goes on the whole button view while the
     * icon is passed to the touch feedback listener.
     */
    private void bindButton(View view, int operation, int bottomId, int iconId, int textId) {
        int[] res = getButtonRes(operation);
        View button = view.findViewById(bottomId);
        button.setOnClickListener(new ButtonClickListener(operation));

        ImageView icon = view.findViewById(iconId);
        icon.setImageResource(res[0]);

        TextView text = view.findViewById(textId);
        text.setText(res[1]);

        button.setOnTouchListener(new TouchFeedbackListener(icon));
    }

    /**
     * True for types 1, 3 and 5. It also chooses finished-picture over colored-picture analytics
     * and is required for quote mode.
     */
    private boolean isSaveableType() {
        return type == DIALOG_TYPE_NEW_2 || type == DIALOG_TYPE_OLD_3 || type == DIALOG_TYPE_OLD_2_CONTINUE;
    }

    // region operation
    //====================================================================================

    private void onOperation(int operation) {
        // Each case runs the action first and then reports it. Share and download always report as
        // finished-picture events, matching that only saveable types show them.
        switch (operation) {
            case BTN_CONTINUE:
                continueImage();
                break;
            case BTN_RESTART:
                restart();

                if (isSaveableType()) {
                    PbnAnalyze.DialogsContainer.FinishPicDialogTracker.restartFinishPic(analyticsId);
                } else {
                    PbnAnalyze.DialogsContainer.ColoredPicDialogTracker.restartColoredPic(analyticsId);
                }
                break;
            case BTN_SHARE:
                share();

                PbnAnalyze.DialogsContainer.FinishPicDialogTracker.shareFinishPic(analyticsId);
                ActionAnalytics.share.report();
                break;
            case BTN_DOWNLOAD:
                download();

                PbnAnalyze.DialogsContainer.FinishPicDialogTracker.downloadFinishPic(analyticsId);
                ActionAnalytics.download.report();
                break;
            case BTN_DELETE:
                delete();

                if (isSaveableType()) {
                    PbnAnalyze.DialogsContainer.FinishPicDialogTracker.deleteFinishPic(analyticsId);
                } else {
                    PbnAnalyze.DialogsContainer.ColoredPicDialogTracker.deleteColoredPic(analyticsId);
                }
                break;
            default:
                throw new RuntimeException("unknown operation tag" + operation);
        }
    }

    private void restart() {
        // The actual restart happens only after confirmation, through onRetryClick.
        BottomConfirmDialog restartDialog = BottomConfirmDialog.createRestartDialog(activity, isSaveableType(), analyticsId, this::onRetryClick);
        restartDialog.show();
    }

    private void share() {
        // In quote mode the quotes dialog opens with 1 for share (download passes 2), and the user
        // picks the plain or the quote image there. Otherwise the plain picture is shared
        // directly.
        if (isQuoteMode()) {
            getFinishDialog().showFor(1);
            PbnAnalyze.QuotesDialogs.ShareQuotesDialogTracker.showFrom("finish_dlg");
        } else {
            actionListener.shareArtifact(activity, imageId);
            ColorEventLogger.logShare(imageId, false);
        }
    }


    private void delete() {
        // Deletion runs only after confirmation, through onFinishClick.
        BottomConfirmDialog deleteDialog = BottomConfirmDialog.createDeleteDialog(activity, analyticsId, this::onFinishClick);
        deleteDialog.show();
    }

    private void download() {
        if (isQuoteMode()) {
            getFinishDialog().showFor(2);
            PbnAnalyze.QuotesDialogs.DownloadQuotesDialogTracker.showFrom("finish_dlg");
        } else {
            actionListener.downloadArtifact(imageId);
            ColorEventLogger.logDownload(imageId, false);
        }
    }

    private void continueImage() {
        // The dismiss listener is cleared first, so closing the dialog for this action does not
        // also run the dismiss handling attached by its owner. The recorder then continues the
        // picture from the stored source.
        setOnDismissListener(null);
        dismiss();
        actionListener.continueArtifact(imageId, source);

        PbnAnalyze.DialogsContainer.ColoredPicDialogTracker.continueColoredPic(analyticsId);
    }

    private void onRetryClick(View view) {
        // Same pattern as continueImage: the dismiss listener is dropped first, then the restart
        // request goes to the recorder.
        setOnDismissListener(null);
        dismiss();
        actionListener.restartArtifact(imageId, source);
    }

    private void onFinishClick(View view) {
        setOnDismissListener(null);
        dismiss();
        actionListener.deleteArtifact(imageId, isDaily);
    }

    // endregion


    //====================================================================================
    // region sharing
    private QuotesDialog getFinishDialog() {
        // Created once and reused. Either choice dismisses the quotes dialog at once, even while
        // the quote bitmap is still being rendered.
        if (finishDialog == null) {
            finishDialog = new QuotesDialog(activity);
            finishDialog.setListener(new QuotesDialog.QuotesListener() {
                @Override
                public void onDownload(boolean useQuotesImage) {
                    if (useQuotesImage) {
                        // The quote image is rendered by shareBitmap and saved with no name
                        // suffix. The log flag is true only for the quote variant.
                        shareBitmap(bitmap -> saveNormalBitmap(bitmap));
                        ColorEventLogger.logDownload(imageId, true);
                    } else {
                        actionListener.downloadArtifact(imageId);
                        ColorEventLogger.logDownload(imageId, false);
                    }
                    finishDialog.dismiss();
                }

                private void saveNormalBitmap(Bitmap bitmap) {
                    ImageSaver.saveBitmap(activity, cardContainer, bitmap, imageId);
                }

                @Override
                public void onShare(boolean useQuotesImage) {
                    if (useQuotesImage) {
                        shareBitmap(bitmap -> saveQuotesBitmap(bitmap));
                        ColorEventLogger.logShare(imageId, true);
                    } else {
                        actionListener.shareArtifact(activity, imageId);
                        ColorEventLogger.logShare(imageId, false);
                    }
                    finishDialog.dismiss();
                }

                private void saveQuotesBitmap(Bitmap bitmap) {
                    // The share path saves with the suffix "q" plus whole seconds since the epoch.
                    // For example, 1,234,567 ms gives "q1234", so saves in different seconds get
                    // different suffixes.
                    ImageSaver.saveBitmap(activity, cardContainer, bitmap, imageId,
                            "q" + (System.currentTimeMillis() / 1000));
                }
            });
        }

        return finishDialog;
    }


    private void shareBitmap(Consumer<Bitmap> consumer) {
        // A request made while a render is still running is refused with a loading toast instead
        // of being queued.
        if (shareTask != null && shareTask.getStatus() == AsyncTask.Status.RUNNING) {
            ToastUtils.showToastRes(R.string.pbn_placement_loading);
            return;
        }

        ImageShareTask.ShareParams params = new ImageShareTask.ShareParams();
        params.imageId = imageId;
        params.quote = quoteText;
        params.quoteEnabled = true;

        // An empty quote ends here with a failure toast. On success the quote is replaced by
        // itself in straight double quotes, so Be kind becomes "Be kind".
        if (TextUtils.isEmpty(quoteText)) {
            ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
            return;
        }
        params.quote = "\"" + quoteText + "\"";
        params.daily = isDaily;
        shareTask = new ImageShareTask(params, bitmap -> deliverBitmap(consumer, bitmap));
        // Renders on the shared thread pool; the bitmap comes back through deliverBitmap.
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void deliverBitmap(Consumer<Bitmap> consumer, Bitmap bitmap) {
        // A null bitmap means rendering failed, so a failure toast shows and the consumer is not
        // called.
        if (bitmap == null) {
            ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
            return;
        }
        consumer.accept(bitmap);
    }

    private boolean isQuoteMode() {
        // All three conditions must hold. Mode 1 is the saved-with-quotes mode from resolveMode.
        return !TextUtils.isEmpty(quoteText) && mode == 1 && isSaveableType();
    }

    private static int[] getButtonRes(int operation) {
        // Returns {drawable, string}. Share and continue carry 0 as the drawable because they only
        // appear as the centre text, and unknown tags throw.
        if (operation == BTN_RESTART) {
            return new int[] {R.drawable.ic_restart_new, R.string.pbn_common_btn_restart};
        } else if (operation == BTN_DOWNLOAD) {
            return new int[] {R.drawable.ic_download_new, R.string.pbn_common_btn_download};
        } else if (operation == BTN_DELETE) {
            return new int[] {R.drawable.ic_del_new, R.string.pbn_common_btn_delete};
        } else if (operation == BTN_SHARE) {
            return new int[] {0, R.string.pbn_common_btn_share};
        } else if (operation == BTN_CONTINUE) {
            return new int[] {0, R.string.pbn_common_btn_continue};
        } else {
            throw new RuntimeException("getResByTag");
        }
    }

    // endregion

    private class ButtonClickListener implements View.OnClickListener {

        private final int operation;

        /**
         * Holds one tag, so each button's click routes into onOperation with its own action.
         */
        ButtonClickListener(int operation) {
            this.operation = operation;
        }

        @Override
        public void onClick(View v) {
            onOperation(operation);
        }
    }

    public static String getModeName(int mode) {
        // Groups resolveMode's results in pairs, one saved and one unsaved, that share a name. For
        // example, 7 and 8 both give "new_daily", and values outside 1 to 8 give "unknown".
        switch (mode) {
            case 1:
            case 2:
                return "my_work";
            case 3:
            case 4:
                return "library";
            case 5:
            case 6:
                return "daily";
            case 7:
            case 8:
                return "new_daily";
            default:
                return "unknown";
        }
    }
}
