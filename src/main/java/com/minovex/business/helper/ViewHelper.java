/*
 * Ties screen-owned work to the lifetime of a view and routes every way into the shop through
 * ShopActivity.start with a request code. bindDisposables clears a CompositeDisposable when the
 * view is detached. The shop entry points start from a fragment, where the result returns to that
 * fragment, or from an activity. The long-press wiring is the only one that fixes the request code
 * itself.
 */
package com.minovex.business.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.minovex.business.pay.ShopActivity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Small view wiring shared by screens: work that ends with a view, and the ways into the shop.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Clears the disposables (ending their requests) when the view leaves the window.
     */
    public static void bindDisposables(ViewGroup view, CompositeDisposable disposables) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The listener unregisters itself first, so it acts on the first detach only; if
                // the view is attached again later, its next detach no longer clears the set.
                v.removeOnAttachStateChangeListener(this);
                // clear, unlike dispose, leaves the composite usable, so new disposables can still
                // be added after the view has gone.
                disposables.clear();
            }
        });
    }

    /**
     * Opens the shop; its result comes back to the fragment with this request code.
     */
    public static void startPurchase(Fragment fragment, int requestCode) {
        ShopActivity.start(fragment, requestCode);
    }

    /**
     * The activity variant of startPurchase: the result arrives in the activity's onActivityResult
     * with requestCode.
     */
    public static void openShop(Activity activity, int requestCode) {
        ShopActivity.start(activity, requestCode);
    }

    /**
     * A long press on the hints button opens the shop (request 273, the code the colouring page
     * handles).
     */
    public static void setupShopButton(Activity activity, View button) {
        // A screen without the button passes null, and then nothing is wired.
        if (button == null) {
            return;
        }
        button.setOnLongClickListener(v -> {
            openShop(activity, 273);
            // Returning true consumes the long press, so the button's normal click is not
            // delivered as well.
            return true;
        });
    }
}
