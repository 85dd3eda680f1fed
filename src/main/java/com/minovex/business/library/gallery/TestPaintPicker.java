/*
 * Chooses one test painting and inserts it into a page of library images, after removing any
 * existing copy with the same id. The first pick is random among test paints that have no my-work
 * record in LocalDataModel. That pick is flagged as a test resource and its id is stored in static
 * state. Later calls return only that same picture, or nothing when it is not among the given test
 * paints. The stored id lives for the whole process, so all callers share one pick.
 */
package com.minovex.business.library.gallery;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.debug.log.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Picks one test painting and places it in a page of library pictures.
 */
public class TestPaintPicker {

    /**
     * Set on the first successful random pick and never cleared here; while it is set,
     * pickTestPaint only looks it up.
     */
    private static String lastPickedId;

    /**
     * images must be mutable. Returns the inserted id, or null if either list is missing,
     * testPaints is empty, or nothing can be picked.
     */
    public static String appendTestPaint(List<ImgEntity> testPaints, List<ImgEntity> images) {
        if (images == null) {
            return null;
        }
        if (testPaints == null || testPaints.size() == 0) {
            return null;
        }
        ImgEntity imgEntity = pickTestPaint(testPaints);
        if (imgEntity == null) {
            return null;
        }
        // 插入到第5张的位置，如果第5张空了，就顶上
        String testId = imgEntity.getId();
        Logger.info("TestPaintsLogic", "try append test paint id=" + testId);
        // remove duplicate id
        Iterator<ImgEntity> iterator = images.iterator();
        while (iterator.hasNext()) {
            ImgEntity next = iterator.next();
            // Removes every entry with the test id, not just the first, so after insertion the
            // list holds exactly one copy.
            if (next.getId().equals(testId)) {
                iterator.remove();
            }
        }
        // With 5 or fewer images it goes at the end, otherwise at index 5. For example, 3 images put
        // it at index 3 and 8 images put it at index 5.
        if (images.size() <= 5) {
            images.add(imgEntity);
            Logger.info("TestPaintsLogic", "test paint append id=" + imgEntity.getId());
        } else {
            images.add(5, imgEntity);
            Logger.info("TestPaintsLogic", "test paint append id=" + imgEntity.getId());
        }

        return testId;
    }

    private static ImgEntity pickTestPaint(List<ImgEntity> testPaints) {
        // Reuses the remembered pick so the same test picture appears on every page; if it is
        // missing from testPaints, null is returned and no new pick is made.
        if (!TextUtils.isEmpty(lastPickedId)) {
            for (ImgEntity entity : testPaints) {
                if (entity.getId().equals(lastPickedId)) {
                    return entity;
                }
            }
            return null;
        }
        List<ImgEntity> candidates = new LinkedList<>();
        // One batch lookup of my-work records for all ids, keyed by image id, so each candidate
        // check is a map lookup.
        ArrayMap<String, MyWorkEntity> myWorkMap = buildMyWorkMap(testPaints);
        for (ImgEntity entity : testPaints) {
            MyWorkEntity myWorkEntity = myWorkMap.get(entity.getId());
            // Pictures the user already has a work record for are not offered.
            if (myWorkEntity != null) {
                Logger.info("TestPaintsLogic", "test paints filtered by mywork");
                continue;
            }
            candidates.add(entity);
        }
        int size = candidates.size();
        if (size == 0) {
            return null;
        }
        Random random = new Random();
        int i = random.nextInt(size);
        ImgEntity imgEntity = candidates.get(i);
        lastPickedId = imgEntity.getId();
        imgEntity.setTestResFlag(1);
        return imgEntity;
    }

    private static ArrayMap<String, MyWorkEntity> buildMyWorkMap(List<ImgEntity> testPaints) {
        // A null entry leaves a null slot in ids rather than shortening the array.
        String[] ids = new String[testPaints.size()];
        for (int i = 0; i < testPaints.size(); i++) {
            ImgEntity entity = testPaints.get(i);
            if (entity != null) {
                ids[i] = entity.getId();
            }
        }
        ArrayMap<String, MyWorkEntity> map = new ArrayMap<>();
        List<MyWorkEntity> myWorkEntities = LocalDataModel.INSTANCE.getMyByIds(ids);
        // Null records are skipped; if two records share an image id, the later one overwrites the
        // earlier.
        for (MyWorkEntity entity : myWorkEntities) {
            if (entity == null) {
                continue;
            }
            map.put(entity.getImgId(), entity);
        }
        return map;
    }
}
