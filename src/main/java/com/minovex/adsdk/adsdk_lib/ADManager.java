/*
 * Base for the SDK's ad manager, holding a lazily created default instance, a shared static
 * context, event forwarding and per-day event sampling. init gives a config loader a listener that
 * hashes each config result, and only a changed config reaches initialize. initialize checks that
 * an event listener is set and then calls the subclass's initPlatform. The loader's isUpdateFirst
 * flag decides whether later changed configs release the platform and initialise again, or are
 * ignored after the first. Sampling reads values through PrefsHelper, so the static context must
 * be set first by init, initialize or setApplicationContext.
 */
package com.minovex.adsdk.adsdk_lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdManagerImpl;
import com.minovex.adsdk.adsdk_lib.impl.util.ConfigHasher;
import com.minovex.adsdk.adsdk_lib.impl.util.PrefsHelper;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADTrackEvent;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;
import com.minovex.adsdk.config.AdConfigLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public abstract class ADManager {


    private static Application application;
    /**
     * Overwritten by init, initialize and setApplicationContext; because the field is static, the
     * last writer wins for every instance.
     */
    private static Context context;

    /**
     * Holds the named managers that release removes by instanceName; getInstanceCount treats a
     * null map as holding no instances.
     */
    private static HashMap<String, ADManager> instances;
    private static ADManager instance;

    private String instanceName = "";

    /**
     * Created lazily as an AdManagerImpl on the first call; after the default instance is
     * released, the next call builds a fresh one.
     */
    public static ADManager getInstance(){
        if(instance == null){
            instance = new AdManagerImpl();
        }
        return instance;
    }

    /**
     * For an empty or null name this counts the default instance, otherwise the named one, and it
     * returns 0 when that instance does not exist.
     */
    public static int getInstanceCount(String name){
        if(TextUtils.isEmpty(name)){
            return  instance != null ? ((AdManagerImpl) instance).getCount() : 0;
        }else{
            ADManager mgr = instances != null ? instances.get(name) : null;
            return mgr != null ? ((AdManagerImpl) mgr).getCount() : 0;
        }
    }


    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Set from the ConfigLoader result just before initialize, so initPlatform can read where the
     * config came from.
     */
    protected boolean isLocal;

    public static void setApplicationContext(Application app, Context ctx){
        context = ctx;
        application = app;
    }

    /**
     * Hash of the last config this manager saw; a repeated config gets onUnchanged instead of
     * another initialisation.
     */
    private String lastConfig;

    public void init(Context context, AdConfigLoader adConfigLoader, final InitCallback callback){
        // Prefers the application context and falls back to the given one when that is null; the
        // cast on the next line requires the chosen context to be an Application.
        ADManager.context = context.getApplicationContext()== null? context: context.getApplicationContext();
        application = (Application) ADManager.context;
        sourceName = adConfigLoader.getStrategyName();
        new ConfigLoader(adConfigLoader).addListener(new ConfigLoader.ConfigListener(){

            // Counts only changed configs, because unchanged ones return before the increment.
            int callCount = 0;

            @Override
            public void onConfigResult(boolean isLocal, String config) {

                String configHash = ConfigHasher.hash(config);
                if(configHash.equals(lastConfig)) {
                    // 配置没有改变，不再初始化
                    if(callback != null) {
                        callback.onUnchanged();
                    }
                    return;
                }

                lastConfig = configHash;

                AdLog.log("isLocal:" + isLocal + "  \n config:" + config);
                // In update-first mode each changed config initialises again, with a release from
                // the second one on: configs A then B give initialize(A), releaseInternal,
                // initialize(B).
                if(adConfigLoader.isUpdateFirst()){
                    if(callCount > 0){
                        releaseInternal();
                    }
                    ADManager.this.isLocal = isLocal;
                    Boolean result = initialize(context, config);
                    if(callback != null){
                        callback.onResult(result);
                    }
                }else {
                    // Otherwise only the first changed config initialises; later ones still update
                    // lastConfig and callCount but call neither initialize nor the callback.
                    if (callCount == 0) {
                        ADManager.this.isLocal = isLocal;
                        Boolean result = initialize(context, config);
                        if(callback != null){
                            callback.onResult(result);
                        }
                    }
                }
                callCount++;
            }
        });

        adConfigLoader.load();
    }


    public Boolean initialize(Context context, String config) {
        // Precondition: setSendADEventListener must have been called, or this fails before any
        // platform work.
        if(sendEventListener == null){
            throw new NullPointerException("sendADEventListener must set, use MinovexADManager.setSendADEventListener");
        }
        ADManager.context = context.getApplicationContext() == null?context:context.getApplicationContext();
        application = (Application) ADManager.context;

        if(!SDKConfig.isAdEnabled()){
            ADConfigUtils.CheckADPlatformValid();
        }

        Boolean ok = this.initPlatform(config);
        AdLog.log("MinovexADManager intance : " + instanceName + " Init " + (ok ? "OK":"Failed"));
        return ok;
    }

    /**
     * Full teardown releases the platform, drops the current activity and unregisters this
     * manager, so the next getInstance recreates the default.
     */
    public void release(){
        AdLog.log("MinovexADManager intance : " + instanceName + " UnInit!");
        releasePlatform();
        activity = null;
        if(instanceName.length() > 0){
            instances.remove(instanceName);
        }else{
            instance = null;
        }

    }

    /**
     * Used between config reloads; it releases only the platform and leaves the activity and the
     * registration in place.
     */
    private void releaseInternal(){
        AdLog.log("MinovexADManager intance : " + instanceName + " UnInitInternal!");
        releasePlatform();
    }

    protected abstract Boolean initPlatform(String config);
    protected abstract void releasePlatform();

    private Activity activity = null;
    private Activity lastActivity = null;
    protected String sourceName;


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLastActivity(Activity lastActivity) {
        this.lastActivity = lastActivity;
    }

    public Activity getLastActivity() {
        return lastActivity;
    }

    public Activity getActivity() {
        return activity;
    }




    private static IADTrackEvent trackEvent;
    private static SendADEventListener sendEventListener;

    public static IADTrackEvent getTrackEvent() {
        return trackEvent;
    }

    public static void setSendADEventListener(SendADEventListener listener){
        sendEventListener = listener;
    }

    public static void sendEvent(@NonNull String eventName, Bundle bundle){
        if(sendEventListener != null){
            sendEventListener.sendEvent(eventName, bundle);
        }else{
            AdLog.log("准备发送事件，但没有设置发送事件的Listener");
        }
    }

    public static void setUserProperty(String propertyName, String value){
        if(sendEventListener != null){
            sendEventListener.setUserProperties(propertyName, value);
        }else{
            AdLog.log("准备设置用户属性，但没有设置相应的Listener");
        }
    }


    /**
     * -1 means the value has not been read yet in this process; once set, it is kept for the rest
     * of the process even if the UTC day changes.
     */
    private static int sampleValue = -1;

    /**
     * Returns false only when the size is below the daily value. With size 3000, a value of 4500
     * gives false and 2999 gives true. The default size of 10000 exceeds every value from 0 to
     * 9999, so everything is sampled.
     */
    public static boolean isSampled(){
        if(getSampleSize() < getSampleValue()){
            // 每个用户按照0-10000随机一个值，只有该值不大于配置的采样比例时才发送统计
            AdLog.log("配置的采样比例没有达到要求，不发送统计事件");
            return false;
        }
        return true;
    }

    public static void setSampleSize(int size){
        PrefsHelper.putInt(context, "adsdk_event_sample_size", size);
    }

    public static int getSampleSize(){
        return PrefsHelper.getInt(context, "adsdk_event_sample_size", 10000);
    }

    /**
     * Builds one key per UTC calendar day, sample_ followed by yyyyMMdd, so each day has its own
     * stored value.
     */
    private static String buildSampleKey(){
        Date today = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "sample_" + dateFormat.format(today);
    }

    public static int getSampleValue(){
        if(sampleValue == -1){
            String key = buildSampleKey();
            // Uses a new random number from 0 to 9999 as the default, then writes the result back
            // under the day key so later reads of that key get the same value.
            sampleValue = PrefsHelper.getInt(context, key, new Random().nextInt(10000));
            PrefsHelper.putInt(context, key, sampleValue);
            AdLog.log(key + ":" + sampleValue);
        }

        return sampleValue;
    }

    /**
     * onResult carries the initialize outcome for a changed config; onUnchanged is called when a
     * config's hash matches the previous one.
     */
    public interface InitCallback {
        void onResult(boolean initialized);
        void onUnchanged();
    }

    public abstract IADGroupSet getGroupSet(String sourceName);

    public abstract void preload(List<String> adTypeList);

    public abstract void onActivityStateChanged(Activity activity, boolean foreground);
}
