/*
 * Enum singleton that, for users in days 1 to 7 after first create, splits half of the current
 * day's images out of a gallery list and runs a once-a-second countdown toward 15:00 and then
 * midnight. operationData filters the list and starts the timer, and tick recomputes the remaining
 * seconds and passes them to registered TimerObservers. State persists across calls:
 * mCurrentDayData is rebuilt only on a first page, and isStart and only24 steer the timer until it
 * finishes at midnight.
 */
package com.minovex.business.library.gallery;

import android.text.TextUtils;

import com.minovex.abtest.ABTestManager;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.TimeUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public enum ColorImgsControllManager {
    INSTANCE;

    public static final int DAY_EIGHT = 8;
    /**
     * Half of today's entities, kept between calls so later pages reuse the set chosen on the
     * first page.
     */
    private List<ImgEntity> mCurrentDayData = new ArrayList<>();
    private static String abTestGroup = "c_test";
    private List<TimerObserver> mList = new ArrayList<>();
    private boolean isStart; // 防止重复启动定时器
    private boolean only24; // 只倒计时到24点，结束后重置

    public List<ImgEntity> operationData(boolean firstPage, boolean isBottom, List<ImgEntity> data, ResultCallback callback) {
        int daysSinceFirstCreate = UserDateManager.daysSinceFirstCreate();
        // For example, day 3 at 14:00 with isBottom true and the test on takes this branch; day 0,
        // day 8 or 16:00 does not.
        if (enable() && daysSinceFirstCreate < DAY_EIGHT && daysSinceFirstCreate != 0 && isBottom && !isAfter3PM()) {
            if (firstPage) {
                mCurrentDayData = new ArrayList<>();
                for (ImgEntity entity : data) {
                    if (entity != null && entity.getDay() == daysSinceFirstCreate) {
                        mCurrentDayData.add(entity);
                    }
                }
                // Integer division keeps the first half rounded down: 7 matching entities keep 3,
                // and a single one keeps none, leaving finalList empty.
                mCurrentDayData = mCurrentDayData.subList(0, mCurrentDayData.size() / 2); // 取每天更新半份的图片
                startTimer();
            }
            List<ImgEntity> finalList = new ArrayList<>();
            for (ImgEntity imgEntity : mCurrentDayData) {
                if (imgEntity == null) {
                    continue;
                }
                // Matching is by non-empty id, so a duplicated id in data adds each copy to
                // finalList.
                for (ImgEntity entity : data) {
                    if (entity != null && !TextUtils.isEmpty(entity.getId()) && entity.getId().equals(imgEntity.getId())) {
                        finalList.add(entity);
                    }
                }
            }
            // data is changed in place and returned, so the caller gets the list without the
            // split-out images while the callback receives them.
            data.removeAll(finalList); // 从总的list里减去这些数据
            callback.result(finalList);
            return data;
        } else {
            callback.result(null);
            // Day 0 only sets the flag and starts no timer here, so a later startTimer call counts
            // straight to midnight.
            if (daysSinceFirstCreate == 0) {
                only24 = true; // 首日用户只倒计时到24点
            } else if (DAY_EIGHT > daysSinceFirstCreate) {
                startTimer();
            }
            return data;
        }
    }

    private io.reactivex.disposables.Disposable disposable;
    private long _15TimeStamp;
    private long _24TimeStamp;

    public void startTimer() {
        // A second call while the subscription is live keeps the first timer and its time stamps.
        if (isStart && disposable != null && !disposable.isDisposed()) {
            return;
        }
        updateTimeStamps();
        isStart = true;
        // Ticks are observed on the main thread, so tick and every observer callback run there.
        disposable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aLong -> ColorImgsControllManager.this.tick(aLong)
                        , ColorImgsControllManager::onError);
    }

    private static void onError(Throwable throwable) throws Exception {

    }

    private void tick(Long aLong) throws Exception {

        // Integer division truncates toward zero, so any remainder from -999 to 999 ms gives 0: at
        // 14:59:30 this is 30, and at 15:00:00.5 it is 0, which fires notifyWarning.
        long timeStamp = (_15TimeStamp - System.currentTimeMillis()) / 1000;
        if (only24) {
            timeStamp = -1;
        }
        // After 15:00, or always for a day-0 user, the count switches to seconds until the coming
        // midnight; reaching 0 resets the flags and disposes the subscription before observers
        // hear onFinished.
        if (timeStamp < 0) { // 计算不大于24点的时间间隔
            timeStamp = (_24TimeStamp - System.currentTimeMillis()) / 1000;
            if (timeStamp <= 0) {
                isStart = false;
                only24 = false;
                disposable.dispose();
                TestPaintStore.setTestPaintEnabled(false);
                TestPaintStore.recordShowCount();
                notifyFinished();
            }
        } else if (timeStamp == 0) {
            notifyWarning();
        }
        notifyTick(timeStamp < 0 ? TimeUtils.formatSeconds(0) : TimeUtils.formatSeconds(timeStamp));
    }

    private void updateTimeStamps() {
        // Both targets are fixed when the timer starts and do not move while it runs.
        _15TimeStamp = computeTimeMillis(15, false);
        _24TimeStamp = computeTimeMillis(0, true);
    }

    private long computeTimeMillis(int hour, boolean isNextDay) {
        Calendar instance = Calendar.getInstance();// 获取当前日期
        if (isNextDay) {
            // Calendar rolls a day past the end of a month into the next month, so hour 0 here
            // gives the coming midnight.
            instance.set(Calendar.DATE, instance.get(Calendar.DATE) + 1);
        }
        instance.set(Calendar.HOUR_OF_DAY, hour); // 小时
        instance.set(Calendar.MINUTE, 0); // 分钟
        instance.set(Calendar.SECOND, 0); // 秒
        return instance.getTimeInMillis();
    }

    /**
     * 是不是下午3点过了;
     */
    private boolean isAfter3PM() {
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        if (hour >= 15) {
            return true;
        } else {
            return false;
        }
    }

    public boolean enable() {
        // Requires both the "update_twice" switch to be on and the image group to equal "c_test".
        return ABTestManager.getInstance().isOn("update_twice", "off") &&
                abTestGroup.equals(ABTestManager.getInstance().getImageGroupNum());
    }

    public interface ResultCallback {
        void result(List<ImgEntity> data);
    }

    private void notifyTick(String leftTime) {
        for (TimerObserver timerObserver : mList) {
            if (timerObserver != null) {
                timerObserver.onTick(leftTime);
            }
        }
    }

    private void notifyFinished() {
        for (TimerObserver timerObserver : mList) {
            if (timerObserver != null) {
                timerObserver.onFinished();
            }
        }
    }

    private void notifyWarning() {
        for (TimerObserver timerObserver : mList) {
            if (timerObserver != null) {
                timerObserver.onWarning();
            }
        }
    }

    public void addObserver(TimerObserver timerObserver) {
        // Null and already registered observers are ignored, so each observer gets one callback
        // per tick.
        if (timerObserver != null && !mList.contains(timerObserver)) {
            mList.add(timerObserver);
        }
    }

    public void removeObserver(TimerObserver timerObserver) {
        if (timerObserver != null) {
            mList.remove(timerObserver);
        }
    }

    public interface TimerObserver {
        void onTick(String leftTime);

        void onFinished();

        void onWarning(); // 到达15点时通知
    }
}
