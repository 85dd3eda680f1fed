/*
 * Wires the colouring page's menu and shadow-setting clicks, and selects the hint shadow texture
 * from the "DRAW_SHADOW_COLOR" preference and the "shadow_setting" AB switch. The click listeners
 * read tipsListener when they run, so setTipsListener can be called after construction.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.draw.hint.HardPointChecker;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

public class ShadowController {

    private HardPointChecker tipsListener;

    /**
     * Opening the menu and both ways of closing it keep the tips callback and the hard-point
     * listener in step with the menu's visibility. The settings click also opens
     * ShadowSettingActivity.
     */
    public ShadowController(final Activity activity, View ivShowMenu, final View shadowMenu, View shadowSetting, ColorDrawTipsController callback) {
        ivShowMenu.setOnClickListener(v -> {
            PbnAnalyze.coloringScreenTracker.clickMenu();
            PbnAnalyze.coloringPageMenuTracker.showMenu();
            shadowMenu.setVisibility(View.VISIBLE);
            updateShadowIcon(shadowMenu);
            if (callback != null) {
                callback.notifyTipsShown();
            }
            if (tipsListener != null) {
                tipsListener.onPageDialogShow();
            }
        });
        shadowMenu.setOnClickListener(v -> {
            shadowMenu.setVisibility(View.GONE);
            if (callback != null) {
                callback.notifyTipsHidden();
            }
            if (tipsListener != null) {
                tipsListener.onPageDialogDismiss();
            }
        });
        shadowSetting.setOnClickListener(v -> {
            shadowMenu.setVisibility(View.GONE);
            if (callback != null) {
                callback.notifyTipsHidden();
            }
            if (tipsListener != null) {
                tipsListener.onPageDialogDismiss();
            }
            ShadowSettingActivity.start(activity);
            PbnAnalyze.coloringPageMenuTracker.clickShadow();
        });
    }


    /**
     * Preference values 0, 1 and 2 choose the default, blue and gray icons. Any other value leaves
     * the icon as it was.
     */
    private void updateShadowIcon(View shadowMenu) {
        View vIcon = shadowMenu.findViewById(R.id.v_shadow_menu_icon);
        int color = Prefs.getInt("DRAW_SHADOW_COLOR", 0);
        switch (color) {
            case 0:
                vIcon.setBackgroundResource(R.drawable.ic_menu_shadow);
                break;
            case 1:
                vIcon.setBackgroundResource(R.drawable.ic_menu_shadow_blue);
                break;
            case 2:
                vIcon.setBackgroundResource(R.drawable.ic_menu_shadow_gray);
                break;
        }
    }

    /**
     * Needs a release newer than KitKat and the AB switch on. When the switch is missing, it falls
     * back to "off".
     */
    public static boolean isShadowEnabled() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && ABTestManager.getInstance().isOn("shadow_setting", "off");
    }


    /**
     * Returns true when no shadow texture is used, which happens on KitKat or older or when the
     * colour value is 2. In that case a 16x16 bitmap filled with the default colour is used.
     * Otherwise the planb texture is used when the colour is 0 or the switch is off, and planc for
     * any other colour with the switch on.
     */
    public static boolean applyShadowTexture(FillColorImageView fillColorImageView) {
        int shadowColor = Prefs.getInt("DRAW_SHADOW_COLOR", 0);
        boolean noShadow = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) || shadowColor == 2;
        if (!noShadow) {
            boolean isOn = ShadowController.isShadowEnabled();
            boolean isDefault = shadowColor == 0 || !isOn;
            Bitmap textureBmp = BitmapFactory.decodeResource(App.getInstance().getResources(), isDefault ? R.drawable.hint_shader64_planb : R.drawable.hint_shader64_planc);
            fillColorImageView.setTextureBmp(textureBmp);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(FillColorImageView.defaultColor);
            fillColorImageView.setTextureBmp(bitmap);
        }
        return noShadow;
    }

    public void setTipsListener(HardPointChecker hintTipsListener) {
        this.tipsListener = hintTipsListener;
    }

}
