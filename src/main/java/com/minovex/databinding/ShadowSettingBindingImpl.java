/*
 * Binds a layout of eight views and extends RadioGroupBinding, whose constructor receives seven of
 * them. mapBindings fills eight slots: slot 0 is the root, and the rest are found through the id
 * table built in the static block. The private constructor casts each slot to its widget type,
 * keeps the root itself, clears its tag, registers the binding and invalidates. There are no
 * variables or observed fields, so executeBindings only clears the dirty flag.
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
 * Binds the shadow colour setting: a back icon, the three colour choices and a preview.
 */
public class ShadowSettingBindingImpl extends RadioGroupBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root LinearLayout; by id: icon 1, rbBlack 2, rbBlue 3, rbGray 4, optionGroup 5,
    // container 6, divider 7.
    sViewsWithIds = new SparseIntArray();
    // mapBindings finds each view by id and places it in the paired slot; for example, the view
    // with id rbBlue lands in bindings[3] and is cast to RadioButton.
    sViewsWithIds.put(R.id.icon, 1);
    sViewsWithIds.put(R.id.rbBlack, 2);
    sViewsWithIds.put(R.id.rbBlue, 3);
    sViewsWithIds.put(R.id.rbGray, 4);
    sViewsWithIds.put(R.id.optionGroup, 5);
    sViewsWithIds.put(R.id.container, 6);
    sViewsWithIds.put(R.id.divider, 7);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ShadowSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 is slot 0 for the root plus the seven ids above; each id added to the table needs its slot
    // counted here as well.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ShadowSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor, not slot order.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.RadioButton) bindings[2]
        , (android.widget.RadioButton) bindings[3]
        , (android.widget.RadioButton) bindings[4]
        , (android.widget.RadioGroup) bindings[5]
        , (android.widget.FrameLayout) bindings[6]
        , (android.view.View) bindings[7]
        );
    // The root does not go to the base constructor, so it is kept here, cast from slot 0.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the plain tag that mapBindings read once the slots are filled.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the flag to 0x1 and requests a pass, so hasPendingBindings is true until
    // executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites the flags outright; the starting all-ones value becomes 0x1.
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
