/*
 * The concrete binding for the settings layout. A static table gives each view id a slot from 1 to
 * 47, mapBindings walks the inflated tree into a 48-entry array with the root LinearLayout at slot
 * 0, and the constructor casts the slots into the base class's fields. No variables or observed
 * fields are handled, so the dirty-flag methods track one catch-all flag that invalidateAll sets
 * and executeBindings clears, both under the binding's own lock.
 */
package com.minovex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.paintitfunny.colorbynumber.R;

public class SettingFragmentBindingImpl extends SettingFragmentBinding   {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // This is null because no included layouts are mapped.
        sIncludes = null;
        // The key is the view id and the value is its slot in the bindings array. itemDebugUnlock
        // has no entry, because the base class looks it up itself.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnBack, 1);
        sViewsWithIds.put(R.id.ivBack, 2);
        sViewsWithIds.put(androidx.room.R.id.title, 3);
        sViewsWithIds.put(R.id.itemVibrate, 4);
        sViewsWithIds.put(R.id.ivVibrate, 5);
        sViewsWithIds.put(R.id.swVibrate, 6);
        sViewsWithIds.put(R.id.itemSounds, 7);
        sViewsWithIds.put(R.id.ivSounds, 8);
        sViewsWithIds.put(R.id.swSounds, 9);
        sViewsWithIds.put(R.id.itemHidden, 10);
        sViewsWithIds.put(R.id.ivHidden, 11);
        sViewsWithIds.put(R.id.swHidden, 12);
        sViewsWithIds.put(R.id.itemAchieve, 13);
        sViewsWithIds.put(R.id.ivAchieve, 14);
        sViewsWithIds.put(R.id.swAchieve, 15);
        sViewsWithIds.put(R.id.clearCache, 16);
        sViewsWithIds.put(R.id.ivClear, 17);
        sViewsWithIds.put(R.id.itemSkin, 18);
        sViewsWithIds.put(R.id.ivSkin, 19);
        sViewsWithIds.put(R.id.tv_skin_hint, 20);
        sViewsWithIds.put(R.id.itemRateUs, 21);
        sViewsWithIds.put(R.id.ivRateUs, 22);
        sViewsWithIds.put(R.id.itemQQ, 23);
        sViewsWithIds.put(R.id.ivQQ, 24);
        sViewsWithIds.put(R.id.itemFeedBack, 25);
        sViewsWithIds.put(R.id.ivFeedBack, 26);
        sViewsWithIds.put(R.id.itemCommunityFollow, 27);
        sViewsWithIds.put(R.id.ivCommunityFollow, 28);
        sViewsWithIds.put(R.id.itemPolicy, 29);
        sViewsWithIds.put(R.id.ivPolicy, 30);
        sViewsWithIds.put(R.id.itemTermsOfUse, 31);
        sViewsWithIds.put(R.id.ivTermsOfUse, 32);
        sViewsWithIds.put(R.id.itemPermission, 33);
        sViewsWithIds.put(R.id.ivPermission, 34);
        sViewsWithIds.put(R.id.itemDebug, 35);
        sViewsWithIds.put(R.id.ivDebug, 36);
        sViewsWithIds.put(R.id.itemDebugAd, 37);
        sViewsWithIds.put(R.id.ivDebugAd, 38);
        sViewsWithIds.put(R.id.swDebugAd, 39);
        sViewsWithIds.put(R.id.itemDebugShow, 40);
        sViewsWithIds.put(R.id.ivDebugShow, 41);
        sViewsWithIds.put(R.id.swDebugShow, 42);
        sViewsWithIds.put(R.id.itemRunAs4_4, 43);
        sViewsWithIds.put(R.id.ivRunAs4_4, 44);
        sViewsWithIds.put(R.id.swRunAs4_4, 45);
        sViewsWithIds.put(R.id.tvLogout, 46);
        sViewsWithIds.put(R.id.version, 47);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public SettingFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 48 is one slot for the root plus 47 mapped ids, and each view whose id is
        // in the table lands at its slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    private SettingFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count, meaning no observed objects. Each cast index must match
        // the table, so btnBack is R.id.btnBack's slot 1 and version is slot 47. A wrong index
        // compiles and then either binds another view or fails the cast at runtime.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[27]
            , (android.widget.FrameLayout) bindings[35]
            , (android.widget.FrameLayout) bindings[37]
            , (android.widget.FrameLayout) bindings[40]
            , (android.widget.FrameLayout) bindings[25]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[33]
            , (android.widget.FrameLayout) bindings[29]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.FrameLayout) bindings[21]
            , (android.widget.FrameLayout) bindings[43]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[31]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.ImageView) bindings[41]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[15]
            , (androidx.appcompat.widget.SwitchCompat) bindings[39]
            , (androidx.appcompat.widget.SwitchCompat) bindings[42]
            , (androidx.appcompat.widget.SwitchCompat) bindings[12]
            , (androidx.appcompat.widget.SwitchCompat) bindings[45]
            , (androidx.appcompat.widget.SwitchCompat) bindings[9]
            , (androidx.appcompat.widget.SwitchCompat) bindings[6]
            , (com.minovex.ui.widget.RubikTextView) bindings[3]
            , (com.minovex.ui.widget.RubikTextView) bindings[46]
            , (com.minovex.ui.widget.RubikTextView) bindings[20]
            , (com.minovex.ui.widget.RubikTextView) bindings[47]
            );
        // Slot 0 is the layout root, and the cast fails at runtime unless the root is a
        // LinearLayout.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that mapping read from the root view.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding(root) can find it
        // later.
        setRootTag(root);
        // Queues the first executeBindings pass through requestRebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the single flag in the mapping below, and any nonzero value makes
                // hasPendingBindings report true until executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules the pass rather than running it inline.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable ids are handled: this stores nothing and returns true for every id, unknown
        // ones included.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The empty switch matches the zero observed local fields, so every change notification is
        // reported as unhandled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags together under the lock means a concurrent invalidateAll
        // is either consumed here or left for the next pass, and never lost between the two steps.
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
