/*
 * Exports a coloring replay as an MP4 into the public Downloads folder. requestExport asks Dexter
 * for storage write permission, using a snackbar listener. Once permission is granted,
 * startVideoLoad builds the video parameters on an io thread, and on the main thread makeVideo
 * starts the shared VideoMaker. The maker's callbacks are posted to a main-looper handler and
 * forwarded to the protected onVideoMake* hooks that subclasses override. After destroy, the
 * volatile destroyed flag makes new requests, load results and maker callbacks return early.
 */
package com.minovex.business.color.video;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.minovex.App;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.share.Result;
import com.minovex.permission.PermissionSnackbar;
import com.ober.ovideo.VideoMaker;
import com.ober.ovideo.model.VideoMakeListener;
import com.ober.ovideo.model.VideoResult;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 视频导出class
 */
public abstract class BaseVideoExporter implements VideoExporter {
    /**
     * Needed by Dexter for the permission check, and exposed to subclasses.
     */
    protected final Activity activity;
    protected final String tag = getClass().getSimpleName();

    /**
     * The view the storage-permission snackbar is shown against.
     */
    private final View anchorView;
    /**
     * Bound to the main looper so hooks run on the main thread. destroy clears its queue so that
     * no posted hook runs afterwards.
     */
    private final Handler handler;
    /**
     * One VideoMaker is reused for every export: it is reset before each start and cancelled on
     * destroy. Its completion flag is true when the make was aborted, so true is reported as a
     * cancel and false as a success.
     */
    private final VideoMaker videoListener = new VideoMaker() {
        @Override
        protected void onMakeComplete(boolean complete) {
            super.onMakeComplete(complete);
            if (complete) {
                PbnAnalyze.videoTracker.reportCancel();
            } else {
                PbnAnalyze.videoTracker.reportSuccess();
            }
        }

        @Override
        protected void onMakeFailed(int error, String msg) {
            super.onMakeFailed(error, msg);
            PbnAnalyze.videoTracker.reportFail();
        }
    };

    /**
     * Raised in onLoadStart and kept up through video making. It is cleared by onLoadError,
     * onVideoMakeFailed, onVideoMakeComplete or destroy; onLoadDone leaves it set.
     */
    private boolean loading = false;
    /**
     * Volatile so that maker callbacks, which read it before posting to the main handler, see a
     * destroy.
     */
    private volatile boolean destroyed = false;
    /**
     * The current data-load subscription, kept so that a newer load or destroy can cancel it.
     */
    private Disposable loadDisposable;

    public BaseVideoExporter(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    /**
     * 开始调用
     */
    protected void onStart() {
        Logger.debug(tag, "onStartCalled");
    }

    /**
     * 确保有权限之后的开始导出动作
     */
    protected void startExport(String imgId,
                               int type,
                               int format,
                               @Nullable Bitmap backgroundBitmap,
                               boolean scrollTop) {
        Logger.debug(tag, "onPermGranted");
        // Protected so subclasses can run their own steps here before the load starts.
        startVideoLoad(imgId, type, format, backgroundBitmap, scrollTop);
    }

    /**
     * 开始加载数据
     */
    protected void onLoadStart() {
        Logger.debug(tag, "onLoadDataStart");
        loading = true;
    }

    /**
     * 加载数据错误
     */
    protected void onLoadError() {
        Logger.warn(tag, "onLoadDataErr");
        loading = false;
    }

    /**
     * 加载完成
     */
    protected void onLoadDone(String imgId, VideoResult params) {
        Logger.debug(tag, "onLoadDataDone");
        // Subclass overrides must call through to this method, or no video is made.
        makeVideo(imgId, params);
    }

    /**
     * 制作视频开始
     *
     * @param success 是否成功开始制作
     */
    protected void onVideoMakeStart(boolean success) {
        // success is the boolean returned by VideoMaker.start.
        Logger.debug(tag, "onVideoMakeStart");
    }

    /**
     * 视频制作失败
     *
     * @param error 错误码
     * @param msg   信息
     */
    protected void onVideoMakeFailed(int error, String msg) {
        Logger.warn(tag, "onVideoMakeFailed " + error + ":" + msg);
        loading = false;
    }

    /**
     * 制作进度通知
     *
     * @param curFrame 当前已制作帧数
     * @param totalFrame 总帧数
     */
    protected void onVideoMakeProgress(int curFrame, int totalFrame) {
        Logger.debug(tag, "onVideoMakeProgress " + curFrame + "--" + totalFrame);
    }

    /**
     * 制作完成回调
     *
     * @param complete     true: 被中止; false: 正常完成
     * @param filePathDest 输出文件的绝对地址
     */
    protected void onVideoMakeComplete(boolean complete, String filePathDest) {
        loading = false;

        if (!complete) {
            Logger.info(tag, "onVideoMakeComplete ABORT=false out=" + filePathDest);
        } else {
            Logger.warn(tag, "onVideoMakeComplete ABORT=true");
        }
    }

    @Override
    public boolean requestExport(String imgId,
                                 int type,
                                 int format,
                                 @Nullable Bitmap backgroundBitmap,
                                 boolean scrollTop) {
        // Returns false only after destroy. Otherwise it returns true as soon as the permission
        // check is issued, whether or not the export later starts.
        if (destroyed) return false;
        Logger.info(tag, "start " + imgId);
        onStart();
        // The granted listener captures the export arguments, so the load starts from the
        // permission callback rather than from this method.
        PermissionSnackbar listener = PermissionSnackbar.PermissionSnackbarBuilder
                .make(anchorView, R.string.pbn_alert_storage_required_download)
                .setActionText(R.string.pbn_common_btn_settings)
                .setGrantedListener(
                        response -> {
                            onStoragePermissionGranted(imgId, type, format, backgroundBitmap, scrollTop, response);
                        }
                )
                .setSnackbarCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        Logger.debug("permission", " ========> ");
                    }

                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        Logger.debug("permission", " ========> ");
                    }
                })
                .build();
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(listener)
                .check();
        return true;
    }

    /**
     * 存储访问权限检测通过处理
     *
     * @param imgId           图id
     * @param type            类型
     * @param format          格式
     * @param backgroundImage 背景图
     * @param scrollTop       图的scroll_top值
     * @param response        权限授予响应
     */
    private void onStoragePermissionGranted(String imgId, int type, int format, Bitmap backgroundImage, boolean scrollTop, PermissionGrantedResponse response) {
        Logger.debug("permission", " STORAGE permission granted");
        // 已经有存储权限了
        startExport(imgId, type, format, backgroundImage, scrollTop);
    }

    private void startVideoLoad(final String imgId,
                                int type,
                                int format,
                                @Nullable Bitmap backgroundImage,
                                boolean scrollTop) {
        // A permission grant that arrives after destroy starts nothing.
        if (destroyed) return;
        // Disposing the previous subscription means only the latest request's result reaches
        // onLoadDone.
        if (loadDisposable != null) {
            // 先停掉之前的
            loadDisposable.dispose();
        }
        onLoadStart();

        Observable<Result<VideoResult>> result;
        // Type 1 builds from region fill data; type 2 also uses the supplied background bitmap.
        // Any other value throws RuntimeException.
        switch (type) {
            case 1:
                result = VideoDataLoader.loadVideoData(imgId, format, scrollTop);
                break;
            case 2:
                result = VideoDataLoader.loadBitmapVideoData(imgId, backgroundImage, format, scrollTop);
                break;
            default:
                throw new RuntimeException("not support type");
        }

        // Parameters are built on an io thread and delivered on the main thread, so the load hooks
        // and makeVideo run there.
        result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Storing the disposable at subscription time lets destroy cancel a load
                        // that has not emitted yet.
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((Result) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // The stack trace is printed even after destroy, but the error hook is
                        // skipped.
                        if (destroyed) return;
                        onLoadError();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResult(Result<VideoResult> result) {
                        if (destroyed) return;
                        // Only the Result.EMPTY instance, compared by reference, counts as a
                        // failed load. Any other Result passes its value on.
                        if (result == Result.EMPTY) {
                            onLoadError();
                        } else {
                            onLoadDone(imgId, result.value);
                        }
                    }
                });
    }

    // 是否正在加载
    public final boolean isLoading() {
        return loading;
    }

    /**
     * 外部会主动调用, 使exporter进入不可用状态
     */
    @Override
    public void destroy() {
        Logger.debug(tag, "destroy");
        // Calls after the first destroy do nothing.
        if (destroyed) return;
        destroyed = true;
        loading = false;
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        if (videoListener != null) {
            // Cancelling stops a running make. Because each callback checks destroyed first, no
            // hook fires for that make.
            videoListener.cancel();
            videoListener.reset();
        }
        // Passing null removes every queued callback and message, which drops hooks that were
        // posted but not yet run.
        handler.removeCallbacksAndMessages(null);
    }

    private void makeVideo(String imgId, VideoResult params) {
        // Clears the previous run's state before a new listener is set and start is called.
        videoListener.reset();
        File saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File folder = new File(saveDir, "PaintByNumber");
        File videoDir = new File(folder, "video");
        if (!videoDir.exists()) videoDir.mkdirs();
        // The name is the image id plus whole seconds since the epoch: id a1 at 1234567 ms becomes
        // a1_1234.mp4.
        File output = new File(videoDir, imgId + "_" + System.currentTimeMillis() / 1000 + ".mp4");
        // If that name already exists, for example after two exports of one image within the same
        // second, the file is deleted and this call returns without starting the maker.
        if (output.exists()) {
            output.delete();
            return;
        }
        // Each callback checks destroyed on the maker's thread, then posts to the main handler so
        // the protected hooks run on the main thread.
        videoListener.setListener(new VideoMakeListener() {
            @Override
            public void onFailed(int error, String message) {
                if (destroyed) return;
                handler.post(() -> notifyFailed(error, message));
            }

            private void notifyFailed(int error, String message) {
                onVideoMakeFailed(error, message);
            }

            @Override
            public void onProgress(int curFrame, int totalFrame) {
                if (destroyed) return;
                handler.post(() -> notifyProgress(curFrame, totalFrame));
            }

            private void notifyProgress(int curFrame, int totalFrame) {
                onVideoMakeProgress(curFrame, totalFrame);
            }

            @Override
            public void onComplete(boolean complete) {
                if (destroyed) return;
                // Only a normally finished video, with complete false, is added to the media
                // store. This happens before the completion hook is posted.
                if (!complete) {
                    addToMediaStore(output);
                }
                handler.post(() -> notifyComplete(complete, output));
            }

            private void notifyComplete(boolean complete, File output) {
                onVideoMakeComplete(complete, output.getAbsolutePath());
            }

        });
        // start's boolean reports whether making began and is passed to the hook.
        onVideoMakeStart(videoListener.start(output.getAbsolutePath(), params));
    }

    /**
     * Returns false when the file is missing or the insert or broadcast throws, and true
     * otherwise.
     */
    private static boolean addToMediaStore(File output) {
        if (!output.exists()) return false;
        Context context = App.getInstance();
        try {
            final ContentValues values = new ContentValues();
            // Width, height and resolution are written as 512x512 for every file.
            values.put(MediaStore.Video.VideoColumns.WIDTH, 512);
            values.put(MediaStore.Video.VideoColumns.HEIGHT, 512);
            values.put(MediaStore.Video.VideoColumns.RESOLUTION, "512x512");
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.VideoColumns.ARTIST, "Sample Studio");
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
            // DATA holds the absolute path, so the new row points at the written file.
            values.put(MediaStore.Video.VideoColumns.DATA, output.getAbsolutePath());
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // 通知相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
