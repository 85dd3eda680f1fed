/*
 * Merges the account data from a sign-in response into local storage on a background thread and
 * builds a SignInResult that reflects the merged local state. doInBackground runs the steps in a
 * fixed order: badges, categories and bonus images, the group number and first-create time, coins,
 * and finally cloud works. It reports progress 0 to 4 after each step. saveCloudData runs inside
 * one database transaction and fills the two output lists passed to it. buildWorkMap indexes the
 * local works by id so cloud works already on the device can be matched.
 */
package com.minovex.cloud.sync;

import android.os.AsyncTask;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.tips.TipsManager;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.pay.CoinManager;
import com.minovex.cloud.file.CloudValueConverter;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.entities.BonusImg;
import com.minovex.data.db.entities.CategoryEntity2;
import com.minovex.data.db.entities.ColorIndexEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.log.AppLog;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.cloud.CloudWork;
import com.minovex.restful.bean.cloud.PackInfo;
import com.minovex.restful.bean.sync.SignInRequest;
import com.minovex.restful.bean.cloud.UnlockBean;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CloudSyncTask extends AsyncTask<Void, Integer, SignInResult> {
    /**
     * Sign-in data supplied by the caller. doInBackground only reads it and never replaces it.
     */
    @NonNull
    private SignInRequest response;

    public CloudSyncTask(@NonNull SignInRequest response) {
        this.response = response;
    }

    @Override
    protected SignInResult doInBackground(Void... voids) {
        // The repository must be initialised before any database or DAO below is touched.
        DataRepository.getInstance().ensureInitialized();
        SignInResult result = new SignInResult();
        publishProgress(0);
        // me badges
        JSONArray serverBadges = response.getBadges();
        AchieveManager.getInstance().setServerSynced(true);
        AchieveManager.getInstance().restoreAchieves(serverBadges);
        // The badges are serialised after restoreAchieves, so the result carries the local set
        // with the server badges merged in. If parsing fails, the event is logged and the result's
        // badges stay unset.
        String myBadges = AchieveManager.getInstance().toJsonString(true);
        try {
            result.setBadges(new JSONArray(myBadges));
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logEvent("parse badge fail", false, true);
        }
        publishProgress(1);

        PackInfo[] packInfos = response.getPackInfos();
        String[] serverCategoryNames = response.getCategoryNames();
        List<String> saveCategoryNames = new LinkedList<>();
        List<UnlockBean> saveUnlockBeans = new LinkedList<>();
        // Both inserts and the read-back run in one transaction, and the two lists are filled
        // inside it. They are only read after the transaction returns.
        DataRepository.getInstance().getDatabase().runInTransaction(() -> saveCloudData(serverCategoryNames, packInfos, saveCategoryNames, saveUnlockBeans));

        result.setCategoryNames(saveCategoryNames.toArray(new String[saveCategoryNames.size()]));
        result.setUnlockBeans(saveUnlockBeans.toArray(new UnlockBean[saveUnlockBeans.size()]));
        publishProgress(2);

        String groupNum = response.getGroupNum();
        long timestamp = response.getTimestamp();
        String localGroupNum = ABTestManager.getInstance().getImageGroupNum();
        long localTimestamp = UserDateManager.getFirstCreateTime();
        // The server timestamp is in seconds and the local create time is in milliseconds, hence
        // the factor of 1000. For example, server 1000 gives 1,000,000 ms. A local value of
        // 900,000 is earlier, so the local group and create time are kept and timestamp becomes
        // 900.
        if (timestamp * 1000 > localTimestamp) {
            // the server time is later than the local one, so the local record is kept
            groupNum = localGroupNum;
            timestamp = localTimestamp / 1000;
        } else {
            // When the server record is not later than the local one, it wins: its group number is
            // hardcoded and its time becomes the local first-create time.
            ABTestManager.getInstance().setHardcodeGroupNum(groupNum);
            boolean isDailyPending = DailyConfig.hasPendingDaily();
            UserDateManager.setFirstCreateTime(timestamp * 1000);
            if (isDailyPending) {
                // restore the pending daily flag read before the create time was changed
                DailyConfig.setDailyPending(true);
            }
        }

        int serverCoins = response.getCoins();
        int localCoins = CoinManager.getCoins();
        // Coins only ever rise here. With local 30 and server 50, 20 coins are added and the
        // result reports 50. With local 70 and server 50, nothing changes and 70 is reported.
        if (localCoins != serverCoins && localCoins <= serverCoins) {
            CoinManager.addCoins(serverCoins - localCoins, false);
            localCoins = serverCoins;
        }
        if (!TipsManager.isTipsInit()) {
            TipsManager.setTipsInit(true);
        }
        result.setGroupNum(groupNum);
        result.setTimestamp(timestamp);
        result.setCoins(localCoins);

        publishProgress(3);
        // my works
        List<MyWorkEntity> localWorks = LocalDataModel.INSTANCE.getAll();
        ArrayMap<String, MyWorkEntity> localWorkMap = buildWorkMap(localWorks);
        CloudWork[] cloudWorks = response.getCloudWorks();
        if (cloudWorks != null) {
            List<MyWorkEntity> worksToAdd = new LinkedList<>();
            List<ColorIndexEntity> colorIndexEntitiesToAdd = new LinkedList<>();
            List<UnlockRecordEntity> unlockRecordsToAdd = new LinkedList<>();
            // Entries without info or without an id are dropped. Every other entry is either
            // matched to a local work or converted to a new MyWorkEntity.
            for (CloudWork work : cloudWorks) {
                CloudWork.CloudWorkInfo info = work.getInfo();
                if (info == null || info.getId() == null) {
                    continue;
                }
                // A work already on the device is kept unchanged and queued for insert again, so
                // its local progress is not overwritten by cloud fields.
                MyWorkEntity local = localWorkMap.get(info.getId());
                if (local != null) {
                    worksToAdd.add(local);
                    continue;
                }
                int[] array = work.getColorIndexes();
                // Colour indexes are stored as a JSON string, and only when the array is
                // non-empty.
                if (array != null && array.length > 0) {
                    ColorIndexEntity colorIndexEntity = new ColorIndexEntity();
                    colorIndexEntity.setImgId(info.getId());
                    colorIndexEntity.setColorIndexes(GsonUtil.toJson(array));
                    colorIndexEntitiesToAdd.add(colorIndexEntity);
                }
                MyWorkEntity myWork = new MyWorkEntity();
                // Works of type 2 take their name from the first category, and stay unnamed when
                // there are no categories. Other types use the cloud name.
                if (work.getType() == 2) {
                    String[] categories = work.getInfo().getCategories();
                    if (categories != null && categories.length > 0) {
                        myWork.setName(categories[0]);
                    }
                } else {
                    myWork.setName(work.getName());
                }
                myWork.setId(info.getId());
                myWork.setWorkType(work.getType());
                myWork.setCreateTime(CloudValueConverter.toTimestamp(work.getCreateTime()));
                String strType = work.getInfo().getColorType();
                // The colour type maps "colored" to 2 and "normal" to 1. Any other value is logged
                // and the whole work is skipped, so no work or unlock record is saved for it.
                if ("colored".equals(strType)) {
                    myWork.setType(2);
                } else if ("normal".equals(strType)) {
                    myWork.setType(1);
                } else {
                    AppLog.logEvent("IllegalArgument with strType:" + strType, false, true);
                    continue;
                }
                String strSizeType = work.getInfo().getSizeType();
                // The size type maps "normal" to 1 and "wallpaper" to 2. Any other value is logged
                // and the work is skipped.
                if ("normal".equals(strSizeType)) {
                    myWork.setSizeType(1);
                } else if ("wallpaper".equals(strSizeType)) {
                    myWork.setSizeType(2);
                } else {
                    AppLog.logEvent("IllegalArgument with strSizeType:" + strSizeType, false, true);
                    continue;
                }
                worksToAdd.add(myWork);
                // Each new work also gets an unlock record stamped with the current device time.
                UnlockRecordEntity unlockRecord = new UnlockRecordEntity();
                unlockRecord.setImgId(info.getId());
                unlockRecord.setUnlockTime(System.currentTimeMillis());
                unlockRecordsToAdd.add(unlockRecord);

            }

            // The three inserts run in one transaction, so works, colour indexes and unlock
            // records are committed together.
            DataRepository.getInstance().getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    ColorDatabase database = DataRepository.getInstance().getDatabase();
                    LocalDataModel.INSTANCE.insert(worksToAdd);
                    database.colorIndexDao().insert(colorIndexEntitiesToAdd);
                    database.unlockRecordDao().insert(unlockRecordsToAdd);
                }
            });
        }

        // This holds only the works that were local before the sync. Works inserted from the cloud
        // above are not included.
        result.setMyWorks(localWorks.toArray(new MyWorkEntity[localWorks.size()]));
        publishProgress(4);
        return result;
    }

    /**
     * Writes the server categories and pack images, then reports back everything now stored. It
     * must run inside the caller's transaction so the writes and the read-back see one consistent
     * state.
     */
    private static void saveCloudData(String[] serverCategoryNames, PackInfo[] packInfos, List<String> saveCategoryNames, List<UnlockBean> saveUnlockBeans) {
        CategoryDao categoryDao = DataRepository.getInstance().getDatabase().categoryDao();
        ImgDao imgDao = DataRepository.getInstance().getDatabase().imgDao();
        List<CategoryEntity2> categories = new LinkedList<>();
        for (String name : serverCategoryNames) {
            CategoryEntity2 category = new CategoryEntity2();
            category.setName(name);
            categories.add(category);
        }
        categoryDao.insertCategories(categories);

        List<BonusImg> bonusImgs = new LinkedList<>();
        List<ImgEntity> imgs = new LinkedList<>();
        // Each pack info produces a bonus row and an image row that share the same image id.
        for (PackInfo packInfo : packInfos) {
            BonusImg bonusImg = new BonusImg();
            bonusImg.setImgId(packInfo.getImageInfo().getId());
            bonusImg.setSortIndex(packInfo.getSortIndex());
            bonusImgs.add(bonusImg);

            PackInfo.PackImageInfo packImageInfo = packInfo.getImageInfo();
            ImgEntity imgEntity = new ImgEntity();
            imgEntity.setId(packImageInfo.getId());
            imgEntity.setAccess(packImageInfo.getAccess());
            imgEntity.setPdf(packImageInfo.getPdf());
            imgEntity.setPng(packImageInfo.getPng());
            imgEntity.setRegion(packImageInfo.getRegion());
            imgEntity.setType(packImageInfo.getType());
            // The server sends no day, categories, publish time or coloured URLs for pack images.
            // Day is set to 0, publish to the current time, and the others to null.
            imgEntity.setDay(0);
            imgEntity.setCategories(null);
            imgEntity.setPublish(System.currentTimeMillis());
            imgEntity.setColoredUrls(null);
            imgs.add(imgEntity);
        }
        categoryDao.insertBonusImgs(bonusImgs);
        imgDao.insertAll(imgs);

        //the field "categories" and "colored_url" in ImgEntity are null.

        saveCategoryNames.addAll(categoryDao.getCategoryNames());
        // These are full-table reads, so the output includes categories and bonus images stored
        // before this sync, not only the server's.
        List<BonusImg> bonusImgList = categoryDao.getBonusImgs();
        List<UnlockBean> unlockBeans = new LinkedList<>();

        for (BonusImg bonusImg : bonusImgList) {
            UnlockBean unlockBean = new UnlockBean();
            unlockBean.setSortIndex(bonusImg.getSortIndex());
            unlockBean.setImgId(bonusImg.getImgId());
            unlockBeans.add(unlockBean);
        }
        saveUnlockBeans.addAll(unlockBeans);
    }

    /**
     * Indexes works by id so a lookup per cloud work is cheap. Null entries are skipped, a
     * duplicate id keeps the last work seen, and a null list yields null instead of an empty map.
     */
    private ArrayMap<String, MyWorkEntity> buildWorkMap(List<MyWorkEntity> localWorks) {
        if (localWorks == null) {
            return null;
        }

        ArrayMap<String, MyWorkEntity> localWorkMap = new ArrayMap<>();
        for (MyWorkEntity work : localWorks) {
            if (work == null) {
                continue;
            }
            localWorkMap.put(work.getId(), work);
        }
        return localWorkMap;
    }
}
