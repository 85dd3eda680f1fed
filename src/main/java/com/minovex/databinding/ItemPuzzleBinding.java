/*
 * Binds the jigsaw cell layout, whose root is itself one of the exposed views, so no separate root
 * field is kept. Seven children are found by id and passed with the root, in slot order, to the
 * base constructor, which stores them as public fields. The dirty flag follows the usual cycle:
 * invalidateAll sets it and schedules a pass, hasPendingBindings reports it, and executeBindings
 * clears it under the lock without applying data.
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
 * Binds item_jigsaw_unfinished.
 */
public class ItemPuzzleBinding extends ItemJigsawUnfinishedBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root ShapeConstraintLayout; by id: image 1, progressBar 2, topStartFlag 3,
    // topStartTxtFlag 4, topStartProgressBar 5, topEndFlag 6, endBottomFlag 7.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.image, 1);
    sViewsWithIds.put(R.id.progressBar, 2);
    sViewsWithIds.put(R.id.topStartFlag, 3);
    sViewsWithIds.put(R.id.topStartTxtFlag, 4);
    sViewsWithIds.put(R.id.topStartProgressBar, 5);
    sViewsWithIds.put(R.id.topEndFlag, 6);
    sViewsWithIds.put(R.id.endBottomFlag, 7);
  }

  public ItemPuzzleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 slots: the root at 0 and the seven ids at 1 to 7, which is the highest slot plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  /**
   * Slot 0 is passed in as rootLayout, so that base field is the root view itself.
   */
  private ItemPuzzleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor, not slot order.
    super(bindingComponent, root, 0
        , (com.minovex.common.widget.ShapeConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ProgressBar) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (com.minovex.common.widget.TxtProgressBar) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[7]
        );
    // Reached through rootLayout because slot 0 has no field of its own here. The call clears the
    // tag that mapBindings matched the root by.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // The field initializer set every bit of mDirtyFlags, and this narrows it to bit 0 and
    // schedules a pass.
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
