/*
 * Holds the user's works in memory, keyed by id. The map is loaded lazily from the "total" JSON
 * data file and written back in full after each change. It sits behind a SoftReference, so once
 * the garbage collector clears it, the next getEntries call reloads it from disk. A singleton
 * instance serves as the lock for that reload, and LinkedHashMap keeps insertion order for getAll.
 * Other methods copy files from old to new locations, move entries into the database and delete
 * work directories.
 */
package com.minovex.data.cache;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.common.share.BitmapSaver;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.FileUtils;
import com.minovex.library.base.GsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyWorkCache {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MyWorkCache instance;
    
    /**
     * The map can be reclaimed under memory pressure. When the reference is null or cleared,
     * getEntries rebuilds it from the data file.
     */
    private SoftReference<LinkedHashMap<String, MyWorkEntity>> entries;

    public static MyWorkCache getInstance() {
        if (instance == null) {
            synchronized (MyWorkCache.class) {
                if (instance == null) {
                    instance = new MyWorkCache();
                }
            }
        }
        return instance;
    }
    
    /**
     * Double-checked under the instance lock: the second check stops two threads from both reading
     * the file. A missing file, empty text or a parse error each end in a new empty map rather
     * than null.
     */
    public LinkedHashMap<String, MyWorkEntity> getEntries() {
        if (entries == null || entries.get() == null) {
            synchronized (instance) {
                LinkedHashMap<String, MyWorkEntity> entities = null;
                if (entries == null || entries.get() == null) {
                    File f = ArtifactFiles.getDataFile("total");
                    if (f.exists()) {
                        String json = BitmapSaver.readText(f);
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                entities = GsonUtil.fromJson(json, new TypeToken<LinkedHashMap<String, MyWorkEntity>>() {
                                }.getType());
                                entries = new SoftReference<>(entities);
                            } catch (Exception e) {
                                // fall back to an empty map below
                            }
                        }
                    } 
                    if (entities == null){
                        entities = new LinkedHashMap<>();
                        entries = new SoftReference<>(entities);
                    }
                }
            }
        }
        return entries.get();
    }

    /**
     * Both copy methods act only while the A/B switch is on, returning false when it is off.
     * copyWorkFile copies the old preview file and copyPreviewFile copies the old image file to
     * the current locations, returning the copy result.
     */
    public boolean copyWorkFile(String id) {
        if (LocalDataModel.INSTANCE.abTestSwitch()) {
            final File srcWork = ArtifactFiles.getOldPreviewFile(id);
            final File dstWork = ArtifactFiles.getPreviewFile(id);
            return FileUtils.copyFile(srcWork, dstWork);
        }
        return false;
    }
    
    public boolean copyPreviewFile(String id) {
        if (LocalDataModel.INSTANCE.abTestSwitch()) {
            final File srcPreview = ArtifactFiles.getOldImageFile(id);
            final File dstPreview = ArtifactFiles.getImageFile(id);
            return  FileUtils.copyFile(srcPreview, dstPreview);
        }
        return false;
    }
    
    public boolean save(final MyWorkEntity entity) {
        if (putAndPersist(entity)) {
            return true;
        }
        return false;
    }
    
    /**
     * The entry is put into memory before writing, so it stays in the map even when persisting
     * fails and false is returned.
     */
    private boolean putAndPersist(MyWorkEntity entity) {
        getEntries().put(entity.getId(), entity);
        return persist();
    }

    /**
     * Writes the whole map each time. Only FileNotFoundException becomes false.
     */
    private boolean persist() {
        final String json = GsonUtil.toJson(getEntries());
        final File file = ArtifactFiles.getDataFile("total");
        try {
            BitmapSaver.writeText(json, new FileOutputStream(file));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the map first, then adds the entries in order, so a later entry with the same id
     * replaces an earlier one. The file is rewritten only when the list is non-empty.
     */
    public boolean replaceAll(List<MyWorkEntity> files) {
        getEntries().clear();
        for (MyWorkEntity file : files) {
            getEntries().put(file.getId(), file);
        }
        if (files != null && !files.isEmpty()) {
            persist();
        }
        return false;
    }

    /**
     * A snapshot of the map's values in insertion order, skipping null values.
     */
    public List<MyWorkEntity> getAll(int source) {
        final List<MyWorkEntity> entities = new ArrayList<>();
        for (Map.Entry<String, MyWorkEntity> entity : getEntries().entrySet()) {
            if (entity != null && entity.getValue() != null) {
                entities.add(entity.getValue());
            }
        }
        return entities;
    }

    public MyWorkEntity get(String id) {
        return getEntries().get(id);
    }


    public File getImageFile(String id) {
        return ArtifactFiles.getImageFile(id);
    }
    
    public File getPreviewFile(String id) {
        return ArtifactFiles.getPreviewFile(id);
    }

    /**
     * Removes entries with an empty id, a zero timestamp or a zero state from the passed list in
     * place, then inserts the rest in one call. Any exception, from filtering or from the insert,
     * gives false.
     */
    public boolean saveToDb(List<MyWorkEntity> needMigrateList) {
        try {
            for (Iterator<MyWorkEntity> iterator = needMigrateList.iterator();
                 iterator.hasNext(); ) {
                final MyWorkEntity next = iterator.next();
                if (TextUtils.isEmpty(next.getId()) || next.getTimestamp() == 0 || next.getState() == 0) {
                    iterator.remove();
                }
            }
            DataRepository.getInstance().getDatabase().myWorkDao().insertAll(needMigrateList);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The map and the data file are updated before the work directory is deleted from disk.
     */
    public void remove(String imgId) {
        getEntries().remove(imgId);
        persist();
        FileUtils.deleteFile(ArtifactFiles.getWorkDir(imgId));
    }
    
    public void clear() {
        getEntries().clear();
        FileUtils.deleteFile(ArtifactFiles.getWorkRootDir());
    }
}
