/*
 * Exposes the hints-collected view to the code that fills it: the bonus icon and the text beside
 * it. Both fields are final and are set once by a subclass constructor.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the hints-collected view: the bonus icon and its "+N" text.
 */
public abstract class HintCongratsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bonusIcon;

  @NonNull
  public final TextView bonusText;

  protected HintCongratsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView bonusIcon,
      TextView bonusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bonusIcon = bonusIcon;
    this.bonusText = bonusText;
  }
}
