/*
 * Data binding class for the unfinished jigsaw screen that maps five views with ids to public
 * fields and keeps the root private, with no variables or expressions. mapBindings fills six slots
 * from the id table. The private constructor casts each slot to its field type, clears the root's
 * binding tag, stores the binding on the root and requests a first rebind. The dirty state is one
 * bit, set by invalidateAll and cleared by executeBindings.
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
 * Binds the unfinished jigsaw screen: back, the finished count, the piece list, the unlock hint and
 * the selected piece.
 */
public class ActivityJigsawUnfinishedBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root ConstraintLayout; by id: back_btn 1, progressText 2, pack_list 3,
    // unlockHint 4, selectedView 5.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.back_btn, 1);
    sViewsWithIds.put(R.id.progressText, 2);
    sViewsWithIds.put(R.id.pack_list, 3);
    sViewsWithIds.put(R.id.unlockHint, 4);
    sViewsWithIds.put(R.id.selectedView, 5);
  }

  @NonNull
  public final android.widget.ImageView backButton;

  @NonNull
  public final android.widget.TextView progressText;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView packList;

  @NonNull
  public final android.widget.TextView unlockHint;

  @NonNull
  public final android.view.View selectedView;

  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public ActivityJigsawUnfinishedBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 slots: the root plus the five ids; a new id needs this count raised.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivityJigsawUnfinishedBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // Casts must match the layout's view types, or construction throws ClassCastException.
    this.backButton = (android.widget.ImageView) bindings[1];
    this.progressText = (android.widget.TextView) bindings[2];
    this.packList = (androidx.recyclerview.widget.RecyclerView) bindings[3];
    this.unlockHint = (android.widget.TextView) bindings[4];
    // Typed as a plain View, so any view class with this id fits the cast.
    this.selectedView = (android.view.View) bindings[5];
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the root's binding tag after mapBindings has read it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0 is the only flag, and it keeps hasPendingBindings true.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Nonzero from construction until the first executeBindings.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, because the local field count is 0, so this never requests a rebind.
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
