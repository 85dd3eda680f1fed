/*
 * Builds a 2048x2048 picture from four 1024x1024 tiles on an AsyncTask worker thread and hands it
 * to a callback when the task finishes. doInBackground calls composeBitmap, which first tries a
 * cached temp file named by cacheKey. Otherwise it fills the grid tile by tile through loadTile,
 * which decodes a local artifact file with decodeTile or falls back to downloadTile, and then
 * writes the finished grid back with saveBitmap. Each tile step checks isCancelled, and
 * onCancelled clears the callback, so a cancelled task delivers nothing; onPostExecute passes the
 * bitmap, possibly null, to deliverResult.
 */
package com.minovex.business.daily.jgs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.common.share.BitmapSaver;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.glide.ColorGlideModel;
import com.minovex.image.url.parser.ImageUrlParser;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class JigsawBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Name of the temp file read and written for this grid: the id, with the pattern appended when
     * the pattern is zero or more. Example: id "day" with pattern 2 gives "day2", and with pattern
     * -1 gives "day".
     */
    private final String cacheKey;
    /**
     * Must hold at least four entries; indices 0 to 3 fill the top-left, top-right, bottom-left
     * and bottom-right cells.
     */
    private final ImgEntity[] entities;
    /**
     * Not final, so onCancelled can drop it; while it is null, deliverResult discards the bitmap.
     */
    private Consumer<Bitmap> callback;

    public JigsawBitmapTask(@NonNull String id, int pattern, @NonNull ImgEntity[] entities,
                            Consumer<Bitmap> callback) {
        cacheKey = pattern >= 0 ? id + pattern : id;
        this.entities = entities;
        this.callback = callback;
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult(bitmap);
    }

    protected void deliverResult(Bitmap bitmap) {
        if (callback != null) {
            callback.accept(bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return composeBitmap();
    }

    // Draws the four tiles into a 2x2 grid and caches the result.
    protected Bitmap composeBitmap() {
        // A cached grid that decodes is returned at once; a file that fails to decode falls
        // through and is rebuilt and overwritten.
        File tmpFile = ArtifactFiles.getTempFile(cacheKey);
        if (tmpFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
            if (bitmap != null) {
                return bitmap;
            }
        }

        // Twice the tile side of 1024, so the four tiles sit at offsets 0 and 1024 on each axis.
        Bitmap result = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888);
        // On a cancel, or when any tile fails to load, the partly drawn grid is recycled and null
        // is returned, so no incomplete grid reaches saveBitmap.
        if (isCancelled()) {
            result.recycle();
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        Bitmap p1 = loadTile(entities[0]);
        if (isCancelled() || p1 == null) {
            result.recycle();
            return null;
        }
        canvas.drawBitmap(p1, 0, 0, paint);
        // Its pixels are now drawn into result, so the tile is freed before the next one loads.
        p1.recycle();

        Bitmap p2 = loadTile(entities[1]);
        if (isCancelled() || p2 == null) {
            result.recycle();
            return null;
        }
        canvas.drawBitmap(p2, 1024, 0, paint);
        p2.recycle();

        Bitmap p3 = loadTile(entities[2]);
        if (isCancelled() || p3 == null) {
            result.recycle();
            return null;
        }
        canvas.drawBitmap(p3, 0, 1024, paint);
        p3.recycle();

        Bitmap p4 = loadTile(entities[3]);
        if (isCancelled() || p4 == null) {
            result.recycle();
            return null;
        }
        canvas.drawBitmap(p4, 1024, 1024,
                paint);
        p4.recycle();

        // Reached only after all four tiles were drawn; a later task with the same key then takes
        // the early return above.
        saveBitmap(result);
        return result;
    }

    /**
     * A local artifact file is preferred; a missing or undecodable file falls back to a download.
     */
    private Bitmap loadTile(ImgEntity entity) {
        File file = ArtifactFiles.getArtifactFile(entity.getId());
        if (file.exists()) {
            Bitmap bitmap = decodeTile(file, entity);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return downloadTile(entity);
    }

    private Bitmap downloadTile(ImgEntity entity) {
        // The first colored URL wins; with no colored URLs the artifact URL is used, and an empty
        // URL gives null.
        String[] args = entity.getColoredUrls();
        String url = null;
        if (args == null || args.length == 0) {
            url = entity.getArtifactUrl();
        } else {
            url = args[0];
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        // Non-type-2 images: the URL is resolved and its size placeholder set to 1024/1024, so the
        // request asks for tile-sized images. The Glide future is then awaited on this thread, and
        // an error leaves bitmap null.
        if (entity.getTypeInt() != 2) {
            url = ImageUrlParser.resolveUrl(url);
            url = url.replace("{size}/{size}", "1024/1024");

            Future<Bitmap> target = ImageLoader.withCustom(App.getInstance())
                                               .asBitmap()
                                               .load(url)
                                               .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                               .skipMemoryCache(true)
                                               .submit();
            try {
                bitmap = target.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            // Type 2 loads through ColorGlideModel with colored set, caching the source data; a
            // failed load returns null, and a cancel during the wait leaves bitmap null.
            ColorGlideModel colorGlideModel = new ColorGlideModel();
            colorGlideModel.url = url;
            colorGlideModel.colored = true;
            Future<Bitmap> target = ImageLoader.withCustom(App.getInstance())
                                               .asBitmap()
                                               .load(colorGlideModel)
                                               .diskCacheStrategy(DiskCacheStrategy.DATA)
                                               .skipMemoryCache(true)
                                               .submit();
            Bitmap temp;
            try {
                temp = target.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return null;
            }
            if (temp != null && !isCancelled()) {
                bitmap = Bitmap.createScaledBitmap(temp, 1024,
                        1024, true);
                temp.recycle();
            }
        }
        if (bitmap == null) {
            return null;
        }

        // Either branch returns a new 1024x1024 copy, matching the offsets used in composeBitmap.
        if (bitmap.getWidth() != 1024
                || bitmap.getHeight() != 1024) {
            return Bitmap.createScaledBitmap(bitmap, 1024,
                    1024, true);
        } else {
            return Bitmap.createScaledBitmap(bitmap, 1024,
                    1024, true);
        }
    }

    /**
     * Writes to the same path that composeBitmap reads, so later tasks with this cacheKey reuse
     * the grid.
     */
    private File saveBitmap(Bitmap bitmap) {
        File tmpFile = ArtifactFiles.getTempFile(cacheKey);
        BitmapSaver.save(bitmap, tmpFile);
        return tmpFile;
    }

    private Bitmap decodeTile(File file, ImgEntity entity) {
        Bitmap bitmap;
        if (entity.getTypeInt() == 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Type 2 files decode at half width and height before the same rescale; for example,
            // 2048x2048 becomes 1024x1024.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() != 1024
                || bitmap.getHeight() != 1024) {
            return Bitmap.createScaledBitmap(bitmap, 1024,
                    1024, true);
        } else {
            return Bitmap.createScaledBitmap(bitmap, 1024,
                    1024, true);
        }
    }
}
