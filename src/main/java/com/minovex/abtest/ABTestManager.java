/*
 * Loads a key-value A/B test configuration into memory and serves it through typed getters that
 * fall back to caller defaults. init runs loadConfig on an IO thread, which prefers the JSON
 * cached by LocalConfigStore and asks the server only when that copy is absent or unusable. The
 * result reaches onConfigLoaded or onInitError on the main thread, which report status and tell
 * the InitCallback whether values came from the LOCAL or REMOTE source. A local start triggers a
 * background server refresh that is only saved, while a remote result is saved at once. All
 * requests share one CompositeDisposable that the terminal handlers dispose.
 */
package com.minovex.abtest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.AppUpdateListener;
import com.minovex.abtest.model.ABTestDataBean;
import com.minovex.abtest.net.AbTestHttpClient;
import com.minovex.abtest.net.LocalConfigStore;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;
import com.minovex.analyze.Analytics;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ApiEnvironment;
import com.minovex.business.CountryInfo;
import com.minovex.business.color.plan.ColorAbPlan;
import com.minovex.business.main.MainFeatureGate;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.Prefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ABTestManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ABTestManager instance;
    /**
     * Null until onConfigLoaded stores a non-empty map, which is replaced whole rather than
     * merged; while null every getter returns its default, or throws in debug mode.
     */
    private volatile Map<String, Object> configValues;
    private boolean debugMode;
    /**
     * Cached on first use by getUserGroupId, so the same id is sent for the rest of the process.
     */
    String userGroupId = null;
    String groupIdOverride = null;
    private ABTestPrefStorage storage;
    private CompositeDisposable disposables;

    public static ABTestManager getInstance() {
        if (instance == null) {
            synchronized (ABTestManager.class) {
                if (instance == null) {
                    instance = new ABTestManager();
                }
            }
        }
        return instance;
    }

    public enum StatusType {
        REMOTE,
        LOCAL
    }


    public interface InitCallback {
        void onInitComplete(StatusType status, boolean success);
    }

    public ABTestManager setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }


    /**
     * The callback can fire twice: with no cached JSON it first gets LOCAL/false via AsyncRunner,
     * then a REMOTE result on the main thread once loading ends.
     */
    public void init(InitCallback callback) {

        // Terminal handlers dispose the composite, and a disposed composite disposes anything
        // later added to it, so a new one is needed before each load.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        fetchConfigAsync(callback);

    }

    public String getString(String key, String defValue) {
        return getValue(key, String.class, defValue);
    }

    /**
     * Unboxes the result, so a stored Integer or a numeric String such as "42" both yield 42; any
     * other type falls back to defValue.
     */
    public int getInt(String key, int defValue) {
        return getValue(key, Integer.class, defValue);
    }

    /**
     * True only for the exact lowercase string "on"; defValue is a string, so isOn(key, "on")
     * reads as on when the key is absent.
     */
    public boolean isOn(String key, String defValue) {
        String on = getValue(key, String.class, defValue);
        if ("on".equals(on)) {
            return true;
        }
        return false;
    }


    /**
     * Returns the stored value only when its class equals clz exactly, with no widening; a String
     * is parsed when Integer or Long is asked for, and anything else, including a
     * NumberFormatException from "12a", ends at defValue.
     */
    public <T> T getValue(String key, Class<T> clz, T defValue) {

        checkInitialized(key);
        if (configValues != null && configValues.containsKey(key)) {
            // key 存在，根据clz类型返回值
            Object value = configValues.get(key);
            try {
                if (value != null && value.getClass().equals(clz)) {
                    if (debugMode) {
                        Logger.debug("ABTest", "key: " + key + "  value: " + value);
                    }
                    return (T) value;
                } else if (value != null && value.getClass().equals(String.class)) {
                    if (clz.equals(Integer.class)) {
                        return (T) Integer.valueOf((String) value);
                    } else if (clz.equals(Long.class)) {
                        return (T) Long.valueOf((String) value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (debugMode) {
            Logger.debug("ABTest", "key: " + key + "  defaultValue: " + defValue);
        }
        return defValue;
    }


    /**
     * Only debug mode fails fast; otherwise reading before a config loads quietly yields defaults.
     */
    private void checkInitialized(String key) {
        if (debugMode && configValues == null) {
            MainFeatureGate.logEvent("Error ! ABTest has not init!:" + key);
            throw new RuntimeException("Error ! ABTest has not init!:" + key);
        }
    }

    /**
     * Set by loadConfig once it has reported network_error or api_error, so the main-thread
     * handlers skip an extra data_error report; reset at the start of every load.
     */
    private boolean hasError = false;

    private void notifyLocalInitAsync(InitCallback callback) {
        AsyncRunner.run(() -> {
            notifyLocalInit(callback);
        });
    }

    private static void notifyLocalInit(InitCallback callback) {
        if (callback != null) {
            callback.onInitComplete(StatusType.LOCAL, false);
        }
    }

    //Rxjava
    private void fetchConfigAsync(final InitCallback callback) {
        // The dummy "" item only triggers loadConfig, so the file read and HTTP call run on the io
        // scheduler while results arrive on the main thread.
        hasError = false;
        disposables.add(Observable.just("")
                .flatMap(s -> loadConfig(callback, s))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    onConfigLoaded(callback, data);

                }, e -> {
                    onInitError(callback, e);
                }));

    }

    /**
     * Cached JSON wins when it parses and carries data, and then no request is made; otherwise the
     * server is asked with configVersion "0" unless the device is offline.
     */
    private Observable<ABTestDataBean> loadConfig(InitCallback callback, String s) throws Exception {
        String localData = LocalConfigStore.load(App.getInstance());
        ABTestDataBean dataBean = null;
        if (!TextUtils.isEmpty(localData)) {
            try {
                dataBean = GsonUtil.getGson().fromJson(localData, ABTestDataBean.class);
                // The flag tells onConfigLoaded to start a background refresh instead of saving
                // this copy again.
                dataBean.setLocal(true);
            } catch (Exception e) {
                Logger.error("ABTest", "local data parse error");
            }
        } else {
            // No cached copy exists, so the caller learns right away that it starts without local
            // values.
            notifyLocalInitAsync(callback);
        }
        if (dataBean == null || dataBean.getData() == null) {
            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                hasError = true;
                MainFeatureGate.logEvent("请求BI失败! network_error");
                PbnAnalyze.AbTestStatus.report("network_error");
                Analytics.logAbTestStatus("network_error");
                if (debugMode) {
                    Logger.info("ABTest", "net_work error");
                }
            } else {
                String abTestConfigJson = fetchConfigFromServer("0");
                if (debugMode) {
                    Logger.info("ABTest", "fetchConfig result:" + abTestConfigJson);
                }
                if (TextUtils.isEmpty(abTestConfigJson)) {
                    hasError = true;
                    MainFeatureGate.logEvent("请求BI失败! api_error");
                    PbnAnalyze.AbTestStatus.report("api_error");
                    Analytics.logAbTestStatus("api_error");
                } else {
                    // Not wrapped in try, so malformed server JSON throws out of flatMap into
                    // onInitError; the result is not marked local, so onConfigLoaded saves it.
                    dataBean = GsonUtil.getGson().fromJson(abTestConfigJson, ABTestDataBean.class);
                }
            }
        }

        return Observable.just(dataBean);
    }

    /**
     * A missing or empty value map counts as failure: REMOTE/false plus disposal, with data_error
     * reported only when loadConfig has not already named the cause.
     */
    private void onConfigLoaded(InitCallback callback, ABTestDataBean data) throws Exception {
        if (data == null || data.getData() == null || data.getData().getData() == null || data.getData().getData().size() == 0) {
            if (!hasError) {
                MainFeatureGate.logEvent("请求BI失败! data_error");
                if (debugMode) {
                    Logger.info("ABTest", "配置数据异常");
                }
                PbnAnalyze.AbTestStatus.report("data_error");
                Analytics.logAbTestStatus("data_error");
            }
            if (callback != null) {
                callback.onInitComplete(StatusType.REMOTE, false);
            }
            disposeRequests();
            return;
        }
        ABTestDataBean.Data wrap = data.getData();
        // Values become readable before the callback below runs.
        configValues = wrap.getData();
        if (data.isLocal()) {
            if (callback != null) {
                callback.onInitComplete(StatusType.LOCAL, true); //局部success
            }
            MainFeatureGate.logEvent("init abtest local OK!");

            // The fetched config is only written to disk, so configValues keeps the cached values
            // until the next load.
            fetchUpdateAsync(wrap.getConfigVersion());
        } else {
            MainFeatureGate.logEvent("init abtest remote OK!");
            if (callback != null) {
                callback.onInitComplete(StatusType.REMOTE, true);  //全局success
            }
            saveConfigAsync(data);
        }
        PbnAnalyze.AbTestStatus.report("success");
        Analytics.logAbTestStatus("success");
        // Runs after configValues is set, since the deferred task reads that map.
        reportVariables();

    }

    /**
     * Receives any exception thrown in the load chain, such as a Gson parse error on the server
     * response, and reports it as a REMOTE failure.
     */
    private void onInitError(InitCallback callback, Throwable throwable) throws Exception {
        if (!hasError) {
            MainFeatureGate.logEvent("请求BI失败!");
            PbnAnalyze.AbTestStatus.report("data_error");
            if (debugMode) {
                Logger.info("ABTest", "配置数据异常");
            }
            Analytics.logAbTestStatus("data_error");
        }
        if (callback != null) {
            callback.onInitComplete(StatusType.REMOTE, false);
        }
        disposeRequests();
    }

    /**
     * Skipped when offline; network_error is reported and the cached values stay in use.
     */
    private void fetchUpdateAsync(String configVersion) {
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            MainFeatureGate.logEvent("update请求BI失败! network_error");
            PbnAnalyze.AbTestStatus.report("network_error");
            Analytics.logAbTestStatus("network_error");
            if (debugMode) {
                Logger.info("ABTest", "update net_work error");
            }
            return;
        }

        disposables.add(Observable.just(configVersion)
                .flatMap(this::fetchUpdatedConfig)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> onUpdateLoaded(bean), e -> onUpdateError(e)));
    }


    /**
     * validConfigVersion("0") gives "0" on both of its branches, so every refresh sends
     * configVersion 0.
     */
    private Observable<ABTestDataBean> fetchUpdatedConfig(String s) throws Exception {
        String abTestConfigJson = fetchConfigFromServer(validConfigVersion("0"));
        if (debugMode) {
            Logger.info("ABTest", "fetchConfig result:" + abTestConfigJson);
        }
        if (TextUtils.isEmpty(abTestConfigJson)) {
            MainFeatureGate.logEvent("update请求BI失败! api_error");
            PbnAnalyze.AbTestStatus.report("api_error");
            Analytics.logAbTestStatus("api_error");
            return Observable.just(null);

        } else {
            // Malformed JSON throws here and is handled by onUpdateError.
            ABTestDataBean data = GsonUtil.getGson().fromJson(abTestConfigJson, ABTestDataBean.class);
            return Observable.just(data);
        }


    }

    /**
     * Unlike onConfigLoaded, an empty but present map is still saved; only a missing payload or
     * map ends without saving.
     */
    private void onUpdateLoaded(ABTestDataBean data) throws Exception {
        if (data != null && data.getData() != null && data.getData().getData() != null) {
            saveConfigAsync(data);
            return;
        }
        MainFeatureGate.logEvent("请求BI成功, 配置无更新或更新数据解析失败!");
        disposeRequests();
    }

    private void onUpdateError(Throwable throwable) throws Exception {
        MainFeatureGate.logEvent("update 请求BI失败! data_error");
        if (debugMode) {
            Logger.info("ABTest", "update 配置数据异常");
        }
        PbnAnalyze.AbTestStatus.report("data_error");
        Analytics.logAbTestStatus("data_error");
        disposeRequests();
    }


    /**
     * Returns "0" for an empty version or while AppUpdateListener.updateRunning is set, otherwise
     * the input, e.g. "17" stays "17".
     */
    private String validConfigVersion(String configVersion) {
        if (TextUtils.isEmpty(configVersion) || AppUpdateListener.updateRunning) {
            return "0";
        }
        return configVersion;
    }

    /**
     * Has no observeOn, so onSaveSuccess and onSaveError run on the io thread; either one disposes
     * the composite.
     */
    private void saveConfigAsync(ABTestDataBean data) {
        disposables.add(Observable.just(data)
                .map(d -> saveConfigLocally(d))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        this::onSaveSuccess,
                        this::onSaveError));
    }


    /**
     * Writes the JSON that loadConfig reads on the next start and returns the saved configVersion
     * for logging.
     */
    private String saveConfigLocally(ABTestDataBean data) throws Exception {
        if (data != null && data.getData() != null) {
            String json = GsonUtil.toJson(data);
            // Reads cdn_abtest through getString, so from the in-memory configValues rather than
            // from data, defaulting to "off".
            CdnAbTestConfig.saveCdnAbTestFlag(getString("cdn_abtest", "off"));
            LocalConfigStore.save(App.getInstance(), json);

            //老版本保存image的值给local
            if (UserDateManager.isBefore115() && TextUtils.isEmpty(Prefs.getString("key_1_15_0_imageGroupNum", ""))) {
                String imageGroupNum = getString("imageGroupNum", "c");
                Prefs.putString("key_1_15_0_imageGroupNum", imageGroupNum);
                if (debugMode) {
                    Logger.info("ABTest", UserDateManager.isBefore115() + ": olderUser set image group number :" + imageGroupNum);
                }
            }
        }
        return data.getData().getConfigVersion();
    }

    private void onSaveSuccess(String version) throws Exception {
        MainFeatureGate.logEvent("保存服务端配置至缓存 ver: " + version);
        Logger.error("ABTest", "update local config success:" + version);
        disposeRequests();
    }

    private void onSaveError(Throwable throwable) throws Exception {
        Logger.error("ABTest", "update local config error");
        disposeRequests();
    }


    /**
     * Blocking GET through AbTestHttpClient; both callers run on the io scheduler and treat an
     * empty result as api_error.
     */
    private String fetchConfigFromServer(String configVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("abTestGroupId", getUserGroupId());
        params.put("version", "2.11.2");
        params.put("configVersion", configVersion);
        params.put("app", "paint.by.number.pixel.art.coloring.drawing.puzzle");

        String country = CountryInfo.getCountry();
        params.put("country", country);

        String language = Locale.getDefault().getLanguage();
        // Country match ignores case, so language "zh" with country "HK" or "tw" is sent as
        // "zh_tw".
        if ("hk".equalsIgnoreCase(country) || "tw".equalsIgnoreCase(country)) {
            language += "_tw";
        }
        params.put("language", language);

        if (debugMode) {
            Logger.info("ABTest", "fetchConfig params:" + params);
        }
        AbTestHttpClient.setContext(App.getInstance());
        return AbTestHttpClient.httpGet(ApiEnvironment.getAbTestUrl(), params);
    }

    /**
     * Order: a non-empty debug override, then the cached value. When isBefore115() holds, a fresh
     * random id is made once per process and overwrites the stored one; otherwise the stored id is
     * used, with a random one only for "-1" or empty.
     */
    public String getUserGroupId() {
        if (debugMode) {
            if (!TextUtils.isEmpty(groupIdOverride)) {
                return groupIdOverride;
            }
        }
        if (userGroupId == null) {
            if (UserDateManager.isBefore115()) {
                userGroupId = generateUserGroupId(App.getInstance());
            } else {
                userGroupId = readUserGroupId(App.getInstance());
                if ("-1".equals(userGroupId) || TextUtils.isEmpty(userGroupId)) {
                    userGroupId = generateUserGroupId(App.getInstance());
                }
            }


        }
        return userGroupId;
    }

    /**
     * With no stored group id, the user tag is stored and returned instead; if the tag is also
     * unset, "-1" comes back and getUserGroupId replaces it with a random id.
     */
    private String readUserGroupId(Context context) {
        String tag = "" + getStorage().getUserGroupId(context);
        if (tag.equals("-1")) {
            int userTag = readUserTag(context);
            tag = String.valueOf(userTag);
            getStorage().setUserGroupId(context, userTag);
        }
        return tag;

    }

    private ABTestPrefStorage getStorage() {
        if (storage == null) {
            storage = new ABTestPrefStorage();
        }
        return storage;
    }

    /**
     * nextInt(1000) yields 0 to 999; the id is stored as an int, replacing any earlier one.
     */
    private String generateUserGroupId(Context context) {
        Random rand = new Random();
        String groupId = String.valueOf(rand.nextInt(1000));
        getStorage().setUserGroupId(context, Integer.parseInt(groupId));
        return groupId;
    }

    private int readUserTag(Context context) {
        return getStorage().getUserTag(context);
    }


    /**
     * Deferred until PbnAnalyze is initialized, then reads configValues at that moment. Skips
     * latestVersion and null values and sends the rest as strings in bundles of at most 24, e.g.
     * 50 keys go out as 24, 24 and 2. Exceptions are printed and dropped.
     */
    private void reportVariables() {
        PbnAnalyze.runWhenInitialized(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle tempBundle = new Bundle();
                    List<Bundle> bundles = new ArrayList<>();
                    for (String key : configValues.keySet()) {
                        if ("latestVersion".equals(key)) continue;
                        if (tempBundle.size() >= 24) {
                            bundles.add(tempBundle);
                            tempBundle = new Bundle();
                        }
                        Object value = configValues.get(key);
                        if (value != null) {
                            tempBundle.putString(key, value.toString());
                        }
                    }
                    if (tempBundle.size() > 0) {
                        bundles.add(tempBundle);
                    }
                    for (Bundle b : bundles) {
                        PbnAnalyze.AbTestTracker.reportAbTest(b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty input is ignored, so this cannot clear an earlier value; a stored value overrides
     * every other source in getImageGroupNum.
     */
    public void setHardcodeGroupNum(String num) {
        if (!TextUtils.isEmpty(num)) {
            Prefs.putString("abtest_hardcode_group_num", num);
        }
    }


    /**
     * First match wins: the hardcoded pref, then "a" for ColorAbPlan users with a tag outside 80
     * to 89, then the pinned pref, then the config's imageGroupNum, else "c".
     */
    public String getImageGroupNum() {
        checkInitialized("getImageGroupNum");

        //代码设置
        String hardcode = Prefs.getString("abtest_hardcode_group_num");
        if (!TextUtils.isEmpty(hardcode)) {
            return hardcode;
        }

        int userTag = readUserTag(App.getInstance());
        // An unset tag reads -1, below 80, so a plan user with no tag also gets "a".
        if (ColorAbPlan.isAbPlanUser() && (userTag < 80 || userTag >= 90)) {
            if (debugMode) {
                Logger.info("ABTest", "老用户 并且是A/B方案，则还是使用A方案！");
            }
            return "a";
        }
        String localGroup = Prefs.getString("key_1_15_0_imageGroupNum", "");
        if (!TextUtils.isEmpty(localGroup)) {
            return localGroup;
        }
        return getString("imageGroupNum", "c");

    }

    /**
     * Cancels every request still held in the composite, including an update or save not yet
     * finished.
     */
    private void disposeRequests() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }


}
