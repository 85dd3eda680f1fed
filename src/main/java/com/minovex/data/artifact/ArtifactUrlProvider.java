/*
 * Maps a picture id to something Glide can load, checking local files first. getUrl looks only for
 * the artwork file. getCacheModel falls back from the thumbnail file to a bundled asset.
 */
package com.minovex.data.artifact;

import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.data.local.LocalImageRegistry;

import java.io.File;

/**
 * Where the picture lists load a picture from when it is on the device: the user's coloured
 * artwork (getUrl) and, for pictures kept only on the device, their thumbnail or bundled copy
 * (getCacheModel). Both give a model Glide loads (a path, a File or an asset URI).
 */
public class ArtifactUrlProvider {

    /** Glide reads asset URIs of this form from the app's assets. */
    static final String ASSET_URI = "file:///android_asset/";

    /**
     * The path of the picture's coloured artwork on this device, or null when there is none yet.
     */
    public String getUrl(String imgId) {
        if (imgId == null) {
            return null;
        }
        File artifact = ArtifactFiles.getArtifactFile(imgId);
        // isFile is false both for a missing path and for a directory, and either case gives null.
        return artifact.isFile() ? artifact.getAbsolutePath() : null;
    }

    /**
     * The model of a picture kept on the device: its saved thumbnail when there is one, else its
     * bundled copy in the assets.
     */
    public static Object getCacheModel(String imgId) {
        File thumb = ArtifactFiles.getThumbFile(imgId);
        if (thumb.isFile()) {
            return thumb;
        }
        // There is no file check here: for id abc the result is ASSET_URI, then ASSET_DIR, then
        // "/abc/png", whether or not that asset exists.
        return ASSET_URI + LocalImageRegistry.ASSET_DIR + "/" + imgId + "/png";
    }
}
