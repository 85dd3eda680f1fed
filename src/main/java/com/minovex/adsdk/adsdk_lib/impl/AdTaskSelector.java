/*
 * Ranks a placement's ad tasks for display. loadTasks and recordOrder supply task ids, and
 * markShown raises show counts. sortByPriority and selectBest then read the recorded order, each
 * task's unitPriority and those counts. Orders and counts live in plain maps on the instance, so
 * every ranking sees all shows marked earlier on the same selector.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders a placement's ready tasks. A recorded order (debug runs record the json order) wins;
 * otherwise a lower unitPriority comes first and, among equals, the task shown fewer times.
 */
public class AdTaskSelector {
    /**
     * Show count per task id; an id never marked is absent and reads as 0 through getShowCount.
     */
    private final Map<String, Integer> showCounts = new HashMap<>();
    private final Map<String, List<String>> orders = new HashMap<>();
    private final List<String> knownTaskIds = new ArrayList<>();

    public void loadTasks(List<AdTask> tasks) {
        knownTaskIds.clear();
        for (AdTask task : tasks) {
            knownTaskIds.add(task.GetID());
        }
    }

    /**
     * Keeps a copy of the ids, so the caller may clear its list.
     */
    public void recordOrder(String key, List<AdTask> tasks) {
        List<String> ids = new ArrayList<>();
        for (AdTask task : tasks) {
            ids.add(task.GetID());
        }
        // Replaces any order stored earlier under the same key.
        orders.put(key, ids);
    }

    /**
     * Returns a new sorted list; the given one is left as it is.
     */
    public List<AdTask> sortByPriority(List<AdTask> tasks) {
        List<AdTask> sorted = new ArrayList<>(tasks);
        // Fetched once before sorting, so every comparison in this call uses the same order; with
        // none stored, the comparator goes straight to priority and show count.
        final List<String> order = orders.get("");
        Collections.sort(sorted, new Comparator<AdTask>() {
            @Override
            public int compare(AdTask a, AdTask b) {
                // Example: recorded order [b, a], tasks a (priority 0), b (priority 5), c
                // (priority 1). b and a are listed, so b leads despite its priority and a follows.
                // c is not listed and comes last.
                if (order != null) {
                    int ia = indexIn(order, a.GetID());
                    int ib = indexIn(order, b.GetID());
                    if (ia != ib) return ia < ib ? -1 : 1;
                }
                if (a.unitPriority != b.unitPriority) {
                    return a.unitPriority < b.unitPriority ? -1 : 1;
                }
                return Integer.compare(getShowCount(a.GetID()), getShowCount(b.GetID()));
            }
        });
        return sorted;
    }

    private static int indexIn(List<String> order, String id) {
        int i = order.indexOf(id);
        // Unlisted ids rank after every listed one; two unlisted ids tie here and fall through to
        // priority and show count.
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    public AdTask selectBest(List<AdTask> tasks) {
        if (tasks == null || tasks.isEmpty()) return null;
        return sortByPriority(tasks).get(0);
    }

    public void markShown(String taskId) {
        showCounts.put(taskId, getShowCount(taskId) + 1);
    }

    public int getShowCount(String taskId) {
        Integer count = showCounts.get(taskId);
        return count == null ? 0 : count;
    }
}
