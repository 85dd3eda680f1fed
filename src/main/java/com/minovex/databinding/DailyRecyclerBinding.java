/*
 * Keeps a nested DailyItemTitleBinding and a RecyclerView, both looked up and passed in by
 * DailyRecyclerBindingImpl.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the artists row of the daily feed: its included title and the list.
 */
public abstract class DailyRecyclerBinding extends ViewDataBinding {
  /**
   * A binding, not a view: its own views are reached through its tvTitle and btnMore fields.
   */
  @NonNull
  public final DailyItemTitleBinding includedTitle;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Stores both arguments unchanged after the base setup.
   */
  protected DailyRecyclerBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      DailyItemTitleBinding includedTitle,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.includedTitle = includedTitle;
    this.recyclerView = recyclerView;
  }
}
