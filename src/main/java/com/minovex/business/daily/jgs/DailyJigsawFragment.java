/*
 * Hosts a scrolling list of jigsaw packs and keeps it current while the user colors pieces. Rows
 * come either from a bean list passed in the arguments or page by page from JigsawPackLoader, and
 * a new page is requested when the last row is fully visible. Artifact, unlock and user observers
 * each turn an image id into a row through adapter.findLocation, update that piece in memory and
 * rebind one row. A piece tap starts ColorDrawLauncher with a callback that puts jigsaw state into
 * the outgoing intent; a frame tap opens JigsawFinalActivity once every piece is ready. Observers
 * and the loader are set up in onViewCreated and released in onDestroyView.
 */
package com.minovex.business.daily.jgs;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ScrollAnalytics;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.daily.vmutitype.util.DailyArtifactHelper;
import com.minovex.business.daily.vmutitype.util.DailyScrollHelper;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.EmptyLaunchCallback;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.observer.UnlockListener;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.data.repository.DataRepository;

import java.util.List;

public class DailyJigsawFragment extends BaseFragment implements DailyJigsawAdapter.OnItemActionListener {

    /**
     * Saved row index from the "posi" argument, or -1 when there is none; only values above 0
     * start a scroll.
     */
    private int startPosition;
    private String topic;
    private String name;
    private String pack;
    private PaintPackViews paintPackViews;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private SmoothScrollLayoutManager layoutManager;
    private DailyJigsawAdapter adapter;
    private JigsawPackLoader packLoader;
    /**
     * Preloaded beans from the "data" argument; populateData consumes them once and then sets this
     * to null, so later reloads go to the loader.
     */
    private List<BusinessJgsBean> beans;
    private boolean loadingMoreShown;
    private View loadingView;
    private ColorDrawLauncher launcher;
    private UserStateListener userListener;
    private UnlockListener unlockListener;
    private ColorImgObservable imageObserver;
    private Handler handler;
    private boolean fromLink;
    /**
     * Image id whose hint could not play while paused; onResume plays it, and only the latest id
     * is kept.
     */
    private String pendingArtifactId;
    /**
     * One-shot flag that makes the layout manager center the next smooth scroll instead of doing
     * the default scroll.
     */
    private boolean scrollToPending;
    /**
     * Highest row position seen through scrolling or opening, and it never goes down; it feeds
     * analytics through getLogPosition.
     */
    private int lastPosition = -1;

    public static DailyJigsawFragment newInstance(Bundle args) {
        DailyJigsawFragment fragment = new DailyJigsawFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        Bundle args = getArguments();
        // Without arguments the topic stays null, which finishes the activity just below.
        if (args == null) {
            startPosition = -1;
            beans = null;
            topic = null;
            name = null;
        } else {
            startPosition = args.getInt("posi", -1);
            beans = args.getParcelableArrayList("data");
            topic = args.getString("topic", null);
            pack = args.getString("pack", null);
            name = args.getString("name", "");
            fromLink = args.getBoolean("fromLink", false);
        }

        // The pack loader needs a topic, so a screen with none closes itself; the fragment can
        // still reach onViewCreated before the activity is gone.
        if (topic == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        paintPackViews = new PaintPackViews();
        return paintPackViews.createView(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        launcher = new ColorDrawLauncher();
        // The content adapter is wrapped in a header/footer adapter, so positions in the
        // RecyclerView are offset by the header count.
        adapter = new DailyJigsawAdapter(DailyJigsawAdapter.STYLE_LIST);
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        adapter.setOnItemActionListener(this);

        layoutManager = new SmoothScrollLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        paintPackViews.packList.setLayoutManager(layoutManager);
        paintPackViews.packList.setAdapter(headerAdapter);
        // With no item animator, single-row rebinds from the observers do not play change
        // animations.
        paintPackViews.packList.setItemAnimator(null);

        paintPackViews.titleView.setText(name);

        paintPackViews.backButton.setOnClickListener(this::onBackClicked);

        loadingView = LoadingViewFactory.create(getActivity());

        packLoader = new JigsawPackLoader(topic, new JigsawPackLoader.LoadCallback() {
            @Override
            public void onResult(List<BusinessJgsBean> items, String title, boolean hasMore) {
                onPackLoaded(hasMore, items, title);
            }
        });

        paintPackViews.packList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Returns -1 when no row is fully visible; it also moves lastPosition forward
                // before any loading check.
                int lastVisiblePosi = layoutManager.findLastCompletelyVisibleItemPosition();
                updateLastPosition(lastVisiblePosi);
                if (packLoader.isLoading()) {
                    return;
                }

                if (packLoader.isNoMoreData()) {
                    return;
                }

                int itemCount = layoutManager.getItemCount();
                // Counts include headers and footer: with 10 rows, a last fully visible position
                // of 9 gives 10 >= 10, so a page is requested.
                if (lastVisiblePosi + 1 >= itemCount) {
                    // Posting moves the footer insertion and the page request out of the scroll
                    // callback and into the next main-thread message.
                    handler.post(this::loadMore);
                }
            }

            private void loadMore() {
                DailyJigsawFragment.this.loadMore();
            }
        });

        imageObserver = new ColorImgObservable(getContext()) {
            @Override
            protected void onArtifactChanged(final String imgId, final MyWorkEntity work) {
                // Posting to the list means the piece update and rebind run on the main thread in
                // a later pass.
                paintPackViews.packList.post(new Runnable() {
                    @Override
                    public void run() {
                        updateArtifact(imgId, work);
                    }
                });
            }

            @Override
            protected void onStateChanged(final String imgId, int state, String message) {
                // Only state 3 resets a piece; every other state is ignored here.
                if (state == 3) {
                    paintPackViews.packList.post(new Runnable() {
                        @Override
                        public void run() {
                            resetArtifact(imgId);
                        }
                    });
                }
            }
        };

        unlockListener = new UnlockListener(getContext()) {
            private void unlockItem(String imgId) {
                markUnlocked(imgId);
            }

            @Override
            protected void onUnlocked(String id) {
                // The unlock is applied through the handler, so onDestroyView removing its
                // callbacks also drops unlocks still waiting.
                handler.post(() -> unlockItem(id));
            }
        };

        userListener = new UserStateListener(getActivity()) {
            @Override
            protected void onUserChanged() {
                refreshAdapter();
            }

            @Override
            protected void onUserInfo(String data) {
                refreshAdapter();
            }

            @Override
            protected void onDataReload() {
                // Rows are cleared and reloaded; because beans is already null after the first
                // fill, populateData fetches page 0 again.
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                populateData();
            }
        };
        userListener.register();

        DailyScrollHelper.bindScrollBackground(paintPackViews.packList, paintPackViews.titleBar);

        imageObserver.register();
        unlockListener.register();
        populateData();
    }

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    private void refreshAdapter() {
        if (adapter != null) {
            // Recomputes each proxy's artifact data from the current user and then rebinds every
            // row.
            DailyArtifactHelper.updateProxyArtifacts(adapter.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The id is cleared before the call, so a failed hint is not retried on the next resume.
        if (pendingArtifactId != null) {
            String artifactId = pendingArtifactId;
            pendingArtifactId = null;
            playHintAnimation(artifactId, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            // Drops posted load-more, scroll and unlock runnables so none of them touch views
            // after they are destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        if (imageObserver != null) {
            imageObserver.unregister();
        }

        if (unlockListener != null) {
            unlockListener.unregister();
        }

        if (userListener != null) {
            userListener.unregister();
        }

        if (packLoader != null) {
            packLoader.dispose();
        }

        if (launcher != null) {
            launcher.cancelPending();
        }
    }

    private void populateData() {
        if (beans != null) {
            // The loader's base index starts after the preloaded rows, so fetched pages continue
            // their numbering.
            packLoader.setBaseIndex(beans.size());
            adapter.addItems(beans);
            adapter.notifyDataSetChanged();
            beans = null;

            // Position 0 already shows at the top, so only positive saved positions scroll.
            if (startPosition > 0) {
                scheduleScrollToSaved();
            }
        } else {
            packLoader.setBaseIndex(0);
            paintPackViews.progressBar.setVisibility(View.VISIBLE);
            packLoader.loadPage(0);
        }
    }

    private void scheduleScrollToSaved() {
        if (getContext() == null) {
            return;
        }
        // The 30 ms delay gives the list time to lay out the rows that were just added before
        // scrolling.
        handler.postDelayed(this::scrollToSaved, 30);
    }

    private void scrollToSaved() {
        if (paintPackViews.packList.getLayoutManager() != null) {
            // Set just before the call so SmoothScrollLayoutManager centers this scroll only; a
            // saved index of 5 targets list position 6.
            scrollToPending = true;
            paintPackViews.packList.smoothScrollToPosition(startPosition + 1);
        }
    }

    @Override
    public void setupViews() {

    }

    private void markUnlocked(String imgId) {
        // A null location means the id belongs to no loaded bean, or its slot is beyond the four
        // on screen.
        DailyJigsawAdapter.ItemLocation location = adapter.findLocation(imgId);
        if (location == null) {
            return;
        }

        ImgEntityAccessProxy proxy = location.bean.pieces[location.pieceIndex];
        // An unlock record stamped with the current time is attached only to the in-memory proxy,
        // and then that row is rebound.
        UnlockRecordEntity entity = new UnlockRecordEntity();
        entity.setId(proxy.getId());
        entity.setUnlockTime(System.currentTimeMillis());
        proxy.setUnlockRecordEntity(entity);

        adapter.notifyItemChanged(location.adapterPosition, null);
    }

    private void updateArtifact(String imgId, MyWorkEntity work) {
        DailyJigsawAdapter.ItemLocation location = adapter.findLocation(imgId);
        if (location == null) {
            return;
        }

        ImgEntity entity = location.bean.pieces[location.pieceIndex];
        // State and progress from the saved work are copied onto the piece so the rebind shows
        // them.
        entity.setArtifactState(work.getState());
        entity.setProgress(work.getProgress());

        adapter.notifyItemChanged(location.adapterPosition, null);
        // For state 2 the hint plays now if the fragment is resumed, otherwise it waits in
        // pendingArtifactId for onResume.
        if (work.getState() == 2) {
            if (isResumed()) {
                playHintAnimation(imgId, false);
            } else {
                pendingArtifactId = imgId;
            }
        }
    }

    private void resetArtifact(String imgId) {
        DailyJigsawAdapter.ItemLocation location = adapter.findLocation(imgId);
        if (location == null) {
            return;
        }

        ImgEntity entity = location.bean.pieces[location.pieceIndex];
        // State 0 and progress -1 return the piece to its unworked appearance on the next bind.
        entity.setArtifactState(0);
        entity.setProgress(-1);

        adapter.notifyItemChanged(location.adapterPosition, null);
    }

    private void loadMore() {
        setLoadingVisible(true);
        // Requests the page after the last one the loader reports, and shows the footer spinner
        // until onPackLoaded.
        packLoader.loadPage(packLoader.getLastPage() + 1);
    }

    protected void setLoadingVisible(boolean loadingMoreShown) {
        if(getActivity() == null){
            return;
        }
        // The flag stops repeated show or hide calls, and the parent check below stops the same
        // view being added as a footer twice.
        if (loadingMoreShown == this.loadingMoreShown) {
            return;
        }
        this.loadingMoreShown = loadingMoreShown;

        if (loadingMoreShown) {
            if (loadingView.getParent() != null) {
                return;
            }
            headerAdapter.addFooterView(loadingView);
        } else {
            headerAdapter.removeFooterView(loadingView);
        }
    }

    /**
     * success receives the loader's hasMore flag; when it is false the page's items are not added,
     * and a link launch still on page 0 closes the screen.
     */
    private void onPackLoaded(boolean success, List<BusinessJgsBean> beans, String title) {
        setLoadingVisible(false);

        if (!success) {
            if (fromLink && packLoader.getLastPage() == 0) {
                finishWithResult();
            }
            return;
        }

        // A link launch whose first page is empty closes the activity with result 3 instead of
        // showing an empty list.
        if (fromLink && packLoader.getLastPage() == 0 && beans.isEmpty()) {
            finishWithResult();
            return;
        }

        // The loaded title is used only when the arguments gave no name.
        if (fromLink && TextUtils.isEmpty(paintPackViews.titleView.getText())) {
            paintPackViews.titleView.setText(title);
        }

        paintPackViews.progressBar.setVisibility(View.GONE);

        // Rows are appended after the current count: with 10 rows and 5 new beans, positions 10 to
        // 14 are inserted.
        int start = adapter.getItemCount();
        int count = beans.size();
        adapter.addItems(beans);
        adapter.notifyItemRangeInserted(start, count);
    }

    private void finishWithResult() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(3);
            activity.finish();
        }
    }

    @Override
    public void onPieceClicked(final DailyJgsViewHolder holder, BusinessJgsBean bean, int index) {
        holder.getAdapterPosition();

        final ImgEntityAccessProxy piece = bean.pieces[index];

        final ImageView imageView = holder.itemViews.itemViews[index].image;

        // The holder's tag for this slot is passed to the launcher along with the piece's image
        // view.
        Object token = holder.getTag(index);

        // The final lambda marks the piece's proxy unlocked in memory; JigsawStateCallback adds
        // the jigsaw state to the intent the launcher prepares.
        launcher.launch(getActivity(),
                piece.getId(),
                piece.getArtifactUrl(),
                piece.accessible(),
                piece.getTypeInt(),
                piece.getBgMusic(),
                piece.getSizeTypeInt(),
                piece.isGradient(),
                8,
                piece.getQuotes(),
                piece.getBg_title(),
                piece.getBg_description(),
                token,
                imageView,
                new JigsawStateCallback(bean, index),
                () -> markProxyUnlocked(piece));
    }

    private static void markProxyUnlocked(ImgEntityAccessProxy proxy) {
        UnlockRecordEntity entity = new UnlockRecordEntity();
        entity.setId(proxy.getId());
        entity.setUnlockTime(System.currentTimeMillis());
        proxy.setUnlockRecordEntity(entity);
    }

    @Override
    public void onItemOpened(DailyJgsViewHolder holder, BusinessJgsBean bean) {
        // The frame does nothing until every piece is ready; then the first four pieces are copied
        // into the array that JigsawFinalActivity.start receives.
        if (!bean.allPiecesReady()) {
            return;
        }

        ImgEntity[] pieces = new ImgEntity[4];
        for (int i = 0; i < 4; i++) {
            pieces[i] = bean.pieces[i];
        }

        JigsawFinalActivity.start(getActivity(), bean.packId, -1, pieces);
        PbnAnalyze.CategoryScreenTracker.clickJigsawComplete(bean.packId);

        // Opening a pack also counts toward the deepest position reached, which is used for
        // analytics.
        updateLastPosition(holder.getAdapterPosition());
    }

    private void playHintAnimation(String imgId, boolean allPieces) {
        if (getContext() == null || isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (layoutManager == null) {
            return;
        }

        // Either value is -1 when no rows are laid out, and then there is nothing to animate.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (firstVisible == -1 || lastVisible == -1) {
            return;
        }

        if (lastVisible > adapter.getItemCount()) {
            return;
        }

        // The piece comes from the id that CurrentImage reports, which is looked up in this
        // adapter's rows.
        String artifactId = CurrentImage.getInstance().getImageId(true);
        if (TextUtils.isEmpty(artifactId)) {
            return;
        }

        DailyJigsawAdapter.ItemLocation location = adapter.findLocation(artifactId);
        if (location == null) {
            return;
        }

        int headerCount = headerAdapter.getHeaderViewsCount();
        // The inner adapter's position is shifted by the header count: row 3 with one header is
        // list position 4.
        int finalCount = location.adapterPosition + headerCount;

        DailyJgsViewHolder holder = ((DailyJgsViewHolder) paintPackViews.packList.findViewHolderForAdapterPosition(finalCount));

        if (holder == null) {
            return;
        }

        FrameLayout target;
        long duration;
        // A finished pack animates its whole frame for 700 ms; otherwise only the one piece card
        // animates, for 500 ms.
        if (holder.getBean().allPiecesReady()) {
            target = holder.itemViews.frameRoot;
            duration = 700;
        } else {
            target = holder.itemViews.itemViews[location.pieceIndex].card;
            duration = 500;
        }

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(CurrentImage.createHintAnimators(getContext(), target, duration));
        set.start();

        // Clearing the current image id after the hint starts means the same hint does not play
        // again.
        CurrentImage.getInstance().setImageId("");
    }

    private void logEvent(String id, String from) {
        // Scroll depth is logged on every launch, even when the id is empty and nothing else is
        // recorded.
        int lastPosiStorge = getLogPosition();
        ScrollAnalytics.logScrollPosition(lastPosiStorge);

        if (!TextUtils.isEmpty(id)) {
            ProgressEntity entity = new ProgressEntity();
            entity.setTime(System.currentTimeMillis());
            entity.setId(id);
            entity.setType(10);
            entity.setData(id);
            // A progress record of type 10 holding the image id is saved in the background, and
            // its result is ignored.
            DataRepository.getInstance().saveProgress(entity).subscribe();
            AnalyzeEvents.logClick(id, AnalyzeEvents.EventType.of(from), lastPosiStorge);
        }
    }

    protected int getLogPosition() {
        // lastPosition 5 gives 4, while -1 or 0 gives 0.
        return lastPosition >= 1 ? lastPosition - 1 : 0;
    }

    private void updateLastPosition(int next) {
        if (next > lastPosition) {
            lastPosition = next;
        }
    }

    /**
     * Created for each piece tap; it keeps the bean and slot so the launched screen receives every
     * piece of the pack and which one was chosen.
     */
    public class JigsawStateCallback extends EmptyLaunchCallback {

        BusinessJgsBean bean;
        int index;

        JigsawStateCallback(BusinessJgsBean bean, int index) {
            this.bean = bean;
            this.index = index;
        }

        @Override
        public void onIntentPrepared(Intent intent, String imgId) {
            JigsawStateEnvelope env = new JigsawStateEnvelope();
            env.imgProxies = bean.pieces;
            env.jigsawId = bean.packId;
            env.selectedIndex = index;
            intent.putExtra("jigsaw_state", env);
            PbnAnalyze.CategoryScreenTracker.clickJigsawPic(env.jigsawId);
            logEvent(imgId, bean.packId);
        }

        @Override
        public void onPreviewIntentPrepared(Intent intent, String imgId) {
            JigsawStateEnvelope env = new JigsawStateEnvelope();
            env.imgProxies = bean.pieces;
            env.jigsawId = bean.packId;
            env.selectedIndex = index;
            intent.putExtra("jgs", env);
        }

        @Override
        public void onError(String errorCode) {

        }
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) -
                    (viewStart + (viewEnd - viewStart) / 2);
        }
    }

    private class SmoothScrollLayoutManager extends LinearLayoutManager {

        public SmoothScrollLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // The flag is cleared before scrolling, so only the scroll started by scrollToSaved is
            // centered and all later smooth scrolls use the default behavior.
            if (scrollToPending) {
                scrollToPending = false;
                CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            } else {
                super.smoothScrollToPosition(recyclerView, state, position);
            }
        }
    }
}
