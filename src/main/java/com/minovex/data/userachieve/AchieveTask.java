/*
 * Holds a fixed snapshot of one achievement and derives its target, maximum level and pending
 * state from the stored values. levelFor turns a picture count into a level by walking the
 * threshold array. getTarget, getThreshold and getMaxLevel read that same array, so a level from
 * levelFor lies between 0 and thresholds.length.
 */
package com.minovex.data.userachieve;

/**
 * One achievement as it stands for the user: the event it counts, its level thresholds (the
 * count of pictures each level needs), the count so far, the level reached and the level last
 * shown to the user. A snapshot: later events do not change it.
 */
public class AchieveTask {

    private final String id;
    private final AchieveEventData.AchieveEvent event;
    private final int[] thresholds;
    private final int progress;
    private final int level;
    private final int shownLevel;

    /**
     * The array is stored as passed, not copied, so the caller must not change it after building
     * the task.
     */
    AchieveTask(String id, AchieveEventData.AchieveEvent event, int[] thresholds, int progress,
                int level, int shownLevel) {
        this.id = id;
        this.event = event;
        this.thresholds = thresholds;
        this.progress = progress;
        this.level = level;
        this.shownLevel = shownLevel;
    }

    public String getId() {
        return id;
    }

    public AchieveEventData.AchieveEvent getEvent() {
        return event;
    }

    /**
     * The highest level reached, 0 for none.
     */
    public int getLevel() {
        return level;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxLevel() {
        return thresholds.length;
    }

    /**
     * The count the next level needs; at the top level, the top level's count.
     */
    public int getTarget() {
        // Clamped so a task at the top level reads the last entry instead of past the end; with
        // {10, 50, 200}, level 1 gives 50 and level 3 gives 200. This needs at least one
        // threshold.
        return thresholds[Math.min(level, thresholds.length - 1)];
    }

    /**
     * The count level index + 1 needs.
     */
    public int getThreshold(int index) {
        // Valid for 0 to getMaxLevel() - 1; any other index throws ArrayIndexOutOfBoundsException.
        return thresholds[index];
    }

    /**
     * A level was reached that the user has not been shown yet.
     */
    public boolean hasPending() {
        return level > shownLevel;
    }

    /**
     * The level a count reaches with these thresholds.
     */
    static int levelFor(int[] thresholds, int count) {
        int level = 0;
        // Counts the thresholds met from the start and stops at the first one not met, so the
        // thresholds are taken as ascending; with {10, 50, 200} and a count of 60, it meets 10 and
        // 50, stops at 200 and returns 2.
        while (level < thresholds.length && count >= thresholds[level]) {
            level++;
        }
        return level;
    }
}
