/*
 * Schedules a system job that needs charging and a network and is timed for about 16:58 local
 * time; when the job runs, it asks NightNotifier to schedule its notification and cancel its night
 * alarm. scheduleJob works out the delay with millisUntilAlarm and registers this same service
 * class as the job's target. It then makes the two NightNotifier calls itself straight away, and
 * onStartJob repeats them when the system starts the job.
 */
package com.minovex.common.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.debug.log.Logger;
import com.minovex.notification.NightNotifier;

import java.util.Calendar;

@TargetApi(21)
public class JobSchedulerService extends JobService {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName component = new ComponentName(context.getPackageName(),
                JobSchedulerService.class.getName());
        // Job id 1 is fixed, so each call replaces any pending job with that id; the job is
        // persisted across reboots and needs both a network and charging.
        JobInfo.Builder builder =
                new JobInfo.Builder(1, component).setPersisted(true)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(true);
        long time = millisUntilAlarm();
        if (time < 0) {
            return;
        }
        // Below Android N the delay doubles as the repeat interval; from N on, the job runs once
        // after at least that delay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setPeriodic(time);
        } else {
            builder.setMinimumLatency(time);
        }

        // A failure to schedule is only printed, and the NightNotifier calls below still run.
        try {
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NightNotifier.getInstance().scheduleNotify(context);
            NightNotifier.getInstance().cancelNightAlarm(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Milliseconds from now to the next 16:58:00 local time: at 17:30, today's target has already
     * passed, so a day is added, giving 23 h 28 min = 84,480,000 ms; at 10:00 it gives 6 h 58 min
     * = 25,080,000 ms.
     */
    private static long millisUntilAlarm() {
        Calendar afterDate = Calendar.getInstance();
        afterDate.set(Calendar.HOUR_OF_DAY, 16);
        afterDate.set(Calendar.MINUTE, 58);
        afterDate.set(Calendar.SECOND, 0);
        Calendar currentDate = Calendar.getInstance();
        if (currentDate.after(afterDate)) {
            Logger.debug("JobSchedulerService", "now is after alarm, date+=1");
            afterDate.add(Calendar.DATE, 1);
        }
        return afterDate.getTimeInMillis() - currentDate.getTimeInMillis();
    }

    /**
     * Runs the notifier calls on the main thread and returns true, so the system treats the job as
     * still in progress.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        doJob();
        return true;
    }

    private void doJob() {
        Logger.info("JobSchedulerService", "do job service");
        NightNotifier.getInstance().scheduleNotify(getApplication());
        NightNotifier.getInstance().cancelNightAlarm(getApplication());
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
