/*
 * Adapts the shared OldDailyItem page logic for the standalone old daily screen. It supplies a
 * DailyAdapter, a two-column grid, a tinted loading-more spinner and the rules for swapping the
 * loading and content frames. Fields such as adapter, binding, layoutManager and dateWatcher are
 * inherited from the parent class. Countdown ticks reach the adapter's header holder only while
 * the list starts with a header wrapper.
 */
package com.minovex.business.daily.vmutitype.old_daily;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.daily.vmutitype.home.item.OldDailyItem;
import com.minovex.common.base.BaseFragment;
import com.minovex.databinding.ContentLayoutBinding;
import com.paintitfunny.colorbynumber.R;

class OldDailyPageController extends OldDailyItem {

    private ProgressBar progressBar;

    public OldDailyPageController(Activity activity, BaseFragment fragment) {
        super(activity, fragment);
    }

    @Override
    protected void initViews(View inflateView) {
        // See-all rows in the adapter use the inherited moreClickListener.
        adapter = new DailyAdapter(getContext());
        adapter.setClickListener(this.moreClickListener);
        setupLoadingProgress(inflateView);
    }

    @Override
    protected void onPageStateChanged() {
        // Restarts the date watcher from scratch: stop and a fresh date key come before start.
        // Nothing happens while dateWatcher is null.
        if (dateWatcher != null) {
            dateWatcher.stop();
            dateWatcher.updateDateKey();
            dateWatcher.start();
        }
    }

    @Override
    protected void updateTimeText(int seconds, int minutes, int hours) {
        // A null adapter means initViews has not run yet, so the tick is skipped.
        if (adapter == null) {
            return;
        }

        if (adapter.getFirstWrapper() != null) {
            adapter.updateFlyTime(seconds, minutes, hours);
        }
    }

    @Override
    protected void showLoading(boolean show) {
        // INVISIBLE rather than GONE keeps the hidden frame's space in the layout, so swapping the
        // two frames does not reflow the page.
        if (show) {
            binding.contentFrame.setVisibility(View.VISIBLE);
            binding.frame.setVisibility(View.INVISIBLE);
        } else {
            binding.contentFrame.setVisibility(View.INVISIBLE);
            binding.frame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initLayoutManager () {
        layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Position 0 always spans both columns, only type-3 images take one column, and every
        // other type spans two. For [header, month, image, image, image], the rows are header,
        // month, two images, then one image alone. The view type is looked up first, so an unknown
        // item throws even at position 0.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            int itemViewType = adapter.getItemViewType(position);
            if(position == 0) {
                return 2;
            }

            if (itemViewType == 3) {
                return 1;
            } else if (itemViewType == 2) {
                return 2;
            } else if (itemViewType == 4) {
                return 2;
            } else {
                return 2;
            }
        }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
    }

    private void setupLoadingProgress(View inflateView) {
        progressBar = inflateView.findViewById(R.id.loading_more_progress);
        ColorStateList colorStateList = ColorStateList.valueOf(inflateView.getResources().getColor(R.color.colorPink));
        // setIndeterminateTintList exists only from API 21, so older devices keep the default
        // spinner colour.
        if (Build.VERSION.SDK_INT >= 21) {
            progressBar.setIndeterminateTintList(colorStateList);
        }
    }

    @Override
    protected void setHeaderVisible(boolean visible) {
        if (getLoadingView() == null) {
            return;
        }
        // Any state other than INVISIBLE, including GONE, counts as shown. A GONE bar asked to
        // become visible is therefore left unchanged.
        boolean shown = (progressBar.getVisibility() != View.INVISIBLE);
        if (visible != shown) {//只在状态改变的时候做操作
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onBindData(ViewDataBinding binding, int position) {

        ((ContentLayoutBinding) binding).constraintRoot.getLayoutParams().height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // The height is set in place before the parent binds, so the parent's binding already sees
        // a match-parent root.
        super.onBindData(binding, position);
    }
}
