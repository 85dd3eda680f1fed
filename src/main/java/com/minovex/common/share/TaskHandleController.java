/*
 * Posts one Runnable on a Handler at one or more delays, and can cancel it or refuse further
 * scheduling.
 */
package com.minovex.common.share;

import android.os.Handler;

/**
 * 延迟任务工具类
 */
public final class TaskHandleController {

    private Handler handler;
    private Runnable task;
    private boolean destroyed;
    private String tag;

    public void cancelTask() {
        handler.removeCallbacks(task);
    }

    public void schedule(long... delays) {
        com.debug.log.Logger.info("TaskHandleController", tag, "scheduleDelay", delays);
        if (destroyed) {
            com.debug.log.Logger.warn("TaskHandleController", tag, "call scheduleDelay after destroy");
            return;
        }
        // Pending posts are removed first, then the task is posted once per delay, so schedule(0,
        // 1000) runs it twice and a call with no delays only cancels.
        handler.removeCallbacks(task);
        for (long delay : delays) {
            handler.postDelayed(task, delay);
        }
        destroyed = false;
    }

    public void destroy() {
        com.debug.log.Logger.debug("TaskHandleController", tag, "destroy");
        // After destroy, every schedule call only logs a warning, while cancelTask can still
        // remove pending posts.
        destroyed = true;
        handler.removeCallbacks(task);
    }
}
