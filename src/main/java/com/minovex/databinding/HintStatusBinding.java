/*
 * Exposes the hints status view to the code that fills it: an icon and a text. Both fields are
 * final and are set once by a subclass constructor, which also passes the local field count to the
 * base.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the hints status view: an icon and its message.
 */
public abstract class HintStatusBinding extends ViewDataBinding {
  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView statusText;

  protected HintStatusBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView statusIcon,
      TextView statusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusIcon = statusIcon;
    this.statusText = statusText;
  }
}
