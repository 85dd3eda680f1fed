/*
 * A fragment dialog offering a rewarded ad for a picture, with its events tracked by picture id.
 * The caller's RewardAdController is stored in the inherited adController field and handed back to
 * the base class through getAdController. The watch button calls showAd, then dismisses, then
 * reports the ad click. The close button dismisses and reports a close.
 */
package com.minovex.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.RewardAdController;
import com.minovex.databinding.ShapeCardBinding;
import com.paintitfunny.colorbynumber.R;

public class RemoveWatermarkDialog extends AdsBindingDialogFragment<ShapeCardBinding> implements View.OnClickListener{
    private String pictureId;

    public RemoveWatermarkDialog(String pictureId, RewardAdController adController) {
        this.pictureId = pictureId;
        // adController is inherited from AdsBindingDialogFragment and set here, before the base
        // class asks for it through getAdController.
        this.adController = adController;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding.close.setOnClickListener(this);
        binding.watch.setOnClickListener(this);
        PbnAnalyze.AdWatermarkTracker.showWatermark(pictureId);
    }

    @Override
    protected RewardAdController getAdController() {
        return adController;
    }

    @Override
    public void onClick(View view) {
        // Clicks from both views arrive here and are told apart by view id. Other ids are ignored.
        switch (view.getId()) {
            case R.id.close:
                dismissAllowingStateLoss();
                PbnAnalyze.AdWatermarkTracker.closeWatermark(pictureId);
                break;
            case R.id.watch:
                // showAd runs before the dismiss, while the fragment is still attached.
                showAd();
                dismissAllowingStateLoss();
                PbnAnalyze.AdWatermarkTracker.clickAd(pictureId);

                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_remove_watermark;
    }
}
