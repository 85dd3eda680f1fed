/*
 * Exposes the views of the finished-jigsaw screen to the code that drives it. These are the four
 * pieces and piecesLayout, the final image with its watermark and imageContainer, guideLayout, the
 * download, share and close buttons, the continue button and a progress view. Each button frame
 * has its own icon field, so a frame and its icon can be changed separately. All seventeen fields
 * are final and are set once by a subclass constructor, which also passes the local field count to
 * the base.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.WatermarkView;

/**
 * Holds the finished-jigsaw screen views: the four pieces and the final image in one container, its
 * watermark, the download, share, close and continue buttons and the loading view.
 */
public abstract class JigsawFinalAnimBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout guideLayout;

  @NonNull
  public final ImageView piece1;

  @NonNull
  public final ImageView piece2;

  @NonNull
  public final ImageView piece3;

  @NonNull
  public final ImageView piece4;

  @NonNull
  public final FrameLayout downloadButton;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final FrameLayout shareButton;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final FrameLayout closeButton;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView continueButton;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final WatermarkView watermark;

  @NonNull
  public final ImageView finalImage;

  @NonNull
  public final ConstraintLayout piecesLayout;

  @NonNull
  public final ProgressBar loadingView;

  /**
   * Seventeen parameters follow the order of the fields. Eight are ImageViews and five are
   * FrameLayouts, so a subclass that swaps two of the same type still compiles but binds the wrong
   * views.
   */
  protected JigsawFinalAnimBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      FrameLayout guideLayout,
      ImageView piece1,
      ImageView piece2,
      ImageView piece3,
      ImageView piece4,
      FrameLayout downloadButton,
      ImageView downloadIcon,
      FrameLayout shareButton,
      ImageView shareIcon,
      FrameLayout closeButton,
      ImageView closeIcon,
      TextView continueButton,
      FrameLayout imageContainer,
      WatermarkView watermark,
      ImageView finalImage,
      ConstraintLayout piecesLayout,
      ProgressBar loadingView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideLayout = guideLayout;
    this.piece1 = piece1;
    this.piece2 = piece2;
    this.piece3 = piece3;
    this.piece4 = piece4;
    this.downloadButton = downloadButton;
    this.downloadIcon = downloadIcon;
    this.shareButton = shareButton;
    this.shareIcon = shareIcon;
    this.closeButton = closeButton;
    this.closeIcon = closeIcon;
    this.continueButton = continueButton;
    this.imageContainer = imageContainer;
    this.watermark = watermark;
    this.finalImage = finalImage;
    this.piecesLayout = piecesLayout;
    this.loadingView = loadingView;
  }
}
