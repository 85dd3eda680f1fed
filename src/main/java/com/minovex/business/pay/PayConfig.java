/*
 * A singleton holds the one app-wide BillingManager. The static is* checks all read one boolean
 * from Prefs, which BillingManager writes through the package-private setPurchased. init must come
 * before refresh, because refresh does nothing until init has created the manager.
 */
package com.minovex.business.pay;

import com.minovex.App;
import com.minovex.library.base.Prefs;

/**
 * The user's premium state. A live subscription (weekly or monthly) removes ads and unlocks every
 * picture; all the is* checks answer that one state. It is kept in Prefs and set only from what
 * Google Play reports through BillingManager, so it lapses when Play no longer lists the
 * subscription.
 */
public class PayConfig {

    private static final String KEY_SUBSCRIBED = "pay_subscribed";

    /**
     * Created eagerly; billingManager is its only instance state.
     */
    private static final PayConfig instance = new PayConfig();

    private BillingManager billingManager;

    private PayConfig() {
    }

    /**
     * The gp build sells the subscriptions and hint packs.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isPayEnabled() {
        return isEnabled();
    }

    public static PayConfig getInstance() {
        return instance;
    }

    /**
     * Connects to billing once for the app and refreshes the premium state from the owned
     * subscriptions.
     */
    public void init(App app) {
        // Guarded, so repeated calls, such as one per main screen start, reuse one connection.
        if (billingManager == null) {
            billingManager = new BillingManager(app);
        }
    }

    /**
     * Reads the owned subscriptions again once billing is connected.
     */
    void refresh() {
        if (billingManager != null) {
            // The empty action is enough: whenReady alone re-reads the purchases, at once when
            // connected or after setup otherwise.
            billingManager.whenReady(() -> { });
        }
    }

    public static boolean isPurchased() {
        return Prefs.getBoolean(KEY_SUBSCRIBED, false);
    }

    public static boolean isPaid() {
        return isPurchased();
    }

    public static boolean isPaidUser() {
        return isPurchased();
    }

    public static boolean isAdFree() {
        return isPurchased();
    }

    public static boolean isAdsRemoved() {
        return isPurchased();
    }

    public static boolean isUnlockedAll() {
        return isPurchased();
    }

    /**
     * Package-private, so only code in this package, such as BillingManager, can change premium.
     */
    static void setPurchased(boolean subscribed) {
        Prefs.putBoolean(KEY_SUBSCRIBED, subscribed);
    }
}
