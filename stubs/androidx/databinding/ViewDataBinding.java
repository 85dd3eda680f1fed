// Stand-in for androidx.databinding:databinding-runtime (not served here): the base class of the
// generated bindings. It maps a binding layout's views into the binding's slots (mapBindings), keeps
// the binding on its root view, and runs executeBindings when the binding is invalidated.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {

    /**
     * Key of the view tag that holds a root's binding. It plays the part of the library's
     * R.id.dataBinding: a key outside the framework's (0x01) and the app's (0x7f) resource
     * packages, so no id of theirs can collide with it.
     */
    static final int BINDING_TAG_KEY = 0x02DB0001;

    private static final String BINDING_TAG_PREFIX = "binding_";

    private static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    /** Runs the scheduled rebind on the main thread. */
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs the bindings even when the root is detached; the library, from API 19, first
            // waits for the root to be attached to a window.
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    private boolean mPendingRebind = false;
    /** True while executeBindings runs; a rebind asked for meanwhile is scheduled instead. */
    private boolean mIsExecutingPendingBindings;
    private final View mRoot;
    final DataBindingComponent mBindingComponent;
    private ViewDataBinding mContainingBinding;
    private LifecycleOwner mLifecycleOwner;
    private LifecycleEventObserver mOnStartListener;

    /**
     * localFieldCount is the number of observable fields the binding could observe; no binding of
     * this app registers one, so it is not kept.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root,
            int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    /** The binding kept on a binding layout's root view, or null. */
    static ViewDataBinding getBinding(View v) {
        if (v != null) {
            Object binding = v.getTag(BINDING_TAG_KEY);
            if (binding instanceof ViewDataBinding) {
                return (ViewDataBinding) binding;
            }
        }
        return null;
    }

    /** Keeps this binding on its root view, where DataBindingUtil.getBinding finds it. */
    protected void setRootTag(View view) {
        view.setTag(BINDING_TAG_KEY, this);
    }

    /** The outermost view of the binding's layout. */
    @NonNull
    public View getRoot() {
        return mRoot;
    }

    @Nullable
    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /**
     * Ties rebinding to owner: while the owner is not started, a requested rebind waits and runs
     * when it starts. Null removes the tie.
     */
    @MainThread
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        if (mLifecycleOwner == lifecycleOwner) {
            return;
        }
        if (mLifecycleOwner != null && mOnStartListener != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mOnStartListener);
        }
        mLifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null) {
            if (mOnStartListener == null) {
                mOnStartListener = new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source,
                            @NonNull Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START) {
                            executePendingBindings();
                        }
                    }
                };
            }
            lifecycleOwner.getLifecycle().addObserver(mOnStartListener);
        }
    }

    /** Sets the binding variable with this BR id; false when the layout has no such variable. */
    public abstract boolean setVariable(int variableId, @Nullable Object value);

    /** Marks every expression dirty and schedules a rebind. */
    public abstract void invalidateAll();

    /** True while some change has not been applied to the views yet. */
    public abstract boolean hasPendingBindings();

    /** Applies the dirty expressions to the views. */
    protected abstract void executeBindings();

    /** Called when an observed local field changes; true when that needs a rebind. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /**
     * Applies pending changes now rather than on the next frame. An included or stub-inflated
     * binding lets the binding that contains it do the work.
     */
    public void executePendingBindings() {
        if (mContainingBinding == null) {
            executeBindingsInternal();
        } else {
            mContainingBinding.executePendingBindings();
        }
    }

    private void executeBindingsInternal() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        // No OnRebindCallback is consulted before executeBindings, unlike the library, where such
        // a callback can halt the rebind.
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Used by a binding's executeBindings to bring an included binding up to date. */
    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /**
     * Schedules executePendingBindings on the main thread. A contained binding asks its container;
     * with a lifecycle owner that is not started, the rebind waits for its start.
     */
    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        final LifecycleOwner owner = mLifecycleOwner;
        if (owner != null) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (!state.isAtLeast(Lifecycle.State.STARTED)) {
                return;
            }
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // Posts to the main looper's handler straight away; the library, from API 16, waits for
        // the next Choreographer frame instead.
        UI_THREAD_HANDLER.post(mRebindRunnable);
    }

    /** Makes container run this binding's rebinds (included layouts and inflated stubs). */
    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null) {
            binding.mContainingBinding = this;
        }
    }

    void setContainingBinding(ViewDataBinding containingBinding) {
        mContainingBinding = containingBinding;
    }

    /** Slots an included layout occupies: per including view, layout names, slots and ids. */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    /**
     * Walks the view tree under root and returns the binding's slots: slot N holds the view tagged
     * "binding_N" (the root by its "layout/..._N" tag), or the view whose id viewsWithIds maps to
     * N, or, for an included binding layout, that layout's own binding. Views that already carry a
     * binding of their own are left out with everything under them.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] slots = new Object[numBindings];
        collectSlots(bindingComponent, root, true, slots, includes, viewsWithIds);
        return slots;
    }

    private static void collectSlots(DataBindingComponent component, View view, boolean isRoot,
            Object[] slots, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        if (getBinding(view) != null) {
            return;
        }
        int slot = slotOfTag(view.getTag(), isRoot);
        boolean taggedSlot = slot >= 0;
        if (!taggedSlot && viewsWithIds != null && view.getId() != View.NO_ID) {
            slot = viewsWithIds.get(view.getId(), -1);
        }
        if (slot >= 0 && slots[slot] == null) {
            slots[slot] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        // Only a tagged view can hold includes: the compiler tags every view that holds one.
        String[] includedNames = taggedSlot && includes != null ? includes.layouts[slot] : null;
        int nextInclude = 0;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int include = includedNames == null ? -1
                    : findInclude(child.getTag(), includedNames, nextInclude);
            if (include >= 0) {
                nextInclude = include + 1;
                slots[includes.indexes[slot][include]] = DataBindingUtil.bind(component, child,
                        includes.layoutIds[slot][include]);
            } else {
                collectSlots(component, child, false, slots, includes, viewsWithIds);
            }
        }
    }

    /**
     * The slot a tag names: "binding_N" anywhere, "layout/name_N" (any layout folder) on the root
     * only; -1 for any other tag.
     */
    private static int slotOfTag(Object tag, boolean isRoot) {
        if (!(tag instanceof String)) {
            return -1;
        }
        String text = (String) tag;
        if (text.startsWith(BINDING_TAG_PREFIX)) {
            return parseNumber(text, BINDING_TAG_PREFIX.length());
        }
        if (isRoot && text.startsWith("layout")) {
            return parseNumber(text, text.lastIndexOf('_') + 1);
        }
        return -1;
    }

    /** -1 unless text holds only digits from start on. */
    private static int parseNumber(String text, int start) {
        if (start <= 0 || start >= text.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * The position in names, from first on, of the layout whose root carries tag
     * ("layout/name_0", any layout folder); -1 when tag is no such root.
     */
    private static int findInclude(Object tag, String[] names, int first) {
        if (!(tag instanceof String)) {
            return -1;
        }
        String text = (String) tag;
        int slash = text.indexOf('/');
        if (!text.startsWith("layout") || slash < 0 || !text.endsWith("_0")) {
            return -1;
        }
        String name = text.substring(slash + 1, text.length() - 2);
        for (int i = first; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }
}
