/*
 * Holds the six views of a pack list screen: back button, load-more list, progress bar, root
 * coordinator layout, title text and app bar. The subclass constructor assigns each field once,
 * and callers reach the views directly through these public fields.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.minovex.common.adapter.LoadMoreRecyclerView;
import com.minovex.ui.widget.RubikTextView;

public abstract class PackListBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LoadMoreRecyclerView packList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final RubikTextView titleView;

  @NonNull
  public final AppBarLayout titleBar;

  /**
   * Receives views already cast by the subclass. The order of arguments here decides which slot
   * lands in which field.
   */
  protected PackListBaseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView backButton, LoadMoreRecyclerView packList,
      ProgressBar progressBar, CoordinatorLayout rootLayout, RubikTextView titleView,
      AppBarLayout titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.packList = packList;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.titleView = titleView;
    this.titleBar = titleBar;
  }
}
