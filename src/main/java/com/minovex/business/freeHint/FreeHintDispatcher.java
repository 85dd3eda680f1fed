/*
 * Holds one process-wide dispatcher with a lazily created listener list and forwards hint events
 * to every non-null listener in insertion order. getInstance builds the dispatcher with
 * double-checked locking. The list itself is created on first access without locking, and callers
 * add to it or read it directly.
 */
package com.minovex.business.freeHint;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide fan-out of hint events. A listener stays until its owner takes it out of
 * getListeners().
 */
public class FreeHintDispatcher {

    /**
     * volatile makes the instance written inside the lock visible to threads that pass the
     * unlocked null check in getInstance.
     */
    private static volatile FreeHintDispatcher instance;
    private List<FreeHintListener> listeners;

    public static FreeHintDispatcher getInstance() {
        if(instance == null) {
            synchronized (FreeHintDispatcher.class) {
                if(instance == null) {
                    instance = new FreeHintDispatcher();
                }
            }
        }
        return instance;
    }

    public List<FreeHintListener> getListeners() {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        return listeners;
    }

    public void addListener(FreeHintListener listener) {
        getListeners().add(listener);
    }

    public void notifyHintsChanged(int state) {
        // Iterates the live list, so a listener that adds to or removes from getListeners() during
        // this loop makes the for-each iterator throw.
        for (FreeHintListener listener : getListeners()) {
            if(listener != null) {
                listener.onHintsChanged(state);
            }
        }
    }

    public void notifyHintsConsumed(int realConsumed) {
        for (FreeHintListener listener : getListeners()) {
            if(listener != null) {
                listener.onHintsConsumed(realConsumed);
            }
        }
    }

}
