/*
 * Serves as the abstract base for the loading-view binding; it declares no view fields, so
 * subclasses pass only the component, root and local field count to ViewDataBinding.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the loading view of the Facebook hints dialog, shown and hidden as a whole through its
 * root.
 */
public abstract class LayoutFbHintsLoadingBinding extends ViewDataBinding {
  protected LayoutFbHintsLoadingBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
