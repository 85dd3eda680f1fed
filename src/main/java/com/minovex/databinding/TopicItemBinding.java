/*
 * Typed holder for a second cover card layout with the same four views as TopicCardBaseBinding; a
 * subclass locates them and the constructor keeps them in public final fields.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds a pack cover card: cover, title, label and load progress.
 */
public abstract class TopicItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvFlag;

  /**
   * ViewDataBinding gets only the first three arguments; the views are kept exactly as passed.
   */
  protected TopicItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCover,
      ProgressBar progressBar,
      TextView tvTitle,
      TextView tvFlag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCover = ivCover;
    this.progressBar = progressBar;
    this.tvTitle = tvTitle;
    this.tvFlag = tvFlag;
  }
}
