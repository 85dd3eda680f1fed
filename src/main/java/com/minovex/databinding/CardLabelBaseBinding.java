/*
 * Binding base for a card layout with one image view and two text views. A subclass constructor
 * passes in the views it found, and this class keeps them in final fields after the
 * ViewDataBinding set-up runs.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds a picture pack card: cover, name and label.
 */
public abstract class CardLabelBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView labelText;

  protected CardLabelBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView coverImage,
      TextView titleText,
      TextView labelText) {
    // Java requires the super call first, so the fields are assigned only after the base binding
    // is set up.
    super(_bindingComponent, _root, _localFieldCount);
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.labelText = labelText;
  }
}
