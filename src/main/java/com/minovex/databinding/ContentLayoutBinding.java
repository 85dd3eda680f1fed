/*
 * Abstract holder exposing a page's ConstraintLayout root, two FrameLayouts, a RecyclerView and
 * two ViewStubProxy stubs as public final fields. A subclass wraps the stubs and passes everything
 * to the constructor, which gives ViewDataBinding the root and field count first. The stub proxies
 * remain usable before inflation, when they hold only the stub.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the daily page views: the content frame with its list, the loading frame over it, and the
 * stubs of the countdown and the month header.
 */
public abstract class ContentLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ViewStubProxy emptyStub;

  @NonNull
  public final ViewStubProxy errorStub;

  protected ContentLayoutBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintRoot,
      FrameLayout frame,
      FrameLayout contentFrame,
      RecyclerView recyclerView,
      ViewStubProxy emptyStub,
      ViewStubProxy errorStub) {
    // Java requires this call first; the six fields are then written once and never reassigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintRoot = constraintRoot;
    this.frame = frame;
    this.contentFrame = contentFrame;
    this.recyclerView = recyclerView;
    this.emptyStub = emptyStub;
    this.errorStub = errorStub;
  }
}
