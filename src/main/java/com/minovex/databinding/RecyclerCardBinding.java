/*
 * Holds typed, non-null references to six views of a card layout, including a nested RecyclerView
 * and a ShapeButton, so code can fill the card through fields.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.common.widget.ShapeButton;
import com.minovex.ui.widget.RubikTextView;

public abstract class RecyclerCardBinding extends ViewDataBinding {
  @NonNull
  public final RubikTextView desc;

  @NonNull
  public final ImageView dot;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final ShapeButton name;

  @NonNull
  public final RecyclerView recyclerView;

  protected RecyclerCardBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RubikTextView desc, ImageView dot, View line1, View line2, ShapeButton name,
      RecyclerView recyclerView) {
    // Only stores the views; RecyclerCardBindingImpl supplies them from its bindings array in its
    // own slot order.
    super(_bindingComponent, _root, _localFieldCount);
    this.desc = desc;
    this.dot = dot;
    this.line1 = line1;
    this.line2 = line2;
    this.name = name;
    this.recyclerView = recyclerView;
  }
}
