/*
 * Declares the remote config request as an RxJava Observable of the raw response text. The request
 * carries the current config version and the config name, and a listener for its events.
 */
package com.minovex.adsdk.remote;

import com.minovex.adsdk.config.ConfigEventListener;

import io.reactivex.Observable;

/**
 * Asks the server for a newer ad config than the given version. The answer is the response body:
 * {"status": {"code": 0, "message": ""}, "data": {config with configVersion} or null}.
 */
public interface ConfigRemoteService {
    Observable<String> requestConfig(String configVersion, String configName, ConfigEventListener eventListener);
}
