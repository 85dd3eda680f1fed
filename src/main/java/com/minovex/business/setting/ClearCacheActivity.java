/*
 * Screen that measures and deletes cached work files for entries in the local work list whose
 * state equals 2, while skipping thumbnail and final-image files. On creation it computes the
 * total size on an IO thread and shows it in whole megabytes, and it enables the clean button only
 * when that figure is at least 1. Pressing clean asks for confirmation, then shows a
 * non-cancellable progress dialog while clearAll removes MyWorkCache entries and files on an IO
 * thread. The clearing flag blocks back navigation until the result arrives, and both jobs share
 * one CompositeDisposable that is disposed in onDestroy.
 */
package com.minovex.business.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.common.base.BaseActivity;
import com.minovex.data.LocalDataModel;
import com.minovex.data.cache.MyWorkCache;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.databinding.ClearCacheBinding;
import com.minovex.library.base.ToastUtils;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

public class ClearCacheActivity extends BaseActivity {

    /**
     * Launches this screen from the given activity with an explicit intent and no extras.
     */
    public static void start(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, ClearCacheActivity.class);
        context.startActivity(intent);
    }

    private ClearCacheBinding binding;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * True from clearCache until onClearFinished or onClearFailed runs; onBackPressed ignores back
     * presses while it is set.
     */
    private boolean clearing;

    /**
     * Holds both the size query and the clearing job so onDestroy can dispose them; after disposal
     * their main-thread callbacks no longer run against this activity.
     */
    private io.reactivex.disposables.CompositeDisposable cacheDisposables;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_clean_cache);

        binding.ivBack.setOnClickListener(ClearCacheActivity.this::onBackClicked);
        binding.tvClean.setOnClickListener(ClearCacheActivity.this::onCleanClick);
        cacheDisposables = new io.reactivex.disposables.CompositeDisposable();

        // The scan starts at once; the size label only changes when the background result arrives.
        loadCacheSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog = null;
        }

        if (alertDialog != null) {
            alertDialog = null;
        }
        cacheDisposables.dispose();
    }

    // ~ BUSINESS ============================================================================================================================
    // ~ interactive methods ================================================================================================
    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onCleanClick(View view) {
        // Built on the first click and reused after that; the positive button starts clearing, and
        // the negative one does nothing beyond the dialog's default dismissal.
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ClearCacheActivity.this);
            builder.setTitle(R.string.clear_cache_dialog_title);
            builder.setNegativeButton(R.string.clear_cache_dialog_negative, ClearCacheActivity::onCancelClick);
            builder.setPositiveButton(R.string.clear_cache_dialog_positive, ClearCacheActivity.this::startClearing);
            alertDialog = builder.create();
        }
        alertDialog.show();

        // The click is tracked even if the user then cancels the dialog.
        PbnAnalyze.cleanCacheTracker.clickClean();
    }

    private static void onCancelClick(DialogInterface dialog, int which) {}

    private void startClearing(DialogInterface dialog, int which) {
        // Created once; it cannot be dismissed by back or an outside touch, so it stays up until
        // onClearFinished or onClearFailed dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ClearCacheActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.clear_cache_clearing));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        clearCache();
    }

    /**
     * Observable.just("") only supplies a single item that triggers computeCacheSize; the string itself is
     * never used.
     */
    private void loadCacheSize() {
        // subscribeOn moves the map step, and with it the directory scan, onto the IO scheduler,
        // while observeOn delivers the result or error on the main thread, where the views are
        // updated.
        cacheDisposables.add(Observable.just("")
                .map(ClearCacheActivity.this::computeCacheSize)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ClearCacheActivity.this::showCacheSize, ClearCacheActivity.this::showSizeError));
    }

    /**
     * Adds up the sizes of cache files in the work directory of each non-null entry with state 2,
     * skipping every other entry. It uses the same filter as clearAll, so the figure shown matches
     * what clearing would delete.
     */
    private Long computeCacheSize(String unused) throws Exception {
        List<MyWorkEntity> entities = LocalDataModel.INSTANCE.getAll();
        long count = 0L;
        for (MyWorkEntity entity : entities) {
            if (entity != null && entity.getState() == 2) {
                // A missing work directory gives null, which sizeOf counts as zero.
                File[] files = listCacheFiles(ArtifactFiles.getWorkDir(entity.getId()));

                count += sizeOf(files);
            }
        }
        return count;
    }

    private void showCacheSize(Long size) throws Exception {
        // Integer division truncates: 2,000,000 bytes becomes 1953 KB and then 1 MB, and anything
        // under 1,048,576 bytes shows 0 and disables the button.
        long megabytes = size / 1024 / 1024;
        binding.tvSize.setText(String.format(getResources().getString(R.string.clear_cache_size), megabytes));
        if (megabytes <= 0) {
            binding.tvClean.setEnabled(false);
        } else {
            binding.tvClean.setEnabled(true);
        }

        PbnAnalyze.cleanCacheTracker.showCleanCache(megabytes);
    }

    private void showSizeError(Throwable t) throws Exception {
        // A failed scan shows 0 and reports 0 to the tracker, but it does not change the clean
        // button's enabled state.
        binding.tvSize.setText(String.format(getResources().getString(R.string.clear_cache_size), 0L));
        PbnAnalyze.cleanCacheTracker.showCleanCache(0);
    }

    private void clearCache() {
        // Set before the job is queued so that back presses are ignored for the whole clear.
        clearing = true;

        cacheDisposables.add(Observable.just("")
                .map(ClearCacheActivity.this::clearAll)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ClearCacheActivity.this::onClearFinished, ClearCacheActivity.this::onClearFailed));
    }

    /**
     * For each entry that computeCacheSize would count, it first removes the id from MyWorkCache
     * and then deletes the filtered files under its work directory. It returns true only to give
     * map a value, and any thrown exception goes to onClearFailed.
     */
    private Boolean clearAll(String unused) throws Exception {
        List<MyWorkEntity> entities = LocalDataModel.INSTANCE.getAll();
        for (MyWorkEntity entity : entities) {
            if (entity != null && entity.getState() == 2) {
                MyWorkCache.getInstance().remove(entity.getId());
                File[] files = listCacheFiles(ArtifactFiles.getWorkDir(entity.getId()));
                deleteFiles(files);
            }
        }
        return true;
    }

    private void onClearFinished(Boolean result) throws Exception {
        progressDialog.dismiss();
        ToastUtils.showToast(getResources().getString(R.string.clear_cache_success));
        clearing = false;
        // The label is reset to 0 without rescanning, and the button is disabled because nothing
        // is left to clear.
        binding.tvSize.setText(String.format(getResources().getString(R.string.clear_cache_size), 0));
        binding.tvClean.setEnabled(false);

        PbnAnalyze.cleanCacheTracker.cleanSuccess();
    }

    private void onClearFailed(Throwable t) throws Exception {
        // The size label and button keep their old state; files deleted before the exception stay
        // deleted.
        progressDialog.dismiss();
        ToastUtils.showToast(getResources().getString(R.string.clear_cache_failed));
        clearing = false;
    }

    private File[] listCacheFiles(File file) {
        // Returns null when the path does not exist; otherwise listFiles keeps only the entries
        // that pass isCacheFile, and it also returns null if the path is not a readable directory.
        return file.exists() ? file.listFiles(ClearCacheActivity::isCacheFile) : null;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while clearing, matching the progress dialog that cannot be cancelled.
        if (!clearing) {
            super.onBackPressed();
        }
    }

    // thumbnails and final images are kept
    private static boolean isCacheFile(File file) {
        // Null files and empty names count as cache. For example, "layer.dat" passes, while
        // "img_thumb.png" and "a_dynamic_final.png" do not; a directory whose name contains either
        // marker is left out with everything inside it.
        return file == null || TextUtils.isEmpty(file.getName()) ||
                (!file.getName().contains("thumb") && !file.getName().contains("dynamic_final"));
    }

    /**
     * Recurses through listCacheFiles, so the name filter applies at every level. For example,
     * files of 100 and 200 bytes plus a subfolder holding 50 bytes give 350.
     */
    private long sizeOf(File[] files) {
        long count = 0L;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    count += sizeOf(listCacheFiles(file));
                } else {
                    count += file.length();
                }
            }
        }
        return count;
    }

    /**
     * Deletes files only, walking subdirectories through the same filter; the directories
     * themselves remain, and the boolean result of delete is ignored.
     */
    private void deleteFiles(File[] files) {
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFiles(listCacheFiles(file));
                } else {
                    file.delete();
                }
            }
        }
    }

}
