/*
 * Keeps a RecyclerView's artwork items in step with work updates. setup wraps a ColorImgObservable
 * whose status and progress callbacks find the matching ImageItem by id and change its ImageInfo.
 * With the hidden setting on, a status of 2 removes the item; otherwise the item is refreshed, and
 * the current image's item gets a light sweep animator that runs now if the page is visible, or
 * later from start. stop unsubscribes the observable and the setting listener.
 */
package com.minovex.common.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.minovex.business.current.CurrentImage;
import com.minovex.business.setting.SettingChangeBus;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.observer.ColorImgObservable;
import com.paintitfunny.colorbynumber.R;

public class WorkListController {
    private ColorImgObservable repository;
    private BindingAdapter adapter;

    private boolean settingsHidden;
    private SettingChangeBus.OnChangeListener settingsListener;
    /**
     * Kept until it ends; start replays it when the page returns, and its end listener clears the
     * field.
     */
    private Animator pendingAnimator;
    private PageVisibilityProvider pageVisibility;
    private Runnable emptyCallback;

    /**
     * Must run before start, stop or any update, since the callbacks read the adapter and the
     * fields set here.
     */
    public void setup(Context context, RecyclerView recyclerView, BindingAdapter adapter, boolean noSettings,
                      PageVisibilityProvider pageVisibility, Runnable emptyCallback) {
        this.adapter = adapter;
        this.pageVisibility = pageVisibility;
        this.emptyCallback = emptyCallback;

        // Turning off change animations lets refreshItem redraw an item in place instead of
        // cross-fading it.
        RecyclerView.ItemAnimator originAnim = recyclerView.getItemAnimator();
        if (originAnim != null && originAnim instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) originAnim).setSupportsChangeAnimations(false);
        }

        repository = new ColorImgObservable(context) {
            @Override
            protected void onItemStatus(String packID, int success, String quotes) {
                WorkListController.this.updateItemStatus(packID, success, quotes);
            }

            @Override
            protected void onItemProgress(String packID, MyWorkEntity entity) {
                updateItemProgress(packID, entity.getProgress());
            }
        };
        repository.subscribe();

        if (!noSettings) {
            // Follows the hidden setting only when noSettings is false; otherwise settingsHidden
            // stays false and every update takes the normal branch.
            settingsHidden = SettingPrefs.getHidden() == 1;
            settingsListener = (preference, value) -> onSettingChanged(preference, value);
            SettingChangeBus.getInstance().register("settings_hidden", settingsListener);
        }
    }

    private void onSettingChanged(String preference, Object value) {
        if (preference.equals("settings_hidden")) {
            // The value must be a Boolean for this key; the cast fails on anything else.
            boolean hidden = (Boolean) value;
            if (hidden != settingsHidden) {
                settingsHidden = hidden;
            }
        }
    }

    public void start() {
        startPendingAnimation();
    }

    public void stop() {
        if (repository != null) {
            repository.unsubscribe();
        }

        if (settingsListener != null) {
            SettingChangeBus.getInstance().unregister("settings_hidden", settingsListener);
        }
    }

    /**
     * Updates only the first ImageItem whose id matches and skips items of other types. After a
     * match, CurrentImage's id is reset to an empty string in both modes, so a later status for
     * the same image no longer matches it as current.
     */
    private void updateItemStatus(String imageId, int status, String quotes) {
        for (BindingAdapter.AdapterItem item : adapter.getItems()) {
            if (!(item instanceof ImageItem)) {
                continue;
            }

            ImageItem imageItem = (ImageItem) item;
            ImageInfo imageInfo = imageItem.data;

            if (TextUtils.equals(imageInfo.id, imageId)) {
                // HIDING ONLY MODE
                if (settingsHidden) {
                    if (status == 2) {
                        // remove the item from the list
                        int index = adapter.removeItem(item);
                        adapter.notifyItemRemoved(index);
                        // The callback runs when getItemCount reaches zero after the removal.
                        if (adapter.getItemCount() == 0 && emptyCallback != null) {
                            emptyCallback.run();
                        }
                    } else {
                        applyStatus(imageInfo, status, quotes);
                        imageItem.updateLoadMode();
                        adapter.refreshItem(item);
                    }
                }
                // NORMAL MODE
                else {
                    applyStatus(imageInfo, status, quotes);
                    imageItem.updateLoadMode();
                    adapter.refreshItem(item);
                    // createSplashLightAnimator returns null when the root is null or not a
                    // ConstraintLayout, leaving nothing to run. A new match replaces any earlier
                    // pending animator.
                    if (TextUtils.equals(CurrentImage.getInstance().getImageId(false), imageInfo.id)) {
                        // save animator
                        pendingAnimator = WorkListController.createSplashLightAnimator(imageItem.getRootView());
                        // run animator when page is visible, or run it when returning to the page
                        if (pageVisibility != null && pageVisibility.isPageVisible()) {
                            startPendingAnimation();
                        }
                    }
                }
                CurrentImage.getInstance().setImageId("");
                break;
            }
        }
    }

    /**
     * Only stores the progress value; no refresh is issued here.
     */
    private void updateItemProgress(String imageId, int progress) {
        for (BindingAdapter.AdapterItem item : adapter.getItems()) {
            if (!(item instanceof ImageItem)) {
                continue;
            }

            ImageInfo imageInfo = ((ImageItem) item).data;
            if (TextUtils.equals(imageInfo.id, imageId)) {
                imageInfo.progress = progress;
                break;
            }
        }
    }

    private void startPendingAnimation() {
        if (pendingAnimator != null) {
            // A new end listener is added on each call, and the first end clears the field.
            pendingAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pendingAnimator = null;
                }
            });
            pendingAnimator.start();
        }
    }

    /**
     * Status 3 resets the artwork to an unstarted state: no urls, state 0 and progress -1. Status
     * 2 sets state 2. Every status, including any other value, replaces quotes.
     */
    private static void applyStatus(ImageInfo imageInfo, int status, String quotes) {
        if (status == 3) {
            imageInfo.artifactUrl = null;
            imageInfo.thumbUrl = null;
            imageInfo.artifactState = 0;
            imageInfo.progress = -1;
        } else if (status == 2) {
            imageInfo.artifactState = 2;
        }
        imageInfo.quotes = quotes;
    }

    public static Animator createSplashLightAnimator(View root) {
        if (root == null) {
            return null;
        }
        if (root instanceof ConstraintLayout) {
            Animator splashAnimator = null;
            final ConstraintLayout parent = (ConstraintLayout) root;
            final ImageView splash = new ImageView(parent.getContext());
            splash.setId(ImageView.generateViewId());
            splash.setImageResource(R.drawable.img_splash_light);
            splash.setScaleType(ImageView.ScaleType.FIT_XY);

            // The distance is twice the root width read now, so the root must already be laid out;
            // a width of 0 gives no movement.
            splashAnimator = ObjectAnimator.ofFloat(splash, View.TRANSLATION_X, 0, root.getWidth() * 2);
            splashAnimator.setDuration(1000);
            splashAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            splashAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT);
                    // Anchoring the right edge to the parent's right, with a right margin equal to
                    // the parent's width, places the image just off the left edge, and it slides
                    // right across the item from there. It is removed when the animation ends.
                    layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.rightMargin = parent.getWidth();
                    parent.addView(splash, layoutParams);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    parent.removeView(splash);
                }
            });
            return splashAnimator;
        }
        return null;
    }

    public interface PageVisibilityProvider {
        boolean isPageVisible();
    }
}
