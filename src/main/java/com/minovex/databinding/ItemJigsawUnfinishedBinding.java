/*
 * Exposes the views of a jigsaw piece cell: its picture, a load progress bar, and badges in three
 * corners, one of which can show a text and a text progress bar. All eight fields are final and
 * are set once by a subclass constructor. rootLayout is the layout root itself rather than a
 * child, so a subclass passes the root view as that argument.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.ShapeConstraintLayout;
import com.minovex.common.widget.TxtProgressBar;

/**
 * Holds a jigsaw piece cell: the picture, its load progress and the corner badges. rootLayout is
 * the layout root, whose zoom and touch can be turned off.
 */
public abstract class ItemJigsawUnfinishedBinding extends ViewDataBinding {
  @NonNull
  public final ShapeConstraintLayout rootLayout;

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
   * The parameter order matches the fields, and subclasses cast each slot of their mapped array
   * into place. Reordering parameters would still compile but bind the wrong views of the same
   * type, such as the four ImageViews.
   */
  protected ItemJigsawUnfinishedBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ShapeConstraintLayout rootLayout,
      ImageView image,
      ProgressBar progressBar,
      ImageView topStartFlag,
      TextView topStartTxtFlag,
      TxtProgressBar topStartProgressBar,
      ImageView topEndFlag,
      ImageView endBottomFlag) {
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
