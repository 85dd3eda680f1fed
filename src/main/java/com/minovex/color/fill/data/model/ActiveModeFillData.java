/*
 * Holds the fixed layout and the changing progress of one color-by-number picture, and init
 * rebuilds both. init copies the centers and turns the color-to-regions map into per-color region
 * sets plus a reverse region-to-color index. It gives every region a BlockState in the number map,
 * replays the saved fills, and marks as finished each color whose regions are all filled. Progress
 * holds the same CenterData instance, so getBlocksOf always reads the current layout. Nothing here
 * is synchronized.
 */
package com.minovex.color.fill.data.model;

import android.util.SparseArray;

import com.minovex.color.fill.data.model.region.FillRegion;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The color-by-number state of one picture. A "block" here is a color number (the palette
 * index, shown to the player as number + 1) and a "region" is a region number of the region
 * map. CenterData holds what does not change while coloring (which regions each color has and
 * where each region's number sits), Progress what does (the filled regions and the numbers still
 * shown).
 */
public class ActiveModeFillData {

    /**
     * The number drawn in one region: stepIndex is the region's color number, -1 once the region
     * is filled.
     */
    public static class BlockState {
        /**
         * markBlockFilled sets this to -1 without removing the entry from the number map.
         */
        public int stepIndex;
        /**
         * Null when init's center map has no entry for the region.
         */
        public BlockCenter center;

        BlockState(int stepIndex, BlockCenter center) {
            this.stepIndex = stepIndex;
            this.center = center;
        }
    }

    /**
     * Shared with Progress, which holds this same instance, so init's clears and refills show
     * through both.
     */
    public static class CenterData {
        /**
         * color number to its region numbers
         */
        public final SparseArray<Set<Integer>> colorBlocks = new SparseArray<>();
        /**
         * region number to the color number it must be filled with
         */
        final HashMap<Integer, Integer> regionColors = new HashMap<>();
        /**
         * Maps a region number to the point where its number is drawn, copied in from init's
         * center map.
         */
        final HashMap<Integer, BlockCenter> centers = new HashMap<>();

        /**
         * The number of colors of the picture.
         */
        public int getBlockCount() {
            // Counts every color that has an entry, including a color whose region set is empty.
            return colorBlocks.size();
        }

        public BlockCenter getCenter(int regionNo) {
            return centers.get(regionNo);
        }

        public Set<Integer> getColorBlocks(int colorNo) {
            return colorBlocks.get(colorNo);
        }

        public int getColorBlockCount(int colorNo) {
            Set<Integer> blocks = colorBlocks.get(colorNo);
            // Returns 0 for a color the picture does not have.
            return blocks == null ? 0 : blocks.size();
        }

        /**
         * The color number of a region, or null for a region no color lists.
         */
        public Integer getColorOf(int regionNo) {
            return regionColors.get(regionNo);
        }
    }

    public static class Progress {
        /**
         * color number to its filled region numbers; every color of the picture has a set
         */
        public final SparseArray<Set<Integer>> finishedBlocks = new SparseArray<>();
        /**
         * A TreeMap, so iteration runs in ascending region number.
         */
        private final Map<Integer, BlockState> numberMap = new TreeMap<>();
        /**
         * A LinkedHashSet keeps the finish order, and a color marked twice is stored once.
         */
        private final Set<Integer> finishedColors = new LinkedHashSet<>();
        private final CenterData centerData;

        Progress(CenterData centerData) {
            this.centerData = centerData;
        }

        /**
         * region number to the number shown in it; filled regions leave the map
         */
        public Map<Integer, BlockState> getNumberMap() {
            // Returns the live map, not a copy, so changes made through it change the progress.
            return numberMap;
        }

        public Set<Integer> getFilledBlocks(int colorNo) {
            // Null for a color not in the block map; otherwise the live set.
            return finishedBlocks.get(colorNo);
        }

        public Set<Integer> getBlocksOf(int colorNo) {
            return centerData.getColorBlocks(colorNo);
        }

        public boolean isFilled(int colorNo, int regionNo) {
            Set<Integer> filled = finishedBlocks.get(colorNo);
            // The null check makes an unknown color read as not filled.
            return filled != null && filled.contains(regionNo);
        }

        public int getProgressOf(int colorNo) {
            Set<Integer> filled = finishedBlocks.get(colorNo);
            return filled == null ? 0 : filled.size();
        }

        public void markBlockFilled(int regionNo) {
            // Only the shown number changes. finishedBlocks is not updated here, so callers add
            // the region to it themselves, as init does. A region missing from the map is ignored.
            BlockState state = numberMap.get(regionNo);
            if (state != null) {
                state.stepIndex = -1;
            }
        }

        public void markColorFinished(int colorNo) {
            // Nothing checks that the color's regions are all filled; the caller decides that.
            finishedColors.add(colorNo);
        }

        public int getFinishedColorCount() {
            return finishedColors.size();
        }

        /**
         * The color numbers whose regions are all filled, in the order they were finished.
         */
        public int[] getCompleteBlocks() {
            // Copies into a new array, so callers cannot change the set through the result.
            int[] result = new int[finishedColors.size()];
            int i = 0;
            for (Integer colorNo : finishedColors) {
                result[i++] = colorNo;
            }
            return result;
        }
    }

    private final CenterData centerData = new CenterData();
    private final Progress progress = new Progress(centerData);

    /**
     * @param centerMap region number to the center its number is drawn at
     * @param blockMap  color number to its region numbers
     * @param filled    the regions already filled (saved progress), may be null
     */
    public void init(HashMap<Integer, BlockCenter> centerMap, HashMap<Integer, Set<Integer>> blockMap, List<FillRegion> filled) {
        // Everything is cleared first, so init can run again for another picture without leaving
        // stale entries.
        centerData.colorBlocks.clear();
        centerData.regionColors.clear();
        centerData.centers.clear();
        progress.finishedBlocks.clear();
        progress.numberMap.clear();
        progress.finishedColors.clear();
        centerData.centers.putAll(centerMap);
        for (Map.Entry<Integer, Set<Integer>> entry : blockMap.entrySet()) {
            int colorNo = entry.getKey();
            // A copy of the caller's set, so later changes to blockMap do not reach the layout.
            Set<Integer> regions = new LinkedHashSet<>(entry.getValue());
            centerData.colorBlocks.put(colorNo, regions);
            progress.finishedBlocks.put(colorNo, new LinkedHashSet<>());
            for (Integer regionNo : regions) {
                // If a region is listed under two colors, the color met later in the HashMap
                // iteration wins here, and its BlockState is replaced the same way.
                centerData.regionColors.put(regionNo, colorNo);
                progress.numberMap.put(regionNo, new BlockState(colorNo, centerMap.get(regionNo)));
            }
        }
        if (filled != null) {
            for (FillRegion region : filled) {
                // Saved fills are matched by region number alone; the saved color is never
                // compared.
                Integer colorNo = centerData.regionColors.get(region.id);
                if (colorNo == null) {
                    // Saved regions that no color lists are skipped.
                    continue;
                }
                // Sets ignore duplicates, so a region saved twice counts once.
                progress.finishedBlocks.get(colorNo).add(region.id);
                progress.markBlockFilled(region.id);
            }
        }
        // SparseArray keeps its keys sorted, so this runs in ascending color number. That order
        // becomes the finish order of colors restored from saved progress.
        for (int i = 0; i < centerData.colorBlocks.size(); i++) {
            int colorNo = centerData.colorBlocks.keyAt(i);
            // For example, a color with regions {4, 7} and saved fills 4 and 7 gives 2 == 2 and is
            // finished. A color with no regions gives 0 == 0 and is finished at once.
            if (progress.getProgressOf(colorNo) == centerData.getColorBlockCount(colorNo)) {
                progress.markColorFinished(colorNo);
            }
        }
    }

    public CenterData getCenterData() {
        return centerData;
    }

    public Progress getProgress() {
        return progress;
    }

    /**
     * The regions of one color that are still to fill, or all of its regions when withFinished is
     * set. Null for a color the picture does not have.
     */
    public Set<Integer> getStepBlocks(int colorNo, boolean withFinished) {
        Set<Integer> blocks = centerData.getColorBlocks(colorNo);
        if (blocks == null) {
            return null;
        }
        // A new set, so removing the finished regions leaves the layout untouched.
        Set<Integer> result = new LinkedHashSet<>(blocks);
        if (!withFinished) {
            // After init every color in colorBlocks also has a set in finishedBlocks, so this get
            // does not return null here.
            result.removeAll(progress.finishedBlocks.get(colorNo));
        }
        return result;
    }
}
