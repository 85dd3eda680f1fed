/*
 * Gates a daily-hints feature on an A/B string: only when "getdailyhints" resolves to "b" (default
 * "a") does it start, stop or open the PlanA flow. One shared manager keeps the activity from the
 * latest getInstance call, and every operation uses that activity.
 */
package com.minovex.business.freeHint;

import androidx.fragment.app.FragmentActivity;

import com.minovex.abtest.ABTestManager;
import com.minovex.business.freeHint.plan_a.PlanAActivity;
import com.minovex.business.freeHint.plan_a.PlanAManager;

public class FreeHintManager {

    private static volatile FreeHintManager instance;
    private FragmentActivity activity;

    /**
     * The singleton keeps the activity from the most recent call. Later calls return that instance
     * and replace its activity with their argument.
     */
    public static FreeHintManager getInstance(FragmentActivity activity) {
        if(instance == null) {
            synchronized (FreeHintManager.class) {
                if(instance == null) {
                    instance = new FreeHintManager(activity);
                }
            }
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Public, so callers can build managers apart from the shared instance, and those keep only
     * their own activity.
     */
    public FreeHintManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public void startPlanA() {
        try {
            // Exceptions from the variant lookup or PlanAManager are caught and dropped, here and
            // in stopPlanA, so a failed start or stop does not reach the caller.
            if(!"b".equals(getPlanVariant())) {
                return;
            }

            // The current activity is attached again on every start, so PlanAManager follows
            // whichever activity getInstance was last given.
            PlanAManager.getInstance().attach(activity);
            PlanAManager.getInstance().start();
        } catch (Exception e) {
            
        }
    }

    public void stopPlanA() {
        try {
            if(!"b".equals(getPlanVariant())) {
                return;
            }
            PlanAManager.getInstance().stop();
        } catch (Exception e) {

        }
    }

    public void openPlanAActivity() {
        // Unlike start and stop, this path has no try block, so errors from starting PlanAActivity
        // propagate.
        if("b".equals(getPlanVariant())) {
            PlanAActivity.start(activity);
            return;
        }
    }

    private String getPlanVariant() {
        return ABTestManager.getInstance().getString("getdailyhints", "a");
    }

}
