/*
 * Shares a screenshot of a View as a JPEG through an ACTION_SEND intent. shareView captures the
 * view on the main thread and writes it into the external cache on an io thread, after deleting
 * older share images. It then starts the share back on the main thread, and any error along the
 * way is swallowed. The returned Disposable lets the caller stop the chain before the share
 * starts.
 */
package com.minovex.common.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;

import io.reactivex.disposables.Disposable;

public class ShareUtils {

    public static Disposable shareView(View view) {
        Context context = view.getContext();
        // subscribeOn the main thread makes the capture run there, since view drawing belongs on
        // that thread; only the file write moves to the io scheduler.
        return io.reactivex.Observable.just(view)
                .map(v -> captureView(view, v))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(b -> saveBitmapToCache(context, b))
                .filter(File::exists)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(f -> shareFile(context, f), ShareUtils::ignoreThrowable);
    }

    private static Bitmap captureView(View view, View v) throws Exception {
        // An unmeasured view has zero size, which makes createBitmap throw and ends the chain in
        // ignoreThrowable. RGB_565 has no alpha, so the background or white is painted first.
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        Drawable d = view.getBackground();
        if (d != null) {
            d.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }

        view.draw(c);
        return b;
    }

    private static File saveBitmapToCache(Context context, Bitmap b) throws Exception {
        File cacheDir = context.getExternalCacheDir();
        // Removing older share images first keeps the cache from growing. The new name
        // share_<millis>.jpg matches the deleteShareCache filter, so the next share removes it.
        deleteShareCache(cacheDir);
        File result = new File(cacheDir, "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(result)) {
            // Compression failures are ignored and the file is still returned;
            // filter(File::exists) drops it only if it was never created.
            b.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    private static void shareFile(Context context, File file) throws Exception {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = "com.paintitfunny.colorbynumber.fileprovider";
            uri = FileProvider.getUriForFile(context, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent();
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "分享");
        intent.setType("image/*");
        context.startActivity(intent);
    }

    public static void deleteShareCache(File dir) {
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                String name = f.getName();
                // Matches names that start with "share" and contain ".jpg" after the first
                // character, which includes every file saveBitmapToCache writes.
                return name.startsWith("share") && name.indexOf(".jpg") > 0;
            }
        });

        for (File file : files) {
            file.delete();
        }
    }

    private static void ignoreThrowable(Throwable ignored) {
    }
}
