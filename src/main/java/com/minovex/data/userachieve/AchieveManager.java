/*
 * Keeps per-achievement state in a LinkedHashMap that is built from DEFINITIONS and filled from
 * Prefs on first use; every public method that reads or changes it is synchronized, and each
 * change writes the whole map back through save. onEvent adds a picture id to each matching
 * achievement's counted set and recomputes its level with AchieveTask.levelFor, while markShown
 * and markAllShown move the shown mark that pending checks compare with. The account copy
 * exchanged by restoreAchieves and toJsonString carries only id, level and progress, so counted
 * sets and shown marks stay local. Nothing is counted until isInitialized is true.
 */
package com.minovex.data.userachieve;

import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.minovex.library.base.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's achievements (badges), kept in Prefs. Each achievement counts the distinct pictures
 * of one kind of event (finished, unlocked) and reaches a level at each threshold; every reached
 * level is one badge. Achievements count from the moment they are made available for this user
 * (first launch, upgrade migration, or badges restored from the account). A level reached and not
 * yet shown is pending, until UserAchieveManager.markShown. The account keeps the badges as a
 * JSON array of {"id", "level", "progress"} (toJsonString / restoreAchieves).
 */
public class AchieveManager {

    private static final String TAG = "AchieveManager";

    /** Achievements are part of this build. */
    private static final boolean ENABLED = true;

    /**
     * Holds the full state array, including the shown marks and counted ids that the account copy
     * lacks.
     */
    static final String KEY_STATE = "user_achieve_state";
    static final String KEY_AVAILABLE = "user_achieve_available";
    static final String KEY_SERVER_SYNCED = "user_achieve_server_synced";
    static final String KEY_USER_CHANGED = "user_achieve_user_changed";

    /** The achievements: id, the event counted, the counts of levels 1, 2, ... */
    private static final Object[][] DEFINITIONS = {
            {"painter", AchieveEventData.AchieveEvent.FINISH_PICTURE, new int[]{1, 5, 10, 30, 50, 100, 200}},
            {"collector", AchieveEventData.AchieveEvent.UNLOCK_PICTURE, new int[]{1, 5, 10, 30, 50}},
    };

    private static volatile AchieveManager instance;

    /** By task id; loaded from Prefs on first use. */
    private Map<String, TaskState> states;

    public static AchieveManager getInstance() {
        if (instance == null) {
            synchronized (AchieveManager.class) {
                if (instance == null) {
                    instance = new AchieveManager();
                }
            }
        }
        return instance;
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    /**
     * Whether achievements can be kept on this install.
     */
    public static boolean isAvailable() {
        return isEnabled();
    }

    /**
     * Whether the user's achievements are being kept (made available, or restored from the
     * account), so their count means something.
     */
    public static boolean isInitialized() {
        // Either flag is enough: badges restored from the account start counting even if
        // setAvailable was never called.
        return isEnabled() && (Prefs.getBoolean(KEY_AVAILABLE, false)
                || Prefs.getBoolean(KEY_SERVER_SYNCED, false));
    }

    /**
     * Starts (or stops) keeping the user's achievements.
     */
    public void setAvailable(boolean available) {
        Prefs.putBoolean(KEY_AVAILABLE, available);
    }

    /**
     * Marks the badges as merged with the account's.
     */
    public void setServerSynced(boolean synced) {
        Prefs.putBoolean(KEY_SERVER_SYNCED, synced);
    }

    /**
     * Marks the local badges as no longer the signed-in user's: the next restore takes the
     * account's badges as they are instead of merging.
     */
    public void markUserChanged(boolean changed) {
        Prefs.putBoolean(KEY_USER_CHANGED, changed);
    }

    /**
     * Another user signed in: every count, level and shown mark starts again from nothing, and
     * the badges are not merged with an account yet.
     */
    public synchronized void resetForNewUser() {
        // Fresh zeroed states are saved at once, so the previous user's counted ids are dropped
        // from Prefs too.
        states = createStates();
        save();
        // KEY_USER_CHANGED is not touched here; markUserChanged sets it separately.
        setServerSynced(false);
    }

    /**
     * Counts an event (one without a picture counts nothing). Returns true when it made an achievement reach a new level (which is
     * then pending). Ignored while achievements are not kept.
     */
    public synchronized boolean onEvent(AchieveEventData data) {
        // Events that arrive before counting starts are dropped, not queued.
        if (data == null || data.imgId == null || data.event == null
                || data.event == AchieveEventData.AchieveEvent.NONE || !isInitialized()) {
            return false;
        }
        boolean levelled = false;
        for (TaskState state : states().values()) {
            if (state.event != data.event) {
                continue;
            }
            // add returns false for an id already counted, so a repeat leaves the progress
            // unchanged.
            if (!state.counted.add(data.imgId)) {
                continue;
            }
            // For example, with progress 10 restored from the account but only 3 ids counted, a
            // new picture gives max(11, 4) = 11, so the restored progress carries on instead of
            // falling back to the counted size.
            state.progress = Math.max(state.progress + 1, state.counted.size());
            int level = AchieveTask.levelFor(state.thresholds, state.progress);
            if (level > state.level) {
                state.level = level;
                // One event can raise several achievements of the same kind; the result is true if
                // any of them rose.
                levelled = true;
                Logger.info(TAG, "achievement " + state.id + " reached level " + level);
            }
        }
        save();
        return levelled;
    }

    /**
     * The number of badges (reached levels) of the achievements that count this event; NONE
     * counts all of them.
     */
    public synchronized int getCount(AchieveEventData.AchieveEvent event) {
        int count = 0;
        for (TaskState state : states().values()) {
            if (matches(state, event)) {
                // Each reached level is one badge, so, for example, painter at level 3 and
                // collector at level 1 give 4 for NONE.
                count += state.level;
            }
        }
        return count;
    }

    /**
     * The achievements that count this event (NONE: all) with a level not shown yet, or with
     * all set, every one with a level reached.
     */
    public synchronized List<String> getAchieveIds(AchieveEventData.AchieveEvent event, boolean all) {
        List<String> ids = new ArrayList<>();
        for (TaskState state : states().values()) {
            // Pending means the level is above the shown mark; for example, level 3 with shown 1
            // is pending.
            if (matches(state, event) && (all ? state.level > 0 : state.level > state.shown)) {
                ids.add(state.id);
            }
        }
        return ids;
    }

    /**
     * Every achievement's id, reached or not, in the order of the definitions.
     */
    public synchronized List<String> getTaskIds() {
        // A copy of the keys, so the caller cannot change the map.
        return new ArrayList<>(states().keySet());
    }

    @Nullable
    public synchronized AchieveTask getTask(String id) {
        TaskState state = id == null ? null : states().get(id);
        if (state == null) {
            return null;
        }
        // A new object on each call; changing it does not change the stored state.
        return new AchieveTask(state.id, state.event, state.thresholds, state.progress, state.level,
                state.shown);
    }

    /**
     * The user has seen the achievement up to this level.
     */
    public synchronized void markShown(String id, int level) {
        TaskState state = id == null ? null : states().get(id);
        if (state != null && level > state.shown) {
            // Clamped: at level 2, markShown(id, 5) sets shown to 2, so levels reached later still
            // count as pending.
            state.shown = Math.min(level, state.level);
            save();
        }
    }

    /**
     * Every reached level counts as shown (badges earned before the popups existed).
     */
    public synchronized void markAllShown() {
        for (TaskState state : states().values()) {
            // Afterwards getAchieveIds with all unset returns nothing until a new level is
            // reached.
            state.shown = state.level;
        }
        save();
    }

    /**
     * Merges the account's badges in: each achievement keeps the higher level and count of the
     * two, or, after markUserChanged, takes the account's. Badges that came from the account
     * count as shown. Unknown ids and malformed entries are skipped; null changes nothing.
     */
    public synchronized void restoreAchieves(@Nullable JSONArray badges) {
        if (badges == null) {
            return;
        }
        // The flag is read before the loop; when it is set, all local state, counted ids included,
        // is dropped before the merge.
        boolean replace = Prefs.getBoolean(KEY_USER_CHANGED, false);
        if (replace) {
            states = createStates();
        }
        for (int i = 0; i < badges.length(); i++) {
            JSONObject badge = badges.optJSONObject(i);
            // A missing id gives "", which matches no task, so the entry is skipped.
            TaskState state = badge == null ? null : states().get(badge.optString("id"));
            if (state == null) {
                continue;
            }
            int progress = Math.max(0, badge.optInt("progress", 0));
            // Clamped to the range the task has: painter has 7 thresholds, so level 9 becomes 7
            // and -1 becomes 0.
            int level = Math.min(Math.max(0, badge.optInt("level", 0)), state.thresholds.length);
            state.progress = Math.max(state.progress, progress);
            state.level = Math.max(state.level,
                    Math.max(level, AchieveTask.levelFor(state.thresholds, state.progress)));
            // Only the account's level counts as shown; a higher level earned from local progress
            // stays pending.
            state.shown = Math.max(state.shown, level);
        }
        save();
        // Cleared afterwards, so the next restore merges instead of replacing.
        markUserChanged(false);
    }

    /**
     * The badges as the account keeps them; reachedOnly leaves out achievements with no level.
     */
    public synchronized String toJsonString(boolean reachedOnly) {
        JSONArray array = new JSONArray();
        try {
            for (TaskState state : states().values()) {
                if (reachedOnly && state.level == 0) {
                    continue;
                }
                array.put(new JSONObject()
                        .put("id", state.id)
                        .put("level", state.level)
                        .put("progress", state.progress));
            }
        } catch (JSONException e) {
            // On an exception the entries written so far are still returned.
            Logger.warn(TAG, "badges not written " + e);
        }
        return array.toString();
    }

    private static boolean matches(TaskState state, AchieveEventData.AchieveEvent event) {
        // A null event counts like NONE and matches every achievement.
        return event == null || event == AchieveEventData.AchieveEvent.NONE || state.event == event;
    }

    /**
     * Callers must hold the instance lock; every caller is synchronized or is save, which only
     * runs from synchronized methods.
     */
    private Map<String, TaskState> states() {
        if (states == null) {
            states = createStates();
            // Stored values are read over fresh defaults, so ids no longer defined are ignored and
            // new definitions start at zero.
            load(states, Prefs.getString(KEY_STATE));
        }
        return states;
    }

    private static Map<String, TaskState> createStates() {
        Map<String, TaskState> map = new LinkedHashMap<>();
        for (Object[] def : DEFINITIONS) {
            TaskState state = new TaskState((String) def[0], (AchieveEventData.AchieveEvent) def[1],
                    (int[]) def[2]);
            map.put(state.id, state);
        }
        return map;
    }

    private static void load(Map<String, TaskState> map, String json) {
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                TaskState state = map.get(item.optString("id"));
                if (state == null) {
                    continue;
                }
                // Stored values are taken as they are, without clamping.
                state.progress = item.optInt("progress", 0);
                state.level = item.optInt("level", 0);
                state.shown = item.optInt("shown", 0);
                JSONArray counted = item.optJSONArray("counted");
                if (counted != null) {
                    for (int j = 0; j < counted.length(); j++) {
                        state.counted.add(counted.getString(j));
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops the read; entries before it keep their loaded values.
            Logger.warn(TAG, "stored achievements unreadable " + e);
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (TaskState state : states().values()) {
                array.put(new JSONObject()
                        .put("id", state.id)
                        .put("progress", state.progress)
                        .put("level", state.level)
                        .put("shown", state.shown)
                        .put("counted", new JSONArray(state.counted)));
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "achievements not saved " + e);
            // Nothing is written, so the previously stored state stays in Prefs.
            return;
        }
        Prefs.putString(KEY_STATE, array.toString());
    }

    private static class TaskState {
        final String id;
        final AchieveEventData.AchieveEvent event;
        final int[] thresholds;
        /** The pictures counted so far, so a picture counts once. */
        final Set<String> counted = new LinkedHashSet<>();
        int progress;
        int level;
        /**
         * markShown, markAllShown and restoreAchieves keep this at most the level.
         */
        int shown;

        TaskState(String id, AchieveEventData.AchieveEvent event, int[] thresholds) {
            this.id = id;
            this.event = event;
            this.thresholds = thresholds;
        }
    }
}
