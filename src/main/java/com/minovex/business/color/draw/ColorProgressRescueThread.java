/*
 * Rebuilds colouring thumbnails for images whose saved progress was flagged as lost, on a
 * background thread. start() launches the runnable only when the feature switch allows it. run()
 * walks the recorder's lost ids, and recoverImage rebuilds each thumbnail from the region,
 * foreground PNG or gradient PDF, and colour files. All copies are staged in the rescue directory,
 * which is deleted at the end. recoverImage is also public and static, so it can be called
 * directly, with optional broadcast and error text.
 */
package com.minovex.business.color.draw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.filler.ThumbDrawer;
import com.minovex.color.fill.pdf.render.PdfDecoder;
import com.minovex.common.share.LostProgressRecorder;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.library.base.FileUtils;
import com.minovex.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

/**
 * The running flag is set before the loop and checked once per id, so the loop stops between
 * images, not in the middle of one.
 */
public class ColorProgressRescueThread implements Runnable {
    private volatile boolean running;

    @Override
    public void run() {
        Logger.debug("RescueThread", "start");
        // Both steps share one try, so an exception during recovery also skips deleting the rescue
        // directory.
        try {
            recoverLostProgress();
            clearTempDir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.debug("RescueThread", "end");
    }

    private void recoverLostProgress() {
        Set<String> lostProgressSet = LostProgressRecorder.getInstance().getLostIds();
        running = true;
        // Each id is removed from the recorder after its attempt, whether recovery succeeded or
        // failed, so a failing image is not retried on the next start.
        for (String imgId : lostProgressSet) {
            if (!running || Thread.currentThread().isInterrupted()) {
                break;
            }
            Logger.debug("RescueThread", "start recover " + imgId);
            AppLog.report("color progress lost, imgId=" + imgId, false, false);
            boolean rs = recoverImage(imgId, true, null);
            Logger.debug("RescueThread", "end recover " + imgId + ", rs=" + rs);
            // The report is deferred until analytics is initialised, since this thread can run
            // before that happens.
            PbnAnalyze.runWhenInitialized(() -> reportRecoverResult(rs));
            LostProgressRecorder.getInstance().remove(imgId);
        }
    }


    private static void reportRecoverResult(boolean success){
        PbnAnalyze.recoveryTracker.recoverThumb(success);
    }

    /**
     * Returns true only when a new thumbnail was drawn and copied over the real thumb file. On
     * each failure path a reason is appended to errorMsg when it is non-null, and false is
     * returned. When broadcast is true, success also sends a local renew broadcast for imgId.
     */
    public static boolean recoverImage(String imgId, boolean broadcast, StringBuilder errorMsg) {
        File fillRegion = ArtifactFiles.getRegionFile(imgId);
        if (!fillRegion.exists()) {
            Logger.warn("RescueThread", "region not exists");
            if (errorMsg != null) {
                errorMsg.append("region not exists");
            }
            return false;
        }
        File regionCopy = ArtifactFiles.getRescueRegionFile(imgId);
        // The region file is copied first, so the drawer reads a snapshot in the rescue directory
        // and never the live file.
        FileUtils.copyFile(fillRegion, regionCopy);

        ImgEntity entity = ColorRegionHelper.getImgEntity(imgId);
        if (entity == null) {
            Logger.warn("RescueThread", "entity not exists");
            if (errorMsg != null) {
                errorMsg.append("entity not exists");
            }
            return false;
        }
        String sizeTypeStr = entity.getSizeType();
        String colorTypeStr = entity.getType();
        // Unknown or null strings fall back to 1: "wallpaper" gives sizeType 2, anything else 1;
        // "colored" gives colorType 2, anything else 1.
        int sizeType = ("normal".equals(sizeTypeStr) ? 1 : ("wallpaper".equals(sizeTypeStr) ? 2 : 1));
        int colorType = ("normal".equals(colorTypeStr) ? 1 : ("colored".equals(colorTypeStr) ? 2 : 1));
        boolean hasGrad = FillConfig.isOverrideActive(entity.isGradient());

        File png = null;
        // Above API 19 the foreground PNG is used and may be missing, which leads to the PDF
        // fallback below. On API 19 and lower, the origin file must exist or recovery fails at
        // once.
        if (Build.VERSION.SDK_INT > 19) {
            png = ArtifactFiles.getForePngFile(imgId);
        } else {
            png = ArtifactFiles.getOriginFile(imgId, hasGrad);
            if (!png.exists()) {
                Logger.warn("RescueThread", "originPng not exists");
                if (errorMsg != null) {
                    errorMsg.append("originPng not exists");
                }
                return false;
            }
        }

        File rescuePng = ArtifactFiles.getRescuePngFile(imgId);
        // The stale copy is deleted first, so a failed copy cannot leave an old file that passes
        // the check below.
        if (rescuePng.exists()) {
            rescuePng.delete();
        }
        if (png.exists()) {
            FileUtils.copyFile(png, rescuePng);
        }
        boolean pngExists = rescuePng.exists();
        if (pngExists) {
            // Only the bounds are decoded, so no pixels are allocated. A width of 0 means the
            // copied file is missing or not a decodable image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(rescuePng.getAbsolutePath(), options);
            } catch (Exception e) {
            }
            pngExists = options.outWidth > 0;
        }
        // With no usable PNG, only a gradient image with an existing origin PDF can recover, by
        // rendering the PDF into the rescue PNG. Every other case fails here.
        if (!pngExists) {
            boolean pdfDecoded = false;
            if (hasGrad) {
                File pdf = ArtifactFiles.getOriginFile(imgId, true);
                if (pdf.exists()) {
                    int[] size = ColorRegionHelper.getSize(colorType, sizeType, true);
                    pdfDecoded = decodePdfToBitmap(pdf, rescuePng, size);
                    if (!pdfDecoded) {
                        if (errorMsg != null) {
                            errorMsg.append("decode pdf to bmp err");
                        }
                        return false;
                    }
                }
            }
            if (!pdfDecoded) {
                if (errorMsg != null) {
                    errorMsg.append("decode fore bmp err");
                }
                return false;
            }
        }

        File filledZip = ArtifactFiles.getColorFile(imgId);
        File filledRegion = null;
        if (filledZip.exists()) {
            filledRegion = ArtifactFiles.getRescueColorFile(imgId);
            FileUtils.copyFile(filledZip, filledRegion);
        }
        // A colored-type image cannot be drawn without its colour file. For the other type,
        // filledRegion stays null and the drawer gets no colour file.
        if (colorType == 2 && !filledZip.exists()) {
            Logger.warn("RescueThread", "colorFile not exists");
            if (errorMsg != null) {
                errorMsg.append("colorFile not exists");
            }
            return false;
        }

        File fillFinished = ArtifactFiles.getFinishedFile(imgId);
        File rescueThumb = ArtifactFiles.getRescueThumbFile(imgId);
        int[] size = ColorRegionHelper.getSize(colorType, sizeType, hasGrad);
        if (rescueThumb.exists()) {
            rescueThumb.delete();
        }
        Logger.debug("RescueThread", "start draw thumb");
        ThumbDrawer thumbDrawer = new ThumbDrawer(colorType);
        ThumbDrawer.Params params = new ThumbDrawer.Params(sizeType,
                regionCopy,
                filledRegion,
                rescuePng,
                fillFinished,
                size, rescueThumb);
        // A result of 0 means success. Any other value is logged together with the drawer's error
        // message, and the drawer is released either way.
        int thumbRs = thumbDrawer.process(params);
        thumbDrawer.release();

        Logger.debug("RescueThread", "end draw thumb");
        if (thumbRs == 0) {
            Logger.debug("RescueThread", "thumb drawer process success");
            FileUtils.copyFile(rescueThumb, ArtifactFiles.getThumbFile(imgId));
            if (broadcast) {
                sendRenewBroadcast(imgId);
            }
            return true;
        }
        if (errorMsg != null) {
            errorMsg.append("thump drawer process err " + thumbRs + " : msg=" + thumbDrawer.getErrorMsg());
        }
        Logger.error("RescueThread", "thump drawer process err " + thumbRs + " : msg=" + thumbDrawer.getErrorMsg());
        return false;
    }

    /**
     * Renders the PDF at the given width and height and writes it as a PNG, closing the decoder on
     * every path. A null or zero-width loaded size, or any Exception, returns false. A
     * non-Exception Throwable is rethrown after the close.
     */
    private static boolean decodePdfToBitmap(File pdf, File png, int[] size) {
        PdfDecoder decoder = null;
        Bitmap bitmap;
        try {
            decoder = new PdfDecoder(pdf, FillConfig.getScale());
            Point point = decoder.loadSize(App.getInstance(), null);
            if (point == null || point.x == 0) {
                try {
                    decoder.close();
                } catch (Exception e) {
                }
                return false;
            }
            bitmap = decoder.decode(size[0], size[1]);
        } catch (Exception e) {
            if (decoder != null) {
                try {
                    decoder.close();
                } catch (Exception e1) {
                }
            }
            return false;
        } catch (Throwable t) {
            if (decoder != null) {
                try {
                    decoder.close();
                } catch (Exception e1) {
                }
            }
            throw t;
        }
        try {
            decoder.close();
        } catch (Exception e) {
        }
        if (bitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(png);
                // PNG is lossless, so the quality value of 100 has no effect on the output. The
                // result is false when compression fails.
                boolean compressRs = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                return compressRs;
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }


    /**
     * Receivers registered with the local broadcast manager for this action get the image id under
     * "key_imgid".
     */
    private static void sendRenewBroadcast(String imgId) {
        Intent intent = new Intent();
        intent.setAction("renewStepOkey");
        intent.putExtra("key_imgid", imgId);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }


    private static void clearTempDir() {
        FileUtils.deleteFile(ArtifactFiles.getRescueDir());
    }


    public static void start() {
        // The logged switch value is only diagnostic. The actual decision comes from
        // LocalDataModel.abTestSwitch().
        Logger.warn("RescueThread", "start flag=" + ABTestManager.getInstance().getString("switch_backup", "1"));
        if (LocalDataModel.INSTANCE.abTestSwitch()) {
            new Thread(new ColorProgressRescueThread(), "recoverColorProgressThread").start();
        }
    }
}
