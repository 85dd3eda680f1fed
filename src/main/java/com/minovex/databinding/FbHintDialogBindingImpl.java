/*
 * Wires the hint dialog layout into FacebookHintsBinding. mapBindings fills 13 slots, one holding
 * the nested binding of an included loading layout, and two ViewStubs are wrapped in ViewStubProxy
 * objects tied back to this binding. The loading binding is the only observed field, so a change
 * there sets bit 0x1, while invalidateAll sets 0x2 and cascades to the child. executeBindings runs
 * the loading binding first, then each stub's binding only once that stub has inflated.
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

public class FbHintDialogBindingImpl extends FacebookHintsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Thirteen slots: 0 for the root, 1 for a tagged view, 2 for the included loading binding
        // and 3 to 12 for the ids below.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // The include sits inside the view in slot 1, and its binding, inflated from
        // layout_fb_hints_loading, is stored in slot 2.
        sIncludes.setIncludes(1, new String[] {"layout_fb_hints_loading"}, new int[] {2},
            new int[] {R.layout.layout_fb_hints_loading});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.frame_close, 3);
        sViewsWithIds.put(R.id.iv_close, 4);
        sViewsWithIds.put(R.id.leftBg, 5);
        sViewsWithIds.put(R.id.rightBg, 6);
        sViewsWithIds.put(R.id.titleImg, 7);
        sViewsWithIds.put(R.id.fbHintCollected, 8);
        sViewsWithIds.put(R.id.fbHintCount, 9);
        sViewsWithIds.put(R.id.fbHintError, 10);
        sViewsWithIds.put(R.id.action, 11);
        sViewsWithIds.put(R.id.openGif, 12);
    }

    public FbHintDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FbHintDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A field count of 1 covers the loading binding, observed as local field 0. Slots 8 and 10
        // are ViewStubs, so they are wrapped in proxies that later hold the binding made when each
        // stub inflates.
        super(bindingComponent, root, 1
            , (com.minovex.ui.widget.RubikTextView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.minovex.ui.widget.DialogCardView) bindings[0]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[8])
            , (com.minovex.ui.widget.RubikTextView) bindings[9]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[10])
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (com.minovex.databinding.LayoutFbHintsLoadingBinding) bindings[2]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            );
        // Clears the binding tags of the tagged views in slots 1 and 0.
        this.container.setTag(null);
        this.dialogCard.setTag(null);
                // Links each stub proxy to this binding so a binding created when the stub
                // inflates is attached here.
                this.fbHintCollected.setContainingBinding(this);
                this.fbHintError.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2; bit 0x1 is set separately by onChangeLoadingLayout.
                mDirtyFlags = 0x2L;
        }
        // Invalidates the included binding too, so one call refreshes both.
        loadingLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Still pending while the included binding has work, even if this binding's own flags are
        // clear.
        if (loadingLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        loadingLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoadingLayout((com.minovex.databinding.LayoutFbHintsLoadingBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Sets bit 0x1 and returns true only when fieldId is 0; any other fieldId changes nothing and
     * returns false, so no rebind is requested.
     */
    private boolean onChangeLoadingLayout(LayoutFbHintsLoadingBinding loadingLayout, int fieldId) {
        // field id 0 means all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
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
        // The loading binding always exists; stub bindings exist only after their ViewStub
        // inflates, hence the null checks.
        executeBindingsOn(loadingLayout);
        if (fbHintCollected.getBinding() != null) {
            executeBindingsOn(fbHintCollected.getBinding());
        }
        if (fbHintError.getBinding() != null) {
            executeBindingsOn(fbHintError.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loadingLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
