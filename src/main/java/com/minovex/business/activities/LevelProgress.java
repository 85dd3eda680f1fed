/*
 * Keeps level progress in integer preferences: the given key holds the current level index, and a
 * prefixed copy of the key holds an inner unlock end position. onPicFinished refreshes the
 * finished item and, when the whole level is unlocked and it is the current level, advances the
 * level, resets the inner position to 0 and refreshes the next item. Finishing a level at or above
 * the maximum sets the runtime all-levels-finished flag.
 */
package com.minovex.business.activities;

import android.util.Log;

import com.minovex.business.activities.adapter.ActivitiesBaseItem;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.library.base.Prefs;

/**
 * Level manager.
 */
public class LevelProgress {
    private static final String KEY_PREFIX_A_I_U_E_P = "a_i_u_e_p";

    public static int getCurLevel(String key) {
        // Missing keys read as level 0.
        int level = Prefs.getInt(key, 0);
        Log.d("LevelManager", "getCurLevel: " + level);
        return level;
    }

    static void setCurLevel(String key, int level) {
        Log.d("LevelManager", "setCurLevel: " + level);
        Prefs.putInt(key, level);
    }

    private static void levelUp(String key) {
        int level = Prefs.getInt(key, 0);
        Log.d("LevelManager", "levelUp before: " + level);
        level++;
        Prefs.putInt(key, level);
        // A new level starts with no inner items unlocked.
        setInnerUnlockEndPos(key, 0);
    }

    public static int getInnerUnlockEndPos(String key) {
        // The prefix keeps this value in a separate preference from the level stored under the
        // bare key.
        int pos = Prefs.getInt(KEY_PREFIX_A_I_U_E_P + key, 0);
        Log.d("LevelManager", "getInnerUnlockEndPos: " + pos);
        return pos;
    }

    public static void setInnerUnlockEndPos(String key, int pos) {
        Log.d("LevelManager", "setInnerUnlockEndPos: " + pos);
        Prefs.putInt(KEY_PREFIX_A_I_U_E_P + key, pos);
    }

    /**
     * 完成一张图，包括自动解锁下一张
     *
     * @param isAllUnlock  是否所有图片都解锁
     * @param itemPos      所在主适配器的位置,不含其他
     * @param newFinishPos 扫描到的主适配器中的浮动FinishPos位置,不含其他
     * @param levelIdx     关卡id(由0开始)
     * @param maxLevel     最大level
     */
    public static void onPicFinished(String key, BindingAdapter adapter, boolean isAllUnlock,
                                     int itemPos, int newFinishPos, int levelIdx, int maxLevel) {
        Log.d("LevelManager",
                "onPicFinished: " + isAllUnlock + "," + itemPos + "," + newFinishPos + ","
                        + levelIdx);
        int itemCount = adapter.getItemCount();
        notifyItemCompleted(adapter, itemPos, itemCount);
        if (isAllUnlock) {
            int finishLevel = levelIdx;
            int curLevel = getCurLevel(key);
            // Replaying an earlier level does not level up: with stored level 2, finishing level 2
            // stores 3, but finishing level 1 leaves it unchanged.
            if (finishLevel == curLevel) {
                levelUp(key);
                notifyItemCompleted(adapter, newFinishPos, itemCount);
            }
            // Checked whether or not a level-up happened, so finishing any level at or past
            // maxLevel sets the flag.
            if (finishLevel >= maxLevel) {
                ActivitiesRuntime.allLevelsFinished = true;
            }
        }
    }

    private static void notifyItemCompleted(BindingAdapter adapter, int newFinishPos,
                                            int itemCount) {
        // Positions of -1 (no next item) or past the end are ignored.
        if (newFinishPos >= 0 && newFinishPos < itemCount) {
            BindingAdapter.AdapterItem item = adapter.getItem(newFinishPos);
            if (item instanceof ActivitiesBaseItem) {
                ((ActivitiesBaseItem) item).updateState();
            }
        }
    }

}
