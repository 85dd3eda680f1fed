/*
 * Abstract data binding base for the past-days layout; it declares no view fields, only the
 * constructor its implementation calls.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds the past-days screen. Its views are reached by id (the fragment frame) and by the back
 * handler the layout names, so it holds none.
 */
public abstract class ActivityDailyOldBinding extends ViewDataBinding {
  /**
   * Passes the local field count through; the implementation passes 0.
   */
  protected ActivityDailyOldBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
