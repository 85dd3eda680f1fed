/*
 * Drives the hint button on the coloring screen by tracking whether the player has tips, whether a
 * rewarded ad can be shown, or whether the network is down, and rendering that on the TipsView.
 * bindTips wires the click handlers, creates the retry timer and the "reward01" rewarded ad, then
 * renders; it must run before onResume, onPause or dismissRewardPrompt, which use the timer.
 * tipState is the shared state: setting it to TIP_STATE_UNKNOWN and calling updateTipsCount
 * re-derives it from the tip balance, ad availability and connectivity. Rewarded-ad callbacks,
 * shop results and connectivity broadcasts all feed back through that reset-and-render path, and
 * granted tips arrive as an animation through TipsFlyer.
 */
package com.minovex.business.color.draw;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.RewardAnalyticsTracker;
import com.minovex.business.ads.AdManager;
import com.minovex.business.ads.BaseAdListener;
import com.minovex.business.ads.RewardAd;
import com.minovex.business.color.draw.hint.HardPointChecker;
import com.minovex.business.color.draw.interstitial.InterAdBase;
import com.minovex.business.color.tips.TipsView;
import com.minovex.business.helper.ViewHelper;
import com.minovex.business.daily.ElasticInterpolator;
import com.minovex.business.pay.CoinManager;
import com.minovex.business.pay.PayManager;
import com.minovex.business.pay.TipsFlyer;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.Prefs;
import com.minovex.ui.dialog.ColorImagePrepareDialog;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class ColorDrawTipsController {

    private ViewGroup container;
    private HintTipsController tipsCallback;
    private TipsFlyer tipsFlyer;

    private final String pageId;

    private TipsHost tipsHost;

    @Nullable
    private HardPointChecker drawListener;

    /**
     * Created in bindTips with a 30-second delay; when it fires, onTimerTick asks the reward ad to
     * prepare its ad group again.
     */
    private DelayedTask tipsTimer;

    private Activity activity;

    private Handler handler;

    private TipsView tipsView;

    private View tipsButton;
    private View secondaryButton;

    private Dialog askDialog;
    private PayManager purchaseHelper;

    private BroadcastReceiver connectivityReceiver;

    private int pendingTipId = -1;
    /**
     * -1 means no click has been accepted yet, so the first click always passes the debounce in
     * onTipsClicked.
     */
    private long lastClickTime = -1;
    /**
     * Set first in onDestroy; registerNetworkReceiver and showTipsAnimation check it so nothing
     * restarts after teardown.
     */
    private boolean destroyed = false;
    private boolean hidden = false;

    private RewardAd rewardAd = null;
    // 0: 未知状态
    // 1：显示数字状态
    // 2：视频准备
    // 4：视频加载状态
    // 5: 网络错误
    // 6: 等待加载
    private int tipState = 0;
    private boolean adReady = false;
    /**
     * Records which reward flow started the current ad (0 ask dialog, 1 hint popup, 2 purchase
     * result); onRewardResult reads it and resets it to -1.
     */
    private int pendingTipType = -1;
    /**
     * Set when the shop returns result code 14; onResume consumes it once and shows the rewarded
     * ad.
     */
    private boolean pendingPurchaseResult = false;
    private ObjectAnimator hintAnimator;

    public ColorDrawTipsController(ColorDrawActivity activity, TipsView tipsView, View tipsButton,
                                   View secondaryButton, RelativeLayout container, String pageId) {
        this.activity = activity;
        handler = new Handler();
        this.tipsView = tipsView;
        this.tipsButton = tipsButton;
        this.secondaryButton = secondaryButton;
        ViewHelper.setupShopButton(activity, this.tipsButton);
        this.container = container;
        this.pageId = pageId;
    }

    public static boolean isTipsUsed() {
        return Prefs.getBoolean("pref_tips_user_use_flag", false);
    }

    public static void setTipsUsed(boolean flag) {
        Prefs.putBoolean("pref_tips_user_use_flag", flag);
    }

    /**
     * Wired to two ad callbacks: onLoadCallback passes true, onGroupLoadCallback passes false.
     * Only the false path re-renders, and only from the loading or network-error states.
     */
    private void onAdSdkLoaded(boolean success) {
        Logger.debug("ColorDrawTipsController", "onAdSdkLoaded " + success);
        if (success) {
            adReady = true;
        } else {
            // Guarded because this callback can fire before bindTips has created the timer.
            if (tipsTimer != null) {
                tipsTimer.cancel();
            }
            Logger.info("ColorDrawTipsController", "onAdLoaded, current tip state=" + tipState);
            if (tipState == TIP_STATE_LOAD_PENDING || tipState == TIP_STATE_LOAD || tipState == TIP_STATE_NETWORK_ERR) {
                Logger.debug("ColorDrawTipsController", "set tip state unknown and invalidate");
                // Resetting to UNKNOWN makes updateTipsCount ask canShowAd again, so the button
                // can move to AD_READY.
                tipState = TIP_STATE_UNKNOWN;
                updateTipsCount();
            }
        }
    }

    private void onAdLoadFailed() {
        Logger.warn("ColorDrawTipsController", "onAdLoadedFailed current tip status=" + tipState);
        adReady = false;
        if (tipState == TIP_STATE_LOAD_PENDING || tipState == TIP_STATE_LOAD || tipState == TIP_STATE_UNKNOWN) {
            Logger.debug("ColorDrawTipsController", "set tip state TIP_STATE_TRICK_AD and invalidate");
            // Schedules the 30-second retry unless the timer already reports state 2; the
            // null-check used elsewhere is absent here, so the timer must exist.
            if (tipsTimer.getState() != 2) {
                tipsTimer.schedule();
            }
        }
    }

    private void onRewardClosed() {
        if (secondaryButton != null) {
            // The buttons disabled in startRewardFlow come back 1200 ms after the ad closes, which
            // keeps taps from landing during the close transition.
            secondaryButton.postDelayed(this::enableButtons, 1200);
        }
        InterAdBase.preloadInterAd();
        if (rewardTracker != null) {
            // Closes the analytics session opened in startRewardFlow and clears it, so a late
            // click report after close is ignored.
            rewardTracker.finish();
            rewardTracker = null;
        }
    }

    private void enableButtons() {
        secondaryButton.setEnabled(true);
        tipsView.setEnabled(true);
    }

    private void reportRewardEvent(String adEvent) {
        if (rewardTracker != null) {
            String type = tipTypeToName(pendingTipType);
            rewardTracker.report(type, adEvent);
        }
    }

    private void onTipTypeChanged(int newType) {
    }

    /**
     * Runs when the ad is shown; disables both buttons until onRewardClosed re-enables them, and
     * opens a tracker keyed by the pending tip type's name.
     */
    private void startRewardFlow(String adEvent) {
        if (secondaryButton != null) {
            secondaryButton.setEnabled(false);
        }
        if (tipsView != null) {
            tipsView.setEnabled(false);
        }
        rewardTracker = new RewardAnalyticsTracker();
        String type = tipTypeToName(pendingTipType);
        rewardTracker.start(type, adEvent);
        // An ad that is on screen is no longer ready; the next load callback sets this back.
        adReady = false;
        PbnAnalyze.RewardedPicAdTracker.showRewardedAd(pageId);
        if (tipsCallback != null) {
            tipsCallback.hide(false);
            tipsCallback.cancelTimer();
        }
    }

    /**
     * Reports the close, then grants by pendingTipType after a 1-second delay. For example, a
     * purchase-result flow (type 2) that completes adds one tip via grantHintReward; type 1 adds
     * two via onPurchaseDone; type 0 or -1 opens the hint through showBalanceTip.
     */
    private void onRewardResult(boolean completed) {
        String type = tipTypeToName(pendingTipType);
        PbnAnalyze.RewardedAdTracker.closeAd(type);
        if (completed) {
            if (pendingTipType == 1) {
                PbnAnalyze.RewardedAdTracker.getReward(tipTypeToName(pendingTipType));
                PbnAnalyze.GetHintsTracker.reportHintPop(2);
            } else {
                PbnAnalyze.RewardedAdTracker.getReward(tipTypeToName(pendingTipType));
                PbnAnalyze.GetHintsTracker.reportHints(1);
                PbnAnalyze.CostHintsTracker.reportCostHints(1);
            }
        }

        if (pendingTipType == 2) {
            if (completed) {
                if (tipsHost != null) {
                    // Only the type 0 and type 2 grants need tipsHost; the type 1 grant posts
                    // without that check.
                    handler.postDelayed(this::grantHintReward, 1000);
                }
            }
        } else if (pendingTipType == 1) {
            if (completed) {
                handler.postDelayed(this::onPurchaseDone, 1000);
            }
        } else {
            if (completed) {
                if (tipsHost != null) {
                    handler.postDelayed(this::showBalanceTip, 1000);
                }
            }
        }
        // Cleared before the state check so a later callback can't reuse the finished flow's type.
        pendingTipType = -1;
        if (tipState == TIP_STATE_AD_READY) {
            // If the ad that was ready is now limited or used up, fall back to UNKNOWN so the
            // button re-derives its state.
            if (!canShowAd()) {
                tipState = TIP_STATE_UNKNOWN;
            }
            updateTipsCount();
        }
        PbnAnalyze.RewardedAdTracker.tryToPrepareAd();
    }

    /**
     * Adds the tip to the balance first, then plays the fly animation, whose end handler
     * re-renders from the new count.
     */
    private void grantHintReward() {
        CoinManager.addTips(1);
        onTipsReceived(1);
        onTipTypeChanged(1);
    }

    /**
     * 看完成功 补偿两次提示
     */
    private void onPurchaseDone() {
        CoinManager.addTips(2);
        onTipsReceived(2);
        onTipTypeChanged(2);
    }

    private void showBalanceTip() {
        // Caller checks tipsHost is non-null before posting this.
        tipsHost.showHint();
        onTipTypeChanged(1);
    }

    /**
     * Called by the timer and after network recovery; cancelling first stops a pending retry from
     * firing on top of this one.
     */
    public void dismissRewardPrompt() {
        tipsTimer.cancel();
        if (rewardAd != null) {
            rewardAd.prepareAdGroup(true);
        }
    }

    private View hintView;

    /**
     * Does nothing if the tips button is hidden; otherwise the hint view pops in, wobbles, and is
     * removed after the given delay in milliseconds.
     */
    public void showHintAfterDelay(long delay) {
        if (tipsView.getVisibility() == View.VISIBLE) {
            hintView = activity.findViewById(R.id.f_hint_hint);
            startHintAnimation();
            handler.postDelayed(this::clearHintView, delay);
        }
    }

    /**
     * Same teardown as dismissHint; the null check makes a second call after dismissHint harmless.
     */
    private void clearHintView() {
        if (hintView != null) {
            if (hintAnimator != null) {
                hintAnimator.cancel();
            }
            hintView.clearAnimation();
            hintView.setVisibility(View.GONE);
            hintView = null;
        }
    }

    private void startHintAnimation() {
        hintView.clearAnimation();
        showHintWithScale();
    }

    private void showHintWithScale() {
        hintView.setVisibility(View.VISIBLE);
        // Grows from zero to full size with both pivots at 1 relative to self, so it expands from
        // the view's bottom-right corner over 400 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1
            , Animation.RELATIVE_TO_SELF, 1);
        scaleAnimation.setDuration(400);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startHintRotation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hintView.startAnimation(scaleAnimation);
    }

    /**
     * The animator is built once and reused; cancel followed by start restarts it from the first
     * keyframe.
     */
    private void startHintRotation() {
        if (hintAnimator != null) {
            hintAnimator.cancel();
        } else {
            // Within each 2000 ms cycle the view rocks between +3 and -3 degrees during the first
            // half, then holds still for the second half.
            PropertyValuesHolder rotation = PropertyValuesHolder
                .ofKeyframe(View.ROTATION, Keyframe.ofFloat(0, 0),
                    Keyframe.ofFloat(0.125f, 3),
                    Keyframe.ofFloat(0.25f, -3),
                    Keyframe.ofFloat(0.375f, 3),
                    Keyframe.ofFloat(0.50f, 0),
                    Keyframe.ofFloat(0.625f, 0),
                    Keyframe.ofFloat(0.75f, 0),
                    Keyframe.ofFloat(0.875f, 0),
                    Keyframe.ofFloat(1f, 0));
            hintAnimator = ObjectAnimator.ofPropertyValuesHolder(hintView, rotation);
            hintAnimator.setInterpolator(new DecelerateInterpolator());
            hintAnimator.setDuration(2000);
            // Repeats until clearHintView, dismissHint or onDestroy cancels it.
            hintAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        hintAnimator.start();
    }

    public void dismissHint() {
        if (hintView != null) {
            if (hintAnimator != null) {
                hintAnimator.cancel();
            }
            hintView.clearAnimation();
            hintView.setVisibility(View.GONE);
            hintView = null;
        }
    }

    public void onResume() {
        Logger.debug("ColorDrawTipsController", "onResume");
        // Requires bindTips to have run, since tipsTimer is created there.
        tipsTimer.resume();
        // Shows the reward ad here, on resume after the shop closes, rather than in
        // onActivityResult, tagging it type 2 so a completed view grants one tip.
        if (pendingPurchaseResult) {
            pendingPurchaseResult = false;
            if (rewardAd != null) {
                pendingTipType = 2;
                rewardAd.showAd(activity);
            }
        }
        if (this.tipsCallback != null) {
            this.tipsCallback.resume();
        }
    }

    public void onPause() {
        Logger.debug("ColorDrawTipsController", "onPause");
        tipsTimer.pause();
        if (this.tipsCallback != null) {
            this.tipsCallback.pause();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindTips(TipsHost tipsHost, TipClickInterceptor callback,
                         @Nullable HardPointChecker drawListener, View drawContainer) {
        // Steps run in order: the timer exists before setupRewardAd because ad callbacks can
        // schedule it, and rewardAd exists before updateTipsCount because rendering calls
        // canShowAd.
        tipsView.setVisibility(View.VISIBLE);
        this.drawListener = drawListener;
        this.tipsHost = tipsHost;
        tipsView.setOnClickListener(v -> onTipsClicked(callback, v));

        tipsView.setOnTouchListener(new TouchFeedbackListener(tipsView.getIvHints(),
            Color.parseColor("#33ffffff")));

        tipsButton.setOnClickListener(v -> onShopClicked(drawContainer, v));
        if (tipsButton instanceof ImageView) {
            tipsButton.setOnTouchListener(new TouchFeedbackListener((ImageView) tipsButton));
        }
        // The flyer is seeded with the raw view position and then shifted by updateFlyerPosition
        // to center it.
        tipsFlyer = new TipsFlyer(container, (int) tipsView.getX(), (int) tipsView.getY());
        updateFlyerPosition();
        this.tipsTimer = new DelayedTask(handler, this::onTimerTick, 30000L);
        setupRewardAd();
        updateTipsCount();
        registerNetworkReceiver(true);
    }

    /**
     * Ignores a click that comes within 1000 ms of the last accepted one. For example, an accepted
     * click at 10000 ms and another at 10500 ms give a diff of 500, so the second is dropped and
     * lastClickTime stays 10000.
     */
    private void onTipsClicked(TipClickInterceptor callback, View v) {
        // Marked as used before the debounce, so even dropped clicks set the flag.
        setTipsUsed(true);
        long time = System.currentTimeMillis();
        long diff = time - lastClickTime;
        if (diff > 0 && diff < 1000) {
            if (lastClickTime > 0) {
                Logger.warn("ColorDrawTipsController", "intercept fast click");
                return;
            }
        }
        dismissHint();
        lastClickTime = time;
        // No tip is used while the draw listener reports a running trigger or the caller's
        // interceptor consumes the click.
        if (drawListener != null && drawListener.isTriggerRunning()) {
            return;
        }
        if (callback != null && callback.interceptTipClick()) {
            return;
        }
        useTipOrWatchAd();
    }

    private void onShopClicked(View container, View v) {
        if (ShadowController.isShadowEnabled()) {
            PbnAnalyze.ColoringPageMenuTracker.clickShop();
        } else {
            PbnAnalyze.ColoringScreenTracker.clickShop();
        }
        // Opens the shop with request code 273, which matches RC_PURCHASE so the result comes back
        // through onActivityResult.
        ViewHelper.openShop(activity, 273);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    private void onTimerTick() {
        Logger.debug("ColorDrawTipsController", "HandlerTimer->callback");
        dismissRewardPrompt();
    }

    /**
     * Links both ways: this controller becomes the listener's callback, and updateTipsCount pushes
     * each new tip count to it.
     */
    public void setTipsCountListener(MoreHintController listener) {
        this.tipsCountListener = listener;
        this.tipsCountListener.setCallback(this);
    }

    private void setupRewardAd() {
        rewardAd = new RewardAd("reward01");
        rewardAd.closeCallback = this::onRewardCompleted;
        rewardAd.onGroupLoadCallback = this::onRewardFailed;
        rewardAd.onLoadFailedCallback = this::onRewardError;
        rewardAd.onShowCallback = this::onRewardReady;
        rewardAd.onLoadCallback = this::onRewardAvailable;
        rewardAd.onClickCallback = this::onRewardShown;
        rewardAd.onClosedCallback = this::onRewardClosedCallback;
        // Seeds adReady from the current ad availability before the listener starts delivering
        // events.
        adReady = rewardAd.canShowAd();
        rewardAd.registerListener();
    }

    private void onRewardCompleted(String adUnit, Boolean success) {
        onRewardResult(success);
    }

    private void onRewardFailed(String unit) {
        onAdSdkLoaded(false);
    }

    private void onRewardError(BaseAdListener.AdEmptyPayload what) {
        onAdLoadFailed();
    }

    private void onRewardReady(String unit) {
        String message = RewardAd.buildEventName("reward01", unit);
        startRewardFlow(message);
    }

    private void onRewardAvailable(String unit) {
        onAdSdkLoaded(true);
    }

    private void onRewardShown(String unit) {
        reportRewardEvent(RewardAd.buildEventName("reward01", unit));
    }

    private void onRewardClosedCallback(String unit) {
        onRewardClosed();
    }

    private static final int TIP_STATE_UNKNOWN = 0;
    private static final int TIP_STATE_NUMBER = 1;
    private static final int TIP_STATE_AD_READY = 2;
    private static final int TIP_STATE_LOAD = 4;
    private static final int TIP_STATE_NETWORK_ERR = 5;
    private static final int TIP_STATE_LOAD_PENDING = 6;
    private RewardAnalyticsTracker rewardTracker;
    private MoreHintController tipsCountListener;
    /**
     * Kept as one Runnable instance so scheduleIdleTip can remove the same object it posted; a new
     * method reference would not match removeCallbacks.
     */
    private Runnable timeoutTask = this::showTipsAnimation;

    /**
     * Used after spending a tip; zero remaining falls to UNKNOWN so the next render picks
     * ad-ready, network-error or loading instead of showing 0.
     */
    private void refreshTipState() {
        tipsView.reset();
        if (CoinManager.getTipCount() == 0) {
            tipState = TIP_STATE_UNKNOWN;
        } else {
            tipState = TIP_STATE_NUMBER;
        }
        updateTipsCount();
    }

    /**
     * The tip count shown changes only when the fly animation ends, not when the tips are added to
     * the balance.
     */
    public void onTipsReceived(int count) {
        Logger.debug("ColorDrawTipsController", "onReceiveTips start anim");
        updateFlyerPosition();
        tipsFlyer.fly(count, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug("ColorDrawTipsController", "TipsFlyAnim end");
                tipsView.reset();
                if (CoinManager.getTipCount() > 0) {
                    tipState = TIP_STATE_NUMBER;
                } else {
                    tipState = TIP_STATE_UNKNOWN;
                }
                Logger.debug("ColorDrawTipsController", "set tip state " + tipState);
                updateTipsCount();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Does nothing unless the state is UNKNOWN; a balance wins over an ad, and a ready ad wins
     * over the network check, so a connected device with no ad ends in LOAD_PENDING.
     */
    private void invalidateTipState() {
        Logger.debug("ColorDrawTipsController", "invalidateTipState " + tipState);
        if (tipState != TIP_STATE_UNKNOWN) {
            Logger.debug("ColorDrawTipsController", "current tip status is set, just return");
            return;
        }
        boolean hasUnexpectTips = CoinManager.getTipCount() > 0;
        if (hasUnexpectTips) {
            tipState = TIP_STATE_NUMBER;
            Logger.debug("ColorDrawTipsController", "set TIP_STATE_NUMBER");
        } else {
            if (canShowAd()) {
                tipState = TIP_STATE_AD_READY;
                Logger.debug("ColorDrawTipsController", "set TIP_STATE_AD_READY");
            } else {
                if (!isNetworkAvailable()) {
                    tipState = TIP_STATE_NETWORK_ERR;
                    Logger.debug("ColorDrawTipsController", "set TIP_STATE_NETWORK_ERR");
                } else {
                    tipState = TIP_STATE_LOAD_PENDING;
                    Logger.debug("ColorDrawTipsController", "set TIP_STATE_LOAD_PENDING");
                }
            }
        }
    }

    /**
     * Renders tipState, deriving it first if it is UNKNOWN. LOAD_PENDING is shown once as 0 and
     * becomes LOAD; later calls in LOAD change nothing until an ad callback or a network change
     * resets the state.
     */
    public void updateTipsCount() {
        int number = CoinManager.getTipCount();
        if (tipsCountListener != null) {
            tipsCountListener.scheduleHint(number);
        }
        Logger.debug("ColorDrawTipsController", "updateTipsCount", number, tipState);
        if (tipState == TIP_STATE_UNKNOWN) {
            Logger.debug("ColorDrawTipsController", "tip state unknown, try invalidate");
            invalidateTipState();
        }
        if (tipState == TIP_STATE_LOAD) {
            Logger.debug("ColorDrawTipsController", "tip is trick loading, just return");
        } else if (tipState == TIP_STATE_AD_READY) {
            Logger.debug("ColorDrawTipsController", "reward ready");
            tipsView.showAdReady();
        } else if (tipState == TIP_STATE_NETWORK_ERR) {
            Logger.debug("ColorDrawTipsController", "network not enable, setNetworkErr");
            tipsView.showNetworkError();
        } else if (tipState == TIP_STATE_NUMBER) {
            tipsView.setNumber(number);
        } else if (tipState == TIP_STATE_LOAD_PENDING) {
            tipState = TIP_STATE_LOAD;
            tipsView.setNumber(0);
        } else {
            Logger.error("ColorDrawTipsController", "tip status error!!!!!!");
        }
    }

    // 计时开始恢复闲置的 tip 显示
    public void scheduleIdleTip(boolean edited) {
        // Each call restarts the 30-second countdown, so the pulse only plays after 30 seconds
        // without another call.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 30000L);
    }

    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus && tipsCallback != null) {
            tipsCallback.startHint();
        }
    }

    /**
     * Lets the screen consume a tips click before any tip is spent or ad requested.
     */
    public interface TipClickInterceptor {
        boolean interceptTipClick();
    }

    /**
     * onHintUnavailable receives the tip state at the moment no hint could be given, such as
     * TIP_STATE_NETWORK_ERR.
     */
    interface TipsHost {
        void showHint();

        void onHintUnavailable(int status);
    }

    public void notifyTipsDismissed() {
        if (this.tipsCallback != null) {
            this.tipsCallback.startHint();
        }
    }

    public void notifyTipsShown() {
        if (this.tipsCallback != null) {
            this.tipsCallback.cancelTimer();
        }
    }

    public void notifyTipsHidden() {
        if (this.tipsCallback != null) {
            this.tipsCallback.startHint();
        }
    }

    /**
     * Moves the flyer so the view's position is offset by half its size; a view at x=500 with
     * width 100 gives 450.
     */
    public void updateFlyerPosition() {
        if (tipsFlyer != null && tipsView != null) {
            tipsFlyer.setPosition(((int) tipsView.getX()) - tipsView.getWidth() / 2,
                ((int) tipsView.getY()) - tipsView.getHeight() / 2);
        }
    }

    public void onDestroy() {
        destroyed = true;
        RewardAd.destroy("reward01");
        registerNetworkReceiver(false);
        if (askDialog != null && askDialog.isShowing()) {
            askDialog.dismiss();
        }
        if (tipsFlyer != null) {
            tipsFlyer.release();
        }
        tipsView.release(activity);
        tipsView.setEnabled(false);
        tipsView.setVisibility(View.INVISIBLE);
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
        }
        if (hintAnimator != null) {
            hintAnimator.cancel();
        }
        // Drops every pending runnable on this handler, including reward grants still waiting out
        // their 1-second delay and the idle pulse.
        handler.removeCallbacksAndMessages(null);
        if (tipsTimer != null) {
            tipsTimer.cancel();
        }
        if (tipsCallback != null) {
            tipsCallback.release();
        }
    }

    private Animator tipsAnimator;

    private static final int RC_PURCHASE = 273;

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_PURCHASE) {
            // 13 carries a tip count to animate, defaulting to 0; 12 flies five tips once
            // checkPurchase calls back; 14 defers a rewarded ad to onResume.
            if (resultCode == 13) {
                intent.getStringExtra("sku");
                int tips = intent.getIntExtra("count", 0);
                onTipsReceived(tips);
            } else if (resultCode == 12) {
                if (purchaseHelper == null) {
                    purchaseHelper = new PayManager(activity);
                }
                purchaseHelper.checkPurchase(new PayManager.PayCallback() {
                    @Override
                    public void onResult(boolean success) {
                        onTipsReceived(5);
                    }
                });
            } else if (resultCode == 14) {
                // watch ad to get tips
                pendingPurchaseResult = true;
            }
            // Any result for request code 273 counts as handled, including unlisted result codes.
            return true;
        }
        return false;
    }

    /**
     * Needs setupRewardAd to have run; rewardAd is dereferenced without a null check.
     */
    private boolean canShowAd() {
        return rewardAd.showIfNotLimited(false);
    }


    private boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(activity);
    }

    /**
     * With a balance, one tip is spent and the hint popup opens 500 ms later. Without one, nothing
     * happens while the main-screen ad is showing; otherwise the ready state opens the ask dialog
     * and every other state is passed to tipsHost.
     */
    private void useTipOrWatchAd() {
        if (CoinManager.getTipCount() > 0) {
            // use coin
            CoinManager.useTip();
            refreshTipState();
            handler.postDelayed(this::showHintPopup, 500);
            PbnAnalyze.ColoringScreenTracker.clickHint("with_balance");
            PbnAnalyze.CostHintsTracker.reportCostHints(1);
            if (CoinManager.getTipCount() <= 0 && tipsCallback != null) {
                this.tipsCallback.startHint();
            }
            return;
        }
        if (!AdManager.isMainScreenShowing()) {
            PbnAnalyze.RewardedAdTracker.clickFrom("coloring_page");
            PbnAnalyze.RewardedAdTracker.tryToShow("hints");
            if (tipsCallback != null) {
                this.tipsCallback.startHint();
            }
            if (tipState == TIP_STATE_AD_READY) {
                PbnAnalyze.RewardedAdTracker.clickFrom("coloring_page");
                PbnAnalyze.ColoringScreenTracker.clickHint("ad_ready");
                showAskDialog(0);
                return;
            }
            if (tipState == TIP_STATE_NETWORK_ERR) {
                PbnAnalyze.ColoringScreenTracker.clickHint("without_network");
                if (tipsHost != null) {
                    tipsHost.onHintUnavailable(TIP_STATE_NETWORK_ERR);
                }
                return;
            }
            PbnAnalyze.ColoringScreenTracker.clickHint("ad_not_ready");
            if (tipsHost != null) {
                // Reached for LOAD, LOAD_PENDING or any other state that has no ready ad, so the
                // host sees why no hint came.
                tipsHost.onHintUnavailable(tipState);
            }
        }
    }

    private void showHintPopup() {
        if (tipsHost != null) {
            tipsHost.showHint();
        }
    }

    /**
     * Posted by scheduleIdleTip; pulses the button to 1.2x and back over 2500 ms, only when it
     * shows a count or a ready ad.
     */
    private void showTipsAnimation() {
        Logger.debug("ColorDrawTipsController", "showTips");
        if (hidden || destroyed) {
            return;
        }
        if (tipState == TIP_STATE_AD_READY || tipState == TIP_STATE_NUMBER) {
            tipsView.clearAnimation();
            // Cancels any earlier pulse so two animator sets never drive the same scale at once.
            if (tipsAnimator != null) {
                tipsAnimator.cancel();
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(tipsView, View.SCALE_X, 1f, 1.2f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(tipsView, View.SCALE_Y, 1f, 1.2f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.setInterpolator(new ElasticInterpolator(0.2, 20));
            animatorSet.setDuration(2500);
            animatorSet.setTarget(tipsView);
            this.tipsAnimator = animatorSet;
            this.tipsAnimator.start();
        } else {
            Logger.info("ColorDrawTipsController", "skip, status=" + tipState);
        }
    }

    /**
     * The explanation dialog appears only the first time, while the "ask_tip_showed" preference is
     * unset; after that the ad is requested directly.
     */
    protected void showAskDialog(int type) {
        if (askDialog != null && askDialog.isShowing()) {
            return;
        }
        boolean hasShown = Prefs.getBoolean("ask_tip_showed", false);
        if (hasShown) {
            tryShowAds(type);
        } else {
            // The flag is stored before the dialog is shown, so it counts as seen even if the
            // dialog is dismissed without a choice.
            Prefs.putBoolean("ask_tip_showed", true);
            askDialog = new ColorImagePrepareDialog(activity, this::onAskConfirmed, () -> retryShowAds(type));
            askDialog.show();
            if (drawListener != null) {
                drawListener.onPageDialogShow();
            }
        }
    }

    private void onAskConfirmed() {
        if (drawListener != null) {
            drawListener.onPageDialogDismiss();
        }
        notifyTipsDismissed();
    }

    private void retryShowAds(int type) {
        tryShowAds(type);
    }

    /**
     * The parameter is copied into the field only when the ad is allowed, so a refused request
     * leaves the previous type.
     */
    protected void tryShowAds(int pendingTipType) {
        Logger.info("ColorDrawTipsController", "tryShowAds");
        boolean dialogShown = false;
        if (rewardAd.showIfNotLimited(false)) {
            this.pendingTipType = pendingTipType;
            dialogShown = rewardAd.showAd(activity);
        }
        if (dialogShown) {
            Logger.info("ColorDrawTipsController", "ads is ready. start ads");
        } else {
            Logger.warn("ColorDrawTipsController", "ads not ready. skip ads");
            if (tipsHost != null) {
                // The host gets the state from before the reset below.
                tipsHost.onHintUnavailable(tipState);
            }
        }
        //刷新tips
        tipState = TIP_STATE_UNKNOWN;
        updateTipsCount();
    }

    /**
     * Going offline moves only the loading states to NETWORK_ERR; coming back online moves only
     * NETWORK_ERR to UNKNOWN, triggers a new ad-group preparation and re-renders.
     */
    private void onNetworkStateChange(boolean state) {
        Logger.info("ColorDrawTipsController", "onNetworkStateChange " + (state));
        if (!state) {
            if (tipState == TIP_STATE_LOAD_PENDING || tipState == TIP_STATE_LOAD) {
                Logger.debug("ColorDrawTipsController", "tip TIP_STATE_LOAD, set to network err state");
                tipState = TIP_STATE_NETWORK_ERR;
                updateTipsCount();
            } else {
                Logger.debug("ColorDrawTipsController", "tip status=" + tipState + ",skip");
            }
        } else {
            if (tipState == TIP_STATE_NETWORK_ERR) {
                Logger.debug("ColorDrawTipsController", "tip status TIP_STATE_NETWORK_ERR, set to unknown");
                tipState = TIP_STATE_UNKNOWN;
                dismissRewardPrompt();
                updateTipsCount();
            } else {
                Logger.debug("ColorDrawTipsController", "tip status=" + tipState + ",skip");
            }
        }
    }

    /**
     * Registration is refused after onDestroy; unregistering clears the field, so a later
     * registration builds a new receiver.
     */
    private void registerNetworkReceiver(boolean enable) {
        if (enable) {
            if (destroyed) {
                return;
            }
            BroadcastReceiver receiver = getNetworkReceiver(true);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                activity.registerReceiver(receiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                BroadcastReceiver receiver = getNetworkReceiver(false);
                if (receiver != null) {
                    activity.unregisterReceiver(receiver);
                    connectivityReceiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the receiver lazily and returns the same instance afterwards; with canCreate false
     * it returns null when none exists.
     */
    private BroadcastReceiver getNetworkReceiver(boolean canCreate) {
        if (connectivityReceiver == null && canCreate) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Stays true if no ConnectivityManager is available; a missing active network
                    // counts as disconnected.
                    boolean netWorkState = true;
                    Logger.info("ColorDrawTipsController", "CONNECTIVITY_ACTION");
                    if (null != connectivityManager) {
                        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
                        if (null != netWorkInfo) {
                            if (netWorkInfo.isConnected()) {
                                Logger.info("ColorDrawTipsController", "network is connected");
                                netWorkState = true;
                            } else {
                                Logger.warn("ColorDrawTipsController", "network is disable");
                                netWorkState = false;
                            }
                        } else {
                            Logger.warn("ColorDrawTipsController", "activeNetwork is null");
                            netWorkState = false;
                        }
                    }
                    onNetworkStateChange(netWorkState);
                }
            };
        }
        return connectivityReceiver;
    }

    /**
     * Maps pendingTipType to the analytics name; -1 and any other value give null.
     */
    private static String tipTypeToName(int type) {
        if (type == 0) {
            return "hints";
        }
        if (type == 1) {
            return "hint_popup";
        }
        if (type == 2) {
            return "pur1";
        }
        return null;
    }
}
