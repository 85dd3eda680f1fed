/*
 * Holds direct references to the colouring screen's views, looked up once from the activity
 * through create(). Besides plain lookups, it picks the banner container by banner size. When the
 * shadow style is on, it inflates a menu stub and moves several fields to their menu counterparts,
 * so code reading feedbackView, moreHintButton and tipsView gets whichever layout is active.
 * create() must run after the activity's content view is set, because every field comes from
 * findViewById.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.minovex.EncodedStrings;
import com.minovex.adsdk.adsdk_lib.impl.banner.BannerSizeUtils;
import com.minovex.business.color.tips.TipsView;
import com.minovex.business.color.widget.ColorSelectionView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.common.widget.LoadingTextView;
import com.paintitfunny.colorbynumber.R;

public class ColorDrawViews {
    /**
     * Private, so instances come only from create(), which always binds the views.
     */
    private ColorDrawViews() {

    }

    public ImageView exitButton;
    public FillColorImageView fillColorImage;
    public RelativeLayout loadingContainer;
    LoadingTextView loadingText;
    public LinearLayout colorPanel;
    public ProgressBar imageProgressBar;
    public RelativeLayout rootLayout;
    public ImageView tempImage;
    public ColorSelectionView colorSelectionView;
    public ProgressBar loadingProgressBar;
    public ImageView zoomBackButton;
    TextView percentText;
    ProgressBar percentProgressBar;
    public ViewGroup drawPercentContainer;
    public ViewGroup bannerContainer;
    public ViewGroup adBannerRoot;
    public ImageView adCloseButton;
    public View foreMask;
    /**
     * Points at the menu copy instead when the shadow style is on; the side copy is then hidden.
     */
    View feedbackView;
    View leftShadow;
    View shadowEffectView;
    View menuContainer;
    public View menuView;
    /**
     * moreHintButton and tipsView are switched to their menu copies under the shadow style, after
     * the side copies are removed from the root layout.
     */
    public View moreHintButton;
    public TipsView tipsView;
    public ProgressBar loadingProgressBarNew;
    public ImageView loadingProgressImage;
    public LoadingTextView loadingTextNew;
    public ConstraintLayout loadingContainerNew;
    public ImageView bgmImage;

    private void bindViews(Activity activity) {
        exitButton = activity.findViewById(R.id.btnExit);
        foreMask = activity.findViewById(R.id.fore_mask);
        fillColorImage = activity.findViewById(R.id.fillColorImageView);
        loadingContainer = activity.findViewById(R.id.loadingContainer);
        loadingText = activity.findViewById(R.id.tvLoading);
        colorPanel = activity.findViewById(R.id.colorPanel);
        imageProgressBar = activity.findViewById(R.id.imageProgressBar);
        rootLayout = activity.findViewById(R.id.rootLayout);
        tempImage = activity.findViewById(R.id.tempImg);
        colorSelectionView = activity.findViewById(R.id.colorSelectionView);
        loadingProgressBar = activity.findViewById(R.id.loadingProgressBar);
        zoomBackButton = activity.findViewById(R.id.ivZoomBack);
        percentText = activity.findViewById(R.id.tv_percent);
        percentProgressBar = activity.findViewById(R.id.pb_percent);
        drawPercentContainer = activity.findViewById(R.id.contentDrawPercent);
        // Only one of the two banner containers is used. It is given the adBanner id, so later
        // lookups by that id find whichever one was chosen.
        boolean useLargeBanner = BannerSizeUtils.isLargeBanner(activity);
        if (useLargeBanner) {
            bannerContainer = activity.findViewById(R.id.large_bannerContainer);
        } else {
            bannerContainer = activity.findViewById(R.id.bannerContainer);
        }
        bannerContainer.setId(R.id.adBanner);
        adBannerRoot = activity.findViewById(R.id.adbanner_root);
        adCloseButton = activity.findViewById(R.id.ad_close);
        feedbackView = activity.findViewById(R.id.v_feedback);
        leftShadow = activity.findViewById(R.id.left_shadow);
        moreHintButton = activity.findViewById(R.id.btnMoreHint);
        tipsView = activity.findViewById(R.id.tipsView);
        // The menu views exist only after the stub is inflated, so every lookup of a menu id
        // follows inflate().
        if (ShadowController.isShadowEnabled()) {
            ViewStub viewStub = activity.findViewById(R.id.vs_menu);
            viewStub.inflate();
            menuContainer = activity.findViewById(R.id.l_manu_container);
            shadowEffectView = activity.findViewById(R.id.l_shadow_effect);
            menuView = activity.findViewById(R.id.v_menu);
            View feedbackMenuView = activity.findViewById(R.id.v_feedback_menu);
            View menuHint = activity.findViewById(R.id.btnMoreHintMenu);
            TipsView menuTipsView = activity.findViewById(R.id.tipsViewMenu);
            View line1 = activity.findViewById(R.id.line1);
            feedbackView.setVisibility(View.GONE);
            leftShadow.setVisibility(View.GONE);
            // The side hint button and tips view are taken out of the root layout before the
            // fields are pointed at the menu versions.
            rootLayout.removeView(moreHintButton);
            rootLayout.removeView(tipsView);
            feedbackView = feedbackMenuView;
            moreHintButton = menuHint;
            tipsView = menuTipsView;
            // When the encoded string equals the literal shown, the menu hint button and its
            // divider line are hidden.
            if (EncodedStrings.encodedText4.equals("Amazon")) {
                moreHintButton.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
            // The hint message is re-anchored below the menu tips view and aligned to its end, so
            // it sits under the menu copy.
            RelativeLayout.LayoutParams fHintMessageLayoutParams = (RelativeLayout.LayoutParams) activity.findViewById(R.id.f_hint_hint).getLayoutParams();
            fHintMessageLayoutParams.addRule(RelativeLayout.BELOW, R.id.tipsViewMenu);
            fHintMessageLayoutParams.addRule(RelativeLayout.ALIGN_END, R.id.tipsViewMenu);
        } else {
            // Without the shadow style, the side shadow is shown and the original side views stay
            // in place.
            leftShadow.setVisibility(View.VISIBLE);
        }
        loadingContainerNew = activity.findViewById(R.id.loadingContainerNew);
        loadingProgressBarNew = activity.findViewById(R.id.loadingProgressBarNew);
        loadingProgressImage = activity.findViewById(R.id.loadingProgressImage);
        loadingTextNew = activity.findViewById(R.id.tvLoadingNew);
        bgmImage = activity.findViewById(R.id.ivBgm);
    }

    static ColorDrawViews create(Activity activity) {
        ColorDrawViews colorDrawViews = new ColorDrawViews();
        colorDrawViews.bindViews(activity);
        return colorDrawViews;
    }
}
