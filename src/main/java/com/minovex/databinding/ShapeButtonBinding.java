/*
 * Holds typed references to five views of one layout, a ShapeButton, three text views and an icon
 * view; the constructor only stores what ShapeButtonBindingImpl passes.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.ShapeButton;
import com.minovex.ui.widget.RubikTextView;

public abstract class ShapeButtonBinding extends ViewDataBinding {
  @NonNull
  public final ShapeButton achievedNum;

  @NonNull
  public final RubikTextView desc;

  @NonNull
  public final RubikTextView hintsCount;

  @NonNull
  public final RubikTextView title;

  @NonNull
  public final View totalHintsIcon;

  protected ShapeButtonBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ShapeButton achievedNum, RubikTextView desc, RubikTextView hintsCount, RubikTextView title,
      View totalHintsIcon) {
    // ShapeButtonBindingImpl passes 0 for _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    this.achievedNum = achievedNum;
    this.desc = desc;
    this.hintsCount = hintsCount;
    this.title = title;
    this.totalHintsIcon = totalHintsIcon;
  }
}
