/*
 * Exposes the event header views to the code that fills them: the banner and its animated layer,
 * the player count text and the music button. The four fields are final and are set once by a
 * subclass constructor, which takes them in the same order as the fields.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the event header views: the banner, its animated layer, the player count and the music
 * button.
 */
public abstract class HeaderMusicBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView headerBg;

  @NonNull
  public final ImageView headerBgGif;

  @NonNull
  public final TextView curPlayerCount;

  @NonNull
  public final ImageView musicView;

  /**
   * Three of the four parameters are ImageViews, so a subclass that swaps them still compiles but
   * binds the wrong views.
   */
  protected HeaderMusicBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView headerBg,
      ImageView headerBgGif,
      TextView curPlayerCount,
      ImageView musicView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerBg = headerBg;
    this.headerBgGif = headerBgGif;
    this.curPlayerCount = curPlayerCount;
    this.musicView = musicView;
  }
}
