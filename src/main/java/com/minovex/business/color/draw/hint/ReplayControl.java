/*
 * Runs the end-of-coloring transition. It locks touch and hides the page controls, zooms the fill
 * image to the given scale and focus, then swaps in the finished artwork decoded from the page's
 * image file and calls onReady. FinishAbTest.isFinishPageEnabled() picks the path. When enabled,
 * the image shrinks, a framed card fades in, and onReady runs about 1.2 s later. Otherwise the
 * bitmap goes into tempImage and onReady runs on the next handler turn. readyCalled lets only one
 * of the zoom end and a 1.5 s fallback continue. stopped and a finishing activity are checked
 * before each later step. The decoded bitmap is held in a retained BitmapHolder, cached for the
 * enter transition, and released by stopReplay.
 */
package com.minovex.business.color.draw.hint;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.color.BitmapCacheHelper;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.feature.ColorFeatureGate;
import com.minovex.business.color.draw.ColorDrawViews;
import com.minovex.business.color.draw.finish.FinishAbTest;
import com.minovex.color.fill.view.gestures.GestureEvents;
import com.minovex.log.AppLog;
import com.minovex.library.base.BitmapHolder;
import com.paintitfunny.colorbynumber.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReplayControl {
    /**
     * Set by stopReplay; every deferred step checks it before touching views or calling onReady.
     */
    private boolean stopped = false;
    /**
     * Shared by the zoom-end listener and the 1.5 s timeout; whichever sets it first continues the
     * replay.
     */
    private boolean readyCalled;
    private final Activity activity;
    private final Handler handler;
    private final String pageId;
    /**
     * The value 2 selects the tall layout (a 9:16 temp image, or a card about 1.78 times as high
     * as wide); any other value selects the square one.
     */
    private final int layoutType;
    BitmapHolder cachedBitmap = null;
    private final ColorDrawViews pageViews;

    public ReplayControl(Activity activity, String pageId, int layoutType, ColorDrawViews pageViews, Handler handler) {
        this.pageViews = pageViews;
        this.activity = activity;
        this.handler = handler;
        this.pageId = pageId;
        this.layoutType = layoutType;
    }

    public void stopReplay() {
        if (cachedBitmap != null) {
            // Releases the retain taken when the bitmap was decoded; the copy placed in
            // BitmapCacheHelper is not removed here.
            cachedBitmap.release();
            cachedBitmap = null;
        }
        stopped = true;
    }

    public void startReplay(Runnable onReady, float scale, PointF focus) {
        // Clearing the listeners as well as disabling touch keeps taps from changing colors or
        // zoom state during the replay.
        pageViews.colorSelectionView.setEnableTouch(false);
        pageViews.fillColorImage.setEnableTouch(false);
        pageViews.colorSelectionView.setOnColorClickListener(null);
        pageViews.fillColorImage.setOnStateChangedListener(null);
        pageViews.zoomBackButton.setVisibility(View.GONE);
        pageViews.zoomBackButton.setOnClickListener(null);

        pageViews.fillColorImage.setEnableTouch(false);
        pageViews.colorPanel.setVisibility(View.INVISIBLE);
        pageViews.tipsView.setVisibility(View.GONE);

        pageViews.exitButton.setVisibility(View.GONE);

        pageViews.moreHintButton.setVisibility(View.GONE);
        // The percent display fades out over 200 ms instead of being hidden at once.
        pageViews.drawPercentContainer.animate().alpha(0).setDuration(200).start();
        pageViews.bgmImage.setVisibility(View.GONE);
        if (pageViews.menuView != null) {
            pageViews.menuView.setVisibility(View.GONE);
        }

        // Not interruptible, so gestures cannot cut the zoom short and skip the end callback.
        GestureEvents.GestureAction action = pageViews
                .fillColorImage
                .createZoomAction(scale, focus)
                .setInterruptible(false)
                .setListener(new GestureEvents.OnAnimEndListener() {
                    @Override
                    public void onAnimEnd() {
                        // readyCalled is set even when stopped, so the timeout path also gives up.
                        if (readyCalled) {
                            return;
                        }
                        readyCalled = true;
                        if (stopped) {
                            return;
                        }
                        // Posted rather than called inline, so the finish image is built after the
                        // zoom callback returns.
                        handler.post(() -> proceed(onReady));
                    }

                    private void proceed(Runnable onReady) {
                        showFinishImage(onReady);
                    }
                });
        // When the finish page is off, the zoom is shortened to 500 ms; otherwise the action keeps
        // its own duration.
        if (!FinishAbTest.isFinishPageEnabled()) {
            action.setDuration(500);
        }
        action.start();
        // if the anim end callback is not called, continue after 1.5s
        postReadyCheck(onReady);
    }

    private void postReadyCheck(Runnable onReady) {
        // The timer starts with the zoom, so a zoom longer than 1.5 s is overtaken by this
        // fallback.
        handler.postDelayed(() -> onReadyTimeout(onReady), 1500);
    }

    private void onReadyTimeout(Runnable onReady) {
        if (readyCalled) {
            return;
        }
        // This path has no stopped check of its own; showFinishImage performs it.
        readyCalled = true;
        Logger.warn("ReplayControl", "anim end not called after 1500ms, static invoke onReady");
        showFinishImage(onReady);
    }


    private void showReplayImage(final Runnable onReady) {
        // The pending gate action runs 1 s after this step begins, independent of the animations
        // below.
        ColorFeatureGate gate = ColorFeatureGate.getInstance(App.getInstance());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gate.isPending()) {
                    gate.execute();
                }
            }
        }, 1000);

        final FrameLayout imTempFrame = pageViews.rootLayout.findViewById(R.id.tempFrame);
        final ImageView imBgWall = pageViews.rootLayout.findViewById(R.id.tempImg2);
        final Resources res = imTempFrame.getResources();
        imTempFrame.getWidth();
        float fromScale, toScale, endScale;
        // The animation runs from 1.0 down to toScale and back up to fromScale. For the square
        // layout that is 1.0 → 0.6 → 0.8, and for layout 2 it is 1.0 → 0.55 → 0.65.
        if (layoutType != 2) {
            fromScale = 0.8f;
            toScale = 0.6f;
        } else {
            fromScale = 0.65f;
            toScale = 0.55f;
        }
        // The resting scale, used below to size the card so it matches the shrunken image.
        endScale = fromScale;
        Runnable imageRunnable = new Runnable() {
            @Override
            public void run() {
                Bitmap bitMap = BitmapFactory.decodeFile(ArtifactFiles.getImageFile(pageId).getAbsolutePath());
                cachedBitmap = new BitmapHolder(bitMap);
                cachedBitmap.retain();
                // Keyed by pageId so the enter transition of a later screen can reuse this bitmap.
                BitmapCacheHelper.put("enter_trans_bitmap_" + pageId, cachedBitmap);
                AppLog.info("processAfterAnim : imTemp setImageBitmap " + bitMap + " begin.....");
                int leftMargin, rightMargin, topMargin, bottomMargin;
                if (layoutType != 2) {
                    leftMargin = res.getDimensionPixelSize(R.dimen.s10);
                    rightMargin = res.getDimensionPixelSize(R.dimen.s10);
                    topMargin = res.getDimensionPixelSize(R.dimen.s10);
                    bottomMargin = res.getDimensionPixelSize(R.dimen.s10);
                } else {
                    leftMargin = res.getDimensionPixelSize(R.dimen.s20);
                    rightMargin = res.getDimensionPixelSize(R.dimen.s20);
                    topMargin = res.getDimensionPixelSize(R.dimen.s12);
                    bottomMargin = res.getDimensionPixelSize(R.dimen.s30);
                }
                FrameLayout.LayoutParams imParams = (FrameLayout.LayoutParams) imBgWall.getLayoutParams();
                imParams.topMargin = topMargin;
                imParams.bottomMargin = bottomMargin;
                imParams.leftMargin = leftMargin;
                imParams.rightMargin = rightMargin;
                imBgWall.setLayoutParams(imParams);

                if (layoutType == 2) {
                    ConstraintLayout.LayoutParams imLayoutParams = (ConstraintLayout.LayoutParams) imTempFrame.getLayoutParams();
                    // The card width is the frame width times the resting scale plus the side
                    // margins. For example, with a 1000 px frame and scale 0.65, the image is 650
                    // px wide and about 1156 px tall (650 × 1.7786666), plus the top margin and
                    // half the bottom margin.
                    imLayoutParams.width = (int) (imTempFrame.getWidth() * endScale + leftMargin + rightMargin);
                    imLayoutParams.height = (int) (imTempFrame.getWidth() * endScale * 1.7786666f + topMargin + bottomMargin / 2.0f);
                    imLayoutParams.startToStart = 0;
                    imLayoutParams.endToEnd = 0;
                    // Half the top margin goes in as padding so the image sits lower inside the
                    // wallpaper background.
                    imTempFrame.setPadding(0, topMargin / 2, 0, 0);
                    imTempFrame.setLayoutParams(imLayoutParams);
                    imTempFrame.setBackgroundResource(R.drawable.colorfinish_bg_wallpaper);
                } else {
                    ConstraintLayout.LayoutParams imLayoutParams = (ConstraintLayout.LayoutParams) imTempFrame.getLayoutParams();
                    imBgWall.setScaleType(ImageView.ScaleType.FIT_XY);
                    // A 1:1 ratio makes the card height follow its width, so only the width is
                    // computed.
                    imLayoutParams.dimensionRatio = "1:1";
                    imLayoutParams.width = (int) (imTempFrame.getWidth() * endScale + leftMargin + rightMargin);
                    imLayoutParams.startToStart = 0;
                    imLayoutParams.endToEnd = 0;
                    imTempFrame.setLayoutParams(imLayoutParams);
                    imTempFrame.setBackgroundResource(R.drawable.bg_cardview_square);
                }
                imBgWall.setImageBitmap(bitMap);
                AppLog.info("processAfterAnim : imTemp setImageBitmap " + bitMap + " ok!");
                imTempFrame.setVisibility(View.VISIBLE);
                CurrentImage.createShowAnimator(imTempFrame.getContext(), imTempFrame, 1000).start();
                // The fill image is hidden only after the card is visible, so the screen never
                // shows neither.
                pageViews.fillColorImage.setVisibility(View.GONE);
                // onReady runs 1.2 s after the 1 s show animation starts, and only if the replay
                // is still active then.
                handler.postDelayed(() -> runIfActive(onReady), 1200);
            }

            private void runIfActive(Runnable onReady) {
                if (stopped || activity.isFinishing()) {
                    return;
                }
                onReady.run();
            }
        };
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            pageViews.fillColorImage.buildLayer();
        }
        final ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, toScale, fromScale);
        scaleAnim.setDuration(800);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float animVal = (float) animation.getAnimatedValue();
                pageViews.fillColorImage.setScaleX(animVal);
                pageViews.fillColorImage.setScaleY(animVal);
            }
        });
        // Shared with the 1.8 s fallback below so that imageRunnable runs exactly once.
        final AtomicBoolean finished = new AtomicBoolean(false);

        scaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself, so it acts on the first end event only.
                animation.removeListener(this);
                if (stopped || activity.isFinishing()) {
                    return;
                }
                if (finished.get()) {
                    return;
                }
                finished.set(true);
                imageRunnable.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleAnim.start();
        // Fallback in case the 800 ms scale animation never reports its end; it runs the card step
        // at 1.8 s unless the animation already did.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished.get()) {
                    if (stopped || activity.isFinishing()) {
                        return;
                    }
                    finished.set(true);
                    imageRunnable.run();
                }
            }
        }, 1800);
    }

    private void showFinishImage(Runnable onReady) {
        if (stopped || activity.isFinishing()) {
            return;
        }
        // With the finish page enabled, the framed-card path takes over and this method does
        // nothing further.
        if (FinishAbTest.isFinishPageEnabled()) {
            showReplayImage(onReady);
            return;
        }
        Bitmap bitMap = BitmapFactory.decodeFile(ArtifactFiles.getImageFile(pageId).getAbsolutePath());
        cachedBitmap = new BitmapHolder(bitMap);
        cachedBitmap.retain();
        BitmapCacheHelper.put("enter_trans_bitmap_" + pageId, cachedBitmap);
        AppLog.info("processAfterAnim : imTemp setImageBitmap " + bitMap + " begin.....");

        if (layoutType == 2) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) pageViews.tempImage.getLayoutParams();
            // Layout 2 constrains the temp image to 9:16; other layouts stretch the bitmap to fill
            // the view.
            lp.dimensionRatio = "9:16";
            pageViews.tempImage.setLayoutParams(lp);
        } else {
            pageViews.tempImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        pageViews.tempImage.setImageBitmap(bitMap);
        AppLog.info("processAfterAnim : imTemp setImageBitmap " + bitMap + " ok!");
        pageViews.tempImage.setVisibility(View.VISIBLE);
        // Posted so that tempImage is already visible before notifyReady hides the fill image.
        handler.post(() -> notifyReady(onReady));
    }

    private void notifyReady(Runnable onReady) {
        if (stopped || activity.isFinishing()) {
            return;
        }
        pageViews.fillColorImage.setVisibility(View.GONE);
        onReady.run();
    }

}
