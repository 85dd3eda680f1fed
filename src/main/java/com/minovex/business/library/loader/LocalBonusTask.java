/*
 * Loads library items from the local repository in the background, leaving out ids listed in the
 * black-image table. It keeps reading consecutive pages until the collected items number more than
 * six or a page comes back shorter than the page size. The result carries the items, the last page
 * read and whether the end was reached; onPostExecute passes it to the listener unless the task
 * was cancelled, which nulls the listener.
 */
package com.minovex.business.library.loader;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.minovex.business.library.bonus.LibraryItem;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.data.db.entities.BlackImgEntity;
import com.minovex.data.repository.DataRepository;

import java.util.LinkedList;
import java.util.List;

class LocalBonusTask extends AsyncTask<Void, Void, LocalBonusTask.LocalBonusResult> {

    private final int startPage;
    private final int pageSize;
    private final int offset;
    @Nullable
    private final GalleryLoader.ImgFilter filter;

    private OnLocalBonusLoadListener listener;

    LocalBonusTask(int startPage, int offset, int pageSize, @Nullable GalleryLoader.ImgFilter filter, OnLocalBonusLoadListener listener) {
        this.startPage = startPage;
        this.pageSize = pageSize;
        this.listener = listener;
        this.offset = offset;
        this.filter = filter;
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    protected LocalBonusResult loadBonusItems(Void... voids) {
        int curPage = startPage;
        List<LibraryItem> res = new LinkedList<>();

        List<BlackImgEntity> blacks = DataRepository.getInstance().getDatabase().getBlackImgDao().getAll();
        // A null entry in the black-image list leaves a null at that index of blackIds.
        String[] blackIds = new String[blacks.size()];
        for (int i = 0; i < blacks.size(); i++) {
            if (blacks.get(i) != null) {
                blackIds[i] = blacks.get(i).getId();
            }
        }
        boolean reachedEnd = false;
        // keep loading pages until the filtered result has enough items or no more data is left
        while (true) {
            List<LibraryItem> thisLoad;
            // Rows are addressed from the offset, e.g. pageSize 10, page 2 and offset 20 read from
            // row 40.
            int start = pageSize * curPage + offset;
            thisLoad = DataRepository.getInstance().loadLibraryItems(start, pageSize, blackIds);

            // A short page marks the end; a full page does not, even when the next read returns
            // nothing.
            if (thisLoad.size() < pageSize) {
                reachedEnd = true;
            }
            if (filter != null) {
                for (LibraryItem item : thisLoad) {
                    // Items of type 0 are always kept; any other item is kept only if the filter
                    // accepts its imgEntity.
                    if (item.getType() != 0 && filter.accept(item.imgEntity)) {
                        res.add(item);
                    } else if (item.getType() == 0) {
                        res.add(item);
                    }
                }
            } else {
                res.addAll(thisLoad);
            }

            // Stops at seven or more items. For example, with pageSize 10 and a filter keeping 3
            // items per page, pages startPage, +1 and +2 give 3, 6 and 9 items, so the loop ends
            // on the third page.
            if (reachedEnd || res.size() > 6) {
                break;
            }
            curPage++;
        }

        LocalBonusResult localBonusResult = new LocalBonusResult();
        localBonusResult.items = res;
        localBonusResult.reachedEnd = reachedEnd;
        // curPage is not incremented after the break, so page is the last page read, not the next
        // one to load.
        localBonusResult.page = curPage;
        return localBonusResult;
    }

    protected void deliverResult(LocalBonusResult localBonusResult) {
        if (listener != null) {
            listener.onLocalBonusLoadSuccess(localBonusResult.items, localBonusResult.page, localBonusResult.reachedEnd);
        }
    }

    @Override
    protected LocalBonusResult doInBackground(Void... voids) {
        return loadBonusItems(voids);
    }

    @Override
    protected void onPostExecute(LocalBonusResult localBonusResult) {
        deliverResult(localBonusResult);
    }

    interface OnLocalBonusLoadListener {
        void onLocalBonusLoadSuccess(List<LibraryItem> items, int page, boolean reachedEnd);
    }

    static class LocalBonusResult {
        int page;
        boolean reachedEnd;
        List<LibraryItem> items;
    }
}
