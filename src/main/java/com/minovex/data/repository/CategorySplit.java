/*
 * Rewrites the category list for the split experiment and tracks when the split view should show.
 * applySplitTabs replaces the plain "new" category with two generated tabs, For you and New. Their
 * split key holds the replaced category's id, so getCategoryKey resolves both back to that id,
 * while ordinary categories use their own id. SplitOpenState keeps a daily open time in Prefs plus
 * an in-memory dismissal.
 */
package com.minovex.data.repository;

import android.content.res.Resources;

import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.Prefs;
import com.minovex.library.base.TimeUtils;
import com.paintitfunny.colorbynumber.R;

import java.util.List;

public class CategorySplit {

    public static boolean isSplitEnabled() {
        // The literal comparison is false, so the result comes from the update_split A/B value.
        // That value must be exactly on, and the default off disables the split.
        if ("gp".equals("cn")) {
            return false;
        } else {
            return "on".equals(ABTestManager.getInstance().getString("update_split", "off"));
        }
    }

    public static void applySplitTabs(List<CategoryEntity> categories) {

        // With update_twice set to on, the list is left untouched.
        if ("on".equals(ABTestManager.getInstance().getString("update_twice", "off"))){
            return;
        }

        // insert "For you" and "New" into categories

        CategoryEntity newCategory = null;

        // Only a "new" category with split flag 0 qualifies. The original is removed below and the
        // generated New tab carries flag 2, so a list that has already been split is not split
        // again.
        for (CategoryEntity item : categories) {
            if ("new".equalsIgnoreCase(item.getType()) && item.getSplitFlag()==0) {
                newCategory = item;
                break;
            }
        }

        if (newCategory == null) {
            return;
        }

        categories.remove(newCategory);

        CategoryEntity newTab = createNewTab(newCategory);
        CategoryEntity forYouTab = createForYouTab(newCategory);

        // Both tabs are inserted at index 0, so For you ends up first and New second. Orders then
        // count down from 0: with 6 entries they become 0, -1, ..., -5, which keeps the list's
        // sequence as descending order values.
        categories.add(0, newTab);
        categories.add(0, forYouTab);

        final int size = categories.size();
        for (int i = 0; i < size; i++) {
            CategoryEntity ct = categories.get(i);
            ct.setOrder(-i);
        }
    }

    public static String getCategoryKey(CategoryEntity categoryItem) {
        if (categoryItem.getSplitFlag() != 0) {
            return categoryItem.getSplitKey();
        } else {
            return categoryItem.getId();
        }
    }

    /**
     * Accepts only 0, 1 (For you) and 2 (New); any other stored flag throws a RuntimeException.
     */
    public static int getSplitFlag(CategoryEntity categoryItem) {
        int flag = categoryItem.getSplitFlag();
        if (flag == 0) {
            return 0;
        } else if (flag == 2) {
            return 2;
        } else if (flag == 1) {
            return 1;
        } else {
            throw new RuntimeException("unknown split flag");
        }
    }

    /**
     * More than 30 days since first create gives mode 1, and 30 days or fewer gives 0.
     */
    public static int getSplitMode() {
        int days = UserDateManager.daysSinceFirstCreate();
        boolean old = days > 30;
        return old ? 1 : 0;
    }

    private static CategoryEntity createForYouTab(CategoryEntity newCategory) {
        CategoryEntity ret = new CategoryEntity();
        ret.setId("split_foryou");
        ret.setType("foryou");
        ret.setSelected(false);
        Resources res = App.getInstance().getResources();

        ret.setTitle(res.getString(R.string.pbn_tab_split_foryou));
        ret.setSplitFlag(1);
        ret.setSplitKey(newCategory.getId());
        return ret;
    }

    private static CategoryEntity createNewTab(CategoryEntity newCategory) {
        CategoryEntity ret = new CategoryEntity();
        ret.setId("split_new");
        ret.setType("new");
        ret.setSelected(false);
        Resources res = App.getInstance().getResources();

        ret.setTitle(res.getString(R.string.pbn_tab_split_new));
        ret.setSplitFlag(2);
        ret.setSplitKey(newCategory.getId());
        return ret;
    }

    /**
     * showSplit is recomputed on each recordOpen. dismissed lives only in memory and lasts until
     * the process ends.
     */
    public static class SplitOpenState {
        private static boolean showSplit;
        private static boolean dismissed;

        /**
         * The first recorded open shows the split, and later opens show it only when the previous
         * open was not today. The open time is stored on every call, so a second open on the same
         * day hides it.
         */
        public static void recordOpen() {
            long last = Prefs.getLong("patch_catesplit_last_open", 0);
            if (last == 0) {
                showSplit = true;
                Prefs.putLong("patch_catesplit_last_open", System.currentTimeMillis());
            } else {
                long now = System.currentTimeMillis();
                boolean sameDay = TimeUtils.isToday(last);
                if (sameDay) {
                    showSplit = false;
                } else {
                    showSplit = true;
                }
                Prefs.putLong("patch_catesplit_last_open", now);
            }
        }

        public static void markSplitDismissed() {
            dismissed = true;
        }

        public static boolean shouldShowSplit() {
            return showSplit && !dismissed;
        }
    }
}
