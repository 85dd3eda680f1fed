/*
 * Shows a rewarded-ad loading dialog that runs a timeout countdown, switches between loading,
 * failed and offline layouts, and reports user actions to analytics. show() posts the loading
 * state and starts a CountDownTimer. Each tick updates the seconds text and calls the listener,
 * and the finish calls onTimeout. State changes are posted to uiHandler, which applies them
 * through setState on the looper of the thread that built the dialog. What the center button does
 * depends on the current state. remainingMillis lets callers pause and resume the countdown, and
 * reportAndDismiss logs the elapsed seconds before closing.
 */
package com.minovex.business.color.draw.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.share.DimenUtil;
import com.minovex.library.base.NetworkUtils;
import com.minovex.ui.dialog.BaseDialog;
import com.minovex.ui.widget.RubikTextView;
import com.paintitfunny.colorbynumber.R;

public class CountdownAdDialog extends BaseDialog {

    private final String tag = getClass().getSimpleName();

    /**
     * The states are plain ints that travel as Message.what and are compared in switches, so each
     * value must stay distinct; stateDone changes no views in setState.
     */
    final int stateLoading = 0;
    final int stateFailed = 1;
    final int stateOffline = 2;
    final int stateDone = 3;
    int state = stateLoading;

    private Runnable backAction;
    CountDownTimer countDownTimer;
    /**
     * Kept in milliseconds; the two-argument constructor replaces it with the configured seconds
     * times 1000.
     */
    private long timeoutMillis = 10 * 1000; // 默认10秒
    private long remainingMillis = timeoutMillis;

    public final Activity ctx;

    RubikTextView centerButton;
    TextView closeBottomText;
    ImageView backgroundImage;
    TextView tipText;
    View timerView;
    View closeTopView;
    private TextView timeText;

    private CountdownListener listener;

    View.OnClickListener clickListener;

    /**
     * Returning false lets the Handler's own handleMessage run after the callback.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setState(msg.what);
            return false;
        }
    });

    public CountdownAdDialog(@NonNull Activity ctx) {
        super(ctx, R.style.ColorImgPrepareDialog);
        this.ctx = ctx;
    }

    /**
     * secondsStr is taken as whole seconds, so "15" gives 15000 ms; a null or non-numeric string
     * throws inside the try, which keeps the 10 s default and only logs.
     */
    public CountdownAdDialog(@NonNull Activity ctx, String secondsStr) {
        this(ctx);

        try {
            timeoutMillis = Long.parseLong(secondsStr) * 1000;
        } catch (Exception e) {
            Log.i(tag, "倒计时配置错误");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before setState and bindClickListeners touch them.
        initViews();
        setCanceledOnTouchOutside(false);
        setState(stateLoading);
        bindClickListeners();
    }

    protected void initViews() {
        setContentView(R.layout.dialog_ad_load);
        centerButton = findViewById(R.id.tv_center);
        closeTopView = findViewById(R.id.v_close_top);
        closeBottomText = findViewById(R.id.tv_close_bottom);
        tipText = findViewById(R.id.tv_center_tip);
        timeText = findViewById(R.id.tv_time);
        backgroundImage = findViewById(R.id.iv_background);
        timerView = findViewById(R.id.fl_timer);
    }

    /**
     * The top close, bottom close and loading-cancel clicks all route here, so backAction and the
     * close tracking run for each of them; the tracking event depends on the state at the moment
     * of closing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (backAction != null) {
            backAction.run();
        }

        switch (state) {
            case stateLoading:
                PbnAnalyze.RewardLoadTracker.clickClose();
                break;
            case stateFailed:
                PbnAnalyze.RewardLoadFailTracker.clickClose();
                break;
            default:
                break;
        }
    }

    private void bindClickListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.v_close_top) {
                    onTopCloseClicked();
                } else if (id == R.id.tv_center) {
                    // In the failed or offline state the center button retries; while loading it
                    // closes; in the done state it calls the onReady hook.
                    switch (state) {
                        case stateDone:
                            onReady();
                            break;
                        case stateLoading:
                            onLoadingCancelClicked();
                            break;
                        case stateFailed:
                        case stateOffline:
                            loadAd();
                            break;
                        default:
                            break;
                    }
                } else if (id == R.id.tv_close_bottom) {
                    onBottomCloseClicked();
                }
            }
        };
        centerButton.setOnClickListener(clickListener);
        closeTopView.setOnClickListener(clickListener);
        closeBottomText.setOnClickListener(clickListener);
    }

    /**
     * The retry click is logged before the network check. When offline, the method only shows the
     * offline state and does not call the listener or start the timer.
     */
    protected void loadAd() {
        PbnAnalyze.RewardLoadFailTracker.clickRetry();
        if (!NetworkUtils.isNetworkAvailable(ctx)) {
            uiHandler.sendEmptyMessage(stateOffline);
            return;
        }
        if (listener != null) {
            // 开始重读广告
            listener.onLoadStart();
        }
        PbnAnalyze.RewardLoadTracker.showLoad();
        uiHandler.sendEmptyMessage(stateLoading);
        startCountdown(timeoutMillis);
    }

    /**
     * Empty hook for subclasses to act when the center button is pressed in the done state.
     */
    protected void onReady() {

    }

    private void onTopCloseClicked() {
        onBackPressed();
    }

    protected void onBottomCloseClicked() {
        onBackPressed();
    }

    protected void onLoadingCancelClicked() {
        onBackPressed();
    }

    /**
     * Failed and offline share a layout and both log showLoadFail; after the switch, only the tip
     * text differs between them.
     */
    protected void setState(int state) {
        this.state = state;
        switch(state) {
            case stateLoading:
                centerButton.setText(ctx.getResources().getText(R.string.pbn_common_btn_close));
                // The cast requires the button's parent to be a LinearLayout; a different parent
                // would throw ClassCastException.
                LinearLayout.LayoutParams linlp = (LinearLayout.LayoutParams) centerButton.getLayoutParams();
                linlp.setMargins(0,0,0, DimenUtil.dpToPx(ctx, 40));
                centerButton.setLayoutParams(linlp);
                tipText.setText(ctx.getResources().getString(R.string.pbn_ad_video_loading_tip));
                backgroundImage.setImageResource(R.drawable.img_video_is_loading);
                timerView.setVisibility(View.VISIBLE);
                closeTopView.setVisibility(View.GONE);
                closeBottomText.setVisibility(View.GONE);
                break;
            case stateOffline:
            case stateFailed:
                centerButton.setText(ctx.getResources().getText(R.string.pbn_common_btn_try_again));
                LinearLayout.LayoutParams centerLp = (LinearLayout.LayoutParams) centerButton.getLayoutParams();
                centerLp.setMargins(0,0,0,0);
                centerButton.setLayoutParams(centerLp);
                backgroundImage.setImageResource(R.drawable.img_video_loading_fall);
                timerView.setVisibility(View.GONE);
                closeTopView.setVisibility(View.VISIBLE);
                closeBottomText.setVisibility(View.VISIBLE);
                PbnAnalyze.RewardLoadFailTracker.showLoadFail();
                break;
            default:
                break;
        }
        if (state == stateFailed) {
            tipText.setText(ctx.getResources().getString(R.string.pbn_ad_video_load_fail));
        } else if (state == stateOffline) {
            tipText.setText(ctx.getResources().getString(R.string.pbn_err_library_not_network));
        }
    }

    /**
     * Resetting remainingMillis makes the next show or resume start from the full timeout, and
     * cancelling stops ticks from reaching a closed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        remainingMillis = timeoutMillis;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Cancels without touching remainingMillis, so the value from the last tick is kept for
     * resumeCountdown.
     */
    public void pauseCountdown() {
        if (isShowing() && countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Restarts from the last ticked value, so any time spent after that tick but before the pause
     * is counted again.
     */
    public void resumeCountdown() {
        if (isShowing()) {
            startCountdown(remainingMillis);
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The state change is posted, so the loading layout is applied after show() returns, not
        // inside it.
        uiHandler.sendEmptyMessage(stateLoading);
        startCountdown(timeoutMillis);
        PbnAnalyze.RewardLoadTracker.showLoad();
    }

    /**
     * Despite its name, the argument is in milliseconds. The extra 100 ms makes the run a little
     * longer, so 10000 becomes 10100 ms with a tick every 1000 ms.
     */
    private void startCountdown(long seconds) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(seconds + 100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                // Shows rounded seconds: 9480 ms gives 9.48, which rounds to 9.
                timeText.setText(String.valueOf(Math.round(millisUntilFinished / 1000f)));
                if (listener != null) {
                    listener.onTick();
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onTimeout();
                }
                // Resets remainingMillis so that a later resume starts from the full timeout.
                remainingMillis = timeoutMillis;
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
    }

    public void showRetryState() {
        uiHandler.sendEmptyMessage(stateFailed);
    }

    public void showOfflineState() {
        uiHandler.sendEmptyMessage(stateOffline);
    }

    public void setListener(CountdownListener l) {
        listener = l;
    }

    public interface CountdownListener {
        void onTimeout();
        void onTick();
        void onLoadStart();
    }

    /**
     * Elapsed seconds are rounded from the time already used; for example, a timeout of 10000 and
     * a remaining 6400 give 3.6, which rounds to 4.
     */
    private int getElapsedSeconds() {
        return Math.round((timeoutMillis - remainingMillis) / 1000f);
    }

    /**
     * The report must come before dismiss(), because dismiss resets remainingMillis to
     * timeoutMillis and the elapsed time would then read 0; the isShowing check stops a second
     * report after the dialog has closed.
     */
    public void reportAndDismiss() {
        if (isShowing()) {
            PbnAnalyze.RewardLoadTracker.reportAdsTime(getElapsedSeconds());
            dismiss();
        }
    }

    /**
     * The action runs after every back-press path, once the dialog's own onBackPressed has been
     * called.
     */
    public void setBackAction(Runnable backAction) {
        this.backAction = backAction;
    }
}
