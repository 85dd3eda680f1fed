/*
 * Runs a PDF-to-PNG conversion off the main thread. It prepares the decoder, decodes to the given
 * width and height, and saves the bitmap as the image's PDF PNG file. The result is delivered to
 * the listener on the main thread.
 */
package com.minovex.business.color.draw;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.color.fill.pdf.render.PdfDecoder;
import com.minovex.common.share.BitmapSaver;
import com.minovex.log.AppLog;

public class SavePdfToPngTask extends AsyncTask<Void, Void, Boolean> {
    private final int[] size;
    private final String imageId;
    private final PdfDecoder decoder;
    private ResultListener listener;

    SavePdfToPngTask(String imageId, int[] size, PdfDecoder decoder, ResultListener listener) {
        this.decoder = decoder;
        this.imageId = imageId;
        this.size = size;
        this.listener = listener;
    }

    /**
     * Returns false when prepare fails or decode returns null. True is returned after the save
     * call, whose result is not checked here.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        if (!decoder.prepare()) {
            return false;
        }
        Bitmap bmp = decoder.decode(size[0], size[1]);
        if (bmp != null) {
            BitmapSaver.save(bmp, ArtifactFiles.getPdfPngFile(imageId));
            AppLog.info("SavePdfToPngTask: " + imageId + " end....");
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        notifyResult(ret);
    }

    protected void notifyResult(Boolean ret) {
        if (listener != null) {
            listener.onResult(ret);
        }
    }

    /**
     * AsyncTask calls onCancelled instead of onPostExecute, and clearing the listener also stops
     * any later notifyResult call from reaching it.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener = null;
    }

    interface ResultListener {
        void onResult(boolean success);
    }
}
