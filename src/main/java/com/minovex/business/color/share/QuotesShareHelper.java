/*
 * Each page makes one helper, which registers itself in a weak map so the static result handler
 * can find it by activity. start decodes and sets the bitmap on the io scheduler and hands a
 * Result to onResult on the main thread. Only one setting runs at a time, tracked by task. release
 * disposes that task, so onResult is not called afterwards, and removes the registration.
 */
package com.minovex.business.color.share;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.library.base.ToastUtils;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets the coloured picture (its artifact png) as the wallpaper. The picture is decoded and set
 * off the main thread; the page then shows whether it worked. When the app may not set the
 * wallpaper itself, the system wallpaper picker is opened instead ({@link #REQUEST_WALLPAPER}),
 * and its result comes back through {@link ColorActivityResultHandler}.
 */
public class QuotesShareHelper implements QuotesShareController {
    /**
     * Must differ from the page's other request codes, since onActivityResult claims every result
     * with this code.
     */
    public static final int REQUEST_WALLPAPER = 0x3A7;

    /** The helper of each page, for the page's activity results. */
    private static final Map<Activity, WeakReference<QuotesShareHelper>> HELPERS = new WeakHashMap<>();

    private final Activity activity;
    private Disposable task;

    public QuotesShareHelper(Activity activity) {
        this.activity = activity;
        synchronized (HELPERS) {
            // A second helper for the same activity replaces the first in the map.
            HELPERS.put(activity, new WeakReference<>(this));
        }
    }

    static QuotesShareHelper of(Activity activity) {
        synchronized (HELPERS) {
            WeakReference<QuotesShareHelper> ref = HELPERS.get(activity);
            // Null both when none was registered and when the helper was already collected.
            return ref == null ? null : ref.get();
        }
    }

    @Override
    public void show(String imageId) {
        start(imageId);
    }

    @Override
    public void open(String imageId) {
        start(imageId);
    }

    @Override
    public void start(String imageId) {
        // A call made while a setting is still running is dropped, not queued.
        if (task != null && !task.isDisposed()) {
            return;
        }
        File file = ArtifactFiles.getArtifactFile(imageId);
        // Anything thrown on the way is reported as FAILED through the error consumer.
        task = Single.fromCallable(() -> setWallpaper(file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResult, e -> onResult(Result.FAILED));
    }

    enum Result { DONE, FAILED, NOT_ALLOWED }

    Result setWallpaper(File file) {
        if (!file.exists()) {
            return Result.FAILED;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return Result.FAILED;
        }
        try {
            // A SecurityException here means the app may not set the wallpaper itself, which sends
            // the user to the system picker instead.
            WallpaperManager.getInstance(activity).setBitmap(bitmap);
            return Result.DONE;
        } catch (SecurityException e) {
            return Result.NOT_ALLOWED;
        } catch (IOException e) {
            return Result.FAILED;
        } finally {
            // Runs after setBitmap on every path, so the bitmap is freed whether or not the
            // wallpaper was set.
            bitmap.recycle();
        }
    }

    void onResult(Result result) {
        // Cleared before the page check, so a new start can run even when this result is not
        // shown.
        task = null;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (result == Result.DONE) {
            ToastUtils.showToast(activity.getString(R.string.draw3_wallpaper_set));
        } else if (result == Result.NOT_ALLOWED) {
            Intent picker = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                    activity.getString(R.string.pbn_common_btn_set_wallpaper));
            try {
                activity.startActivityForResult(picker, REQUEST_WALLPAPER);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(activity.getString(R.string.draw3_wallpaper_failed));
            }
        } else {
            ToastUtils.showToast(activity.getString(R.string.draw3_wallpaper_failed));
        }
    }

    /** The result of the wallpaper picker; false for any other request. */
    boolean onActivityResult(int requestCode, int resultCode) {
        // Returns true for a cancelled picker too, so the page treats it as handled; only
        // RESULT_OK shows the toast.
        if (requestCode != REQUEST_WALLPAPER) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            ToastUtils.showToast(activity.getString(R.string.draw3_wallpaper_set));
        }
        return true;
    }

    @Override
    public void release() {
        if (task != null) {
            // Disposing stops onResult from running for a setting still in flight.
            task.dispose();
            task = null;
        }
        synchronized (HELPERS) {
            HELPERS.remove(activity);
        }
    }
}
