/*
 * Runs a countdown dialog while a reward ad loads. loadAndShow resets state to idle and prepares
 * the dialog. The dialog's load-start and tick events ask requestListener for an ad, which moves
 * state to requested. When the ad is ready, showAdInActivity either dismisses the dialog and fires
 * readyCallback, or hands readyCallback to the dialog. prepareAd works only while canShow is true,
 * and it clears that flag; nothing in this class sets it back, so later preparations return at
 * once unless outside code resets the public field.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.draw.dialog.CountdownAdDialog;
import com.minovex.business.color.draw.dialog.DefaultCountdownAdDialog;
import com.minovex.business.library.reward.RewardReadyCallback;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.Prefs;
import com.minovex.library.base.TimeUtils;

public class RewardAdController {
    private String placement;
    private final int STATE_IDLE = 0;
    private final int STATE_SHOWN = 1;
    private final int STATE_REQUESTED = 2;
    private int state = STATE_IDLE; // 判断用户是否已观看广告,并且做出响应
    /**
     * Gets the actual ad request; while it is null, notifyRequestAd does nothing and state is left
     * as it is.
     */
    RequestAdListener requestListener;
    private Object extraData;

    public RewardAdController(String placement) {
        this.placement = placement;
    }

    public void setRequestAdListener(RequestAdListener requestListener) {
        this.requestListener = requestListener;
    }
    /**
     * Passes a null activity, which matters only on the branch that prepares a new dialog.
     */
    public void showAd() {
        showAdInActivity(null);
    }
    /**
     * 非gp版本在今日首次调用或弹窗已显示时使用rewardDialog，否则关闭弹窗并直接回调.
     *
     * @param activity
     */
    public void showAdInActivity(Activity activity) {
        Log.i("cml", "广告准备ok");
        // With no readyCallback, only the dialog is dismissed. On a Play Store build it is
        // dismissed and the reward fires at once. Otherwise the first call of the day prepares a
        // default dialog, a dialog already on screen receives the callback, and any other case
        // dismisses and fires the reward.
        if (readyCallback == null) {
            dismissAdView();
        } else if (isPlayStoreBuild) {
            dismissAdView();
            readyCallback.onRewardReady();
        } else {
            // canShowToday writes today's date when it returns true, so this branch can run only
            // once per day for all instances that share the preference key.
            if (canShowToday()) {
                prepareAd(activity, false);
                ((DefaultCountdownAdDialog)rewardDialog).onLibraryEvent(readyCallback);
            } else if (rewardDialog != null && rewardDialog.isShowing()) {
                ((DefaultCountdownAdDialog)rewardDialog).onLibraryEvent(readyCallback);
            } else {
                dismissAdView();
                readyCallback.onRewardReady();
            }
        }
        // Marks SHOWN on every branch, which stops onTick from requesting more ads.
        state = STATE_SHOWN;

    }

    private void dismissAdView() {
        if (rewardDialog != null) {
            rewardDialog.reportAndDismiss();
        }
    }

    public void onActivityResult(final int requestCode, final
    int resultCode, Intent data, final Runnable closeCallback) {
    }

    public void onAdClosedWithoutReward() {
        Log.i("cml", "关闭广告并且没有获取reward");
    }
    CountdownAdDialog rewardDialog;

    /**
     * 准备ad，显示弹窗正在拉取广告和计时，等广告准备完成以后允许外部进行展示
     * @param activity
     * @param isCustomCountdown 为true时使用CountdownAdDialog，否则使用DefaultCountdownAdDialog
     */
    private void prepareAd(Activity activity, boolean isCustomCountdown) {

        // The Chinese comment says the ad is already prepared: once canShow is false, every later
        // call returns here.
        if (!canShow) {  // 已经准备了
            return;
        }

        canShow = false;

        // A dialog is rebuilt when none exists or when it belongs to a different activity; only a
        // new dialog gets the back action, which forwards to readyCallback.onDialogBack.
        if (rewardDialog == null || activity != rewardDialog.ctx) {
            createAdView(activity, isCustomCountdown);
            rewardDialog.setBackAction(new Runnable() {
                @Override
                public void run() {
                    if (readyCallback != null) {
                        readyCallback.onDialogBack();
                    }
                }
            });
        }

        if (!rewardDialog.isShowing()) {
            rewardDialog.show();
        }
    }

    private void createAdView(Activity activity, boolean isCustomCountdown) {
        if (isCustomCountdown) {
            // The countdown argument is the A/B test value "rewardload", with the string "10" as
            // the fallback.
            rewardDialog = new CountdownAdDialog(activity, ABTestManager.getInstance().getString("rewardload", "10"));
        } else {
            rewardDialog = new DefaultCountdownAdDialog(activity, ABTestManager.getInstance().getString("rewardload", "10"));
            // Replays extraData that was set before this dialog existed; only the default dialog
            // type receives it.
            if (extraData != null) {
                ((DefaultCountdownAdDialog) rewardDialog).onEvent(extraData);
            }
        }

        rewardDialog.setListener(new CountdownAdDialog.CountdownListener() {
            @Override
            public void onTimeout() {
                // On timeout, the dialog shows an offline state when there is no network and a
                // retry state otherwise.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    rewardDialog.showOfflineState();
                } else {
                    rewardDialog.showRetryState();
                }
            }

            @Override
            public void onLoadStart() {
                // Asks for the ad before the network check, so offline "link" and "pic" placements
                // still request; they only skip the tracking call.
                notifyRequestAd();
                // link需要先确认网络状况
                if (("link".equals(placement) || "pic".equals(placement)) && !NetworkUtils.isNetworkAvailable(activity)) {
                    return;
                }
                PbnAnalyze.RewardedAdTracker.tryToShow(placement);
            }

            @Override
            public void onTick() {
                // Asks only while idle; since a request moves state to requested, each load cycle
                // asks once through the ticks, given a requestListener is set.
                if (state == STATE_IDLE) {
                    notifyRequestAd();
                }
            }
        });
    }

    private RewardReadyCallback readyCallback;
    /**
     * Resets state so ticks can request again. isPlayStoreBuild is true, so this call always
     * builds the custom CountdownAdDialog when it builds one.
     */
    public void loadAndShow(final Activity activity){
        state = STATE_IDLE;
        prepareAd(activity, isPlayStoreBuild || readyCallback == null);
    }


    public void notifyRequestAd() {
        if (requestListener != null) {
            state = STATE_REQUESTED;
            requestListener.requestAd();
        }
    }


    public boolean isAdShowing() {
        return rewardDialog != null && rewardDialog.isShowing();
    }


    public void pauseAd() {
        if (rewardDialog != null) {
            rewardDialog.pauseCountdown();
        }
    }

    public void resumeAd() {
        if (rewardDialog != null) {
            rewardDialog.resumeCountdown();
        }
    }



    /**
     * Drops the reference without dismissing the dialog; the next prepareAd that gets past canShow
     * builds a new one.
     */
    public void releaseAdView() {
        if (rewardDialog != null) {
            rewardDialog = null;
        }
    }


    /**
     * Compares two equal literals, so it is true.
     */
    private final boolean isPlayStoreBuild = "gp".equalsIgnoreCase("gp");
    private final String lastWatchDateKey = "lastWatchAdDate";
    /**
     * Returns true on the first call of a day and writes today's date, so later calls on that same
     * day return false; reading the answer also uses up the day's chance.
     */
    boolean canShowToday() {
        String lastTimeStr = Prefs.getString(lastWatchDateKey);
        String todayStr = TimeUtils.getTodayDate();
        boolean canShow = !TextUtils.equals(lastTimeStr, todayStr);
        if (canShow) {
            Prefs.putString(lastWatchDateKey, todayStr);
        }
        return canShow;
    }

    /**
     * Cleared by prepareAd and public, so outside code can set it back to true to allow another
     * preparation.
     */
    public boolean canShow = true;
    public void setReadyCallback(RewardReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    /**
     * Stored for dialogs built later, and passed at once to a current default dialog.
     */
    public void setExtraData(Object extraData) {
        this.extraData = extraData;
        if (rewardDialog instanceof DefaultCountdownAdDialog) {
            ((DefaultCountdownAdDialog) rewardDialog).onEvent(extraData);
        }
    }

    public interface RequestAdListener {
        void requestAd();
    }
}
