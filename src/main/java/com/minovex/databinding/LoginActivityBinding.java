/*
 * Declares the login screen's binding as an abstract base that holds seven child views as public
 * final fields. A subclass passes them to the protected constructor, which forwards the component,
 * root and local field count to ViewDataBinding. It then assigns each field once.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.ui.widget.RubikTextView;

/**
 * Holds the login screen views: app icon and name, the close view, the Facebook and Google buttons,
 * the tip the screen may hide, and the privacy text.
 */
public abstract class LoginActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final RubikTextView appName;

  @NonNull
  public final View closeButton;

  @NonNull
  public final RubikTextView facebookButton;

  @NonNull
  public final RubikTextView googleButton;

  @NonNull
  public final TextView hideableView;

  @NonNull
  public final TextView privacyText;

  /**
   * The view order here is fixed, and a subclass must pass its views in exactly this sequence;
   * several share a type, so a swap would not be caught by the compiler.
   */
  protected LoginActivityBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView appIcon,
      RubikTextView appName,
      View closeButton,
      RubikTextView facebookButton,
      RubikTextView googleButton,
      TextView hideableView,
      TextView privacyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appIcon = appIcon;
    this.appName = appName;
    this.closeButton = closeButton;
    this.facebookButton = facebookButton;
    this.googleButton = googleButton;
    this.hideableView = hideableView;
    this.privacyText = privacyText;
  }
}
