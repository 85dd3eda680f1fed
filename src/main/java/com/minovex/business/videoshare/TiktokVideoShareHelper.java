/*
 * Exports a coloring video through BaseVideoExporter and shares it, driving a progress view and a
 * label through each stage. requestExport reuses the last finished video when its watermark state
 * matches the new request, and otherwise starts a fresh export. When a forward export completes,
 * the video is shared at once if the helper is marked resumed. If not, it is kept as pending, with
 * the progress shown full, so a later request shares it. onResume and requestExport set the
 * resumed flag and onStop clears it; sharing goes to the TikTok manager for types 1 and 4 and to a
 * system share chooser otherwise.
 */
package com.minovex.business.videoshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.minovex.App;
import com.minovex.business.color.video.BaseVideoExporter;
import com.minovex.business.tiktok.widget.TiktokProgressView;
import com.minovex.common.widget.WatermarkView;
import com.minovex.library.base.ToastUtils;
import com.ober.ovideo.model.VideoResult;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

public class TiktokVideoShareHelper extends BaseVideoExporter {

    private final TiktokProgressView progressView;

    private boolean resumed;
    /**
     * Path of the last forward export; it is null while none is ready or after a reverse export.
     */
    private String pendingPath;
    private final TextView label;
    private final int videoType;
    /**
     * The watermark state the pending video was made with, compared in requestExport.
     */
    private boolean pendingWatermarked;


    public TiktokVideoShareHelper(Activity activity, TiktokProgressView progressView, TextView label, int videoType) {
        // The progress view's parent is handed to the base exporter as its view.
        super(activity, (View) progressView.getParent());
        this.progressView = progressView;
        this.label = label;
        // Both sides are the same literal, so this branch always runs.
        if ("gp".equals("gp")) {
            // gp 渠道下类型 4 改为 3，类型 1 改为 2
            if (videoType == 4) {
                videoType = 3;
            } else if (videoType == 1) {
                videoType = 2;
            }
        }
        this.videoType = videoType;

    }

    @Override
    public void onPause() {
        // Restores the idle look for each type. Type 1 clears both indicator icons with resource
        // id 0, and type 2 sets its own pair. Types 3 and 4 also relabel to share and set grey and
        // pink colors, and every path then hides the video indicator.
        if (videoType == 1) {
            progressView.setIndicatorResources(0, 0);
        } else if (videoType == 2) {
            progressView.setIndicatorResources(R.drawable.ic_video_new_indicator_2, R.drawable.ic_video_new_2);
        } else if (videoType == 3 || videoType == 4) {
            label.setText(R.string.pbn_common_btn_share);
            progressView.setIndicatorResources(R.drawable.colorfinish_ic_share_video, R.drawable.colorfinish_ic_share_normal);
            progressView.setColors(Color.parseColor("#D9D9D9"), activity.getResources().getColor(R.color.colorPink));
        }

        progressView.setVideoIndicator(false);
    }

    @Override
    public boolean requestExport(String workPath, int bgColor, int type,
                                 @Nullable Bitmap watermark, boolean login) {
        // Marking resumed first means an export started here is shared as soon as it finishes.
        resumed = true;
        // A video made without a watermark is reused only while hasWatermark still returns false
        // for this type and path. In that case the method returns false instead of the base
        // result.
        if (pendingPath != null && WatermarkView.hasWatermark(type, workPath) == pendingWatermarked) {
            shareVideo(pendingPath);
            return false;
        }
        // Otherwise the old video is dropped and the new watermark state is recorded before
        // exporting.
        pendingPath = null;
        pendingWatermarked = WatermarkView.hasWatermark(type, workPath);
        return super.requestExport(workPath, bgColor, type, watermark, login);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void startExport(String workPath, int bgColor, int type, @Nullable Bitmap watermark,
                               boolean login) {
        super.startExport(workPath, bgColor, type, watermark, login);
    }

    @Override
    protected void onLoadStart() {
        super.onLoadStart();
        progressView.setVideoIndicator(true);
        progressView.setShowCircleProgress(true);
        progressView.setProgress(0);
        progressView.invalidate();
        label.setText(getProgressLabel());
    }

    @Override
    protected void onLoadError() {
        super.onLoadError();
        label.setText(getActionLabel(videoType));
    }

    @Override
    protected void onLoadDone(String path, VideoResult result) {
        super.onLoadDone(path, result);
    }


    @Override
    protected void onVideoMakeStart(boolean reverse) {
        super.onVideoMakeStart(reverse);
    }

    @Override
    protected void onVideoMakeFailed(int errorCode, String message) {
        super.onVideoMakeFailed(errorCode, message);
        progressView.setProgress(0);
        progressView.setShowCircleProgress(false);
        progressView.setVideoIndicator(false);
        progressView.invalidate();
        label.setText(getActionLabel(videoType));
    }

    @Override
    protected void onVideoMakeProgress(int frameIndex, int totalFrame) {
        super.onVideoMakeProgress(frameIndex, totalFrame);
        // This is float division: frame 30 of 120 gives 0.25, and a total of 0 gives infinity or
        // NaN rather than an exception.
        progressView.setProgress(frameIndex * 1.0f / totalFrame);
        progressView.invalidate();
    }

    @Override
    protected void onVideoMakeComplete(boolean reverse, String filePath) {
        super.onVideoMakeComplete(reverse, filePath);
        // Reverse exports are never kept for sharing; they clear the pending path.
        if (!reverse) {
            pendingPath = filePath;
            if (resumed) {
                shareVideo(pendingPath);
            } else {
                // When not resumed, the finished state is shown and pendingPath waits for the next
                // requestExport.
                progressView.setProgress(1);
                progressView.setShowCircleProgress(true);
                progressView.setVideoIndicator(true);
                progressView.invalidate();
                label.setText(getActionLabel(videoType));
            }
        } else {
            pendingPath = null;
            if (resumed) {
                resetProgress();
            }
        }

    }

    private void shareVideo(String path) {
        progressView.setProgress(1);
        progressView.setShowCircleProgress(true);
        progressView.setVideoIndicator(true);
        progressView.invalidate();

        File file = new File(path);
        // The media scanner broadcast uses a file Uri, while the share intent below uses a
        // FileProvider content Uri.
        if (file.exists()) {
            // 通知相册扫描该视频文件
            Uri uri = Uri.fromFile(file);
            Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intentBc.setData(uri);
            App.getInstance().sendBroadcast(intentBc);
        }

        label.setText(getActionLabel(videoType));
        if (videoType == 1 || videoType == 4) {
            App.getInstance().getTiktokManager().launch(activity, path);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            try {
                // getUriForFile throws when the path lies outside the provider's configured paths.
                // That failure, and any other failure here, shows the share-failed toast.
                Uri uri = FileProvider.getUriForFile(App.getInstance(), activity.getPackageName() + ".fileprovider", new File(path));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser starts only while the activity is alive; otherwise the share is
                // dropped without notice.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.startActivity(Intent.createChooser(intent, getChooserTitle()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
            }
        }

    }

    private static String getChooserTitle() {
        // The two literals differ, so this always returns "Select ".
        return "gp".equals("cn") ? "分享到 " : "Select ";
    }

    private void resetProgress() {
        progressView.setProgress(0);
        progressView.setShowCircleProgress(false);
        progressView.setVideoIndicator(false);
        progressView.invalidate();
        label.setText(getActionLabel(videoType));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    private static int getActionLabel(int videoType) {
        // Types 3 and 4 show the share label; any other type shows the make-video label.
        if (videoType == 4
                || videoType == 3) {
            return R.string.pbn_common_btn_share;
        } else {
            return R.string.pbn_gen_video;
        }
    }

    private static int getProgressLabel() {
        return R.string.pbn_gen_video_progress;
    }
}
