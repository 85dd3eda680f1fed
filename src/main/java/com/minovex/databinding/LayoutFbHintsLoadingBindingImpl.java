/*
 * Implements the loading-view binding declared by LayoutFbHintsLoadingBinding, keeping only the
 * root FrameLayout. The public constructor maps a one-slot array. The private one forwards the
 * component and root to the abstract parent with zero local fields, then keeps slot 0, clears its
 * tag and records the binding on the root. invalidateAll and executeBindings set and clear a
 * single dirty bit under the instance lock.
 */
package com.minovex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binds layout_fb_hints_loading.
 */
public class LayoutFbHintsLoadingBindingImpl extends LayoutFbHintsLoadingBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Only slot 0, the root FrameLayout, is bound.
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final android.widget.FrameLayout mboundView0;

  public LayoutFbHintsLoadingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One slot suffices since the parent takes no child views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private LayoutFbHintsLoadingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor, not slot order.
    super(bindingComponent, root, 0
        );
    // ClassCastException results if the layout root is not a FrameLayout.
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // requestRebind only asks for the work; executeBindings is what clears the flag.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Pending from the constructor's invalidateAll until the first executeBindings has run.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variable; every id is accepted and nothing is stored.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Copied and cleared under the lock; no expression of this layout reads a
        // variable, so nothing else is applied here.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
