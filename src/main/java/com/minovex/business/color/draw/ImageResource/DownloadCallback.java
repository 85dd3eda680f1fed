/*
 * Receives the start, percent progress and end of a picture download; the end is either success
 * with the written files or failure with its error.
 */
package com.minovex.business.color.draw.ImageResource;

import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;

/**
 * Hears how a picture's download goes (see ImageResourceDownloader). Called on the main thread.
 */
public interface DownloadCallback {

    void onDownloadStart();

    /** The picture's files and data file are written; info tells which. */
    void onDownloadSuccess(DownloadInfo info);

    /**
     * Gets the exception that stopped the download.
     */
    void onDownloadFailed(Throwable error);

    /** Percent of the picture's files fetched so far, 0-100. */
    void onDownloadProgress(int progress);
}
