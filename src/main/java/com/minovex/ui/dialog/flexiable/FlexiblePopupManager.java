/*
 * Fetches server-defined popups for the device's country, drops those whose links the banner
 * filter rejects, and decides which to show. loadPopups stores the result in entity. Start-count
 * rules (days since first create, launch count) are then checked, followed by colored-count rules
 * (total and today finished works); showColoredPopups can be called again later against the stored
 * entity. Each rule has its own id, used as a Prefs flag so a popup FlexibleDialog has already
 * displayed is skipped. A qualifying popup first preloads its image and then queues a
 * FlexibleDialog task in DialogTaskPool.
 */
package com.minovex.ui.dialog.flexiable;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minovex.business.library.LibraryFragment;
import com.minovex.common.share.ImageLoader;
import com.minovex.data.banner.BannerLinkFilter;
import com.minovex.data.banner.BannerLinkResolver;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.Prefs;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.RxTransformers;
import com.minovex.ui.dialog.DialogTaskPool;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

public class FlexiblePopupManager {
    /**
     * startTime and endTime bound the range given to countFinishedBetween for today_colored rules:
     * startOfDay of the construction time and of that time plus one day. They are fixed at
     * construction, so a manager kept past that day still counts the original day.
     */
    private long startTime;
    private long endTime;

    public FlexiblePopupManager(FragmentActivity activity, FlexibleDialog.OnConfirmListener listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;

        long curTime = System.currentTimeMillis();
        startTime = com.minovex.library.base.TimeUtils.startOfDay(curTime);
        endTime = com.minovex.library.base.TimeUtils.startOfDay(curTime + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Weak, so a pending network or image load does not keep the activity alive; each use checks
     * for null.
     */
    private WeakReference<FragmentActivity> activityRef;
    private FlexibleDialog.OnConfirmListener listener;
    private FlexibleEntity entity;

    public Disposable loadPopups() {

        // Requests popups for the device's country code; the returned Disposable lets the caller
        // cancel the request.
        return ApiService.service
                .getPopup(Locale.getDefault().getCountry())
                .compose(RxTransformers.unwrapData())
                .map(FlexiblePopupManager::filterBannedPopups)
                .subscribe(this::onEntityLoaded, FlexiblePopupManager::handleError);
    }

    /**
     * Mutates the entity's list in place and returns the same object. Removal goes through the
     * iterator because removing from the list during iteration would throw
     * ConcurrentModificationException. A popup whose link cannot be resolved is kept.
     */
    private static FlexibleEntity filterBannedPopups(FlexibleEntity entity) throws Exception {
        if (!BannerLinkFilter.enabled) {
            return entity;
        }
        List<FlexibleEntity.PopupBean> list = entity.popupList;
        if (list == null) {
            return entity;
        }

        Iterator<FlexibleEntity.PopupBean> it = list.iterator();
        while (it.hasNext()) {
            FlexibleEntity.PopupBean next = it.next();
            try {
                if (BannerLinkFilter.isUnsupportedDailyLink(BannerLinkResolver.resolve(next.link))) {
                    it.remove();
                }
            } catch (BannerLinkResolver.BannerLinkResolveException e) {
                e.printStackTrace();
            }
        }


        return entity;
    }

    private static void handleError(Throwable throwable) throws Exception {
        // load failures are ignored
    }

    private void onEntityLoaded(FlexibleEntity entity) throws Exception {
        this.entity = entity;
        showStartCountPopups();
        showColoredPopups();
    }

    private void showStartCountPopups() {
        if (entity == null || entity.popupList == null) {
            return;
        }
        // -1 means not yet read. The user stats are fetched at most once per call, and only when
        // some popup has a days rule.
        int daysSinceFirstCreate = -1;
        int launchTimes = -1;


        for (FlexibleEntity.PopupBean popupBean : entity.popupList) {
            FlexibleEntity.StartCountsBean startCountsBean = popupBean.start_counts;
            if (startCountsBean == null || startCountsBean.days == null) {
                // A popup without a days rule is skipped even if it has a times rule.
                continue;
            }
            if (daysSinceFirstCreate < 0) {
                daysSinceFirstCreate = UserDateManager.daysSinceFirstCreate();
            }
            if (launchTimes < 0) {
                launchTimes = UserDateManager.getUserLaunchTimes();
            }

            // check days
            boolean condition = !isShown(startCountsBean.id)
                    && compareCount(startCountsBean.days.operator,
                    startCountsBean.days.numbers,
                    daysSinceFirstCreate);

            // check times
            if (condition && startCountsBean.times != null) {
                // times is optional; when present, both rules must hold. Example: days ">" 3 with
                // daysSinceFirstCreate 5 and times "<" 10 with launchTimes 4 shows the popup,
                // while launchTimes 12 would not.
                condition = compareCount(startCountsBean.times.operator,
                        startCountsBean.times.numbers,
                        launchTimes);
            }

            if (condition) {
                showPopup(startCountsBean.id, popupBean.img, popupBean.link, listener);
            }
        }
    }

    public void showColoredPopups() {
        if (entity == null || entity.popupList == null) {
            return;
        }

        int totalColored = -1;
        int todayColored = -1;

        // One popup can carry both a total and a today rule, each with its own id, so it may be
        // queued twice under different ids.
        for (FlexibleEntity.PopupBean popupBean : entity.popupList) {
            FlexibleEntity.OperationWithIdBean beanTotal = popupBean.total_colored;
            // check total colored count
            if (beanTotal != null && !isShown(beanTotal.id)) {
                if (totalColored < 0) {
                    // Database counts are read lazily, once per call, and only for a rule whose id
                    // is not yet shown.
                    totalColored = DataRepository.getInstance().getDatabase().myWorkDao().countFinished();
                }
                if (compareCount(beanTotal.operator, beanTotal.numbers, totalColored)) {
                    showPopup(beanTotal.id, popupBean.img, popupBean.link, listener);
                }
            }

            FlexibleEntity.OperationWithIdBean beanToday = popupBean.today_colored;
            // check today's colored count
            if (beanToday != null && !isShown(beanToday.id)) {
                if (todayColored < 0) {
                    todayColored = DataRepository.getInstance().getDatabase().myWorkDao().countFinishedBetween(startTime, endTime);
                }
                if (compareCount(beanToday.operator, beanToday.numbers, todayColored)) {
                    showPopup(beanToday.id, popupBean.img, popupBean.link, listener);
                }
            }
        }
    }

    /**
     * Only ">", "=" and "<" are supported, with count on the left; a null, empty or any other
     * operator yields false. Example: (">", 3, 5) is true and ("=", 3, 5) is false.
     */
    private boolean compareCount(String operator, int number, int count) {
        if (TextUtils.isEmpty(operator)) {
            return false;
        }
        switch (operator) {
            case ">":
                return count > number;
            case "=":
                return count == number;
            case "<":
                return count < number;
            default:
                return false;
        }
    }

    private boolean isShown(String id) {
        // Unset ids read as false; FlexibleDialog writes true for its popupId when it is
        // displayed.
        return Prefs.getBoolean(id, false);
    }


    private void showPopup(String id,
                           String image,
                           String link,
                           FlexibleDialog.OnConfirmListener listener) {
        // Without an id the shown flag could never be set, and without an image there is nothing
        // to display.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(image)) {
            return;
        }
        FragmentActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // The image is preloaded so the dialog is queued only once the image is ready; if loading
        // fails, nothing is queued.
        ImageLoader.preload(activity, image, new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // Read again because the activity may have been destroyed while the image loaded.
                FragmentActivity activity = activityRef.get();
                if (activity != null) {


                    DialogTaskPool.Task task =
                            (context, fragmentManager) -> showDialog(id, image, link, listener, context, fragmentManager);

                    // When LibraryFragment.isAnalyticsActive() is true, the task goes straight
                    // into the pool at LOW priority with this activity's fragment manager;
                    // otherwise it is held as a pending task.
                    if (LibraryFragment.isAnalyticsActive()) {
                        DialogTaskPool.getInstance().addTask(task,
                                DialogTaskPool.Priority.LOW,
                                null,
                                activity.getSupportFragmentManager());
                    } else {
                        DialogTaskPool.getInstance().addPendingTask(task);
                    }
                }
                // Returning true tells Glide this listener handled the result, so the target is
                // not also notified.
                return true;
            }

            private void showDialog(String id,
                                    String image,
                                    String link,
                                    FlexibleDialog.OnConfirmListener listener,
                                    Context context,
                                    FragmentManager fragmentManager) {
                // Checked again when the task runs because several tasks for the same id can be
                // queued, for example when showColoredPopups runs again before the first dialog
                // appears. The first one displayed sets the flag, and the rest return here.
                if (isShown(id)) {
                    return;
                }
                // The image goes in as imageUrl and the id as popupId, matching how FlexibleDialog
                // loads its image and sets its shown flag.
                FlexibleDialog dialog = new FlexibleDialog(image,
                        id,
                        link,
                        listener);
                dialog.show(fragmentManager, "flexible_dlg");

            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {

                // false lets Glide handle the failure as usual; no dialog task is created.
                return false;
            }
        });
    }


}
