/*
 * Builds every path from the app's files directory, one level per picture id. Most lookups create
 * the directories they pass through, so asking for a path is enough to make its folder. File names
 * are fixed constants, and the many methods that return the same File delegate to one method, so
 * moving a file means changing only that one. Nothing here reads or writes file content: callers
 * check exists() and do the I/O themselves.
 */
package com.minovex.business.color.files;

import com.minovex.library.base.AppContextHolder;

import java.io.File;

/**
 * Where a picture's files live. Every picture has its own directory ({@link #rootDir})
 * {@code <files>/ColorByNum-v11/<id>/} holding:
 * <ul>
 * <li>{@code source.png} / {@code source.pdf}: the region map the picture is coloured from
 * (the pdf one for gradient pictures),</li>
 * <li>{@code region.png}: the picture being coloured (line art plus what is filled so far),</li>
 * <li>{@code data.json}: the numbers and colours of the regions ({@link #colorDataFile}),</li>
 * <li>{@code <id>executed}: the regions filled so far, in fill order ({@link #getColorFile}),</li>
 * <li>{@code center}: the number positions, {@code lottie/}: the dynamic effect,</li>
 * <li>{@code artifact.png}, {@code thumb.png}: the finished picture and its thumbnail.</li>
 * </ul>
 * Its cached output, which clearing the cache deletes, sits in its work directory
 * ({@link #getWorkDir}) {@code <id>/cache/}: {@code image.png}, {@code preview.png},
 * {@code artifact.gif}, the full image, the preview and the animated artwork.
 * Files shared by all pictures sit in the root directory (data/, banner/, rescue/, fore/).
 */
public class ArtifactFiles {

    /**
     * Changing this name moves every stored file, so work saved under the old name would no longer
     * be found.
     */
    static final String ROOT_NAME = "ColorByNum-v11";

    /**
     * Creates the directory and any missing parents when absent, and returns it either way;
     * callers learn of a failure only when they use a file inside it.
     */
    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // ------------------------------------------------------------------ directories

    public static File getRootDir() {
        // Called by nearly every method here, so each lookup checks the file system and may create
        // the root.
        return mkdirs(new File(AppContextHolder.getContext().getFilesDir(), ROOT_NAME));
    }

    public static File getWorkRootDir() {
        return getRootDir();
    }

    public static File getWorkDir(String id) {
        // Makes the picture directory and its cache child; for id 42 that is
        // <files>/ColorByNum-v11/42/cache/.
        return mkdirs(new File(rootDir(id), "cache"));
    }

    public static File rootDir(String id) {
        // Makes the directory when absent, so even asking whether a file exists leaves an empty
        // folder behind for an unknown id.
        return mkdirs(new File(getRootDir(), id));
    }

    public static File getRescueDir() {
        return mkdirs(new File(getRootDir(), "rescue"));
    }

    public static File getBannerDir() {
        return mkdirs(new File(getRootDir(), "banner"));
    }

    public static File lottieDir(String id) {
        // Only named here, not created; hasCompositionFile looks inside it without making it.
        return new File(rootDir(id), "lottie");
    }

    // ------------------------------------------------------------------ sources

    /**
     * The region map the picture is coloured from: the pdf for gradient pictures, else the png.
     */
    public static File getOriginFile(String id, boolean gradient) {
        // The flag chooses one of the two names, and nothing here checks which file exists;
        // isFullyPrepared in ColorRegionHelper accepts either.
        return new File(rootDir(id), gradient ? "source.pdf" : "source.png");
    }

    public static File loadSource(String id, boolean gradient) {
        return getOriginFile(id, gradient);
    }

    public static File pdfFile(String id, boolean gradient) {
        return getOriginFile(id, gradient);
    }

    /** The picture being coloured (line art and the regions filled so far). */
    public static File getRegionFile(String id) {
        return new File(rootDir(id), "region.png");
    }

    public static File regionFile(String id) {
        return getRegionFile(id);
    }

    public static File getOutlineFile(String id) {
        return getRegionFile(id);
    }

    public static File rawDataFile(String id) {
        return getRegionFile(id);
    }

    /** The numbers and colours of the picture's regions (JSON). */
    public static File colorDataFile(String id) {
        return new File(rootDir(id), "data.json");
    }

    public static File centerMapFile(String id) {
        return new File(rootDir(id), "center");
    }

    /** The regions filled so far, in fill order. */
    public static File getColorFile(String id) {
        // The name repeats the id, so picture 42 keeps its progress in 42/42executed; the rescue
        // copy uses the same name in rescue/.
        return new File(rootDir(id), id + "executed");
    }

    /** Marks a picture whose last region was filled. */
    public static File getFinishedFile(String id) {
        return new File(rootDir(id), "finished");
    }

    public static File getPdfPngFile(String id) {
        return new File(rootDir(id), "source_pdf.png");
    }

    public static File getForePngFile(String name) {
        // Shared by all pictures and keyed by name, not id: the fore directory is created and .png
        // is appended, so name x gives fore/x.png.
        return new File(mkdirs(new File(getRootDir(), "fore")), name + ".png");
    }

    // ------------------------------------------------------------------ results

    /** The finished (or current) coloured picture. */
    public static File getArtifactFile(String id) {
        return new File(rootDir(id), "artifact.png");
    }

    public static File getColoredFile(String id) {
        return getArtifactFile(id);
    }

    public static File getFile(String id) {
        return getArtifactFile(id);
    }

    /** The stored file of a picture: the backup copy when {@code backup}, else the artifact. */
    public static File obtain(String id, boolean backup) {
        return backup ? new File(rootDir(id), "artifact_backup.png") : getArtifactFile(id);
    }

    public static File getThumbFile(String id) {
        return new File(rootDir(id), "thumb.png");
    }

    public static File thumbFile(String id) {
        return getThumbFile(id);
    }

    public static File getAltThumbFile(String id) {
        return new File(rootDir(id), "thumb_alt.png");
    }

    /** The thumbnail of a picture given by id, or the path itself when it is a file path. */
    public static File getThumbnail(String idOrPath) {
        // An absolute path is taken as it is; anything else, a relative path included, is read as
        // an id and mapped to that picture's thumb.png.
        File file = new File(idOrPath);
        if (file.isAbsolute()) {
            return file;
        }
        return getThumbFile(idOrPath);
    }

    public static File getImageFile(String id) {
        return new File(getWorkDir(id), "image.png");
    }

    public static File getPreviewFile(String id) {
        return new File(getWorkDir(id), "preview.png");
    }

    public static File getOldPreviewFile(String id) {
        return new File(getRootDir(), id + "_work.png");
    }

    public static File getOldImageFile(String id) {
        return new File(getRootDir(), id + "_preview.png");
    }

    public static File getGifFile(String id) {
        return new File(getWorkDir(id), "artifact.gif");
    }

    public static File getArtifactGifFile(String id) {
        return getGifFile(id);
    }

    public static boolean hasCompositionFile(String id) {
        File dir = lottieDir(id);
        // Both json files must be present; one alone counts as no composition.
        return new File(dir, "dynamic_lottie.json").exists() && new File(dir, "dynamic_layer.json").exists();
    }

    // ------------------------------------------------------------------ video

    /**
     * The base of the video's frames, square or full height: the region map, into which the
     * regions are painted by number in fill order.
     */
    public static File getBugFile(String id, boolean square) {
        return square ? getSquareBugFile(id) : getOriginFile(id, false);
    }

    public static File getSquareBugFile(String id) {
        return getOriginFile(id, false);
    }

    /** What the video draws in front of each frame: the line art. */
    public static File getFrontFile(String id) {
        return getRegionFile(id);
    }

    // ------------------------------------------------------------------ rescue copies

    public static File getRescueRegionFile(String id) {
        // Rescue copies sit flat in rescue/ and are told apart by an id prefix, so picture 42
        // gives 42_region.png, 42_source.png, 42executed and 42_thumb.png.
        return new File(getRescueDir(), id + "_region.png");
    }

    public static File getRescuePngFile(String id) {
        return new File(getRescueDir(), id + "_source.png");
    }

    public static File getRescueColorFile(String id) {
        return new File(getRescueDir(), id + "executed");
    }

    public static File getRescueThumbFile(String id) {
        return new File(getRescueDir(), id + "_thumb.png");
    }

    // ------------------------------------------------------------------ shared

    public static File getDataFile(String name) {
        // Creates data/ under the root and appends the name unchanged, so the caller supplies any
        // extension.
        return new File(mkdirs(new File(getRootDir(), "data")), name);
    }

    public static File getTempFile(String key) {
        // Sits in the app's cache directory, outside the root, where the system may clear it; the
        // key gets a .tmp suffix.
        return new File(AppContextHolder.getContext().getCacheDir(), key + ".tmp");
    }
}
