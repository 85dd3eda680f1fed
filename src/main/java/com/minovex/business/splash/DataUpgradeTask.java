/*
 * Moves saved coloring progress into work records on a background thread. It scans the artifact
 * root directory for entries whose names end in "executed" and takes the rest of each name as an
 * image id. It builds one MyWorkEntity for each id that ColorRegionHelper has an entity for, then
 * inserts them all in one batch through LocalDataModel. Only after the insert is the done flag
 * written to Prefs, which isUpgradeDone reads, so an early false return leaves the upgrade
 * pending.
 */
package com.minovex.business.splash;

import android.os.AsyncTask;

import com.debug.log.Logger;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.library.base.Prefs;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DataUpgradeTask extends AsyncTask<Void, Void, Boolean> {

    public static boolean isUpgradeDone() {
         return Prefs.getBoolean("key_upgrade_16_is_done", false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Logger.info("UpgradeTask16", "start");

        File root = ArtifactFiles.getRootDir();

        if (!root.exists() || !root.canRead()) {
            return false;
        }
        File[] files = root.listFiles();
        if (files == null) {
            return false;
        }

        List<MyWorkEntity> list = new LinkedList<>();

        for (File file : files) {
            String name = file.getName();
            if (name.endsWith("executed")) {
                // replace strips every occurrence of the suffix, so "12executed" gives the id
                // "12".
                String imgId = name.replace("executed", "");
                if (ColorRegionHelper.hasImage(imgId)) {
                    ImgEntity info = ColorRegionHelper.getImgEntity(imgId);
                    if (info != null) {
                        MyWorkEntity e = new MyWorkEntity();
                        e.setImgId(imgId);
                        e.setType(info.getTypeInt());
                        e.setStatus(ColorRegionHelper.isFinished(imgId) ? 2 : 1);
                        if (info.getSizeType() == null) {
                            e.setSize(1);
                        } else {
                            // A missing size type or "normal" maps to 1, and any other value maps
                            // to 2.
                            e.setSize(info.getSizeType().equals("normal") ? 1 : 2);
                        }
                        e.setTime(file.lastModified());
                        e.setPath(null);
                        list.add(e);
                    }
                }

            }
        }
        LocalDataModel.INSTANCE.insert(list);
        Logger.info("UpgradeTask16", "done, myworks insert count=" + list.size());
        Prefs.putBoolean("key_upgrade_16_is_done", true);
        return true;
    }
}
