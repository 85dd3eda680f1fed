/*
 * Binds a ConstraintLayout page holding two FrameLayouts, a RecyclerView and two ViewStubs, and
 * hands them to ContentLayoutBinding. The stubs are wrapped in ViewStubProxy and linked back to
 * this binding, so a layout inflated from a stub later becomes a child binding. executeBindings
 * clears mDirtyFlags and then runs the pending bindings of each stub that has been inflated.
 * invalidateAll, hasPendingBindings and onFieldChange track only this layout's own dirty flag and
 * ignore the stubs.
 */
package com.minovex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.paintitfunny.colorbynumber.R;

/**
 * Binds daily_item_list_head.
 */
public class ColorPageContentBinding extends ContentLayoutBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root ConstraintLayout; by id: frame 1, contentFrame 2, recyclerView 3,
    // emptyStub 4, errorStub 5.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.frame, 1);
    sViewsWithIds.put(R.id.contentFrame, 2);
    sViewsWithIds.put(R.id.recyclerView, 3);
    sViewsWithIds.put(R.id.emptyStub, 4);
    sViewsWithIds.put(R.id.errorStub, 5);
  }

  public ColorPageContentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: the root at 0 and the five ids numbered 1 to 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ColorPageContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor, not slot order.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[1]
        , (android.widget.FrameLayout) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[4])
        , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[5])
        );
    // Clears the marker tag mapBindings used to find the root in slot 0.
    this.constraintRoot.setTag(null);
    // A binding inflated later from this stub takes this binding as its parent.
    this.emptyStub.setContainingBinding(this);
    // A binding inflated later from this stub takes this binding as its parent.
    this.errorStub.setContainingBinding(this);
    setRootTag(root);
    // The all-ones value from the field initializer becomes 0x1 here, and the first rebind is
    // scheduled.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            // Only this layout's flag is checked; pending work inside an inflated stub binding is
            // not reported.
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // A local field count of 0 means no observable is registered, so no change is ever handled.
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
    // A stub has no binding until it is inflated.
    if (emptyStub.getBinding() != null) {
      // Runs whatever the child has pending each time this binding executes, whether or not this
      // layout's own flag was set.
      executeBindingsOn(emptyStub.getBinding());
    }
    // A stub has no binding until it is inflated.
    if (errorStub.getBinding() != null) {
      executeBindingsOn(errorStub.getBinding());
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
