/*
 * Binds the privacy dialog layout by mapping seven view slots and passing six of them to
 * PrivacyDialogBaseBinding. It keeps the root FrameLayout in a private field. There are no
 * bindable variables. setVariable returns true without storing anything, executeBindings just
 * clears the dirty flags, and invalidateAll sets a single dirty bit before requesting a rebind.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.paintitfunny.colorbynumber.R;

public class PrivacyDialogBinding extends PrivacyDialogBaseBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The title id comes from androidx.room.R. Six ids fill slots 1 to 6, and slot 0 is the
        // root, so mapBindings is asked for 7 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(androidx.room.R.id.title, 2);
        sViewsWithIds.put(R.id.subTitle, 3);
        sViewsWithIds.put(R.id.loginLeft, 4);
        sViewsWithIds.put(R.id.loginRight, 5);
        sViewsWithIds.put(R.id.privacyDesc, 6);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public PrivacyDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PrivacyDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are reordered for the superclass: 1 close, 4 left login, 5 right login, 6
        // privacy description, 3 subtitle, 2 title.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (com.minovex.ui.widget.RubikTextView) bindings[4]
            , (com.minovex.ui.widget.RubikTextView) bindings[5]
            , (com.minovex.ui.widget.RubikTextView) bindings[6]
            , (com.minovex.ui.widget.RubikTextView) bindings[3]
            , (com.minovex.ui.widget.RubikTextView) bindings[2]
            );
        // The FrameLayout root is held only here, and its tag is cleared after mapping.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are copied and reset under the lock, but the copied value is never used,
            // so views are not updated.
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
