/*
 * Builds ad tasks from a placement's ad-unit JSON and runs them as one group. createTask picks the
 * AdTask subclass for a unit's network and ad type and applies the unit's numeric settings.
 * fromJson and fromAdUnits gather those tasks into groups. load starts every idle task, and
 * onTaskStateChanged turns each task's outcome into a group status. That status is reported first
 * to every task and then to the owning ADGroupSet. Groups built by fromJson keep their tasks
 * sorted by unitPriority, so lookups return the best-ranked match first.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinBanner;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinBannerConfig;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.MultiInstanceAdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.banner.BannerAdInstance;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.adcolony.AdColonyInterstitialAd;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.applovin.AppLovinInterstitialAd;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.chartboost.ChartBoostInterstitialAd;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AdColonyRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AdMobRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.ChartBoostRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.FacebookRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.PlatformRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.UnityRewardTask;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of a placement's ad tasks that load together. The group reports S_OK as soon as one
 * task has an ad, and S_FALSE (only an expired ad left) or E_FAIL when every task has given up.
 *
 * An ad unit in the config: {"adUnitId": "...", "platform": "AppLovin", "priority": 1,
 * "retry": 1, "retryNoFill": 1, "timeout": 30, "price": 0}. "retry" is how many times a failed
 * request is tried again at once; a no-fill counts too unless "retryNoFill" is 0. A group:
 * {"groupId": "...", "adUnitIds": ["...", ...]}.
 */
public class AdContext implements AdTask.TaskListener {
    /**
     * Can be null only for a group built straight from the constructor: getPlacement and report
     * check for null, while fromJson and fromAdUnits dereference it.
     */
    private final ADGroupSet owner;
    /**
     * The config's groupId, defaulting to the placement id; for a fromAdUnits group it is the unit
     * id.
     */
    private final String id;
    /**
     * Filled only while the group is built, and never holds null because addTask drops null tasks.
     */
    private final List<AdTask> tasks = new ArrayList<>();
    /**
     * Public and written directly. It is None at first and after release, Requesting during load,
     * and then S_OK, S_FALSE or E_FAIL.
     */
    public IADGroup.ADGroup_Status status = IADGroup.ADGroup_Status.None;

    AdContext(ADGroupSet owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    /**
     * Returns null when none of the group's units gives a task.
     */
    public static AdContext fromJson(ADGroupSet owner, JSONObject groupJson, JSONArray adUnits) throws JSONException {
        // Groups without a groupId all take the placement id, so two such groups in one placement
        // share an id.
        AdContext group = new AdContext(owner, groupJson.optString("groupId", owner.getPlacementId()));
        // Without an adUnitIds array, every unit of the placement joins the group; with one, only
        // the listed units join, in adUnits order rather than list order.
        JSONArray ids = groupJson.optJSONArray("adUnitIds");
        for (int i = 0; i < adUnits.length(); i++) {
            // getJSONObject throws for an entry that is not an object, which aborts the whole
            // placement's group building.
            JSONObject unit = adUnits.getJSONObject(i);
            String unitId = unit.optString("adUnitId", "");
            if (ids != null && !contains(ids, unitId)) continue;
            // i is the unit's position in the full adUnits array, which also serves as its default
            // priority.
            group.addTask(createTask(group, unit, owner.getAdType(), i));
        }
        // A group whose units were all filtered out or skipped is dropped rather than returned
        // empty.
        if (group.tasks.isEmpty()) return null;
        // Collections.sort is stable, so units with equal priority keep config order. Example:
        // priorities 2, 1, 1 at indexes 0, 1, 2 sort to index order 1, 2, 0.
        group.sortTasks();
        return group;
    }

    /**
     * One group per ad unit that gives a task.
     */
    public static void fromAdUnits(ADGroupSet owner, JSONArray adUnits, List<AdContext> out) throws JSONException {
        for (int i = 0; i < adUnits.length(); i++) {
            JSONObject unit = adUnits.getJSONObject(i);
            // Each unit gets its own one-task group named by its unit id. A unit that gives no
            // task adds no group.
            AdContext group = new AdContext(owner, unit.optString("adUnitId", ""));
            group.addTask(createTask(group, unit, owner.getAdType(), i));
            if (!group.tasks.isEmpty()) out.add(group);
        }
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            // optString turns a numeric entry into text, so a numeric id in adUnitIds still
            // matches the same id written as a string.
            if (id.equals(ids.optString(i))) return true;
        }
        return false;
    }

    private void addTask(AdTask task) {
        if (task != null) tasks.add(task);
    }

    private void sortTasks() {
        Collections.sort(tasks, new Comparator<AdTask>() {
            @Override
            public int compare(AdTask a, AdTask b) {
                // Ascending order: a lower priority number comes first, and getTask tries it
                // first.
                return Integer.compare(a.unitPriority, b.unitPriority);
            }
        });
    }

    /**
     * The task for a unit's network and the placement's ad type; null (logged) when the network is
     * switched off or has no task of that type.
     */
    static AdTask createTask(AdContext group, JSONObject unit, ADType adType, int index) {
        ADPlatform platform = ADConfigUtils.GetADPlatformFromString(unit.optString("platform", ""));
        String unitId = unit.optString("adUnitId", "");
        // Skips disabled networks and units without an id before any task is built.
        if (!ADConfigUtils.IsADPlatformEnabled(platform) || unitId.length() == 0) {
            AdLog.log("skip ad unit " + unitId + " of platform " + unit.optString("platform", ""));
            return null;
        }
        AdTask task = null;
        // Reward has a task class per network: IronSource units get UnityRewardTask, and AppLovin
        // units get PlatformRewardTask.
        if (adType == ADType.Reward) {
            switch (platform) {
                case AdMob:
                    task = new AdMobRewardTask(group, platform, unitId);
                    break;
                case AppLovin:
                    task = new PlatformRewardTask(group, platform, unitId);
                    break;
                case Facebook:
                    task = new FacebookRewardTask(group, platform, unitId);
                    break;
                case IronSource:
                    task = new UnityRewardTask(group, platform, unitId);
                    break;
                case Chartboost:
                    task = new ChartBoostRewardTask(group, platform, unitId);
                    break;
                case AdColony:
                    task = new AdColonyRewardTask(group, platform, unitId);
                    break;
                default:
                    break;
            }
        } else if (adType == ADType.Interstitial) {
            // These three networks share one interstitial task class; any other network falls
            // through to the null check below.
            if (platform == ADPlatform.Chartboost || platform == ADPlatform.AdColony || platform == ADPlatform.AppLovin) {
                task = new InterstitialTask(group, platform, unitId);
            }
        } else if (adType == ADType.Banner && platform == ADPlatform.AppLovin) {
            task = new BannerTask(group, platform, unitId);
        }
        if (task == null) {
            AdLog.log("no " + adType + " task for platform " + platform + ", unit " + unitId);
            return null;
        }
        // Settings are applied only to tasks that were built. Defaults: priority equals index,
        // price 0, retry 1, no-fill retried, timeout 30 s.
        task.index = index;
        task.unitPriority = unit.optInt("priority", index);
        task.setPrice(unit.optDouble("price", 0));
        task.setMaxRetry(unit.optInt("retry", 1));
        // Only exactly 1 turns no-fill retry on: a value of 0 or 2 both turn it off.
        task.setRetryNoFill(unit.optInt("retryNoFill", 1) == 1);
        task.setTimeoutSeconds(unit.optInt("timeout", 30));
        return task;
    }

    public String GetID() {
        return id;
    }

    public ADGroupSet getOwner() {
        return owner;
    }

    /**
     * Returns "" when there is no owner instead of throwing.
     */
    public String getPlacement() {
        return owner == null ? "" : owner.getPlacementId();
    }

    /**
     * The first task (in priority order) with a fresh ad, or with includeStale also an expired
     * one; null when there is none.
     */
    public AdTask getTask(boolean includeStale) {
        // Two passes let a fresh ad anywhere beat an expired ad in a better-ranked task. Example:
        // with tasks A (expired) then B (fresh), getTask(true) gives B; with only A loaded,
        // getTask(true) gives A and getTask(false) gives null.
        for (AdTask task : tasks) {
            if (task.hasAd(false)) return task;
        }
        if (includeStale) {
            for (AdTask task : tasks) {
                if (task.hasAd(true)) return task;
            }
        }
        return null;
    }

    public void collectTasks(ADPlatform platform, List<AdTask> out) {
        for (AdTask task : tasks) {
            // A null or None platform acts as a wildcard and collects every task.
            if (platform == null || platform == ADPlatform.None || task.GetADPlatform() == platform) {
                out.add(task);
            }
        }
    }

    public void collectLoadedTasks(List<AdTask> out, boolean freshOnly) {
        for (AdTask task : tasks) {
            // The hasAd argument is the inverse of freshOnly: freshOnly true accepts fresh ads
            // only, and false also accepts expired ones.
            if (task.hasAd(!freshOnly)) out.add(task);
        }
    }

    public AdTask findTask(String adUnitId) {
        for (AdTask task : tasks) {
            // Compares against each task's GetID and returns the first match in task order, or
            // null if none matches.
            if (task.GetID().equals(adUnitId)) return task;
        }
        return null;
    }

    public boolean isFinished() {
        // Needs both the S_OK status and a fresh ad still present, so a group whose ad is no
        // longer fresh after S_OK counts as unfinished.
        return status == IADGroup.ADGroup_Status.S_OK && getTask(false) != null;
    }

    /**
     * With a fresh ad at hand the group reports S_OK at once; otherwise every idle task loads
     * (tasks already requesting report when they finish).
     */
    public void load() {
        // A fresh ad skips loading entirely: report broadcasts S_OK to the tasks and the owner
        // again without starting any request.
        if (getTask(false) != null) {
            report(IADGroup.ADGroup_Status.S_OK);
            return;
        }
        // Set before any task starts, so callbacks fired during load go through the Requesting
        // branch of onTaskStateChanged. If no task passes prepareLoad, the status stays Requesting
        // until some task calls back.
        status = IADGroup.ADGroup_Status.Requesting;
        // Every prepareLoad runs before the first load, so a callback fired from inside one task's
        // load happens after all chosen tasks have been prepared.
        List<AdTask> toLoad = new ArrayList<>();
        for (AdTask task : tasks) {
            if (task.prepareLoad()) toLoad.add(task);
        }
        for (AdTask task : toLoad) {
            task.load();
        }
    }

    @Override
    public void onTaskStateChanged(AdTask task, boolean failed) {
        // Outside a request (already reported, released, or never loaded), a result can only raise
        // status to S_OK, silently, with no report to the tasks or the owner.
        if (status != IADGroup.ADGroup_Status.Requesting) {
            if (!failed && task.hasAd(false)) status = IADGroup.ADGroup_Status.S_OK;
            return;
        }
        // The first success ends the request at once; later callbacks land in the branch above.
        if (!failed && task.hasAd(false)) {
            report(IADGroup.ADGroup_Status.S_OK);
            return;
        }
        // A failure reports nothing while any task is still Requesting, so the last task to finish
        // decides the outcome.
        for (AdTask t : tasks) {
            if (t.GetState() == com.minovex.adsdk.adsdk_lib.notify.IADTask.ADTask_State.Requesting) return;
        }
        // Example: with three tasks, two failed and one holding only an expired ad, the group
        // reports S_FALSE; with no ad at all it reports E_FAIL.
        report(getTask(true) != null ? IADGroup.ADGroup_Status.S_FALSE : IADGroup.ADGroup_Status.E_FAIL);
    }

    private void report(IADGroup.ADGroup_Status newStatus) {
        // Status is set before anyone is notified, so readers see the new value during their
        // callbacks. Tasks hear first, then the owner.
        status = newStatus;
        for (AdTask task : tasks) {
            task.onGroupStatusChanged(newStatus);
        }
        if (owner != null) owner.onGroupStatusChanged(this, newStatus);
    }

    /**
     * Releases every task but keeps the tasks in the list. Status returns to None, so a late task
     * callback can only raise it to S_OK.
     */
    public void release() {
        for (AdTask task : tasks) {
            task.release();
        }
        status = IADGroup.ADGroup_Status.None;
    }

    /**
     * Interstitial task of the networks with an interstitial instance (Chartboost, AdColony,
     * AppLovin).
     */
    static class InterstitialTask extends MultiInstanceAdTask {
        InterstitialTask(AdContext context, ADPlatform platform, String unitId) {
            super(context, platform, unitId);
            // Sets instanceCount to 1; BannerTask leaves the inherited value.
            instanceCount = 1;
        }

        @Override
        protected AdInstance newInstance() {
            // Any network other than AdColony or AppLovin gets the Chartboost instance; createTask
            // builds this task only for those three networks.
            if (platform == ADPlatform.AdColony) {
                return new AdColonyInterstitialAd(placementId);
            }
            if (platform == ADPlatform.AppLovin) {
                return new AppLovinInterstitialAd(placementId);
            }
            return new ChartBoostInterstitialAd(placementId);
        }
    }

    /**
     * Banner task of the networks with a banner adapter (AppLovin).
     */
    static class BannerTask extends MultiInstanceAdTask {
        BannerTask(AdContext context, ADPlatform platform, String unitId) {
            super(context, platform, unitId);
        }

        @Override
        protected AdInstance newInstance() {
            // Reads the context from ADManager each time an instance is created, not when the task
            // itself is built.
            Context context = ADManager.getContext();
            return new BannerAdInstance(new AppLovinBanner(context, placementId, new AppLovinBannerConfig(context)));
        }
    }
}
