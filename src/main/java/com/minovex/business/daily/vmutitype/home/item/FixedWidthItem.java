/*
 * An image item that forces its root view to a fixed width taken from the s134 dimension, and lets
 * the height wrap its content. Everything else is delegated to TarotImageItem; false is passed as
 * its last constructor argument.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.minovex.App;
import com.minovex.business.daily.vmutitype.pack.item.TarotImageItem;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.LaunchCallback;
import com.paintitfunny.colorbynumber.R;

/**
 * intro: 需要封面固定宽度的封面
 */
public class FixedWidthItem extends TarotImageItem {
    /**
     * Read once per item, in pixels, from the application resources.
     */
    private int itemWidth = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.s134);

    public FixedWidthItem(Activity activity, ColorDrawLauncher launcher, ImageInfo imageInfo, int width, int height, LaunchCallback callback) {
        super(activity, launcher, imageInfo, width, height, callback, false);
    }

    @Override
    public void bind(@NonNull ViewDataBinding viewBinding, int position) {
        // The layout params are changed before super.bind so the parent binds into an already
        // sized view. The params must be non-null, so the root has to be attached to a parent
        // layout.
        ViewGroup.LayoutParams params = viewBinding.getRoot().getLayoutParams();
        params.width = itemWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        super.bind(viewBinding, position);
    }
}
