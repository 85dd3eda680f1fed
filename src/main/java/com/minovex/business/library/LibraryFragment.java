/*
 * Runs the library screen: a banner carousel, a tab strip whose pages are category galleries, a
 * floating free-hints badge and several popups. CategoryRepository reports through onSuccess or
 * onFailure, and renderCategories then builds the pages on the main thread or shows a retry view.
 * BannerLoader reports through onLoaded and onUpdated, which replace the locally built default
 * banners. Banner clicks and popup deeplinks both lead to the jump helpers, which switch tabs or
 * open other screens. Visibility comes from two sources, onChanged and onResume/onPause, and both
 * gate analytics sessions, the date watcher and the pending jigsaw popup runnable.
 */
package com.minovex.business.library;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.debug.log.Logger;
import com.google.android.material.appbar.AppBarLayout;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.AnalyzeEvents;
import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ScrollAnalytics;
import com.minovex.business.ads.RewardAd;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.daily.feed.DateChangeWatcher;
import com.minovex.business.daily.vmutitype.DailyPreloadHelper;
import com.minovex.business.freeHint.FreeHintDispatcher;
import com.minovex.business.freeHint.FreeHintListener;
import com.minovex.business.freeHint.FreeHintManager;
import com.minovex.business.freeHint.plan_a.PlanAManager;
import com.minovex.business.helper.ViewHelper;
import com.minovex.business.library.banner.BannerBean;
import com.minovex.business.library.banner.BannerFactory;
import com.minovex.business.library.banner.BannerPagerAdapter;
import com.minovex.business.library.banner.BannerViewHolder;
import com.minovex.business.library.banner.LibraryBanner;
import com.minovex.business.library.banner.LibraryBannerGlideImageLoader;
import com.minovex.business.library.banner.bean.BaseBannerBean;
import com.minovex.business.library.banner.bean.DailyHintsBanner;
import com.minovex.business.library.banner.bean.DynamicBannerBean;
import com.minovex.business.library.banner.bean.GiftBannerBean;
import com.minovex.business.library.banner.bean.LocalBannerBean;
import com.minovex.business.library.bonus.BonusLoader;
import com.minovex.business.library.bonus.LibraryBonusFragment;
import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.business.library.theme.ThemeRedPointLogic;
import com.minovex.business.main.BaseMainFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.packs.JigsawActivity;
import com.minovex.business.pay.PayConfig;
import com.minovex.business.self.mywork.MyWorkItem;
import com.minovex.business.self.mywork.MyWorksLoader;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.share.CountdownFormatter;
import com.minovex.common.share.GooglePlayUtils;
import com.minovex.common.share.Result;
import com.minovex.common.share.SocialUtils;
import com.minovex.data.banner.BannerDataSource;
import com.minovex.data.banner.BannerItem;
import com.minovex.data.banner.BannerLink;
import com.minovex.data.banner.BannerLinkResolver;
import com.minovex.data.banner.BannerLoader;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.local.LocalDataManager;
import com.minovex.data.entity.ImageHolder;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.CategorySplit;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.Prefs;
import com.minovex.log.AppLog;
import com.minovex.ui.dialog.DialogTaskPool;
import com.minovex.ui.dialog.NetworkErrorToast;
import com.minovex.ui.dialog.flexiable.FlexibleDialog;
import com.minovex.ui.dialog.flexiable.FlexiblePopupManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import pl.droidsonroids.gif.GifDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own callback for visibility changes, category and banner loading, popup
 * confirmation and carousel item clicks. Each listener registered in initViews and initBanner is
 * this instance.
 */
public class LibraryFragment extends BaseMainFragment implements
        BooleanCallback,
        BannerLoader.BannerCallback,
        CategoryRepository.CategoryListener,
        FlexibleDialog.OnConfirmListener,
        com.youth.banner.a.a_2<com.youth.banner.loader.a_2> {
    /**
     * Static, so every instance shares it. It is true while an analytics session opened here is
     * running, and it stops onChanged and onResume from opening a second session before onPause or
     * a non-primary onChanged closes it.
     */
    private static boolean analyticsActive;
    /**
     * Created lazily by ensureJigsawPopupController when progress data arrives; its thumbnail load
     * is cancelled and the field is nulled in onDestroyView.
     */
    private JigsawPopupController jigsawPopupController;
    /**
     * Created by showContinueDraw when the last drawn image is found among the user's works; later
     * calls keep the first instance.
     */
    private ContinueDrawController selfWorksHelper;
    /**
     * Hidden together with the pager while loading or while the retry view shows; setupViews and
     * updateBannerVisibility expand it again.
     */
    private AppBarLayout appBar;

    private ViewPager viewPager;
    /**
     * Wraps pagerItems, so renderCategories only edits that list and then notifies;
     * releaseResources nulls this reference.
     */
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Its tab views get the id position + 3000 in createTabView, and updateTabSelection and
     * onPageSelected look tabs up by that id.
     */
    private SmartTabLayout tabLayout;
    // index of the last selected tab, -1 if none
    private int selectedTab = -1;

    //if the tab switch is triggered by user(scrolling viewpager or clicking tab text) or programs
    private boolean userTabSwitch = true;
    /**
     * Runs parallel to the pager pages: entry i is the analytics tag of page i, and "bonus" is
     * inserted at index 3 together with the bonus page.
     */
    private List<String> tabTags;
    /**
     * Runs parallel to the pages as well: entry i is the category id of page i. selectCategory and
     * jumpToCategory turn an id into a page index with it.
     */
    private List<String> categoryIds;

    /**
     * Replaced on each subscribeDataUpdates, which disposes the previous subscription first, so at
     * most one progress subscription is live.
     */
    private Disposable dataDisposable;
    private FragmentPagerItems pagerItems;
    /**
     * Last value given to onChanged; onResume and runPendingRunnable read it.
     */
    private boolean isPrimary;
    private BannerLoader bannerLoader;
    /**
     * Set once categories are shown. While it is true, later onSuccess and onFailure calls are
     * ignored; onDestroyView and an empty render reset it to false.
     */
    private boolean hasCategories;
    private DateChangeWatcher dateWatcher;

    /**
     * Last free-hints state that the listener applied; a repeat of the same state is skipped. It
     * starts at 0.
     */
    int lastFreeHintsState;
    /**
     * Kept so onDestroyView can remove this exact listener from the dispatcher.
     */
    private FreeHintListener freeHintListener;
    /**
     * banner area
     */
    private LibraryBanner banner;
    /**
     * Current banner set. It starts as the defaults from BannerFactory and is swapped for the
     * loaded set in onLoaded and onUpdated. Carousel click positions index into its list.
     */
    private BannerBean bannerProvider;
    /**
     * Guards initBanner so the banner loader is created at most once per view.
     */
    private boolean bannerStarted = false;
    /**
     * Loader of the user's works, started by loadSelfWorks. The previous one is cancelled before a
     * new one starts and again in onDestroy.
     */
    private MyWorksLoader selfWorksTask;
    private CoordinatorLayout rootLayout;
    /**
     * Time of the last accepted openArtwork call, used for the 1500 ms debounce.
     */
    private long lastClickTime;
    private RewardAd rewardAd;
    /**
     * Set after a purchase result so the reward ad is shown on the next onResume, once the
     * purchase screen has closed.
     */
    private boolean rewardPending;
    private DailyConfig dailyConfig;
    private DailyConfig.DailyListener dailyListener;
    private ConstraintLayout freeHintsLayout;
    private FlexiblePopupManager flexiblePopupManager;

    private ImageView freeHintsGif;
    private TextView freeHintsText;
    private int retryCount = 0;
    private boolean retryAnalyzed = false;
    /**
     * Inflated on the first showRetryView(true) and reused afterwards; it is detached when hidden
     * and nulled in onDestroyView.
     */
    private View retryView;
    /**
     * runs only while the fragment is resumed and primary
     */
    private Runnable pendingRunnable;
    /**
     * id of the last drawn image, read once from prefs
     */
    private String lastDrawChangeId;
    /**
     * Unregistered in onDestroy when set.
     */
    @Nullable
    private ThemeRedPointLogic.RedPointObserver themeHelper;
    private View progressBar;
    private boolean inMultiWindow;
    /**
     * Makes startPlanA run on the first onResume of this fragment instance only.
     */
    private boolean freeHintShown;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view to the container itself.
        return inflater.inflate(R.layout.layout_library, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first because it creates the banner, bannerProvider and dailyConfig that
        // the watcher's time callback and later steps rely on.
        initViews(view);
        // The watcher receives dailyChangeRunnable for date rollovers and a time callback that
        // keeps the gift banner's countdown text current.
        dateWatcher = new DateChangeWatcher(this, dailyChangeRunnable, new DateChangeWatcher.TimeListener() {
            @Override
            public void onTime(int hour, int minute, int seconds) {
                updateGiftBanner(hour, minute, seconds);
            }
        });
        // The id is read and then removed from prefs, so the continue-drawing lookup happens once
        // per stored value.
        lastDrawChangeId = Prefs.getString("last_img_draw_change_id", null);
        Prefs.remove("last_img_draw_change_id");
        // The works loader starts only for a non-empty id that ColorRegionHelper.isValidId
        // rejects.
        if (!TextUtils.isEmpty(lastDrawChangeId)
                && !ColorRegionHelper.isValidId(lastDrawChangeId)) {
            loadSelfWorks(lastDrawChangeId);
        }
        flexiblePopupManager = new FlexiblePopupManager(getActivity(), this);
        // The popup-load subscription joins the fragment's disposables and ends with the other
        // subscriptions.
        Disposable disposable = flexiblePopupManager.loadPopups();
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Does nothing when the current provider's GIFT entry is missing or is not a GiftBannerBean.
     * Otherwise it rewrites that bean's countdown text from the watcher's hour, minute and seconds
     * and rebinds it in the carousel.
     */
    private void updateGiftBanner(int hour, int minute, int seconds) {
        LocalBannerBean banner = bannerProvider.getBanner(LocalBannerBean.BannerType.GIFT);
        if (banner instanceof GiftBannerBean) {
            GiftBannerBean giftBannerBean = (GiftBannerBean) banner;
            giftBannerBean.timeText = CountdownFormatter.formatCountdown(hour, minute, seconds).toString();
            this.banner.setData(giftBannerBean);
        }
    }

    @Override
    public void onChanged(boolean isPrimary) {
        Logger.info("LibraryFragment", "onSetPrimary " + isPrimary);
        this.isPrimary = isPrimary;

        if (isPrimary) {
            if (isResumed() && !analyticsActive) {
                PbnAnalyze.Library2.showLibrary();
                AnalyzeEvents.startSession();
                ScrollAnalytics.start();
                DialogTaskPool.getInstance().showPendingDialogs(getContext(), getFragmentManager());
                analyticsActive = true;
            }
            if (hasCategories) {
                runPendingRunnable();
                // The subscription is posted to the next loop of the message queue instead of
                // being made inside this callback.
                handler.post(this::subscribeDataUpdates);
            }

            if (selfWorksHelper != null) {
                selfWorksHelper.setPopupEnabled(true);
                selfWorksHelper.showPopupDefault();
            }
        } else {
            if (analyticsActive) {
                AnalyzeEvents.endSession();
                ScrollAnalytics.stop();
                analyticsActive = false;
            }

            if (jigsawPopupController != null) {
                jigsawPopupController.dismissPopup();
            }
            if (selfWorksHelper != null) {
                selfWorksHelper.dismissPopup();
            }
        }
        if (isPrimary) {
            // The rollover check and the immediate countdown refresh happen before periodic ticks
            // start, so the gift banner is current as soon as the page shows.
            if (dateWatcher != null) {
                dateWatcher.checkDateChanged();
                dateWatcher.notifyTime();
                dateWatcher.start();
            }
        } else {
            if (dateWatcher != null) {
                dateWatcher.stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startAutoPlay();
        }
        if (isPrimary && !analyticsActive) {
            PbnAnalyze.Library2.showLibrary();
            AnalyzeEvents.startSession();
            ScrollAnalytics.start();
            if (flexiblePopupManager != null) {
                flexiblePopupManager.showColoredPopups();
            }
            DialogTaskPool.getInstance().showPendingDialogs(getContext(), getFragmentManager());
            analyticsActive = true;
        }
        // The flag is cleared before showing, so a reward queued by onActivityResult is shown on
        // one resume only.
        if (rewardPending) {
            rewardPending = false;
            if (rewardAd != null) {
                rewardAd.showAd(getActivity());
            }
        }
        if (hasCategories && isPrimary) {
            runPendingRunnable();
            subscribeDataUpdates();
        }
        if (dateWatcher != null) {
            dateWatcher.checkDateChanged();
            dateWatcher.notifyTime();
            dateWatcher.start();
        }
        if (!freeHintShown) {
            freeHintShown = true;
            FreeHintManager.getInstance(getActivity()).startPlanA();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopAutoPlay();
        }

        if (analyticsActive) {
            AnalyzeEvents.endSession();
            ScrollAnalytics.stop();
            analyticsActive = false;
        }
        if (dateWatcher != null) {
            dateWatcher.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerLoader != null) {
            bannerLoader.cancelLoading();
        }
        if (banner != null) {
            banner.destroyBanner();
        }
        bannerStarted = false;
        hasCategories = false;
        FreeHintDispatcher.getInstance().getListeners().remove(freeHintListener);
        if (jigsawPopupController != null) {
            jigsawPopupController.cancelThumbnailLoad();
            jigsawPopupController = null;
        }
        retryView = null;
        if (selfWorksHelper != null) {
            selfWorksHelper.cancelAll();
        }
        CategoryRepository.getInstance().removeListener(this);
        CategoryRepository.getInstance().dispose();
        if (dateWatcher != null) {
            dateWatcher.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setDailyListening(false);
        if (dateWatcher != null) {
            dateWatcher.release();
        }
        if (selfWorksTask != null) {
            selfWorksTask.cancel(true);
        }
        if (themeHelper != null) {
            themeHelper.unregister();
        }
    }

    /**
     * Runs a fresh MyWorksLoader on the thread-pool executor, cancelling any earlier one, and
     * hands its result to selectSelfWork with the same id.
     */
    private void loadSelfWorks(String imgId) {
        if (selfWorksTask != null) {
            selfWorksTask.cancel(true);
        }
        selfWorksTask = new MyWorksLoader(result -> selectSelfWork(imgId, result));
        selfWorksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Searches the loaded works linearly for the id; the first match creates the continue-draw
     * controller and starts its thumbnail. With no match, nothing happens.
     */
    private void selectSelfWork(String imgId, MyWorksLoader.LoadResult result) {
        for (MyWorkItem item : result.items) {
            if (TextUtils.equals(item.id, imgId)) {
                showContinueDraw(item);
                selfWorksHelper.startThumbnailLoad(imgId);
                break;
            }
        }
    }

    @Override
    protected void clearPending(ImgEntity item) {
        super.clearPending(item);
        AnalyzeEvents.logEvent(item.getId(), AnalyzeEvents.EventType.LIBRARY, (Integer) null);
        ProgressEntity progress = new ProgressEntity();
        progress.setTimestamp(System.currentTimeMillis());
        progress.setImageId(item.getId());
        progress.setType(4);
        DataRepository.getInstance().saveProgress(progress).subscribe();
    }

    /**
     * Clears userTabSwitch so that onPageSelected treats this change as programmatic and logs no
     * tab click; onPageSelected sets the flag back to true.
     */
    public void switchTab(int position) {
        if (viewPager != null) {
            userTabSwitch = false;
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * The argument is compared against categoryIds, not tabTags. The matching index selects the
     * page and picks the tag for the selection log. With no match, or before categories load,
     * nothing happens.
     */
    public void selectCategory(String categoryTag, int tabId) {
        if (viewPager != null && categoryIds != null) {
            int i = 0;
            for (String tag : categoryIds) {
                if (tag.equals(categoryTag)) {
                    userTabSwitch = false;
                    AnalyzeEvents.logTabSelected(tabId, tabTags.get(i));
                    viewPager.setCurrentItem(i);
                    break;
                }
                i++;
            }
        }
    }

    private void initViews(View view) {
        appBar = view.findViewById(R.id.appbar);
        rootLayout = view.findViewById(R.id.rootLayout);
        banner = view.findViewById(R.id.bannerLayout);
        progressBar = view.findViewById(R.id.progressBar);
        freeHintsLayout = view.findViewById(R.id.get_free_hints);
        // The badge gets a negative margin of s70 on its trailing side, pushing it past that edge:
        // the left margin in right-to-left layouts, the right margin otherwise.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) freeHintsLayout.getLayoutParams();
        if (App.getInstance().isRtlLayout()) {
            layoutParams.leftMargin = -(int) getResources().getDimension(R.dimen.s70);
        } else {
            layoutParams.rightMargin = -(int) getResources().getDimension(R.dimen.s70);
        }
        freeHintsLayout.setLayoutParams(layoutParams);
        freeHintsText = view.findViewById(R.id.tv_free_hints);
        freeHintsGif = view.findViewById(R.id.iv_gif_free_hints);
        freeHintsGif.setImageDrawable(getResources().getDrawable(R.drawable.img_hint_collect_gif));

        // Starts with an empty page list that renderCategories fills once categories arrive.
        pagerItems = FragmentPagerItems.with(getContext()).create();
        tabTags = new ArrayList<>();
        pagerAdapter = new BannerPagerAdapter(getChildFragmentManager(), pagerItems);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = view.findViewById(R.id.tableLayout);
        ViewHelper.bindDisposables((ViewGroup) view, disposables);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for both user and programmatic changes. It only logs the click analytics
                // when userTabSwitch is still true, then restores the flag for the next change.
                AnalyzeEvents.setUserSwitch(userTabSwitch);
                // hide neterr toast
                NetworkErrorToast.destroy();
                AppLog.flush();
                if (userTabSwitch) {
                    PbnAnalyze.Library2.clickEvent(tabTags.get(position));
                }
                updateTabSelection(position);
                userTabSwitch = true;

                if (CategorySplit.isSplitEnabled()) {
                    // Position 1 is the split tab, whose view id is 1 + 3000; visiting it records
                    // the dismissal and hides its red point.
                    if (position == 1) {
                        CategorySplit.SplitOpenState.markSplitDismissed();
                        LibraryTabLayoutItem splitTab = tabLayout.findViewById(3001);
                        View mRedPoint = splitTab.findViewById(R.id.redpoint);
                        mRedPoint.setVisibility(View.INVISIBLE);
                    }
                }
                if (!ThemeRedPointLogic.isCnChannel) {
                    if (position == -1 && ThemeRedPointLogic.redPointVisible) {
                        Logger.debug("ThemeRedPointLogic", "Library set red point gone");
                        ThemeRedPointLogic.redPointVisible = false;
                        LibraryTabLayoutItem themeTab = tabLayout.findViewById(2999);
                        if (themeTab != null) {
                            themeTab.findViewById(R.id.redpoint_theme).setVisibility(View.GONE);
                        }
                        ThemeRedPointLogic.saveLastUpdate();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Tapping the tab that is already selected re-runs setupViews, which expands the
                // bar and refreshes that page.
                if (position == viewPager.getCurrentItem()) {
                    setupViews();
                }
            }
        });
        FreeHintDispatcher.getInstance().addListener(freeHintListener = new FreeHintListener() {
            @Override
            public void onHintsChanged(int state) {
                if ("cn".equals("gp")) {
                    return;
                }
                // A state that arrives while the fragment is not resumed, or while its activity is
                // going away, is dropped without updating lastFreeHintsState, so the same state
                // will be applied when it comes again.
                if (isAdded() && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && isResumed()) {
                    {
                        if (lastFreeHintsState != state) {
                            lastFreeHintsState = state;
                            // Any state other than STATE_DONE makes the badge visible.
                            if (PlanAManager.STATE_DONE != state) {
                                PbnAnalyze.LibraryDailyHintTracker.showDailyHintsBanner();
                                freeHintsLayout.setVisibility(View.VISIBLE);
                                Logger.error("mGetFreeHints", state);
                            }
                            // State 1 shows the static drawable with its text. STATE_AVAILABLE
                            // plays the GIF and shows the free-hints text. STATE_COLLECTED shows
                            // the congratulation text. State 6 plays the GIF and slides the badge
                            // out. State 3 and STATE_DONE slide it back in. Other states change
                            // nothing.
                            switch (state) {
                                case 1:
                                    freeHintsGif.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_hint_collect_gif));
                                    freeHintsText.setVisibility(View.VISIBLE);
                                    break;
                                case PlanAManager.STATE_AVAILABLE:
                                    GifDrawable gifDrawable = null;
                                    try {
                                        gifDrawable = new GifDrawable(getActivity().getResources(), R.drawable.img_hint_collect_gif);
                                        freeHintsGif.setImageDrawable(gifDrawable);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (PlanAManager.STATE_AVAILABLE == state) {
                                        freeHintsText.setVisibility(View.VISIBLE);
                                        freeHintsText.setText(R.string.pbn_main_banner_btn_free_hints);
                                    } else {
                                        animateFreeHints(true, freeHintsLayout);
                                    }
                                    break;
                                case 3:
                                    freeHintsGif.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_hint_collect_gif));
                                    animateFreeHints(false, freeHintsLayout);
                                    break;
                                case PlanAManager.STATE_COLLECTED:
                                    freeHintsGif.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_hint_collect_gif));
                                    if (PlanAManager.STATE_COLLECTED == state) {
                                        freeHintsText.setVisibility(View.VISIBLE);
                                        freeHintsText.setText(R.string.pbn_main_banner_btn_congratas);
                                    } else {
                                        animateFreeHints(false, freeHintsLayout);
                                    }
                                    break;
                                case 6:
                                    GifDrawable gifDrawable2 = null;
                                    try {
                                        gifDrawable2 = new GifDrawable(getActivity().getResources(), R.drawable.img_hint_collect_gif);
                                        freeHintsGif.setImageDrawable(gifDrawable2);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (PlanAManager.STATE_AVAILABLE == state) {
                                        freeHintsText.setVisibility(View.VISIBLE);
                                        freeHintsText.setText(R.string.pbn_main_banner_btn_free_hints);
                                    } else {
                                        animateFreeHints(true, freeHintsLayout);
                                    }

                                    break;
                                case PlanAManager.STATE_DONE:
                                    freeHintsGif.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_hint_collect_gif));
                                    animateFreeHints(false, freeHintsLayout);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onHintsConsumed(int freeHints) {
                updateDailyHintBanner(freeHints);
            }
        });
        freeHintsLayout.setOnClickListener(this::onFreeHintsClick);
        // The screen starts in its loading state; renderCategories replaces it with the pager or
        // the retry view.
        viewPager.setVisibility(View.INVISIBLE);
        appBar.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The listener is registered before the load, so a result delivered even during
        // loadCategories reaches onSuccess or onFailure. A retry passes its own flag as the second
        // argument.
        CategoryRepository.getInstance().addListener(this);
        CategoryRepository.getInstance().loadCategories(3, false);

        // Default local banners are built first, so onLoaded has something to show when loading
        // returns no data.
        bannerProvider = BannerFactory.buildDefaultBanners();
        updateBannerVisibility();
        dailyConfig = new DailyConfig();
        // Registers refreshGiftBanner with the new DailyConfig.
        setDailyListening(true);
    }

    private void onFreeHintsClick(View view) {
        PbnAnalyze.LibraryDailyHintTracker.clickDailyHintsBanner();
        FreeHintManager.getInstance(getActivity()).openPlanAActivity();
    }

    /**
     * With slideOut true, the view moves horizontally by s79 over 500 ms, negative in
     * left-to-right layouts and positive in right-to-left. With false, it animates back to a
     * translation of 0.
     */
    private void animateFreeHints(boolean slideOut, View view) {
        if (slideOut) {
            float dx = - getResources().getDimension(R.dimen.s79);
            if (App.getInstance().isRtlLayout()) {
                dx = getResources().getDimension(R.dimen.s79);
            }
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", dx);
            animatorX.setDuration(500);
            animatorX.start();
        } else {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", 0f);
            animatorX.setDuration(500);
            animatorX.start();
        }
    }

    /**
     * Asks the page fragment at the position to rebuild its views; the instanceof test also covers
     * a page that has not been created.
     */
    private void refreshTabFragment(int position) {
        FragmentPagerItemAdapter pagerAdapter = (FragmentPagerItemAdapter) viewPager.getAdapter();
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getPage(position);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setupViews();
            }
        }
    }

    /**
     * Runs only in AB variant "b" (default "a"). If the DAILYHINTS_B entry exists, its
     * selectedIndex becomes the hint count and the carousel rebinds only on a change. Example:
     * selectedIndex 1 and hints 2 sets 2 and rebinds; a second call with 2 does nothing.
     */
    private void updateDailyHintBanner(int hints) {
        if ("b".equals(ABTestManager.getInstance().getString("getdailyhints", "a"))) {
            LocalBannerBean banner = bannerProvider.getBanner(LocalBannerBean.BannerType.DAILYHINTS_B);
            if (banner != null) {
                DailyHintsBanner hintsBanner = (DailyHintsBanner) banner;
                if (hintsBanner.selectedIndex != hints) {
                    hintsBanner.selectedIndex = hints;
                    this.banner.setData(hintsBanner);
                }
            }
        }
    }

    /**
     * Tab views carry the id position + 3000. Example: selectedTab 0 and selected 2 marks view
     * 3002 as selected, unmarks view 3000, and stores 2. When selectedTab is -1, no tab has been
     * marked yet.
     */
    private void updateTabSelection(int selected) {
        LibraryTabLayoutItem item = tabLayout.findViewById(selected + 3000);
        if (item != null) {
            item.setSelected(true);
        }
        if (selectedTab != -1) {
            LibraryTabLayoutItem previousItem = tabLayout.findViewById(this.selectedTab + 3000);
            if (previousItem != null) {
                previousItem.setSelected(false);
            }
        }
        selectedTab = selected;
    }

    /**
     * On API 24 and above, multi-window mode hides the banner and never starts its loader;
     * otherwise the loader starts, the banner shows and the bar expands. Below API 24, the loader
     * always starts and visibility is left as it is.
     */
    private void updateBannerVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            inMultiWindow = activity.isInMultiWindowMode();
            if (inMultiWindow) {
                banner.setVisibility(View.GONE);
            } else {
                initBanner();
                banner.setVisibility(View.VISIBLE);
                //change to expaned as default
                appBar.setExpanded(true, true);
            }
        } else {
            inMultiWindow = false;
            initBanner();
        }
    }

    private void subscribeDataUpdates() {
        if (dataDisposable != null) {
            dataDisposable.dispose();
        }
        // Each emission is handled on the main thread.
        dataDisposable = LocalDataManager.getInstance()
                .observeProgress()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> onDataEvent(result))
                .subscribe();
    }

    /**
     * Result.NONE and an empty progress list are both ignored.
     */
    private void onDataEvent(Result result) throws Exception {
        if (result != Result.NONE) {
            List<ImageHolder> items = LocalDataManager.getInstance().getProgressList();
            if (!items.isEmpty()) {
                onDataListUpdated(items);
            }
        }
    }

    /**
     * The controller hands back a runnable through setPendingRunnable, which runs it only when the
     * fragment is resumed and primary.
     */
    private void onDataListUpdated(List<ImageHolder> items) {
        ensureJigsawPopupController();
        jigsawPopupController.loadThumbnail(items, this::setPendingRunnable);
    }

    /**
     * A newer runnable replaces one that has not run yet, so only the latest popup is ever shown.
     */
    private void setPendingRunnable(Runnable run) {
        pendingRunnable = run;
        runPendingRunnable();
    }

    /**
     * The runnable is cleared after it runs, so it runs once; while it is blocked, it stays for
     * the next onResume or primary onChanged.
     */
    private void runPendingRunnable() {
        if (pendingRunnable == null) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        if (!isPrimary) {
            return;
        }
        pendingRunnable.run();
        pendingRunnable = null;
    }

    /**
     * Creates the controller at most once and skips creation while no activity is attached.
     */
    private void ensureJigsawPopupController() {
        if (jigsawPopupController != null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        jigsawPopupController = new JigsawPopupController(activity, rootLayout, handler, this::openJigsaw);
    }

    private void openJigsaw() {
        if (getContext() != null) {
            JigsawActivity.launch(getContext());
        }
    }

    /**
     * The first call wins. The popup starts enabled or disabled according to the current
     * isPrimary, and onChanged toggles it afterwards.
     */
    private void showContinueDraw(MyWorkItem item) {
        if (selfWorksHelper != null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        selfWorksHelper = new ContinueDrawController(activity, rootLayout, handler, item, new ContinueDrawController.PopupHost() {
        });
        selfWorksHelper.setPopupEnabled(isPrimary);
    }

    /**
     * creates the banner loader once per view and starts loading it on the next loop
     */
    private void initBanner() {
        if (bannerStarted) {
            return;
        }

        bannerStarted = true;
        bannerLoader = new BannerLoader(getActivity(), handler);
        // The delay of 0 still queues the load behind the current message, so loading begins only
        // after onViewCreated has returned.
        handler.postDelayed(this::bindBannerLoader, 0);
    }

    private void bindBannerLoader() {
        bannerLoader.load(this);
    }

    /**
     * Does nothing once the fragment is detached or has no activity.
     */
    private void showRetryView(boolean show) {
        Logger.debug("LibraryFragment", "showRetryView " + show);
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (show) {
            if (retryView == null) {
                retryView = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, rootLayout, false);
            }
            // The view is attached, centered and wired only when it has no parent, so repeated
            // show calls do not add it twice.
            if (retryView.getParent() == null) {
                CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.topMargin = 0;
                rootLayout.addView(retryView, layoutParams);
                TextView tip = retryView.findViewById(R.id.tv_retry_tips);
                applyAppTypeface(tip);
                retryView.findViewById(R.id.btn_try_again).setOnClickListener(this::onRetryClick);
            }
            appBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
        } else {
            // Hiding removes the view from the layout but keeps the instance for the next show.
            if (retryView != null && retryView.getParent() != null) {
                rootLayout.removeView(retryView);
            }
            appBar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    private void onRetryClick(View v) {
        performRetry();
    }

    private void performRetry() {
        // retryCount is at least 1 after the increment, so retry analytics start on the first
        // retry, and retryAnalyzed keeps them from starting again.
        retryCount++;
        Logger.debug("LibraryFragment", "performRetry");
        if (!retryAnalyzed && retryCount >= 1) {
            ListRequestAnalyze.startRetryAnalyze();
            retryAnalyzed = true;
        }
        showRetryView(false);
        showLoading(true);
        boolean isRetry = ListRequestAnalyze.isRetryRequest();
        if (isRetry) {
            ListRequestAnalyze.retryRequest = true;
        }
        // Pending repository work is disposed before the reload, so the old request cannot deliver
        // after the new one starts.
        CategoryRepository.getInstance().dispose();
        CategoryRepository.getInstance().loadCategories(3, isRetry);
    }

    private void showLoading(boolean show) {
        if (show) {
            viewPager.setVisibility(View.GONE);
            appBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            appBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the main thread. A null or empty list clears hasCategories and shows the retry view.
     * Otherwise the page, tag and id lists are rebuilt together, in the same order.
     */
    private void renderCategories(List<CategoryEntity> entities) {
        showLoading(false);
        if (entities == null || entities.isEmpty()) {
            hasCategories = false;
            showLoading(false);
            showRetryView(true);
            return;
        }
        // no doubt this is main thread
        hasCategories = true;
        showLoading(false);
        showRetryView(false);
        pagerItems.clear();
        tabTags.clear();
        if (categoryIds == null) {
            categoryIds = new ArrayList<>();
        } else {
            categoryIds.clear();
        }

        int i = 0;
        for (CategoryEntity entity : entities) {
            // Hidden categories are skipped, so "index" counts only visible pages. Example: A, B
            // (hidden), C, D gives pages A=0, C=1, D=2.
            if (entity.isHidden()) {
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", entity);
            bundle.putInt("index", i);
            pagerItems.add(FragmentPagerItem
                    .of(entity
                            .getName(), LibraryGalleryFragment.class, bundle));
            tabTags.add(entity.getTag());
            categoryIds.add(entity.getId());
            i++;
        }

        // With at least three visible pages, the bonus page is inserted at position 3 in all three
        // lists. Later pages shift right by one while their bundled "index" keeps its value; with
        // five visible pages, the fifth has index 4 but sits at position 5.
        if (3 <= pagerItems.size()) {
            String title = getResources().getString(R.string.pbn_title_cate_bonus);
            pagerItems.add(3, FragmentPagerItem
                    .of(title, LibraryBonusFragment.class));
            tabTags.add(3, "bonus");
            categoryIds.add(3, "bonus");
        }

        final String themeTitle = getResources().getString(R.string.pbn_theme_title);
        // splitTabIndex stays -1 unless split is enabled and should show, and no position matches
        // -1, so no red point appears then.
        int splitTabIndex = -1;
        if (CategorySplit.isSplitEnabled()) {
            boolean showSplit = CategorySplit.SplitOpenState.shouldShowSplit();
            if (showSplit) {
                splitTabIndex = 1;
            }
        }
        "gp".equals("cn");
        final int finalSplitTabIndex = splitTabIndex;
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                // Each tab gets the id position + 3000 that updateTabSelection and onPageSelected
                // rely on. The tab whose title equals the theme title gets the flower icon.
                LibraryTabLayoutItem tabItem = (LibraryTabLayoutItem) LayoutInflater.from(getContext()).inflate(R.layout.item_indicator_view, null);
                tabItem.setId(position + 3000);
                CharSequence title = adapter.getPageTitle(position);
                tabItem.setText(title);
                if (themeTitle.equals(title)) {
                    tabItem.setDrawableLeft(R.drawable.icon_flower);
                }
                if (position == finalSplitTabIndex) {
                    View mRedPoint = tabItem.findViewById(R.id.redpoint);
                    mRedPoint.setVisibility(View.VISIBLE);
                }
                return tabItem;
            }
        });

        // The adapter is notified before setViewPager, so the tab strip is built from the rebuilt
        // page list.
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setViewPager(viewPager);
        // hasBonusTab posts a switch to the bonus page when a bonus exists, and selectInitialTab
        // runs only when none does. If every category was hidden, tab 0 is marked directly.
        if (pagerItems.size() > 0) {
            if (!hasBonusTab()) {
                selectInitialTab();
            }
        } else {
            updateTabSelection(0);
        }
        //预加载数据
        if (DailyPreloadHelper.INSTANCE.getPreloadData() == null && !DailyPreloadHelper.INSTANCE.isLoading()) {
            DailyPreloadHelper.INSTANCE.preloadData();
        }
    }

    /**
     * Adding is skipped when a listener is already held; removing unregisters it from dailyConfig.
     */
    private void setDailyListening(boolean listening) {
        if (listening) {
            if (dailyListener == null) {
                dailyListener = this::refreshGiftBanner;
                dailyConfig.addListener(dailyListener);
            }
        } else {
            if (dailyListener != null) {
                dailyConfig.removeListener(dailyListener);
            }
        }
    }

    /**
     * Rebinds the provider's GIFT entry whenever the daily config reports a change.
     */
    private void refreshGiftBanner(boolean supported) {
        if (bannerProvider != null) {
            banner.setData(bannerProvider.getBanner(LocalBannerBean.BannerType.GIFT));
        }
    }

    /**
     * When BonusLoader finds a "bonus" entry, this also posts a switch to position 3, where
     * renderCategories inserts the bonus page.
     */
    private boolean hasBonusTab() {
        if (BonusLoader
                .getInstance()
                .findBonus("bonus") != null) {
            handler.post(this::selectBonusTab);
            return true;
        }
        return false;
    }

    private void selectBonusTab() {
        switchTab(3);
    }

    /**
     * Acts only when split is enabled: mode 0 marks the first tab, and any other mode is used as
     * the page position to switch to on the next loop. With split disabled, no tab is marked here.
     */
    private void selectInitialTab() {
        if (CategorySplit.isSplitEnabled()) {
            int mode = CategorySplit.getSplitMode();
            if (mode == 0) {
                updateTabSelection(0);
            } else {
                handler.post(() -> scrollToTabDelayed(mode));
            }
        }
    }

    private void scrollToTabDelayed(int position) {
        switchTab(position);
    }

    /**
     * Initialized with the instance, so it is already set when onViewCreated passes it to the date
     * watcher.
     */
    private Runnable dailyChangeRunnable = this::onDailyChange;

    private void onDailyChange() {
        Log.i("cml", "processDailyChange");
    }

    /**
     * Ignored once categories are shown. A null or empty result does nothing here and leaves the
     * loading state in place. Work off the main thread is posted to the handler.
     */
    @Override
    public void onSuccess(List<CategoryEntity> categories, Throwable throwable) {
        if (hasCategories) {
            return;
        }
        // hasCategories is set before a posted render, so a second callback arriving in between is
        // ignored.
        if (categories != null && !categories.isEmpty()) {
            hasCategories = true;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                renderCategories(categories);
            } else {
                handler.post(() -> renderCategoriesOnMain(categories));
            }
        }
    }

    private void renderCategoriesOnMain(List categories) {
        renderCategories(categories);
    }

    /**
     * Also renders the list it receives, which is usually empty, so the retry view appears.
     * Nothing happens after detach or once categories are shown.
     */
    @Override
    public void onFailure(List<CategoryEntity> categories, Throwable t) {
        if (hasCategories) {
            return;
        }
        if (isDetached()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            renderCategories(categories);
        } else {
            handler.post(() -> renderCategoriesOnMainAsync(categories));
        }
    }

    private void renderCategoriesOnMainAsync(List categories) {
        renderCategories(categories);
    }

    /**
     * Returns early for a finishing or destroyed activity. Local banners are tested in order:
     * Facebook, daily, daily hints, purchase, and the first match acts and returns. A local banner
     * that matches none, such as the gift banner, does nothing. Dynamic banners log their picture
     * and follow their link.
     */
    public void onBannerClick(Activity activity, int position, BaseBannerBean bean, BannerViewHolder vh) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (bean instanceof LocalBannerBean) {
            LocalBannerBean actualBean = (LocalBannerBean) bean;
            if ("gp".equals("cn")
                    && actualBean.bannerType == LocalBannerBean.BannerType.TIKTOK) {
                PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.Tiktok);
                App.getInstance().getTiktokManager().launch(getActivity());
                return;
            }
            if (actualBean.isFacebook()) {
                PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.Facebook);
                SocialUtils.openFacebook(activity);
                return;
            }

            if (actualBean.isDaily()) {
                PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.Daily);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity == null) {
                    return;
                }
                // The main activity gets the value 1, then a local "slide_to_top" broadcast is
                // sent.
                mainActivity.onSystemUiVisibilityChanged(1);
                Intent intent = new Intent();
                intent.setAction("slide_to_top");
                LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);
                return;
            }

            if (actualBean.isDailyHints()) {
                PbnAnalyze.LibraryDailyHintTracker.showBanner(position + 1);
                if (actualBean.bannerType.equals(LocalBannerBean.BannerType.DAILYHINTS_B)) {
                    PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.DailyHint_STATIC);
                } else {
                    PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.DailyHint_RANDOM);
                }
                FreeHintManager.getInstance(getActivity()).openPlanAActivity();
                return;
            }

            if (actualBean.isPurchase()) {
                // Request code 273 is the one onActivityResult checks to queue the reward ad.
                ViewHelper.startPurchase(this, 273);
                PbnAnalyze.Library2.clickBanner(PbnAnalyze.Library2.LocalBanner.PURCHASE);
                return;
            }

        } else if (bean instanceof DynamicBannerBean) {
            DynamicBannerBean dynamicBean = (DynamicBannerBean) bean;
            PbnAnalyze.Library2.clickBannerPic(dynamicBean.item.getPic());
            handleBannerLink(vh, dynamicBean.item);
        }
    }

    /**
     * Each link type has one action, and any type not listed is ignored. Home only logs.
     */
    private void handleBannerLink(BannerViewHolder vh, BannerItem bannerItem) {
        BannerLink link = bannerItem.getLink();
        BannerLink.Type type = link.type;
        if (type.equals(BannerLink.Type.Category)) {
            jumpToCategory(link.value);
            return;
        }

        if (type.equals(BannerLink.Type.Home)) {
            jumpToHome();
            return;
        }

        if (type.equals(BannerLink.Type.ImageDetail)) {
            jumpToImageDetail(link.value, bannerItem.getJson());
            return;
        }

        if (type.equals(BannerLink.Type.MyWorks)) {
            jumpToWorks();
            return;
        }

        if (type.equals(BannerLink.Type.ThirdUrl)) {
            jumpToThirdUrl(link.value);
            return;
        }

        if (type.equals(BannerLink.Type.Daily)) {
            jumpToDaily(link);
            return;
        }

        if (BannerLink.Type.PURCHASE == type) {
            ViewHelper.startPurchase(this, 273);
            return;
        }
    }

    @Override
    public void onConfirm(String deeplink) {
        if (TextUtils.isEmpty(deeplink)) {
            return;
        }
        Uri uri = Uri.parse(deeplink);
        if (!"pbn".equals(uri.getScheme())) {
            return;
        }
        String host = uri.getAuthority();
        if (host == null) {
            return;
        }
        switch (host.toLowerCase()) {
            case "detail": {
                String id = uri.getQueryParameter("id");
                Activity activity = getActivity();
                if (activity != null) {
                    // The interstitial flow runs first; its callback then launches the color page
                    // with request code 100.
                    InterstitialFlowManager.getInstance().launchColorPage(activity, id,
                            (shouldOpen) -> openDetail(activity, id, shouldOpen));
                }
                break;
            }
            case "category":
                String categoryId = uri.getQueryParameter("category_id");
                jumpToCategory(categoryId);
                break;
            case "daily":
                try {
                    // The daily branch re-resolves the full deeplink into a BannerLink; if
                    // resolving fails, the error is printed and nothing opens.
                    BannerLink link = BannerLinkResolver.resolve(deeplink);
                    jumpToDaily(link);
                } catch (BannerLinkResolver.BannerLinkResolveException e) {
                    e.printStackTrace();
                }
                break;
            case "purchase":
                ViewHelper.startPurchase(this, 273);
                break;
            case "mywork":
                jumpToWorks();
                break;
            case "home":
                jumpToHome();
                break;
            case "external_url":
                String url = uri.getQueryParameter("url");
                GooglePlayUtils.openUrl(getContext(), url);
                break;
            default:
                break;
        }
    }

    private static void openDetail(Activity activity, String id, boolean shouldOpen) {
        ColorDrawActivity.launch(activity, id, 100);
    }

    /**
     * Null, empty or unknown ids are ignored. Example: categoryIds [a, b, c] and "b" gives index
     * 1, and the switch is posted to the next loop.
     */
    private void jumpToCategory(String categoryId) {
        int i;
        // find the tab position of the category id
        Logger.debug("LibraryFragment", "urlBannerJumpCategory " + categoryId);
        if (categoryId == null || categoryId.equals("")) {
            return;
        }

        if (categoryIds == null || categoryIds.isEmpty()) {
            return;
        }

        for (i = 0; i < categoryIds.size(); i++) {
            if (categoryIds.get(i).equals(categoryId)) {
                break;
            }
        }
        if (i >= categoryIds.size()) {
            i = -1;
        }

        if (i == -1) {
            return;
        }

        final int position = i;
        handler.post(() -> scrollToTab(position));
    }

    private void scrollToTab(int tabId) {
        switchTab(tabId);
    }

    private void jumpToHome() {
        Logger.debug("LibraryFragment", "urlBannerJumpHome");
    }

    /**
     * The image is rebuilt from the banner's JSON; if parsing throws, nothing opens. The artwork
     * opens at position 0 with no source view and the entity's PNG.
     */
    private void jumpToImageDetail(String imageId, String json) {
        Logger.debug("LibraryFragment", "urlBannerJumpImgDetail " + imageId);
        ImgEntity item = null;
        try {
            item = GsonUtil.fromJson(json, ImgEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        openArtwork(0, item, null, item.getPng());
    }

    /**
     * The switch to the works screen is posted to the next loop and passes 2 to the main activity.
     */
    private void jumpToWorks() {
        Logger.debug("LibraryFragment", "urlBannerJumpWorks");
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            handler.post(() -> openWorksTab(activity));
        }
    }

    private static void openWorksTab(MainActivity activity) {
        activity.onSystemUiVisibilityChanged(2);
    }

    private void jumpToDaily(BannerLink link) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            BannerLinkHandler.handleBannerLink(mainActivity, handler, link);
        }
    }

    private void jumpToThirdUrl(String url) {
        Logger.debug("LibraryFragment", "urlBannerJumpThirdUrl " + url);
        GooglePlayUtils.openUrl(getActivity(), url);
    }

    @Override
    protected void openArtwork(int position, ImgEntity item, ImageView v, Object pngPath) {
        long now = System.currentTimeMillis();
        if ((now - lastClickTime) < 1500) {
            return;
        }
        lastClickTime = now;
        super.openArtwork(position, item, v, pngPath);
    }

    @Override
    public void setupViews() {
        appBar.setExpanded(true, true);
        refreshTabFragment(viewPager.getCurrentItem());
    }

    @Override
    protected void releaseResources() {
        pagerAdapter = null;
    }

    @Override
    public void onLoaded(@Nullable BannerDataSource dataSource) {
        if (dataSource == null || dataSource.isEmpty()) {
            banner.setupBanner(bannerProvider, new LibraryBannerGlideImageLoader(this), this);
        } else {
            BannerBean bannerBean = BannerFactory.buildBanners(dataSource);
            banner.updateBanner(bannerBean, new LibraryBannerGlideImageLoader(this), this);
            bannerProvider = bannerBean;
        }
    }

    @Override
    public void onUpdated(@NonNull BannerDataSource dataSource) {
        if (dataSource.isEmpty()) {
            return;
        }

        BannerBean bannerBean = BannerFactory.buildBanners(dataSource);
        banner.updateBanner(bannerBean, new LibraryBannerGlideImageLoader(this), this);
        bannerProvider = bannerBean;
    }

    @Override
    public void a(com.youth.banner.loader.a_2 vh, int position) {
        if (getActivity() == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        BaseBannerBean bean = bannerProvider.getBanners().get(position);
        if (bean != null) {
            onBannerClick(activity, position, bean, (BannerViewHolder) vh);
        }
    }

    /**
     * Reports the shared flag to other screens.
     */
    public static boolean isAnalyticsActive() {
        return analyticsActive;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 273) {
            if (resultCode == 14) {
                if (PayConfig.isPurchased()) {
                    if (rewardAd == null) {
                        showRewardAd();
                    }
                    rewardPending = true;
                }
            }
        }
    }

    /**
     * Creates the ad and registers its listener; it is shown only when onResume sees
     * rewardPending.
     */
    private void showRewardAd() {
        rewardAd = new RewardAd("reward01");
        rewardAd.registerListener();
    }
}
