/*
 * Pairs a nested title binding with a RecyclerView under a LinearLayout root for the covers row.
 * mapBindings fills three slots: 0 the root, 1 the binding it builds for the included
 * daily_item_title layout, and 2 the list found by id. The parent then drives the child through
 * every call that touches state, so invalidating, checking, re-owning or executing this binding
 * does the same to the title.
 */
package com.minovex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.paintitfunny.colorbynumber.R;

/**
 * Binds daily_item_list_cover.
 */
public class DailyRecyclerFragmentBindingImpl extends DailyRecyclerFragmentBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Length 3 matches the count given to mapBindings below.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    // The included layouts under slot 0 are bound into their own bindings.
    sIncludes.setIncludes(0, new String[] {"daily_item_title"}, new int[] {1},
        new int[] {R.layout.daily_item_title});
    // Slot 0 is the root LinearLayout; by id: recyclerView 2.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.recyclerView, 2);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public DailyRecyclerFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private DailyRecyclerFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor, not slot order.
    super(bindingComponent, root, 1
        , (com.minovex.databinding.DailyItemTitleBinding) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs after all fields, including includedTitle, are set, because invalidateAll calls into
    // the child.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // The child is invalidated before this binding requests its own rebind.
    includedTitle.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Checked only when this flag is 0, so the child is queried just when the parent alone would
    // report nothing pending.
    if (includedTitle.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The superclass runs first, then the same owner is passed down to the child.
    includedTitle.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Although one local field is declared to the base, no change is ever reported for it.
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
    // Called outside the lock, after this binding's flag is cleared.
    executeBindingsOn(includedTitle);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
