/*
 * Carries every input of one coloured-image load, and its equals and hashCode make up Glide's
 * cache key for that load. Both compare the effective size from targetSize() rather than size,
 * config and drawConfig one by one, so models that resolve to the same size are equal.
 */
package com.minovex.glide;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

/**
 * A Glide model for a picture's coloured image (loaded by ColorGlideLoader). Sources, in the
 * order they are tried: {@code localFile} when {@code checkLocalFile}, then {@code file},
 * {@code thumbFile} and {@code imgPath} when they exist, then {@code url} (decrypted first when
 * {@code encrypted}). A downloaded image is scaled to {@code size} (or {@code config} /
 * {@code drawConfig}, the picture size) and kept in {@code file}.
 */
public class ColorGlideModel {

    public String url;
    public boolean colored;
    public boolean encrypted;
    public File file;
    public File thumbFile;
    public boolean checkLocalFile;
    public File localFile;
    public String imgPath;
    public int[] size;
    public int[] config;
    public int[] drawConfig;
    public boolean adjustSize;
    public String curColorId;

    /** The size a downloaded image is scaled to, or null to keep it. */
    int[] targetSize() {
        // size wins over config, and config wins over drawConfig. For example, with size null and
        // config {800, 600}, the result is {800, 600}.
        if (size != null) {
            return size;
        }
        if (config != null) {
            return config;
        }
        return drawConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColorGlideModel)) {
            return false;
        }
        ColorGlideModel that = (ColorGlideModel) o;
        return colored == that.colored && encrypted == that.encrypted && checkLocalFile == that.checkLocalFile
                && adjustSize == that.adjustSize && Objects.equals(url, that.url) && Objects.equals(file, that.file)
                && Objects.equals(thumbFile, that.thumbFile) && Objects.equals(localFile, that.localFile)
                && Objects.equals(imgPath, that.imgPath) && Arrays.equals(targetSize(), that.targetSize())
                && Objects.equals(curColorId, that.curColorId);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode gives equal arrays equal hashes, matching Arrays.equals in equals. A
        // null target size hashes to 0.
        return Objects.hash(url, colored, encrypted, file, thumbFile, localFile, imgPath, curColorId, Arrays.hashCode(targetSize()));
    }
}
