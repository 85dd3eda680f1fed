/*
 * Prepares everything the colouring screen needs before it can show an image, off the main thread,
 * and hands the outcome back to the owning activity. The constructor validates the image's colour
 * type and mode and registers a receiver for load-failure broadcasts. doInBackground then decodes
 * the source picture, loads the saved region bitmap and fill progress, builds the centre bitmap,
 * pre-fills the activity's FillColorImageView and loads an optional Lottie effect. onPostExecute
 * routes the InitResult to either handleInitError or onDataReady and then unregisters the
 * receiver. Bitmaps the task retains along the way stay held until destroy() is called.
 */
package com.minovex.business.color.draw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.data.image.model.ImageData;
import com.minovex.data.image.model.NumberedRegion;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.color.draw.ImageResource.LoadException;
import com.minovex.business.color.draw.lottie.LottieAnimationHelper;
import com.minovex.business.color.draw.touchparticle.ParticleEffect;
import com.minovex.business.color.widget.ColorDiskEffectFlags;
import com.minovex.color.fill.ColorTypeMapper;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.core.FillErrorReporter;
import com.minovex.color.fill.core.render.BitmapRenderer;
import com.minovex.color.fill.data.model.ColorInfo;
import com.minovex.color.fill.data.model.BlockCenter;
import com.minovex.color.fill.data.model.source.BitmapFillData;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.color.fill.data.model.source.RenderFillData;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.color.fill.decode.ImageDecoder;
import com.minovex.common.share.BitmapScaler;
import com.minovex.log.AppLog;
import com.minovex.exception.DebugException;
import com.minovex.library.base.BitmapHolder;
import com.minovex.library.base.FileUtils;
import com.minovex.library.base.ToastUtils;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ColorDrawInitTask extends AsyncTask<Void, Void, ColorDrawInitTask.InitResult> {

    /**
     * Created lazily on first registration and reused after that.
     */
    private LoadErrorReceiver receiver;
    /**
     * Prevents registering twice and unregistering twice; Android throws IllegalArgumentException
     * when asked to unregister a receiver that is not registered.
     */
    private boolean receiverRegistered;

    /**
     * Listens for the load-event action so that failures broadcast during loading are logged and
     * tracked under this image's id.
     */
    private void registerLoadReceiver(ColorDrawActivity activity) {
        if (receiverRegistered) {
            return;
        }
        if (receiver == null) {
            receiver = new LoadErrorReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("minovex.color.load.event");
        activity.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    /**
     * The flag is cleared before the platform call, so a repeated call does nothing even if the
     * first platform call throws.
     */
    public void unregisterReceiver(ColorDrawActivity activity) {
        if (receiver != null && receiverRegistered) {
            receiverRegistered = false;
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * Carries the outcome from doInBackground to onPostExecute: 201 for missing regions or colour
     * map, 202 for an undecodable source, 203 for an unusable region file, 204 when the local
     * centre bitmap cannot be produced.
     */
    public static class InitResult {
        // 200 为成功，其余为加载错误码
        private int resultCode;
        private boolean reloadNeeded = false;  // 是否需要重进，重新加载
        /**
         * Package-private so onPostExecute can pass it straight to onDataReady; it stays null on
         * every early-return error path.
         */
        ColorFillData fillData;
        /**
         * Set only when the image's Lottie directory holds both required JSON files; otherwise
         * null.
         */
        private LottieAnimationHelper dynamicLottie;
        private com.airbnb.lottie.LottieComposition lottieComposition;
    }

    /**
     * Weak, so a task still running after the activity closes does not keep the activity in
     * memory.
     */
    private Reference<ColorDrawActivity> activityRef;
    private final int colorType;
    private ImageData imageData;
    private boolean fromLocal;
    private final int colorMode;

    /**
     * Any colour mode other than 1 or 2 falls back to 1, while a colour type other than 1 or 2
     * throws; the check runs before registerLoadReceiver, so a rejected image leaves no receiver
     * registered.
     */
    public ColorDrawInitTask(ColorDrawActivity activity, ImageData imageData, boolean fromLocal) {
        this.activityRef = new WeakReference<>(activity);
        this.imageData = imageData;
        this.fromLocal = fromLocal;
        colorType = imageData.getColorType();
        int mode = imageData.getColorMode();
        if (mode == 1 || mode == 2) {
            colorMode = mode;
        } else {
            colorMode = 1;
        }
        if (colorType != 1 && colorType != 2) {
            throw new DebugException("Not support colortype " + colorType);
        }
        registerLoadReceiver(activity);
    }

    /**
     * 本地成图生成用于填色的图
     */
    private Bitmap renderLocalCenter(Context context, String imgId, ColorFillData centerData, int width, int height) {
        // A decoded bitmap is rescaled only when its size differs from the requested one, so the
        // centre image matches the region bitmap pixel for pixel.
        if (centerData instanceof BitmapFillData) {
            Bitmap centerBitmap = ((BitmapFillData) centerData).getBitmap();
            if (centerBitmap.getWidth() != width || centerBitmap.getHeight() != height) {
                centerBitmap = BitmapScaler.scale(centerBitmap, width, height, true);
            }
            return centerBitmap;
        } else if (centerData instanceof RenderFillData) {
            // The renderer draws at the requested size only after prepare returns non-null;
            // otherwise null comes back, which doInBackground turns into result 204.
            BitmapRenderer renderer = ((RenderFillData) centerData).getRenderer();
            Bitmap bitmap = null;
            if (renderer.prepare(context, null) != null) {
                bitmap = renderer.render(width, height);
            }
            return bitmap;
        } else {
            // Any other fill data type is reported and yields null, which also ends in 204.
            FillErrorReporter.report(20419);
            return null;
        }
    }

    /**
     * 读保存的 region 文件
     */
    @Nullable
    private static Bitmap loadRegionBitmap(String imgId, int colorType, int colorMode) {
        Bitmap regionBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        int[] regionSize = ColorTypeMapper.mapRegionSize(colorType, colorMode);
        regionBitmap = BitmapFactory.decodeFile(ArtifactFiles.regionFile(imgId).getAbsolutePath(), options);
        // A file that fails to decode, or is wider or taller than the size mapped for this colour
        // type and mode, is deleted and its bitmap recycled. The caller then gets null (result
        // 203), and the bad file is not decoded again on a later load.
        if (regionBitmap == null || regionBitmap.getWidth() > regionSize[0] || regionBitmap.getHeight() > regionSize[1]) {
            Logger.error("ColorDrawInitTask", "decode region file err!!");
            ArtifactFiles.regionFile(imgId).delete();
            if (regionBitmap != null) {
                AppLog.log("[BitmapRef] recycle loadRegionBitmap bitmap: " + regionBitmap);
                regionBitmap.recycle();
            }
            regionBitmap = null;
        }
        return regionBitmap;
    }

    @Override
    protected InitResult doInBackground(Void... params) {
        ColorDiskEffectFlags.disableEffect();
        InitResult initResult = new InitResult();
        Logger.debug("ColorDrawInitTask", "doInBackground start");
        String imgId = imageData.getImageId();
        NumberedRegion[] regions = imageData.getRegions();
        HashMap<Integer, BlockCenter> colorMap = imageData.getColorMap();
        // Without regions or a colour map nothing can be numbered, so the task stops with 201
        // before any file is read.
        if (regions == null || regions.length == 0
                || colorMap == null || colorMap.size() == 0) {
            initResult.resultCode = 201;
            return initResult;
        }

        // Target decode size for downloaded sources; the local path builds a renderer instead and
        // never uses it.
        int[] fillSize = ColorTypeMapper.mapFillSize(colorType, colorMode, fromLocal);

        // 解析源数据，生成填色区数据类型
        ColorFillData fillData = null;
        // Local images keep a renderer scaled by FillConfig.getScale(). Other images are decoded
        // to fillSize, and a decode exception is printed and handled like a null bitmap, giving
        // 202.
        if (fromLocal) {
            fillData = RenderFillData.create(ArtifactFiles.loadSource(imgId, fromLocal), FillConfig.getScale());
        } else {
            Bitmap imgBitmap = null;
            try {
                imgBitmap = ImageDecoder.decode(ArtifactFiles.loadSource(imgId, fromLocal), fillSize[0], fillSize[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imgBitmap == null) {
                initResult.resultCode = 202;
                return initResult;
            }
            fillData = BitmapFillData.create(imgBitmap);
        }

        // 读 region 文件
        boolean isPureColor = colorType == 2;
        Bitmap expandedRegionBitmap = loadRegionBitmap(imgId, colorType, colorMode);
        if (expandedRegionBitmap == null) {
            initResult.resultCode = 203;
            return initResult;
        }

        // 颜色序号到区域编号集合的映射
        HashMap<Integer, Set<Integer>> regionMap = new HashMap<>();
        // Key i is the position of regions[i], so key 0 holds the number set of the first region;
        // this map is handed to initAndPreFill.
        for (int i = 0; i < regions.length; i++) {
            regionMap.put(i, regions[i].numbers);
        }

        // 读最近一次状态已填色区数据
        List<FillRegion> pageDataList = ColorRegionHelper.loadRegions(imgId);
        // An empty saved list counts as no progress, so the default list is rebuilt from fillOrder
        // and saved. Without a fillOrder, the list stays as loaded, either null or empty.
        boolean hasUserProgress = pageDataList != null && !pageDataList.isEmpty();
        // 需要新建的状态数据
        if (!hasUserProgress) {
            int[] fillOrder = imageData.getFillOrder();
            if (fillOrder != null && fillOrder.length > 0) {
                pageDataList = new LinkedList<>();
                buildColorList(regions, fillOrder, pageDataList);
                ColorRegionHelper.saveRegions(imgId, pageDataList);
            }
        }

        // Returning null here is paired with onPostExecute, which reads the result only while the
        // activity is alive and not finishing.
        ColorDrawActivity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }

        boolean enableLocalCenter = false;
        // Remote flag with default 1: the centre bitmap is rendered locally unless the flag holds
        // another value.
        int strategy = ABTestManager.getInstance().getInt("create_centermap_by_local", 1);
        enableLocalCenter = strategy == 1;

        boolean enableDynamicEffect = false;
        // Dynamic effect is off on API 23 and below. On API 28 it is on only when the image has no
        // Lottie directory and the remote flag equals on. Every other level turns it on. Example:
        // API 28 with a Lottie directory present gives false whatever the flag says.
        if (Build.VERSION.SDK_INT <= 23) {
            enableDynamicEffect = false;
        } else if (Build.VERSION.SDK_INT == 28) {
            File lottieDir = ArtifactFiles.lottieDir(imgId);
            boolean hasLottie = lottieDir.exists() && lottieDir.isDirectory();
            String strategyStr = ABTestManager.getInstance().getString("ripple_pie_beta", "off");
            if (hasLottie || !"on".equals(strategyStr)) {
                enableDynamicEffect = false;
            } else {
                enableDynamicEffect = true;
            }
        } else {
            enableDynamicEffect = true;
        }

        Logger.log("[image] localCenter = " + enableLocalCenter + ", hasRipple = " + enableDynamicEffect);

        Bitmap centerBitmap = null;
        // 本地生成中心图
        if (enableLocalCenter) {
            // Rendered at the region bitmap's size; with local rendering on, a null result stops
            // the task with 204.
            centerBitmap = renderLocalCenter(activity, imgId, fillData, expandedRegionBitmap.getWidth(), expandedRegionBitmap.getHeight());
            if (centerBitmap == null) {
                initResult.resultCode = 204;
                return initResult;
            }
        }
        // The task keeps its own retained hold on the original picture. That is the local centre
        // bitmap when one exists, otherwise the decoded source, which is also marked keep-alive on
        // the fill data. A local renderer with local centre off leaves originBitmap null.
        if (centerBitmap != null) {
            originBitmap = new BitmapHolder(centerBitmap);
            originBitmap.retain();
        } else if (fillData instanceof BitmapFillData) {
            originBitmap = new BitmapHolder(((BitmapFillData) fillData).getBitmap());
            originBitmap.retain();
            ((BitmapFillData) fillData).setKeepAlive(true);
        }
        // Only pure-colour images (type 2) pass a centre map file; other types pass null.
        File centerMapFile = isPureColor ? ArtifactFiles.centerMapFile(imgId) : null;
        // The shadow result is passed inverted into initAndPreFill, so that argument is true only
        // when no shadow texture was applied.
        boolean hasShadowEffect = ShadowController.applyShadowTexture(activity.views.fillColorImage);
        // Called on the task's worker thread. The coloured and edited bitmaps are read from the
        // view only after it returns, and each non-null one is wrapped and retained until
        // destroy().
        activity.views.fillColorImage.initAndPreFill(centerBitmap, expandedRegionBitmap, centerMapFile,
                pageDataList, colorMap, regionMap,
                enableDynamicEffect,
                !hasShadowEffect,
                colorType, colorMode, fromLocal,
                ParticleEffect.colorEffectEnabled);
        Bitmap coloredBitmap = activity.views.fillColorImage.getColoredBitmap();
        if (coloredBitmap != null) {
            this.coloredBitmap = new BitmapHolder(coloredBitmap);
            this.coloredBitmap.retain();
        }
        Bitmap editedBitmap = activity.views.fillColorImage.getEditedBitmap();
        if (editedBitmap != null) {
            idleBitmap = new BitmapHolder(editedBitmap);
            idleBitmap.retain();
        }
        initResult.reloadNeeded = false;
        initResult.fillData = fillData;
        Logger.verbose("ColorDrawInitTask", Arrays.toString(ArtifactFiles.rootDir(imgId).listFiles()));
        File dir = ArtifactFiles.lottieDir(imgId);
        // The Lottie effect is used only when both dynamic_lottie.json and dynamic_layer.json
        // exist. A directory missing either file gets a toast, is deleted and is logged, so a
        // later load finds no directory.
        if (dir.exists() && dir.isDirectory()) {
            LottieAnimationHelper lottie = new LottieAnimationHelper(dir.getAbsolutePath());
            File jsonFile = new File(dir, "dynamic_lottie.json");
            File plistFile = new File(dir, "dynamic_layer.json");
            if (jsonFile.exists() && plistFile.exists()) {
                lottie.load(jsonFile, plistFile);
                // The composition is built from the ids already in the fill list; with a null list
                // the helper is still returned but the composition stays null.
                if (pageDataList != null) {
                    Set<Integer> idSet = new HashSet<>(pageDataList.size());
                    for (FillRegion fillRegion : pageDataList) {
                        idSet.add(fillRegion.id);
                    }
                    initResult.lottieComposition = lottie.buildComposition(idSet);
                }
                initResult.dynamicLottie = lottie;
            } else {
                ToastUtils.showToastOnMainThread("not exists");
                FileUtils.deleteDir(dir);
                AppLog.logMessage("empty lottie dir " + dir.getAbsolutePath(), false, true);
            }
        }
        Logger.debug("ColorDrawInitTask", "doInBackground end");
        // Reached only after every step succeeded; onPostExecute treats any other code as an
        // error.
        initResult.resultCode = 200;
        return initResult;
    }

    /**
     * Turns the preset fill order into FillRegion entries with colours, reading at most as many
     * fillOrder entries as there are distinct numbers. Example: regions {1,2} red and {3} green
     * with fillOrder [3,1,7,2] run three loops, adding 3 green and 1 red and skipping 7 because
     * the lookup returns 0; entry 2 is never reached. A colour that parses to 0 is skipped the
     * same way. A null filledList adds nothing. Color.parseColor throws on a malformed colour
     * string.
     */
    public static void buildColorList(NumberedRegion[] regions, int[] fillOrder, List<FillRegion> filledList) {
        SparseIntArray colorMap = new SparseIntArray();
        for (NumberedRegion region : regions) {
            int color = Color.parseColor(region.color);
            for (int number : region.numbers) {
                // A number listed in two regions keeps the colour of the later region.
                colorMap.put(number, color);
            }
        }
        int loops = fillOrder.length;
        if (loops > colorMap.size()) {
            loops = colorMap.size();
        }
        for (int i = 0; i < loops; i++) {
            int number = fillOrder[i];
            int color = colorMap.get(number);
            if (color == 0) {
                continue;
            }
            ColorInfo spec = new ColorInfo();
            spec.color = color;
            if (filledList != null) {
                filledList.add(new FillRegion(number, Integer.valueOf(color)));
            }
        }
    }

    @Override
    protected void onPostExecute(InitResult result) {
        ColorDrawActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Any code but 200 goes to handleInitError; success hands over the fill data, Lottie
            // helper, composition and reloadNeeded.
            if (result.resultCode != 200) {
                activity.handleInitError(result.resultCode);
            } else {
                activity.onDataReady(result.fillData, result.dynamicLottie, result.lottieComposition, result.reloadNeeded);
            }
        }
        // The receiver is removed once loading ends, whether it succeeded or failed.
        unregisterReceiver(activityRef.get());
    }

    /**
     * Each holder is retained once in doInBackground. destroy() calls release() once per field and
     * nulls it, so a second destroy() does nothing.
     */
    private BitmapHolder originBitmap;
    private BitmapHolder coloredBitmap;
    private BitmapHolder idleBitmap;

    public void destroy() {
        AppLog.log("[BitmapRef] ColorDrawInitTask destroy begin...");
        if (originBitmap != null) {
            originBitmap.release();
            originBitmap = null;
        }
        if (coloredBitmap != null) {
            coloredBitmap.release();
            coloredBitmap = null;
        }
        if (idleBitmap != null) {
            idleBitmap.release();
            idleBitmap = null;
        }
        AppLog.log("[BitmapRef] ColorDrawInitTask destroy OK!");
    }

    /**
     * Adds one retain before returning the shared holder and logs the count that retain returns;
     * destroy() does not release the hold added here.
     */
    BitmapHolder logOriginBitmap(String msg) {
        BitmapHolder bitmap = originBitmap;
        if (bitmap != null) {
            int ref = bitmap.retain();
            AppLog.log("[BitmapRef] " + msg + " originBitmap:" + bitmap.getBitmap() + ", ref: " + ref);
        }
        return bitmap;
    }

    /**
     * Same pattern as logOriginBitmap, applied to the coloured bitmap taken from the view.
     */
    BitmapHolder logColoredBitmap(String msg) {
        BitmapHolder bitmap = coloredBitmap;
        if (bitmap != null) {
            int ref = bitmap.retain();
            AppLog.log("[BitmapRef] " + msg + " coloredBitmap:" + bitmap.getBitmap() + ", ref: " + ref);
        }
        return bitmap;
    }

    /**
     * Same pattern as logOriginBitmap, applied to the edited bitmap taken from the view.
     */
    BitmapHolder logIdleBitmap(String msg) {
        BitmapHolder bitmap = idleBitmap;
        if (bitmap != null) {
            int ref = bitmap.retain();
            AppLog.log("[BitmapRef] " + msg + " idleBitmap:" + bitmap.getBitmap() + ", ref: " + ref);
        }
        return bitmap;
    }

    /**
     * Inner rather than static, so onReceive can read the task's imageData. Each broadcast is
     * logged as a LoadException carrying the image id, the error code (0 when absent) and the
     * message, and is then reported as an init failure.
     */
    public class LoadErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int errorCode = intent.getIntExtra("error_code", 0);
            String errorMessage = intent.getStringExtra("error_msg");
            StringBuilder builder = new StringBuilder();
            String imgId = imageData != null ? imageData.getImageId() : "";
            builder.append("imgId:").append(imgId).append(" errorCode:").append(errorCode).append(" errorMsg:").append(errorMessage);
            AppLog.logException(new LoadException(builder.toString()), false, false);
            PbnAnalyze.ColorInitFailTracker.reportInitFailure(imageData.getImageId(), errorCode);
        }
    }
}
