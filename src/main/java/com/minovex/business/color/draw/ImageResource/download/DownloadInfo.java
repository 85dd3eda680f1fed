/*
 * Immutable result of one picture's download, set once in the constructor and only read
 * afterwards.
 */
package com.minovex.business.color.draw.ImageResource.download;

import java.io.File;

/**
 * The result of a picture's download: where its files were written and how much came over the
 * network (files found in the image cache cost nothing).
 */
public class DownloadInfo {

    private final String imageId;
    private final File lineArtFile;
    private final File regionMapFile;
    private final File pdfFile;
    private final File dataFile;
    /**
     * Only bytes that came over the network; files served from the image cache add nothing here.
     */
    private final long downloadedBytes;
    /**
     * How many of the picture's files were served from the image cache instead of the network.
     */
    private final int cachedFiles;

    /**
     * No argument is checked; pdfFile may be null, as its getter states.
     */
    public DownloadInfo(String imageId, File lineArtFile, File regionMapFile, File pdfFile, File dataFile,
                        long downloadedBytes, int cachedFiles) {
        this.imageId = imageId;
        this.lineArtFile = lineArtFile;
        this.regionMapFile = regionMapFile;
        this.pdfFile = pdfFile;
        this.dataFile = dataFile;
        this.downloadedBytes = downloadedBytes;
        this.cachedFiles = cachedFiles;
    }

    public String getImageId() {
        return imageId;
    }

    /** The line art the picture is coloured on (ArtifactFiles.getRegionFile). */
    public File getLineArtFile() {
        return lineArtFile;
    }

    /** The region map (ArtifactFiles.getOriginFile(id, false)). */
    public File getRegionMapFile() {
        return regionMapFile;
    }

    /** The pdf source, or null when the picture has none or it could not be fetched. */
    public File getPdfFile() {
        return pdfFile;
    }

    /** The regions' numbers, colours and number positions (ArtifactFiles.colorDataFile). */
    public File getDataFile() {
        return dataFile;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public int getCachedFiles() {
        return cachedFiles;
    }

    @Override
    public String toString() {
        // Shows only the id and the two counts, not the file paths.
        return "DownloadInfo{" + imageId + ", " + downloadedBytes + " bytes, " + cachedFiles + " from cache}";
    }
}
