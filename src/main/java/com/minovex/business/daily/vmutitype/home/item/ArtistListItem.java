/*
 * Shows one home section as a titled horizontal strip of artist cards, with paging driven by
 * scrolling. The constructor fills a nested adapter with the first page it is given. bind attaches
 * that adapter and a scroll listener. When the last card is fully visible, loadMore asks the API
 * for the next 20 packs from `offset` and appends them. `loading` and `reachedEnd` gate these
 * requests: a footer item is shown while a request is running, and a see-all item is added once
 * the list is known to be complete.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.daily.vmutitype.artist.ArtistListActivity;
import com.minovex.business.daily.vmutitype.decoration.ArtistSpaceDecoration;
import com.minovex.business.daily.vmutitype.entity.ArtistBean;
import com.minovex.business.daily.vmutitype.entity.ArtistPackList;
import com.minovex.business.daily.vmutitype.home.DailyHomeFragment;
import com.minovex.business.daily.vmutitype.home.data.DailyTypeItem;
import com.minovex.business.daily.vmutitype.util.DailyViewUtils;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.adapter.item.FooterItem;
import com.minovex.databinding.DailyRecyclerBinding;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.HintsCallback;
import com.minovex.net.retrofit.RxTransformers;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ArtistListItem extends BindingItem {
    private DailyHomeFragment parent;
    private BindingAdapter adapter;
    private final View.OnClickListener seeAllListener;
    private final String title;
    private ArrayList<ArtistBean> artists;
    private DailyRecyclerBinding binding;
    private LinearLayoutManager layoutManager;
    /**
     * Count of artists already held, and the start index of the next page request. For example, 20
     * initial artists followed by one page of 20 gives 40.
     */
    private int offset;
    private FragmentActivity activity;
    /**
     * True between setLoading(true) and the response or failure. It blocks duplicate page requests
     * from repeated scroll events.
     */
    private boolean loading;
    private String listId;
    /**
     * Once true, no more pages are requested. It is set when a page comes back short or empty.
     */
    private boolean reachedEnd;
    /**
     * Footer added to the nested list only while a page is loading.
     */
    private FooterItem loadingItem = new FooterItem(false);
    private static String LOG_TAG = "ArtistListItem";

    private int lastVisiblePosition;
    private int maxVisiblePosition;
    private Handler handler = new Handler();

    /**
     * Builds the nested adapter before any binding happens, so the strip keeps its items and
     * scroll state across rebinds of this row.
     */
    public ArtistListItem(FragmentActivity activity, DailyHomeFragment parent, DailyTypeItem.ArtistItem item) {
        artists = item.artists;
        title = item.title;
        listId = item.itemId;
        this.activity = activity;
        this.parent = parent;
        seeAllListener = view -> openSeeAll(item, activity, view);
        adapter = new BindingAdapter();
        LinkedList<BindingItem> items = new LinkedList<>();
        if (artists != null) {
            offset = artists.size();
            for (ArtistBean artist : artists) {
                items.add(new ArtistItem(activity, parent, artist, title, listId));
            }
            // A first page shorter than the page size of 20 means there is nothing more to fetch.
            // For example, 12 artists give offset 12, reachedEnd becomes true, and the see-all
            // item goes at the end straight away.
            if (artists.size() < 20) {
                reachedEnd = true;
                DailyViewUtils.addMoreItem(adapter, seeAllListener, R.layout.daily_item_see_all_artist);
            }
        }
        // The artist cards are inserted at index 0, so they come before a see-all item that may
        // already have been added.
        adapter.insertItems(items, 0);
    }

    private void openSeeAll(DailyTypeItem.ArtistItem item, FragmentActivity activity, View view) {
        PbnAnalyze.NewDailyTracker.clickMore("c_" + item.itemId);
        // 跳转
        ArtistListActivity.start(activity, item.itemId, title, artists, false);
    }

    @Override
    public void bind(@NonNull ViewDataBinding viewBinding, int position) {
        // Every bind creates a new LinearLayoutManager, and the scroll listener reads the field,
        // so it always queries the manager currently attached.
        binding = (DailyRecyclerBinding) viewBinding;
        binding.recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        // Adds the spacing decoration only once, because the RecyclerView may be recycled and
        // bound again.
        if (binding.recyclerView.getItemDecorationCount() <= 0) {
            binding.recyclerView.addItemDecoration(new ArtistSpaceDecoration(adapter));
        }
        binding.includedTitle.tvTitle.setText(title);
        binding.includedTitle.btnMore.setOnClickListener(seeAllListener);

        // Removes any listener left from a previous bind, so a reused view does not page twice or
        // page for another row.
        binding.recyclerView.clearOnScrollListeners();
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager == null) {
                    return;
                }

                // Only a fully visible last card counts, so paging starts when the end is really
                // reached.
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                lastVisiblePosition = lastVisible;
                Logger.log(LOG_TAG, "mLastVisible " + lastVisible);
                updateLastVisible(lastVisible);
                int mItemCount = layoutManager.getItemCount();
                // Strips with fewer than 3 entries never page.
                if (mItemCount < 3) {
                    return;
                }
                if (loading || reachedEnd) {
                    return;
                }
                // For example, with 20 items the request fires when position 19 is fully visible.
                // Posting to the handler moves the adapter change out of the scroll callback,
                // where RecyclerView does not allow data changes.
                if (lastVisible + 1 >= mItemCount) {
                    handler.post(() -> loadMore());
                }
            }

            private void loadMore() {
                ArtistListItem.this.loadMore();
            }
        });
    }


    /**
     * Keeps the highest fully visible position reached so far. It only ever grows.
     */
    private void updateLastVisible(int lastVisible) {
        if (lastVisible > maxVisiblePosition) {
            maxVisiblePosition = lastVisible;
        }
    }

    /**
     * Checked again here because several posted calls can queue up before the first one sets
     * loading.
     */
    private void loadMore() {
        if (loading || reachedEnd) {
            return;
        }
        setLoading(true);
        // Asks for the next page of 20 starting after the artists already held.
        ApiService.service.getArtistPacks(listId, offset, 20)
                .compose(RxTransformers.unwrapData())
                .subscribe(new HintsCallback() {
                    @Override
                    public void onNext(Object o) {
                        onArtistsLoaded((ArtistPackList) o);
                    }

                    public void onArtistsLoaded(ArtistPackList artistPackList) {
                        setLoading(false);
                        // A null or empty response ends paging without changing offset.
                        if (artistPackList == null || artistPackList.artistPackList == null || artistPackList.artistPackList.isEmpty()) {
                            reachedEnd = true;
                        } else {
                            offset += artistPackList.artistPackList.size();
                            appendArtists(artistPackList.artistPackList, false);
                            // A full page of 20 leaves paging open. For example, a page of 7 gives
                            // offset 27 and ends paging.
                            if (artistPackList.artistPackList.size() != 20) {
                                reachedEnd = true;
                            }
                        }
                        // The see-all item is appended after the last page, so it becomes the
                        // final entry of the strip.
                        if (reachedEnd) {
                            //重新填一个意思一下
                            DailyViewUtils.addMoreItem(adapter, seeAllListener, R.layout.daily_item_see_all_artist);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // A failure only clears the loading state. reachedEnd stays false, so
                        // scrolling to the end again retries from the same offset.
                        super.onFailure(msg);
                        setLoading(false);
                    }
                });
    }

    /**
     * Pages are always appended. The clear flag is false on the only call shown, and with true
     * nothing is added.
     */
    private void appendArtists(List<ArtistBean> values, boolean clear) {
        if (!clear) {
            LinkedList<BindingItem> items = new LinkedList<>();
            for (ArtistBean value : values) {
                ArtistItem item = new ArtistItem(activity, parent, value, value.getTopicName(), listId);
                items.add(item);
            }
            adapter.addItems(items);
        }
    }

    /**
     * Does nothing when there is no activity, or when the state does not change, so the footer is
     * never added twice or removed when absent.
     */
    private void setLoading(boolean loading) {
        if (activity == null) {
            return;
        }
        if (loading == this.loading) {
            return;
        }

        this.loading = loading;
        // The whole adapter is refreshed, so the footer appears or disappears together with any
        // change in item count.
        if (loading) {
            adapter.addItem(loadingItem);
            adapter.notifyDataSetChanged();
        } else {
            adapter.removeItem(loadingItem);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.daily_item_list_artist;
    }
}
