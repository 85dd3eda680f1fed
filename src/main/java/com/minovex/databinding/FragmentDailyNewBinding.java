/*
 * Holds typed references to a layout's three views, a load-more recycler, a status view and a
 * swipe-refresh container, and offers static inflate methods that build the binding straight from
 * fragment_daily_new.
 */
package com.minovex.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.minovex.common.adapter.LoadMoreRecyclerView;
import com.minovex.performance.widget.LoadStatusView;
import com.paintitfunny.colorbynumber.R;

public abstract class FragmentDailyNewBinding extends ViewDataBinding {
  @NonNull
  public final LoadMoreRecyclerView recyclerView;

  @NonNull
  public final LoadStatusView statusView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  protected FragmentDailyNewBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      LoadMoreRecyclerView recyclerView, LoadStatusView statusView, SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.statusView = statusView;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public static FragmentDailyNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default DataBindingComponent, which may be null.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDailyNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and attachToParent false, so the caller must add the returned root
    // view to a container itself.
    return DataBindingUtil.<FragmentDailyNewBinding>inflate(inflater, R.layout.fragment_daily_new, null, false, bindingComponent);
  }
}
