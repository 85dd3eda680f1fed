/*
 * Gives the RxJava Observer empty subscribe and complete handlers, so a subclass only has to
 * supply onNext; the Disposable is not kept.
 */
package com.minovex.net.retrofit;

import com.debug.log.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for the Retrofit calls: subclasses take the item in onNext, and a failure arrives as
 * onFailure(message), which by default hands it on to onError(message).
 */
public abstract class HintsCallback implements Observer<Object> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        // A null throwable, or one without a message, reaches onFailure as null and is logged as
        // "request failed: null".
        onFailure(e == null ? null : e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    protected void onFailure(String message) {
        onError(message);
    }

    protected void onError(String message) {
        Logger.warn("HintsCallback", "request failed: " + message);
    }
}
