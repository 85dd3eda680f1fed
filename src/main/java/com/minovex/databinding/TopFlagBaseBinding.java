/*
 * Holds the root and seven child views of a picture cell as public final references that callers
 * reach directly. Subclasses build it by passing views cast from their mapped slot array, in the
 * parameter order below. It adds no binding logic; flags, variables and rebinding are left to the
 * subclass.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.TxtProgressBar;

/**
 * Holds a tarot picture cell: the picture, its load progress and the corner badges.
 */
public abstract class TopFlagBaseBinding extends ViewDataBinding {
  /**
   * In TopFlagBinding this comes from slot 0, the layout root, so it is the bound root view
   * itself.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView topStartFlag;

  @NonNull
  public final TextView topStartTxtFlag;

  @NonNull
  public final TxtProgressBar topStartProgressBar;

  @NonNull
  public final ImageView topEndFlag;

  @NonNull
  public final ImageView endBottomFlag;

  /**
   * Callers pass their observed-field count plus each view already cast; a view passed in the
   * wrong position ends up in the wrong field without any error.
   */
  protected TopFlagBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout,
      ImageView image,
      ProgressBar progressBar,
      ImageView topStartFlag,
      TextView topStartTxtFlag,
      TxtProgressBar topStartProgressBar,
      ImageView topEndFlag,
      ImageView endBottomFlag) {
    // The base constructor runs first; each reference is then stored exactly once, since every
    // field is final.
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.image = image;
    this.progressBar = progressBar;
    this.topStartFlag = topStartFlag;
    this.topStartTxtFlag = topStartTxtFlag;
    this.topStartProgressBar = topStartProgressBar;
    this.topEndFlag = topEndFlag;
    this.endBottomFlag = endBottomFlag;
  }
}
