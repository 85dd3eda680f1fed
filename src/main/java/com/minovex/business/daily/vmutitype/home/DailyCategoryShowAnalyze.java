/*
 * Reports each home list position as a shown category at most once per process. isAddMap marks a
 * position after its first report, so repeated scroll callbacks send nothing more.
 */
package com.minovex.business.daily.vmutitype.home;

import android.util.ArrayMap;
import android.util.SparseIntArray;

import com.minovex.analyze.PbnAnalyze;

public enum DailyCategoryShowAnalyze {
    INSTANCE;

    private ArrayMap<Integer, String> packMap;
    private SparseIntArray isAddMap;

    DailyCategoryShowAnalyze() {
        packMap = new ArrayMap<>();
        isAddMap = new SparseIntArray();
    }

    public void showPack(int index) {
        if (isAddMap.get(index) != 0) {
            return;
        }

        // Positions above 0 are reported as "c_" plus the id that addPack stored. Position 0 and
        // below, including -1, are reported as "daily".
        if(index > 0){
            String id = packMap.get(index);
            PbnAnalyze.NewDailyTracker.showCategory("c_" + id);
        }else{
            PbnAnalyze.NewDailyTracker.showCategory("daily");
        }
        isAddMap.put(index, 1);
    }

    public void addPack(int index, String picId) {
        packMap.put(index, picId);
    }
}
