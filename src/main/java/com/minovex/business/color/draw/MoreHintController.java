/*
 * Manages the "more hint" view on the colouring page, driven by the integer preference
 * "show_more_hint", where -1 means unset. It shows the view immediately or after a posted delay,
 * adjusts margins next to the tips view, and forwards guide progress and cancellation to a
 * HintGuideController.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.debug.log.Logger;
import com.minovex.EncodedStrings;
import com.minovex.business.color.draw.guide.HintGuideController;
import com.minovex.business.color.tips.TipsView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.library.base.Prefs;
import com.minovex.notification.TodayOpenPrefs;
import com.paintitfunny.colorbynumber.R;

public class MoreHintController {
    private final Activity activity;
    private final View moreHintView;
    private final TipsView tipsView;
    private HintGuideController hintController;
    private Runnable showHintTask = () -> showHintView();
    private ColorDrawTipsController callback;

    public MoreHintController(Activity activity, RelativeLayout container, FillColorImageView imageView, TipsView tipsView, View moreHint) {
        this.activity = activity;
        this.tipsView = tipsView;
        this.moreHintView = moreHint;
        hintController = new HintGuideController(activity, container, imageView, tipsView);

    }
    public void setCallback(ColorDrawTipsController callback) {
        this.callback = callback;
        hintController.setCallback(callback);
    }


    /**
     * The flag is read here, but the layout is applied whenever shadow is disabled, whatever the
     * flag's value.
     */
    public void showIfNeeded() {
        int current = Prefs.getInt("show_more_hint", -1);
        boolean showMoreHint = current == 1;
        if (!ShadowController.isShadowEnabled()) {
            applyHintLayout(showMoreHint);
        }
    }

    /**
     * The visibility and margin changes are skipped when encodedText4 equals the fixed string it
     * is compared with. The callback is notified in both cases, so the flyer position is updated
     * after any layout change.
     */
    private void applyHintLayout(boolean isHintPart) {
        if (!EncodedStrings.encodedText4.equals("Amazon")) {
            moreHintView.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) tipsView.getLayoutParams())
                    .setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.s78));

            ((RelativeLayout.LayoutParams) moreHintView.getLayoutParams()).setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.s20));
        }
        notifyHintShown();
    }

    /**
     * A positive value returns immediately. Otherwise, only while the flag is not positive, it is
     * set to 1 and the view is shown 800 ms later. The post goes through the view, so cancel() can
     * remove it.
     */
    public void scheduleHint(int color) {
        boolean performanceIssue = color > 0;
        if (performanceIssue) {
            return;
        }
        int current = Prefs.getInt("show_more_hint", -1);
        boolean shown = current > 0;
        if (!shown) {
            Prefs.putInt("show_more_hint", 1);
            moreHintView.postDelayed(showHintTask, 800);
        }
    }

    /**
     * If the main screen has been opened before, an unset flag becomes 1. If it never has, the
     * flag is forced to 0.
     */
    public static void initHintFlag() {
        long lastOpen = TodayOpenPrefs.getLastMainOpen();
        if (lastOpen > 0) {
            int current = Prefs.getInt("show_more_hint", -1);
            if (current == -1) {
                Prefs.putInt("show_more_hint", 1);
            }
        } else {
            Prefs.putInt("show_more_hint", 0);
        }
    }

    public void cancel() {
        if (moreHintView != null) {
            moreHintView.removeCallbacks(showHintTask);
        }
        if(hintController != null){
            hintController.cancel();
        }
    }


    /**
     * The delayed post can fire after the activity is destroyed, so the view is not touched in
     * that case.
     */
    private void showHintView() {
        if (activity.isDestroyed()) {
            Logger.debug("MoreHintTipsController", "try start anim after activity destroy");
            return;
        }
        if (!EncodedStrings.encodedText4.equals("Amazon")) {
            moreHintView.setVisibility(View.VISIBLE);
        }
    }

    private void notifyHintShown() {
        if (callback != null) {
            callback.updateFlyerPosition();
        }
    }

    public void updateHintProgress(int mColorSize) {
        if(hintController == null){
            return;
        }
        hintController.updateColorSize(mColorSize);
    }
}
