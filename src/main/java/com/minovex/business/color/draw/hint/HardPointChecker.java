/*
 * Runs two one-shot callbacks, one after the other, once the user has been idle long enough. All
 * timing goes through one delayed check task on a single Handler. Fills and hint actions re-arm it
 * for 15 s, and the end of a user act that held up a check re-arms it for 2.1 s. Open dialogs and
 * pause remove it, and the last dialog dismiss or a resume posts a fresh one. When the task fires
 * it backs off while user acts or dialogs are counted. Otherwise it runs trigger1 the first time
 * and trigger2 the next, and after both most calls return at once. onDestroy turns every later
 * call into a no-op.
 */
package com.minovex.business.color.draw.hint;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.minovex.business.color.draw.ColorDrawTipsController;

@UiThread
public class HardPointChecker {
    private Runnable checkTask;
    /**
     * Count of user acts in progress, raised by beginUserAct and lowered by endUserAct; a check
     * that fires while it is above zero is deferred.
     */
    private int userActCount;
    /**
     * Number of open page dialogs; while it is above zero, postCheckTask posts nothing.
     */
    private int dialogCount;
    private final Runnable trigger1Action;
    private final Runnable trigger2Action;
    private boolean firstTriggered = false;
    /**
     * Starts from ColorDrawTipsController.isTipsUsed(); when that is true, only the first trigger
     * is left to run.
     */
    private boolean secondTriggered = ColorDrawTipsController.isTipsUsed();
    /**
     * Only stored here and reported by isTriggerRunning; it does not affect scheduling.
     */
    private boolean triggerRunning;
    /**
     * Set when the check fires during a user act, so that endUserAct re-posts a short check; it is
     * cleared only when a check runs through to a trigger.
     */
    private boolean userActionDelayed;
    private boolean dialogDelayed;
    private boolean paused = false;
    private boolean destroyed = false;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the checker must
     * be built on the UI thread.
     */
    private final Handler handler = new Handler();

    // Debug logging is disabled.
    private static void log(String msg) {
    }

    @UiThread
    public HardPointChecker(@NonNull Runnable trigger1Action, @NonNull Runnable secondTriggerAction) {
        this.trigger1Action = trigger1Action;
        this.trigger2Action = secondTriggerAction;
        userActCount = 0;
        dialogCount = 0;
    }

    @UiThread
    public void cancelCheckTask() {
        if (destroyed) {
            return;
        }
        log("recordFillColorAction");
        if (firstTriggered && secondTriggered) {
            log("skip");
            return;
        }
        // Clearing the reference as well as the callback matters, because onResume and
        // onPageDialogDismiss re-post only when checkTask is non-null.
        if (checkTask != null) {
            handler.removeCallbacks(checkTask);
            checkTask = null;
        }
    }

    @UiThread
    public void scheduleCheck() {
        if (destroyed) {
            return;
        }
        log("postCheckHardPoint");
        if (firstTriggered && secondTriggered) {
            log("skip");
            return;
        }
        postCheckTask(15000L);
    }

    @UiThread
    public void beginUserAct() {
        if (destroyed) {
            return;
        }
        log("recordUserActBegin");
        // After the first trigger, user-act counting stops, so the count stays frozen for the
        // second trigger's check.
        if (firstTriggered) {
            log("skip");
            return;
        }
        userActCount++;
        log("isUserActing=" + userActCount);
    }


    @UiThread
    public void endUserAct() {
        if (destroyed) {
            return;
        }
        log("recordUserActEnd");
        if (firstTriggered) {
            log("skip");
            return;
        }
        // The guard keeps an unmatched end call from driving the count negative.
        if (userActCount > 0) {
            userActCount--;
        }
        log("isUserActing=" + userActCount);
        // For example, the check fires at 15 s while the user is still acting and sets the flag;
        // this end call then re-checks 2.1 s later instead of waiting another 15 s.
        if (userActionDelayed) {
            postCheckTask(2100L);
        }
    }

    @UiThread
    public void beginUserHintAct() {
        if (destroyed) {
            return;
        }
        log("recordUserHintActStart");
        if (firstTriggered) {
            log("skip");
            return;
        }
        // Only the callback is removed and checkTask stays set, so a dialog dismiss or resume in
        // between will post a fresh 15-second check.
        if (checkTask != null) {
            handler.removeCallbacks(checkTask);
        }
    }


    @UiThread
    public void endUserHintAct() {
        if (destroyed) {
            return;
        }
        log("recordUserHintActEnd");
        if (firstTriggered) {
            log("skip");
            return;
        }
        postCheckTask(15000L);
    }

    @UiThread
    public void beginTrigger() {
        if (destroyed) {
            return;
        }
        log("recordTriggerBegin");
        triggerRunning = true;
    }

    @UiThread
    public void endTrigger() {
        if (destroyed) {
            return;
        }
        log("recordTriggerEnd");
        triggerRunning = false;
    }

    @UiThread
    public boolean isTriggerRunning() {
        log("isTriggerRunning " + triggerRunning);
        return triggerRunning;
    }

    @UiThread
    public void onPageDialogShow() {
        if (destroyed) {
            return;
        }
        log("onPageDialogShow");
        if (firstTriggered && secondTriggered) {
            log("skip");
            return;
        }
        dialogCount++;
        if (checkTask != null) {
            log("pause remove check task");
            handler.removeCallbacks(checkTask);
        }
    }

    @UiThread
    public void onPageDialogDismiss() {
        if (destroyed) {
            return;
        }
        log("onPageDialogDismiss");
        if (firstTriggered && secondTriggered) {
            log("skip");
            return;
        }
        dialogCount--;
        // A check is re-posted only if one was pending when the dialog opened. With two dialogs,
        // the first dismiss leaves the count at 1 and posts nothing.
        if (dialogCount == 0 && checkTask != null) {
            log("resume post check task");
            postCheckTask(15000L);
        }
    }

    @UiThread
    public void onResume() {
        if (destroyed) {
            return;
        }
        log("onResume");
        if (firstTriggered && secondTriggered) {
            log("skip");
            return;
        }

        paused = false;
        // Resuming restarts the full 15 s rather than the time that was left.
        if (checkTask != null) {
            log("resume post check task");
            postCheckTask(15000L);
        }
    }

    @UiThread
    public void onPause() {
        if (destroyed) {
            return;
        }
        log("onPause");
        if (firstTriggered && secondTriggered) {
            log("skip");
            return;
        }

        paused = true;
        if (checkTask != null) {
            log("pause remove check task");
            handler.removeCallbacks(checkTask);
        }
    }

    @UiThread
    public void onDestroy() {
        if (destroyed) {
            return;
        }
        log("onDestroy");
        destroyed = true;
        checkTask = null;
        // Passing null removes every callback and message on this handler, including a check
        // posted by an earlier task instance.
        handler.removeCallbacksAndMessages(null);
    }

    @UiThread
    private void runHardPointTrigger() {
        if (destroyed) {
            return;
        }
        log("onTriggerHardPoint");
        if (firstTriggered && secondTriggered) {
            log("skip");
            return;
        }
        // The reference is dropped before the callback runs, so a trigger action that calls
        // scheduleCheck posts a new task rather than removing this one.
        checkTask = null;
        if (firstTriggered) {
            log("run trigger2");
            secondTriggered = true;
            trigger2Action.run();
        } else {
            log("run trigger1");
            firstTriggered = true;
            trigger1Action.run();
        }
    }

    /**
     * Any existing task is removed first. If the page is paused or a dialog is open, the removed
     * task's reference is kept, so a later resume or dismiss can post again.
     */
    private void postCheckTask(long time) {
        if (checkTask != null) {
            handler.removeCallbacks(checkTask);
            log("remove check task");
        }
        if (!paused && dialogCount == 0) {
            checkTask = new HardPointCheckTask();
            handler.postDelayed(checkTask, time);
            log("post check task");
        }
    }

    private class HardPointCheckTask implements Runnable {

        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            log("HardPointCheckTask-->run");
            if (secondTriggered && firstTriggered) {
                log("skip by isTriggered");
                return;
            }


            // Returns without re-posting; the check comes back only through endUserAct or another
            // scheduling call.
            if (userActCount > 0) {
                log("delayed by isUserActing " + userActCount);
                userActionDelayed = true;
                return;
            }
            if (dialogCount > 0) {
                log("delayed by isDialogShowing " + dialogCount);
                dialogDelayed = true;
                return;
            }

            dialogDelayed = false;
            userActionDelayed = false;
            runHardPointTrigger();
        }
    }
}
