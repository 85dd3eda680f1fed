/*
 * Binds one ColorRegion to a list item whose ImageView draws a NumberCircleDrawable, and plays
 * that item's fill and removal animations. bind resets the view and chooses what the drawable
 * shows: number text, a progress ring, or the finished path. animateFill grows the ring by one
 * unit, and startRemoveAnimation runs either a pop animation or a fade-out that chains into a
 * RemoveAnimator fly-out, reporting each phase through RemoveCallback. The three animator fields
 * are shared state: a non-null popAnimator blocks new fills and fades, and recycle or
 * cancelAnimations clear them. bind must run before cancelAnimations or recycle, which read the
 * bound region without a null check.
 */
package com.minovex.business.color.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.draw.hint.DebugLog;
import com.minovex.business.skin.SkinManager;
import com.minovex.color.fill.view.NumberCircleDrawable;
import com.paintitfunny.colorbynumber.R;

public class ColorSelectionHolder extends RecyclerView.ViewHolder {


    /**
     * Set only by bind; animateFill checks it for null, while cancelAnimations and recycle
     * dereference it directly.
     */
    private ColorRegion currentRegion;


    private ImageView imageView;

    private NumberCircleDrawable colorDrawable;

    /**
     * Parsed from the region's hex string in bind; Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse, so a bad hexColor fails the bind.
     */
    private int color;


    /**
     * Set by recycle and cleared by bind; while it is set, animateFill and playFadeOut report a
     * cancel instead of starting anything.
     */
    private boolean recycled = false;

    @Nullable
    private ValueAnimator fillAnimator;
    /**
     * Holds the pop AnimatorSet or the fade-out animator; while non-null, animateFill and
     * playFadeOut return at once. The fade-out listener clears it on end or cancel; after a pop
     * set it stays set until cancelAnimations, recycle or the next pop replaces it.
     */
    @Nullable
    private Animator popAnimator;
    @Nullable
    private ValueAnimator removeAnimator;


    private ColorSelectionHolder(View v, NumberCircleDrawable.DrawParams drawParams) {
        super(v);
        imageView = (ImageView) v;
        colorDrawable = new NumberCircleDrawable(drawParams);
        if (!NumberCircleDrawable.isBitmapRecycled() && "cn".equals("gp")) {
            colorDrawable.setBitmap(SkinManager.getSkinBitmap(v.getContext()));
        }
        imageView.setImageDrawable(colorDrawable);


        if (Build.VERSION.SDK_INT < 21) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Holders are reused, so this first undoes any scale, translation and alpha left by a pop,
     * fly-out or recycle. Disabled and locked regions return right after the number is set, so
     * their progress, text and path flags keep whatever this drawable last showed.
     */
    public void bind(ColorRegion region, OnImageClickListener imageClicked) {
        recycled = false;
        itemView.setScaleX(1);
        itemView.setScaleY(1);
        itemView.setTranslationY(0);
        itemView.setAlpha(1);
        currentRegion = region;
        color = Color.parseColor(currentRegion.hexColor);
        imageView.setScaleY(1);
        imageView.setScaleX(1);
        imageView.setOnClickListener((view) -> dispatchClick(imageClicked, view));

        // Equal counts, including 0 of 0, mean finished: the press tint is removed and, below, the
        // fully drawn path replaces the text and ring even if progressVisible is set.
        boolean finished = region.totalCount == region.filledCount;
        if (finished) {
            imageView.setOnTouchListener(null);
        } else {
            imageView.setOnTouchListener(new TintOnTouchListener());
        }
        colorDrawable.setNumber(region.number, color);

        if (region.disabled) {
            return;
        }
        if (region.locked) {
            return;
        }

        if (!region.progressVisible) {
            colorDrawable.setShowProgress(false);
        } else {
            colorDrawable.setShowProgress(true);
            colorDrawable.setProgress(region.filledCount / (float) region.totalCount);
        }
        if (!finished) {
            colorDrawable.setShowText(true);
            colorDrawable.setShowPath(false);
        } else {
            colorDrawable.setShowProgress(false);
            colorDrawable.setShowText(false);
            colorDrawable.setShowPath(true);
            colorDrawable.setPathProgress(1.0f);
        }
        colorDrawable.invalidateSelf();

    }

    /**
     * Darkens the image with a translucent black filter on down and clears it on up, cancel or
     * outside. Returning false leaves the event to the view's own handling, so the click listener
     * set in bind still fires.
     */
    private static class TintOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) v).clearColorFilter();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) v).setColorFilter(Color.parseColor("#33000000"));
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                ((ImageView) v).clearColorFilter();
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                ((ImageView) v).clearColorFilter();
            }
            return false;
        }
    }

    private void dispatchClick(OnImageClickListener imageClicked, View view) {
        imageClicked.onImageClicked(currentRegion, ColorSelectionHolder.this);
    }

    /**
     * Listeners are removed before each cancel, so no RemoveCallback or fill listener fires.
     * Instead, the region listener, if set, gets onRegionCancel with action -1, but only for an
     * animator that was still running. Nulling each field unblocks later fills and fades.
     */
    public void cancelAnimations() {
        DebugLog.log("reset anim " + currentRegion.paletteIndex);
        if (fillAnimator != null) {
            fillAnimator.removeAllListeners();
            if (fillAnimator.isRunning()) {
                fillAnimator.cancel();
                if (currentRegion.listener != null) {
                    currentRegion.listener.onRegionCancel(currentRegion, this, -1);
                }
            }
            fillAnimator = null;
        }

        if (popAnimator != null) {
            popAnimator.removeAllListeners();
            if (popAnimator.isRunning()) {
                popAnimator.cancel();
                if (currentRegion.listener != null) {
                    currentRegion.listener.onRegionCancel(currentRegion, this, -1);
                }
            }
            popAnimator = null;
        }

        if (removeAnimator != null) {
            removeAnimator.removeAllListeners();
            if (removeAnimator.isRunning()) {
                removeAnimator.cancel();
                if (currentRegion.listener != null) {
                    currentRegion.listener.onRegionCancel(currentRegion, this, -1);
                }
            }
            removeAnimator = null;
        }
    }

    /**
     * With ColorDiskEffectFlags disabled, the pop animation runs and its callback gets onStart(0),
     * then onEnd. With it enabled, the fade-out runs and reports onStart(0); the fly-out that
     * follows reports onStart(1) and onEnd.
     */
    public void startRemoveAnimation(RemoveCallback callback) {
        if (!ColorDiskEffectFlags.isEffectEnabled()) {
            playPopAnimation(callback);
        } else {
            playFadeOut(callback);
        }
    }

    /**
     * Unlike playFadeOut, this replaces an existing pop animator rather than returning. Any
     * running fill is dropped with its listeners removed, so the fill listener hears nothing.
     */
    private void playPopAnimation(RemoveCallback callback) {
        if (popAnimator != null) {
            popAnimator.removeAllListeners();
            popAnimator.cancel();
            popAnimator = null;
        }
        if (fillAnimator != null) {
            fillAnimator.removeAllListeners();
            fillAnimator.removeAllUpdateListeners();
            fillAnimator.cancel();
            fillAnimator = null;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // The value runs from 0 to 2 over 500 ms: 0 to 1 sweeps the ring and 1 to 2 draws the
        // path. The ring completes when the interpolated fraction reaches 0.5, which is input 0.7
        // × sqrt(0.5/0.7) ≈ 0.59, about 296 ms in.
        ValueAnimator showTextAnimator = ValueAnimator.ofFloat(0, 1, 2);
        showTextAnimator.setInterpolator(new AccelerateOvershootInterpolator());
        showTextAnimator.addUpdateListener(this::onPopUpdate);
        showTextAnimator.setDuration(500);

        ObjectAnimator firstDismiss = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0f);
        ObjectAnimator secondDismiss = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0f);
        firstDismiss.setInterpolator(new AnticipateInterpolator());
        secondDismiss.setInterpolator(new AnticipateInterpolator());
        firstDismiss.setDuration(400);
        secondDismiss.setDuration(400);

        AnimatorSet imageDismiss = new AnimatorSet();
        imageDismiss.playTogether(firstDismiss, secondDismiss);

        animatorSet.playSequentially(showTextAnimator, imageDismiss);


        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeListener(this);
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
        popAnimator = animatorSet;
    }

    /**
     * Values up to 1 show the number with the ring at that fraction. Above 1, text and ring are
     * hidden and the path is drawn at the value minus 1, so 1.4 gives path progress 0.4.
     */
    private void onPopUpdate(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        if (progress <= 1) {
            colorDrawable.setShowText(true);
            colorDrawable.setShowPath(false);
            colorDrawable.setShowProgress(true);
            colorDrawable.setProgress(progress);
        } else {
            colorDrawable.setShowText(false);
            colorDrawable.setShowPath(true);
            colorDrawable.setShowProgress(false);
            colorDrawable.setPathProgress(progress - 1);
        }
        colorDrawable.invalidateSelf();

    }

    /**
     * Returns without any callback if a pop or fade animator already exists. A pending fill is
     * dropped silently, and a recycled holder reports onCancel at once and starts nothing.
     */
    private void playFadeOut(RemoveCallback callback) {
        if (popAnimator != null) {
            return;
        }
        if (fillAnimator != null) {
            fillAnimator.removeAllListeners();
            fillAnimator.removeAllUpdateListeners();
            fillAnimator.cancel();
            fillAnimator = null;

        }
        if (recycled) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }

        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1);
        // The ring covers only the region's last unit: with totalCount 10, startValue is 0.9 and
        // range 0.1, so over 300 ms the ring goes from 0.9 to 1.0 while the path draws from 0 to
        // 1.
        float startValue = (float) (currentRegion.totalCount - 1) / (float) (currentRegion.totalCount);
        float range = 1 - startValue;
        fadeAnimator.addUpdateListener((animation) -> onFadeUpdate(startValue, range, animation));
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending frees the pop slot and hands off to the fly-out, which owns the
                // callback's onStart(1) and onEnd; this phase never calls onEnd itself.
                animation.removeListener(this);
                popAnimator = null;
                playRemoveAnimation(callback);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeListener(this);
                popAnimator = null;
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeAnimator.setDuration(300);
        fadeAnimator.start();
        popAnimator = fadeAnimator;
    }

    private void onFadeUpdate(float startValue, float range, ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        colorDrawable.setShowText(false);
        colorDrawable.setShowPath(true);
        colorDrawable.setShowProgress(true);
        colorDrawable.setProgress(startValue + range * progress);
        colorDrawable.setPathProgress(progress);
        colorDrawable.invalidateSelf();
    }

    /**
     * The item must still be attached: without a parent it reports onCancel and stops. The parent
     * is cast to RecyclerView, so any other parent type throws ClassCastException, and
     * RemoveAnimator measures both views at this moment.
     */
    private void playRemoveAnimation(RemoveCallback callback) {
        if (itemView.getParent() == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }

        RemoveAnimator animator = new RemoveAnimator(itemView,
                (RecyclerView) itemView.getParent());

        removeAnimator = animator.createAnimator();
        removeAnimator.setDuration(380);
        removeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                if (callback != null) {
                    callback.onEnd();
                }
                // The last frame leaves alpha at 0.4; setting 0 keeps the item hidden until bind
                // restores alpha 1.
                itemView.setAlpha(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeListener(this);
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        removeAnimator.start();
    }

    /**
     * 先加速后匀速的插值器
     * 输入前 70% 使用加速度插值器，映射到 0-0.7
     * 之后线性变化到 1
     */
    private static class AccelerateOvershootInterpolator implements Interpolator {

        private static final AccelerateInterpolator accelerator = new AccelerateInterpolator();

        /**
         * 1.4285715 is 1/0.7, so inputs 0 to 0.7 feed AccelerateInterpolator's t² over 0 to 1, and
         * 3.3333333 × 0.3 gives slope 1 afterwards. Input 0.35 gives 0.25 × 0.7 = 0.175; at 0.7
         * both branches give 0.7, and 1 maps to 1.
         */
        @Override
        public float getInterpolation(float input) {
            if (input < 0.7f) {
                return accelerator.getInterpolation(input * 1.4285715f) * 0.7f;
            } else {
                return (input - 0.7f) * 3.3333333f * 0.3f + 0.7f;
            }
        }
    }

    /**
     * Animates the ring across the last unit up to filledCount: 4 of 10 goes from 0.3 to 0.4 over
     * 500 ms. It returns silently when no region is bound, a pop or fade animator exists, or the
     * region is complete. Only the recycled case tells the listener, through
     * onAnimationCancel(null).
     */
    public void animateFill(Animator.AnimatorListener listener) {
        if (currentRegion == null) {
            return;
        }
        if (popAnimator != null) {
            return;
        }
        if (recycled) {
            if (listener != null) {
                listener.onAnimationCancel(null);
            }
            return;
        }

        int filledCount = currentRegion.filledCount;
        int totalCount = currentRegion.totalCount;
        if (filledCount >= totalCount) {
            return;
        }
        if (fillAnimator != null) {
            fillAnimator.removeAllListeners();
            fillAnimator.removeAllUpdateListeners();
            fillAnimator.cancel();
        }
        fillAnimator = ValueAnimator.ofFloat((filledCount - 1) / (float) totalCount, filledCount / (float) (totalCount));
        fillAnimator.addUpdateListener(this::onFillUpdate);
        fillAnimator.addListener(listener);
        fillAnimator.setDuration(500);
        fillAnimator.start();
    }

    private void onFillUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        colorDrawable.setShowText(true);
        colorDrawable.setShowPath(false);
        colorDrawable.setShowProgress(true);
        colorDrawable.setProgress(value);
        colorDrawable.invalidateSelf();
    }

    /**
     * Marks the holder recycled and stops the pop and fly-out animators with their listeners
     * removed, so no RemoveCallback or region callback fires. The fill animator loses its
     * listeners, so it stops updating the drawable. Alpha 0 hides the item until the next bind.
     */
    public void recycle() {
        DebugLog.log("onRecycle " + currentRegion.paletteIndex);
        recycled = true;

        if (popAnimator != null) {
            popAnimator.removeAllListeners();
            popAnimator.cancel();
            popAnimator = null;
        }
        if (removeAnimator != null) {
            removeAnimator.removeAllListeners();
            removeAnimator.removeAllUpdateListeners();
            removeAnimator.cancel();
            removeAnimator = null;
        }
        if (fillAnimator != null) {
            fillAnimator.removeAllListeners();
            fillAnimator.removeAllUpdateListeners();
            fillAnimator = null;
        }

        itemView.setAlpha(0);
    }

    /**
     * When isOn returns true, the value is "off", which inflates item_color_selection; otherwise
     * item_color_selection_old is used. The view is not attached to parent, because RecyclerView
     * attaches holders itself.
     */
    public static ColorSelectionHolder create(Context context, ViewGroup parent, NumberCircleDrawable.DrawParams drawParams) {
        String recommendView = ABTestManager.getInstance().isOn("six_color_disk", "off") ? "off": "on";
        View itemView;
        if (recommendView.equals("off")) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_color_selection, parent, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_color_selection_old, parent, false);
        }
        return new ColorSelectionHolder(itemView, drawParams);
    }

    /**
     * onEnd comes once per removal, after the pop set or after the fly-out. onCancel comes when a
     * phase is cancelled with its listener still attached, when a recycled holder is asked to
     * fade, or when the item has no parent.
     */
    public interface RemoveCallback {

        /**
         * @param type 0. 色环动画阶段, 1. 条目移除动画阶段
         */
        void onStart(int type);

        void onEnd();

        void onCancel();
    }

    interface OnImageClickListener {
        void onImageClicked(ColorRegion colorRegion, ColorSelectionHolder holder);
    }

}
