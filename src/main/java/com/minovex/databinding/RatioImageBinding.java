/*
 * Holds typed references to two ratio image views plus a bindable ActivitiesFooterItem model.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.business.activities.adapter.ActivitiesFooterItem;
import com.minovex.common.widget.RatioImageView;

public abstract class RatioImageBinding extends ViewDataBinding {
  @NonNull
  public final RatioImageView leftImage;

  @NonNull
  public final RatioImageView rightImage;

  @Bindable
  protected ActivitiesFooterItem model;

  protected RatioImageBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RatioImageView leftImage, RatioImageView rightImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftImage = leftImage;
    this.rightImage = rightImage;
  }
}
