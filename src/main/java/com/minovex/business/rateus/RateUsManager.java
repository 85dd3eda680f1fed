/*
 * Decides when to ask for a store rating and queues the dialog through DialogTaskPool.
 * evaluateEligibility takes each finished picture id, stores it in a ';'-joined preference and may
 * set a static shouldPrompt flag. tryShow consumes that flag, creates a manager, queues the dialog
 * at low priority and increments a persisted alert count. Eligibility stops once the rate option
 * has been chosen or two alerts are counted.
 */
package com.minovex.business.rateus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.Prefs;
import com.minovex.ui.dialog.DialogTaskPool;

public class RateUsManager {
    private static final String SP_KEY_ALERT_CNT = "rateus_alert_cnt";
    public static final String SP_KEY_DETAIL = "rateus_finish_detail";
    private static final String SP_KEY_HAS_CLICK_WRITE_REVIEW = "rateus_click_write_view";
    private final String source;
    private Handler handler;
    private RateUsDialog dialog;
    private CommentPrompter commentPrompter;
    private Runnable finishCallback;
    /**
     * Static and held only in memory, so it is shared by all managers and lost on process restart,
     * while the counts persist in Prefs.
     */
    private static boolean shouldPrompt = false;

    public RateUsManager(Handler handler, String source) {
        this.handler = handler;
        this.source = source;
        commentPrompter = new CommentPrompter();
    }

    /**
     * The parameter hides the field: the field holds the constructor's value (the picture id from
     * tryShow), while this one is the analytics variant. true means the task was queued, not that
     * the dialog is shown yet.
     */
    public boolean show(Activity activity, String source) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        // Closes a dialog this manager already has open before queuing a new one.
        if (dialog != null) {
            dialog.dismiss();
        }
        DialogTaskPool.DialogTask task = (ctx, fm) -> showDialog(source, ctx, fm);

        DialogTaskPool.getInstance().addTask(task, DialogTaskPool.Priority.LOW, activity, null);
        return true;
    }

    private void showDialog(String source, Context ctx, FragmentManager fm) {
        // The rate-pressed, later and close outcomes all log as not-now and run finishCallback.
        // Only onResult takes the rating path.
        dialog = new RateUsDialog(ctx, new RateUsListener() {
            @Override
            public void onRatePressed() {
                onDialogDismissed(source);
            }

            @Override
            public void onLaterPressed() {
                onDialogDismissed(source);
            }

            @Override
            public void onClosePressed() {
                onDialogDismissed(source);
            }

            @Override
            public void onResult(int result) {
                onResultChosen(ctx, source, result);
            }
        });
        dialog.show();
        if (!TextUtils.isEmpty(source)) {
            PbnAnalyze.RateDialogTracker.showRate(source);
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void markRateUsClicked() {
        Prefs.putInt(SP_KEY_HAS_CLICK_WRITE_REVIEW, 1);
    }

    public static boolean hasClickedRateUs() {
        return Prefs.getInt(SP_KEY_HAS_CLICK_WRITE_REVIEW, 0) != 0;
    }

    public void cancel() {
        // Clears the callback, closes the dialog and removes any pending comment toast, so nothing
        // queued earlier fires after cancel.
        finishCallback = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        commentPrompter.cancelPending(handler);
    }

    public void onDialogDismissed(String source) {
        if (!TextUtils.isEmpty(source)) {
            PbnAnalyze.RateDialogTracker.clickNotNow(source);
        }
        runFinishCallback();
    }

    public void onResultChosen(Context ctx, String source, int rating) {
        markRateUsClicked();
        if (!TextUtils.isEmpty(source)) {
            PbnAnalyze.RateDialogTracker.clickWriteReview(source);
        }
        // The toast is scheduled before dismissDialog clears the dialog reference. It appears 1.5
        // s later only when Google Play is available.
        scheduleCommentPrompt(ctx, rating);
        dismissDialog();
    }

    public void scheduleCommentPrompt(Context context, int rating) {
        commentPrompter.showCommentPrompt(context, rating, handler);
    }

    protected void runFinishCallback() {
        if (finishCallback != null) {
            finishCallback.run();
        }
    }

    // 做符合条件的判断
    public static void evaluateEligibility(String pictureId) {
        // Permanent stops: once the rate option has been chosen, or once two alerts are counted,
        // pictures are no longer recorded.
        if (hasClickedRateUs()) {
            return;
        }
        if (getAlertCount() >= 2) {
            return;
        }

        // Ids are recorded before the shouldPrompt check, so finished pictures keep being counted
        // while a prompt waits.
        int finishedCount = recordFinishedPicture(pictureId);


        // 此时已经标记为符合展示的条件, 但还没有展示
        if (shouldPrompt) {
            return;
        }
        boolean eligible = false;
        // A count of exactly 4 is eligible at once. Otherwise, with defaults, 10 pictures and 5
        // real-use days are needed: 10 pictures on day 3 do not qualify, and on day 5 they do.
        if (finishedCount != 4) {
            int realUseDays = UserDateManager.getVersionRealUseDays(true);
            if (finishedCount >= getMaxRecordCount() && realUseDays >= getRetentionDays()) {
                eligible = true;
            }
        } else {
            // 只要完成四张图，就弹
            eligible = true;
        }
        if (eligible) {
            shouldPrompt = true;
        }
    }

    // 尝试展示带评分的活动
    public static RateUsManager tryShow(String pictureId, Handler handler, Fragment fragment) {
        if (!shouldPrompt) {
            return null;
        }
        shouldPrompt = false;
        // Alert count 0 gives "rate1", and 1 gives "rate2".
        String variant = RateUsManager.getAlertCount() == 1 ? "rate2" : "rate1";
        RateUsManager manager = new RateUsManager(handler, pictureId);
        manager.show(fragment.getActivity(), variant);
        // The alert is counted even when show returned false for a finishing or destroyed
        // activity.
        incrementAlertCount();
        return manager;
    }

    private static int getMaxRecordCount() {
        int maxRecordCnt = ABTestManager.getInstance().getInt("finishedPics", 10);
        com.debug.log.Logger.verbose("[rateus] maxRecordCnt == " + maxRecordCnt);
        // An A/B value of 0 falls back to 10. getRetentionDays treats 0 the same way, falling back
        // to 5.
        return maxRecordCnt == 0 ? 10 : maxRecordCnt;
    }

    private static int getRetentionDays() {
        int retentionDays = ABTestManager.getInstance().getInt("retentionDays", 5);
        com.debug.log.Logger.verbose("[rateus] retentionDays == " + retentionDays);
        return retentionDays == 0 ? 5 : retentionDays;
    }

    /**
     * Returns the number of stored ids including this one. For "a;b", id "c" stores "a;b;c" and
     * returns 3, while a repeated "b" writes nothing and returns 2. The test is length > max, so
     * with max 10 the list can reach 11 entries, and after that each call returns 10 without
     * writing.
     */
    public static int recordFinishedPicture(String pictureId) {
        String details = Prefs.getString(SP_KEY_DETAIL, "");
        int count = 0;
        if (!TextUtils.isEmpty(details)) {
            String[] arr = details.split(";");
            count = arr.length;
            int maxRecordCount = getMaxRecordCount();
            if (arr.length > getMaxRecordCount()) {
                return maxRecordCount;
            }
            for (int i = 0, len = arr.length; i < len; i++) {
                if (arr[i].equals(pictureId)) {
                    return arr.length;
                }
            }
        }
        if (!TextUtils.isEmpty(details)) {
            details += ";" + pictureId;
        } else {
            details = pictureId;
        }
        count++;
        Prefs.putString(SP_KEY_DETAIL, details);
        return count;
    }

    private static int getAlertCount() {
        // Stored as a long but read back as an int, matching incrementAlertCount's putLong.
        return (int) Prefs.getLong(SP_KEY_ALERT_CNT, 0L);
    }

    public static int incrementAlertCount() {
        int newCount = getAlertCount() + 1;
        Prefs.putLong(SP_KEY_ALERT_CNT, newCount);
        return newCount;
    }
}
