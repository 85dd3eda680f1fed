package com.minovex.business.color.draw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieComposition;
import com.debug.log.Logger;
import com.minovex.business.color.BitmapCacheHelper;
import com.minovex.business.color.draw.ImageResource.DownloadCallback;
import com.minovex.business.color.draw.ImageResource.ImageResourceDownloader;
import com.minovex.business.color.draw.ImageResource.ImageResourceManager;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.draw.finish.FinishAbTest;
import com.minovex.business.color.draw.finish.FinishColoringActivity290;
import com.minovex.business.color.draw.lottie.LottieAnimationHelper;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.color.widget.ColorRegion;
import com.minovex.business.current.CurrentImage;
import com.minovex.color.fill.ColorByNumListener;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.data.image.model.ImageData;
import com.minovex.data.image.model.NumberedRegion;
import com.minovex.library.base.BitmapHolder;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The colouring page. Opened with the picture id (extras "id", "color_type", "size_type",
 * "is_use_pdf", "from_type", "music"), it downloads the picture's files when they are not on the
 * device yet (ImageResourceDownloader), reads the picture's region data
 * (ArtifactFiles.colorDataFile), loads the picture with ColorDrawInitTask and shows it in the fill
 * view with the number palette. A tap fills the region under it when it has the selected number;
 * the progress is saved after every fill and when the page is left, so reopening goes on where
 * the user stopped. The hint button brings the next region of the selected number into view.
 * When every region is filled the finished picture is saved (artifact png, finished mark) and
 * the finish page opens: FinishColoringActivity290 when FinishAbTest says so, else
 * FinishColoringActivity.
 */
public class ColorDrawActivity extends AppCompatActivity {

    /** The ids of the pictures a colouring page is open for; a second open is refused. */
    private static final Set<String> OPEN_IDS = new HashSet<>();

    ColorDrawViews views;
    private String imageId;
    private int colorType;
    private int sizeType;
    private boolean usePdf;
    private int fromType;
    private ImageData imageData;
    private ColorDrawInitTask initTask;
    private DownloadCallback downloadCallback;
    private LottieAnimationHelper dynamicLottie;
    private final List<ColorRegion> palette = new ArrayList<>();
    private boolean ready;
    private boolean finished;

    /** True while a colouring page for this picture is open. */
    public static boolean isFlagOn(String id) {
        synchronized (OPEN_IDS) {
            return id != null && OPEN_IDS.contains(id);
        }
    }

    public static void launch(Activity activity, String id, int requestCode) {
        Intent intent = new Intent(activity, ColorDrawActivity.class);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        imageId = intent.getStringExtra("id");
        colorType = intent.getIntExtra("color_type", 1);
        sizeType = intent.getIntExtra("size_type", 1);
        usePdf = intent.getBooleanExtra("is_use_pdf", false);
        fromType = intent.getIntExtra("from_type", 1);
        if (imageId == null) {
            finish();
            return;
        }
        synchronized (OPEN_IDS) {
            OPEN_IDS.add(imageId);
        }
        CurrentImage.getInstance().setImageId(imageId);
        setContentView(R.layout.activity_color_draw);
        views = ColorDrawViews.create(this);
        views.exitButton.setOnClickListener(v -> onBackPressed());
        views.tipsView.setOnClickListener(v -> showHint());
        views.zoomBackButton.setOnClickListener(v -> views.fillColorImage.animateToPoint(0, 0, 1f));
        views.loadingContainer.setVisibility(View.VISIBLE);

        if (ImageResourceManager.isPrepared(imageId, usePdf)) {
            loadPicture();
        } else {
            downloadPicture();
        }
    }

    /**
     * The picture is not on the device yet: its files are downloaded (ImageResourceDownloader)
     * and then it is loaded; a failed download ends the page with code 205.
     */
    private void downloadPicture() {
        downloadCallback = new DownloadCallback() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadSuccess(DownloadInfo info) {
                downloadCallback = null;
                if (!isFinishing() && !isDestroyed()) {
                    loadPicture();
                }
            }

            @Override
            public void onDownloadFailed(Throwable error) {
                downloadCallback = null;
                Logger.error("ColorDrawActivity", "download failed " + error);
                if (!isFinishing() && !isDestroyed()) {
                    handleInitError(205);
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        };
        ImageResourceDownloader.getInstance().download(imageId, downloadCallback);
    }

    private void loadPicture() {
        imageData = ImageData.load(imageId, ArtifactFiles.colorDataFile(imageId), colorType, sizeType);
        if (imageData == null) {
            handleInitError(201);
            return;
        }
        try {
            initTask = new ColorDrawInitTask(this, imageData, usePdf);
        } catch (RuntimeException e) {
            Logger.error("ColorDrawActivity", "init failed " + e.getMessage());
            handleInitError(201);
            return;
        }
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The picture could not be loaded: say so and leave. */
    public void handleInitError(int code) {
        Logger.error("ColorDrawActivity", "init error " + code + " for " + imageId);
        Toast.makeText(this, getString(R.string.pbn_draw_load_failed, code), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The picture is loaded into the fill view (by ColorDrawInitTask): build the palette and
     * start taking taps.
     */
    public void onDataReady(ColorFillData fillData, LottieAnimationHelper lottie, LottieComposition composition, boolean reloadNeeded) {
        if (reloadNeeded) {
            recreate();
            return;
        }
        dynamicLottie = lottie;
        if (lottie != null) {
            lottie.bindDrawable(views.fillColorImage::setLottieDrawable);
        }
        views.loadingContainer.setVisibility(View.GONE);
        buildPalette();
        views.colorSelectionView.setData(palette);
        views.colorSelectionView.setOnColorClickListener((position, region) -> selectColor(position));
        views.fillColorImage.setColorByNumListener(new ColorByNumListener() {
            @Override
            public void onRegionProgress(int colorNo, int filledCount, int totalCount, int regionNo) {
                onRegionFilled(colorNo, filledCount, totalCount);
            }

            @Override
            public void onIdle() {
                onAllFilled();
            }
        });
        ready = true;
        int first = nextUnfinishedColor(0);
        if (first < 0) {
            // every region was already filled (the page was left before the finish page opened)
            onAllFilled();
        } else {
            selectColor(first);
        }
    }

    private void buildPalette() {
        palette.clear();
        NumberedRegion[] regions = imageData.getRegions();
        for (int i = 0; i < regions.length; i++) {
            ColorRegion item = new ColorRegion();
            item.paletteIndex = i;
            item.number = i + 1;
            item.hexColor = regions[i].color;
            item.totalCount = regions[i].numbers.size();
            item.filledCount = views.fillColorImage.getBlockProgress(i);
            item.progressVisible = true;
            palette.add(item);
        }
    }

    /** Makes palette colour {@code index} the one taps fill with. */
    void selectColor(int index) {
        if (index < 0 || index >= palette.size()) {
            return;
        }
        views.fillColorImage.selectBlock(index, Color.parseColor(palette.get(index).hexColor));
        views.colorSelectionView.setItemSelected(index);
    }

    /** The first palette colour from {@code start} on (wrapping) with regions left, or -1. */
    int nextUnfinishedColor(int start) {
        int size = palette.size();
        for (int k = 0; k < size; k++) {
            int i = (start + k) % size;
            ColorRegion item = palette.get(i);
            if (item.filledCount < item.totalCount) {
                return i;
            }
        }
        return -1;
    }

    private void onRegionFilled(int colorNo, int filledCount, int totalCount) {
        if (colorNo >= 0 && colorNo < palette.size()) {
            ColorRegion item = palette.get(colorNo);
            item.filledCount = filledCount;
            item.totalCount = totalCount;
            views.colorSelectionView.updateData(palette, true);
        }
        saveProgress();
        if (filledCount >= totalCount && nextUnfinishedColor(0) >= 0) {
            selectColor(nextUnfinishedColor(colorNo));
        }
    }

    /**
     * Shows where the selected number (or, when it is done, the next unfinished one) still has
     * a region to fill.
     */
    void showHint() {
        if (!ready || finished) {
            return;
        }
        Integer selected = views.fillColorImage.getSelectedBlockNo();
        int color = selected == null ? nextUnfinishedColor(0) : selected;
        if (color < 0) {
            return;
        }
        ColorRegion item = palette.get(color);
        if (item.filledCount >= item.totalCount) {
            color = nextUnfinishedColor(color);
            if (color < 0) {
                return;
            }
        }
        if (selected == null || selected != color) {
            selectColor(color);
        }
        views.fillColorImage.animateToBlock(color, null);
    }

    /** Saves the regions filled so far and the picture as it is now. */
    void saveProgress() {
        if (!ready) {
            return;
        }
        ColorRegionHelper.saveRegions(imageId, views.fillColorImage.getExecutedTask());
        writePng(views.fillColorImage.getEditedBitmap(), ArtifactFiles.getArtifactFile(imageId));
    }

    private void onAllFilled() {
        if (finished) {
            return;
        }
        finished = true;
        saveProgress();
        try {
            ArtifactFiles.getFinishedFile(imageId).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap edited = views.fillColorImage.getEditedBitmap();
        String coloredKey = "colored_bitmap_" + imageId;
        if (edited != null) {
            BitmapHolder holder = new BitmapHolder(edited.copy(Bitmap.Config.ARGB_8888, false));
            holder.retain();
            BitmapCacheHelper.put(coloredKey, holder);
        }
        Intent intent = new Intent(this, FinishAbTest.isFinishPageEnabled()
                ? FinishColoringActivity290.class : FinishColoringActivity.class);
        intent.putExtra("id", imageId);
        intent.putExtra("use_pdf", usePdf);
        intent.putExtra("from_type", fromType);
        intent.putExtra("color_type", colorType);
        intent.putExtra("size_type", sizeType);
        intent.putExtra("colored_bitmap", coloredKey);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    static boolean writePng(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dynamicLottie != null) {
            dynamicLottie.stopAnimation();
        }
        if (!finished) {
            saveProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (OPEN_IDS) {
            OPEN_IDS.remove(imageId);
        }
        if (downloadCallback != null) {
            ImageResourceManager.getInstance().removeCallback(downloadCallback);
        }
        if (initTask != null) {
            initTask.cancel(true);
            initTask.destroy();
        }
        if (views != null) {
            views.fillColorImage.destroy();
        }
    }
}
