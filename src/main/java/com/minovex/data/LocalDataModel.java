/*
 * A single enum instance that reaches the work tables through DataRepository's database and keeps
 * a JSON copy of each work beside its files. insert writes that copy for works carrying a create
 * time. getAll lays the copy's create time, kind and name over the rows read back, so those fields
 * survive even though the table has no columns for them.
 */
package com.minovex.data;

import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.cloud.file.FileUtils;
import com.minovex.data.db.entities.ArtifactEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;

import java.io.File;
import java.util.List;

/**
 * The user's works as the rest of the app reads them: a thin face over the mywork_imgs DAOs.
 */
public enum LocalDataModel {
    INSTANCE;

    /**
     * The "switch_backup" A/B switch ("1" by default): whether work files are also copied to
     * their backup place.
     */
    public boolean abTestSwitch() {
        // Any value other than "1" turns the switch off.
        return "1".equals(ABTestManager.getInstance().getString("switch_backup", "1"));
    }

    /**
     * Work summaries (artifact, state, quotes, progress) of the given pictures.
     */
    public List<ArtifactEntity> getByIds(String[] ids) {
        return DataRepository.getInstance().getDatabase().myWorkSummaryDao().getSummariesByIds(ids);
    }

    public List<MyWorkEntity> getMyByIds(String[] ids) {
        return DataRepository.getInstance().getDatabase().myWorkDao().getByIds(ids);
    }

    public List<MyWorkEntity> getById(String id) {
        return DataRepository.getInstance().getDatabase().myWorkDao().getById(id);
    }

    /**
     * Every work except the ids given (e.g. blacklisted pictures), newest first.
     */
    public List<MyWorkEntity> getAllByTimeDesc(String[] excludeIds) {
        return DataRepository.getInstance().getDatabase().myWorkDao().getNotInIds(excludeIds);
    }

    /**
     * Every work, with the create time, kind and name its first save kept (see insert).
     */
    public List<MyWorkEntity> getAll() {
        List<MyWorkEntity> works = DataRepository.getInstance().getDatabase().myWorkDao().getAll();
        for (MyWorkEntity work : works) {
            // Each work costs one file read and one parse on the calling thread; when no work
            // comes back, the work keeps what the DAO filled in.
            MyWorkEntity first = GsonUtil.fromJson(FileUtils.readText(firstSaveFile(work.getId())), MyWorkEntity.class);
            if (first != null) {
                work.setCreateTime(first.getCreateTime());
                work.setWorkType(first.getWorkType());
                work.setName(first.getName());
            }
        }
        return works;
    }

    /**
     * Saves the works; an existing work with the same id is replaced. mywork_imgs has no column
     * for a work's create time, kind and name: a work that carries them (a first save, a work from
     * the cloud) is also written whole beside the work's files, where clearing the cache (which
     * drops MyWorkCache's entry and the work's cache folder) does not reach.
     */
    public void insert(List<MyWorkEntity> works) {
        DataRepository.getInstance().getDatabase().myWorkDao().insertAll(works);
        for (MyWorkEntity work : works) {
            // Works with a create time of 0 or less leave an existing work.json untouched, so the
            // values of the first save stay in force.
            if (work.getCreateTime() > 0) {
                FileUtils.writeText(firstSaveFile(work.getId()), GsonUtil.toJson(work));
            }
        }
    }

    private static File firstSaveFile(String id) {
        // There is one work.json per work, in the folder ArtifactFiles gives for that id.
        return new File(ArtifactFiles.rootDir(id), "work.json");
    }
}
