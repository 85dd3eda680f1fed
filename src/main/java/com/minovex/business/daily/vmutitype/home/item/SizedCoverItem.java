/*
 * An image item whose root view is forced into a square whose sides come from the s134 dimension.
 * All loading and click handling stays with ImageItem.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.minovex.App;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.common.image.LaunchCallback;
import com.paintitfunny.colorbynumber.R;

/**
 * intro:正方形封面的图集item
 */
public class SizedCoverItem extends ImageItem {
    /**
     * Used as both width and height, in pixels.
     */
    private int itemSize = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.s134);

    public SizedCoverItem(Activity activity, ColorDrawLauncher launcher, ImageInfo imageInfo, int width, int height, LaunchCallback callback) {
        super(activity, launcher, imageInfo, width, height, callback);

    }

    @Override
    public void bind(@NonNull ViewDataBinding viewBinding, int position) {
        // The square size is set before the parent binds. The root must already have layout
        // params, or this throws.
        ViewGroup.LayoutParams params = viewBinding.getRoot().getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        super.bind(viewBinding, position);
    }
}
