/*
 * Binds the login dialog layout: it looks up eight view slots through the id table and hands seven
 * of them to LoginActivityBinding. It keeps the root ConstraintLayout privately. The layout
 * declares no variables. setVariable ignores its input and returns true, executeBindings only
 * resets the dirty flags, and invalidateAll marks one dirty bit before requesting a rebind.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.paintitfunny.colorbynumber.R;

public class LoginDialogBinding extends LoginActivityBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven ids fill slots 1 to 7. Slot 0 holds the root, which is why 8 slots are passed to
        // mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(R.id.appIcon, 2);
        sViewsWithIds.put(R.id.appName, 3);
        sViewsWithIds.put(R.id.loginLeft, 4);
        sViewsWithIds.put(R.id.loginRight, 5);
        sViewsWithIds.put(R.id.privacyDesc, 6);
        sViewsWithIds.put(R.id.loginTips, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LoginDialogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private LoginDialogBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the order the superclass expects, not in slot order: 2 app icon,
        // 3 app name, 1 close, 4 left login, 5 right login, 7 login tips, 6 privacy description.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (com.minovex.ui.widget.RubikTextView) bindings[3]
            , (android.view.View) bindings[1]
            , (com.minovex.ui.widget.RubikTextView) bindings[4]
            , (com.minovex.ui.widget.RubikTextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        // The root is kept only here, and its tag is cleared once mapping is done.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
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
