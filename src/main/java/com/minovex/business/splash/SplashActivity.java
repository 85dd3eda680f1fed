/*
 * Runs the launch screen: it waits for the A/B config, the splash animation, the permission step
 * and the splash ad, then hands off once to the main or deeplink screen. Each condition sets one
 * of biLoaded, animationEnded, permissionOk and adReady, and each setter calls checkAllReady,
 * which jumps only when all four are true. The jump goes through JumpRunnable on the handler. That
 * runnable waits while the data upgrade runs, then checks storage before navigating. When App
 * reports an earlier completed start, all four waits are skipped and the jump is posted at once.
 */
package com.minovex.business.splash;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.AppConfig;
import com.minovex.ImageLoader;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.DeeplinkTracker;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.PermissionConfig;
import com.minovex.business.ads.AdManager;
import com.minovex.business.ads.SplashController;
import com.minovex.business.color.draw.ColorProgressRescueThread;
import com.minovex.business.color.draw.MoreHintController;
import com.minovex.business.color.draw.interstitial.InterAdBase;
import com.minovex.business.color.draw.task.ColorTaskManager;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.daily.vmutitype.DailyPreloadHelper;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainFeatureGate;
import com.minovex.business.pay.SingletonHolder;
import com.minovex.preload.PreloadConfig;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.share.StorageUtils;
import com.minovex.common.service.JobSchedulerService;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.strategy.LocalDataStrategy;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.AsyncRunner;
import com.minovex.library.base.Prefs;
import com.minovex.performance.PerformanceMonitor;
import com.minovex.ui.dialog.AbTestRetryDialog;
import com.paintitfunny.colorbynumber.R;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class SplashActivity extends BaseActivity {
    /**
     * Set at the end of onCreate only on a fresh start; the early returns for an extra launcher
     * instance or an already initialised app leave it unchanged.
     */
    public static long launchTime;

    /**
     * Set only by the two notification intent actions; navigateNext uses it to pick the
     * notification launch branch.
     */
    private boolean fromNotification = false;
    private String action;

    private DeeplinkData deeplinkData = null;
    private Handler handler;

    private JumpRunnable jumpRunnable;

    private boolean storageLow = false;
    private boolean storageCheckScheduled = false;
    /**
     * Set by recordLoadSuccess; once true, onAbTestLoaded ignores every later callback, so the
     * first successful load wins.
     */
    private boolean biLoaded = false;
    /**
     * True once the Lottie animation ends, or at once when the splash ad is shown in its place.
     */
    private boolean animationEnded = false;
    /**
     * True after the splash ad ends, when no ad is shown, or when the remote config loads.
     */
    private boolean adReady = false;
    private boolean permissionOk = false;
    private DataUpgradeTask upgradeTask = null;
    private LottieAnimationView splashAnimation;

    /**
     * Read by JumpRunnable to hold the jump and cleared in onPostExecute; both run on the main
     * thread, so no locking is needed.
     */
    private boolean upgradeRunning = false;

    private SplashPermissionFlow permissionFlow;
    private AbTestRetryDialog waitDialog;
    private ImageView xiaomiView;

    /**
     * The two notification actions mark a notification launch and drop any deeplink; any other
     * intent has its data URI parsed as a deeplink. A null intent leaves every field unchanged.
     */
    private void readLaunchIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        action = intent.getAction();
        if ("notifyNight".equals(action)
                || "notifyNoon".equals(action)) {
            fromNotification = true;
            deeplinkData = null;
        } else {
            Uri uri = intent.getData();
            handleDeeplink(uri);
        }
    }

    /**
     * Keeps the parsed result for navigateNext and stores it in DeeplinkManager. Tracking for
     * bonus, coloring and hints links is wrapped in a Runnable and handed to
     * PbnAnalyze.runWhenInitialized rather than called directly. Other types and a null type are
     * stored without tracking.
     */
    private void handleDeeplink(Uri uri) {
        if (uri == null) return;
        Logger.info("SplashActivity", "splash uri", uri);
        DeeplinkData data = DeeplinkManager.parse(uri);
        deeplinkData = data;

        if (data != null) {
            if (data.type != null) {
                Runnable tracking = null;
                switch (data.type) {
                    case "bonus":
                        tracking = () -> trackBonusDeeplink(data);
                        break;
                    case "coloring":
                        tracking = () -> trackColoringDeeplink(data);
                        break;
                    case "hints":
                        tracking = () -> trackHintsDeeplink(data);
                        break;
                }

                if (tracking != null) {
                    PbnAnalyze.runWhenInitialized(tracking);
                }
            }

            DeeplinkManager.getInstance().store(data);
        }
    }

    private static void trackBonusDeeplink(DeeplinkData data) {
        DeeplinkTracker.trackBonus(data.getBonusId());
    }

    private static void trackColoringDeeplink(DeeplinkData data) {
        DeeplinkTracker.trackColoring(data.getColoringId());
    }

    private static void trackHintsDeeplink(DeeplinkData data) {
        DeeplinkTracker.trackHints(data.getHintsId());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        MainFeatureGate.logEvent("splash activity on create.....");
        Logger.debug("SplashActivity", "onCreate....." + this);
        super.onCreate(savedInstanceState);
        // A non-root instance started from the launcher with MAIN finishes at once, so the splash
        // flow does not run a second time on top of an existing task.
        if (!isTaskRoot()) {
            if (getIntent() != null) {
                String action = getIntent().getAction();
                if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        PbnAnalyze.PerfTimings.reportAppLaunch(PerformanceMonitor.getLaunchTime());
        PbnAnalyze.AbTestLoadTracker.requestPrepare();

        setContentView(R.layout.activity_splash);
        handler = new Handler();

        // An earlier completed start skips the A/B, animation, permission and ad waits and posts
        // the jump straight away.
        boolean appHasInit = App.checkAndMarkInit(false);
        if (appHasInit) {
            MainFeatureGate.logEvent("reInitView for app has inited!");
            restartStartup();
            return;
        }

        InterAdBase.updateStartCount();
        initXiaomiView();
        // Starts the chain: ad SDK init, then the A/B load whose callback drives the rest of
        // startup.
        startLoading();

        if ("gp".equals("cn")) {
            if (!storageCheckScheduled) {
                storageCheckScheduled = true;
                handler.postDelayed(this::checkStorageOnCreate, 10L);
            }
        }

        launchTime = System.currentTimeMillis();
    }

    private void checkStorageOnCreate() {
        checkStorage();
    }

    private void initXiaomiView() {
        if ("cn".equals("gp")
                && "xiaomi".equals(AppConfig.channel)) {
            xiaomiView = createXiaomiImage();
        }
    }

    /**
     * Shortcut path: re-reads the intent for notification and deeplink data, builds the
     * JumpRunnable and posts it with no delay, without touching the readiness flags.
     */
    private void restartStartup() {
        readLaunchIntent();
        handleNotification();
        jumpRunnable = new JumpRunnable(this);
        postJump(0L);
    }

    /**
     * Runs after the permission step. It checks initialisation again and falls back to
     * restartStartup, then does per-launch setup and ends with checkAllReady. The JumpRunnable is
     * created before that check because jumpToMain posts it.
     */
    private void continueStartup() {
        boolean appHasInit = App.checkAndMarkInit(false);

        if (appHasInit) {
            restartStartup();
            return;
        }

        UserDateManager.recordLaunch();
        readLaunchIntent();
        DailyConfig.setDailyPreload(false);
        handleNotification();
        jumpRunnable = new JumpRunnable(this);
        MoreHintController.initHintFlag();
        SingletonHolder.create().reset();
        PerformanceMonitor.record("SplashActivity onCreate");

        DailyPreloadHelper.INSTANCE.preloadData();

        // The upgrade starts here, before checkAllReady, so upgradeRunning is already set when a
        // jump is posted and the runnable waits for it.
        if (!DataUpgradeTask.isUpgradeDone()) {
            runUpgradeTask();
        }

        checkAllReady();
    }

    /**
     * The anonymous subclass reaches back into the activity so onPostExecute can clear
     * upgradeRunning. It runs on the thread pool executor rather than the serial default. A task
     * cancelled in onDestroy never reaches onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void runUpgradeTask() {
        upgradeRunning = true;
        upgradeTask =
                new DataUpgradeTask() {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        onUpgradeDone(result);
                    }

                    protected void onUpgradeDone(Boolean success) {
                        upgradeRunning = false;
                    }
                };
        upgradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startLoading() {
        initAds();
    }

    private void initAds() {
        AdManager.initAdSdk();
        loadAbTest();
    }

    /**
     * startStamp is captured here so recordLoadSuccess can report how long the load took;
     * onAbTestLoaded handles both the LOCAL and REMOTE status types.
     */
    private void loadAbTest() {
        PbnAnalyze.AbTestLoadTracker.requestStart();
        final long startStamp = System.currentTimeMillis();
        ABTestManager.getInstance()
                .setDebugMode(false)
                .init(
                        (type, status) -> {
                            onAbTestLoaded(startStamp, type, status);
                        });
    }

    /**
     * A local success starts the permission step, sets up the animation and ads, and starts
     * ColorProgressRescueThread. A local failure only plays the animation. A remote success marks
     * the ad step done without loading an ad. A remote failure opens the retry dialog, whose
     * dismissal runs initAds again.
     */
    private void onAbTestLoaded(
            long startStamp, ABTestManager.StatusType type, boolean status) {
        Logger.log("[ABTest] load type =" + type + ", status = " + status);

        if (biLoaded) return;
        if (type == ABTestManager.StatusType.LOCAL) {
            if (status) {
                // This runs before recordLoadSuccess, so any checkAllReady reached through
                // continueStartup still sees biLoaded false and cannot jump; the ad end or
                // animation end completes it later.
                startPermissionFlow();
                recordLoadSuccess(startStamp);
                showSplashAnimation(true);

                setupAds();
                ColorProgressRescueThread.start();
            } else {
                showSplashAnimation(false);
            }
        } else if (type == ABTestManager.StatusType.REMOTE) {
            if (status) {
                recordLoadSuccess(startStamp);
                // Setting adReady directly means no splash ad is loaded on the remote path.
                adReady = true;
                Logger.info("ABTest", "获取服务器配置成功, 立即生效!");
                MainFeatureGate.logEvent("获取服务器配置成功, 立即生效!");
                startPermissionFlow();
                checkAllReady();
            } else {
                PbnAnalyze.AbTestLoadTracker.requestError();
                showDialogIfActive();
            }
        }
    }

    /**
     * Example: a load started at 1000 ms and ending at 1350 ms reports 350. Setting biLoaded here
     * is what blocks later A/B callbacks.
     */
    private void recordLoadSuccess(long startStamp) {
        PbnAnalyze.AbTestLoadTracker.requestSuccess(
                System.currentTimeMillis() - startStamp);
        biLoaded = true;
        PerformanceMonitor.record("splash_bi_load_success");
        DataRepository.getInstance().refresh();
    }

    /**
     * When the config loaded and an ad will show, the animation is skipped and animationEnded is
     * set without a recheck, which the ad end listener supplies. Otherwise the Lottie asset plays,
     * and only its end callback sets the flag and rechecks; cancel and repeat do nothing.
     */
    private void showSplashAnimation(boolean fetchRemoteOk) {
        splashAnimation = findViewById(R.id.splash_animation);
        if (fetchRemoteOk && SplashController.shouldShowAds()) {
            animationEnded = true;
        } else {
            splashAnimation.setVisibility(View.VISIBLE);

            splashAnimation.addAnimatorListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animationEnded = true;
                            PerformanceMonitor.record("splash_LottieAnimationView-end");
                            checkAllReady();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {}
                    });

            PerformanceMonitor.record("splash_LottieAnimationView-start");
            splashAnimation.setAnimation("lottie_splash/lottie_splash.json");
            splashAnimation.setImageAssetsFolder("lottie_splash/images");
            splashAnimation.playAnimation();
        }
    }

    /**
     * Blocks a second jump; it is set once all four flags are true and never cleared.
     */
    boolean checkDone = false;

    /**
     * Every flag setter calls this. It logs the state each time and calls jumpToMain on the first
     * call that sees all four flags true.
     */
    private void checkAllReady() {
        Logger.log("[splash] bCheckOK = " + checkDone + ", biComplete = " + biLoaded + ", animationEnd = "
                + animationEnded + ", isPermissionOK = " + permissionOk
                + ", splashADOK = " + adReady);
        if (checkDone) {
            return;
        }

        if (!checkDone && biLoaded && animationEnded && permissionOk && adReady) {
            checkDone = true;
            jumpToMain();
        }
    }

    private void showDialogIfActive() {
        if (!isActivityAlive()) {
            return;
        }

        showWaitDialog();
    }

    /**
     * Used so no dialog is shown on an activity that is finishing or already destroyed.
     */
    private boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    private void showWaitDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The dialog is built once and reused across retries. Its dismiss listener calls initAds,
        // so each dismissal repeats the ad SDK init and the A/B load.
        if (waitDialog == null) {
            waitDialog = new AbTestRetryDialog(this);
            waitDialog.setOnDismissListener(this::onDialogDismissed);
        }
        waitDialog.show();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        initAds();
    }

    /**
     * Rechecks the four flags so a direct call cannot skip a condition, then finishes the splash
     * work and posts the jump.
     */
    private void jumpToMain() {
        if (!biLoaded || !animationEnded || !permissionOk || !adReady) {
            return;
        }

        PerformanceMonitor.record("splash_start_jump");

        if (!App.checkAndMarkInit(false) && AchieveManager.isAvailable()) {
            AchieveManager.getInstance().setAvailable(true);
        }

        // The listener is removed before dismissing; otherwise dismissal would run initAds and
        // restart the A/B load during navigation.
        if (waitDialog != null) {
            waitDialog.setOnDismissListener(null);
            waitDialog.dismiss();
        }
        waitDialog = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobSchedulerService.scheduleJob(this);
        }

        // The piccache A/B check sets PreloadConfig.enabled on or off for the session.
        if (ABTestManager.getInstance().isOn("piccache", "off")) {
            PreloadConfig.enabled.set(true);
        } else {
            PreloadConfig.enabled.set(false);
        }

        PerformanceMonitor.record("splash_start_showMainActivityDelay");
        postJump(0L);
    }

    /**
     * Reposts the current JumpRunnable: with a delay of 0 for a jump, or 100 ms while waiting for
     * the upgrade.
     */
    public void postJump(long delayMills) {
        handler.postDelayed(jumpRunnable, delayMills);
    }

    /**
     * The threshold is 10 * 1024 * 1024 = 10,485,760 bytes. For example, 8,000,000 free bytes sets
     * storageLow, and checkStorageThenNavigate then shows the exit dialog instead of navigating.
     */
    private void checkStorage() {
        long availableBytes = StorageUtils.getAvailableStorage();
        if (availableBytes < 10 * 1024 * 1024) {
            Logger.error("SplashActivity", "STORAGE running LOW:" + availableBytes);
            storageLow = true;
        } else {
            storageLow = false;
        }
    }

    /**
     * An ad is shown only when SplashController allows it and every permission is granted;
     * otherwise the ad step counts as done at once. The controller gets the optional bottom image
     * and reports its end through onSplashAdEnded.
     */
    private void setupAds() {
        if (SplashController.shouldShowAds() && hasAllPermissions()) {
            View splashView = findViewById(R.id.splash_ad_container);
            SplashController controller = new SplashController(this, splashView, xiaomiView);
            controller.setEndListener(this::onSplashAdEnded);
            controller.loadConfigAndShow();
        } else {
            adReady = true;
            checkAllReady();
        }
        PerformanceMonitor.record("SplashActivity handleAds");
    }

    /**
     * Any end result, whatever its int value, marks the ad step done.
     */
    private void onSplashAdEnded(int result) {
        adReady = true;
        checkAllReady();
    }

    /**
     * Maps the noon and night actions to their click trackers, again through runWhenInitialized.
     */
    private void handleNotification() {
        if (fromNotification) {
            if ("notifyNoon".equals(action)) {
                PbnAnalyze.runWhenInitialized(PbnAnalyze.NotifyTracker::clickNotifyAt11am);
            } else if ("notifyNight".equals(action)) {
                PbnAnalyze.runWhenInitialized(PbnAnalyze.NotifyTracker::clickNotifyAt5pm);
            }
        }
    }

    /**
     * Shares storageCheckScheduled with onCreate, so the storage check is posted at most once per
     * activity and later focus changes skip it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!storageCheckScheduled) {
            storageCheckScheduled = true;

            handler.postDelayed(this::checkStorageOnFocus, 10L);
            PerformanceMonitor.record("SplashActivity onWindowFocusChanged");
        }
    }

    private void checkStorageOnFocus() {
        checkStorage();
    }

    /**
     * Cancels the upgrade task and drops every pending handler message, including a queued jump,
     * retry or storage check. Then stops the animation and clears Lottie's shared composition
     * cache.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
        if (upgradeTask != null) {
            upgradeTask.cancel(true);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (splashAnimation != null) {
            splashAnimation.cancelAnimation();
            com.airbnb.lottie.model.LottieCompositionCache.getInstance().clear();
        }

        if (permissionFlow != null) {
            permissionFlow = null;
        }
    }

    private void releaseResources() {
    }

    @Override
    public void finish() {
        super.finish();
        Logger.error("SplashActivity", "finish" + this);
    }

    /**
     * After the default handling finishes this activity, the whole app exits through App.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        App.getInstance().exitApp();
    }

    /**
     * On a first start it switches to the local data strategy and disables ColorTaskManager. A
     * deeplink goes to DeeplinkJumpActivity, otherwise to MainActivity with the notification flag.
     * The splash then finishes and calls checkAndMarkInit with true; every other call passes false
     * and branches on the result.
     */
    private void navigateNext() {
        boolean checkedInit = App.checkAndMarkInit(false);

        if (!checkedInit) {
            LocalDataStrategy.getInstance().setContext(this);
            LocalDataStrategy.getInstance().setEnabled(true);

            Logger.info("AbTest", "use local data strategy");
            ColorTaskManager.reset();
            ColorTaskManager.setEnabled(false);
            PerformanceMonitor.record("splash_start_real_jump");
        }

        if (fromNotification) {
            if (deeplinkData != null) {
                DeeplinkJumpActivity.start(this, deeplinkData);
            } else {
                MainActivity.launch(this, true, null);
            }
            finish();
            App.checkAndMarkInit(true);
            return;
        }

        if (deeplinkData != null) {
            DeeplinkJumpActivity.start(this, deeplinkData);
        } else {
            MainActivity.launch(this, false, deeplinkData);
        }

        finish();
        App.checkAndMarkInit(true);
    }

    /**
     * With low storage the app does not navigate: it clears the image loader's memory cache in the
     * background and shows a non-cancelable dialog whose only button finishes the activity. If
     * showing the dialog throws, the activity finishes instead.
     */
    private void checkStorageThenNavigate() {
        if (!storageLow) {
            navigateNext();
        } else {
            AsyncRunner.execute(SplashActivity::trimStorage);
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.pbn_alert_phone_storage_not_available)
                            .setTitle(R.string.pbn_alert_title_phone_storage_low)
                            .setPositiveButton(
                                    R.string.pbn_common_btn_exit,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                            .setCancelable(false);

            if (!isFinishing() && !isDestroyed()) {
                try {
                    builder.show();
                } catch (Exception e) {
                    finish();
                }
            }
        }
    }

    private static void trimStorage() {
        ImageLoader.with(App.getInstance()).clearMemory();
    }

    /**
     * Either runs runPermissionFlow, or marks the permission step done and continues startup.
     */
    private void startPermissionFlow() {
        if ("cn".equals("gp")) {
            runPermissionFlow();
        } else {
            permissionOk = true;
            continueStartup();
        }
    }

    /**
     * Adds an image centred at the bottom of the decor view, raised by the s80 dimension, and
     * returns it for SplashController. Returns null without a window, and still returns the view
     * if addView throws.
     */
    private ImageView createXiaomiImage() {
        if (getWindow() == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        ImageView iv = new ImageView(this);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.s80);
        final int bgResId = R.drawable.img_splash_xiaomi;
        iv.setImageResource(bgResId);
        try {
            parent.addView(iv, lp);
        } catch (Exception ignore) {

        }
        return iv;
    }

    /**
     * Permission is needed on API 23 and up when any configured permission is denied. Privacy
     * consent is needed for the two listed channels until the gdpr_cn pref is set. Both needs give
     * TYPE_BOTH. With neither, no flow is built, and the step is marked done before startup
     * continues.
     */
    private void runPermissionFlow() {
        int typeFlags;

        boolean requirePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !hasAllPermissions();
        boolean requirePrivacy =
                (AppConfig.channel.equals("yingyongbao")
                        || AppConfig.channel.equals("xiaomi"))
                        && !Prefs.getBoolean("gdpr_cn", false);

        if (requirePermission && requirePrivacy) {
            typeFlags = SplashPermissionFlow.TYPE_BOTH;
        } else if (requirePermission) {
            typeFlags = SplashPermissionFlow.TYPE_PERMISSION;
        } else if (requirePrivacy) {
            typeFlags = SplashPermissionFlow.TYPE_GDPR;
        } else {
            typeFlags = SplashPermissionFlow.TYPE_NONE;
        }

        if (typeFlags != SplashPermissionFlow.TYPE_NONE) {
            permissionFlow = new SplashPermissionFlow(this, typeFlags);
            permissionFlow.setListener(
                    new SplashPermissionFlow.FlowListener() {});
            permissionFlow.start();
        } else {
            permissionOk = true;
            continueStartup();
        }
    }

    /**
     * Stops at the first denied permission; an empty permission list counts as all granted.
     */
    private boolean hasAllPermissions() {
        for (final String permission : PermissionConfig.getPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the activity through a SoftReference, so a queued runnable does not strongly reach it
     * and stops quietly if it was collected. The same instance is reposted while waiting.
     */
    private static class JumpRunnable implements Runnable {
        Reference<SplashActivity> activityRef;

        JumpRunnable(SplashActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void run() {
            SplashActivity act = activityRef.get();
            if (act == null) return;
            // Retry shortly while the data upgrade task is still working
            if (act.upgradeRunning) {
                Logger.debug("SplashActivity", "wait upgrade running");
                act.postJump(100L);
                return;
            }
            // Reached only after the upgrade task has finished, so navigation starts after its
            // records are inserted.
            act.checkStorageThenNavigate();
        }
    }
}
