/*
 * Keeps, for each setting key, an ordered list of listeners and calls each one with the key and
 * the new value when notifyChange runs for that key. A single instance is created lazily on first
 * use and reached through getInstance. register appends a listener to its key's list and creates
 * the list on first use. unregister removes a listener and drops the key's entry once its list is
 * empty, so the map keeps no empty lists.
 */
package com.minovex.business.setting;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class SettingChangeBus {
    public interface OnChangeListener {
        void onChange(String key, Object value);
    }

    /**
     * After any unregister, a key maps to a list with at least one listener, or it has no entry at
     * all.
     */
    private final Map<String, LinkedList<OnChangeListener>> listenersByKey = new HashMap<>();

    /**
     * Double-checked locking: the second null check inside the lock stops two racing threads from
     * each building an instance, and the volatile field lets later readers skip the lock.
     */
    public static SettingChangeBus getInstance() {
        if (instance == null) {
            synchronized (SettingChangeBus.class) {
                if (instance == null) {
                    instance = new SettingChangeBus();
                }
            }
        }
        return instance;
    }

    private SettingChangeBus() {
    }

    public void register(@NonNull String key, SettingChangeBus.OnChangeListener listener) {
        LinkedList<SettingChangeBus.OnChangeListener> listenersForKey = this.listenersByKey.get(key);
        if (listenersForKey == null) {
            listenersForKey = new LinkedList<>();
            this.listenersByKey.put(key, listenersForKey);
        }

        // No duplicate check is made, so registering the same listener twice makes it receive
        // every change twice.
        listenersForKey.add(listener);
    }

    public void unregister(@NonNull String key, SettingChangeBus.OnChangeListener listener) {
        LinkedList<SettingChangeBus.OnChangeListener> listenersForKey = this.listenersByKey.get(key);
        if (listenersForKey != null) {
            // LinkedList.remove drops only the first equal entry, so a listener that was
            // registered twice stays registered once.
            listenersForKey.remove(listener);
            if (listenersForKey.size() == 0) {
                this.listenersByKey.remove(key);
            }
        }

    }

    /**
     * Package-private. Listeners run in registration order on the calling thread, and a key with
     * no listeners does nothing.
     */
    void notifyChange(@NonNull String key, Object value) {
        LinkedList<SettingChangeBus.OnChangeListener> listenersForKey = this.listenersByKey.get(key);
        if (listenersForKey != null) {
            for (SettingChangeBus.OnChangeListener listener : listenersForKey) {
                listener.onChange(key, value);
            }
        }

    }

    private static volatile SettingChangeBus instance = null;

}
