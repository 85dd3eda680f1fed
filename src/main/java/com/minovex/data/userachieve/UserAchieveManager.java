/*
 * Passes the user-facing achievement calls to the AchieveManager singleton and adds two views over
 * it: a pending check and a full task list. Pending means the id list is not empty when asked for
 * event NONE with all unset, which by getAchieveList's contract covers every achievement with a
 * level not yet shown.
 */
package com.minovex.data.userachieve;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's side of the achievements: events to count, and the levels reached that the user
 * has not been shown yet (the achievement popups shown on the main screen). The badges are kept
 * by AchieveManager.
 */
public class UserAchieveManager {

    /**
     * Created eagerly when the class loads; it holds no state of its own, so every call reaches
     * AchieveManager.
     */
    private static final UserAchieveManager INSTANCE = new UserAchieveManager();

    public static UserAchieveManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a reached level waits to be shown.
     */
    public static boolean hasPending() {
        // The && short-circuits, so no list is asked of AchieveManager until it reports itself
        // initialized; before that the answer is false.
        return AchieveManager.isInitialized()
                && !getInstance().getAchieveList(AchieveEventData.AchieveEvent.NONE, false).isEmpty();
    }

    /**
     * Counts an event; true when an achievement reached a new level.
     */
    public boolean onEvent(AchieveEventData data) {
        return AchieveManager.getInstance().onEvent(data);
    }

    /**
     * The ids of the achievements that count this event (NONE: all) with a level not shown yet;
     * with all set, every achievement with a level reached.
     */
    public List<String> getAchieveList(AchieveEventData.AchieveEvent event, boolean all) {
        return AchieveManager.getInstance().getAchieveIds(event, all);
    }

    @Nullable
    public AchieveTask getTask(String id) {
        return AchieveManager.getInstance().getTask(id);
    }

    /**
     * Every achievement with its progress, reached or not (the achievements page).
     */
    public List<AchieveTask> getTasks() {
        List<AchieveTask> tasks = new ArrayList<>();
        // The order follows getTaskIds. Each getTask result is added as returned, and getTask is
        // marked nullable, so callers should not assume every entry is non-null.
        for (String id : AchieveManager.getInstance().getTaskIds()) {
            tasks.add(getTask(id));
        }
        return tasks;
    }

    /**
     * The user has seen the achievement up to this level; it is no longer pending.
     */
    public void markShown(String id, int level) {
        AchieveManager.getInstance().markShown(id, level);
    }
}
