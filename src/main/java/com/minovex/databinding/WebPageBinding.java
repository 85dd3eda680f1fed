/*
 * Typed holder for the web page screen: a subclass finds the back and refresh images, the title,
 * the progress bar, the frame meant to hold a web view and a LoadStatusView. The constructor keeps
 * them in public final fields for the screen's code to drive.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.performance.widget.LoadStatusView;

/**
 * Holds the web page screen views: back, title and refresh, the load progress, the frame the web
 * view goes in, and the load status view.
 */
public abstract class WebPageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView refresh;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final FrameLayout webRoot;

  @NonNull
  public final LoadStatusView status;

  /**
   * Only the first three arguments go to ViewDataBinding; the six views are kept as passed.
   */
  protected WebPageBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack,
      TextView title,
      ImageView refresh,
      ProgressBar progress,
      FrameLayout webRoot,
      LoadStatusView status) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.title = title;
    this.refresh = refresh;
    this.progress = progress;
    this.webRoot = webRoot;
    this.status = status;
  }
}
