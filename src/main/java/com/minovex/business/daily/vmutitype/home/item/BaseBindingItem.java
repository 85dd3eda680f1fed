/*
 * A base for home-feed binding items that behave like small fragments. bind and bindWithPayload
 * both go through dispatchBind, which runs onFirstBind the first time and the abstract onRebind
 * after that. onFirstBind calls onCreate and then onViewCreated, both with null state. The
 * lifecycle hooks are empty by default, and queries about the host fragment are delegated to the
 * presenter given in the constructor.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.BooleanCallback;

public abstract class BaseBindingItem extends BindingItem implements BooleanCallback {
    protected final BaseFragment presenter;
    /**
     * Flips to true after the first dispatch, for the lifetime of this item object rather than of
     * any view.
     */
    boolean initialized;
    protected final Activity activity;

    public BaseBindingItem(Activity activity, BaseFragment fragment) {
        this.activity = activity;
        this.presenter = fragment;

    }

    protected Activity getActivity() {
        return activity;
    }

    protected Context getContext() {
        return activity;
    }

    public void onSaveState(Bundle outState) {

    }

    @Override
    public void bind(@NonNull ViewDataBinding viewBinding, int position) {
        super.bind(viewBinding, position);
        dispatchBind(viewBinding, position);
    }

    @Override
    public void bindWithPayload(@NonNull ViewDataBinding viewBinding, int position, @NonNull Object payload) {
        super.bindWithPayload(viewBinding, position, payload);
        dispatchBind(viewBinding, position);
    }

    /**
     * onRebind also runs for payload binds, so subclasses must handle partial updates there.
     */
    void dispatchBind(@NonNull ViewDataBinding viewBinding, int position) {
        if (!initialized) {
            onFirstBind(viewBinding, position);
            initialized = true;
        } else {
            onRebind(viewBinding, position);
        }
    }

    /**
     * The saved state is always null here, so subclasses cannot restore from a Bundle through
     * these calls.
     */
    protected void onFirstBind(@NonNull ViewDataBinding binding, int position) {
        onCreate(null);
        onViewCreated(binding.getRoot(), null);
    }

    /**
     * Runs on every bind after the first. Subclasses must refresh their views here, including when
     * the binding belongs to a different recycled view.
     */
    protected abstract void onRebind(@NonNull ViewDataBinding binding, int position);


    /**
     * These helpers all read live state from the host fragment passed in as the presenter.
     */
    protected boolean isHostDetached() {
        return presenter.isDetached();
    }

    protected Bundle getHostArguments() {
        return presenter.getArguments();
    }

    protected boolean isHostResumed() {
        return presenter.isResumed();
    }

    @Override
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onChanged(boolean value) {

    }
}
