/*
 * Watches for a change of calendar day and drives a once-per-second clock for a fragment. The
 * current day is kept as a (year, day-of-year) pair. When a DATE_CHANGED broadcast arrives,
 * checkDateChanged compares the pair, updates it and runs the callback only if it differs. A
 * CountDownTimer passes the current hour, minute and second to the listener on each tick. start,
 * stop and release all do nothing while the fragment has no activity. start registers the receiver
 * at most once and restarts the timer; stop and release unregister the receiver and cancel the
 * timer.
 */
package com.minovex.business.daily.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class DateChangeWatcher {

    public interface TimeListener {
        void onTime(int hour, int min, int sec);
    }

    /**
     * Reused by notifyTime on every tick; currentDateKey uses its own instance.
     */
    private Calendar calendar;

    // 用于判断日期是否变更
    private int[] dateKey;

    /**
     * Tracks registration, so repeated start calls register only once and stop or release
     * unregister only what was registered.
     */
    private boolean registered;
    private final Fragment fragment;
    private final Runnable dateChangeCallback;
    private final TimeListener timeListener;

    private CountDownTimer timer;

    public DateChangeWatcher(Fragment fragment,
                             Runnable dateChangeCallback,
                             TimeListener timeListener) {
        // 初始化参数

        calendar = Calendar.getInstance();

        this.fragment = fragment;

        this.dateChangeCallback = dateChangeCallback;

        this.timeListener = timeListener;

        updateDateKey();

        // 24 × 3600 × 1000 = 86,400,000 ms, ticking every 1000 ms, gives about one tick per second
        // for a day. onFinish does nothing, so ticks stop after 24 hours until start runs again.
        timer = new CountDownTimer(24 * 3600 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                notifyTime();
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * 更新当前日期标识
     */
    public void updateDateKey() {
        // 更新日期
        dateKey = currentDateKey();
    }

    /**
     * 开始检测
     */
    public void start() {

        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        // 注册日期广播接收器
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            // TIME_TICK is part of the filter, but onReceive acts only on DATE_CHANGED.
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            try {
                activity.registerReceiver(dateReceiver, intentFilter);
                // The flag is set only after registration succeeds, so a failed registration is
                // tried again on the next start.
                registered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 启动时钟
        timer.cancel();
        // Cancelling first makes every start restart the full 24-hour countdown instead of
        // stacking timers.
        timer.start();
    }

    /**
     * 停止检测
     */
    public void stop() {

        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        // 移除日期广播接收器
        if (registered) {
            try {
                activity.unregisterReceiver(dateReceiver);
                // Here the flag stays true if unregistering throws; release clears it either way.
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 停止时钟
        timer.cancel();
    }

    /**
     * 释放资源
     */
    public void release() {

        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        // 停止时钟
        timer.cancel();

        // 移除日期广播接收器
        if (registered) {
            try {
                activity.unregisterReceiver(dateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            registered = false;
        }
    }

    /**
     * 判断是否需要更新日期标识
     */
    public void checkDateChanged() {

        if (dateKey == null) {
            return;
        }

        int[] currentDateKey = currentDateKey();
        // Both year and day-of-year must match. Day 365 of one year and day 1 of the next differ
        // in both fields, so the change is detected.
        if (currentDateKey[0] == dateKey[0] && currentDateKey[1] == dateKey[1]) {
            return;
        }

        // 更新日期
        updateDateKey();

        // 回调
        dateChangeCallback.run();
    }

    /**
     * 计算当前日期标识
     */
    private static int[] currentDateKey() {
        Calendar calendar = Calendar.getInstance();
        return new int[] {
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.DAY_OF_YEAR)
        };
    }

    // 日期变化广播接收器
    private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_DATE_CHANGED: {
                    checkDateChanged();
                    break;
                }
            }
        }
    };

    /**
     * 时间回调
     */
    public void notifyTime() {

        // Reads the wall clock on each tick in the default time zone, so a time zone change shows
        // up on the next tick.
        calendar.setTimeInMillis(System.currentTimeMillis());

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        timeListener.onTime(hour, min, sec);
    }
}
