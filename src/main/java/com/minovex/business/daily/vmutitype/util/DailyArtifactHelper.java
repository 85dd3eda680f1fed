/*
 * Merges locally stored artifact records, keyed by image id, into three shapes of list: raw image
 * entities, the pieces of jigsaw beans, and image items in an adapter. Each method gathers the ids
 * and fetches the records in one batch into an ArrayMap, then walks the items. A match copies the
 * artifact URL, state, progress and quotes, while no match sets the artifact URL to null and the
 * state to 0. The first two methods also resolve each entity's URLs through ImageUrlParser first,
 * and all of them change items in place.
 */
package com.minovex.business.daily.vmutitype.util;

import android.util.ArrayMap;

import com.minovex.business.daily.jgs.BusinessJgsBean;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.pay.PayConfig;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ArtifactEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.image.url.parser.ImageUrlParser;

import java.util.ArrayList;
import java.util.List;

public class DailyArtifactHelper {

    /**
     * The map comes from GalleryLoader; the entities are updated in place and then wrapped as
     * proxies by DataRepository.
     */
    public static List<ImgEntityAccessProxy> updateEntityArtifacts(List<? extends ImgEntity> pieces) {
        ArrayMap<String, ArtifactEntity> entities = GalleryLoader.buildArtifactMap(pieces);
        for (ImgEntity entity : pieces) {
            ImageUrlParser.resolveEntityUrls(entity);
            ArtifactEntity temp = entities.get(entity.getId());
            if (temp != null) {
                entity.setArtifactUrl(temp.getArtifactUrl());
                entity.setArtifactState(temp.getArtifactState());
                entity.setProgress(temp.getProgress());
                entity.setQuotes(temp.getQuotes());
            } else {
                entity.setArtifactUrl(null);
                entity.setArtifactState(0);
            }
        }
        return DataRepository.getInstance().toImgProxies(pieces);
    }

    /**
     * Runs the same merge for every non-null piece of every bean and returns the list that was
     * passed in.
     */
    public static List<BusinessJgsBean> updateProxyArtifacts(List<BusinessJgsBean> dataList) {
        ArrayMap<String, ArtifactEntity> entities = queryArtifactMap(dataList);
        for (BusinessJgsBean bean : dataList) {
            for (ImgEntityAccessProxy proxy : bean.pieces) {
                // Empty piece slots are skipped here and in queryArtifactMap.
                if (proxy == null) {
                    continue;
                }
                ImageUrlParser.resolveEntityUrls(proxy);
                ArtifactEntity temp = entities.get(proxy.getId());
                if (temp != null) {
                    proxy.setArtifactUrl(temp.getArtifactUrl());
                    proxy.setArtifactState(temp.getArtifactState());
                    proxy.setProgress(temp.getProgress());
                    proxy.setQuotes(temp.getQuotes());
                } else {
                    proxy.setArtifactUrl(null);
                    proxy.setArtifactState(0);
                }
                if ("cn".equals("gp") && PayConfig.isPurchased()) {
                    proxy.setAccess(0);
                    proxy.setUnlockRecordEntity(null);
                }
            }
        }
        return dataList;
    }

    /**
     * A match sets thumbUrl and artifactUrl and calls updateLoadMode. No match clears only
     * artifactUrl and state, leaving thumbUrl, progress and quotes as they were.
     */
    public static void updateAdapterArtifacts(BindingAdapter adapter) {
        List<BindingAdapter.AdapterItem> itemList = adapter.getItems();
        List<String> idList = new ArrayList<>();
        // Only ImageItem entries are looked up and updated; other adapter items are left alone.
        for (BindingAdapter.AdapterItem item : itemList) {
            if (item instanceof ImageItem) {
                idList.add(((ImageItem) item).data.id);
            }
        }
        ArrayMap<String, ArtifactEntity> artifactMap = new ArrayMap<>();
        String[] ids = idList.toArray(new String[idList.size()]);
        // Null records are skipped; if none come back, every image item is cleared.
        for (ArtifactEntity entity : LocalDataModel.INSTANCE.getByIds(ids)) {
            if (entity == null) {
                continue;
            }
            artifactMap.put(entity.getId(), entity);
        }
        for (BindingAdapter.AdapterItem item : itemList) {
            if (item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) item;
                ImageInfo data = imageItem.data;
                ArtifactEntity temp = artifactMap.get(data.id);
                if (temp != null) {
                    data.thumbUrl = temp.getArtifactUrl();
                    data.artifactUrl = temp.getArtifactUrl();
                    data.artifactState = temp.getArtifactState();
                    data.progress = temp.getProgress();
                    data.quotes = temp.getQuotes();
                    imageItem.updateLoadMode();
                } else {
                    data.artifactUrl = null;
                    data.artifactState = 0;
                }
            }
        }
    }

    /**
     * Collects the ids of all non-null pieces across the beans and loads them in one call.
     * Example: two beans of four pieces with one empty slot give seven ids. If two records share
     * an id, the later put wins.
     */
    public static ArrayMap<String, ArtifactEntity> queryArtifactMap(List<BusinessJgsBean> dataList) {
        List<String> idList = new ArrayList<>();
        for (BusinessJgsBean bean : dataList) {
            for (ImgEntityAccessProxy proxy : bean.pieces) {
                if (proxy != null) {
                    idList.add(proxy.getId());
                }
            }
        }
        ArrayMap<String, ArtifactEntity> artifactMap = new ArrayMap<>();
        String[] ids = idList.toArray(new String[idList.size()]);
        for (ArtifactEntity entity : LocalDataModel.INSTANCE.getByIds(ids)) {
            if (entity == null) {
                continue;
            }
            artifactMap.put(entity.getId(), entity);
        }
        return artifactMap;
    }
}
