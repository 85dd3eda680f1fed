/*
 * Static helpers over three stores: the picture's files through ArtifactFiles, the picture
 * database through DataRepository, and two SharedPreferences files for selections and unlock
 * times. loadRegions reads progress and saveRegions writes it in the same text format, so the two
 * must change together. A missing progress file falls back once to the cloud colour indexes from
 * the database. The rest answers which files exist and reads or writes per-id flags.
 */
package com.minovex.business.color.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.minovex.library.base.AppContextHolder;
import com.minovex.business.color.draw.ColorDrawInitTask;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.color.data.model.ImgInfo;
import com.minovex.color.fill.ColorTypeMapper;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.decoder.ImgEntityDecoder;
import com.minovex.data.repository.DataRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A picture's colouring state on this device: its files (see ArtifactFiles), its progress (the
 * regions filled so far, one "regionId,color" line each in fill order, color as hex ARGB) and
 * its entry in the picture database.
 */
public class ColorRegionHelper {

    /**
     * Names of the SharedPreferences files; each key inside them is a picture id.
     */
    private static final String UNLOCK_PREFS = "unlock_records";
    private static final String SELECTED_PREFS = "selected_works";

    // ------------------------------------------------------------------ sizes

    /** The picture size in pixels for a color type and size type (see ColorTypeMapper). */
    public static int[] getSize(int colorType, int sizeType, boolean useLargerFrame) {
        // All the size methods lead here; the mapping itself lives in ColorTypeMapper.
        return ColorTypeMapper.getImageSize(colorType, sizeType, useLargerFrame);
    }

    /** The same, from the server's type strings ("normal"/"colored", "normal"/"wallpaper"). */
    public static int[] getSize(String type, String sizeType, boolean useLargerFrame) {
        return getSize(ColorTypeMapper.fromType(type), ColorTypeMapper.fromSizeType(sizeType), useLargerFrame);
    }

    public static int[] create(int colorType, int sizeType, boolean useLargerFrame) {
        return getSize(colorType, sizeType, useLargerFrame);
    }

    public static int[] buildDrawConfig(int colorType, int sizeType, boolean useLargerFrame) {
        return getSize(colorType, sizeType, useLargerFrame);
    }

    // ------------------------------------------------------------------ progress

    /**
     * The regions filled so far, in fill order; an empty list when nothing was saved. A work from
     * the cloud brings its progress as colour indexes (color_index): with nothing saved yet they
     * become its progress, saved once (the row is then taken, so a restart starts empty).
     */
    public static List<FillRegion> loadRegions(String id) {
        List<FillRegion> list = new LinkedList<>();
        File file = ArtifactFiles.getColorFile(id);
        if (!file.exists()) {
            // Only a missing file goes to the cloud copy; an empty file gives an empty list.
            return loadCloudRegions(id, list);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                // Skips lines with no comma (-1) or nothing before it (0), blank lines included.
                if (comma <= 0) {
                    continue;
                }
                try {
                    int region = Integer.parseInt(line.substring(0, comma).trim());
                    // Read as a long because ARGB with alpha above 7f does not fit a signed int:
                    // ff336699 is 4281558681, and the cast gives -13408615, the same bits.
                    int color = (int) Long.parseLong(line.substring(comma + 1).trim(), 16);
                    list.add(new FillRegion(region, color));
                } catch (NumberFormatException e) {
                    // a damaged line is skipped, the rest of the progress is kept
                }
            }
        } catch (IOException e) {
            // A read error keeps the lines read so far.
            e.printStackTrace();
        }
        return list;
    }

    private static List<FillRegion> loadCloudRegions(String id, List<FillRegion> list) {
        ImgEntity entity = getImgEntity(id);
        if (entity == null) {
            return list;
        }
        ImgInfo info = ImgEntityDecoder.decode(entity);
        // Both the plan and the indexes are needed to rebuild the fills; missing either gives an
        // empty list and nothing is saved.
        if (info.getColorIndex() == null || info.getPlan() == null) {
            return list;
        }
        ColorDrawInitTask.buildColorList(info.getPlan(), info.getColorIndex(), list);
        // The rows are deleted only after a successful save, so a failed save leaves them for the
        // next load to try again.
        if (saveRegions(id, list)) {
            DataRepository.getInstance().getDatabase().colorIndexDao().deleteByImgId(id);
        }
        return list;
    }

    public static List<FillRegion> getFillRegions(String id) {
        return loadRegions(id);
    }

    /** Writes the progress through a temp file so a failed write leaves the old progress. */
    public static boolean saveRegions(String id, List<FillRegion> regions) {
        File file = ArtifactFiles.getColorFile(id);
        // The temp file sits in the same directory as the target, named like it plus .tmp, for
        // example 42executed.tmp.
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            // A null list writes an empty file, which hasColorRecord treats as no record.
            if (regions != null) {
                for (FillRegion region : regions) {
                    // toHexString writes the unsigned bits without leading zeros, so -13408615
                    // becomes ff336699 and loadRegions reads it back to the same int.
                    writer.write(region.id + "," + Integer.toHexString(region.color) + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the partial temp file is removed and the old progress stays
            // untouched.
            tmp.delete();
            return false;
        }
        // The result is the rename's: true only when the new progress took the old one's place.
        return tmp.renameTo(file);
    }

    public static boolean hasColorRecord(String id) {
        File file = ArtifactFiles.getColorFile(id);
        // An empty progress file counts as no record.
        return file.exists() && file.length() > 0;
    }

    /** A picture with saved work: progress or a coloured artifact. */
    public static boolean hasArchive(String id) {
        return hasColorRecord(id) || ArtifactFiles.getArtifactFile(id).exists();
    }

    public static boolean isFinished(String id) {
        return ArtifactFiles.getFinishedFile(id).exists();
    }

    // ------------------------------------------------------------------ files

    /** The files colouring starts from: the picture and its region data. */
    public static boolean isLocalFileExists(String id) {
        return ArtifactFiles.getRegionFile(id).exists() && ArtifactFiles.colorDataFile(id).exists();
    }

    public static boolean hasImage(String id) {
        return isLocalFileExists(id);
    }

    /** Everything colouring needs is there: the picture, the region data and the region map. */
    public static boolean isFullyPrepared(String id) {
        // The region map may be either the png or the pdf one; one of them is enough.
        return isLocalFileExists(id)
                && (ArtifactFiles.getOriginFile(id, false).exists() || ArtifactFiles.getOriginFile(id, true).exists());
    }

    /** Makes the picture's work directory ready before colouring opens. */
    public static void prepare(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Called only for its side effect: getWorkDir creates the picture directory and its cache
        // child.
        ArtifactFiles.getWorkDir(id);
    }

    // ------------------------------------------------------------------ database

    public static ImgEntity getImgEntity(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Looked up through the by-ids query with a one-element array; the first row is returned,
        // and null for an empty id or no row.
        List<ImgEntity> list = DataRepository.getInstance().getDatabase().imgDao().getByIds(new String[]{id});
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * An id whose picture needs no continuing: its colouring is finished (the library offers to
     * continue only the others).
     */
    public static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && isFinished(id);
    }

    // ------------------------------------------------------------------ selections and unlocks

    private static SharedPreferences prefs(String name) {
        return AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A work the user marked in My Works. */
    public static boolean isSelected(String id) {
        return prefs(SELECTED_PREFS).getBoolean(id, false);
    }

    public static void setSelected(String id, boolean selected) {
        // apply writes in the background, so reads in the same process see the change at once
        // while the disk write follows later.
        prefs(SELECTED_PREFS).edit().putBoolean(id, selected).apply();
    }

    public static void recordUnlock(String id, long time) {
        // The time is stored as given, with the id as key; a second unlock overwrites the first.
        prefs(UNLOCK_PREFS).edit().putLong(id, time).apply();
    }

    /**
     * The unlocked pictures kept before the unlock table existed, as (id, unlock time), at most
     * {@code limit} of them; a negative limit gives all.
     */
    public static List<Pair<String, Long>> getUnlockRecords(int limit) {
        List<Pair<String, Long>> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs(UNLOCK_PREFS).getAll().entrySet()) {
            // The limit is checked before adding, so limit 0 gives an empty list and limit 2 gives
            // two entries; which ones follows the map's iteration order.
            if (limit >= 0 && list.size() >= limit) {
                break;
            }
            Object value = entry.getValue();
            // A value of any other type gives a null time in the pair.
            list.add(new Pair<>(entry.getKey(), value instanceof Long ? (Long) value : null));
        }
        return list;
    }
}
