/*
 * A tip dialog with a looping Lottie animation and two buttons. Confirm reports a close and
 * dismisses. The settings button reports an open click, dismisses and sets the hidden setting to
 * 1. Creating the view also stores a boolean preference flag and reports a show event.
 */
package com.minovex.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.databinding.ColoredPicHiddenBinding;
import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

public class ColoredPicHiddenDialog extends BaseDialogFragment<ColoredPicHiddenBinding> {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);

        // The flag is written as soon as the activity is created, before any button is pressed, so
        // it is set even if the user never chooses.
        Prefs.putBoolean("i_c_p_h_d_s", true);

        binding.confirmButton.setOnClickListener(this::onConfirmClick);
        binding.settingsButton.setOnClickListener(this::onSettingsClick);

        binding.lottieView.setAnimation("lottie_colored_pic_hidden.json");
        binding.lottieView.setImageAssetsFolder("lottie_colored_pic_hidden/");
        // The animation loops without end, loading its JSON and images from assets.
        binding.lottieView.setRepeatCount(LottieDrawable.INFINITE);
        binding.lottieView.playAnimation();
        PbnAnalyze.HideColoredTracker.showHideColored();
    }

    private void onConfirmClick(View view) {
        PbnAnalyze.HideColoredTracker.closeHideColored();
        dismissAllowingStateLoss();
    }

    private void onSettingsClick(View view) {
        PbnAnalyze.HideColoredTracker.clickOpen();
        dismissAllowingStateLoss();
        SettingPrefs.setHidden(1);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_colored_pic_hindden_tips;
    }
}
