/*
 * Abstract holder for the two title-row text views, which DailyItemTitleBindingImpl looks up and
 * passes in.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds a feed section title and its see-more button.
 */
public abstract class DailyItemTitleBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView btnMore;

  /**
   * Hands the root and field count to ViewDataBinding, then stores both views unchanged in fields
   * that stay fixed for the binding's life.
   */
  protected DailyItemTitleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView tvTitle,
      TextView btnMore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
    this.btnMore = btnMore;
  }
}
