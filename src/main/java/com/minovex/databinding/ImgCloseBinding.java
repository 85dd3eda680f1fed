/*
 * Holds typed references to an image view and a close view of one layout; ImgCloseBindingImpl
 * resolves both and the constructor only stores them.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.RoundImageView;

public abstract class ImgCloseBinding extends ViewDataBinding {
  @NonNull
  public final View close;

  @NonNull
  public final RoundImageView img;

  protected ImgCloseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      View close, RoundImageView img) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.img = img;
  }
}
