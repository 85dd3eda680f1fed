/*
 * Typed holder for the artist page header: a subclass finds the cover and avatar images and the
 * name, topic and description texts, and the constructor keeps them in public final fields.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the artist page header: cover, avatar, name, topic and description.
 */
public abstract class ViewArtistDetailHeaderBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cover;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView topicName;

  @NonNull
  public final TextView description;

  /**
   * ViewDataBinding receives the first three arguments; the five views are stored as passed.
   */
  protected ViewArtistDetailHeaderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView cover,
      ImageView avatar,
      TextView name,
      TextView topicName,
      TextView description) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cover = cover;
    this.avatar = avatar;
    this.name = name;
    this.topicName = topicName;
    this.description = description;
  }
}
