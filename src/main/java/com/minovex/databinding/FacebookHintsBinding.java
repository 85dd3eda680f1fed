/*
 * Gives typed access to the views of the hints dialog. A subclass constructor fills every field
 * once, passing each view in a fixed order. Every view is stored twice, under its layout name and
 * under a second name. Both are final and set from the same argument, so code may use either and
 * they can never differ. The two stub proxies hold layouts that exist only once inflated, and
 * loadingLayout is the nested binding of an included layout rather than a plain view.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.minovex.ui.widget.DialogCardView;
import com.minovex.ui.widget.RubikTextView;

/**
 * Holds the Facebook hints dialog views: the card, its container with the title art, the included
 * loading layout, the hint count, the gift and the action button, and the stubs of the
 * congratulation and status layouts.
 */
public abstract class FacebookHintsBinding extends ViewDataBinding {
  @NonNull
  public final RubikTextView action;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final DialogCardView dialogCard;

  /**
   * A ViewStubProxy stands in for a ViewStub, and the view it holds and that view's binding exist
   * only after the stub is inflated. Readers must check this before use.
   */
  @NonNull
  public final ViewStubProxy fbHintCollected;

  @NonNull
  public final RubikTextView fbHintCount;

  @NonNull
  public final ViewStubProxy fbHintError;

  @NonNull
  public final FrameLayout frameClose;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView leftBg;

  /**
   * A binding in its own right, whose views are reached through its own fields and whose pending
   * work it tracks itself.
   */
  @NonNull
  public final LayoutFbHintsLoadingBinding loadingLayout;

  @NonNull
  public final ImageView openGif;

  @NonNull
  public final ImageView rightBg;

  @NonNull
  public final ImageView titleImg;

  /**
   * The same object as action, under the name the dialog uses.
   */
  @NonNull
  public final RubikTextView button;

  /**
   * The same object as container, under the name the dialog uses.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * The same object as fbHintCollected, under the name the dialog uses.
   */
  @NonNull
  public final ViewStubProxy congratsStub;

  /**
   * The same object as fbHintCount, under the name the dialog uses.
   */
  @NonNull
  public final RubikTextView hintCountText;

  /**
   * The same object as fbHintError, under the name the dialog uses.
   */
  @NonNull
  public final ViewStubProxy statusStub;

  /**
   * The same object as frameClose, under the name the dialog uses.
   */
  @NonNull
  public final FrameLayout closeButton;

  /**
   * The same object as loadingLayout, under the name the dialog uses.
   */
  @NonNull
  public final LayoutFbHintsLoadingBinding loading;

  /**
   * The same object as openGif, under the name the dialog uses.
   */
  @NonNull
  public final ImageView giftImage;

  /**
   * The same object as titleImg, under the name the dialog uses.
   */
  @NonNull
  public final ImageView congratsImage;

  /**
   * Parameters arrive in this order, which a subclass must follow exactly. If it swaps two views
   * of the same type, such as the ImageViews, the code still compiles but the wrong views are
   * bound.
   */
  protected FacebookHintsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RubikTextView action,
      ConstraintLayout container,
      DialogCardView dialogCard,
      ViewStubProxy fbHintCollected,
      RubikTextView fbHintCount,
      ViewStubProxy fbHintError,
      FrameLayout frameClose,
      ImageView ivClose,
      ImageView leftBg,
      LayoutFbHintsLoadingBinding loadingLayout,
      ImageView openGif,
      ImageView rightBg,
      ImageView titleImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.action = action;
    this.container = container;
    this.dialogCard = dialogCard;
    this.fbHintCollected = fbHintCollected;
    this.fbHintCount = fbHintCount;
    this.fbHintError = fbHintError;
    this.frameClose = frameClose;
    this.ivClose = ivClose;
    this.leftBg = leftBg;
    this.loadingLayout = loadingLayout;
    this.openGif = openGif;
    this.rightBg = rightBg;
    this.titleImg = titleImg;
    // Each alias is set from the parameter rather than from the field above, yet both hold the
    // same reference. Adding or renaming a view means updating both assignments.
    this.button = action;
    this.rootLayout = container;
    this.congratsStub = fbHintCollected;
    this.hintCountText = fbHintCount;
    this.statusStub = fbHintError;
    this.closeButton = frameClose;
    this.loading = loadingLayout;
    this.giftImage = openGif;
    this.congratsImage = titleImg;
  }
}
