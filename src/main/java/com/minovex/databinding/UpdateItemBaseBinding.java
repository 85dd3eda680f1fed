/*
 * Typed holder for a pack page header with a banner image, topic and update texts, a description
 * and a dot; a subclass finds these views and the constructor stores them for direct use.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds a pack page header: the banner, topic, update text, and the description with its dot.
 */
public abstract class UpdateItemBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView background;

  @NonNull
  public final TextView title;

  /**
   * Typed only as View, so callers get no widget-specific methods on it.
   */
  @NonNull
  public final View dot;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView updateTime;

  protected UpdateItemBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView background,
      TextView title,
      View dot,
      TextView subtitle,
      TextView updateTime) {
    // Only the first three arguments reach ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.title = title;
    this.dot = dot;
    this.subtitle = subtitle;
    this.updateTime = updateTime;
  }
}
