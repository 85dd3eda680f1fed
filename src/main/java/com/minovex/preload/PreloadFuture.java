/*
 * Wraps a PreloadTask in a FutureTask so an executor can run the download and callers can wait for
 * its PreloadResult.
 */
package com.minovex.preload;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

public class PreloadFuture extends FutureTask<PreloadResult> {

    private PreloadTask task;

    public static FutureTask<PreloadResult> newTask(OkHttpClient client, String url, File tempFile) {
        PreloadTask task = new PreloadTask(client, url, tempFile);
        return new PreloadFuture(task);
    }

    private PreloadFuture(@NonNull PreloadTask task) {
        super(task);
        this.task = task;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // An interrupting cancel also cancels the HTTP call, so a download blocked in execute or a
        // body read fails instead of running on.
        if (mayInterruptIfRunning) {
            task.cancelCall();
        }
        return super.cancel(mayInterruptIfRunning);
    }

}
