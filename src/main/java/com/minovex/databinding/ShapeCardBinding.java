/*
 * Holds typed references to four views of a card layout, one of them the ShapeConstraintLayout
 * container that ShapeCardBindingImpl uses as the root.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.ShapeConstraintLayout;
import com.minovex.ui.widget.RubikTextView;

public abstract class ShapeCardBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bg;

  @NonNull
  public final View close;

  @NonNull
  public final ShapeConstraintLayout container;

  @NonNull
  public final RubikTextView watch;

  protected ShapeCardBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView bg, View close, ShapeConstraintLayout container, RubikTextView watch) {
    // Stores each view as given, with no checks.
    super(_bindingComponent, _root, _localFieldCount);
    this.bg = bg;
    this.close = close;
    this.container = container;
    this.watch = watch;
  }
}
