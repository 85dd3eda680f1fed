/*
 * Runs the shop screen with two subscription plans, two hint packs and a rewarded-video option,
 * and reports what happened through result codes. onCreate() builds a BillingManager, reads
 * whether the user is already subscribed and registers this activity as its listener; it then
 * builds views and listeners, which both branch on that flag. Clicks check that billing is
 * available and start a purchase. BillingManager's callbacks log analytics and then either finish
 * with the SKU for subscriptions or, for hint packs, run purchase() with a waiting dialog. The
 * consumed callback then adds the hints and finishes with the SKU and count.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.ads.RewardAd;
import com.minovex.common.base.BaseActivity;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class ShopActivity extends BaseActivity implements BillingManager.BillingListener {

    private View subscriptionItem0;
    private View subscriptionItem1;

    private View hintsItem0;
    private View hintsItem1;
    private View hintsItem2;

    private ImageView hintsIcon0;
    private ImageView hintsIcon1;
    private ImageView hintsIcon2;

    private View backButton;

    private BillingManager billingManager;

    private ProgressDialog waitingDialog;

    private boolean alreadySubscribed;


    /**
     * Both overloads start the shop for a result under the caller's requestCode and apply the
     * slide-in-from-right transition. The Fragment version calls getActivity(), so the fragment
     * must be attached.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShopActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.anim_activity_slide_enter_right, R.anim.anim_activity_stay);
    }

    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ShopActivity.class);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.anim_activity_slide_enter_right, R.anim.anim_activity_stay);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_2);

        billingManager = new BillingManager(this);

        // The waiting dialog ignores back presses and outside touches. It stays up until a
        // consumed or billing-error callback dismisses it, or until onDestroy().
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setMessage(getString(R.string.pbn_shop_waiting));

        // This must be read before initViews() and bindListeners(), which both depend on it.
        alreadySubscribed = billingManager.isSubscribed();

        billingManager.addListener(this);

        initViews();
        bindListeners();

        PbnAnalyze.pur1ScreenTracker.showPur1();
    }

    /**
     * Returns true when billing is available. Otherwise it shows a toast, finishes the activity
     * and returns false, and callers then stop.
     */
    private boolean onLaunched() {
        if (!billingManager.isBillingAvailable()) {
            ToastUtils.showToastRes(R.string.pbn_shop_billing_not_available);
            finish();
            return false;
        }

        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        if (billingManager != null) {
            billingManager.release();
        }
    }

    private void initViews() {
        ViewGroup root = findViewById(R.id.card_subscription);
        // For a subscribed user, every child of the subscription card except the hint card is
        // hidden. The hint card loses its vertical padding, its old top margin becomes its bottom
        // margin, and its top margin is set to the s20 dimension. The subscription item fields
        // stay null in this branch.
        if (alreadySubscribed) {
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child.getId() != R.id.ll_hint) {
                    child.setVisibility(View.GONE);
                }
            }
            View hintCard = root.findViewById(R.id.ll_hint);
            hintCard.setPadding(hintCard.getPaddingLeft(), 0, hintCard.getPaddingRight(), 0);
            // The cast assumes the hint card's parent is a FrameLayout; any other parent type
            // would throw ClassCastException.
            FrameLayout.LayoutParams hintCardParams = (FrameLayout.LayoutParams) hintCard.getLayoutParams();
            hintCardParams.bottomMargin = hintCardParams.topMargin;
            hintCardParams.topMargin = getResources().getDimensionPixelSize(R.dimen.s20);
            hintCard.setLayoutParams(hintCardParams);
        } else {
            subscriptionItem0 = findViewById(R.id.itemSub0);
            subscriptionItem1 = findViewById(R.id.itemSub1);
        }

        backButton = findViewById(R.id.ivBack);

        hintsItem0 = findViewById(R.id.item_hints_0);
        hintsItem1 = findViewById(R.id.item_hints_1);
        hintsItem2 = findViewById(R.id.item_hints_2);

        hintsIcon0 = findViewById(R.id.iv_item_hints_0);
        hintsIcon1 = findViewById(R.id.iv_item_hints_1);
        hintsIcon2 = findViewById(R.id.iv_item_hints_2);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);

        // The subscription items are only looked up when the user is not subscribed, so their
        // listeners are skipped otherwise to avoid dereferencing null fields.
        if (!alreadySubscribed) {
            subscriptionItem0.setOnClickListener(new SubscribeClickListener(0));
            subscriptionItem1.setOnClickListener(new SubscribeClickListener(1));
        }

        hintsItem0.setOnClickListener(new PositionClickListener(0));
        hintsItem1.setOnClickListener(new PositionClickListener(1));
        hintsItem2.setOnClickListener(new PositionClickListener(2));

        hintsItem0.setOnTouchListener(new TouchFeedbackListener(hintsIcon0));
        hintsItem1.setOnTouchListener(new TouchFeedbackListener(hintsIcon1));
        hintsItem2.setOnTouchListener(new TouchFeedbackListener(hintsIcon2));
    }

    @Override
    public void onBackPressed() {
        // finishWithSku() and finishWithSkuCount() also close through here, so those exits log the
        // close event and use the slide-out exit animation.
        super.onBackPressed();
        PbnAnalyze.pur1ScreenTracker.closePur1();

        overridePendingTransition(0, R.anim.anim_activity_slide_exit_right);
    }

    @Override
    public void onPurchaseSuccess(String sku) {
        // Subscriptions finish at once with result 12. The two hint packs log the purchase, call
        // purchase() with their hint counts of 5 and 12, and finish later from
        // onPurchaseConsumed().
        if (sku.equals("com.paintitfunny.colorbynumber.monthly2.premium")) {
            PbnAnalyze.pur1Tracker.monthlySubscription(true, false);
            finishWithSku(sku);
        } else if (sku.equals("com.paintitfunny.colorbynumber.weekly.premium")) {
            PbnAnalyze.pur1Tracker.weeklySubscription(true, false);
            finishWithSku(sku);
        } else if (sku.equals("com.paintitfunny.colorbynumber.iap.1")) {
            PbnAnalyze.pur1Tracker.level1Purchase(alreadySubscribed, true, false);
            purchase(sku, 5);
        } else if (sku.equals("com.paintitfunny.colorbynumber.iap2")) {
            PbnAnalyze.pur1Tracker.level2Purchase(alreadySubscribed, true, false);
            purchase(sku, 12);
        }
    }

    @Override
    public void onPurchaseFailed(int code, String sku) {
        Logger.error("ShopActivity", "onBillingFailed", sku, code);
        // A null SKU is only logged and gets no analytics.
        if (sku == null) {
            return;
        }
        // Code 7 is handed to onPurchaseSuccess(), so it runs the same analytics and next step as
        // a success for that SKU.
        if (code == 7) {
            onPurchaseSuccess(sku);
            return;
        }
        // Code 1 is reported to analytics as a user cancel; any other code is reported as a plain
        // failure.
        boolean isUserCanceled = code == 1;
        if (sku.equals("com.paintitfunny.colorbynumber.iap.1")) {
            PbnAnalyze.pur1Tracker.level1Purchase(alreadySubscribed, false, isUserCanceled);
        } else if (sku.equals("com.paintitfunny.colorbynumber.iap2")) {
            PbnAnalyze.pur1Tracker.level2Purchase(alreadySubscribed, false, isUserCanceled);
        } else if (sku.equals("com.paintitfunny.colorbynumber.weekly.premium")) {
            PbnAnalyze.pur1Tracker.weeklySubscription(false, isUserCanceled);
        } else if (sku.equals("com.paintitfunny.colorbynumber.monthly2.premium")) {
            PbnAnalyze.pur1Tracker.monthlySubscription(false, isUserCanceled);
        }

    }

    @Override
    public void onPurchaseConsumed(String sku) {
        // Dismisses the dialog shown by purchase() first. Only the two hint-pack SKUs add hints, 5
        // or 12, and finish with result 13; any other SKU just closes the dialog.
        waitingDialog.dismiss();
        if (sku.equals("com.paintitfunny.colorbynumber.iap.1")) {
            CoinManager.addTips(5);
            finishWithSkuCount(5, sku);
        } else if (sku.equals("com.paintitfunny.colorbynumber.iap2")) {
            CoinManager.addTips(12);
            finishWithSkuCount(12, sku);
        }
    }

    @Override
    public void onBillingError(int code, String sku) {
        waitingDialog.dismiss();
    }

    /**
     * Logs the hint count, shows the blocking waiting dialog, then asks BillingManager to run the
     * purchase for the SKU.
     */
    private void purchase(String sku, int count) {
        PbnAnalyze.getHintsTracker.reportPur1(count);
        waitingDialog.show();
        billingManager.startPurchase(sku);
    }

    /**
     * setResult() must run before onBackPressed(), which finishes the activity. Result 12 carries
     * only the SKU.
     */
    private void finishWithSku(String sku) {
        Intent intent = new Intent();
        intent.putExtra("sku", sku);
        setResult(12, intent);
        onBackPressed();
    }

    /**
     * Result 13 carries both the SKU and the number of hints added, for example 12 for the second
     * hint pack.
     */
    private void finishWithSkuCount(int count, String sku) {
        Intent intent = new Intent();
        intent.putExtra("sku", sku);
        intent.putExtra("count", count);
        setResult(13, intent);
        onBackPressed();
    }

    private class SubscribeClickListener implements View.OnClickListener {

        final int position;

        SubscribeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Availability is checked before the plan-click analytics, so no click is logged when
            // billing is unavailable. Position 0 starts the weekly plan and any other position
            // starts the monthly plan.
            if (!onLaunched()) {
                return;
            }

            if (position == 0) {
                PbnAnalyze.pur1ScreenTracker.clickWeeklyPlan();
                billingManager.startSubscription("com.paintitfunny.colorbynumber.weekly.premium");
            } else {
                PbnAnalyze.pur1ScreenTracker.clickMonthlyPlan();
                billingManager.startSubscription("com.paintitfunny.colorbynumber.monthly2.premium");
            }
        }
    }

    private class PositionClickListener implements View.OnClickListener {
        final int position;

        PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Here the hint-pack click is logged before the availability check. Position 2 needs
            // no billing and goes to the rewarded video; other positions do nothing.
            if (position == 0) {
                PbnAnalyze.pur1ScreenTracker.clickHintPackageLevel1();
                if (!onLaunched()) {
                    return;
                }
                billingManager.startInAppPurchase("com.paintitfunny.colorbynumber.iap.1");
            } else if (position == 1) {
                PbnAnalyze.pur1ScreenTracker.clickHintPackageLevel2();
                if (!onLaunched()) {
                    return;
                }
                billingManager.startInAppPurchase("com.paintitfunny.colorbynumber.iap2");
            } else if (position == 2) {
                watchRewardVideo();
            }
        }
    }

    /**
     * Each outcome is logged with its reason. With no network, or with the ad not ready, a toast
     * is shown and the shop stays open; the not-ready case also asks the ad to load for a later
     * try. With a ready ad, the shop finishes with result 14 and does not show the ad itself.
     */
    private void watchRewardVideo() {
        PbnAnalyze.rewardedAdTracker.tryToShow("pur1");
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToastRes(R.string.pbn_err_msg_network);
            PbnAnalyze.pur1ScreenTracker.clickWatchVideo("without_network");
            return;
        }
        PbnAnalyze.rewardedAdTracker.clickFrom("pur1");
        RewardAd ad = new RewardAd("reward01");
        if (!ad.isReady()) {
            PbnAnalyze.pur1ScreenTracker.clickWatchVideo("ad_not_ready");
            ToastUtils.showToastRes(R.string.pbn_err_msg_tip_video_not_ready);
            ad.requestLoad(false);
            return;
        }
        PbnAnalyze.pur1ScreenTracker.clickWatchVideo("ad_ready");
        setResult(14);
        finish();
    }

}
