/*
 * Data binding class for the jigsaw final animation layout. mapBindings fills 18 slots using the
 * id table, and the private constructor passes slots 1 to 17 to the base class constructor in that
 * constructor's parameter order, keeping only the root FrameLayout itself. The base class holds
 * those seventeen views; this class adds the root, the single dirty bit and the empty variable and
 * execute handling. Construction ends with invalidateAll, so a first rebind is always requested.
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
 * Binds activity_jgs_final_anim.
 */
public class ActivityJgsFinalAnimBinding extends JigsawFinalAnimBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root FrameLayout; by id: guideLayout 1, piece1 2, piece2 3, piece3 4, piece4 5,
    // downloadButton 6, downloadIcon 7, shareButton 8, shareIcon 9, closeButton 10, closeIcon 11,
    // continueButton 12, imageContainer 13, watermark 14, finalImage 15, piecesLayout 16,
    // loadingView 17.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.guideLayout, 1);
    sViewsWithIds.put(R.id.piece1, 2);
    sViewsWithIds.put(R.id.piece2, 3);
    sViewsWithIds.put(R.id.piece3, 4);
    sViewsWithIds.put(R.id.piece4, 5);
    sViewsWithIds.put(R.id.downloadButton, 6);
    sViewsWithIds.put(R.id.downloadIcon, 7);
    sViewsWithIds.put(R.id.shareButton, 8);
    sViewsWithIds.put(R.id.shareIcon, 9);
    sViewsWithIds.put(R.id.closeButton, 10);
    sViewsWithIds.put(R.id.closeIcon, 11);
    sViewsWithIds.put(R.id.continueButton, 12);
    sViewsWithIds.put(R.id.imageContainer, 13);
    sViewsWithIds.put(R.id.watermark, 14);
    sViewsWithIds.put(R.id.finalImage, 15);
    sViewsWithIds.put(R.id.piecesLayout, 16);
    sViewsWithIds.put(R.id.loadingView, 17);
  }

  // views
  @NonNull
  private final android.widget.FrameLayout mboundView0;

  public ActivityJgsFinalAnimBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 18 is the root slot 0 plus the 17 ids in the table; every slot number in the table must be
    // below this count.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  /**
   * The casts follow the view types in the layout: slots 6, 8, 10 and 13 are FrameLayouts, 12 is a
   * TextView, 14 a WatermarkView, 16 a ConstraintLayout, 17 a ProgressBar and the rest are
   * ImageViews. A changed view type must be changed here too, or construction throws
   * ClassCastException.
   */
  private ActivityJgsFinalAnimBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor, not slot order.
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.FrameLayout) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.FrameLayout) bindings[8]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.FrameLayout) bindings[10]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.FrameLayout) bindings[13]
        , (com.minovex.common.widget.WatermarkView) bindings[14]
        , (android.widget.ImageView) bindings[15]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
        , (android.widget.ProgressBar) bindings[17]
        );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // Clears the root's binding tag once mapBindings has used it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0 is the only flag; it stays set until executeBindings clears it.
        mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings instead of running it at once.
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
    // The local field count is 0, so nothing is observed and no field change asks for a rebind.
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
