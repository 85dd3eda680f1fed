/*
 * Android Application subclass that runs a fixed startup sequence in onCreate, but only in the
 * app's main process. The sequence covers crash reporting and logging, framework setup, ads,
 * language fonts, image cache sizing, daily and update configuration, analytics, the fill engine,
 * data sync, payment, layout direction, and the share and skin managers. In a process whose name
 * has a colon after its first character, onCreate returns early, so instance, lifecycleCallbacks
 * and the fonts stay unset. Other code reads the state kept here through getters. exitApp uses the
 * ActivityStack registered in onCreate to finish activities before ending the process.
 */
package com.minovex;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.debug.log.Logger;
import com.minovex.abtest.ABTestManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.BaseApplication;
import com.minovex.business.ads.AdManager;
import com.minovex.business.color.draw.ImageResource.cache.ImageCache;
import com.minovex.business.color.draw.interstitial.InterAdBase;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.main.MainActivity;
import com.minovex.business.pay.PayConfig;
import com.minovex.business.skin.SkinManager;
import com.minovex.business.tiktok.TiktokFactory;
import com.minovex.business.tiktok.TiktokSupport;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.base.ActivityStack;
import com.minovex.common.base.StringStore;
import com.minovex.common.share.ShareManager;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.exception.CrashReporter;
import com.minovex.library.base.BaseInitializer;
import com.minovex.library.base.Prefs;
import com.minovex.performance.PerformanceMonitor;
import com.minovex.lifecycle.LifecycleRegistry;
import com.minovex.log.AppLog;
import com.minovex.ui.widget.EnglishWidget;
import com.ober.updater.AppUpdater;
import com.paintitfunny.colorbynumber.R;

import java.util.Locale;

public class App extends BaseApplication {
    public static int instanceCount;

    /**
     * Set only in onCreate of the main process, so getInstance returns null in other processes and
     * before onCreate runs.
     */
    private static App instance;
    /**
     * Starts true and is cleared only by onCreate in a non-main process; isReady reads it.
     */
    private boolean mainProcess = true;
    /**
     * Registered as the activity lifecycle callback in onCreate and null until then, which exitApp
     * checks for.
     */
    private ActivityStack lifecycleCallbacks;
    private PayConfig paymentManager;

    static {
        // Runs when the class is loaded, before any instance exists, so PerformanceMonitor.init
        // always precedes PerformanceMonitor.attach.
        PerformanceMonitor.init();
    }

    private TiktokSupport tiktokManager;
    /**
     * Holds -1 until markExitStarted sets it to 1; isReady treats only 1 as exiting.
     */
    private int exitState = -1;

    /**
     * Private and read only in shouldCompleteExit, where true skips the AB test lookup.
     */
    private boolean forceExit = false;

    /**
     * Loaded only when languageFlag is "en" and reset to null otherwise, so getRubikTypeface can
     * return null.
     */
    @Deprecated
    private Typeface rubikTypeface;
    private Typeface selphiaTypeface;

    /**
     * Created and attached only for "en"; null for any other language.
     */
    private EnglishWidget englishWidget;

    /**
     * Read from a string resource in onCreate; stays null in non-main processes.
     */
    private String languageFlag;
    private boolean rtlLayout;

    public Typeface getSelphiaTypeface() {
        return selphiaTypeface;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the application already has its base context when
        // the monitor receives it.
        PerformanceMonitor.attach(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // applyLanguageFonts calls equals on languageFlag, so configuration changes are ignored
        // until onCreate has set it, and always in non-main processes.
        if (languageFlag == null) {
            return;
        }
        // Reuses the flag read in onCreate; the resource is not read again, only the typefaces and
        // widget are rebuilt.
        applyLanguageFonts(this);
        updateRtlFlag();
    }

    /**
     * Matches android.os.Process.myPid() against the running app processes and returns that
     * entry's name, or null when no entry matches.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private boolean isMainProcess() {
        String processName = getProcessName(this);
        Logger.log("[dxy] processBackup name : " + processName);
        // A name like "pkg:worker" has ':' at index 3 and counts as secondary; a null name, a name
        // without ':' (index -1) or one starting with ':' (index 0) counts as main.
        if (processName == null || processName.indexOf(":") <= 0) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onCreate() {

        // Secondary processes skip super.onCreate and every init step below, and isReady then
        // reports false.
        if (!isMainProcess()) {
            mainProcess = false;
            return;
        }

        super.onCreate();
        Logger.info("ColorApp", "onCreate");

        // Assigned before the init steps because attachAnalyticsApp passes this static field to
        // PbnAnalyze.initialize.
        instance = this;
        // Registered before further setup so activities created afterwards are tracked for exitApp
        // and getMainActivity.
        lifecycleCallbacks = new ActivityStack();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // CrashReporter is started before any of the remaining init steps run.
        initExceptionHandler();
        BaseInitializer.init(this);
        init();

        // Must be set before applyLanguageFonts, which dereferences it.
        languageFlag = getString(R.string.pbn_language_flag);

        applyLanguageFonts(this);

        // 30 * 1024 * 1024 evaluates to 31,457,280.
        ImageCache.getInstance().setMaxSize(30 * 1024 * 1024);
        // Read once and handed to both DailyConfig and AppUpdateListener; the startup count is
        // incremented only at the end of onCreate.
        boolean isRealFirst = UserDateManager.isFirstLaunch();
        // First-day mode is on only when daysSinceFirstCreate returns exactly 0.
        InterAdBase.setFirstDay(UserDateManager.daysSinceFirstCreate() == 0);

        DailyConfig.init(isRealFirst);
        // Passes "2.11.2" as the current version string; the listener gets isRealFirst to tell a
        // new install from an older one with no stored version.
        AppUpdater.init(this, new AppUpdateListener(isRealFirst)).check(this, "2.11.2");

        initAnalytics();
        initFillEngine();
        DataRepository.getInstance().sync();

        initPaymentManager();

        updateRtlFlag();
        initTiktok();
        ShareManager.getInstance().init(this);
        SkinManager.init(this);

        PerformanceMonitor.markEvent("Application onCreate");
        // Runs last, after isFirstLaunch was already read for this launch.
        UserDateManager.incrementStartupCount();
    }


    private void init() {

        initFramework();

        initAds();

    }

    private void initFramework() {

        LifecycleRegistry.register(this);

    }

    public ActivityStack getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    private void initAnalytics() {
        // 设置debug模式
        PbnAnalyze.setDebugMode(false);
        // Upload follows the stored "gdpr" preference, which defaults to false, and is forced on
        // when LifecycleRegistry is not enabled: a false preference with a disabled registry still
        // ends enabled.
        PbnAnalyze.setUploadEnabled(Prefs.getBoolean("gdpr", false));
        if (!LifecycleRegistry.isEnabled()) {
            PbnAnalyze.setUploadEnabled(true);
        }
        attachAnalyticsApp();
    }

    private void initAds() {
        AdManager.initApplication(this, getApplicationContext());
        AdLog.log(getApplicationContext(), "[adui] Application onCreate: initADSDK");

    }


    public void initPaymentManager() {
        // paymentManager stays null when payments are disabled or getInstance returns null, so
        // getPaymentManager can return null.
        if (PayConfig.isEnabled()) {
            paymentManager = PayConfig.getInstance();
            if (paymentManager != null) {
                paymentManager.init(this);
            }
        }
    }

    public PayConfig getPaymentManager() {
        return paymentManager;
    }

    @SuppressLint("HardwareIds")
    private void initExceptionHandler() {
        CrashReporter.start();

        // encodedText3 is the second argument; on failure crash reporting is stopped again, on
        // success it keeps running.
        AppLog.init(this, EncodedStrings.encodedText3, new AppLog.Callback() {
            @Override
            public void onFailure() {
                CrashReporter.stop();
            }

            @Override
            public void onSuccess() {

            }
        });
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_UI_HIDDEN clears Glide's memory cache and TRIM_MEMORY_RUNNING_CRITICAL
        // clears ImageCache; any other level clears neither.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ImageLoader.with(this).clearMemory();
        } else if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            ImageCache.getInstance().clear();
        }
        // Every level, including the two above, is also forwarded to Glide's own trimMemory.
        ImageLoader.with(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        ImageLoader.with(this).clearMemory();

    }


    private void initFillEngine() {
        // LOLLIPOP is API level 21; older devices get setBaseScale instead of the override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FillConfig.enableOverride(4, 1024);
        } else {
            FillConfig.setBaseScale(2);
        }
    }

    private void applyLanguageFonts(Context context) {
        Logger.debug("ColorApp", "LanguageFlag = " + languageFlag);
        // Exact match only, so a flag such as "en-US" takes the else branch.
        if (languageFlag.equals("en")) {
            rubikTypeface = Typeface.createFromAsset(context.getAssets(), "Rubik-Regular.ttf");
            englishWidget = new EnglishWidget();
            englishWidget.attach(this);
        } else {
            rubikTypeface = null;
            englishWidget = null;
        }

        // Creates a new Typeface on every call, including each configuration change.
        selphiaTypeface = Typeface.createFromAsset(context.getAssets(), "Selphia.ttf");
    }

    private void updateRtlFlag() {
        // Uses Locale.getDefault at call time, so the value changes only when onCreate or
        // onConfigurationChanged runs.
        rtlLayout = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    private void initTiktok() {
        // "gp".equals("cn") is always false, so TiktokFactory.create always receives false.
        tiktokManager = TiktokFactory.create("gp".equals("cn"));
        tiktokManager.release();
    }

    private void attachAnalyticsApp() {
        PbnAnalyze.initialize(instance);
    }

    @Deprecated
    public Typeface getRubikTypeface() {
        return rubikTypeface;
    }

    public boolean isRtlLayout() {
        return rtlLayout;
    }

    public EnglishWidget getEnglishWidget() {
        return englishWidget;
    }

    public TiktokSupport getTiktokManager() {
        return tiktokManager;
    }

    /**
     * Finishes every tracked activity, unregisters the tracker so no more activities are recorded,
     * then ends the process; in a non-main process callbacks is null and only the exit runs.
     */
    public void exitApp() {
        ActivityStack callbacks = getLifecycleCallbacks();
        if (callbacks != null) {
            callbacks.finishAll();
            unregisterActivityLifecycleCallbacks(callbacks);
        }
        Logger.log("App exit....");
        System.exit(0);//正常退出App
    }

    /**
     * Returns true when forceExit is set. Otherwise it returns true only if the AB value
     * "completeExit" equals 1, which is also the default passed to getInt.
     */
    public boolean shouldCompleteExit() {
        if (forceExit) {
            return true;
        }
        return 1 == ABTestManager.getInstance().getInt("completeExit", 1);
    }

    /**
     * False in a non-main process and after markExitStarted.
     */
    public boolean isReady() {
        return mainProcess && exitState != 1;
    }

    public void markExitStarted() {
        exitState = 1;
    }

    @Keep
    public MainActivity getMainActivity() {
        return lifecycleCallbacks.findMainActivity();
    }

    /**
     * Returns the state before any marking. The first call with markInit true returns false and
     * stores "1" under "AppInit", and later calls return true; with markInit false it only reads.
     */
    public static boolean checkAndMarkInit(boolean markInit) {
        boolean isInit = "1".equals(StringStore.get("AppInit"));
        if (!isInit && markInit) {
            StringStore.put("AppInit", "1");
        }
        return isInit;
    }
}
