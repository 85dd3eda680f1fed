/*
 * Builds a ShapeButtonBinding from an inflated root. The id table puts five views in slots 1 to 5,
 * the root ConstraintLayout is slot 0, and the private constructor casts them into the base fields
 * and keeps the root. Nothing in the layout is bound, so invalidateAll and executeBindings only
 * set and clear one dirty bit around a scheduled rebind.
 */
package com.minovex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.paintitfunny.colorbynumber.R;

public class ShapeButtonBindingImpl extends ShapeButtonBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot numbers drive the casts below: slot 5 becomes desc and slot 4 title, so a change on one
    // side needs the matching change on the other.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.achievedNum, 1);
    sViewsWithIds.put(R.id.totalHintsIcon, 2);
    sViewsWithIds.put(R.id.hintsCount, 3);
    sViewsWithIds.put(androidx.room.R.id.title, 4);
    sViewsWithIds.put(R.id.des, 5);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  public ShapeButtonBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Six slots: the root plus five ids; the count must be above the highest slot, 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ShapeButtonBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.minovex.common.widget.ShapeButton) bindings[1]
        , (com.minovex.ui.widget.RubikTextView) bindings[5]
        , (com.minovex.ui.widget.RubikTextView) bindings[3]
        , (com.minovex.ui.widget.RubikTextView) bindings[4]
        , (android.view.View) bindings[2]
        );
    // Kept privately because the base class exposes no root field.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets bit 0x1 and requests the first bind.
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
