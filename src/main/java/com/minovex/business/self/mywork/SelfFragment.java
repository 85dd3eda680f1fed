/*
 * Shows the user's saved works in a two-column grid behind a header-and-footer wrapper, and passes
 * the adapter a UserProfile whose completion stats are recomputed from the loaded items.
 * loadImages starts a MyWorksLoader and its result goes to onWorksLoaded. After that,
 * ColorImgObservable events remove, upsert or reload single items, and local broadcasts redraw one
 * changed item or position 0. A UserStateListener keeps the guest flag and the profile in step
 * with login, logout and sync. Views, adapters and both observers are created in onViewCreated, in
 * an order that lets the observers' callbacks use the adapter. The broadcast receiver lives from
 * onCreate to onDestroy and checks the adapters for null itself.
 */
package com.minovex.business.self.mywork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.debug.log.Logger;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.business.library.theme.manager.ThemeManager;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.base.StringStore;
import com.minovex.common.share.DimenUtil;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.log.AppLog;
import com.minovex.library.base.LayoutDirectionUtils;
import com.paintitfunny.colorbynumber.R;

import java.util.List;

public class SelfFragment extends BaseMainFragment implements BooleanCallback {


    /**
     * Highest adapter position the user has clicked so far; it is -1 until the first click and
     * only grows, through updateHighestPosition.
     */
    private int highestPosition = -1;


    private UserStateListener userListener;
    /**
     * True when CloudUserHelper reports no user id; bindUserInfo uses it to decide whether the
     * name and avatar are filled in.
     */
    private boolean guest;
    private boolean loading;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    /**
     * Created in onViewCreated; loadImages, setEmptyVisible and setupViews assume it is already
     * set.
     */
    SelfViews views;
    private GridLayoutManager layoutManager;
    private MyWorksAdapter workAdapter;
    /**
     * Wraps workAdapter and is the adapter set on the RecyclerView. CHANGE_SKIN notifies through
     * this wrapper, while per-item updates go through workAdapter.
     */
    private HeaderAndFooterRecyclerViewAdapter adapter;

    private MyWorksLoader loadTask;
    private ColorImgObservable colorObservable;

    /**
     * Set from onChanged; onColorImageChanged plays the return animation only while it is true.
     */
    private boolean visible;
    private boolean viewCreated;

    /**
     * Last values computed by updateStats. loadUserStatus copies them into a fresh profile, so a
     * user-info change keeps the current counts without recounting.
     */
    WorkStats stats = new WorkStats();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without an activity no receiver is registered and broadcastManager stays null, which
        // onDestroy checks.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            broadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("renewStepOkey");
            intentFilter.addAction("CHANGE_SKIN");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // For renewStepOkey, only the first item whose id equals the key_imgid extra
                    // is redrawn; an empty or missing id, or a null adapter, does nothing.
                    if ("renewStepOkey".equals(intent.getAction())) {
                        if (workAdapter != null) {
                            String id = intent.getStringExtra("key_imgid");
                            if (!TextUtils.isEmpty(id)) {
                                List<MyWorkItem> items = workAdapter.getItems();
                                for (int i = 0; i < items.size(); i++) {
                                    MyWorkItem item = items.get(i);
                                    if (TextUtils.equals(item.id, id)) {
                                        workAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if ("CHANGE_SKIN".equals(intent.getAction())) {
                        // For CHANGE_SKIN, only position 0 of the wrapping adapter is redrawn.
                        if (adapter != null) {
                            adapter.notifyItemChanged(0);
                        }
                    }
                }
            };
            broadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Scrolls the grid back to its first position; views must already be set by onViewCreated.
     */
    @Override
    public void setupViews() {
        views.recyclerView.smoothScrollToPosition(0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_self2, container, false);
    }

    /**
     * Records whether this fragment is primary, and reports a My Work screen view each time it
     * becomes primary.
     */
    @Override
    public void onChanged(boolean isPrimary) {
        Logger.info("SelfFragment2", "onSetPrimary " + isPrimary);
        visible = isPrimary;
        if (visible) {
            PbnAnalyze.MyWorkScreenTracker.showMyWork();
        }
    }

    private void updateHighestPosition(int pos) {
        if(pos > highestPosition) {
            highestPosition = pos;
        }
    }

    /**
     * Order matters here. views and workAdapter are created before the user listener and colour
     * observer register, because their callbacks use both. updateLoginState runs before
     * loadUserInfo so that the first profile carries the right guest flag.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new SelfViews(view);
        viewCreated = true;
        // Two spans per row; the span lookup below decides which items take both.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // The adapter's onBindItem hook is routed to onImgItemClick, which debounces and opens the
        // artwork.
        workAdapter = new MyWorksAdapter(this) {
            @Override
            protected void onBindItem(int position, MyWorkItem item, ImageView imageView, Object tag) {
                onImgItemClick(position, item, imageView, tag);
            }
        };
        adapter = new HeaderAndFooterRecyclerViewAdapter(workAdapter);
        views.recyclerView.setVisibility(View.VISIBLE);
        views.recyclerView.setLayoutManager(layoutManager);
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.addItemDecoration(new SpacingDecoration(getContext()));
        // View type 2 takes one span, so two such items share a row; every other type takes both
        // spans and sits on its own row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = workAdapter.getItemViewType(position);
                if (type == 2) {
                    return 1;
                }
                return 2;
            }
        });
        // Login refreshes the guest flag and profile. Logout does the same and also reloads the
        // list. A user-info change only rebuilds the profile from the stored stats, and a finished
        // sync reloads the list.
        userListener = new UserStateListener(getActivity()) {
            @Override
            public void onLogin(String userId) {
                updateLoginState();
                loadUserInfo();
            }

            @Override
            public void onLogout() {
                updateLoginState();
                loadUserInfo();
                loadImages();
            }

            @Override
            protected void onUserInfoChanged() {
                loadUserStatus();
            }

            @Override
            protected void onSyncFinished() {
                super.onSyncFinished();
                loadImages();
            }
        };
        userListener.register(true);

        // Every change event ends in updateStats, whatever its type.
        colorObservable = new ColorImgObservable(getActivity()) {
            @Override
            protected void onColorImageChanged(String id, int type, String theme) {
                AppLog.info("ColorImgObservable onColorImageChanged start selfFragment2");
                // Type 3 removes the item in place; if the adapter could not remove it, the whole
                // list is reloaded instead.
                if (type == 3) {
                    if (workAdapter != null) {
                        boolean removed = workAdapter.removeItem(id);
                        if (!removed) {
                            loadImages();
                        } else {
                            refreshEmptyState();
                        }
                    }
                } else if (type == 2) {
                    String currentId = CurrentImage.getInstance().getId(false);
                    if (visible && (currentId != null && currentId.equals(id))) {
                        if (isResumed()) {
                            playReturnAnimation();
                            pendingAction = null;
                        } else {
                            pendingAction = () -> runPending();
                        }
                    }
                }
                updateStats();
            }

            private void runPending() {
                playReturnAnimation();
            }

            @Override
            protected void onColorImageSaved(String imgId, MyWorkEntity entity) {
                // The overload without a theme passes null, so onWorkSaved never notifies
                // ThemeManager for it.
                onColorImageSaved(imgId, null, entity);
            }

            // A save updates or inserts the item in place. When the adapter reports no update, the
            // whole list is reloaded; otherwise only the empty state and stats are refreshed. The
            // theme hook runs in both cases.
            @Override
            protected void onColorImageSaved(String imgId, String theme, MyWorkEntity entity) {
                AppLog.info("ColorImgObservable onColorImageSaved start selfFragment2");
                if (workAdapter != null) {
                    boolean updated = workAdapter.upsertItem(imgId, entity);
                    if (!updated) {
                        loadImages();
                    } else {
                        refreshEmptyState();
                        updateStats();
                    }
                }
                SelfFragment.this.onWorkSaved(imgId, theme, entity);
            }
        };
        colorObservable.register();

        updateLoginState();
        loadUserInfo();
        loadImages();
    }

    private void onWorkSaved(String imgId, String theme, MyWorkEntity entity) {
        // Only state 2 counts here, the same state counted as colored in updateStats, and only
        // when the theme is non-empty. The entity must be non-null.
        if (entity.getArtifactState() == 2) {
            if (!TextUtils.isEmpty(theme)) {
                ThemeManager.getInstance().setTheme(theme);
            }
        }
    }

    /**
     * Plays the base fragment's enter animation on the image and card of the current image's
     * holder. It stops silently when the fragment is not shown, nothing is laid out, the last
     * visible position exceeds workAdapter's count, there is no current id, or the id is not in
     * the list.
     */
    private void playReturnAnimation() {
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        if (layoutManager == null || workAdapter == null) {
            return;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (firstPosition == RecyclerView.NO_POSITION || lastPosition == RecyclerView.NO_POSITION) {
            return;
        }
        if (lastPosition > workAdapter.getItemCount()) {
            return;
        }

        String currentId = CurrentImage.getInstance().getId(false);
        if (TextUtils.isEmpty(currentId)) {
            return;
        }

        int pos = workAdapter.findPosition(currentId);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }

        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so an
        // off-screen current item gets no animation.
        WorkItemHolder workHolder = (WorkItemHolder) views.recyclerView.findViewHolderForAdapterPosition(pos);
        if (workHolder == null) {
            return;
        }

        playEnterAnimation(workHolder.image, workHolder.card);
    }

    /**
     * Time of the last accepted click in milliseconds; 0 until the first click.
     */
    private long lastClickTime;

    private void onImgItemClick(int position, MyWorkItem item, ImageView imageView, Object tag) {
        Logger.info("SelfFragment2", "handleImgItemClick id=" + item.id);
        long now = System.currentTimeMillis();
        long totalTime = now - lastClickTime;

        // A click within one second of the last accepted click is dropped and lastClickTime is
        // left unchanged. With an accepted click at t, a click at t+400 is ignored and one at
        // t+1100 passes. A zero or negative gap, as after a clock change, is accepted.
        if (totalTime < 1000 && totalTime > 0) {
            return;
        }

        lastClickTime = now;

        if (isDetached() || getActivity() == null) {
            return;
        }

        PbnAnalyze.MyWorkScreenTracker.clickPic(item.id);
        updateHighestPosition(position);
        // The artwork is opened from a new ImgEntity copied from the work's entity and tagged with
        // fromType 7.
        ImgEntity imgEntity = new ImgEntity();
        imgEntity.setId(item.id);
        imgEntity.setArtifactUrl(item.getEntity().getArtifactUrl());
        imgEntity.setArtifactState(item.getEntity().getArtifactState());
        imgEntity.setQuotes(item.getEntity().getQuotes());
        imgEntity.setLine(item.getEntity().getLine());
        imgEntity.setFromType(7);
        imgEntity.setBgMusic(item.getEntity().getBgMusic());
        // Type 2 maps to colored; type 1 and any other value map to normal.
        int type = item.getEntity().getType();
        if (type == 2) {
            imgEntity.setType("colored");
        } else if (type == 1) {
            imgEntity.setType("normal");
        } else {
            imgEntity.setType("normal");
        }

        // Size type 1 maps to normal and 2 to wallpaper. Any other value throws, so the artwork is
        // not opened.
        int sizeType = item.getEntity().getSizeType();
        if (sizeType == 1) {
            imgEntity.setSizeType("normal");
        } else if (sizeType == 2) {
            imgEntity.setSizeType("wallpaper");
        } else {
            throw new RuntimeException("unknown size type");
        }


        super.openArtworkWithCallback(position, imgEntity, imageView, tag, null);
    }


    /**
     * After the base handling, logs a MY_WORK analytics event for the entity's id with no numeric
     * value.
     */
    @Override
    protected void clearPending(ImgEntity entity) {
        super.clearPending(entity);
        AnalyzeEvents.log(entity.getId(), AnalyzeEvents.EventType.MY_WORK, (Integer) null);
    }

    /**
     * Refreshes the achievement count first. Then, only on the current tab, it either opens an
     * artwork id left under showPrepareDialog or tries the rate-us prompt, never both. Gif holders
     * resume and the theme is reapplied on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAchieve();
        if (isCurrentTab()) {
            String pendingId = StringStore.get("showPrepareDialog");
            if (!TextUtils.isEmpty(pendingId)) {
                // The stored id is removed before opening, so only one resume consumes it.
                StringStore.remove("showPrepareDialog");
                openArtworkById(pendingId);
            } else {
                RateUsManager.tryShow("library_page", handler, this);
            }
        }

        if (workAdapter != null) {
            workAdapter.resumeHolders();
        }

        ThemeManager.getInstance().applyTheme(this, getActivity(), null);
    }

    /**
     * The title refresh is posted to the handler instead of run inline, so it runs after the
     * current message; without a handler nothing is refreshed.
     */
    @Override
    protected void onUserVisible() {
        if (handler != null) {
            handler.post(()->refreshItems());
        }
    }

    private void refreshItems() {
        if (workAdapter != null) {
            workAdapter.refreshTitle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the gifs in bound holders; onResume restarts them.
        if (workAdapter != null) {
            workAdapter.pauseHolders();
        }
    }

    /**
     * Unregisters the two observers created in onViewCreated and nulls them, so a recreated view
     * registers fresh ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        if (userListener != null) {
            userListener.unregister();
            userListener = null;
        }
        if (colorObservable != null) {
            colorObservable.unregister();
            colorObservable = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any load task that is still running.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // The receiver registered in onCreate is unregistered also when the fragment was detached
        // before being destroyed.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }


    /**
     * Does nothing until both the view and the adapter exist and AchieveManager is initialised.
     * Otherwise it pushes the count for AchieveEvent.NONE to the adapter and refreshes its title.
     */
    private void refreshAchieve() {
        if (views == null || workAdapter == null) {
            return;
        }
        if (!AchieveManager.isInitialized()) {
            return;
        }
        int count = AchieveManager.getInstance().getCount(AchieveEventData.AchieveEvent.NONE);
        workAdapter.setAchieveNum(count);
        workAdapter.refreshTitle();
    }

    @Override
    protected void releaseResources() {

    }

    /**
     * A null or empty user id counts as a guest.
     */
    private void updateLoginState() {
        if (!TextUtils.isEmpty(CloudUserHelper.getUserId())) {
            guest = false;
        } else {
            guest = true;
        }
    }

    private void loadUserInfo() {
        loadUserStatus();
    }

    /**
     * The profile is handed to the adapter through setFragment together with this fragment.
     */
    private void bindUserInfo(MyWorksAdapter.UserProfile profile) {
        // Name and avatar are filled only for a signed-in user.
        profile.guest = guest;
        if (!guest) {
            profile.name = CloudUserHelper.getUserName();
            profile.avatarUrl = CloudUserHelper.getUserAvatar();
        }
        workAdapter.setFragment(this, profile);
    }

    /**
     * Builds a profile from the last stored stats, adds the user details and hands it to the
     * adapter; it never recounts the items.
     */
    private void loadUserStatus() {
        MyWorksAdapter.UserProfile profile = new MyWorksAdapter.UserProfile();
        stats.applyTo(profile);
        bindUserInfo(profile);
    }

    /**
     * The list is cleared and the progress layout shown at once, and the empty layout is hidden
     * while loading. Any earlier task is cancelled before the new one starts; refreshEmptyState
     * decides emptiness again in onWorksLoaded.
     */
    private void loadImages() {
        loading = true;
        workAdapter.clearItems();
        workAdapter.notifyDataSetChanged();
        setEmptyVisible(false);
        views.progressLayout.setVisibility(View.VISIBLE);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new MyWorksLoader(result -> onWorksLoaded(result));
        loadTask.execute();
    }

    /**
     * The empty layout follows the adapter's own emptiness check. It runs after in-place removals,
     * after upserts and after full loads.
     */
    private void refreshEmptyState() {
        setEmptyVisible(workAdapter.isListEmpty());
    }


    private void setEmptyVisible(boolean visible) {
        views.emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the progress layout and installs the items with the pinned index. It then refreshes
     * the empty state, achievement count and stats, with the stats last because they read the
     * newly set items.
     */
    private void onWorksLoaded(MyWorksLoader.LoadResult result) {
        views.progressLayout.setVisibility(View.GONE);
        workAdapter.setItems(result.items, result.pinnedIndex);
        workAdapter.notifyDataSetChanged();
        refreshEmptyState();
        refreshAchieve();
        updateStats();
    }


    /**
     * Recounts the items and rebuilds the profile. With no items, the stats are hidden. Otherwise
     * count holds the colored share in thousandths and description reads colored/total. For 3
     * colored out of 8, 1000f*3/8 = 375, so count is 375 and description is 3/8. The values are
     * also kept in stats for loadUserStatus.
     */
    private void updateStats() {
        MyWorksAdapter.UserProfile profile = new MyWorksAdapter.UserProfile();
        List<MyWorkItem> works = workAdapter.getItems();
        if (works == null || works.size() == 0) {
            profile.visibility = View.GONE;
            stats.visibility = profile.visibility;
            bindUserInfo(profile);
        } else {
            profile.visibility = View.VISIBLE;
            int total = works.size();
            int colored = 0;
            for (MyWorkItem work : works) {
                // Only artifact state 2 counts as colored; every other state adds to the total
                // only.
                if (work.getEntity().getArtifactState() == 2) {
                    colored++;
                }
            }
            String desc = colored + "/" + total;
            profile.count = ((int) ((float) 1000 * colored / total));
            profile.description = desc;
            stats.visibility = profile.visibility;
            stats.count = profile.count;
            stats.description = profile.description;
            bindUserInfo(profile);
        }
    }

    /**
     * Gives grid items unequal side margins, alternating which side is wide, and leaves position 0
     * without offsets.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private boolean alternate;

        int wideSpacing;
        int narrowSpacing;

        SpacingDecoration(Context context) {
            wideSpacing = DimenUtil.dp2px(context, 18);
            narrowSpacing = DimenUtil.dp2px(context, 4);
            // In right-to-left layouts, the wide and narrow sides are swapped.
            alternate = LayoutDirectionUtils.isRtlLayout();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildPosition(view);
            if (pos < 1) {
                return;
            }

            // Counting restarts after position 0. In left-to-right layouts, position 1 (index 0)
            // gets 18dp left and 4dp right, and position 2 (index 1) gets 4dp left and 18dp right.
            // The XOR with alternate mirrors this for right-to-left.
            int gridIndex = pos - 1;
            if (((gridIndex & 1) == 0) ^ alternate) {
                outRect.left = wideSpacing;
                outRect.right = narrowSpacing;
            } else {
                outRect.left = narrowSpacing;
                outRect.right = wideSpacing;
            }

            // Every item after position 0 gets a 4dp gap above and below.
            outRect.top = narrowSpacing;
            outRect.bottom = narrowSpacing;
        }
    }


}
