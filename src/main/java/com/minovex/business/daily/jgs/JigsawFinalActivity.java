/*
 * Shows the finished picture of a four-piece jigsaw and lets the user share or download it.
 * onCreate validates the intent, wires the buttons and watermark, then starts a JigsawBitmapTask
 * whose callback stores the bitmap and sets imageReady. Share and download do nothing until that
 * flag is set. Both actions share one progress dialog and one debounce timestamp, and back or
 * destroy cancels the load task and any ImageSaver save or share in progress.
 */
package com.minovex.business.daily.jgs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.widget.WatermarkView;
import com.minovex.business.color.draw.hint.ImageSaver;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class JigsawFinalActivity extends BaseActivity {

    /**
     * Intent extra keys. start fills every one of them except EXTRA_TAG_IDX.
     */
    public static String EXTRA_JIG_ID = "jig_id";
    public static String EXTRA_JGS_POSITION = "jgs_position";
    public static String EXTRA_ENTITIES = "entities";
    public static String EXTRA_TAG_IDX = "tag_idx";
    public static String EXTRA_FROM = "from";

    private TextView continueView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private WatermarkView watermarkView;
    private ImgEntity[] entities;
    private boolean imageReady;
    private Bitmap bitmap;
    private JigsawBitmapTask loadTask;
    private String jigId;
    private long lastClickTime;
    private int position;
    private int tagIdx;
    private int from;

    /**
     * Launches with from = 1, so readIntent needs no tag index on this path.
     */
    public static void start(Context context, String jigId, int position, ImgEntity[] entities) {
        Intent intent = new Intent(context, JigsawFinalActivity.class);
        intent.putExtra(EXTRA_JIG_ID, jigId);
        intent.putExtra(EXTRA_ENTITIES, entities);
        intent.putExtra(EXTRA_JGS_POSITION, position);
        intent.putExtra(EXTRA_FROM, 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jgs_final);
        // Any extra that fails validation ends the screen before the dialog, views or load task
        // are created.
        if (!readIntent()) {
            finish();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pbn_shop_waiting));
        initViews();
        PbnAnalyze.JigsawCompleteTracker.showComplete(jigId);
        progressBar.setVisibility(View.VISIBLE);
        loadImage();

        // The continue button appears only for launches with from = 2.
        if (from == 2) {
            showContinue();
        }
    }

    /**
     * Accepts the launch only with exactly four entities, a non-empty jig id, and either from = 1,
     * or from = 2 with a tag index of 1, 2 or 3. For example, from = 2 with tag index 0 is
     * rejected. The position extra is not checked and defaults to -1.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        Parcelable[] tags = intent.getParcelableArrayExtra(EXTRA_ENTITIES);
        if (tags == null || tags.length != 4) {
            return false;
        }
        // Each element is cast to ImgEntity, so the array must hold ImgEntity parcelables.
        entities = new ImgEntity[]{
                (ImgEntity) tags[0],
                (ImgEntity) tags[1],
                (ImgEntity) tags[2],
                (ImgEntity) tags[3],
        };
        jigId = intent.getStringExtra(EXTRA_JIG_ID);
        position = intent.getIntExtra(EXTRA_JGS_POSITION, -1);
        if (TextUtils.isEmpty(jigId)) {
            return false;
        }

        from = intent.getIntExtra(EXTRA_FROM, -1);
        tagIdx = intent.getIntExtra(EXTRA_TAG_IDX, -1);
        if (from == 2) {
            return tagIdx > 0 && tagIdx < 4;
        }
        return from == 1;
    }

    private void loadImage() {
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new JigsawBitmapTask(jigId, position, entities, this::onImageLoaded);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the bitmap for share and download and only then marks the image ready, which unblocks
     * both actions.
     */
    private void onImageLoaded(Bitmap bitmap) {
        ImageLoader.with(this)
                .load(bitmap)
                .into(imageView);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        this.bitmap = bitmap;
        imageReady = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTasks();
    }

    /**
     * Runs from both back and destroy. It interrupts the load task and asks ImageSaver to stop any
     * save or share.
     */
    private void cancelTasks() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        ImageSaver.cancelSave();
        ImageSaver.cancelShare();
    }

    private void initViews() {
        continueView = findViewById(R.id.tv_continue);
        imageView = findViewById(R.id.iv_image);
        progressBar = findViewById(R.id.progress_image);

        View frame = findViewById(R.id.f_share);
        ImageView img = frame.findViewById(R.id.iv_share);
        frame.setOnClickListener(this::onShareClicked);
        frame.setOnTouchListener(new TouchFeedbackListener(img));

        frame = findViewById(R.id.f_download);
        img = frame.findViewById(R.id.iv_download);
        frame.setOnClickListener(this::onDownloadClicked);
        frame.setOnTouchListener(new TouchFeedbackListener(img));

        frame = findViewById(R.id.f_close);
        img = frame.findViewById(R.id.iv_close);
        frame.setOnClickListener(this::onCloseClicked);
        frame.setOnTouchListener(new TouchFeedbackListener(img));

        watermarkView = findViewById(R.id.watermark);
        // The watermark key appends the position only when it is positive. Jig id "a" with
        // position 3 gives "a3", while 0 or the default -1 gives "a".
        watermarkView.init(position > 0 ? jigId + position : jigId, "final_jgs", true, JigsawFinalActivity::doNothing, this);
        watermarkView.imageId = jigId;
    }

    private void onShareClicked(View view) {
        share();
    }

    private void onDownloadClicked(View view) {
        download();
    }

    private void onCloseClicked(View view) {
        closeScreen();
    }

    private void showContinue() {
        continueView.setVisibility(View.VISIBLE);
        // Continue behaves exactly like back, including cancelling tasks.
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void closeScreen() {
        onBackPressed();
    }

    private void download() {
        // Every tap is tracked, even one that the debounce or the readiness check then ignores.
        PbnAnalyze.JigsawCompleteTracker.clickDownload(jigId);
        long now = System.currentTimeMillis();
        // Taps within 1500 ms of the last accepted share or download are ignored, because both
        // actions use lastClickTime. A negative gap from a clock set backwards lets the tap
        // through. Since lastClickTime starts at 0, the first tap passes.
        if (now - lastClickTime >= 0L && now - lastClickTime < 1500L) {
            return;
        }

        if (!imageReady) {
            return;
        }
        // The timestamp is recorded only after the readiness check, so taps during loading do not
        // open the 1500 ms window.
        lastClickTime = now;

        progressDialog.show();
        // The dialog is shared, so it gets a fresh cancel listener here, and cancelling it then
        // stops the save rather than a share.
        progressDialog.setOnCancelListener(JigsawFinalActivity::onDownloadCancel);
        ImageSaver.save(this, imageView, bitmap, jigId, WatermarkView.getWatermark(watermarkView), new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    private static void onDownloadCancel(DialogInterface dialog) {
        ImageSaver.cancelSave();
    }

    private void share() {
        PbnAnalyze.JigsawCompleteTracker.clickShare(jigId);
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= 0L && now - lastClickTime < 1500L) {
            return;
        }

        if (!imageReady) {
            return;
        }

        lastClickTime = now;
        progressDialog.show();
        progressDialog.setOnCancelListener(JigsawFinalActivity::onShareCancel);
        // Same flow as download, except that cancelling the dialog now stops the share.
        ImageSaver.share(this, jigId, bitmap, WatermarkView.getWatermark(watermarkView), new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    private static void onShareCancel(DialogInterface dialog) {
        ImageSaver.cancelShare();
    }

    private static void doNothing() {
        // do nothing
    }
}
