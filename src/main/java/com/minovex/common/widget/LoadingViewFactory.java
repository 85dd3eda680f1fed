package com.minovex.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.paintitfunny.colorbynumber.R;

/**
 * Builds the loading-more views put at the end of lists: a small spinner centred in a frame.
 */
public class LoadingViewFactory {

    /**
     * For vertical lists: full width, s60 high.
     */
    public static FrameLayout create(Context context) {
        int height = context.getResources().getDimensionPixelSize(R.dimen.s60);
        return build(context, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * For horizontal lists: s60 wide, full height.
     */
    public static FrameLayout createLoadingView(Context context) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.s60);
        return build(context, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static FrameLayout build(Context context, ViewGroup.LayoutParams params) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(params);
        int size = context.getResources().getDimensionPixelSize(R.dimen.s30);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(R.id.loading_more_progress);
        progressBar.setIndeterminate(true);
        frame.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return frame;
    }
}
