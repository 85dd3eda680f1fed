/*
 * Binding base for a dialog layout with a Lottie animation view and two text views used as
 * buttons. A subclass built from the inflated layout passes the found views up, and they are kept
 * in final, non-null fields.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Holds the hidden-pictures tip dialog views: the animation and its two buttons.
 */
public abstract class ColoredPicHiddenBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final TextView settingsButton;

  protected ColoredPicHiddenBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView lottieView,
      TextView confirmButton,
      TextView settingsButton) {
    // Java requires the super call first, so the three views are stored only after the base
    // binding is set up.
    super(_bindingComponent, _root, _localFieldCount);
    this.lottieView = lottieView;
    this.confirmButton = confirmButton;
    this.settingsButton = settingsButton;
  }
}
