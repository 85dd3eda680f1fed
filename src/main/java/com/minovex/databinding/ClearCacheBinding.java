/*
 * Abstract holder exposing three screen views as public final fields: a back ImageView and two
 * TextViews. A subclass locates the views and passes them in; the constructor first lets
 * ViewDataBinding take the root and field count.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the clear-cache screen views: back, the cache size and the clean button.
 */
public abstract class ClearCacheBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvClean;

  protected ClearCacheBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack,
      TextView tvSize,
      TextView tvClean) {
    // Must come first; the three fields are then assigned once and never change.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.tvSize = tvSize;
    this.tvClean = tvClean;
  }
}
