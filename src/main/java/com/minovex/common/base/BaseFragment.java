/*
 * Base for fragments that keeps the host as a Listener when it implements that interface. On
 * detach it drops that reference, clears the child fragment manager field by reflection and clears
 * the disposables. setUserVisibleHint routes each visibility change to onUserVisible or
 * onUserHidden, which subclasses override.
 */
package com.minovex.common.base;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.minovex.App;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {
    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private Listener activity;

    /**
     * Leaves the current typeface in place when the app has no Rubik typeface loaded.
     */
    protected void applyAppTypeface(TextView txt) {
        Typeface typeface = App.getInstance().getRubikTypeface();
        if(typeface != null) {
            txt.setTypeface(typeface);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Listener) {
            activity = (Listener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
        // If the field is missing or cannot be set, the exception is swallowed and detach carries
        // on.
        try {
            // clear the child fragment manager by reflection
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            //ignored
        }

        disposables.clear();
    }

    public abstract void setupViews();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reads the hint back after super stores it, so the callback matches the stored state.
        if (getUserVisibleHint()) {
            onUserVisible();
        } else {
            onUserHidden();
        }
    }

    /**
     * Defaults to false; subclasses override it to opt in.
     */
    public boolean isHidingEnabled() {
        return false;
    }

    protected void onUserVisible() {

    }

    protected void onUserHidden() {
    }

    public interface Listener {
    }
}
