/*
 * Manages one ad placement. It builds groups of ad tasks from JSON config, runs load requests
 * across every group, picks the best ready task to show, and turns group and task callbacks into
 * IADGroupSetNotify events. Each AdContext loads and reports back through onGroupStatusChanged,
 * and the requestFinished flag lets load or load-failed fire once per request. That happens either
 * as soon as a usable ad appears or when every pending group has answered. Shows go through
 * showWith, pickTask and showTask, while fireAdShow and fireAdClosed start replenish requests and
 * the banner refresh timer. Refresh and retry run on TimerManager timers keyed by placement and
 * return through onTimerFired, and setRequestManager must come before StartRequest, which calls
 * the manager directly.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.SDKConfig;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.utils.CheckResult;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSetNotify;
import com.minovex.adsdk.adsdk_lib.notify.IADRewardNotify;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;
import com.minovex.adsdk.adsdk_lib.notify.IADTrackEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TimerCallback so the refresh and retry timers it schedules call back into
 * onTimerFired.
 */
public class ADGroupSet implements TimerManager.TimerCallback, IADGroupSet {
    /**
     * Shared by every instance and incremented by each generateSerial call, so serials differ
     * across placements too. Example: the third serial made in the process, for placement P, is
     * "P_3".
     */
    static int refreshSerialCounter = 0;
    /**
     * Delay of the failure retry timer in seconds; the refresh timer uses a literal 30 instead.
     */
    private static int retryIntervalSeconds = 30;
    Activity activity;
    AdManagerImpl requestManager = null;
    private List<AdContext> groups = new ArrayList<>();
    List<String> adUnitIds = new ArrayList<>();
    ADType adType = ADType.None;
    /**
     * Number of groups still expected to report through onGroupStatusChanged for the current
     * request; set in startRequest and reset to 0 once all have answered.
     */
    int pendingRequestCount = 0;
    /**
     * Set once the current request has fired load or load-failed, so later group reports in the
     * same request fire nothing more.
     */
    boolean requestFinished = false;
    IADGroupSetNotify notify = null;
    ADGroupSet_State state = ADGroupSet_State.None;
    String placementId = "";
    boolean autoDisplay = false;
    boolean autoRequestWhenConsume = true;
    boolean autoRefresh = false;
    /**
     * True while a show is driven by the banner refresh timer; it makes fireAdLoad show at once
     * and fireAdLoadFailed restart the refresh timer.
     */
    boolean refreshShow = false;
    boolean autoRetryWhenFailed = false;
    /**
     * True between startRetryTimer and the retry firing or being stopped; IsRequestFinish reports
     * false meanwhile.
     */
    boolean retrying = false;
    /**
     * Serial of the request in flight. fireAdLoad and fireAdLoadFailed compare it by reference
     * with replenishSerial, which matches only when requestReplenish started the request, because
     * both fields then hold the same String object.
     */
    String currentSerial = "";
    String replenishSerial = "";
    /**
     * Empty when nothing is shown; otherwise the ID of the task passed to showTask, which CloseAD
     * uses to find and close it.
     */
    String shownTaskId = "";
    /**
     * Set by fireAdShow and cleared by fireAdClosed, CloseAD and Clear; IsShowing returns it.
     */
    boolean showing = false;
    boolean allowUserClose = false;
    /**
     * Orders ready tasks by priority; it is loaded with every task at creation and told each task
     * that gets shown.
     */
    AdTaskSelector taskSelector = new AdTaskSelector();
    /**
     * Created lazily on the first addListener, so null means no listener was ever added.
     */
    ArrayList<AdGroupSetListener> listeners = null;
    private ViewGroup viewGroup;

    public ADGroupSet(String placementId) {
        this.placementId = placementId;
    }

    public void setRequestManager(AdManagerImpl requestManager) {
        this.requestManager = requestManager;
    }

    public AdManagerImpl getRequestManager() {
        return requestManager;
    }

    /**
     * Returns null, with no groups built, when the placement is disabled, placementId is empty,
     * adType is unknown or optionAdUnits is absent. Missing groups fall back to groups built from
     * the ad units.
     */
    public static ADGroupSet createFromJson(JSONObject json) {
        boolean enable = JsonUtils.getBoolean(json, "placementEnable", true);
        if (!enable) return null;

        String placementId = JsonUtils.getString(json, "placementId");
        if (placementId.length() == 0) return null;

        String adTypeString = JsonUtils.getString(json, "adType");
        ADType adType = ADConfigUtils.GetADTypeFromString(adTypeString);
        if (adType == ADType.None) return null;

        JSONArray adUnits = JsonUtils.getJSONArray(json, "optionAdUnits");
        if (adUnits == null) return null;

        ADGroupSet groupSet = new ADGroupSet(placementId);
        groupSet.adType = adType;
        // adUnitIds keeps the JSON order of optionAdUnits, which applyOrderedTasks and the status
        // reports rely on.
        groupSet.loadAdUnitIds(adUnits);

        // banner默认autoRefresh == true
        if (adType == ADType.Banner) {
            // Only banners read autoRefresh; any value other than 1 turns it off, and other ad
            // types keep false.
            int autoRefresh = JsonUtils.getInt(json, "autoRefresh", 1);
            groupSet.autoRefresh = (autoRefresh == 1);
        }

        // autoRequestWhenConsume默认true
        int autoRequestWhenConsume = JsonUtils.getInt(json, "autoRequestWhenConsume",1);
        groupSet.autoRequestWhenConsume = (autoRequestWhenConsume == 1);

        // autoRetryWhenFailed默认: banner为true, 其他为false
        int autoRetryWhenFailed = JsonUtils.getInt(json, "autoRetryWhenFailed", groupSet.adType == ADType.Banner ? 1 : 0);
        groupSet.autoRetryWhenFailed = (autoRetryWhenFailed == 1);

        // A JSONException stops the loop but keeps the groups already added, so a partly bad
        // config yields a partial set rather than null.
        try {
            // 读取配置的groups
            JSONArray groups = JsonUtils.getJSONArray(json, "groups");
            if (groups != null) {
                for (int i = 0; i < groups.length(); i++) {
                    // fromJson may return null for an entry, which is then skipped.
                    AdContext group = AdContext.fromJson(groupSet, (JSONObject) groups.get(i), adUnits);
                    if (group != null) groupSet.groups.add(group);
                }
            } else {
                // 未配置groups时, 由adUnits创建Group
                List<AdContext> adGroups = new ArrayList<>();
                AdContext.fromAdUnits(groupSet, adUnits, adGroups);
                for (int i = 0; i < adGroups.size(); i++) {
                    groupSet.groups.add(adGroups.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Gathers the tasks of all groups, passing ADPlatform.None as Clear also does, so the
        // selector holds every task before any request.
        List<AdTask> adTasks = new ArrayList<>();
        for (int i = 0; i < groupSet.groups.size(); i++) {
            groupSet.groups.get(i).collectTasks(ADPlatform.None, adTasks);
        }
        groupSet.taskSelector.loadTasks(adTasks);
        return groupSet;
    }

    /**
     * Appends each entry's adUnitId in order; a JSONException stops at the bad entry and keeps the
     * ids read before it.
     */
    private void loadAdUnitIds(JSONArray adUnits) {
        try {
            for (int i = 0; i < adUnits.length(); i++) {
                JSONObject object = adUnits.getJSONObject(i);
                String id = JsonUtils.getString(object, "adUnitId");
                adUnitIds.add(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ADType getAdType() {
        return adType;
    }

    /**
     * Appends to the caller's list without clearing it, in group order, the IDs of the tasks each
     * group yields for the platform.
     */
    public void collectTaskIds(ADPlatform adPlatform, List<String> taskIds) {
        List<AdTask> adTasks = new ArrayList<>();
        int size = this.groups.size();
        for (int i = 0; i < size; i++) {
            this.groups.get(i).collectTasks(adPlatform, adTasks);
        }
        for (AdTask task : adTasks) {
            taskIds.add(task.GetID());
        }
    }

    /**
     * startRequest uses this count as the number of group reports to wait for.
     */
    private int countUnfinishedGroups() {
        int count = 0;
        for (int i = 0; i < this.groups.size(); i++) {
            if (!this.groups.get(i).isFinished()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Called by a group when its load ends, and each call counts one pending report down. For
     * Reward any S_OK or S_FALSE counts as ready; other types need S_OK and a task found by
     * hasReadyAd. The first ready report fires load; when the count reaches 0,
     * notifyRequestComplete settles a request that no report marked ready. Example: with three
     * groups, a first S_OK report with a ready task fires load at count 2, and the other two just
     * count down to 0.
     */
    public void onGroupStatusChanged(AdContext group, IADGroup.ADGroup_Status status) {
        --pendingRequestCount;
        if (status == IADGroup.ADGroup_Status.S_OK || status == IADGroup.ADGroup_Status.S_FALSE) {
            AdTask firstTask = group.getTask(false);
            // S_FALSE also reports the group, as long as getTask(false) still returns a task for
            // it.
            if (notify != null && firstTask != null) notify.OnAdGroupLoad(firstTask.GetID());
        }
        boolean adReady = ((this.adType == ADType.Reward) && (status == IADGroup.ADGroup_Status.S_OK || status == IADGroup.ADGroup_Status.S_FALSE)) // reward有一个group返回就算完成
                || ((status == IADGroup.ADGroup_Status.S_OK) && hasReadyAd()); // 至少有一个可用广告
        if (adReady && !requestFinished) {
            requestFinished = true;
            fireAdLoad(group);
        }

        // Uses <= so a count pushed below zero by extra reports still settles the request.
        if (pendingRequestCount <= 0) notifyRequestComplete();
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Adds to result each AdContext owning a loaded task, ordered by its best task's priority. A
     * context is skipped if its GetID matches one already in result by ==. Returns the new size of
     * result, which includes any entries the caller passed in.
     */
    public int collectLoadedAds(List<AdContext> result) {
        List<AdTask> adTasks = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).collectLoadedTasks(adTasks, true);
        }

        int count = adTasks.size();
        if (count > 0) {
            AdLog.log(getPlacementId() + "发现" + count + "个广告加载成功, 按策略排序.....");
            // 改变排序
            if (!SDKConfig.isAdEnabled()) applyOrderedTasks(adTasks);
            List<AdTask> sorted = taskSelector.sortByPriority(adTasks);
            // count > 0 here, so the sorted list is logged by its head.
            AdLog.log("选择结果: " + sorted.get(0).getDescription());

            // sorted 为 adTasks 按priority排序
            for (int i = 0; i < sorted.size(); i++) {
                AdContext adContext = sorted.get(i).getAdContext();
                boolean added = false;
                for (int j = 0; j < result.size(); j++) {
                    if (result.get(j).GetID() == adContext.GetID()) {
                        added = true;
                        break;
                    }
                }
                if (!added) result.add(adContext);
            }
        }
        return result.size();
    }

    /**
     * Builds a list of the given tasks in adUnitIds order and passes it to recordOrder with an
     * empty string as first argument; the input list is left unchanged. Example: adUnitIds A, B, C
     * and tasks C, A give the order A, C, and tasks whose ID is not in adUnitIds are left out.
     */
    private void applyOrderedTasks(List<AdTask> tasks) {
        List<AdTask> order = new ArrayList<>();
        int taskCount = tasks.size();
        int adUnitCount = this.adUnitIds.size();
        for (int i = 0; i < adUnitCount; i++) {
            String id = adUnitIds.get(i);
            for (int j = 0; j < taskCount; j++) {
                AdTask task = tasks.get(j);
                if (task.GetID().equals(id)) {
                    order.add(task);
                    break;
                }
            }
        }
        this.taskSelector.recordOrder("", order);
        order.clear();
    }

    /**
     * Runs when every pending group has reported. The outcome is reported only if no earlier
     * report already fired load: the top-ranked loaded context fires load, and no loaded ad fires
     * load-failed. Resetting the count to 0 keeps it from staying negative.
     */
    private void notifyRequestComplete() {
        List<AdContext> result = new ArrayList<>();
        int count = collectLoadedAds(result);

        if (!SDKConfig.isAdEnabled()) {
            // Summary listing the IDs of every collected context joined by "/", built only when
            // ads are not enabled.
            String idString = "失败";
            if (count > 0) {
                idString = "成功: ";
                for (int i = 0; i < count; i++) {
                    if (i != 0) idString += "/";
                    idString += result.get(i).GetID();
                }
            }
            AdLog.log("AdGroupSet: " + getPlacementId() + " 所有请求完毕(" + idString + ")!");
        }

        pendingRequestCount = 0;
        if (!requestFinished) {
            requestFinished = true;
            if (count > 0) fireAdLoad(result.get(0));
            else fireAdLoadFailed();
        }
    }

    /**
     * Releases and drops every group and the request manager; the set cannot start a request again
     * until setRequestManager is called.
     */
    public void release() {
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).release();
        }
        groups.clear();
        requestManager = null;
    }

    @Override
    public void StartRequest() {
        // The sampled try-to-load event and onStartRequest happen only here; timer-driven requests
        // call startRequest directly and skip both.
        if (ADManager.isSampled()) {
            Bundle bundle = new Bundle();
            bundle.putString("placement", placementId);
            bundle.putString("configName", AdConfig.getConfigName());
            bundle.putString("config_version", "" + AdConfig.getVersion());
            ADManager.sendEvent("adsdk_try_to_load", bundle);
        }

        requestManager.onStartRequest(this);
        // 重新请求停止retry计时器
        stopRetryTimer();

        // The retry timer was stopped first, so it cannot fire a duplicate request later. A fresh
        // serial marks this as a normal request, so a failure may start the retry timer.
        startRequest(generateSerial());
    }

    /**
     * Shared entry for manual, replenish and retry requests: resets the per-request state and asks
     * every group to load. With no groups it fails at once, and fireAdLoadFailed then starts no
     * retry because groups is empty.
     */
    public void startRequest(String serial) {
        AdLog.log("ADGroupSet startRequest.......流水号" + serial);
        currentSerial = serial;
        state = ADGroupSet_State.Requesting;
        requestFinished = false;
        // Groups already finished are not counted, yet load is still called on every group below.
        pendingRequestCount = this.countUnfinishedGroups();
        if (this.groups.size() == 0) {
            fireAdLoadFailed();
            return;
        }
        for (int i = 0; i < this.groups.size(); i++) {
            this.groups.get(i).load();
        }
    }

    @Override
    public void SetNotify(IADGroupSetNotify notify) {
        this.notify = notify;
    }

    /**
     * Each call builds a new String object, which the reference checks against replenishSerial
     * depend on.
     */
    private String generateSerial() {
        ++refreshSerialCounter;
        return placementId + "_" + refreshSerialCounter;
    }

    /**
     * Collects one task per group, using getTask(false) first. For types other than Banner,
     * Interstitial and Native it retries with getTask(true), but only when the first pass found
     * nothing. With markPriority the list is sorted before the head is taken; without it the head
     * is in group order. outResult.count gets the number found.
     */
    private AdTask pickTask(boolean markPriority, CheckResult outResult) {
        List<AdTask> allReady = new ArrayList<>();

        boolean[] includeStaleFlags;
        // 不允许异常时用不健康广告补充
        if (adType == ADType.Banner
        || adType == ADType.Interstitial
        || adType == ADType.Native
        ) includeStaleFlags = new boolean[]{false};
        else includeStaleFlags = new boolean[]{false, true};

        // 选择优先级: ready[0, 1]
        for (int i = 0; i < includeStaleFlags.length; i++) {
            for (int j = 0; j < groups.size(); j++) {
                AdTask task = groups.get(j).getTask(includeStaleFlags[i]);
                if (task != null) allReady.add(task);
            }
            if (allReady.size() > 0) break;
        }

        if (markPriority) {
            AdLog.log("有" + allReady.size() + "个ADTask成功返回广告, 进行优先级排序....");
            // 改变排序
            if (!SDKConfig.isAdEnabled()) applyOrderedTasks(allReady);
            allReady = taskSelector.sortByPriority(allReady);
            if (allReady.size() > 0) {
                AdLog.log("选择结果: " + allReady.get(0).getDescription());
            }
        }
        if (outResult != null) outResult.count = allReady.size();
        return allReady.size() > 0 ? allReady.get(0) : null;
    }

    /**
     * Returns the first task any group finds for the ID, in group order, or null.
     */
    private AdTask findTask(String adUnitId) {
        for (int i = 0; i < groups.size(); i++) {
            AdTask task = groups.get(i).findTask(adUnitId);
            if (task != null) return task;
        }
        return null;
    }

    /**
     * True only if some group returns a task from getTask(false) and the selector picks one of
     * them; unlike pickTask it never falls back to getTask(true).
     */
    public boolean hasReadyAd() {
        List<AdTask> allReady = new ArrayList<>();
        for (int j = 0; j < groups.size(); j++) {
            AdTask task = groups.get(j).getTask(false);
            if (task != null) allReady.add(task);
        }
        if (allReady.size() > 0) {
            AdTask task = taskSelector.selectBest(allReady);
            return task != null;
        }
        return false;
    }

    @Override
    public void ShowAD(Activity activity) {
        showWith(activity, null);
    }

    @Override
    public void ShowAD(ViewGroup viewGroup) {
        showWith(null, viewGroup);
    }

    /**
     * Common show path. It sends the sampled try-to-show event and stores the given activity or
     * view group if non-null. It then shows the best-ranked task, or, with none ready, sends the
     * sampled no-show report.
     */
    private void showWith(Activity activity, ViewGroup viewGroup) {
        reportTryShow();
        if (activity != null) {
            this.activity = activity;
        }
        if (viewGroup != null) {
            this.viewGroup = viewGroup;
        }

        AdTask task = pickTask(true, null);
        if (task != null) {
            if (refreshShow) AdLog.log("自动刷新调用ShowAD : ADGroup " + task.getAdContext().GetID() + ", ADTask: " + task.GetID());
            else AdLog.log("App调用ShowAD : ADGroup " + task.getAdContext().GetID() + ", ADTask: " + task.GetID());
            // Passes the arguments rather than the stored fields, so callers that want the stored
            // target pass the fields themselves, as fireAdLoad and onRefreshTimer do.
            showTask(task, activity, viewGroup);
        } else {
            reportNoShow();
        }
    }

    /**
     * Sampled-only event carrying the placement and the config name and version, as the other
     * reports do.
     */
    private void reportTryShow() {
        if (ADManager.isSampled()) {
            Bundle bundle = new Bundle();
            bundle.putString("placement", placementId);
            bundle.putString("configName", AdConfig.getConfigName());
            bundle.putString("config_version", "" + AdConfig.getVersion());
            ADManager.sendEvent("adsdk_try_to_show", bundle);
        }
    }

    /**
     * Bundle keys are the platform name plus "_" plus the task index, one per configured unit
     * whose task is found; units sharing a platform and index overwrite the same key.
     */
    private void reportNoShow() {
        if (ADManager.isSampled()) {
            Bundle bundle = new Bundle();
            for (String adUnitId : adUnitIds) {
                AdTask task = findTask(adUnitId);
                if (task != null) {
                    String status = describeTask(task);
                    bundle.putString(ADConfigUtils.GetADPlatformString(task.GetADPlatform()) + "_" + task.index, status);
                }
            }
            bundle.putString("placement", placementId);
            bundle.putString("configName", AdConfig.getConfigName());
            bundle.putString("config_version", "" + AdConfig.getVersion());
            ADManager.sendEvent("adsdk_no_show", bundle);
        }
    }

    /**
     * Requesting and Expire take precedence over the error code. NotFill maps to no_fill, any
     * other error to error_<code>_<message>, and a task with no error to an empty string.
     */
    private String describeTask(AdTask task) {
        if (task == null || task.GetState() == null) return "";

        IADTask.ADTask_State adTaskState = task.GetState();
        if (adTaskState == IADTask.ADTask_State.Requesting) {
            return "requesting";
        } else if (adTaskState == IADTask.ADTask_State.Expire) {
            return "expire";
        } else if (task.getErrorCode() == ErrorCode.NotFill) {
            return "no_fill";
        } else {
            if (task.getError() != null) {
                return "error_" + task.getError().code + "_" + task.getError().message;
            }
            return "";
        }
    }

    /**
     * Closes a different task still on screen before showing the new one; showing the same ID
     * again skips the close. The activity wins when both targets are given, and with neither the
     * task is marked shown but nothing is displayed.
     */
    private void showTask(AdTask task, Activity activity, ViewGroup viewGroup) {
        String id = task.GetID();
        if (shownTaskId.length() > 0 && !shownTaskId.equals(id)) {
            CloseAD();
        }

        if (activity != null) {
            this.activity = activity;
        }
        if (viewGroup != null) {
            this.viewGroup = viewGroup;
        }

        // 暂停刷新timer
        if (autoRefresh) stopRefreshTimer();
        // stopRefreshTimer above runs only with autoRefresh and clears refreshShow, which lets
        // fireAdShow restart the refresh timer once this show is reported.
        taskSelector.markShown(id);
        shownTaskId = id;

        if (activity != null)
            task.show(activity);
        else if (viewGroup != null)
            task.show(viewGroup);
    }

    @Override
    public Boolean IsAutoDisplay() {
        return autoDisplay;
    }

    @Override
    public void SetAutoDisplay(Boolean autoDisplay) {
        this.autoDisplay = autoDisplay;
    }

    /**
     * Besides answering, sends the sampled ready event and, when ads are not enabled, logs each
     * unit's state. The getTask(true) fallback in pickTask counts here too.
     */
    @Override
    public Boolean IsCanShowAD() {
        CheckResult result = new CheckResult();
        pickTask(false, result);
        if (result.count > 0) {
            AdLog.log(getPlacementId() + "发现" + result.count + "个可用AD");

            if (!SDKConfig.isAdEnabled()) dumpAdStatus();

            reportReady(true);
            return true;
        } else {
            reportReady(false);
            AdLog.log(getPlacementId() + "未发现可用AD!");
            return false;
        }
    }

    /**
     * Per-unit status fields are added only when not ready, keyed the same way as in reportNoShow.
     */
    private void reportReady(boolean ready) {
        if (ADManager.isSampled()) {
            Bundle bundle = new Bundle();
            bundle.putString("placement", placementId);
            bundle.putString("configName", AdConfig.getConfigName());
            bundle.putString("config_version", "" + AdConfig.getVersion());
            bundle.putString("ready_status", ready ? "ready" : "not_ready");
            if (!ready) {
                for (String adUnitId : adUnitIds) {
                    AdTask task = findTask(adUnitId);
                    if (task != null) {
                        String status = describeTask(task);
                        bundle.putString(ADConfigUtils.GetADPlatformString(task.GetADPlatform()) + "_" + task.index, status);
                    }
                }
            }
            ADManager.sendEvent("adsdk_is_ready", bundle);
        }
    }

    /**
     * Logs one mark per found unit in JSON order: "1 " for S_OK, "1(过期) " for Expire and "0 "
     * otherwise. Example: states S_OK, Requesting, Expire give "1 0 1(过期) ".
     */
    private void dumpAdStatus() {
        String zeroOne = "";
        for (String adUnitId : adUnitIds) {
            AdTask task = findTask(adUnitId);
            if (task != null) {
                IADTask.ADTask_State state = task.GetState();
                zeroOne += (state == IADTask.ADTask_State.S_OK) ? "1 " : (state == IADTask.ADTask_State.Expire) ? "1(过期) " : "0 ";
            } else {
                AdLog.log(getPlacementId() + " DumpADStatus skip AD : " + adUnitId);
            }
        }
        AdLog.log(getPlacementId() + " All AD Status : " + zeroOne + " (注意: 此为json文件中的task顺序, 而非权重顺序!)");
    }

    /**
     * False while a request is in flight or a retry is scheduled; onRefreshTimer uses this to
     * decide whether to start a new request.
     */
    @Override
    public Boolean IsRequestFinish() {
        return (this.state != ADGroupSet_State.Requesting) && !retrying;
    }

    @Override
    public void SetAutoRequestWhenConsume(Boolean autoRequestWhenConsume) {
        this.autoRequestWhenConsume = autoRequestWhenConsume;
    }

    @Override
    public Boolean IsAutoRequestWhenConsume() {
        return this.autoRequestWhenConsume;
    }

    @Override
    public void SetAutoRetryWhenFailed(Boolean autoRetryWhenFailed) {
        this.autoRetryWhenFailed = autoRetryWhenFailed;
    }

    @Override
    public Boolean IsAutoRetryWhenFailed() {
        return this.autoRetryWhenFailed;
    }

    /**
     * Same as StartRequest, including the sampled event and cancelling any pending retry.
     */
    @Override
    public void RefreshAD() {
        StartRequest();
    }

    /**
     * Starts a request whose serial is also stored in replenishSerial, so fireAdLoad and
     * fireAdLoadFailed recognize it as a replenish and, for banners, may skip notifying.
     */
    private void requestReplenish(String logMsg) {
        replenishSerial = generateSerial();
        AdLog.log(logMsg + ", 自动请求补充, 流水号" + this.replenishSerial);
        startRequest(replenishSerial);
    }

    /**
     * Stops both timers and closes the shown task only when one is shown; the shown state and the
     * show targets are reset either way.
     */
    @Override
    public void CloseAD() {
        if (shownTaskId.length() > 0) {
            stopRefreshTimer();
            stopRetryTimer();
            AdTask task = findTask(shownTaskId);
            if (task != null) task.close();
        }
        shownTaskId = "";
        activity = null;
        viewGroup = null;
        showing = false;
    }

    /**
     * Releases every task and resets each group's status to None. Unlike release, it keeps the
     * groups list and the request manager.
     */
    @Override
    public void Clear() {
        stopRefreshTimer();
        stopRetryTimer();
        for (AdContext adContext : groups) {
            List<AdTask> tasks = new ArrayList<>();
            adContext.collectTasks(ADPlatform.None, tasks);
            for (AdTask task : tasks) {
                task.release();
            }
            adContext.status = IADGroup.ADGroup_Status.None;
        }
        shownTaskId = "";
        activity = null;
        viewGroup = null;
        showing = false;
    }

    @Override
    public Boolean IsShowing() {
        return showing;
    }

    @Override
    public IADTask GetADTaskByTaskID(String taskID) {
        return findTask(taskID);
    }

    @Override
    public void SetAllowUserCloseAD(boolean allow) {
        allowUserClose = allow;
    }

    public boolean isAllowUserClose() {
        return allowUserClose;
    }

    /**
     * Marks the request successful and notifies with the given group's getTask(false) task, unless
     * this is a banner replenish while an ad is showing. It then shows at once if a refresh show
     * is pending, or if autoDisplay is on and nothing is shown yet.
     */
    private void fireAdLoad(AdContext group) {
        AdLog.log("ADGroupSet " + getPlacementId() + " Fire_OnAdLoad.......流水号" + this.currentSerial);
        state = ADGroupSet_State.S_OK;
        boolean fireEvent = true;

        // banner的自动补充不通知外界
        if (this.currentSerial == this.replenishSerial && adType == ADType.Banner && IsShowing()) {
            AdLog.log(this.currentSerial + "此请求为banner自动补充, 不对外发通知!");
            fireEvent = false;
        }
        if (fireEvent && notify != null) {
            AdTask task = group.getTask(false);
            if (task != null) notify.OnAdLoad(task.GetID());
        }
        if (refreshShow) {
            AdLog.log("ADGroupSet mIsRefreshShow == true, 自动显示!");
            showWith(this.activity, viewGroup);
        } else if (IsAutoDisplay() && shownTaskId.length() == 0) {
            AdLog.log("ADGroupSet IsAutoDisplay == true, 自动显示!");
            showWith(this.activity, viewGroup);
        }
    }

    /**
     * A replenish failure notifies unless the type is Banner, and during refresh it restarts the
     * refresh timer. A normal failure always notifies and starts the retry timer when retry is on
     * and groups exist.
     */
    private void fireAdLoadFailed() {
        AdLog.log("ADGroupSet " + getPlacementId() + " Fire_OnAdLoadFailed.......流水号" + currentSerial);
        state = ADGroupSet_State.E_FAIL;

        if (this.currentSerial == this.replenishSerial) {
            // 补充请求
            boolean fireEvent = true;
            // banner自动补充请求不通知外界
            if (adType == ADType.Banner) {
                fireEvent = false;
                AdLog.log(this.currentSerial + "此请求为Banner自动补充, 不对外发通知!");
            }
            if (fireEvent && notify != null) notify.OnAdLoadFailed();
            // startRefreshTimer also requests again at once when autoRequestWhenConsume is off.
            if (refreshShow) startRefreshTimer();
        } else {
            // 普通请求, 失败时按配置开始重试计时
            if (notify != null) notify.OnAdLoadFailed();
            if (groups.size() > 0 && IsAutoRetryWhenFailed()) {
                startRetryTimer();
            }
        }
    }

    /**
     * Called when a task is displayed. For banners the shown ad counts as consumed: a replenish
     * starts if autoRequestWhenConsume is on, and the refresh timer starts unless a refresh show
     * is already running.
     */
    public void fireAdShow(String adUnitId) {
        AdLog.log("ADGroupSet " + getPlacementId() + " Fire_OnAdShow.......");
        showing = true;

        if (notify != null) {
            notify.OnAdShow(adUnitId);
        }

        if (adType == ADType.Banner) {
            if (IsAutoRequestWhenConsume()) requestReplenish("广告被消费");
            if (autoRefresh && !refreshShow) startRefreshTimer();
        }
    }

    public void fireAdClick(String adUnitId) {
        AdLog.log("ADGroupSet " + getPlacementId() + " Fire_OnAdClick.......");
        if (notify != null) {
            notify.OnAdClicked(adUnitId);
        }
    }

    /**
     * Closes first, which clears shownTaskId and the timers, then notifies. Interstitial and
     * Reward replenish on close, while banners already did so on show.
     */
    public void fireAdClosed(String adUnitId) {
        AdLog.log("ADGroupSet " + getPlacementId() + " Fire_OnAdClosed.......");
        showing = false;
        CloseAD();

        if (notify != null) {
            notify.OnAdClosed(adUnitId);
        }

        if (IsAutoRequestWhenConsume() && (adType == ADType.Interstitial || adType == ADType.Reward)) {
            requestReplenish("广告被消费");
        }
    }

    public void fireLeavingApplication(String adUnitId) {
        AdLog.log("ADGroupSet " + getPlacementId() + " Fire_OnAdLeavingApplication.......");
        if (notify != null) {
            notify.OnAdLeavingApplication(adUnitId);
        }
    }

    public void fireRewarded(String adUnitId, Object item, String action) {
        AdLog.log("ADGroupSet " + getPlacementId() + " Fire_OnRewarded.......");
        // Reward events reach only a notify that also implements IADRewardNotify; any other notify
        // never receives them.
        if (notify != null && notify instanceof IADRewardNotify) {
            ((IADRewardNotify) notify).OnRewarded(adUnitId, item, action);
        }
    }

    public void fireTryRefresh() {
        AdLog.log("ADGroupSet " + getPlacementId() + " Fire_OnTryRefresh.......");
        if (notify != null) {
            notify.OnAdTryRefresh();
        }
    }

    /**
     * Keys include the placement ID, so timers of different placements stay apart; unknown keys
     * are ignored.
     */
    @Override
    public void onTimerFired(String timerKey) {
        if (timerKey.equals(this.getRefreshTimerKey())) {
            onRefreshTimer(timerKey);
        } else if (timerKey.equals(this.getRetryTimerKey())) {
            onRetryTimer(timerKey);
        }
    }

    private String getRefreshTimerKey() {
        return "refresh_timer_" + getPlacementId();
    }

    /**
     * Cancels its own key, enters refresh mode and asks the app to refresh. A ready ad is shown
     * now. With none and no request or retry running, a replenish starts and the timer is
     * rescheduled for 30 s. Otherwise the in-flight request's fireAdLoad shows the ad because
     * refreshShow is set.
     */
    private void onRefreshTimer(String timerKey) {
        AdLog.log("30s刷新时间到, 停止计时");
        TimerManager.getInstance(this.getRequestManager()).cancel(timerKey);
        this.refreshShow = true;
        fireTryRefresh();

        if (IsCanShowAD()) {
            // 直接显示
            showWith(this.activity, viewGroup);
        } else if (IsRequestFinish()) {
            // 继续刷新 重试30s计时
            requestReplenish("无可用AD, 继续刷新, 重新30s计时");
            TimerManager.getInstance(this.getRequestManager()).schedule(30, getRefreshTimerKey(), this);
        } else {
            AdLog.log("需要等待OnLoad完成再继续显示.....");
        }
    }

    /**
     * Schedules the 30 s refresh under the placement key. When autoRequestWhenConsume is off, no
     * replenish happened on show, so one starts here.
     */
    void startRefreshTimer() {
        AdLog.log("30s刷新计时开始");
        if (!IsAutoRequestWhenConsume()) requestReplenish("30s需要刷新");
        TimerManager.getInstance(this.getRequestManager()).schedule(30, getRefreshTimerKey(), this);
    }

    /**
     * Does nothing unless autoRefresh; clears refreshShow and cancels the timer only while some
     * task is shown.
     */
    void stopRefreshTimer() {
        if (!autoRefresh) return;

        AdLog.log("30s刷新停止计时");
        refreshShow = false;
        if (shownTaskId.length() > 0) {
            TimerManager.getInstance(getRequestManager()).cancel(getRefreshTimerKey());
        }
    }

    private String getRetryTimerKey() {
        return "retry_timer_" + getPlacementId();
    }

    /**
     * Does nothing unless retry is on; sets retrying so IsRequestFinish reports false until the
     * timer fires or is stopped.
     */
    void startRetryTimer() {
        if (!autoRetryWhenFailed) return;

        AdLog.log(getPlacementId() + " " + retryIntervalSeconds + "s重试计时开始.............");
        retrying = true;
        TimerManager.getInstance(getRequestManager()).schedule(retryIntervalSeconds, getRetryTimerKey(), this);
    }

    void stopRetryTimer() {
        if (!autoRetryWhenFailed) return;

        AdLog.log(getPlacementId() + " " + retryIntervalSeconds + "s重试计时停止!");
        retrying = false;
        TimerManager.getInstance(getRequestManager()).cancel(getRetryTimerKey());
    }

    /**
     * Starts a normal request with a new serial, so another failure schedules the next retry. This
     * repeats every retryIntervalSeconds until a load succeeds or retry is stopped.
     */
    private void onRetryTimer(String timerKey) {
        if (!autoRetryWhenFailed) return;

        AdLog.log(getPlacementId() + " " + retryIntervalSeconds + "s重试时间计时到, 开始重试......");
        retrying = false;
        TimerManager.getInstance(getRequestManager()).cancel(timerKey);
        startRequest(generateSerial());
    }

    public void addListener(AdGroupSetListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    /**
     * Removes only the first entry identical to listener. The break right after remove stops the
     * loop before the ArrayList iterator would reject the changed list.
     */
    public void removeListener(AdGroupSetListener listener) {
        if (listeners == null) return;
        for (AdGroupSetListener l : listeners) {
            if (l == listener) {
                listeners.remove(l);
                break;
            }
        }
    }

    /**
     * Forwards the activity open or close to every listener in the order they were added.
     */
    public void dispatchActivityEvent(Activity activity, boolean open) {
        if (listeners != null && listeners.size() > 0) {
            for (AdGroupSetListener l : listeners) {
                l.onActivityStateChanged(activity, open);
            }
        }
    }

    /**
     * Passes the request to the global track event, if one is set.
     */
    public void trackRequest(ADType adType, ADPlatform adPlatform, String adUnitId) {
        IADTrackEvent trackEvent = ADManager.getTrackEvent();
        if (trackEvent != null) {
            trackEvent.TrackADRequest(adType, adPlatform, adUnitId);
        }
    }

    /**
     * Like trackRequest, but for load failures with their error code.
     */
    public void trackLoadFail(ADType adType, ADPlatform adPlatform, String adUnitId, int errCode) {
        IADTrackEvent trackEvent = ADManager.getTrackEvent();
        if (trackEvent != null) {
            trackEvent.TrackADLoadFail(adType, adPlatform, adUnitId, errCode);
        }
    }

    /**
     * Requesting is set by startRequest, S_OK by fireAdLoad and E_FAIL by fireAdLoadFailed;
     * IsRequestFinish checks only for Requesting.
     */
    enum ADGroupSet_State {None, Requesting, S_OK, E_FAIL}
}
