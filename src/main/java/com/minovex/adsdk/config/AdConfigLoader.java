/*
 * Loads the ad config JSON from a downloaded file or a bundled asset and from a remote service,
 * then passes the text to registered listeners with a flag telling whether it came from local
 * storage. load picks the order from loadMode. With bit 1 set, it asks the remote service first
 * when the network is up and falls back to local data on a no-update answer or an error. Otherwise
 * it loads local data and starts the remote request at the same time. Local reads run on the io
 * scheduler, and both paths deliver their results on the main thread. A successful remote answer
 * is written to the config file, which later local loads prefer over the asset. Its version and
 * name go to AdConfigPrefs and are sent with the next request.
 */
package com.minovex.adsdk.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import retrofit2.HttpException;

import com.minovex.adsdk.AdConfigPrefs;
import com.minovex.adsdk.AdLogger;
import com.minovex.adsdk.remote.ConfigRemoteService;

public class AdConfigLoader {
    private String assetName;
    private Context context;
    /**
     * The builder defaults to 2, and setUpdateEnabled(false) sets 4, a value with neither known
     * bit set, which acts as local-first.
     */
    private int loadMode;

    private ConfigRemoteService remoteService;
    private ConfigEventListener eventListener;
    /**
     * A HashSet, so a listener added twice is called once and call order is not defined. Results
     * are not replayed to listeners added after delivery.
     */
    private Set<ConfigChangeListener> listeners = new HashSet<>();

    private AdConfigLoader(Context context, ConfigRemoteService remoteService, String assetName, int loadMode, ConfigEventListener eventListener) {
        this.remoteService = remoteService;
        this.assetName = assetName;
        this.context = context;
        this.loadMode = loadMode;
        this.eventListener = eventListener;
    }

    public void addListener(ConfigChangeListener listener){
        if(listener == null){
            return;
        }
        listeners.add(listener);
    }

    /**
     * Listeners should be added first. In remote-first mode with no network, only local config is
     * loaded and no remote request is made.
     */
    public void load(){
        if(isRemoteFirst()){
            if(AdConfigPrefs.isNetworkAvailable(context)){
                requestRemoteConfig();
            }else {
                loadLocalConfig();
            }
        }else {
            loadLocalConfig();
            requestRemoteConfig();
        }
    }

    @SuppressLint("CheckResult")
    private void loadLocalConfig(){
        // Any failure, such as a missing asset or invalid JSON, only prints a stack trace, so
        // listeners get nothing from this path.
        Observable.create(this::emitLocalStream)
            .map(this::parseLocalStream)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::onLocalConfig, Throwable::printStackTrace);
    }

    private void emitLocalStream(ObservableEmitter<InputStream> emitter) throws Exception {
        final File file = getConfigFile();

        final InputStream stream;
        // The downloaded file wins over the asset, so the asset is used only until a remote config
        // has been saved.
        if(file.exists()){
            stream = new BufferedInputStream(new FileInputStream(file));
        }else {
            final AssetManager assets = context.getResources()
                    .getAssets();
            stream = assets.open(assetName);
        }
        emitter.onNext(stream);
        emitter.onComplete();
    }

    /**
     * Reads until read returns no more bytes and closes the stream. It parses the JSON only to
     * record version and name, then returns the raw text unchanged.
     */
    private String parseLocalStream(InputStream stream) throws Exception {
        final byte[] bytes = new byte[1024];
        final StringBuilder sb = new StringBuilder();

        int len;
        while ((len = stream.read(bytes)) > 0){
            sb.append(new String(bytes, 0, len));
        }
        stream.close();

        final JSONObject json = new JSONObject(sb.toString());
        final int configVersion = json.optInt("configVersion", 0);
        // Storing a version here also makes AdConfigPrefs.isFirstRun return false from now on.
        AdConfigPrefs.setConfigVersion(context, "" + configVersion);
        final String configName = json.optString("configName", "");
        AdConfigPrefs.setConfigName(context, "" + configName);
        return sb.toString();
    }

    private void onLocalConfig(String json) throws Exception {
        if(TextUtils.isEmpty(json)){
            AdLogger.log("error, config is null");
            return;
        }

        notifyListeners(true, json);
    }



    private File getConfigFile(){
        // parseRemoteResponse writes this same path and emitLocalStream reads it.
        return new File(context.getFilesDir() + "/minovex_ad_config.json");
    }

    @SuppressLint("CheckResult")
    private void requestRemoteConfig(){
        // The stored version ("0" before any parse) and name go with the request; a response
        // without data is then treated as no update.
        String oldVersionName = AdConfigPrefs.getConfigVersion(context);
        final String name = AdConfigPrefs.getConfigName(context);

        AdLogger.log("request configVersion:" + oldVersionName + " configName:" + name);

        remoteService.requestConfig(oldVersionName,name, eventListener)
                .map(this::parseRemoteResponse)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onRemoteResult, this::onRemoteError);
    }

    /**
     * Expects {status:{code,message}, data:{configVersion, configName, ...}}. A nonzero code or a
     * missing status throws and reaches onRemoteError, while missing data or configVersion 0
     * returns the marker "-1".
     */
    private String parseRemoteResponse(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        if(jsonObject.has("status")){
            JSONObject statusJson = jsonObject.optJSONObject("status");
            int code = statusJson.optInt("code", -1);
            if(code != 0){
                throw new RuntimeException(statusJson.optString("message"));
            }

        }else {
            AdLogger.log("error" + " status is null");
            throw new RuntimeException("error status is null");
        }

        String data = jsonObject.optString("data");
        // optString turns a JSON null into the text "null", which is why that literal is also
        // checked.
        if(TextUtils.isEmpty(data) || "null".equals(data)){
            AdLogger.log("data is null, not need update config");
            return "-1";
        }

        int configVersion = jsonObject.optJSONObject("data").optInt("configVersion", 0);
        if(configVersion == 0){
            AdLogger.log("version is 0, not need update config");
            return "-1";
        }


        // Only the data object's text is saved, not the whole response. The prefs are updated
        // after the write, so a write that throws leaves the old version recorded.
        final File configFile = getConfigFile();
        final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(configFile));
        bos.write(data.getBytes());
        bos.flush();
        bos.close();

        AdConfigPrefs.setConfigVersion(context, "" + configVersion);
        String configName = jsonObject.optJSONObject("data").optString("configName", "");
        AdConfigPrefs.setConfigName(context, "" + configName);
        return data;
    }

    private void onRemoteResult(String json){
        if(TextUtils.isEmpty(json)){
            AdLogger.log("config is null");
            return;
        }

        // In remote-first mode no listener has been called yet, so a no-update answer falls back
        // to local config. In the other modes, local config was already loaded by load.
        if("-1".equals(json)){
            if(eventListener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("no_update", "");
                eventListener.sendEvent("config_update_status", bundle);
            }
            if(isRemoteFirst()){
                loadLocalConfig();
            }
            return;
        }

        if(eventListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("success", "");
            eventListener.sendEvent("config_update_status", bundle);
        }
        // Listeners get fromLocal false here. In local-first modes they may therefore be called
        // twice, first with local and then with remote config.
        notifyListeners(false, json);
    }

    private void onRemoteError(Throwable throwable){
        throwable.printStackTrace();

        // Remote-first mode has delivered nothing so far, so the local file or asset is loaded as
        // a fallback.
        if(isRemoteFirst()){
            loadLocalConfig();
        }

        if(eventListener == null){
            return;
        }
        Bundle bundle = new Bundle();
        // The fail value is a short tag for timeouts, and otherwise the error message or status
        // JSON.
        if(throwable instanceof TimeoutException){
            bundle.putString("fail", "time_out");
        }else if(throwable instanceof SocketTimeoutException){
            bundle.putString("fail", "socket_time_out");
        }else if(throwable instanceof HttpException){
            // A 400 whose body has code 400 and message "invalid data: no app" becomes
            // bundle_not_found, and any other 400 body is sent as its status JSON. If the body
            // cannot be read or parsed, the bundle stays empty, but the event is still sent.
            if((((HttpException) throwable).response().code()) == 400){
                try {
                    String errorMessage = ((HttpException) throwable).response().errorBody().string();
                    JSONObject follyErrorJson = new JSONObject(errorMessage);
                    JSONObject follyErrorStatusJson = follyErrorJson.optJSONObject("status");
                    int code = follyErrorStatusJson.optInt("code");
                    String message = follyErrorStatusJson.optString("message");
                    if(code == 400 && "invalid data: no app".equals(message)){
                        bundle.putString("fail", "bundle_not_found");
                    }else {
                        bundle.putString("fail", follyErrorStatusJson.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                bundle.putString("fail", throwable.getMessage());
            }
        }else {
            bundle.putString("fail", throwable.getMessage());
        }

        eventListener.sendEvent("config_update_status", bundle);
    }

    /**
     * Runs on the main thread for both local and remote results.
     */
    private void notifyListeners(boolean fromLocal, String json){
        for (ConfigChangeListener listener : listeners) {
            listener.change(fromLocal, json);
        }
    }

    // loadMode bits: 1 = remote first, 2 = update first
    private boolean isRemoteFirst(){
        return (loadMode & 1) == 1;
    }

    /**
     * Remote-first takes precedence: mode 2 gives true, while 3 and 4 give false.
     */
    public boolean isUpdateFirst(){
        if((loadMode & 1) == 1){
            return false;
        }
        if((loadMode & 2) == 2){
            return true;
        }
        return false;
    }

    public static class AdConfigLoaderBuilder {
        private String configName;
        private Context context;
        private int loadMode;

        private ConfigRemoteService remoteService;
        private ConfigEventListener eventListener;

        private boolean cacheEnabled = true;

        public AdConfigLoaderBuilder(Context context) {
            this.context = context;
            // -1 marks the mode as unset so that build can apply the default of 2.
            this.loadMode = -1;
        }

        public AdConfigLoaderBuilder setConfigName(String fileName){
            this.configName = fileName;
            return this;
        }

        public AdConfigLoaderBuilder setRemoteService(ConfigRemoteService remoteService) {
            this.remoteService = remoteService;
            return this;
        }

        /**
         * false sets mode 4, which has neither bit, so getStrategyName reports load_first and load
         * still sends the remote request after the local load. true leaves the mode unchanged.
         */
        @Deprecated
        public AdConfigLoaderBuilder setUpdateEnabled(boolean enabled){
            if(!enabled){
                this.loadMode = 4;
            }
            return this;
        }

        public AdConfigLoaderBuilder setEventListener(ConfigEventListener listener){
            this.eventListener = listener;
            return this;
        }

        /**
         * Fills in config.json as the asset name and 2 as the mode when unset. It throws if no
         * event listener has been set.
         */
        public AdConfigLoader build(){
            if(TextUtils.isEmpty(configName)){
                configName = "config.json";
            }

            if(loadMode == -1){
                loadMode = 2;
            }

            if(null == eventListener) {
                throw new NullPointerException("sendConfigEventListener must set, use setSendConfigEventListener(ISendConfigEventListener sendConfigEventListener)");
            }

            return new AdConfigLoader(context, remoteService, configName, loadMode, eventListener);
        }
    }

    /**
     * Mode 1 or 3 gives remote_first, mode 2 gives update_first, and modes such as 4 give
     * load_first.
     */
    public String getStrategyName(){
        if(isRemoteFirst()){
            return "remote_first";
        }else if((loadMode & 2) == 2){
            return "update_first";
        }
        return "load_first";
    }

}
