/*
 * Variant of the number-badge image item with its own layout and its own bind, which runs the
 * inherited steps one after another on the views of that layout. Its placeholder shows a check
 * mark for entries in certain artifact or progress states and none otherwise.
 */
package com.minovex.business.daily.vmutitype.pack.item;

import android.app.Activity;

import androidx.databinding.ViewDataBinding;

import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.LaunchCallback;
import com.minovex.databinding.TopFlagBaseBinding;
import com.paintitfunny.colorbynumber.R;

public class TarotImageItem extends NumberBadgeItem {
    public TarotImageItem(Activity context, ColorDrawLauncher workFactory, ImageInfo imageInfo, int textureSize, int scale, LaunchCallback callback, boolean showBadge) {
        super(context, workFactory, imageInfo, textureSize, scale, callback, showBadge);
    }

    @Override
    public void bind(ViewDataBinding viewDataBinding, int position) {
        // Stores the binding and resets imageShown before loading, so a recycled row starts
        // without the previous image's shown state; then it loads the image, updates progress, the
        // badge, the video icon and finally the click listener.
        this.binding = viewDataBinding;
        this.imageShown = false;
        TopFlagBaseBinding binding = (TopFlagBaseBinding) viewDataBinding;
        loadImage(binding.image, binding.progressBar);
        updateProgressState(binding.rootLayout, binding.topStartFlag, binding.topStartTxtFlag,
                binding.topStartProgressBar);
        hideView(binding.rootLayout, binding.topEndFlag, position);
        updateWatchVideoIcon(binding.rootLayout, binding.endBottomFlag);
        bindClickListener(viewDataBinding, position, binding.image);
    }


    @Override
    protected int getPlaceholderRes() {
        // Returns the check mark when artifactState is 2 or progress is 1000, and -1 for every
        // other entry.
        if (data.artifactState == 2 || data.progress == 1000) {
            return R.drawable.ic_self_check_true;
        }
        return -1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_tarot_image;
    }
}
