/*
 * Holds typed, non-null references to eight views of a dialog layout, among them a GIF progress
 * bar, title and tip texts, and close and content frames, so code reaches them as fields.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.FixedGifProgressBar;
import com.minovex.ui.widget.PrintTextView;
import com.minovex.ui.widget.RubikTextView;

public abstract class GifProgressDialogBinding extends ViewDataBinding {
  @NonNull
  public final ImageView leftBg;

  @NonNull
  public final ImageView rightBg;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout frameClose;

  @NonNull
  public final PrintTextView tipText;

  @NonNull
  public final FixedGifProgressBar progressBar;

  @NonNull
  public final FrameLayout frameContent;

  @NonNull
  public final RubikTextView titleText;

  protected GifProgressDialogBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView leftBg, ImageView rightBg, ConstraintLayout rootLayout, FrameLayout frameClose,
      PrintTextView tipText, FixedGifProgressBar progressBar, FrameLayout frameContent,
      RubikTextView titleText) {
    // Only stores each view; finding them in the inflated tree and choosing _localFieldCount is up
    // to the concrete subclass, and every view argument is expected to be non-null.
    super(_bindingComponent, _root, _localFieldCount);
    this.leftBg = leftBg;
    this.rightBg = rightBg;
    this.rootLayout = rootLayout;
    this.frameClose = frameClose;
    this.tipText = tipText;
    this.progressBar = progressBar;
    this.frameContent = frameContent;
    this.titleText = titleText;
  }
}
