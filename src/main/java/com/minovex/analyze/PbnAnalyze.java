/*
 * Buffers and forwards the app's analytics. Callers build an event from key/value pairs; send
 * truncates the name and copies the params. runWhenInitialized then either delivers the event at
 * once or parks the delivery in pending until initialize connects the FirebaseAnalytics instance.
 * One lock guards pending, service and the initialized switch together, so every task is either
 * queued before the drain or run after it, and none is lost. The upload switch is pushed to the
 * service whenever either of them changes. The nested trackers only choose event names and
 * parameters, and all of them end in action or event.
 */
package com.minovex.analyze;

import android.content.Context;
import android.os.Bundle;

import com.debug.log.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovex.business.self.login.TLoginException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics front. Every event of the app goes through {@link #send(String, Bundle)},
 * the one sink, which hands it to the analytics service (Firebase Analytics).
 * <p>
 * App sets the switches first (debug mode, upload from the stored "gdpr" flag) and then calls
 * {@link #initialize(Context)}. Events and runnables that arrive before initialize are queued and
 * run, in order, once it has happened. While upload is off the service keeps collection disabled,
 * so nothing leaves the device.
 * <p>
 * Each nested tracker stands for one screen, dialog or flow: its event name is fixed and the
 * method called becomes the "action" parameter, with the values the caller passes as further
 * parameters. Some trackers are also reached through an instance field (for example
 * {@link #dailyScreenTracker}); those fields are the same trackers.
 */
public final class PbnAnalyze {

    private static final String TAG = "PbnAnalyze";

    /** Firebase takes at most 40 characters per event name and 100 per string value. */
    private static final int MAX_NAME = 40;
    private static final int MAX_VALUE = 100;

    /**
     * Guards pending, service and the flag writes together; the getters still read the volatile
     * flags without it.
     */
    private static final Object lock = new Object();
    /**
     * Tasks waiting for initialize, in arrival order; the first initialize empties it under the
     * lock, and until then everything sent is kept in memory.
     */
    private static final List<Runnable> pending = new ArrayList<>();

    private static volatile boolean debugMode;
    private static volatile boolean uploadEnabled;
    private static volatile boolean initialized;
    /**
     * Written only inside initialize under the lock; read without the lock by tasks that only run
     * once initialize has set it.
     */
    private static FirebaseAnalytics service;

    private PbnAnalyze() {
    }

    /**
     * Only switches the Logger.debug lines on or off; events are sent either way.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Turns upload on or off. It may be called before or after initialize; the service gets the
     * value as soon as it exists.
     */
    public static void setUploadEnabled(boolean enabled) {
        FirebaseAnalytics target;
        synchronized (lock) {
            uploadEnabled = enabled;
            // service is read under the lock but called after the lock is released. If initialize
            // has not run yet, target is null, and initialize applies uploadEnabled itself.
            target = service;
        }
        if (target != null) {
            target.setAnalyticsCollectionEnabled(enabled);
        }
        if (debugMode) {
            Logger.debug(TAG, "upload", enabled);
        }
    }

    public static boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Connects the analytics service with the upload switch as it stands, then runs everything
     * queued so far. A second call only re-applies the upload switch.
     */
    public static void initialize(Context context) {
        List<Runnable> queued;
        synchronized (lock) {
            if (service == null) {
                // The application context keeps the service from holding an activity; the instance
                // is created once and reused by later calls.
                service = FirebaseAnalytics.getInstance(context.getApplicationContext());
            }
            // Applied on every call and before the queue runs, so queued events are already
            // subject to the switch as it stands.
            service.setAnalyticsCollectionEnabled(uploadEnabled);
            if (initialized) {
                return;
            }
            initialized = true;
            // Copied and cleared under the lock, then run after the lock is released. A queued
            // task that sends more events finds initialized already true and runs them directly.
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : queued) {
            // runSafely keeps one failing task from stopping the rest of the queue.
            runSafely(r);
        }
    }

    /**
     * Runs r now when analytics is initialized; otherwise keeps it until initialize.
     */
    public static void runWhenInitialized(Runnable r) {
        if (r == null) {
            return;
        }
        synchronized (lock) {
            // Checked under the same lock that initialize drains with: a task either lands in
            // pending before the drain or finds initialized true and runs here.
            if (!initialized) {
                pending.add(r);
                return;
            }
        }
        // Runs on the caller's thread, outside the lock.
        runSafely(r);
    }

    private static void runSafely(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            Logger.e(TAG, "analytics task failed", e);
        }
    }

    /**
     * Sets a user property on the service (AdManager.sendUserProperty passes the ad SDK's
     * properties here).
     */
    public static void logEvent(String key, String value) {
        // A null key is dropped before anything is queued; the value, null included, is passed on
        // unchanged.
        if (key == null) {
            return;
        }
        runWhenInitialized(() -> {
            // Read when the task runs, which is always after initialize has set service.
            FirebaseAnalytics target = service;
            if (debugMode) {
                Logger.debug(TAG, "user property", key, value);
            }
            target.setUserProperty(key, value);
        });
    }

    /**
     * The sink: hands one event to the analytics service, after initialize.
     */
    public static void send(String event, Bundle params) {
        // Null or empty names are dropped before anything is copied or queued.
        if (event == null || event.isEmpty()) {
            return;
        }
        // Example: a 45-character name keeps its first 40 characters; a name of 40 or fewer passes
        // unchanged.
        final String name = event.length() > MAX_NAME ? event.substring(0, MAX_NAME) : event;
        // Copying at call time lets the caller reuse or change its Bundle after send returns
        // without touching the queued event; a null Bundle becomes an empty one.
        final Bundle copy = params == null ? new Bundle() : new Bundle(params);
        runWhenInitialized(() -> {
            if (debugMode) {
                Logger.debug(TAG, name, copy);
            }
            // Values are not clipped here; only Bundles built by params have their text limited to
            // 100 characters.
            service.logEvent(name, copy);
        });
    }

    /**
     * Builds the params from key/value pairs and sends the event. Null values are left out;
     * numbers go in as long or double, everything else as text.
     */
    static void event(String event, Object... keyValues) {
        // Every tracker ends here or in action, so all of them share the null skipping, number
        // typing and clipping of params.
        send(event, params(keyValues));
    }

    /** An event whose first parameter is the action. */
    static void action(String event, String action, Object... keyValues) {
        Bundle b = params(keyValues);
        // Put after params, so an "action" key among keyValues is replaced by the action argument.
        b.putString("action", action);
        send(event, b);
    }

    static Bundle params(Object... keyValues) {
        Bundle b = new Bundle();
        // Pairs are read two at a time and an odd trailing key has no value, so it is skipped:
        // ("a", 1, "b") yields only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // String.valueOf turns a null key into the text "null" rather than failing.
            String key = String.valueOf(keyValues[i]);
            Object value = keyValues[i + 1];
            // This is how optional parameters disappear throughout the trackers: passing null
            // leaves the key out of the Bundle.
            if (value == null) {
                continue;
            }
            // All whole-number boxes go in as long, so an int count of 3 is stored as 3L and a
            // byte as a long too.
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                b.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                b.putDouble(key, ((Number) value).doubleValue());
            } else {
                b.putString(key, clip(String.valueOf(value)));
            }
        }
        return b;
    }

    static String clip(String value) {
        // Example: a 130-character value keeps its first 100 characters; a value of exactly 100 is
        // unchanged.
        return value.length() > MAX_VALUE ? value.substring(0, MAX_VALUE) : value;
    }

    // ---------------------------------------------------------------------------------------
    // Trackers reached through instance fields

    public static final ActivityNoteTracker activityNoteTracker = new ActivityNoteTracker();
    /**
     * The trackers' methods are all static, so a call through one of these fields runs the same
     * code as a call through the class; the instances hold no state.
     */
    public static final PackActivityTracker packActivityTracker = new PackActivityTracker();
    public static final CategoryScreenTracker categoryScreenTracker = new CategoryScreenTracker();
    public static final RecoveryTracker recoveryTracker = new RecoveryTracker();
    public static final RewardedPicAdTracker rewardedPicAdTracker = new RewardedPicAdTracker();
    public static final RewardedAdTracker rewardedAdTracker = new RewardedAdTracker();
    public static final ColoringScreenTracker coloringScreenTracker = new ColoringScreenTracker();
    public static final ColoringPageMenuTracker coloringPageMenuTracker = new ColoringPageMenuTracker();
    public static final ExitInterstitialTracker exitInterstitial = new ExitInterstitialTracker();
    public static final FinishColoringTracker finishColoringTracker = new FinishColoringTracker();
    public static final LongTapGuideTracker longTapGuideTracker = new LongTapGuideTracker();
    public static final VideoTracker videoTracker = new VideoTracker();
    public static final DailyScreenTracker dailyScreenTracker = new DailyScreenTracker();
    public static final JigsawGuideTracker jigsawGuide = new JigsawGuideTracker();
    public static final NewDailyTracker newDailyTracker = new NewDailyTracker();
    /** The "continue drawing" window for an unfinished picture. */
    public static final UnfinishedWinTracker cd = new UnfinishedWinTracker();
    public static final DailyHintsGiftTracker dailyHintsGiftTracker = new DailyHintsGiftTracker();
    public static final Pur1ScreenTracker pur1ScreenTracker = new Pur1ScreenTracker();
    public static final Pur1Tracker pur1Tracker = new Pur1Tracker();
    public static final GetHintsTracker getHintsTracker = new GetHintsTracker();
    public static final CleanCacheTracker cleanCacheTracker = new CleanCacheTracker();

    // ---------------------------------------------------------------------------------------
    // A/B test and performance

    public static final class AbTestLoadTracker {
        /**
         * One event for all four load stages, which the "action" parameter tells apart.
         */
        private static final String EVENT = "abtest_load";

        public static void requestPrepare() {
            action(EVENT, "prepare");
        }

        public static void requestStart() {
            action(EVENT, "start");
        }

        public static void requestError() {
            action(EVENT, "error");
        }

        public static void requestSuccess(long durationMs) {
            // duration_ms is stored as a long.
            action(EVENT, "success", "duration_ms", durationMs);
        }
    }

    public static final class AbTestPerfTimings {
        /** -1 stands for a failed request. */
        public static void reportBiRequest(long durationMs) {
            event("perf_abtest_request", "duration_ms", durationMs);
        }
    }

    public static final class AbTestStatus {
        public static void report(String status) {
            // A null status leaves the "status" parameter out, but the event is still sent.
            event("abtest_status", "status", status);
        }
    }

    public static final class AbTestTracker {
        /** The values go out as they are: each bundle is one event of at most 25 params. */
        public static void reportAbTest(Bundle values) {
            // Bypasses params, so the values keep their Bundle types and are not clipped; send
            // still copies the Bundle and truncates the name.
            send("abtest_values", values);
        }
    }

    public static final class PerfTimings {
        /**
         * One event for every timing; "name" tells them apart, for example name=app_launch with
         * its duration_ms.
         */
        private static final String EVENT = "perf_timing";

        public static void reportRewardFirstRequest(long durationMs) {
            event(EVENT, "name", "reward_first_request", "duration_ms", durationMs);
        }

        public static void reportPicListFirstRequest(long durationMs) {
            event(EVENT, "name", "pic_list_first_request", "duration_ms", durationMs);
        }

        public static void reportPicListRequest(long durationMs) {
            event(EVENT, "name", "pic_list_request", "duration_ms", durationMs);
        }

        public static void reportAppLaunch(long durationMs) {
            event(EVENT, "name", "app_launch", "duration_ms", durationMs);
        }
    }

    public static final class LoadingTracker {
        /** Takes the moment the launch started and reports the time until now. */
        public static void reportLoadingDuration(long launchTime) {
            // Zero or a negative value means no launch time was recorded, and nothing is sent.
            if (launchTime <= 0) {
                return;
            }
            // A wall-clock difference, so launchTime must also come from System.currentTimeMillis.
            // Example: launched at 1000000 and called at 1002500 sends 2500.
            event("perf_loading", "duration_ms", System.currentTimeMillis() - launchTime);
        }
    }

    public static final class ColorInitFailTracker {
        public static void reportInitFailure(String picId, int errorCode) {
            // The int errorCode is stored as a long.
            event("color_init_fail", "pic_id", picId, "error_code", errorCode);
        }
    }

    public static final class PicLibLoadTracker {
        /** A thumbnail that failed to load; reason is "gif", an error message or null. */
        public static void reportLoadPic(String picId, String reason) {
            // A null reason becomes "unknown", so the parameter is always present; longer messages
            // are clipped to 100 characters.
            event("pic_load_fail", "pic_id", picId, "reason", reason == null ? "unknown" : reason);
        }
    }

    public static final class RecoveryTracker {
        public static void recoverThumb(boolean success) {
            // The boolean goes in as the text "true" or "false", not as a number.
            event("recover_thumb", "success", success);
        }
    }

    public static final class VideoTracker {
        /**
         * One event for all outcomes; only "result" differs.
         */
        private static final String EVENT = "video_export";

        public static void reportSuccess() {
            event(EVENT, "result", "success");
        }

        public static void reportFail() {
            event(EVENT, "result", "fail");
        }

        public static void reportCancel() {
            event(EVENT, "result", "cancel");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Main screens

    public static final class HomeScreenTracker {
        /**
         * Each screen tracker fixes its event name here, and the action strings of its methods are
         * what the data records; changing one splits the history.
         */
        private static final String EVENT = "scr_home";

        public static void showHome() {
            action(EVENT, "show");
        }

        public static void clickLib() {
            action(EVENT, "click_library");
        }

        public static void clickDaily() {
            action(EVENT, "click_daily");
        }

        public static void clickMyWork() {
            action(EVENT, "click_mywork");
        }
    }

    public static final class Library2 {
        private static final String EVENT = "scr_library";

        public enum LocalBanner {
            /**
             * Constants are sent by name(), so renaming a constant changes the recorded value.
             */
            Tiktok, Facebook, Daily, DailyHint_STATIC, DailyHint_RANDOM, PURCHASE
        }

        public static void showLibrary() {
            action(EVENT, "show");
        }

        public static void clickEvent(String tab) {
            action(EVENT, "click_tab", "tab", tab);
        }

        public static void showBanner(LocalBanner banner) {
            // A null banner drops the "banner" parameter, but the event is still sent with only
            // its action.
            action(EVENT, "show_banner", "banner", banner == null ? null : banner.name());
        }

        public static void clickBanner(LocalBanner banner) {
            action(EVENT, "click_banner", "banner", banner == null ? null : banner.name());
        }

        public static void showBannerPic(Object bannerId) {
            // bannerId is an Object: a number goes in as a long, anything else as its clipped
            // text.
            action(EVENT, "show_banner_pic", "banner", bannerId);
        }

        public static void clickBannerPic(Object pic) {
            // Records under the same "banner" key as showBannerPic, with the same number or text
            // typing.
            action(EVENT, "click_banner_pic", "banner", pic);
        }

        public static void motivJigsawShowWin() {
            action(EVENT, "show_jigsaw_win");
        }

        public static void motivJigsawClickWin() {
            action(EVENT, "click_jigsaw_win");
        }
    }

    public static final class LibraryDailyHintTracker {
        private static final String EVENT = "library_daily_hints";

        public static void showDailyHintsBanner() {
            action(EVENT, "show");
        }

        public static void clickDailyHintsBanner() {
            action(EVENT, "click");
        }

        public static void showBanner(int position) {
            // position is stored as a long.
            action(EVENT, "show_banner", "position", position);
        }
    }

    public static final class Bonus {
        private static final String EVENT = "library_bonus";

        public static void showBonus(boolean hasItems) {
            // Stored as "true" or "false" text.
            action(EVENT, "show", "has_items", hasItems);
        }

        public static void clickBonus(boolean flag) {
            action(EVENT, "click", "flag", flag);
        }
    }

    public static final class DailyScreenTracker {
        private static final String EVENT = "scr_daily";

        public static void showDaily() {
            action(EVENT, "show");
        }

        public static void clickGift(boolean available) {
            // available is recorded as "true" or "false" text.
            action(EVENT, "click_gift", "available", available);
        }

        public static void clickPic() {
            action(EVENT, "click_pic");
        }
    }

    public static final class NewDailyTracker {
        private static final String EVENT = "scr_new_daily";

        public static void showNewDaily() {
            action(EVENT, "show");
        }

        public static void showCategory(String category) {
            // A null category drops the parameter; the show_category action is still sent.
            action(EVENT, "show_category", "category", category);
        }

        public static void clickPack(String pack) {
            action(EVENT, "click_pack", "pack", pack);
        }

        public static void clickMore(String category) {
            action(EVENT, "click_more", "category", category);
        }

        public static void clickOpenGift() {
            action(EVENT, "click_gift");
        }

        public static void clickPic(String category) {
            action(EVENT, "click_pic", "category", category);
        }
    }

    public static final class DailyJigsaw {
        private static final String EVENT = "daily_jigsaw";

        public static void clickMore(String topic) {
            action(EVENT, "click_more", "topic", topic);
        }

        public static void clickPack(String topic) {
            action(EVENT, "click_pack", "topic", topic);
        }
    }

    public static final class DailyHintsGiftTracker {
        private static final String EVENT = "daily_hints_gift";

        public static void showGift() {
            action(EVENT, "show");
        }

        public static void clickClaim() {
            action(EVENT, "click_claim");
        }
    }

    public static final class CategoryScreenTracker {
        private static final String EVENT = "scr_category";

        public static void showCategory(String category) {
            // The category becomes a parameter beside action "show"; long names are clipped to 100
            // characters.
            action(EVENT, "show", "category", category);
        }

        public static void clickPack(String pack) {
            action(EVENT, "click_pack", "pack", pack);
        }

        public static void clickJigsawPic(String jigsaw) {
            action(EVENT, "click_jigsaw_pic", "jigsaw", jigsaw);
        }

        public static void clickJigsawComplete(String jigsaw) {
            action(EVENT, "click_jigsaw_complete", "jigsaw", jigsaw);
        }
    }

    public static final class PackScreenTracker {
        private static final String EVENT = "scr_pack";

        public static void showPack(String page) {
            action(EVENT, "show", "page", page);
        }

        public static void clickPic(String page) {
            action(EVENT, "click_pic", "page", page);
        }
    }

    public static final class PackActivityTracker {
        private static final String EVENT = "scr_pack_activity";

        public static void showPack(String activity) {
            action(EVENT, "show", "activity", activity);
        }

        public static void clickPic(String activity, int level) {
            // The activity goes in as text and the int level as a long, both beside action
            // "click_pic".
            action(EVENT, "click_pic", "activity", activity, "level", level);
        }

        public static void clickNote(String activity) {
            action(EVENT, "click_note", "activity", activity);
        }
    }

    public static final class ActivityNoteTracker {
        private static final String EVENT = "activity_note";

        public static void showNote(String activity) {
            action(EVENT, "show", "activity", activity);
        }

        public static void clickShareNote(String activity) {
            action(EVENT, "click_share", "activity", activity);
        }
    }

    public static final class JigsawGuideTracker {
        private static final String EVENT = "jigsaw_guide";

        public static void showGuide(String source) {
            action(EVENT, "show", "source", source);
        }

        public static void closeGuide(String source) {
            action(EVENT, "close", "source", source);
        }

        public static void clickNext(String source) {
            action(EVENT, "click_next", "source", source);
        }
    }

    public static final class JigsawCompleteTracker {
        private static final String EVENT = "scr_jigsaw_complete";

        public static void showComplete(String jigsaw) {
            action(EVENT, "show", "jigsaw", jigsaw);
        }

        public static void clickDownload(String jigsaw) {
            action(EVENT, "click_download", "jigsaw", jigsaw);
        }

        public static void clickShare(String jigsaw) {
            action(EVENT, "click_share", "jigsaw", jigsaw);
        }
    }

    public static final class JigsawFinishTracker {
        private static final String EVENT = "scr_jigsaw_finish";

        public static void showFinish(String jigsaw) {
            action(EVENT, "show", "jigsaw", jigsaw);
        }

        public static void clickContinue(String jigsaw) {
            action(EVENT, "click_continue", "jigsaw", jigsaw);
        }

        public static void clickDownload(String jigsaw) {
            action(EVENT, "click_download", "jigsaw", jigsaw);
        }

        public static void clickShare(String jigsaw) {
            action(EVENT, "click_share", "jigsaw", jigsaw);
        }
    }

    public static final class MyWorkScreenTracker {
        private static final String EVENT = "scr_mywork";

        public static void showMyWork() {
            action(EVENT, "show");
        }

        public static void clickSetting() {
            action(EVENT, "click_setting");
        }

        public static void clickAch() {
            action(EVENT, "click_achievement");
        }

        public static void clickLogIn() {
            action(EVENT, "click_login");
        }

        public static void clickPic(String picId) {
            // A null picId drops the parameter; the click is still counted.
            action(EVENT, "click_pic", "pic_id", picId);
        }
    }

    public static final class SettingScreenTracker {
        private static final String EVENT = "scr_setting";

        public static void showSetting() {
            action(EVENT, "show");
        }

        public static void clickAuthority() {
            action(EVENT, "click_authority");
        }

        public static void clickVibration(String state) {
            // The state text is passed as given; the caller decides its values.
            action(EVENT, "click_vibration", "state", state);
        }

        public static void clickSounds(String state) {
            action(EVENT, "click_sounds", "state", state);
        }

        public static void clickHideAch(String state) {
            action(EVENT, "click_hide_achievement", "state", state);
        }

        public static void clickCleanCache() {
            action(EVENT, "click_clean_cache");
        }

        public static void clickLogOut() {
            action(EVENT, "click_logout");
        }

        public static void clickSetSkin() {
            action(EVENT, "click_skin");
        }

        public static void clickRateUs() {
            action(EVENT, "click_rate_us");
        }

        public static void clickPolicy() {
            action(EVENT, "click_policy");
        }

        public static void clickQqService() {
            action(EVENT, "click_qq_service");
        }

        public static void clickFeedback() {
            action(EVENT, "click_feedback");
        }

        public static void clickTermsOfUse() {
            action(EVENT, "click_terms");
        }
    }

    public static final class CleanCacheTracker {
        private static final String EVENT = "scr_clean_cache";

        public static void showCleanCache(long sizeMb) {
            // sizeMb is stored as a long, so a fractional size must be rounded by the caller
            // before the call.
            action(EVENT, "show", "size_mb", sizeMb);
        }

        public static void clickClean() {
            action(EVENT, "click_clean");
        }

        public static void cleanSuccess() {
            action(EVENT, "success");
        }
    }

    public static final class ShadowSettingTracker {
        private static final String EVENT = "scr_shadow_setting";

        public static void showShadowSetting() {
            action(EVENT, "show");
        }

        public static void clickShadow(String color) {
            action(EVENT, "click_shadow", "color", color);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Coloring and finish

    public static final class ColoringScreenTracker {
        private static final String EVENT = "scr_coloring";

        public static void clickShop() {
            action(EVENT, "click_shop");
        }

        /** state: "with_balance", "ad_ready", "ad_not_ready" or "without_network". */
        public static void clickHint(String state) {
            action(EVENT, "click_hint", "state", state);
        }

        public static void clickMenu() {
            action(EVENT, "click_menu");
        }
    }

    public static final class ColoringPageMenuTracker {
        private static final String EVENT = "coloring_menu";

        public static void showMenu() {
            action(EVENT, "show");
        }

        public static void clickShop() {
            action(EVENT, "click_shop");
        }

        public static void clickShadow() {
            action(EVENT, "click_shadow");
        }
    }

    public static final class LongClickHint {
        public static void showGuide() {
            // The event name is inline since this tracker has a single action.
            action("long_click_hint", "show");
        }
    }

    public static final class LongTapGuideTracker {
        public static void clickLongTap() {
            action("long_tap_guide", "click");
        }
    }

    public static final class CostHintsTracker {
        public static void reportCostHints(int count) {
            // count is stored as a long; there is no action parameter.
            event("cost_hints", "count", count);
        }
    }

    public static final class GetHintsTracker {
        private static final String EVENT = "get_hints";

        public static void reportHints(int count) {
            // All three sources share "get_hints"; "source" tells reward, hint_pop and pur1 apart,
            // and count is stored as a long.
            event(EVENT, "source", "reward", "count", count);
        }

        public static void reportHintPop(int count) {
            event(EVENT, "source", "hint_pop", "count", count);
        }

        public static void reportPur1(int count) {
            event(EVENT, "source", "pur1", "count", count);
        }
    }

    public static final class FinishColoringTracker {
        private static final String EVENT = "scr_finish";

        public static void clickContinue() {
            action(EVENT, "click_continue");
        }

        public static void clickDownload() {
            action(EVENT, "click_download");
        }

        public static void clickShare() {
            action(EVENT, "click_share");
        }

        public static void clickWallpaper() {
            action(EVENT, "click_wallpaper");
        }

        public static void clickShareVideo() {
            action(EVENT, "click_video_share");
        }

        public static void clickVideoShare() {
            // The same event as clickShareVideo; either name records "click_video_share".
            clickShareVideo();
        }

        public static void clickAnimate() {
            action(EVENT, "click_animate");
        }

        public static void clickQuotes() {
            action(EVENT, "click_quotes");
        }

        public static void clickReplay() {
            action(EVENT, "click_replay");
        }

        public static void showTiktokShare() {
            action(EVENT, "show_tiktok_share");
        }

        public static void tiktokShare() {
            action(EVENT, "click_tiktok_share");
        }

        public static void saveImage(boolean withQuotes) {
            // quotes is recorded as "true" or "false" text.
            action(EVENT, "save_image", "quotes", withQuotes);
        }

        /** channel: "share", "quotes", "video" or "tiktok". */
        public static void share(String channel) {
            // The channel text goes in as given; a null channel drops the parameter.
            action(EVENT, "share", "channel", channel);
        }
    }

    public static final class DialogsContainer {
        /**
         * Instances of the nested dialog trackers; as elsewhere their methods are static and hold
         * no state.
         */
        public static final FinishPicDialogTracker finishPic = new FinishPicDialogTracker();
        public static final ColoredPicDialogTracker coloredPic = new ColoredPicDialogTracker();

        /** The dialog on a finished picture. */
        public static final class FinishPicDialogTracker {
            private static final String EVENT = "dlg_finish_pic";

            public static void showFinishPic(String source) {
                // Every action of this dialog carries the caller's source so that show and close
                // counts can be compared per source.
                action(EVENT, "show", "source", source);
            }

            public static void closeFinishPic(String source) {
                action(EVENT, "close", "source", source);
            }

            public static void restartFinishPic(String source) {
                action(EVENT, "restart", "source", source);
            }

            public static void shareFinishPic(String source) {
                action(EVENT, "share", "source", source);
            }

            public static void shareVideoFinishPic(String source) {
                action(EVENT, "share_video", "source", source);
            }

            public static void downloadFinishPic(String source) {
                action(EVENT, "download", "source", source);
            }

            public static void deleteFinishPic(String source) {
                action(EVENT, "delete", "source", source);
            }

            public static void clickWallpaper(String source) {
                action(EVENT, "click_wallpaper", "source", source);
            }

            public static void showTiktokShare(String source) {
                action(EVENT, "show_tiktok_share", "source", source);
            }

            public static void clickTiktokShare(String source) {
                action(EVENT, "click_tiktok_share", "source", source);
            }
        }

        /** The dialog on a started, unfinished picture. */
        public static final class ColoredPicDialogTracker {
            private static final String EVENT = "dlg_colored_pic";

            public static void showColoredPic(String source) {
                action(EVENT, "show", "source", source);
            }

            public static void closeColoredPic(String source) {
                action(EVENT, "close", "source", source);
            }

            public static void continueColoredPic(String source) {
                action(EVENT, "continue", "source", source);
            }

            public static void restartColoredPic(String source) {
                action(EVENT, "restart", "source", source);
            }

            public static void deleteColoredPic(String source) {
                action(EVENT, "delete", "source", source);
            }
        }

        public static final class DeleteDialogTracker {
            private static final String EVENT = "dlg_delete";

            public static void showDelete(String source) {
                action(EVENT, "show", "source", source);
            }

            public static void closeDelete(String source) {
                action(EVENT, "close", "source", source);
            }

            public static void confirmDelete(String source) {
                action(EVENT, "confirm", "source", source);
            }
        }

        public static final class RestartDialogTracker {
            private static final String EVENT = "dlg_restart";

            public static void showRestart(String source) {
                action(EVENT, "show", "source", source);
            }

            public static void closeRestart(String source) {
                action(EVENT, "close", "source", source);
            }

            public static void confirmRestart(String source) {
                action(EVENT, "confirm", "source", source);
            }
        }
    }

    public static final class QuotesDialogs {
        /**
         * An instance of the share tracker, reached like the dialog fields above.
         */
        public static final ShareQuotesDialogTracker shareQuotes = new ShareQuotesDialogTracker();

        public static final class ShareQuotesDialogTracker {
            private static final String EVENT = "dlg_share_quotes";

            public static void showFrom(String source) {
                action(EVENT, "show", "source", source);
            }

            public static void closeShare() {
                action(EVENT, "close");
            }

            public static void clickShare(boolean withQuotes) {
                // quotes is recorded as "true" or "false" text beside the click_share action.
                action(EVENT, "click_share", "quotes", withQuotes);
            }
        }

        public static final class DownloadQuotesDialogTracker {
            private static final String EVENT = "dlg_download_quotes";

            public static void showFrom(String source) {
                action(EVENT, "show", "source", source);
            }

            public static void closeDownload() {
                action(EVENT, "close");
            }

            public static void clickDownload(boolean withQuotes) {
                action(EVENT, "click_download", "quotes", withQuotes);
            }
        }
    }

    public static final class UnfinishedWinTracker {
        private static final String EVENT = "unfinished_win";

        public static void showUnfinishedWin() {
            action(EVENT, "show");
        }

        public static void clickUnfinishedWin() {
            action(EVENT, "click");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Ads and rewards

    public static final class RewardedAdTracker {
        private static final String EVENT = "rewarded_ad";

        public static void tryToPrepareAd() {
            action(EVENT, "prepare");
        }

        public static void clickFrom(String placement) {
            // placement is the caller's label; the same label should be used across click,
            // try_show, close and reward to match one flow.
            action(EVENT, "click", "placement", placement);
        }

        public static void tryToShow(String placement) {
            action(EVENT, "try_show", "placement", placement);
        }

        public static void closeAd(String placement) {
            action(EVENT, "close", "placement", placement);
        }

        public static void getReward(String placement) {
            action(EVENT, "reward", "placement", placement);
        }

        public static void getPic(String placement) {
            action(EVENT, "reward_pic", "placement", placement);
        }
    }

    public static final class RewardedPicAdTracker {
        private static final String EVENT = "pic_ad";

        public static void showRewardedAd(String picId) {
            action(EVENT, "show_rewarded", "pic_id", picId);
        }

        public static void showInterAd(String picId) {
            action(EVENT, "show_interstitial", "pic_id", picId);
        }
    }

    public static final class ExitInterstitialTracker {
        public static void shown(String picId) {
            action("exit_interstitial", "show", "pic_id", picId);
        }
    }

    public static final class RewardLoadTracker {
        private static final String EVENT = "dlg_reward_load";

        public static void showLoad() {
            action(EVENT, "show");
        }

        public static void clickClose() {
            action(EVENT, "close");
        }

        public static void reportAdsTime(int seconds) {
            // seconds is stored as a long beside action "loaded".
            action(EVENT, "loaded", "seconds", seconds);
        }
    }

    public static final class RewardLoadFailTracker {
        private static final String EVENT = "dlg_reward_load_fail";

        public static void showLoadFail() {
            action(EVENT, "show");
        }

        public static void clickClose() {
            action(EVENT, "close");
        }

        public static void clickRetry() {
            action(EVENT, "retry");
        }
    }

    public static final class WatchRewardDlg {
        private static final String EVENT = "dlg_watch_reward";

        public static void showFirstReward() {
            action(EVENT, "show");
        }

        public static void clickClose() {
            action(EVENT, "close");
        }

        public static void clickWatch() {
            action(EVENT, "click_watch");
        }
    }

    public static final class AdWatermarkTracker {
        private static final String EVENT = "dlg_watermark";

        public static void showWatermark(String picId) {
            // The picture id is carried on each action so that show, close and ad clicks of one
            // picture line up.
            action(EVENT, "show", "pic_id", picId);
        }

        public static void closeWatermark(String picId) {
            action(EVENT, "close", "pic_id", picId);
        }

        public static void clickAd(String picId) {
            action(EVENT, "click_ad", "pic_id", picId);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Shop

    public static final class Pur1ScreenTracker {
        private static final String EVENT = "scr_pur1";

        public static void showPur1() {
            action(EVENT, "show");
        }

        public static void closePur1() {
            action(EVENT, "close");
        }

        public static void clickHintPackageLevel1() {
            action(EVENT, "click_hints_level1");
        }

        public static void clickHintPackageLevel2() {
            action(EVENT, "click_hints_level2");
        }

        public static void clickMonthlyPlan() {
            action(EVENT, "click_monthly");
        }

        public static void clickWeeklyPlan() {
            action(EVENT, "click_weekly");
        }

        /** state: "ad_ready", "ad_not_ready" or "without_network". */
        public static void clickWatchVideo(String state) {
            action(EVENT, "click_watch_video", "state", state);
        }
    }

    public static final class Pur1Tracker {
        private static final String EVENT = "pur1_purchase";

        public static void level1Purchase(boolean subscribed, boolean success, boolean userCanceled) {
            // subscribed is a Boolean parameter of report, so here it is always present, as "true"
            // or "false" text.
            report("hints_level1", subscribed, success, userCanceled);
        }

        public static void level2Purchase(boolean subscribed, boolean success, boolean userCanceled) {
            report("hints_level2", subscribed, success, userCanceled);
        }

        public static void monthlySubscription(boolean success, boolean userCanceled) {
            // Subscriptions pass null for subscribed, which params leaves out.
            report("monthly", null, success, userCanceled);
        }

        public static void weeklySubscription(boolean success, boolean userCanceled) {
            report("weekly", null, success, userCanceled);
        }

        private static void report(String product, Boolean subscribed, boolean success, boolean userCanceled) {
            // Success wins over the cancel flag: success=false with userCanceled=true gives
            // "cancel", both false give "fail", and success=true gives "success" whatever
            // userCanceled is.
            String result = success ? "success" : (userCanceled ? "cancel" : "fail");
            event(EVENT, "product", product, "result", result, "subscribed", subscribed);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs

    public static final class BonusHintDialogTracker {
        private static final String EVENT = "dlg_bonus_hints";

        public static void showFrom(String picId) {
            action(EVENT, "show", "pic_id", picId);
        }

        public static void closeDialog(String picId) {
            action(EVENT, "close", "pic_id", picId);
        }

        public static void clickCollect(String picId) {
            action(EVENT, "click_collect", "pic_id", picId);
        }

        public static void clickOk(String picId) {
            action(EVENT, "click_ok", "pic_id", picId);
        }

        public static void clickOpen(String picId) {
            action(EVENT, "click_open", "pic_id", picId);
        }
    }

    public static final class HideColoredTracker {
        private static final String EVENT = "dlg_hide_colored";

        public static void showHideColored() {
            action(EVENT, "show");
        }

        public static void closeHideColored() {
            action(EVENT, "close");
        }

        public static void clickOpen() {
            action(EVENT, "click_open");
        }
    }

    public static final class Hints2DialogTracker {
        private static final String EVENT = "dlg_hints2";

        public static void showHints() {
            action(EVENT, "show");
        }

        public static void clickLeave() {
            action(EVENT, "click_leave");
        }

        public static void clickContinue() {
            action(EVENT, "click_continue");
        }
    }

    public static final class FlexibleDlg {
        private static final String EVENT = "dlg_operation";

        public static void showOpe(String url) {
            // The url is sent as text clipped to 100 characters, so longer links are cut.
            action(EVENT, "show", "url", url);
        }

        public static void closeOpe(String url) {
            action(EVENT, "close", "url", url);
        }

        public static void clickGo(String url) {
            action(EVENT, "click_go", "url", url);
        }
    }

    public static final class RateDialogTracker {
        private static final String EVENT = "dlg_rate";

        public static void showRate(String source) {
            action(EVENT, "show", "source", source);
        }

        public static void clickNotNow(String source) {
            action(EVENT, "click_not_now", "source", source);
        }

        public static void clickWriteReview(String source) {
            action(EVENT, "click_review", "source", source);
        }
    }

    public static final class UpdateDlg {
        private static final String EVENT = "dlg_update";

        public static void showNewVersion() {
            action(EVENT, "show");
        }

        public static void clickClose() {
            action(EVENT, "close");
        }

        public static void clickUpdate() {
            action(EVENT, "click_update");
        }
    }

    public static final class NewVersionDialogTracker {
        public static void showNewVersion() {
            action("dlg_new_version", "show");
        }
    }

    public static final class PolicyDialogTracker {
        private static final String EVENT = "dlg_policy";

        public static void showPolicy() {
            action(EVENT, "show");
        }

        public static void clickOk() {
            action(EVENT, "click_ok");
        }
    }

    public static final class LogoutDialogTracker {
        private static final String EVENT = "dlg_logout";

        public static void showLogout() {
            action(EVENT, "show");
        }

        public static void clickCancel() {
            action(EVENT, "click_cancel");
        }

        public static void clickLogout() {
            action(EVENT, "click_logout");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Login, sync, notifications

    public static final class ScrLoginTracker {
        private static final String EVENT = "scr_login";

        public static void showLogin(String source) {
            action(EVENT, "show", "source", source);
        }

        public static void clickFacebookLogin(String source) {
            action(EVENT, "click_facebook", "source", source);
        }

        public static void clickGoogleLogin(String source) {
            action(EVENT, "click_google", "source", source);
        }
    }

    public static final class LoginTracker {
        private static final String EVENT = "login";

        public static void loginSuccess(String platform) {
            // No action parameter here: platform and result fully describe the attempt.
            event(EVENT, "platform", platform, "result", "success");
        }

        public static void loginFailed(String platform) {
            event(EVENT, "platform", platform, "result", "fail");
        }

        public static void loginCancel(String platform) {
            event(EVENT, "platform", platform, "result", "cancel");
        }

        public static void reportLoginException(TLoginException e) {
            // A null exception sends nothing.
            if (e == null) {
                return;
            }
            // code and msg go through params like any other value: a numeric code is stored as a
            // long, other values as text, and null values are left out.
            event("login_error", "code", e.code, "msg", e.msg);
        }
    }

    public static final class DataSyncTracker {
        private static final String EVENT = "data_sync";

        public static void loginSuccessUp() {
            event(EVENT, "direction", "up", "result", "success");
        }

        public static void loginSuccessDown() {
            event(EVENT, "direction", "down", "result", "success");
        }

        /** The error as the cloud layer gives it (CloudError). */
        public static void reportUploadFail(Object error) {
            // The error goes in as its toString() text, clipped to 100 characters; a null error
            // drops the parameter.
            event(EVENT, "direction", "up", "result", "fail", "error", error);
        }

        /** The error as the cloud layer gives it (DownloadError). */
        public static void reportDownloadFail(Object error) {
            event(EVENT, "direction", "down", "result", "fail", "error", error);
        }
    }

    public static final class UserStatusTracker {
        /** Kept as the user property "logged_in" and sent as an event. */
        public static void reportLogInState(boolean loggedIn) {
            // Kept as a user property through logEvent, which is queued until initialize, and also
            // sent as an event with "logged_in" as "true" or "false".
            PbnAnalyze.logEvent("logged_in", String.valueOf(loggedIn));
            event("user_status", "logged_in", loggedIn);
        }
    }

    public static final class NotifyTracker {
        private static final String EVENT = "notify";

        public static void showNotifyAt5pm() {
            // The slot is sent as the text "17", not as a number, because params keeps strings as
            // text.
            action(EVENT, "show", "slot", "17");
        }

        public static void clickNotifyAt11am() {
            // The same "click" action as the other slot; only the "slot" value tells them apart.
            action(EVENT, "click", "slot", "11");
        }

        public static void clickNotifyAt5pm() {
            action(EVENT, "click", "slot", "17");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Show rate of pictures

    public static final class PicShowRate {
        /** Where a picture was shown. */
        public enum From {
            DailyPic, NewDailyPic, LibraryBonusPic, ThemePackPic, LibraryLevelPic, LibraryOpPic,
            LibraryTestPic, PackPic
        }

        /** What a click on a picture leads to. */
        public enum Type {
            CLICK_UNLOCK, CLICK_VIDEO, CLICK_PURCHASE
        }
    }
}
