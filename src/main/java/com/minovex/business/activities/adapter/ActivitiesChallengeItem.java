/*
 * A picture tile inside a challenge grid that can be locked. While locked, the tile root is
 * disabled and a mask inflated from a ViewStub covers it. Tapping the mask shows a toast, and show
 * and click reporting are skipped. setLocked() remembers the previous state so that
 * playUnlockAnimation() can reveal the mask away once, after a change from locked to unlocked.
 * Finished pictures (artifactState 2 or progress 1000) hide the progress widgets and show a label
 * image from lockIconUrl instead.
 */
package com.minovex.business.activities.adapter;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.minovex.business.activities.ActivityAnimationController;
import com.minovex.business.activities.ActivityImageLoader;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.common.image.LaunchCallback;
import com.minovex.common.widget.CircularRevealFrameLayout;
import com.minovex.common.widget.TxtProgressBar;
import com.minovex.databinding.VideoItemBaseBinding;
import com.minovex.library.base.ToastUtils;
import com.paintitfunny.colorbynumber.R;

public class ActivitiesChallengeItem extends ImageItem {
    /**
     * Starts locked, so a new tile stays masked until the owning grid's updateState() unlocks it.
     */
    private boolean locked = true;

    private boolean wasLocked;
    private String lockIconUrl;
    private VideoItemBaseBinding itemBinding;

    public ActivitiesChallengeItem(Activity activity, ColorDrawLauncher openCallback,
                                   ImageInfo data, int callPosition, int imgType, LaunchCallback listener,
                                   String lockIconUrl) {
        super(activity, openCallback, data, callPosition, imgType, listener);
        this.lockIconUrl = lockIconUrl;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        super.bind(binding, position);
        itemBinding = (VideoItemBaseBinding) binding;
        // Null until the stub has been inflated; after that it is the mask view that was inflated
        // earlier.
        View maskView = itemBinding.viewStub.getRoot();
        if (locked) {
            itemBinding.getRoot().setEnabled(false);
            // Non-null only before the first inflation, so the mask layout is inflated once per
            // binding and reused on later binds.
            ViewStub viewStub = itemBinding.viewStub.getViewStub();
            if (viewStub != null) {
                viewStub.setLayoutResource(R.layout.item_activities_mask);
                maskView = viewStub.inflate();
            }
            if (maskView != null) {
                maskView.setOnClickListener(ActivitiesChallengeItem::onLockedClick);
                maskView.setVisibility(View.VISIBLE);
                // Alpha and scale are reset so that a mask reused from a recycled binding shows at
                // full size and opacity whatever state it was last left in.
                maskView.setAlpha(1);
                maskView.setScaleX(1);
                maskView.setScaleY(1);
            }
        } else {
            itemBinding.getRoot().setEnabled(true);
            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }
        }
    }

    private static void onLockedClick(View view) {
        ToastUtils.showToastRes(R.string.challenge_locked);
    }

    @Override
    protected void updateProgressState(ConstraintLayout container, ImageView startView,
                                       TextView percentTxt, TxtProgressBar progressBar) {
        // A picture counts as done either by artifactState 2 or by a progress of 1000. Both cases
        // hide the start button, the percentage and the bar.
        if (data.artifactState == 2 || data.progress == 1000) {
            startView.setVisibility(View.GONE);
            percentTxt.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        } else {
            super.updateProgressState(container, startView,
                    percentTxt, progressBar);
        }

    }

    @Override
    protected void hideView(ConstraintLayout container, ImageView startView, int btnId) {
        if (data.artifactState == 2 || data.progress == 1000) {
            // The start button's view is reused to show the finished label image.
            ActivityImageLoader.loadFinishLabel(startView, lockIconUrl);
            startView.setVisibility(View.VISIBLE);

        } else {
            super.hideView(container, startView, btnId);
        }
    }

    @Override
    protected void reportClickRate() {
        if (locked) {
            return;
        }
        super.reportClickRate();
    }

    @Override
    protected void reportShowRate() {
        if (locked) {
            return;
        }
        super.reportShowRate();
    }

    public void setLocked(boolean locked) {
        // Stores the old value before overwriting it; playUnlockAnimation() compares the two
        // values.
        this.wasLocked = this.locked;
        this.locked = locked;
    }

    public void playUnlockAnimation(AnimatorSet animatorSet) {
        // Animates only on a real locked-to-unlocked change while the item is bound (bound comes
        // from the base item) and a binding is held.
        if (wasLocked && !locked && bound && itemBinding != null) {
            View root = itemBinding.viewStub.getRoot();
            if (root != null && root instanceof CircularRevealFrameLayout) {
                ActivityAnimationController.playRevealOut(animatorSet, (CircularRevealFrameLayout) root, itemBinding.root);

            }
        }
        // Syncing wasLocked makes the reveal play once. A second call without another setLocked()
        // does nothing.
        wasLocked = locked;
    }
}
