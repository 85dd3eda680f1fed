/*
 * Binds one jigsaw piece in a list of unfinished jigsaws, feeding the binding's views into the
 * shared ImageItem steps for image loading, progress, top-end flag, video icon and clicks. The
 * overrides treat a piece as finished when progress equals 1000, or when its artifactState is 2
 * while ActivitiesRuntime.showFinishLabel is on. Finished pieces hide all three progress views and
 * show the finish label in the top-end flag instead. bind also sets the root layout's touch and
 * zoom from the artifact state.
 */
package com.minovex.business.daily.jgs.unfinished;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.minovex.business.activities.ActivityImageLoader;
import com.minovex.business.activities.ActivitiesRuntime;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.common.image.LaunchCallback;
import com.minovex.common.widget.TxtProgressBar;
import com.minovex.databinding.ItemJigsawUnfinishedBinding;
import com.paintitfunny.colorbynumber.R;

public class JigsawUnfinishedItem extends ImageItem<ImageInfo> {

    public JigsawUnfinishedItem(Activity activity, ColorDrawLauncher launcher, ImageInfo data,
                                int position, int listType, LaunchCallback launchCallback) {
        super(activity, launcher, data, position, listType, launchCallback);
    }

    @Override
    public void bind(ViewDataBinding holder, int pos) {
        ItemJigsawUnfinishedBinding binding = (ItemJigsawUnfinishedBinding) holder;
        this.binding = binding;
        // Reset on every bind, because the holder may come from another item.
        imageShown = false;
        loadImage(binding.image, binding.progressBar);
        updateProgressState(binding.rootLayout, binding.topStartFlag, binding.topStartTxtFlag,
                binding.topStartProgressBar);
        hideView(binding.rootLayout, binding.topEndFlag, pos);
        updateWatchVideoIcon(binding.rootLayout, binding.endBottomFlag);
        bindClickListener(binding, pos, binding.image);
        // Only state 2 turns zoom and touch off. Other states turn touch back on, as a reused
        // holder may have shown a state-2 piece; zoom stays off, the layout's default.
        if (data.artifactState == 2) {
            binding.rootLayout.setScaleAvailable(false);
            binding.rootLayout.setTouchable(false);
        } else {
            binding.rootLayout.setTouchable(true);
        }
    }

    @Override
    protected int getPlaceholderRes() {
        // The check icon appears for state 2 or progress 1000, whatever showFinishLabel says;
        // otherwise -1 is returned.
        return data.artifactState == 2
               || data.progress == 1000
               ? R.drawable.ic_self_check_true
               : -1;
    }
    @Override
    protected void updateProgressState(ConstraintLayout rootLayout, ImageView topStartFlag,
                                       TextView topStartTxtFlag,
                                       TxtProgressBar topStartProgressBar) {
        // Progress 1000 hides the indicators on its own, while state 2 does so only when the
        // finish label is enabled. Example: state 2 with the label off goes to the parent's
        // handling.
        if ((ActivitiesRuntime.showFinishLabel
            && data.artifactState == 2)
            || data.progress == 1000) {
            topStartFlag.setVisibility(View.GONE);
            topStartTxtFlag.setVisibility(View.GONE);
            topStartProgressBar.setVisibility(View.GONE);
        } else {
            super.updateProgressState(rootLayout, topStartFlag, topStartTxtFlag,
                    topStartProgressBar);
        }
    }

    @Override
    protected void hideView(ConstraintLayout rootLayout, ImageView checkView, int listType) {
        if ((ActivitiesRuntime.showFinishLabel
            && data.artifactState == 2)
            || data.progress == 1000) {
            // Loads the label image configured in ActivitiesRuntime into the top-end flag view.
            ActivityImageLoader.loadFinishLabel(checkView, ActivitiesRuntime.finishLabel);
            checkView.setVisibility(View.VISIBLE);
        } else {
            super.hideView(rootLayout, checkView, listType);
        }
    }

    @Override
    public int getViewType() {
        // The layout id doubles as the view type.
        return R.layout.item_jigsaw_unfinished;
    }
}
