/*
 * Tracks live activities by registering as an application lifecycle callback. onActivityCreated
 * pushes each activity and onActivityDestroyed removes it, so the stack holds
 * created-but-not-destroyed activities in creation order. top, finishAll and findMainActivity read
 * that stack, and the other callbacks do nothing.
 */
package com.minovex.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.minovex.business.main.MainActivity;

import java.util.Stack;

public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    /**
     * Set to null once the last activity is removed and recreated by push, so every reader checks
     * for null first.
     */
    private Stack<Activity> stack = new Stack<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }

    public Activity top() {
        if (stack == null || stack.isEmpty()) return null;
        return stack.peek();
    }

    /**
     * Skips an activity that is already present, so one instance never appears twice.
     */
    private void push(Activity activity) {
        if (stack == null) {
            stack = new Stack<>();
        }
        if (!stack.contains(activity)) {
            stack.push(activity);
        }
    }

    private void remove(Activity activity) {
        if (stack == null) return;
        stack.remove(activity);
        if (stack.size() == 0) {
            stack = null;
        }
    }

    /**
     * Pops from newest to oldest and finishes each activity with no exit transition, leaving the
     * stack empty.
     */
    public void finishAll() {
        if (stack == null) return;
        while (!stack.isEmpty()) {
            Activity activity = stack.pop();
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public MainActivity findMainActivity() {
        if (stack == null) return null;
        // Stack iteration runs from the bottom, so the oldest MainActivity is returned.
        for (Activity activity : stack) {
            if (activity != null && activity instanceof MainActivity) return (MainActivity) activity;
        }
        return null;
    }
}
