/*
 * Loads the saved works off the main thread. doInBackground reads the blacklisted ids and queries
 * the works that exclude them, wrapping each with its selected flag from ColorRegionHelper. It
 * then sorts them so status-2 works trail and finds where that block starts. onPostExecute hands
 * the LoadResult to the callback unless the task was cancelled, because cancelling nulls the
 * callback. The items and pinnedIndex have the shape MyWorksAdapter.setItems takes.
 */
package com.minovex.business.self.mywork;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.BlackImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MyWorksLoader extends AsyncTask<Void, Void, MyWorksLoader.LoadResult> {
    /**
     * Status-2 works sort last. Within the status-2 block, and among all works whose status is not
     * 2, works order by lastModified, newest first.
     */
    private static final Comparator<MyWorkItem> WORK_ORDER = new Comparator<MyWorkItem>() {

        @Override
        public int compare(MyWorkItem o1, MyWorkItem o2) {
            int weight1 = o1.getEntity().getStatus();
            int weight2 = o2.getEntity().getStatus();
            // Works with the same status, or with two non-2 statuses such as 1 and 3, compare by
            // time. A status 2 against a status 0 falls through to return 1, so the status-2 work
            // sorts later.
            if (weight1 == weight2 || (weight1 != 2 && weight2 != 2)) {
                // 同属状态 2 或同属非 2 时按时间倒序，负值按 0 处理
                long finish1 =
                        o1.getEntity().getLastModified() < 0 ? 0 : o1.getEntity().getLastModified();
                long finish2 =
                        o2.getEntity().getLastModified() < 0 ? 0 : o2.getEntity().getLastModified();

                long delta = finish1 - finish2;
                if (delta > 0) {
                    return -1;
                } else if (delta < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }

            // 状态为 2 的作品排到后面
            if (weight1 == 2) {
                return 1;
            }
            if (weight2 == 2) {
                return -1;
            }

            return 0;
        }


    };
    private Consumer<LoadResult> callback;

    public MyWorksLoader(Consumer<LoadResult> callback) {
        this.callback = callback;
    }

    /**
     * A call with no arguments binds to this method rather than to AsyncTask's varargs execute.
     * Loads therefore use the shared thread pool instead of the default serial executor and can
     * run in parallel.
     */
    public void execute() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback = null;
    }

    @Override
    protected LoadResult doInBackground(Void... arrays) {
        // 拿到黑名单
        List<BlackImgEntity> blackList = DataRepository.getInstance().getDatabase().getBlackImgDao().getAll();
        // A null blacklist entry leaves a null id in its slot rather than shifting the later ids.
        String[] ids = new String[blackList.size()];
        for (int i = 0; i < blackList.size(); i++) {
            ids[i] = blackList.get(i) != null ? blackList.get(i).getId() : null;
        }

        // 过滤黑名单内容
        List<MyWorkEntity> itemEntities =
                LocalDataModel.INSTANCE.getAllByTimeDesc(ids);

        List<MyWorkItem> items = new LinkedList<>();
        for (MyWorkEntity entity : itemEntities) {
            String pid = entity.getId();
            boolean selected = ColorRegionHelper.isSelected(pid);
            MyWorkItem item = new MyWorkItem(pid, entity);
            item.selected = selected;
            items.add(item);
        }
        // The query already returns works newest first. This pass moves status-2 works behind the
        // rest and treats negative times as 0; Collections.sort is stable, so ties keep query
        // order.
        sortWorks(items);
        int pinIndex = findPinnedIndex(items);
        return new LoadResult(items, pinIndex);
    }

    @Override
    protected void onPostExecute(MyWorksLoader.LoadResult loadResult) {
        deliverResult(loadResult);
    }

    protected final void deliverResult(LoadResult loadResult) {
        super.onPostExecute(loadResult);
        if (callback != null) {
            callback.accept(loadResult);
        }
    }

    private static void sortWorks(List<MyWorkItem> updatedWorksList) {
        // 按状态和时间排序
        Collections.sort(updatedWorksList, WORK_ORDER);
    }

    /**
     * After sorting, the first status-2 item starts the trailing block: statuses [0, 1, 2, 2] give
     * 2, and a list with no status-2 work gives -1.
     */
    private static int findPinnedIndex(List<MyWorkItem> works) {
        int size = works.size();
        int index = 0;
        for (; index < size; index++) {
            if (works.get(index).getEntity().getStatus() == 2) {
                return index;
            }
        }
        return -1;
    }

    public static class LoadResult {
        final public @NonNull
        List<MyWorkItem> items;
        final public int pinnedIndex;

        LoadResult(@NonNull List<MyWorkItem> items, int pinnedIndex) {
            this.items = items;
            this.pinnedIndex = pinnedIndex;
        }
    }
}
