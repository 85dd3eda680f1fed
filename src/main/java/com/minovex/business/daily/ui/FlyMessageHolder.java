/*
 * Shows a daily image as a sealed message that plays a flying Lottie loop, and can later "open" it
 * with a one-shot GIF followed by an animation that grows the image container to full size.
 * bindData fills the date and picks the sealed state for non-last items or the shown state for the
 * last item. setLoaded then starts the fly loop, shows the image, or shows a failure icon.
 * cancelLoading loads the opening GIF, sets the start pose and posts a FlyAnimator 100 ms later.
 * It returns a Cancellable, also kept for startGif, that snaps every view to its final values.
 * While the animation runs, the open and cover views are moved in the root layout's child order so
 * they draw beneath the image container.
 */
package com.minovex.business.daily.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.daily.feed.DailyImageHolder;
import com.minovex.business.daily.feed.DailyImageWrapper;
import com.minovex.business.daily.feed.DateGrouping;
import com.minovex.business.daily.vmutitype.util.DailyViewUtils;
import com.minovex.common.share.Cancellable;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.library.base.TimeUtils;
import com.minovex.shimmer.Shimmer;
import com.minovex.shimmer.ShimmerFrameLayout;
import com.paintitfunny.colorbynumber.R;

/**
 * The holder depends on the layout containing the views looked up below. Except for the shimmer
 * and the time stub, they are used without null checks.
 */
public class FlyMessageHolder extends DailyImageHolder {
    /**
     * scaleStart and alphaStart are applied both in the GIF ready callback and as FlyAnimator's
     * first keyframes, so the pose does not jump when the animator starts after its 100 ms delay.
     */
    private final float scaleStart;
    private final float scaleMid;
    private final float alphaStart;
    private final View coverView;
    private final ImageView openImage;
    private final LottieAnimationView flyLottie;
    private final ViewGroup messageContainer;
    public final ViewGroup imageContainer;
    private final View openMsgBack;
    private View hideImageView;
    private View contentTimeView;
    private TextView timeText;
    private final View todayView;
    private final TextView quotesDateText;
    private final ShimmerFrameLayout lightShimmer;
    private Cancellable cancelable;
    private final ViewGroup rootLayout;
    public final float flyDuration = 1000f;
    private final View flagContainer;
    private String dateString;
    /**
     * The vertical offsets are pixel values from dimension resources. Each holder stores them once
     * and reuses them for every bind.
     */
    private float flyStartOffset;
    private float flyEndOffset;
    /**
     * Starts true. FlyAnimator sets it back to true on cancel and at the end of its set.
     * reportVisibility can overwrite it from outside, and updateVisibility only reads it.
     */
    private boolean animationDone = true;
    private final boolean largeLayout;
    private ViewGroup quotesLayout;
    private TextView quotesText;
    public FlyMessageHolder(View v, int itemType, Animation selectedAnimation, Rect viewBounds, boolean largeDailyLayout) {
        super(v, itemType, selectedAnimation, viewBounds);
        scaleStart = 0.2f;
        scaleMid = 0.4f;
        alphaStart = 0.2f;
        flyStartOffset = App.getInstance().getResources().getDimensionPixelSize(R.dimen.s18);
        // The end offset is negative, so the container first rises above its resting place and
        // then settles back to 0.
        flyEndOffset = -App.getInstance().getResources().getDimensionPixelSize(R.dimen.s78);

        rootLayout = v.findViewById(R.id.rootView);
        hideImageView = v.findViewById(R.id.ivImageHide);
        flyLottie = v.findViewById(R.id.lottie_fly);
        messageContainer = v.findViewById(R.id.container_message);
        coverView = v.findViewById(R.id.v_cover);
        openImage = v.findViewById(R.id.v_open);
        openMsgBack = v.findViewById(R.id.iv_open_msg_back);
        imageContainer = v.findViewById(R.id.container_iv);
        quotesLayout = v.findViewById(R.id.rll_quotes);
        quotesText = v.findViewById(R.id.quotesTextView);
        quotesDateText = v.findViewById(R.id.tvQuotesDate);
        todayView = v.findViewById(R.id.v_today);
        lightShimmer = v.findViewById(R.id.imgv_light);
        flagContainer = v.findViewById(R.id.containerFlag);
        // Some layouts have no shimmer view, so it is checked for null here and in stopShimmer.
        if (lightShimmer != null) {
            lightShimmer.setShimmer(new Shimmer.ColorHighlightBuilder()
                            .setHighlightColor(0xaaffffff)
                            .setBaseAlpha(0f)
                            .setDuration(2000L).setClipToChildren(false).setDirection(0)
                            .build());
        }
        largeLayout = largeDailyLayout;
        // Must run in the constructor because bindData, cancel and setTime use contentTimeView and
        // timeText without null checks.
        inflateContentTime(v);

        // Runs after the defaults are set, so the large layout replaces them, for example s18/-s78
        // becomes s20/-s80.
        if (largeDailyLayout) {
            flyStartOffset = App.getInstance().getResources().getDimensionPixelSize(R.dimen.s20);
            flyEndOffset = -App.getInstance().getResources().getDimensionPixelSize(R.dimen.s80);
        }
    }

    public FlyMessageHolder(View v, int itemType, Animation selectedAnimation, Rect viewBounds) {
        this(v,itemType,selectedAnimation,viewBounds,false);
    }

    public void bindData(DailyImageWrapper item) {
        if (quotesDateText != null) {
            // Both Chinese language flags get a fixed year-month-day pattern with Chinese date
            // markers; every other language uses DateGrouping's format.
            if (TextUtils.equals(App.getInstance().getResources().getString(R.string.pbn_language_flag), "zh-Hans") ||
                    TextUtils.equals(App.getInstance().getResources().getString(R.string.pbn_language_flag), "zh-Hant-TW")) {
                dateString = TimeUtils.format(item.item.timestamp, "yyyy年MM月dd日");
            } else {
                dateString = DateGrouping.formatDate(item.item);
            }
            quotesDateText.setText(dateString);
        }

        // Non-last items show the sealed state. The fly loop starts here only if the image is
        // already loaded; otherwise setLoaded starts it when loading finishes.
        if (!item.isLast) {
            hideImageView.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.INVISIBLE);
            if (isLoaded()) {
                startFlyAnimation();
            }
            openMsgBack.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            openImage.setVisibility(View.GONE);
            contentTimeView.setVisibility(View.GONE);
            flagContainer.setVisibility(View.GONE);
            // A recycled holder may still hold a running opening GIF from an earlier bind, so it
            // is stopped.
            if (openImage.getDrawable() instanceof GifDrawable) {
                ((GifDrawable)openImage.getDrawable()).stop();
            }
            // Undoes any reordering from a previous animation by putting the image container back
            // beneath the cover and open views.
            restoreImageOrder();
        } else {
            showImageState();
            if (largeLayout){
                // The countdown view appears one second after binding, which matches the length of
                // FlyAnimator's timeline.
                contentTimeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentTimeView.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
            flagContainer.setVisibility(View.VISIBLE);
        }

        // Only the last item shows the today marker.
        if (item.isLast) {
            todayView.setVisibility(View.VISIBLE);
        } else {
            todayView.setVisibility(View.GONE);
        }
    }

    public void inflateContentTime(View v) {
        // A ViewStub can be inflated only once. If the stub is not found, contentTimeView keeps
        // whatever it already held, and the next statement needs it to be non-null.
        ViewStub viewStub = v.findViewById(R.id.contentTime);
        if (viewStub != null){
            contentTimeView = viewStub.inflate();
            timeText = contentTimeView.findViewById(R.id.tv_time);
            DailyViewUtils.setTomorrowTip(contentTimeView);
        }

        contentTimeView.setVisibility(View.GONE);
    }

    private void startFlyAnimation() {
        imageContainer.setVisibility(View.INVISIBLE);
        flyLottie.setVisibility(View.VISIBLE);
        messageContainer.setVisibility(View.VISIBLE);
        // The asset is set again on every call, so each call restarts the Lottie from its asset.
        flyLottie.setAnimation("lottie_msg_fly/data.json");
        flyLottie.playAnimation();
    }

    private void showImageState() {
        imageContainer.setVisibility(View.VISIBLE);
        messageContainer.setVisibility(View.GONE);
        hideImageView.setVisibility(View.GONE);
        flyLottie.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        openImage.setVisibility(View.GONE);
    }

    @Override
    protected void updateBadge(boolean hasAchieve, boolean gem, boolean nature, boolean user, ImgEntity entity) {
        // The gem flag is always passed to the parent as false, so this holder never shows that
        // badge.
        super.updateBadge(hasAchieve,false,nature,user,entity);
    }

    @Override
    public void setLoaded(boolean loaded) {
        super.setLoaded(loaded);

        // On success, DailyConfig decides between skipping straight to the visible image and
        // running the fly loop. On failure, the container is shown with the error icon centered
        // instead of scaled.
        if (loaded) {
            if (DailyConfig.shouldSkipFlyAnimation()) {
                showImageState();
            } else {
                startFlyAnimation();
            }

        } else {
            imageContainer.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ic_img_fail);
        }
    }

    public boolean updateVisibility() {
        return animationDone;
    }

    public void reportVisibility(boolean canRun) {
        this.animationDone = canRun;
    }

    /**
     * Returns right away while Glide loads the GIF asynchronously. The visible transition only
     * begins in onResourceReady.
     */
    public Cancellable cancelLoading() {
        final FlyAnimator animator = new FlyAnimator();
        ImageLoader.withCustom(openImage.getContext())
                .asGif().priority(Priority.IMMEDIATE)
                .load(R.drawable.gif_message_open)
                .error(R.drawable.ic_img_fail)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        flyLottie.cancelAnimation();
                        flyLottie.setVisibility(View.GONE);

                        imageView.setVisibility(View.VISIBLE);
                        openMsgBack.setVisibility(View.VISIBLE);
                        coverView.setVisibility(View.VISIBLE);
                        openImage.setVisibility(View.VISIBLE);
                        imageContainer.setScaleX(scaleStart);
                        imageContainer.setTranslationY(flyStartOffset);
                        imageContainer.setScaleY(scaleStart);
                        imageContainer.setVisibility(View.VISIBLE);
                        imageView.setAlpha(alphaStart);
                        openImage.postDelayed(animator,100);
                        resource.setLoopCount(1);
                        resource.start();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide apply the error drawable. The fly loop keeps
                        // playing because nothing here stops it.
                        return false;

                    }
                })
                .into(openImage);

        // The cancelled flag makes repeated cancel calls do nothing. The views are snapped to
        // scale 1, alpha 1 and translation 0. The pending post is removed so an animator not yet
        // started cannot run later. If the set had already started, Android's cancel also fires
        // its end listener, which applies the final visibility steps.
        cancelable = new Cancellable() {
            boolean cancelled = false;
            @Override
            public void cancel() {
                if (!cancelled) {
                    imageView.clearAnimation();
                    imageContainer.clearAnimation();
                    imageContainer.setScaleX(1f);
                    imageContainer.setScaleY(1f);
                    imageView.setAlpha(1f);
                    imageContainer.setTranslationY(0);
                    animator.cancel();
                    openImage.removeCallbacks(animator);
                    if (largeLayout ){
                        contentTimeView.setVisibility(View.VISIBLE);
                    }
                    todayView.setVisibility(View.VISIBLE);
                    cancelled = true;
                }
            }
        };
        return cancelable;
    }

    @Override
    public void startGif() {
        // This does something only after cancelLoading has stored a handle; before that, startGif
        // has no effect.
        if (cancelable != null) {
            cancelable.cancel();
        }

    }

    public void setTime(int hour, int minute, int second) {
        // timeText comes from the inflated stub, so this relies on inflateContentTime having found
        // it.
        timeText.setText(DailyViewUtils.formatCountdown(hour, minute, second));
    }

    /**
     * Builds one 1000 ms timeline. From 0 to 300 ms, alpha goes from 0.2 to 0.3. From 300 to 600
     * ms, alpha goes from 0.3 to 0.8 while scale goes from 0.2 to 0.4 and translation from
     * flyStartOffset to flyEndOffset. From 600 to 1000 ms, alpha goes from 0.8 to 1 while scale
     * goes from 0.4 to 1 and translation from flyEndOffset to 0.
     */
    class FlyAnimator implements Cancellable, Runnable {

        private final AnimatorSet animatorSet;

        FlyAnimator() {
            animatorSet = new AnimatorSet();
            float alphaMid = 0.3f;
            float alphaEnd = 1f;
            float scaleIn = 1f;
            ObjectAnimator alpha3s = ObjectAnimator.ofFloat(imageView, "alpha", alphaStart, alphaMid);
            alpha3s.setDuration(300);
            ObjectAnimator alpha7s = ObjectAnimator.ofFloat(imageView, "alpha", alphaMid, alphaEnd - 0.2f);
            alpha7s.setDuration(300);
            ObjectAnimator alpha4s = ObjectAnimator.ofFloat(imageView, "alpha", alphaEnd - 0.2f, alphaEnd);
            alpha4s.setDuration(400);
            ObjectAnimator scaleX3s = ObjectAnimator.ofFloat(imageContainer, "scaleX", scaleStart, scaleMid);
            ObjectAnimator scaleY3s = ObjectAnimator.ofFloat(imageContainer, "scaleY", scaleStart, scaleMid);
            scaleX3s.setDuration(300);
            scaleY3s.setDuration(300);
            ObjectAnimator scaleX7s = ObjectAnimator.ofFloat(imageContainer, "scaleX", scaleMid, scaleIn);
            ObjectAnimator scaleY7s = ObjectAnimator.ofFloat(imageContainer, "scaleY", scaleMid, scaleIn);
            scaleX7s.setDuration(400);
            scaleY7s.setDuration(400);
            ObjectAnimator translationY3s = ObjectAnimator.ofFloat(imageContainer, "translationY", flyStartOffset, flyEndOffset);
            translationY3s.setDuration(300);
            ObjectAnimator translationY7s = ObjectAnimator.ofFloat(imageContainer, "translationY", flyEndOffset, 0);
            translationY7s.setDuration(400);

            animatorSet.play(alpha3s);
            // after() chains alpha7s behind alpha3s, and each with() starts its animator together
            // with alpha7s, not with alpha3s.
            animatorSet.play(alpha7s).after(alpha3s).with(scaleX3s).with(scaleY3s).with(translationY3s);
            animatorSet.play(alpha4s).after(alpha7s).with(scaleX7s).with(scaleY7s).with(translationY7s);
            // Set on the AnimatorSet, the linear interpolator applies to every child animator, so
            // each phase moves at a constant rate.
            animatorSet.setInterpolator(new LinearInterpolator());
            // At 300 ms, the opening GIF view is moved beneath the image container, which is
            // starting to grow.
            alpha3s.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    restoreOpenOrder();
                }
            });
            // At 600 ms, when the rise ends, the cover view is also moved beneath the container.
            translationY3s.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    restoreCoverOrder();
                }
            });
            // Runs after the last phase ends, and also when the set is cancelled, so the final
            // state is the same either way.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showImageState();
                    stopShimmer();
                    if (largeLayout){
                        contentTimeView.setVisibility(View.VISIBLE);
                    }
                    todayView.setVisibility(View.VISIBLE);
                    flagContainer.setVisibility(View.VISIBLE);
                    animationDone = true;
                }
            });
        }

        @Override
        public void cancel() {
            // Marks the animation done even if the post never ran and the set never started.
            animationDone = true;
            animatorSet.cancel();
        }

        @Override
        public void run() {
            animatorSet.start();
        }
    }

    private void stopShimmer() {
        if (lightShimmer != null) {
            lightShimmer.stopShimmer();
        }
    }

    private void restoreCoverOrder() {
        // The view is removed first, so the index looked up next is already corrected for its
        // absence. Re-adding at that index places it just before the image container, which makes
        // it draw underneath.
        rootLayout.removeView(coverView);
        rootLayout.addView(coverView, indexOfChild(rootLayout, imageContainer));
    }

    private void restoreOpenOrder() {
        rootLayout.removeView(openImage);
        rootLayout.addView(openImage, indexOfChild(rootLayout, imageContainer));
    }

    private void restoreImageOrder() {
        rootLayout.removeView(imageContainer);
        // Uses the lower of the two indices so the container ends up beneath both the cover and
        // the open view, whichever comes first.
        rootLayout.addView(imageContainer, Math.min(indexOfChild(rootLayout, coverView), indexOfChild(rootLayout, openImage)));
    }

    // Matches children by id; returns the child count when none matches.
    private int indexOfChild(ViewGroup parent, View child) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            if (parent.getChildAt(i).getId() == child.getId())
                return i;
        }
        // Returning the count makes the following addView call append the view at the end.
        return count;
    }

}
