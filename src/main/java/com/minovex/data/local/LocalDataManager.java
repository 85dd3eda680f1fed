/*
 * load schedules readPackProgress on RxJava's io scheduler. readPackProgress keeps the type-10
 * records that name a picture, puts them oldest first, fetches all their pictures in one database
 * query and keeps the record order, dropping ids with no row. The new list is compared by picture
 * ids with the previous one and replaces it, and then one event goes out. PublishSubject calls its
 * observers on the emitting thread, here the io thread, and replays nothing, so a late subscriber
 * must read getProgressList.
 */
package com.minovex.data.local;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.common.share.Result;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.entity.ImageHolder;
import com.minovex.data.repository.DataRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * The packs the user is working through: for each pack progress record (type 10), the picture
 * last opened in it, oldest first (so the last item is the latest). load() reads them in the
 * background and observeProgress() then tells whether the list changed (Result.NONE when not).
 */
public final class LocalDataManager {
    /** ProgressEntity type of a pack or jigsaw list. */
    static final int TYPE_PACK = 10;

    private static final LocalDataManager INSTANCE = new LocalDataManager();

    /**
     * Has no replay, so only observers subscribed before an emission receive it.
     */
    private final PublishSubject<Result> progressEvents = PublishSubject.create();
    /**
     * Starts empty and is only ever replaced as a whole by an unmodifiable list, so readers on
     * other threads see either the old or the new list, never a half-built one.
     */
    private volatile List<ImageHolder> progressList = Collections.emptyList();

    private LocalDataManager() {
    }

    public static LocalDataManager getInstance() {
        return INSTANCE;
    }

    public Observable<Result> observeProgress() {
        return progressEvents;
    }

    public List<ImageHolder> getProgressList() {
        return progressList;
    }

    public void load() {
        Schedulers.io().scheduleDirect(() -> {
            try {
                List<ImageHolder> loaded = readPackProgress(DataRepository.getInstance());
                // The check runs against the list from the previous load; a first load that finds
                // nothing compares two empty lists and reports Result.NONE.
                boolean changed = !sameImages(loaded, progressList);
                progressList = Collections.unmodifiableList(loaded);
                progressEvents.onNext(changed ? new Result<>(loaded) : Result.NONE);
            } catch (RuntimeException e) {
                Logger.warn("LocalDataManager", "load failed " + e);
            }
        });
    }

    static List<ImageHolder> readPackProgress(DataRepository repository) {
        List<ProgressEntity> records = new ArrayList<>();
        for (ProgressEntity record : repository.getProgressList()) {
            // Records of other types, and pack records with neither imgId nor id, are skipped.
            if (record.getType() == TYPE_PACK && !TextUtils.isEmpty(imgIdOf(record))) {
                records.add(record);
            }
        }
        // getProgressList is newest first; the holders go oldest first
        Collections.reverse(records);
        List<ImageHolder> holders = new ArrayList<>();
        if (records.isEmpty()) {
            return holders;
        }
        // ids follows the oldest-first record order, which is the order the holders take.
        String[] ids = new String[records.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = imgIdOf(records.get(i));
        }
        Map<String, ImgEntity> images = new HashMap<>();
        // The query's result order is not relied on: pictures are indexed by id and then looked up
        // in record order, e.g. reversed records give ids [p1, p3], and with no row for p3 the
        // holders are [p1].
        for (ImgEntity img : repository.getDatabase().imgDao().getByIds(ids)) {
            images.put(img.getId(), img);
        }
        for (String id : ids) {
            ImgEntity img = images.get(id);
            if (img != null) {
                holders.add(new ImageHolder(img));
            }
        }
        return holders;
    }

    /**
     * The picture of a pack record: imgId, or id where the jigsaw and pack screens keep it.
     */
    private static String imgIdOf(ProgressEntity record) {
        // Uses id only when imgId is null or empty.
        return TextUtils.isEmpty(record.getImgId()) ? record.getId() : record.getImgId();
    }

    /**
     * Order matters: the same pictures in another order count as a change, and so does a different
     * count.
     */
    private static boolean sameImages(List<ImageHolder> a, List<ImageHolder> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).image.getId().equals(b.get(i).image.getId())) {
                return false;
            }
        }
        return true;
    }
}
