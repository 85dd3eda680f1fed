/*
 * Drives the title card: a thumbnail that is blurred unless the wrapper is last, a countdown, a
 * tips line, a small and a large gift image, and a loading spinner. bindItem reads the wrapper's
 * isSelected, isLast and item to pick which views show, then starts a bitmap request whose
 * callbacks update imageLoaded and the gift views. loadTitleImage plays a reveal from a blurred
 * copy in hideImageView down to the sharp image, and the fade methods animate the gift views. Each
 * animation method returns a Cancellable. animationLocked freezes the gift views against
 * switchImages, and onRecycle releases the load task and the GIF drawable.
 */
package com.minovex.business.daily.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.business.daily.ElasticInterpolator;
import com.minovex.business.daily.feed.BaseDailyHolder;
import com.minovex.business.daily.feed.BlurTransformation;
import com.minovex.business.daily.feed.DailyImageWrapper;
import com.minovex.business.daily.vmutitype.util.DailyViewUtils;
import com.minovex.common.share.Cancellable;
import com.minovex.common.share.ImageLoadTask;
import com.paintitfunny.colorbynumber.R;

public class TitleViewHolder extends BaseDailyHolder {

    public ImageView imageView;
    TextView tipsText;
    public ImageView giftLargeView;
    ImageView giftSmallView;
    TextView timeText;
    public ImageView hideImageView;
    View loadingView;
    /**
     * True only after a bitmap has been delivered for the current bind; it is reset on bind, on
     * failure and when the request is cleared.
     */
    private boolean imageLoaded;
    /**
     * A separate instance with its own elastic curve (0.3, 30), used only for the small gift's
     * bounce.
     */
    private Animation bounceAnimation;

    /**
     * Never reset in this class, so the small-gift bounce runs at most once per holder.
     */
    private boolean hasAnimated;
    private ImageLoadTask loadTask;
    private int thumbSize;
    private DailyImageWrapper titleItem;

    /**
     * While true, switchImages returns at once and leaves every gift and spinner view as it is.
     */
    public boolean animationLocked;

    private pl.droidsonroids.gif.GifDrawable gifDrawable;

    public TitleViewHolder(@NonNull View itemView, int thumbSize) {
        super(itemView);
        imageView = itemView.findViewById(R.id.ivImage);
        tipsText = itemView.findViewById(R.id.tvTips);
        giftLargeView = itemView.findViewById(R.id.ivGiftLarge);
        giftSmallView = itemView.findViewById(R.id.ivGiftSmall);
        timeText = itemView.findViewById(R.id.tvTime);
        loadingView = itemView.findViewById(R.id.pbLoading);
        hideImageView = itemView.findViewById(R.id.ivImageHide);
        this.thumbSize = thumbSize;
        bounceAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.anim_bounce);
        bounceAnimation.setInterpolator(new ElasticInterpolator(0.3, 30));
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    /**
     * Fades the large gift from 1 to 0 over 500 ms. No fillAfter is set, so the view draws at its
     * own alpha again after the animation unless the caller hides it.
     */
    public Cancellable fadeOutGift() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        giftLargeView.startAnimation(alphaAnimation);
        return alphaAnimation::cancel;
    }

    /**
     * The small gift is set visible with its image before the 400 ms fade starts, so the fade
     * plays from transparent to opaque on a view that is already showing.
     */
    public Cancellable fadeInGift() {
        giftSmallView.setImageResource(R.drawable.img_gift);
        giftSmallView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Sets the view's own alpha to 1 so that it matches the animation's last frame.
                giftSmallView.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        alphaAnimation.setInterpolator(new LinearInterpolator());
        giftSmallView.startAnimation(alphaAnimation);
        return alphaAnimation::cancel;
    }

    /**
     * Needs a bound titleItem with a non-null item, since both are read without checks. The same
     * URL is loaded sharp into imageView and blurred with radius 25 into hideImageView, which
     * covers it.
     */
    public Cancellable loadTitleImage() {
        String thumbUrl;
        // A non-empty thumbnail selects the getThumbThumb URL; otherwise the PNG thumbnail URL is
        // used, both at the square thumbSize.
        if (!TextUtils.isEmpty(titleItem.item.image.getThumbnail())) {
            thumbUrl = titleItem.item.image.getThumbThumb(thumbSize);
        } else {
            thumbUrl = titleItem.item.image.getThumbPng(thumbSize);
        }

        hideImageView.setVisibility(View.VISIBLE);
        hideImageView.setAlpha(1f);
        hideImageView.setBackgroundColor(Color.WHITE);
        imageView.setBackgroundColor(Color.WHITE);

        ImageLoader.withCustom(itemView.getContext())
                .load(thumbUrl).priority(Priority.IMMEDIATE)
                .into(imageView);
        ImageLoader.withCustom(itemView.getContext())
                .load(thumbUrl).priority(Priority.IMMEDIATE)
                .transform(new BlurTransformation(itemView.getContext(), 25))
                .into(hideImageView);

        // Width is read at call time. The reveal centre is (width/2, width/2) and its radius
        // shrinks from 1.5 × width to 0; for width 400 that is centre (200, 200) and a start
        // radius of 600, wider than the 283 px to each corner, so the blurred overlay first covers
        // everything and then closes to the centre.
        int width = imageView.getWidth();

        Animator animator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator = ViewAnimationUtils.createCircularReveal(hideImageView,
                    width / 2,
                    width / 2,
                    width * 1.5f,
                    0);
        } else {
            // Before Lollipop the overlay fades out instead of using the circular reveal.
            animator = ObjectAnimator.ofFloat(hideImageView, View.ALPHA, 1f, 0f);
        }
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Context context = itemView.getContext();
                // A destroyed activity skips the cleanup, so no image request is cleared against a
                // dead context.
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    return;
                }
                Runnable action = () -> {
                    clearAndHide();
                };
                // The cleanup touches views, so it runs directly on the main thread and is posted
                // to the item view from any other thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    action.run();
                } else {
                    itemView.post(action);
                }
            }

            private void clearAndHide() {
                ImageLoader.withCustom(itemView.getContext()).clear(hideImageView);
                hideImageView.setVisibility(View.INVISIBLE);
                giftLargeView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();

        // Cancelling stops the reveal, clears both image requests through the application context,
        // and hides the overlay and large gift just like a normal finish.
        return () -> cancelTitleLoad(animator);
    }

    private void cancelTitleLoad(Animator animator) {
        animator.cancel();
        ImageLoader.withCustom(App.getInstance()).clear(imageView);
        ImageLoader.withCustom(App.getInstance()).clear(hideImageView);
        hideImageView.setVisibility(View.INVISIBLE);
        giftLargeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels any pending load task and recycles the GIF after detaching it from imageView, so the
     * view never draws a recycled drawable. Both fields are nulled, so calling this again does
     * nothing.
     */
    private void releaseImage() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (gifDrawable != null) {
            imageView.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        if (gifDrawable != null) {
            imageView.setImageDrawable(null);
        }
        releaseImage();
    }

    /**
     * Recycles a GIF that is still held if the holder is collected without being recycled first.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
    }

    public void updateTimeText(int days, int hours, int minutes) {
        // Does nothing before the first bind, and selected or last titles keep their text
        // unchanged.
        if (titleItem == null) return;
        if (titleItem.isSelected || titleItem.isLast) {
            return;
        }

        timeText.setText(DailyViewUtils.formatCountdown(days, hours, minutes));
    }

    /**
     * shownView is the view to show, and hiddenView is emptied and hidden. With showGiftImage false and
     * showSmall false, the large gift is GONE and the loading spinner takes its place.
     */
    private void switchImages(boolean showSmall, boolean showGiftImage) {
        // Valid cases: (true, true) shows the small gift; (false, true) shows the large gift;
        // (false, false) shows the spinner with the large gift GONE; (true, false) shows the small
        // gift without setting its image.
        if (animationLocked) return;

        // Image switching fsm.
        ImageView shownView;
        ImageView hiddenView;
        if (showSmall) {
            shownView = giftSmallView;
            hiddenView = giftLargeView;
        } else {
            shownView = giftLargeView;
            hiddenView = giftSmallView;
        }
        // Running animations are cleared on both views first, so a bounce or fade cannot override
        // the visibility set below.
        shownView.clearAnimation();
        hiddenView.clearAnimation();
        hiddenView.setImageDrawable(null);
        hiddenView.setVisibility(View.INVISIBLE);
        shownView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (showGiftImage) {
            shownView.setImageResource(R.drawable.img_gift);
        } else {
            if (!showSmall) {
                loadingView.setVisibility(View.VISIBLE);
                shownView.setVisibility(View.GONE);
            }
        }
    }

    public void bindItem(DailyImageWrapper wrapper) {
        titleItem = wrapper;
        // A selected title hides the countdown and tips and shows the large gift. Otherwise the
        // countdown starts empty until updateTimeText fills it, and the small gift shows.
        if (wrapper.isSelected) {
            timeText.setVisibility(View.INVISIBLE);
            tipsText.setVisibility(View.INVISIBLE);
            switchImages(false, true);
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText("");
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(R.string.pbn_daily_come_back);
            switchImages(true, true);
        }

        // The previous bitmap is dropped and imageLoaded reset before any new request, so a reused
        // holder does not show or report the old image.
        imageView.setImageDrawable(null);
        imageLoaded = false;

        if (wrapper.item != null) {
            imageView.setBackgroundColor(Color.WHITE);
            int width, height;
            ImageView.ScaleType scaleType;
            // Wallpaper images use a 9:16 portrait cut, center-cropped; for thumbSize 360 the
            // height is 360 × 16 / 9 = 640. All other images are square and stretched with FIT_XY.
            if (TextUtils.equals(wrapper.item.image.getSizeType(), "wallpaper")) {
                scaleType = ImageView.ScaleType.CENTER_CROP;

                width = thumbSize;
                height = thumbSize * 16 / 9;
            } else {
                scaleType = ImageView.ScaleType.FIT_XY;
                width = thumbSize;
                height = thumbSize;
            }
            imageView.setScaleType(scaleType);
            String thumbUrl;
            if (!TextUtils.isEmpty(wrapper.item.image.getThumbnail())) {
                thumbUrl = wrapper.item.image.getThumbThumb(width, height);
            } else {
                thumbUrl = wrapper.item.image.getThumbPng(width, height);
            }

            if (!wrapper.isLast) {
                // The flag is copied now, so the callback uses the state from bind time even if
                // the wrapper changes later.
                boolean wrapperIsSelected = wrapper.isSelected;
                // For a selected title the spinner replaces the large gift until the blurred
                // bitmap arrives, and the callback then shows the large gift again.
                if (wrapperIsSelected) {
                    switchImages(false, false); // loading state on
                }
                ImageLoader
                        .with(imageView)
                        .asBitmap()
                        .load(thumbUrl)
                        .transform(new BlurTransformation(imageView.getContext(), 25))
                        .into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                imageLoaded = false;
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                imageView.setImageBitmap(bitmap);
                                imageLoaded = true;
                                if (wrapperIsSelected) {
                                    switchImages(false, true); // loading state off
                                } else if (!hasAnimated) {
                                    hasAnimated = true;
                                    giftSmallView.setAnimation(bounceAnimation);
                                }
                            }

                            @Override
                            protected void onResourceCleared(@Nullable Drawable placeholder) {
                                imageLoaded = false;
                            }
                        });
            } else {
                // A last title loads the sharp image with no blur and leaves the gift views as the
                // state switch above set them.
                ImageLoader
                        .with(imageView)
                        .asBitmap()
                        .load(thumbUrl)
                        .into(new CustomViewTarget<ImageView, Bitmap>(imageView) {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                imageLoaded = false;
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                imageView.setImageBitmap(bitmap);
                                imageLoaded = true;
                            }

                            @Override
                            protected void onResourceCleared(@Nullable Drawable placeholder) {
                                imageLoaded = false;
                            }
                        });
            }

        } else {
            // With no item, only the white background shows and nothing is loaded.
            imageView.setBackgroundColor(Color.WHITE);
            imageLoaded = false;
        }
    }


}
