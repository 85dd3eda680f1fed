/*
 * Decides on a background thread whether an artwork can be opened, then hands the answer to a
 * callback on the main thread. startCheck cancels any earlier check and runs a new CheckTask on
 * the shared AsyncTask thread pool. release cancels the current task and makes the checker ignore
 * every later startCheck.
 */
package com.minovex.common.share;

import android.os.AsyncTask;

import com.minovex.App;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.data.db.ImageDatabase;
import com.minovex.library.base.NetworkUtils;

import java.io.File;

public class ResourceChecker {
    /**
     * Set only by release and never cleared.
     */
    private boolean destroyed = false;
    private CheckTask checkTask;

    public ResourceChecker() {

    }

    public void startCheck(String id, boolean isUsePdf, ResultCallback onChecked) {
        if (destroyed) {
            return;
        }
        if (checkTask != null) {
            // A task cancelled here never reaches onPostExecute, so only the newest check delivers
            // a result.
            checkTask.cancel(true);
        }
        checkTask = new CheckTask(id, isUsePdf, onChecked);
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void release() {
        destroyed = true;

        if (checkTask != null) {
            checkTask.cancel(true);
        }
        checkTask = null;
    }

    /**
     * Static, so a running task holds no reference to its ResourceChecker; it keeps only the id,
     * the PDF flag and the callback.
     */
    private static class CheckTask extends AsyncTask<Void, Void, Boolean> {

        private final String imageId;
        private final boolean isGradient;
        private final ResultCallback callback;

        CheckTask(String imageId, boolean isGradient, ResultCallback callback) {
            this.imageId = imageId;
            this.isGradient = isGradient;
            this.callback = callback;
        }

        /**
         * The || stops at the first true check, so the file and network checks run only when the
         * database has no entry for the id.
         */
        @Override
        protected Boolean doInBackground(Void... v) {
            // 本地有作品或资源齐全，或者有网络时，可以打开
            return isInDatabase(imageId) || hasAllFiles(imageId, isGradient) || isNetworkAvailable();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onChecked(result);
        }

        protected void onChecked(Boolean result) {
            // A null callback is allowed; the result is then discarded.
            if (callback == null) {
                return;
            }
            callback.consume(result);
        }

        private static boolean isInDatabase(String imageId) {
            return ImageDatabase.getInstance()
                    .contains(imageId);
        }

        /**
         * All three files must exist, and which PDF file is checked depends on the flag passed to
         * startCheck as isUsePdf.
         */
        private static boolean hasAllFiles(String imageId, boolean useNewGradient) {
            File rawData = ArtifactFiles.rawDataFile(imageId);
            File colorData = ArtifactFiles.colorDataFile(imageId);
            File pdf = ArtifactFiles.pdfFile(imageId, useNewGradient);
            return rawData.exists() && colorData.exists() && pdf.exists();
        }

        private static boolean isNetworkAvailable() {
            return NetworkUtils.isNetworkAvailable(App.getInstance());
        }
    }

    public interface ResultCallback {
        void consume(boolean result);
    }



}
