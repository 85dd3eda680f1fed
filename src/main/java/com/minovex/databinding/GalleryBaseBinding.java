/*
 * Exposes the two parts of a picture pack row to the code that fills it: the binding of its
 * included title and the list beneath. Both are final and are set once by a subclass constructor,
 * which also passes the local field count to the base.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a picture pack row of the daily feed: its included title and the list.
 */
public abstract class GalleryBaseBinding extends ViewDataBinding {
  @NonNull
  public final DailyItemTitleOldBinding titleLayout;

  @NonNull
  public final RecyclerView recyclerView;

  protected GalleryBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      DailyItemTitleOldBinding titleLayout,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleLayout = titleLayout;
    this.recyclerView = recyclerView;
  }
}
