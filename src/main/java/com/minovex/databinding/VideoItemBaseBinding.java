/*
 * Typed holder for a picture cell: a subclass finds the layout root, the picture, its progress
 * bar, three image badges, a text badge, a TxtProgressBar and a view stub. The constructor keeps
 * them in public final fields. Unlike the other holders here, the root itself is a field, and the
 * stub arrives already wrapped in a ViewStubProxy.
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
import androidx.databinding.ViewStubProxy;

import com.minovex.common.widget.TxtProgressBar;

/**
 * Holds a picture cell: the picture, its load progress, the corner badges and a stub for a cover
 * layout (the event lock mask). root is the layout root.
 */
public abstract class VideoItemBaseBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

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
   * A proxy rather than the ViewStub itself, so the stub's inflated view and binding can be
   * reached after inflation replaces it.
   */
  @NonNull
  public final ViewStubProxy viewStub;

  /**
   * ViewDataBinding receives just the first three arguments.
   */
  protected VideoItemBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root,
      ImageView image,
      ProgressBar progressBar,
      ImageView topStartFlag,
      TextView topStartTxtFlag,
      TxtProgressBar topStartProgressBar,
      ImageView topEndFlag,
      ImageView endBottomFlag,
      ViewStubProxy viewStub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.image = image;
    this.progressBar = progressBar;
    this.topStartFlag = topStartFlag;
    this.topStartTxtFlag = topStartTxtFlag;
    this.topStartProgressBar = topStartProgressBar;
    this.topEndFlag = topEndFlag;
    this.endBottomFlag = endBottomFlag;
    this.viewStub = viewStub;
  }
}
