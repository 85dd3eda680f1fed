/*
 * Abstract binding dialog whose showAd asks the subclass for its RewardAdController on each call
 * and has it show the ad over the fragment's host activity.
 */
package com.minovex.ui.dialog;

import androidx.databinding.ViewDataBinding;

import com.minovex.business.ads.RewardAdController;

/**
 * Binding dialog whose action is watching a rewarded ad through the subclass's controller.
 */
public abstract class AdsBindingDialogFragment<B extends ViewDataBinding> extends BaseDialogFragment<B> {
    protected RewardAdController adController;

    protected abstract RewardAdController getAdController();

    /**
     * Does nothing without a controller.
     */
    protected void showAd() {
        // Read through getAdController rather than the adController field, so the subclass decides
        // which controller is current.
        RewardAdController controller = getAdController();
        if (controller != null) {
            controller.showAdInActivity(getActivity());
        }
    }
}
