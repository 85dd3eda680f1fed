/*
 * Tracks one ad platform SDK's start-up state and the listeners waiting on it. Callers start the
 * SDK only when beginInit returns true. The outcome goes to postInitResult, which sets Success or
 * Failure inside an AsyncRunner callback and then notifies the pending listeners.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;

import java.util.HashSet;
import java.util.Set;

public class ADPlatformInitializer {

    public interface InitListener {
        void onInitResult(boolean success);
    }

    ADPlatformSDKInitState initState = ADPlatformSDKInitState.None;
    Set<InitListener> initListeners = null;

    public ADPlatformSDKInitState getInitState() {
        return initState;
    }

    public void setInitState(ADPlatformSDKInitState initState) {
        this.initState = initState;
    }


    /**
     * Refuses while a start-up is running or after success; both None and Failure allow a new
     * attempt.
     */
    public boolean beginInit() {
        ADPlatformSDKInitState state = getInitState();
        if (state == ADPlatformSDKInitState.Initializing || state == ADPlatformSDKInitState.Success) {
            return false;
        }
        setInitState(ADPlatformSDKInitState.Initializing);

        return true;
    }

    public void postInitResult(final boolean success) {
        AsyncRunner.post(new AsyncRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                setInitState(success ? ADPlatformSDKInitState.Success : ADPlatformSDKInitState.Failure);
                notifyListeners(success);
            }
        });
    }

    public void addInitListener(InitListener listener) {
        if (initListeners == null) {
            this.initListeners = new HashSet<>();
        }

        this.initListeners.add(listener);
    }

    /**
     * Clears the set after notifying, so each registered listener gets one result; a listener
     * added twice is held once by the HashSet.
     */
    public void notifyListeners(boolean ok) {
        if (initListeners == null) {
            return;
        }
        for (InitListener listener : initListeners) {
            listener.onInitResult(ok);
        }
        initListeners.clear();
    }

}
