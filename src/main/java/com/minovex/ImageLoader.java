package com.minovex;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Static entry points into Glide. with(Context) returns the Glide singleton itself, while every
 * other overload returns request builders.
 */
public final class ImageLoader {
    /**
     * Get the Glide singleton.
     */
    @NonNull
    public static Glide with(@NonNull Context context) {
        // Unlike the other with overloads, this returns Glide rather than GlideRequests. An
        // Activity typed as Context lands here and gets the singleton.
        return Glide.get(context);
    }

    /**
     * Get the GlideRequests for the given context.
     */
    @NonNull
    public static GlideRequests withCustom(@NonNull Context context) {
        // The cast assumes Glide.with returns a GlideRequests instance; any other RequestManager
        // makes it throw ClassCastException. The same holds for every cast below.
        return (GlideRequests) Glide.with(context);
    }

    /**
     * Begin a load with Glide that will be tied to the given {@link Activity}.
     *
     * @param activity The activity to use.
     * @return A RequestManager.
     */
    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Begin a load with Glide that will be tied to the given {@link FragmentActivity}.
     *
     * @param activity The activity to use.
     * @return A RequestManager.
     */
    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        // A FragmentActivity argument resolves to this overload rather than the Activity one,
        // since it is the more specific type.
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Begin a load with Glide that will be tied to the given {@link Fragment}.
     *
     * @param fragment The fragment to use.
     * @return A RequestManager.
     */
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * Begin a load with Glide that will be tied to the given {@link View}.
     *
     * @param view The view to use.
     * @return A RequestManager.
     */
    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }
}
