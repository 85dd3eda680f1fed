/*
 * Records a one-way cancellation: once cancel is called, isCancelled returns true and there is no
 * way to reset it.
 */
package com.minovex.common.share;

public class CancellableFlag implements Cancellable {
    private boolean cancelled = false;

    @Override
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
