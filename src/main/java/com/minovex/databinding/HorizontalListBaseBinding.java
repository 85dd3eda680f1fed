/*
 * Exposes the two parts of the jigsaw row to the code that fills it: the binding of its included
 * big title and the list beneath. Both are final and are set once by a subclass constructor, which
 * also passes the local field count to the base.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the jigsaw row of the daily feed: its included big title and the list.
 */
public abstract class HorizontalListBaseBinding extends ViewDataBinding {
  @NonNull
  public final DailyItemTitleBigBinding titleLayout;

  @NonNull
  public final RecyclerView recyclerView;

  protected HorizontalListBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      DailyItemTitleBigBinding titleLayout,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleLayout = titleLayout;
    this.recyclerView = recyclerView;
  }
}
