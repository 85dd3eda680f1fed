/*
 * Holds the privacy dialog's close view and five styled text views: two login buttons, a privacy
 * description, a subtitle and a title. The subclass constructor assigns each field once, from
 * views it has already looked up.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.ui.widget.RubikTextView;

public abstract class PrivacyDialogBaseBinding extends ViewDataBinding {
  @NonNull
  public final View closeView;

  @NonNull
  public final RubikTextView leftLoginButton;

  @NonNull
  public final RubikTextView rightLoginButton;

  @NonNull
  public final RubikTextView privacyDescView;

  @NonNull
  public final RubikTextView subTitleView;

  @NonNull
  public final RubikTextView titleView;

  /**
   * The arguments arrive in the order close, left login, right login, privacy description,
   * subtitle, title, and each is stored under the matching field.
   */
  protected PrivacyDialogBaseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, View closeView, RubikTextView leftLoginButton,
      RubikTextView rightLoginButton, RubikTextView privacyDescView, RubikTextView subTitleView,
      RubikTextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeView = closeView;
    this.leftLoginButton = leftLoginButton;
    this.rightLoginButton = rightLoginButton;
    this.privacyDescView = privacyDescView;
    this.subTitleView = subTitleView;
    this.titleView = titleView;
  }
}
