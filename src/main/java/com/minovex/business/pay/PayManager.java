/*
 * Each PayManager creates its own BillingManager with the activity on the first checkPurchase, and
 * answers once whenReady has read Play's owned items. One Prefs flag records the gift, so it is
 * given at most once across all screens and launches while Prefs keep that flag.
 */
package com.minovex.business.pay;

import android.app.Activity;

import com.minovex.business.main.MainActivity;
import com.minovex.library.base.Prefs;

/**
 * Checks the premium subscription for a screen and grants its one-time gift of 5 hints.
 */
public class PayManager {

    private static final String KEY_SUBSCRIPTION_GIFT = "pay_subscription_gift_given";
    private static final int SUBSCRIPTION_GIFT_HINTS = 5;

    /**
     * MainActivity listens to onPayStateChanged, the colouring page to onResult.
     */
    public interface PayCallback {
        /**
         * subscribed is the premium state after asking Google Play.
         */
        default void onResult(boolean subscribed) {
        }

        /**
         * The gift was granted; showNow false when the screen is still starting.
         */
        default void onPayStateChanged(boolean showNow) {
        }
    }

    private final Activity activity;
    private BillingManager billingManager;

    public PayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks Google Play for the owned subscriptions, grants the gift when premium is on and it was
     * not given yet, then answers on the main thread.
     */
    public void checkPurchase(PayCallback callback) {
        if (billingManager == null) {
            // Built on the activity rather than the app, so this manager's purchase sheet can
            // open.
            billingManager = new BillingManager(activity);
        }
        billingManager.whenReady(() -> {
            // Runs after whenReady has refreshed premium, so a subscription found just now grants
            // the 5 hints in this same call.
            boolean granted = grantSubscriptionGift();
            if (callback != null) {
                callback.onResult(PayConfig.isPurchased());
                // Only the call that granted the gift gets onPayStateChanged(true); later checks
                // find the flag set and get onResult alone.
                if (granted) {
                    callback.onPayStateChanged(true);
                }
            }
        });
    }

    /**
     * At launch: a gift owed from the stored premium state is granted at once and true returned,
     * so the screen shows it instead of the update prompt. Otherwise Play is asked in the
     * background and a gift found then is shown at once.
     */
    public boolean handleLaunchPay(MainActivity activity) {
        if (grantSubscriptionGift()) {
            activity.onPayStateChanged(false);
            return true;
        }
        // MainActivity is itself the callback here, so a gift found in the background reaches its
        // onPayStateChanged(true).
        checkPurchase(activity);
        return false;
    }

    private static boolean grantSubscriptionGift() {
        // No gift when premium is off or the flag is already set. The flag is written before the
        // hints are added.
        if (!PayConfig.isPurchased() || Prefs.getBoolean(KEY_SUBSCRIPTION_GIFT, false)) {
            return false;
        }
        Prefs.putBoolean(KEY_SUBSCRIPTION_GIFT, true);
        CoinManager.addTips(SUBSCRIPTION_GIFT_HINTS);
        return true;
    }
}
