package com.minovex.common.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;

import com.minovex.App;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.library.base.ToastUtils;
import com.paintitfunny.colorbynumber.R;

import java.io.File;

/**
 * Renders the picture to share: the finished artwork, the quote below it when there is one, and
 * the app's watermark when it is on. The bitmap goes to the callback on the main thread, or null
 * when the artwork file cannot be read.
 */
public class ImageShareTask extends AsyncTask<Void, Void, Bitmap> {
    /** Quote text height and margins relative to the artwork width. */
    static final float TEXT_SIZE_RATIO = 0.05f;
    static final float MARGIN_RATIO = 0.06f;

    private final ShareParams params;
    private final Consumer<Bitmap> callback;

    public ImageShareTask(ShareParams params, Consumer<Bitmap> callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap artwork = decodeArtwork(params.getImageId(), params.usePdf);
        if (artwork == null) {
            return null;
        }
        String quote = params.getQuoteText();
        Bitmap result = compose(artwork, params.quoteEnabled || !TextUtils.isEmpty(quote) ? quote : null,
                params.watermark, params.daily);
        if (result != artwork) {
            artwork.recycle();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null) {
            callback.accept(bitmap);
        }
    }

    /**
     * Saves the artwork of the picture to the gallery, with the watermark when it is on.
     */
    public static void download(FrameLayout root, String imageId, boolean watermark) {
        Context context = root.getContext();
        Bitmap bitmap = render(root, imageId, watermark);
        if (bitmap == null) {
            ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
            return;
        }
        if (context instanceof Activity) {
            ShareHelper.shareBitmap((Activity) context, imageId, "Save", "", bitmap, null);
        }
    }

    /**
     * Opens the share sheet with the artwork of the picture, with the watermark when it is on.
     */
    public static void share(FrameLayout root, String imageId, boolean watermark) {
        Context context = root.getContext();
        Bitmap bitmap = render(root, imageId, watermark);
        if (bitmap == null) {
            ToastUtils.showToastRes(R.string.pbn_toast_share_failed);
            return;
        }
        if (context instanceof Activity) {
            ShareHelper.shareImage((Activity) context, imageId, bitmap, null);
        }
    }

    private static Bitmap render(FrameLayout root, String imageId, boolean watermark) {
        Bitmap artwork = decodeArtwork(imageId, false);
        if (artwork == null) {
            return null;
        }
        Bitmap result = compose(artwork, null, watermark, false);
        if (result != artwork) {
            artwork.recycle();
        }
        return result;
    }

    static Bitmap decodeArtwork(String imageId, boolean usePdf) {
        if (TextUtils.isEmpty(imageId)) {
            return null;
        }
        File file = usePdf ? ArtifactFiles.getPdfPngFile(imageId) : ArtifactFiles.getArtifactFile(imageId);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Lays out the artwork on a white card; a quote adds a text block under it, the watermark the
     * app name at the bottom right. Without quote and watermark the artwork is returned as it is.
     */
    static Bitmap compose(Bitmap artwork, String quote, boolean watermark, boolean daily) {
        if (TextUtils.isEmpty(quote) && !watermark) {
            return artwork;
        }
        int width = artwork.getWidth();
        int margin = Math.round(width * MARGIN_RATIO);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(daily ? 0xFF6D4C41 : 0xFF333333);
        textPaint.setTextSize(width * TEXT_SIZE_RATIO);
        StaticLayout quoteLayout = null;
        int textHeight = 0;
        if (!TextUtils.isEmpty(quote)) {
            quoteLayout = new StaticLayout(quote, textPaint, width - 2 * margin,
                    Layout.Alignment.ALIGN_CENTER, 1.2f, 0f, false);
            textHeight = quoteLayout.getHeight() + 2 * margin;
        }
        Bitmap result = Bitmap.createBitmap(width, artwork.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(artwork, 0, 0, null);
        if (quoteLayout != null) {
            canvas.save();
            canvas.translate(margin, artwork.getHeight() + margin);
            quoteLayout.draw(canvas);
            canvas.restore();
        }
        if (watermark) {
            Paint wmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            wmPaint.setColor(0x99000000);
            wmPaint.setTextSize(width * 0.035f);
            String mark = App.getInstance().getString(R.string.app_name);
            Rect bounds = new Rect();
            wmPaint.getTextBounds(mark, 0, mark.length(), bounds);
            float x = width - bounds.width() - margin / 2f;
            float y = artwork.getHeight() - margin / 2f;
            canvas.drawText(mark, x, y, wmPaint);
        }
        return result;
    }

    /**
     * What to render. imageId and id name the picture; quotes, quote and text carry the quote.
     */
    public static class ShareParams {
        public String imageId;
        public String id;
        public String quotes;
        public String quote;
        public String text;
        public boolean quoteEnabled;
        public boolean watermark;
        public boolean usePdf;
        public boolean daily;

        String getImageId() {
            return !TextUtils.isEmpty(imageId) ? imageId : id;
        }

        String getQuoteText() {
            if (!TextUtils.isEmpty(quotes)) return quotes;
            if (!TextUtils.isEmpty(quote)) return quote;
            return text;
        }
    }
}
