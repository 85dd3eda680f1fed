/*
 * Binds the letter dialog layout, locating eight child views by id and passing them to
 * GifProgressDialogBinding while keeping the root FrameLayout itself. The static block fills the
 * id-to-slot table, and mapBindings uses it to fill a nine-slot array. The private constructor
 * casts slots 1 to 8 into the parent constructor before keeping slot 0 untagged. No expression is
 * evaluated: the only state is the 0x1 dirty bit, set by invalidateAll and cleared by
 * executeBindings under the instance lock.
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
 * Binds the event summary screen: a progress view over the letter, which shows once its art has
 * loaded.
 */
public class LetterDialogBinding extends GifProgressDialogBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * The slot indexes here are the ones the private constructor reads, so adding a view means
   * extending this table, the slot count and the parent call together.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root FrameLayout; by id: leftBg 1, rightBg 2, rootLayout 3, frame_close 4,
    // tipText 5, progressBar 6, frameContent 7, titleText 8.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.leftBg, 1);
    sViewsWithIds.put(R.id.rightBg, 2);
    sViewsWithIds.put(R.id.rootLayout, 3);
    sViewsWithIds.put(R.id.frame_close, 4);
    sViewsWithIds.put(R.id.tipText, 5);
    sViewsWithIds.put(R.id.progressBar, 6);
    sViewsWithIds.put(R.id.frameContent, 7);
    sViewsWithIds.put(R.id.titleText, 8);
  }

  // views
  @NonNull
  private final android.widget.FrameLayout mboundView0;

  public LetterDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 9 is the root plus the eight id-mapped views, indexes 0 to 8.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  /**
   * Each slot must hold the widget type its cast names, such as PrintTextView at 5 and
   * FixedGifProgressBar at 6, or construction throws ClassCastException.
   */
  private LetterDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor, not slot order.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (android.widget.FrameLayout) bindings[4]
        , (com.minovex.ui.widget.PrintTextView) bindings[5]
        , (com.minovex.common.widget.FixedGifProgressBar) bindings[6]
        , (android.widget.FrameLayout) bindings[7]
        , (com.minovex.ui.widget.RubikTextView) bindings[8]
        );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // This is called after super so the parent's view fields are set before a rebind is requested.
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
