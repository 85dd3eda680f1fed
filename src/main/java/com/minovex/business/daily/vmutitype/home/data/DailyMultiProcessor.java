/*
 * Turns the daily topic list into view-ready DailyTypeItem sections. buildItems walks
 * specialTopicList in order and picks a builder by each entry's integer type. Each builder except
 * the challenge one first runs a matching validity check; on failure it logs the bean as JSON and
 * returns null, and buildItems keeps only non-null results. Builders for image-backed sections
 * call DataRepository.loadWorkState on the entity list before wrapping it with toImgProxies. All
 * members are static and hold no state.
 */
package com.minovex.business.daily.vmutitype.home.data;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.debug.log.Logger;
import com.minovex.business.daily.jgs.BusinessJgsBean;
import com.minovex.business.daily.vmutitype.entity.DailyListMultiBean;
import com.minovex.business.daily.vmutitype.entity.DailyTypeDetailBean;
import com.minovex.business.daily.vmutitype.entity.JigsawBean;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DailyMultiProcessor {
    /**
     * Never returns null. A missing or empty topic list gives a new empty LinkedList; otherwise
     * the result is an ArrayList sized to the input, in input order minus dropped entries. For
     * example, entries typed 40, 99 and -10 yield a PaintListItem then a HeaderItem if both pass
     * validation, and 99 is only logged.
     */
    @NonNull
    public static List<DailyTypeItem> buildItems(DailyListMultiBean data) {
        List<DailyTypeDetailBean> typeDetails = data.specialTopicList;
        if (typeDetails == null || typeDetails.size() == 0) {
            return new LinkedList<>();
        }

        List<DailyTypeItem> result = new ArrayList<>(typeDetails.size());
        for (DailyTypeDetailBean item : typeDetails) {
            // Each case value equals the type code the built item carries: -10 header, 10 artist,
            // 20 jigsaw, 30 paint group, 40 paint list, 50 challenge.
            switch (item.getType()) {
                case -10:
                    DailyTypeItem.HeaderItem hold = createHeaderItem(item);
                    if (hold != null) {
                        result.add(hold);
                    }
                    break;
                case 10:
                    DailyTypeItem.ArtistItem artist = createArtistItem(item);
                    if (artist != null) {
                        result.add(artist);
                    }
                    break;
                case 20:
                    DailyTypeItem.JigsawItem jigsaw = createJigsawItem(item);
                    if (jigsaw != null) {
                        result.add(jigsaw);
                    }
                    break;
                case 40:
                    DailyTypeItem.PaintListItem paintList = createPaintListItem(item);
                    if (paintList != null) {
                        result.add(paintList);
                    }
                    break;
                case 30:
                    DailyTypeItem.PaintGroupItem paintGroup = createPaintGroupItem(item);
                    if (paintGroup != null) {
                        result.add(paintGroup);
                    }
                    break;

                case 50:
                    DailyTypeItem.PaintGroupItem challenge = createChallengeItem(item);
                    if (challenge != null) {
                        result.add(challenge);
                    }
                    break;
                default:
                    Logger.e("MultiDailyProcessor", "unknown type " + item.getType());
                    break;
            }
        }


        return result;
    }

    /**
     * Builds one BusinessJgsBean per pack from its pack id and its paint list converted to
     * proxies. Returns null if the topic id is empty or the pack list is null or empty.
     */
    private static DailyTypeItem.JigsawItem createJigsawItem(DailyTypeDetailBean item) {
        if (!isJigsawValid(item)) {
            return null;
        }

        List<JigsawBean> jigsawPackList = item.getJigsawPackList();
        List<BusinessJgsBean> pairs = new ArrayList<>(jigsawPackList.size());

        for (JigsawBean jigsawBean : jigsawPackList) {
            BusinessJgsBean pair = new BusinessJgsBean();
            DataRepository.getInstance().loadWorkState(jigsawBean.paintList);
            List<ImgEntityAccessProxy> paintList =
                    DataRepository.getInstance().toImgProxies(jigsawBean.paintList);

            pair.packId = jigsawBean.packId;
            // The four-slot array is filled in list order by toArray, so a pack with fewer than
            // four paints keeps null in its trailing slots; JigsawListItem later drops packs with
            // any null piece.
            pair.pieces = new ImgEntityAccessProxy[4];
            paintList.toArray(pair.pieces);

            pairs.add(pair);
        }

        DailyTypeItem.JigsawItem jigsawItem = new DailyTypeItem.JigsawItem(item.getId(),
                item.getName(), item.packId);
        jigsawItem.jigsawPacks = pairs;
        return jigsawItem;
    }

    /**
     * Returns null when the topic id or paint list is missing, or when the GIF filter below leaves
     * no paints.
     */
    private static DailyTypeItem.PaintListItem createPaintListItem(DailyTypeDetailBean item) {
        if (!isPaintListValid(item)) {
            return null;
        }

        ArrayList<ImgEntity> paintList = item.getPaintList();


        //for Android 7.0 , fliter gif img;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            // Matches are gathered first and removed afterwards with removeAll, because removing
            // inside the for-each loop would throw ConcurrentModificationException; this edits the
            // list object that getPaintList returned.
            List<ImgEntity> removeList = new ArrayList<>();
            for (ImgEntity imgEntity : paintList) {
                if (imgEntity == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(imgEntity.getGif())) {
                    removeList.add(imgEntity);
                }
            }
            paintList.removeAll(removeList);
            // Validation only saw the unfiltered list, so emptiness is checked again: a list made
            // only of GIF entries drops the whole section here.
            if (paintList.isEmpty()) {
                return null;
            }
        }


        // loadWorkState is called on the filtered list, so removed GIF entries are skipped, and it
        // runs before toImgProxies wraps that list.
        DataRepository.getInstance().loadWorkState(paintList);

        List<ImgEntityAccessProxy> proxy = DataRepository.getInstance().toImgProxies(paintList);

        DailyTypeItem.PaintListItem paintListItem = new DailyTypeItem.PaintListItem(
                item.getId(), item.getName(), item.packId);
        paintListItem.paintImages = proxy;

        paintListItem.showLong = item.showLong;

        return paintListItem;
    }

    /**
     * Only needs a non-empty header list; unlike the other builders, an empty id is accepted.
     */
    private static DailyTypeItem.HeaderItem createHeaderItem(DailyTypeDetailBean item) {
        if (!isHeaderValid(item)) {
            return null;
        }

        List<ImgEntity> dailyHeaderList = item.getDailyHeaderList();
        DataRepository.getInstance().loadWorkState(dailyHeaderList);

        List<ImgEntityAccessProxy> proxy = DataRepository.getInstance().toImgProxies(dailyHeaderList);

        DailyTypeItem.HeaderItem hold =
                new DailyTypeItem.HeaderItem(item.getId(), item.getName(), item.packId);
        hold.headerImages = proxy;
        return hold;
    }

    private static DailyTypeItem.ArtistItem createArtistItem(DailyTypeDetailBean item) {
        if (!isArtistValid(item)) {
            return null;
        }

        DailyTypeItem.ArtistItem artist = new DailyTypeItem.ArtistItem(item.getId(), item.getName(), item.packId);
        artist.artists = item.getArtistPackList();
        return artist;
    }

    /**
     * Type 30 is passed explicitly because PaintGroupItem takes its type from the caller, together
     * with the bean's total.
     */
    private static DailyTypeItem.PaintGroupItem createPaintGroupItem(DailyTypeDetailBean item) {
        if (!isPaintGroupValid(item)) {
            return null;
        }

        DailyTypeItem.PaintGroupItem groupItem = new DailyTypeItem.PaintGroupItem(item.getId(),
                item.getName(), item.packId, 30, item.getTotal());
        groupItem.paintGroups = item.getPaintGroupPackList();

        return groupItem;
    }

    /**
     * No validity check runs, so every type-50 entry yields an item. It shares PaintGroupItem with
     * type 30, differs only by the code 50, and takes paintGroups straight from the challengeList
     * field.
     */
    private static DailyTypeItem.PaintGroupItem createChallengeItem(DailyTypeDetailBean item) {

        DailyTypeItem.PaintGroupItem groupItem = new DailyTypeItem.PaintGroupItem(item.getId(),
                item.getName(), item.packId, 50, item.getTotal());
        groupItem.paintGroups = item.challengeList;

        return groupItem;
    }

    /**
     * This check and the ones below log the whole bean on their first failure; an id counts as
     * missing when TextUtils.isEmpty reports null or zero length.
     */
    private static boolean isJigsawValid(DailyTypeDetailBean item) {
        if (TextUtils.isEmpty(item.getId())) {
            logBadData(item);
            return false;
        }
        if (item.getJigsawPackList() == null || item.getJigsawPackList().isEmpty()) {
            logBadData(item);
            return false;
        }
        return true;
    }

    private static boolean isPaintListValid(DailyTypeDetailBean item) {
        if (TextUtils.isEmpty(item.getId())) {
            logBadData(item);
            return false;
        }
        if (item.getPaintList() == null || item.getPaintList().isEmpty()) {
            logBadData(item);
            return false;
        }
        return true;
    }

    private static boolean isHeaderValid(DailyTypeDetailBean item) {
        if (item.getDailyHeaderList() == null || item.getDailyHeaderList().isEmpty()) {
            logBadData(item);
            return false;
        }
        return true;
    }

    private static boolean isArtistValid(DailyTypeDetailBean item) {
        if (TextUtils.isEmpty(item.getId())) {
            logBadData(item);
            return false;
        }

        if (item.getArtistPackList() == null || item.getArtistPackList().isEmpty()) {
            logBadData(item);
            return false;
        }

        return true;
    }

    private static boolean isPaintGroupValid(DailyTypeDetailBean item) {
        if (TextUtils.isEmpty(item.getId())) {
            logBadData(item);
            return false;
        }

        if (item.getPaintGroupPackList() == null || item.getPaintGroupPackList().isEmpty()) {
            logBadData(item);
            return false;
        }

        return true;
    }


    /**
     * Serialises the rejected bean with GsonUtil so the log shows every field it carried.
     */
    private static void logBadData(DailyTypeDetailBean item) {
        Logger.e("MultiDailyProcessor", "BAD DATA", GsonUtil.toJson(item));
    }
}
