/*
 * Shows a pack's summary screen. It loads two background images off the main path and zips them,
 * so nothing appears until both are ready. It then reveals the layout, slides the envelope frame
 * up from the bottom edge, prints the summary text and fades in the back and share buttons. Back
 * navigation is off from the moment the images arrive until the buttons start to fade in. Input
 * comes from the static fields of ActivitiesRuntime: the summary text, the two background URLs and
 * the pack id.
 */
package com.minovex.business.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.share.ShareUtils;
import com.minovex.databinding.GifProgressDialogBinding;
import com.minovex.library.base.DisplayUtils;
import com.minovex.net.retrofit.RxTransformers;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class ActivitiesSummaryActivity extends BaseActivity {
    private GifProgressDialogBinding binding;
    /**
     * Starts true so back works while images load. onImagesLoaded sets it false and
     * playFadeInButtons sets it true again.
     */
    private boolean backEnabled = true;

    public static void start(Context context) {
        // Nothing is launched when ActivitiesRuntime.summary is null or empty.
        if (TextUtils.isEmpty(ActivitiesRuntime.summary)) {
            return;
        }
        Intent intent = new Intent(context, ActivitiesSummaryActivity.class);
        // A context that is not an Activity has no task to start into, so the new-task flag is
        // required there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The slide-up transition is applied only for an Activity caller, and it pairs with the
        // slide-down played in onBackPressed.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.anim_activity_enter_bottom_to_top,
                    R.anim.anim_activity_stay
            );
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_activities_summary);
        loadImages();
        PbnAnalyze.activityNoteTracker.showNote(ActivitiesRuntime.activitiesId);
    }


    @Override
    public void onBackPressed() {
        // During the entrance sequence back presses are swallowed, so neither the finish nor the
        // exit transition happens.
        if (backEnabled) {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_activity_stay, R.anim.anim_activity_exit_top_to_bottom);
        }
    }

    private void loadImages() {
        binding.progressBar.setVisibility(View.VISIBLE);
        // zip emits one pair only after both loads emit. The content-area image comes first and
        // the envelope image second, which matches pair.first and pair.second in onImagesLoaded.
        disposables.add(
                Observable.zip(loadDrawableObservable(ActivitiesRuntime.bottomBG, R.drawable.ic_summary_content_bg),
                        loadDrawableObservable(ActivitiesRuntime.topBG, R.drawable.ic_summary_envelope_bg),
                        Pair::new
                )
                        .compose(RxTransformers.schedulers())
                        .subscribe(pair -> onImagesLoaded(pair))
        );
    }

    private void onImagesLoaded(Pair<Drawable, Drawable> pair) throws Exception {
        backEnabled = false;
        binding.rightBg.setImageDrawable(pair.first);
        binding.frameClose.setBackground(pair.second);
        showContent();
    }

    private Observable<Drawable> loadDrawableObservable(String url, int defaultRes) {
        // Observable.create defers fetchDrawable until subscription, so the blocking Glide get
        // runs on the thread the subscription happens on.
        return Observable.create(e -> fetchDrawable(url, defaultRes, e));
    }

    /**
     * Each load emits exactly one drawable and then completes: the loaded image, or the bundled
     * default if future.get throws. Because of this a failed URL cannot make the zip fail.
     */
    private void fetchDrawable(String url, int defaultRes, ObservableEmitter<Drawable> emitter) throws Exception {
        com.bumptech.glide.request.FutureTarget<Drawable> future = ImageLoader.with(ActivitiesSummaryActivity.this)
                .asDrawable()
                .load(url).diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(defaultRes)
                .submit();
        try {
            Drawable drawable = future.get();
            emitter.onNext(drawable);
        } catch (Exception ex) {
            emitter.onNext(this.getResources().getDrawable(defaultRes));
        }
        emitter.onComplete();
    }

    private void showContent() {
        binding.progressBar.setVisibility(View.GONE);
        binding.rootLayout.setVisibility(View.VISIBLE);
        binding.tipText.setPrintStyle(ActivitiesRuntime.summary);
        // The entrance animation needs frameClose's on-screen position, which is only valid after
        // layout. The listener therefore waits for a global layout and unregisters itself so the
        // animation plays once.
        binding.frameContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                playEntranceAnimation();
                binding.frameContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        binding.leftBg.setOnClickListener(this::onBackClicked);
        binding.titleText.setOnClickListener(this::onShareClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onShareClicked(View view) {
        share();
    }

    private void playEntranceAnimation() {
        int displayHeight = DisplayUtils.getScreenHeight(this);
        int[] locations = new int[2];
        binding.frameClose.getLocationOnScreen(locations);

        // Example: screen height 2000 and frameClose top at 600 give delta 1400. The frame starts
        // 1400px lower, at the bottom edge, and decelerates to its laid-out place over 1000ms.
        int delta = displayHeight - locations[1];
        binding.frameClose.setTranslationY(delta);
        binding.frameClose.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.frameClose, View.TRANSLATION_Y, delta, 0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Text printing starts only after the slide ends, and its end in turn starts the
                // button fade.
                binding.tipText.setOnPrintEndListener(this::onPrintEnd);
                binding.tipText.startPrint();
            }

            private void onPrintEnd() {
                playFadeInButtons();
            }
        });
        animator.start();
    }

    private void playFadeInButtons() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(createFadeInAnimator(binding.leftBg))
                .with(createFadeInAnimator(binding.titleText));
        animatorSet.start();

        // Back is re-enabled as soon as the fades start, not when they finish.
        backEnabled = true;
    }

    private ObjectAnimator createFadeInAnimator(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is zeroed before the view becomes visible so it does not flash fully
                // opaque before the first frame.
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
        });
        return objectAnimator;
    }

    private long lastShareClickTime = 0;
    private void share() {
        long now = System.currentTimeMillis();
        // Debounce example: shares at 5000ms, then a click at 5600 is ignored (600 < 1000) and a
        // click at 6100 shares again. The starting value 0 lets the first click through.
        if (now - lastShareClickTime < 1000) {
            return;
        }
        lastShareClickTime = now;
        ShareUtils.shareView(binding.rootLayout);
        PbnAnalyze.activityNoteTracker.clickShareNote(ActivitiesRuntime.activitiesId);
    }
}
