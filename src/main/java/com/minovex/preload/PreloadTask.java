/*
 * Downloads one URL into a temp file with a blocking OkHttp call and returns a PreloadResult
 * instead of throwing. The Call is created in the constructor so PreloadFuture can cancel it at
 * any time. download then checks the Wi-Fi policy, requires a successful response with a body and
 * an ETag, recreates the temp file, and copies the body in chunks, optionally throttled to a byte
 * rate. Each failure closes what was opened and returns a distinct code, from -1 for no Wi-Fi to 9
 * for a stream error.
 */
package com.minovex.preload;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.App;
import com.minovex.common.share.BitmapSaver;
import com.minovex.library.base.NetworkUtils;
import com.minovex.preload.PreloadConfig;
import com.debug.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class PreloadTask implements Callable {

    private final OkHttpClient client;
    private final String url;
    private final File tempFile;
    private final Call call;

    @Override
    public Object call() throws Exception {
        return download();
    }

    PreloadTask(OkHttpClient client, String url, File tempFile) {
        this.client = client;
        this.url = url;
        this.tempFile = tempFile;
        Request request = new Request.Builder().url(url).get().build();
        // Built eagerly: a cancelCall before download makes execute throw, which download reports
        // as code 1.
        call = this.client.newCall(request);
    }

    public void cancelCall() {
        call.cancel();
    }

    public PreloadResult download() {

        // With wifiOnly set, no request is made unless Wi-Fi is connected.
        if (PreloadConfig.wifiOnly) {
            if (!NetworkUtils.isWifiConnected(App.getInstance())) {
                return PreloadResult.failure(-1, new IOException("wifi not available"));
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            if (!PreloadConfig.ignorePowerSave) {
                PowerManager powerManager = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    powerManager.isPowerSaveMode();
                }

            }
        }

        Response res;
        try {
            res = FirebasePerfOkHttpClient.execute(call);

        } catch (IOException e) {
            e.printStackTrace();
            return PreloadResult.failure(1, e);
        }

        if (!res.isSuccessful()) {
            res.close();
            return PreloadResult.failure(2, new IOException("ResponseCode " + res.code()));
        }
        ResponseBody body = res.body();
        if (body == null) {
            res.close();
            return PreloadResult.failure(3, new IOException("Response No Body"));
        }

        String etag = res.header("Etag");
        // Strips one pair of surrounding quotes, e.g. "abc123" becomes abc123; the ETag is stored
        // with the cached file, and a missing or empty one is failure 4.
        if (etag != null && etag.startsWith("\"") && etag.endsWith("\"")) {
            etag = etag.substring(1, etag.length() - 1);
        }

        if (TextUtils.isEmpty(etag)) {
            res.close();
            return PreloadResult.failure(4, new IOException("Response No Etag"));
        }

        // Any leftover temp file is deleted and recreated empty, so writing starts at byte 0.
        if (tempFile.exists()) {
            Logger.info("ColorPreload", "delete temp file");
            boolean deleted = tempFile.delete();
            if (!deleted) {
                res.close();
                return PreloadResult.failure(5, new IOException("Cannot Delete tempfile"));

            }
        }
        try {
            boolean created = tempFile.createNewFile();
            if (!created) {
                res.close();
                return PreloadResult.failure(6, new IOException("Create Temp File Fail"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            res.close();
            return PreloadResult.failure(7, new IOException("Create Temp File Err"));
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res.close();
            return PreloadResult.failure(8, new IOException("Tempfile Not Found"));
        }

        InputStream in = body.byteStream();
        byte[] buf = new byte[PreloadConfig.bufferSize];
        while (true) {
            try {

                // Timestamp taken before the read, so the throttle measures read plus write time
                // for each chunk.
                long lastTime = System.nanoTime();

                int len = in.read(buf);
                if (len == -1) {
                    break;
                }

                fos.write(buf, 0, len);

                // throttle the download to the configured byte rate
                if (PreloadConfig.throttleEnabled) {
                    fos.flush();
                    long spendTime = System.nanoTime() - lastTime;
                    // Nanoseconds this chunk may take at maxBytesPerSecond: e.g. 8,192 bytes at
                    // 100,000 B/s gives 81,920,000 ns; if the chunk took 10 ms, the thread sleeps
                    // about 71 ms, the nanosecond gap divided down to milliseconds.
                    long allowTime = (long) (len / ((double) PreloadConfig.maxBytesPerSecond / 1000000000.0));
                    if (allowTime > spendTime) {
                        Thread.yield();
                        Thread.sleep((allowTime - spendTime) / 1000000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("ColorPreload", "IOErr", e);
                BitmapSaver.closeQuietly(fos);
                BitmapSaver.closeQuietly(in);
                res.close();
                tempFile.delete();
                return PreloadResult.failure(9, e);
            }
        }
        BitmapSaver.closeQuietly(fos);
        BitmapSaver.closeQuietly(in);
        res.close();
        // Length is read from the file after the stream is closed, so it counts every byte
        // written.
        return PreloadResult.success(url, tempFile, etag, tempFile.length());
    }

}
