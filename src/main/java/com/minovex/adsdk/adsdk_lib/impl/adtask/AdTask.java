/*
 * Base of every network ad unit. The group calls prepareLoad and then load; the subclass's
 * requestLoad calls beginRequest and later loaded or failWith. Those calls move the state machine,
 * stop the timeout monitor and tell the taskListener, which starts as the AdContext. show marks
 * the ad used, close and release return it to None, and the shown, clicked and closed helpers
 * report events to the context's owner. All timers post to the main looper, and awaitingResult
 * links the steps so that a result arriving inside the request call is not overwritten.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.AdContext;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.model.RequestResult;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * One ad unit of one network inside a group. It runs the request (with a timeout monitor and
 * retries), keeps the state and hands the ad's events to its group set.
 */
public abstract class AdTask implements IADTask {
    /**
     * Told when the task has an ad (failed false) or has given up on this request (failed true).
     */
    public interface TaskListener {
        void onTaskStateChanged(AdTask task, boolean failed);
    }

    protected final AdContext config;
    protected final ADPlatform platform;
    /** The network's unit/placement/zone id. */
    public String placementId;
    protected final String id;
    /** Position of the unit in the placement's json. */
    public int index = 0;
    /** Lower comes first. */
    public int unitPriority = 0;
    protected double price = 0;
    protected boolean retryable = true;
    protected int maxRetry = 1;
    /** A no-fill is retried like any other failure unless the unit's config sets "retryNoFill": 0. */
    protected boolean retryNoFill = true;
    protected int timeoutSeconds = 30;
    /**
     * One hour: a loaded ad older than this reads as Expire from GetState.
     */
    protected long expireMillis = 60 * 60 * 1000L;
    protected String logPrefix;
    protected TaskListener taskListener;

    private ADTask_State state = ADTask_State.None;
    /**
     * The state before the latest onStateChanged.
     */
    private ADTask_State lastState = ADTask_State.None;
    private ErrorCode errorCode = ErrorCode.None;
    /**
     * elapsedRealtime of the last load; 0 when no fresh load is held.
     */
    private long loadedAt = 0;
    /** True from the start of a request until its result (load or failure) arrives. */
    private boolean awaitingResult = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable monitor = new Runnable() {
        @Override
        public void run() {
            // Reads the raw state, so a monitor firing after the result has arrived does nothing.
            if (state == ADTask_State.Requesting) {
                AdLog.log(logPrefix + GetID() + " request timeout (" + timeoutSeconds + "s)");
                onMonitorTimeout();
            }
        }
    };

    public AdTask(AdContext context, ADPlatform platform, String unitId) {
        this.config = context;
        this.platform = platform;
        this.id = unitId;
        this.placementId = unitId;
        // The context receives the task's load results, so AdContext implements TaskListener.
        this.taskListener = context;
        this.logPrefix = "[" + (context == null ? "" : context.getPlacement()) + "] ";
    }

    public void setMaxRetry(int maxRetry) {
        // Negative counts clamp to 0: setMaxRetry(-2) stores 0 and clears retryable, while
        // setMaxRetry(3) leaves retryable true.
        this.maxRetry = Math.max(0, maxRetry);
        this.retryable = this.maxRetry > 0;
    }

    public void setRetryNoFill(boolean retryNoFill) {
        this.retryNoFill = retryNoFill;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String GetID() {
        return id;
    }

    @Override
    public ADPlatform GetADPlatform() {
        return platform;
    }

    /**
     * A loaded ad older than its lifetime reads as Expire.
     */
    @Override
    public ADTask_State GetState() {
        // The raw state stays S_OK; only the reading changes. Example: an ad loaded at elapsed
        // 1,000,000 ms, with the one-hour lifetime, reads as Expire from 4,600,001 ms on.
        if (state == ADTask_State.S_OK && loadedAt > 0
                && SystemClock.elapsedRealtime() - loadedAt > expireMillis) {
            return ADTask_State.Expire;
        }
        return state;
    }

    public ADTask_State getLastState() {
        return lastState;
    }

    public AdContext getAdContext() {
        return config;
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }

    public String getDescription() {
        return getClassName() + "(" + platform + ", " + id + ", priority " + unitPriority + ")";
    }

    public static String stateToString(ADTask_State state) {
        return state == null ? "null" : state.name();
    }

    protected int getMaxRetry() {
        return maxRetry;
    }

    /**
     * True when a no-fill ends the retries.
     */
    protected boolean isRetryExhausted() {
        return !retryNoFill;
    }

    public ErrorCode getError() {
        return errorCode;
    }

    public ErrorCode getErrorCode() {
        return getError();
    }

    protected void propagateError(ErrorCode error) {
        this.errorCode = error;
    }

    protected void onStateChanged(ADTask_State newState) {
        lastState = state;
        state = newState;
        // S_OK stamps the load time and Expire keeps it; every other state clears it, so a shown
        // or released ad no longer ages.
        if (newState == ADTask_State.S_OK) {
            loadedAt = SystemClock.elapsedRealtime();
        } else if (newState != ADTask_State.Expire) {
            loadedAt = 0;
        }
    }

    /**
     * Marks the task as requesting ahead of load(), so that a group whose tasks answer at once
     * does not count a task it has not started yet as finished. False when a request is running
     * or a fresh ad is at hand.
     */
    public boolean prepareLoad() {
        // An expired ad passes this check, since GetState no longer reads S_OK, and may be loaded
        // afresh.
        if (state == ADTask_State.Requesting || GetState() == ADTask_State.S_OK) {
            return false;
        }
        // Set before the state change, so that load and beginRequest know a request is wanted.
        awaitingResult = true;
        onStateChanged(ADTask_State.Requesting);
        return true;
    }

    /**
     * Starts the request prepared by prepareLoad.
     */
    public void load() {
        // Without a prior prepareLoad, or once the result has already come, load does nothing.
        if (!awaitingResult) {
            return;
        }
        requestLoad(false);
    }

    /**
     * Starts loading; isAlternative is true for a retry. Returns false when it failed at once
     * (failWith has then been called).
     */
    protected abstract boolean requestLoad(boolean isAlternative);

    /**
     * A hook that may load by itself; it sets result.created when it did.
     */
    protected boolean loadInternal(RequestResult result) {
        return false;
    }

    /**
     * Networks may answer inside the request call; a result that has arrived already is kept.
     */
    protected void beginRequest() {
        // loaded and failWith clear awaitingResult. When a network answered inside requestLoad,
        // this therefore returns, and neither the state nor a new monitor replaces that result.
        if (!awaitingResult) {
            return;
        }
        onStateChanged(ADTask_State.Requesting);
        if (config != null && config.getOwner() != null) {
            config.getOwner().trackRequest(config.getOwner().getAdType(), platform, id);
        }
        // Removing first keeps a single monitor per task, restarted on every request.
        handler.removeCallbacks(monitor);
        handler.postDelayed(monitor, timeoutSeconds * 1000L);
    }

    protected boolean shouldRetry(RetryInfo retryInfo) {
        // Subclasses decide; the base retries nothing.
        return false;
    }

    protected void onMonitorTimeout() {
        // The timeout is recorded as TimerOutNotRetry before failWith, which still asks
        // shouldRetry.
        propagateError(ErrorCode.TimerOutNotRetry);
        failWith("MonitorTimeout");
    }

    protected void loaded() {
        // Clearing awaitingResult first makes a beginRequest later in the same request call return
        // early.
        awaitingResult = false;
        handler.removeCallbacks(monitor);
        onStateChanged(ADTask_State.S_OK);
        AdLog.log(logPrefix + GetID() + " loaded");
        if (taskListener != null) taskListener.onTaskStateChanged(this, false);
    }

    protected void failWith(String message) {
        failWith(message, 0);
    }

    /**
     * Retries on the next main-loop turn when shouldRetry allows it; otherwise the task fails and
     * its group is told.
     */
    protected void failWith(String message, int code) {
        awaitingResult = false;
        handler.removeCallbacks(monitor);
        AdLog.log(logPrefix + GetID() + " load failed: " + message + "(" + code + ")");
        if (config != null && config.getOwner() != null) {
            config.getOwner().trackLoadFail(config.getOwner().getAdType(), platform, id, code);
        }
        // A retry leaves the state at Requesting and sets awaitingResult again. requestLoad(true)
        // then runs on a later main-loop turn, after the current network callback has returned.
        if (shouldRetry(new RetryInfo(message, code))) {
            AdLog.log(logPrefix + GetID() + " retry");
            awaitingResult = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestLoad(true);
                }
            });
            return;
        }
        // Only when no retry follows does the task become E_FAIL and report failure to its
        // listener.
        onStateChanged(ADTask_State.E_FAIL);
        if (taskListener != null) taskListener.onTaskStateChanged(this, true);
    }

    public void show(Activity activity) {
        // Marking Dirty before showing means GetState no longer reads S_OK, so hasAd reads false
        // and prepareLoad allows a new request.
        onStateChanged(ADTask_State.Dirty);
        showInActivity(activity);
    }

    public void show(ViewGroup viewGroup) {
        onStateChanged(ADTask_State.Dirty);
        showInGroup(viewGroup);
    }

    protected abstract void showInActivity(Activity activity);

    protected abstract void showInGroup(ViewGroup group);

    /**
     * Drops the shown ad; the task can load again.
     */
    public void close() {
        releaseCurrent();
        // A request already running keeps its Requesting state, so its result still lands.
        if (state != ADTask_State.Requesting) {
            onStateChanged(ADTask_State.None);
        }
    }

    public void release() {
        // Clears awaitingResult and the monitor before freeing instances, then resets both the
        // state and the error to their start values.
        awaitingResult = false;
        handler.removeCallbacks(monitor);
        releaseInstances();
        onStateChanged(ADTask_State.None);
        propagateError(ErrorCode.None);
    }

    protected void releaseInstances() {
    }

    public void releaseCurrent() {
    }

    public void onGroupStatusChanged(IADGroup.ADGroup_Status status) {
    }

    protected boolean isPreloaded() {
        return GetState() == ADTask_State.S_OK;
    }

    /**
     * A fresh ad, or with includeStale also an expired one.
     */
    public boolean hasAd(boolean includeStale) {
        ADTask_State s = GetState();
        // For S_OK this is true unless the lifetime runs out between the two reads.
        if (s == ADTask_State.S_OK) return isPreloaded();
        return includeStale && s == ADTask_State.Expire;
    }

    protected void shown() {
        // These event helpers report to the context's owner by task id and do nothing without a
        // context or an owner.
        if (config != null && config.getOwner() != null) config.getOwner().fireAdShow(GetID());
    }

    protected void clicked() {
        if (config != null && config.getOwner() != null) config.getOwner().fireAdClick(GetID());
    }

    protected void closed() {
        if (config != null && config.getOwner() != null) config.getOwner().fireAdClosed(GetID());
    }

    protected void leavingApplication() {
        if (config != null && config.getOwner() != null) config.getOwner().fireLeavingApplication(GetID());
    }

    protected void rewarded(Object reward, String type) {
        if (config != null && config.getOwner() != null) config.getOwner().fireRewarded(GetID(), reward, type);
    }
}
