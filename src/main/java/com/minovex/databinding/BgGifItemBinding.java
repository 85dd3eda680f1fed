/*
 * Binds a LinearLayout holding two RatioImageView views, which are passed to RatioImageBinding,
 * and carries one variable of type ActivitiesFooterItem. setVariable routes id 1 to setModel.
 * setModel stores the value in the base class's model field, sets dirty bit 0x1 and schedules a
 * rebind. invalidateAll sets bit 0x2 instead, and executeBindings only clears both bits, so no
 * view here is changed by the model; callers read it back through getModel.
 */
package com.minovex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.business.activities.adapter.ActivitiesFooterItem;
import com.paintitfunny.colorbynumber.R;

/**
 * Binds the event footer: two images side by side. Its variable (BR id 1, "item") is the footer
 * item, kept as model.
 */
public class BgGifItemBinding extends RatioImageBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root LinearLayout; by id: leftImage 1, rightImage 2.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.leftImage, 1);
    sViewsWithIds.put(R.id.rightImage, 2);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public BgGifItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 3 covers the root at slot 0 and the two image ids at slots 1 and 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private BgGifItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor, not slot order.
    super(bindingComponent, root, 0
        , (com.minovex.common.widget.RatioImageView) bindings[1]
        , (com.minovex.common.widget.RatioImageView) bindings[2]
        );
    // The root is not a field of the base class, so it is kept here from slot 0.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the flags with bit 0x2 alone, which also drops a pending model bit;
        // executeBindings reads neither bit.
        mDirtyFlags = 0x2L;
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
    // BR id 1 is "item" (ViewDataBinderMapper.convertBrIdToString).
    if (1 == variableId) {
      // A value of another type throws ClassCastException at this cast; null passes and clears the
      // model.
      setModel((ActivitiesFooterItem) variable);
    } else {
      // Any other id leaves the binding untouched and returns false, so the caller can tell the
      // variable was not taken.
      variableSet = false;
    }
    return variableSet;
  }

  public void setModel(@Nullable ActivitiesFooterItem model) {
    // The field is written before the lock is taken; only the dirty bits are guarded.
    this.model = model;
    synchronized(this) {
        // ORed in, so a pending invalidate-all bit 0x2 is kept alongside 0x1.
        mDirtyFlags |= 0x1L;
    }
    super.requestRebind();
  }

  @Nullable
  public ActivitiesFooterItem getModel() {
    // Returns what setModel last stored, or null if it was never called.
    return model;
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
      flag 0 (0x1L): model
      flag 1 (0x2L): null
  flag mapping end*/
}
