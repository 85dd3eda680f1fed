// Stand-in for androidx.databinding:databinding-runtime (not served here): wraps a ViewStub of a
// binding layout. When the stub inflates, the inflated view gets its binding (when its layout is a
// binding layout), which the containing binding then runs.
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewStubProxy {
    private ViewStub mViewStub;
    private ViewDataBinding mViewDataBinding;
    private View mRoot;
    private ViewStub.OnInflateListener mOnInflateListener;
    private ViewDataBinding mContainingBinding;

    private final ViewStub.OnInflateListener mProxyListener = new ViewStub.OnInflateListener() {
        @Override
        public void onInflate(ViewStub stub, View inflated) {
            mRoot = inflated;
            // The layout resource is read now, so one set after construction is honoured.
            if (DataBindingUtil.getBinding(inflated) != null) {
                mViewDataBinding = DataBindingUtil.getBinding(inflated);
            } else {
                DataBindingComponent component = mContainingBinding == null
                        ? null : mContainingBinding.mBindingComponent;
                mViewDataBinding = DataBindingUtil.bind(component, inflated,
                        stub.getLayoutResource());
            }
            mViewStub = null;
            if (mOnInflateListener != null) {
                mOnInflateListener.onInflate(stub, inflated);
                mOnInflateListener = null;
            }
            if (mViewDataBinding != null && mContainingBinding != null) {
                mContainingBinding.setContainedBinding(mViewDataBinding);
                mContainingBinding.invalidateAll();
                // Unlike the library, which always binds through the containing binding,
                // invalidates it and forces its bindings to run, this stub skips that step when no
                // containing binding was set or nothing was bound.
                mContainingBinding.executePendingBindings();
            }
        }
    };

    public ViewStubProxy(@NonNull ViewStub viewStub) {
        mViewStub = viewStub;
        mViewStub.setOnInflateListener(mProxyListener);
    }

    /** The binding whose executeBindings also runs the inflated layout's binding. */
    public void setContainingBinding(@NonNull ViewDataBinding containingBinding) {
        mContainingBinding = containingBinding;
    }

    public boolean isInflated() {
        return mRoot != null;
    }

    /** The inflated view, or null until the stub inflates. */
    public View getRoot() {
        return mRoot;
    }

    /** The inflated layout's binding; null until the stub inflates or for a plain layout. */
    @Nullable
    public ViewDataBinding getBinding() {
        return mViewDataBinding;
    }

    /** The stub, or null once it has inflated (a stub inflates once). */
    @Nullable
    public ViewStub getViewStub() {
        return mViewStub;
    }

    /** Told after the proxy has bound the inflated view. */
    public void setOnInflateListener(@Nullable ViewStub.OnInflateListener listener) {
        if (mViewStub != null) {
            mOnInflateListener = listener;
        }
    }
}
