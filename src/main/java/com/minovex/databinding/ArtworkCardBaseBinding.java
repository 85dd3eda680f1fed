/*
 * Abstract data binding base for the artist list card that holds the five card views its subclass
 * passes in.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds an artist list card: cover, avatar, name, topic and label.
 */
public abstract class ArtworkCardBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cover;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView artistTag;

  /**
   * The views arrive already cast from the subclass's slot array; the subclass must pass them in
   * this parameter order: cover, avatar, name, desc, artistTag.
   */
  protected ArtworkCardBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView cover,
      ImageView avatar,
      TextView name,
      TextView desc,
      TextView artistTag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cover = cover;
    this.avatar = avatar;
    this.name = name;
    this.desc = desc;
    this.artistTag = artistTag;
  }
}
