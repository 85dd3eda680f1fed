/*
 * Builds a RecyclerCardBinding. mapBindings walks the inflated card and fills seven slots from the
 * id table; the private constructor casts six of them into base fields in the base's parameter
 * order and keeps the root ConstraintLayout privately, and invalidateAll schedules a single
 * rebind. With no variables or observed fields, the dirty flag only records whether that rebind is
 * still pending.
 */
package com.minovex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.room.R;

public class RecyclerCardBindingImpl extends RecyclerCardBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot numbers follow this table, not the constructor: desc is slot 5 but the base's first
    // argument.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.line1, 1);
    sViewsWithIds.put(com.paintitfunny.colorbynumber.R.id.line2, 2);
    sViewsWithIds.put(com.paintitfunny.colorbynumber.R.id.dot, 3);
    sViewsWithIds.put(com.paintitfunny.colorbynumber.R.id.name, 4);
    sViewsWithIds.put(com.paintitfunny.colorbynumber.R.id.desc, 5);
    sViewsWithIds.put(com.paintitfunny.colorbynumber.R.id.recyclerView, 6);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  public RecyclerCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Seven slots: the root at 0 and six ids at 1 to 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private RecyclerCardBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.minovex.ui.widget.RubikTextView) bindings[5]
        , (android.widget.ImageView) bindings[3]
        , (android.view.View) bindings[1]
        , (android.view.View) bindings[2]
        , (com.minovex.common.widget.ShapeButton) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[6]
        );
    // The base class has no root field, so the root is cast and kept here.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets bit 0x1 and queues the first executeBindings; hasPendingBindings stays true until it
    // runs.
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
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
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
