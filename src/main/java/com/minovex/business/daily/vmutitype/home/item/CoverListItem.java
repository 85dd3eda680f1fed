/*
 * One home section shown as a titled horizontal strip of pack covers, paged as the user scrolls.
 * The constructor wraps the initial groups in CoverItems inside a nested adapter. bind attaches
 * the adapter, a layout manager, spacing and a scroll listener. Reaching the last fully visible
 * cover triggers loadMore, which requests 20 more groups from `offset`. The response appends
 * covers and, once the list is exhausted, adds a see-all entry that shares the title button's
 * listener.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.daily.vmutitype.decoration.CoverSpaceDecoration;
import com.minovex.business.daily.vmutitype.entity.GroupPaintBean;
import com.minovex.business.daily.vmutitype.entity.PaintGroupPackList;
import com.minovex.business.daily.vmutitype.gallery.PaintPackActivity;
import com.minovex.business.daily.vmutitype.home.data.DailyTypeItem;
import com.minovex.business.daily.vmutitype.util.DailyViewUtils;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.adapter.item.FooterItem;
import com.minovex.databinding.DailyRecyclerFragmentBinding;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.HintsCallback;
import com.minovex.net.retrofit.RxTransformers;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CoverListItem extends BindingItem {
    private final String title;
    private ArrayList<GroupPaintBean> groups;
    private LinearLayoutManager layoutManager;
    private BindingAdapter adapter;
    /**
     * Number of groups held so far, and the start index of the next request.
     */
    private int offset;
    private Activity activity;
    /**
     * Guards against overlapping requests while a page is in flight.
     */
    private boolean loading;
    private String listId;
    /**
     * Stops paging after a short or empty page.
     */
    private boolean reachedEnd;
    private FooterItem loadingItem = new FooterItem(false);

    private int lastVisiblePosition;
    private int maxVisiblePosition;
    private static String LOG_TAG = "CoverListItem";
    private Handler handler = new Handler();
    /**
     * Item count read on the latest scroll event, including any footer or see-all entry.
     */
    private int itemCount;
    private boolean isChallenge;
    private int sortType;

    /**
     * Unlike the artist strip, no see-all item is added here even for a short first page. It is
     * added only by loadMore once paging ends.
     */
    public CoverListItem(Activity activity, DailyTypeItem.PaintGroupItem item, boolean isChallenge, int sortType) {
        groups = item.paintGroups;
        title = item.title;
        listId = item.itemId;
        this.activity = activity;
        this.isChallenge = isChallenge;
        this.sortType = sortType;
        clickListener = view -> openPack(activity, item, isChallenge, sortType, view);
        adapter = new BindingAdapter();
        LinkedList<BindingItem> items = new LinkedList<>();
        if (groups != null) {
            offset = groups.size();
            for (GroupPaintBean group : groups) {
                items.add(new CoverItem(listId, group, isChallenge));
            }
        }
        adapter.insertItems(items, 0);
    }


    /**
     * Reports the more-click and opens the full pack list with the groups handed to the
     * constructor, the challenge flag and the sort type.
     */
    private void openPack(Activity activity, DailyTypeItem.PaintGroupItem item, boolean isChallenge, int sortType, View view) {
        // 跳转图包更多列表
        PbnAnalyze.NewDailyTracker.clickMore("c_" + listId);
        PaintPackActivity.start(activity, item.itemId, title, groups, isChallenge, sortType, false);
    }

    /**
     * Assigned in the constructor. It is shared by the title's more button and by the see-all item
     * that loadMore adds.
     */
    View.OnClickListener clickListener;

    @Override
    public void bind(@NonNull ViewDataBinding viewBinding, int position) {
        DailyRecyclerFragmentBinding binding = (DailyRecyclerFragmentBinding) viewBinding;
        binding.recyclerView.setAdapter(adapter);
        // A new manager per bind. The scroll listener reads the field, so it sees the current one.
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        // The decoration is added only once per RecyclerView, so spacing does not stack on
        // rebinds.
        if (binding.recyclerView.getItemDecorationCount() <= 0) {
            binding.recyclerView.addItemDecoration(new CoverSpaceDecoration(adapter));
        }
        binding.includedTitle.tvTitle.setText(title);
        binding.includedTitle.btnMore.setOnClickListener(clickListener);

        // Clearing first ensures only this row's listener pages this RecyclerView.
        binding.recyclerView.clearOnScrollListeners();
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager == null) {
                    return;
                }

                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                lastVisiblePosition = lastVisible;
                Logger.log(LOG_TAG, "mLastVisible " + lastVisible);
                updateLastVisible(lastVisible);
                itemCount = layoutManager.getItemCount();
                // Strips with fewer than 3 entries do not page.
                if (itemCount < 3) {
                    return;
                }
                if (loading || reachedEnd) {
                    return;
                }
                // For example, with 10 items the request fires when position 9 is fully visible.
                // The post moves the adapter change out of the scroll callback.
                if (lastVisible + 1 >= itemCount) {
                    handler.post(() -> loadMore());
                }
            }

            private void loadMore() {
                CoverListItem.this.loadMore();
            }
        });
    }


    private void updateLastVisible(int lastVisible) {
        if (lastVisible > maxVisiblePosition) {
            maxVisiblePosition = lastVisible;
        }
    }

    private void loadMore() {
        // Checked again because several posted calls may run before loading is set.
        if (loading || reachedEnd) {
            return;
        }
        setLoading(true);
        // Requests up to 20 groups starting after the ones already held.
        ApiService.service.getPaintGroupPacks(listId, offset, 20)
                .compose(RxTransformers.unwrapData())
                .subscribe(new HintsCallback() {
                    @Override
                    public void onNext(Object o) {
                        onGroupsLoaded((PaintGroupPackList) o);
                    }

                    public void onGroupsLoaded(PaintGroupPackList paintGroupPackList) {
                        setLoading(false);
                        // An empty or missing list ends paging and leaves offset unchanged.
                        if (paintGroupPackList == null || paintGroupPackList.paintGroupPackList == null || paintGroupPackList.paintGroupPackList.isEmpty()) {
                            reachedEnd = true;
                        } else {
                            offset += paintGroupPackList.paintGroupPackList.size();
                            appendGroups(paintGroupPackList.paintGroupPackList, false);
                            // For example, 20 held plus a page of 5 gives offset 25 and ends
                            // paging; a page of exactly 20 keeps it open.
                            if (paintGroupPackList.paintGroupPackList.size() != 20) {
                                reachedEnd = true;
                            }
                        }
                        // The see-all entry is appended once, at the end of the final page.
                        if (reachedEnd) {
                            //重新填一个意思一下
                            DailyViewUtils.addMoreItem(adapter, clickListener, R.layout.daily_item_see_all);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // On failure only loading is cleared, so the next scroll to the end
                        // retries the same offset.
                        super.onFailure(msg);
                        setLoading(false);
                    }
                });
    }

    /**
     * New covers use this strip's list id and challenge flag, matching the constructor's items.
     */
    private void appendGroups(List<GroupPaintBean> values, boolean clear) {
        if (!clear) {
            LinkedList<BindingItem> items = new LinkedList<>();
            for (GroupPaintBean value : values) {
                CoverItem item = new CoverItem(listId, value, isChallenge);
                items.add(item);
            }
            adapter.addItems(items);
        }
    }

    /**
     * Does nothing without an activity or when the state is unchanged, so the footer is added at
     * most once.
     */
    private void setLoading(boolean loading) {
        if (activity == null) {
            return;
        }
        if (loading == this.loading) {
            return;
        }

        this.loading = loading;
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
        return R.layout.daily_item_list_cover;
    }
}
