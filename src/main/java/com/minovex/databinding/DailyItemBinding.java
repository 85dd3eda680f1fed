/*
 * Abstract holder exposing a card's CardView, two ImageViews and three TextViews as public final
 * fields. A subclass locates the six views and passes them in. The constructor first lets
 * ViewDataBinding take the root and local field count, then stores each view once.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds an artist card of the daily feed: card, artwork, avatar, name, description and label.
 */
public abstract class DailyItemBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivHead;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvFlag;

  protected DailyItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      CardView cardView,
      ImageView ivImage,
      ImageView ivHead,
      TextView tvName,
      TextView tvDesc,
      TextView tvFlag) {
    // Must run first, as Java requires; the fields below are assigned once and never change.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.ivImage = ivImage;
    this.ivHead = ivHead;
    this.tvName = tvName;
    this.tvDesc = tvDesc;
    this.tvFlag = tvFlag;
  }
}
