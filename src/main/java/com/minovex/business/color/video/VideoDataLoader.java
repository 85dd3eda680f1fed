/*
 * Builds the parameters the video maker needs for one image. The work runs lazily inside
 * Observable.fromCallable, so the subscriber's scheduler decides the thread. Both builders need
 * the bug file and the front file on disk plus a non-empty region list, and return Result.empty()
 * when any is missing. They then set the frame size from the format, pack the region data and
 * compute the regions filled per frame, and they attach a watermark when one is needed and always
 * attach a logo. The plain builder packs id and color pairs; the bitmap builder packs ids only and
 * carries the background bitmap.
 */
package com.minovex.business.color.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minovex.App;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.common.share.Result;
import com.minovex.common.widget.WatermarkView;
import com.ober.ovideo.model.BitmapVideoParams;
import com.ober.ovideo.model.VideoParams;
import com.ober.ovideo.model.VideoResult;
import com.ober.ovideo.model.WatermarkParams;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

/**
 * 视频载入器
 */
final
class VideoDataLoader {
    /**
     * 加载视频数据
     *
     * @param imgId     图id
     * @param format    格式
     * @param scrollTop 图的scroll_top值
     * @return Observable
     */
    static Observable<Result<VideoResult>> loadVideoData(final String imgId, int format, boolean scrollTop) {
        // The file checks and bitmap decoding wait until subscription; BaseVideoExporter
        // subscribes on an io thread.
        return Observable.fromCallable(() -> loadVideoDataUnchecked(imgId, format, scrollTop));
    }

    private static Result loadVideoDataUnchecked(String imgId, int format, boolean scrollTop) throws Exception {
        return buildVideoParams(imgId, format, scrollTop);
    }

    /**
     * Load bitmap video data.
     *
     * @param imgId     图id
     * @param bitmap    背景图
     * @param format    格式
     * @param scrollTop 图的scroll_top值
     * @return Result
     */
    static Observable<Result<VideoResult>> loadBitmapVideoData(final String imgId, final Bitmap bitmap, int format, boolean scrollTop) {
        return Observable.fromCallable(() -> loadBitmapVideoDataUnchecked(imgId, bitmap, format, scrollTop));
    }

    private static Result loadBitmapVideoDataUnchecked(String imgId, Bitmap bitmap, int format, boolean scrollTop) throws Exception {
        return buildBitmapVideoParams(imgId, bitmap, format, scrollTop);
    }

    private static Result<VideoResult> buildVideoParams(String imgId, final int format, boolean scrollTop) {
        VideoParams videoParam = new VideoParams();
        File bugFile;
        // With scrollTop the square bug file is used. Otherwise getBugFile receives scrollTop,
        // which is always false on this branch.
        if (scrollTop) {
            bugFile = ArtifactFiles.getSquareBugFile(imgId);
        } else {
            bugFile = ArtifactFiles.getBugFile(imgId, scrollTop);
        }
        if (!bugFile.exists()) {
            return Result.empty();
        }
        videoParam.bugFile = bugFile;
        File frontFile = ArtifactFiles.getFrontFile(imgId);
        if (!frontFile.exists()) {
            return Result.empty();
        }
        videoParam.frontFile = frontFile;
        // 尺寸
        if (format == 2) { // wallpaper
            videoParam.size = new int[]{750, 1334};
        } else {
            videoParam.size = new int[]{512, 512};
        }
        List<FillRegion> fillingRegions = ColorRegionHelper.getFillRegions(imgId);
        if (fillingRegions == null || fillingRegions.isEmpty()) {
            return Result.empty();
        }
        int totalRegions = fillingRegions.size();
        // Regions are packed as interleaved pairs, so ids 5 and 9 with colors c5 and c9 become [5,
        // c5, 9, c9], twice the region count.
        int[] regions = new int[totalRegions * 2];
        for (int i = 0; i < totalRegions; i++) {
            FillRegion region = fillingRegions.get(i);
            regions[i * 2] = region.id;
            regions[i * 2 + 1] = region.color;
        }
        videoParam.regions = regions;
        // 每帧填充的进度
        int progressPerFrame = Math.max(totalRegions / 10, 6);
        videoParam.progressPerFrame = progressPerFrame;
        // 加个水印
        if (WatermarkView.needWatermark(format, imgId)) {
            videoParam.watermark = createWatermark(format);
        }
        // logo data
        videoParam.logo =createLogoBitmap(format);
        return new Result<>(videoParam);
    }

    private static Result<VideoResult> buildBitmapVideoParams(String imgId, Bitmap bitmap, final int format, boolean scrollTop) {
        // A null background bitmap returns an empty result before any file check.
        if (bitmap == null) {
            return Result.empty();
        }
        BitmapVideoParams videoParam = new BitmapVideoParams();
        File bugFile;
        if (scrollTop) {
            bugFile = ArtifactFiles.getSquareBugFile(imgId);
        } else {
            bugFile = ArtifactFiles.getBugFile(imgId, scrollTop);
        }
        if (!bugFile.exists()) {
            return Result.empty();
        }
        videoParam.bugFile = bugFile;
        File frontFile = ArtifactFiles.getFrontFile(imgId);
        if (!frontFile.exists()) {
            return Result.empty();
        }

        videoParam.frontFile = frontFile;
        // 尺寸
        if (format == 2) { // wallpaper
            videoParam.size = new int[]{750, 1334};
        } else {
            videoParam.size = new int[]{512, 512};
        }

        videoParam.bitmap = bitmap;

        List<FillRegion> fillingRegions = ColorRegionHelper.getFillRegions(imgId);
        if (fillingRegions == null || fillingRegions.isEmpty()) {
            return Result.empty();
        }
        int totalRegions = fillingRegions.size();
        // One entry per region, holding only its id, with no color.
        int[] regions = new int[totalRegions];
        for (int i = 0; i < totalRegions; i++) {
            FillRegion region = fillingRegions.get(i);
            regions[i] = region.id;
        }
        videoParam.regions = regions;
        // 每帧填充的进度
        int progressPerFrame = Math.max(totalRegions / 15, 4);
        videoParam.progressPerFrame = progressPerFrame;
        // 加个水印
        if (WatermarkView.needWatermark(format, imgId)) {
            videoParam.watermark = createWatermark(format);
        }
        // logo data
        videoParam.logo = createLogoBitmap(format);
        return new Result<>(videoParam);
    }

    // 可在异步创建
    private static Bitmap createLogoBitmap(int format) {
        // Format 2 uses the wallpaper logo; every other format uses the normal one.
        int logoImageId = format == 2 ? R.raw.ovideo_logo_wallpaper : R.raw.ovideo_logo_normal;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inScaled false keeps the resource's own pixel size instead of scaling it for screen
        // density, and the config asks for ARGB_8888 so alpha is kept.
        options.inScaled = false;
        return BitmapFactory.decodeResource(App.getInstance().getResources(), logoImageId, options);
    }

    private static WatermarkParams createWatermark(int format) {
        WatermarkParams watermarkData = new WatermarkParams();
        watermarkData.resources = App.getInstance().getResources();
        watermarkData.resId = R.drawable.water_mask_2;
        // 水印尺寸
        watermarkData.width = 105;
        watermarkData.height = 75;
        // Both positions put the 105x75 mark near the bottom-right corner. In a 512x512 frame it
        // ends at 501,501, leaving 11 px on each side. In a 750x1334 frame it ends at 685,1234,
        // leaving 65 px on the right and 100 px below.
        if (format == 2) { // wallpaper
            watermarkData.x = 580;
            watermarkData.y = 1159;
        } else {
            // 绘制坐标
            watermarkData.x = 396;
            watermarkData.y = 426;
        }
        return watermarkData;
    }
}
