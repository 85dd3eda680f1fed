/*
 * Typed holder for the artist page footer: a subclass finds the avatar image and the name and
 * about texts, and the constructor stores them in public final fields.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the artist page footer: avatar, name and about text.
 */
public abstract class ViewArtistDetailFooterBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView description;

  /**
   * Only the first three arguments are handed to ViewDataBinding.
   */
  protected ViewArtistDetailFooterBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView avatar,
      TextView name,
      TextView description) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.name = name;
    this.description = description;
  }
}
