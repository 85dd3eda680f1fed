/*
 * An abstract data-binding class that exposes, as final fields, the views of a layout holding an
 * icon, three radio buttons in a radio group, a container and a divider.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class RadioGroupBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final RadioButton optionOne;

  @NonNull
  public final RadioButton optionTwo;

  @NonNull
  public final RadioButton optionThree;

  @NonNull
  public final RadioGroup optionGroup;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View divider;

  /**
   * Subclasses pass the views by position, and the three RadioButton arguments share a type, so
   * swapping them would compile and bind the wrong button.
   */
  protected RadioGroupBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView icon, RadioButton optionOne, RadioButton optionTwo,
      RadioButton optionThree, RadioGroup optionGroup, FrameLayout container, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.optionOne = optionOne;
    this.optionTwo = optionTwo;
    this.optionThree = optionThree;
    this.optionGroup = optionGroup;
    this.container = container;
    this.divider = divider;
  }
}
