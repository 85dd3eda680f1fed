/*
 * Manages a fixed set of ad instance slots for one ad unit and tracks which slots are busy in a
 * bit mask. requestLoad picks or reuses a slot, marks it used, makes it current and starts its
 * request through the base AdTask. Instance callbacks come back through the on* methods, which
 * report sampled analytics events and forward to the base task's loaded, failWith, shown, closed
 * and similar methods; load results from slots no longer marked used are ignored. showInstance
 * picks a loaded slot to display and frees the one shown before it, and releaseCurrent and
 * releaseInstances destroy instances and reset the indices. Subclasses supply instances through
 * newInstance.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.impl.AdConfig;
import com.minovex.adsdk.adsdk_lib.impl.AdContext;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.errors.ErrorMessages;
import com.minovex.adsdk.adsdk_lib.impl.model.RequestResult;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public abstract class MultiInstanceAdTask extends AdTask {
    /**
     * This is the error of the previous failed load, reported in the "retry" field of the next
     * fill event. It is set only in onAdLoadFailed.
     */
    private ErrorCode lastError;
    // 最大渲染instance数量
    public int instanceCount = 2;
    /**
     * The slots are created lazily by acquireInstance, and the instance at index i has tag i.
     * releaseInstances sets this back to null.
     */
    AdInstance instances[] = null;
    /**
     * Bit i is set while slot i is busy requesting or displaying. With instanceCount 2, a value of
     * 3 means both slots are taken.
     */
    int          usedMask  = 0;
    // 当前正在展示的instance的索引
    int showViewIndex     = -1;
    // 当前正在请求的instance的索引
    int currentIndex     = -1;
    /**
     * Counts consecutive retries. requestLoad resets it to zero on a fresh request and adds one on
     * each retry.
     */
    int retryCount = 0;

    public MultiInstanceAdTask(AdContext context, ADPlatform platform, String unitId) {
        super(context, platform, unitId);
    }

    void startInstance(AdInstance instance){
        // This is the only place an instance is marked Requesting. requestLoad calls it last,
        // after the slot is already marked used.
        instance.markRequesting();
        super.beginRequest();
    }
    /**
     * 是否需要重试
     */
    @Override
    protected boolean shouldRetry(RetryInfo ri){
        AdLog.log(logPrefix + getClassName() + " 已经重试次数: " + retryCount + "/" + super.getMaxRetry());
        // Checked before anything else. With getMaxRetry returning 2, the first two retries raise
        // retryCount to 2, so a third one is refused.
        if (retryCount >= super.getMaxRetry()) {
            AdLog.log(logPrefix + getClassName() + " 超出重试次数, 终止重试!");
            return false;
        }
        AdInstance instance = getCurrentInstance();
        if (instance == null) {
            AdLog.log(logPrefix + getClassName() + " 未知错误, 终止重试!");
            return false;
        }
        // The decision reads the error stored on the current slot, which is set by propagateError
        // or by the instance itself.
        ErrorCode ec = instance.getError();
        // 关于没有填充的错误不重试的参数
        if (ec == ErrorCode.NotFill && isRetryExhausted()) {
            AdLog.log(logPrefix + getClassName() + " 由于" + ErrorMessages.describe(ec) + ", 终止重试!");
            return false;
        }
        if (ec == ErrorCode.TimerOutNotRetry) {
            AdLog.log(logPrefix + getClassName() + " 由于" + ErrorMessages.describe(ec) + ", 终止重试!");
            return false;
        }
        return true;
    }

    @Override
    protected void propagateError(ErrorCode error){
        // Errors are stored per instance rather than on the task, so this writes to the current
        // slot and does nothing when currentIndex is -1.
        final AdInstance current = getCurrentInstance();
        if(current != null){
            current.setError(error);
        }
    }

    @Override
    public ErrorCode getError(){
        // Reports the current slot's error, or None when no request is current.
        final AdInstance current = getCurrentInstance();
        if(current != null){
            return current.getError();
        }
        return ErrorCode.None;
    }

    /**
     * 取一个未被占用的实例, 需要的话先创建; 全部被占用时返回null
     */
    AdInstance acquireInstance(RequestResult ret){
        // The array is allocated on first use, with the instanceCount value at that time.
        if(instances == null) instances = new AdInstance[instanceCount];
        // Fast exit when every bit below instanceCount is set. For 2 slots the full mask is
        // (1<<2)-1 = 3.
        if(usedMask == ((1 << instanceCount) - 1)) return null;
        for(int i=0;i<instanceCount;++i) {
            // Returns the lowest free slot, creating its instance if needed. ret.created tells
            // requestLoad the instance is new, so it is not recreated again. If newInstance yields
            // null, the slot stays empty and null is returned.
            if(!isIndexUsed(i)){
                if(instances[i] == null) {
                    ret.created = true;
                    createInstanceAt(i);
                }
                return instances[i];
            }
        }
        return null;
    }
    protected AdInstance getCurrentInstance(){
        // -1 means no request is current. releaseInstances resets this together with the array.
        return currentIndex == -1 ? null : instances[currentIndex];
    }

    void updateRetryCount(boolean isAlternative){
        // Only retries count toward getMaxRetry; a fresh request starts the count over.
        if(isAlternative){
            ++retryCount;
        }
        else{
            retryCount = 0;
        }
    }

    /**
     * 尝试创建一个指定索引的实例
     * @param index
     * @return 创建后的实例, 如果没有，则创建失败
     */
    private AdInstance createInstanceAt(int index){
        // An index past the slot count is refused. The tag stores the index so callbacks can find
        // their bit in usedMask.
        if(index >= instanceCount) return null;
        final AdInstance instance = newInstance();
        if(instance == null) return null;
        instance.setTag(index);
        instance.setContainer(this);
        instances[index] = instance;
        return instance;
    }
    // 开始请求广告
    @Override
    protected boolean requestLoad(boolean isAlternative) {
        // The retry count and error are reset first, so shouldRetry and getError reflect only this
        // attempt.
        updateRetryCount(isAlternative);
        propagateError(ErrorCode.None);
        RequestResult ret = new RequestResult();
        AdInstance instance;
        // A fresh request always takes a free slot. A retry asks the current instance again and
        // acquires a slot only when there is none.
        if(!isAlternative){
            instance = acquireInstance(ret);
        }
        // 重试时优先沿用当前实例, 没有的话再取一个
        else{
            instance = getCurrentInstance();
            if(instance == null){
                instance = acquireInstance(ret);
            }
        }
        // The index is -1 when no slot was available.
        int index = instance == null ? -1 : (int)instance.getTag();
        // 如果instance不是新创建的，且instance需要刷新, 先释放掉这个实例, 然后再次创建
        if(index >= 0 && !ret.created && shouldRecreate()){
            if(isIndexUsed(index)) {
                failWith("Need recreate instance but only used view found!", 0);
                return false;
            }
            AdLog.log(logPrefix + describeInstance(instance) + " Need recreate instance");
            instance.destroy();
            instance = createInstanceAt(index);
        }
        // 新创建的实例, 或者不需要刷新的实例, 直接使用过
        if(instance == null){
            currentIndex = -1;
            super.failWith("no avaiable view found!");
            return false;
        }

        // The slot is marked used before loading, so callbacks that arrive during the request pass
        // isInstanceUsed.
        setUsed(index, true);
        currentIndex = index;
        if(instance.needsPrepare()){
            instance.onPrepare();
        }
        RequestResult requestRet= new RequestResult();
        boolean result = loadInternal(requestRet);
        // When loadInternal reports created, its result decides the outcome and the sampled event
        // and startInstance below are skipped. A false result frees the slot and fails the task.
        if(requestRet.created){
            if(!result){
                setInstanceUsed(instance, false);
                failWith("test imate result return false");
            }
            return result;
        }

        // Sampled request event. "retry" is "yes" for a retry and "no" for a fresh request.
        if (ADManager.isSampled()) {
            String platformStr = ADConfigUtils.GetADPlatformString(this.platform);
            Bundle bd = new Bundle();
            bd.putString("placement", this.config.getPlacement());
            bd.putString("platform", platformStr);
            bd.putString("unit_priority", unitPriority + "");
            bd.putString("configName", AdConfig.getConfigName());
            bd.putString("config_version", AdConfig.getConfigVersion() + "");
            bd.putString("retry", isAlternative ? "yes" : "no");
            ADManager.sendEvent("adsdk_req", bd);
        }
        startInstance(instance);
        return true;
    }

    @Override
    protected void onStateChanged(IADTask.ADTask_State newState){
        super.onStateChanged(newState);
        // Resetting to None marks every slot free but keeps the instances for reuse.
        if(newState == IADTask.ADTask_State.None){
            usedMask = 0;
        }
    }

    private void setInstanceUsed(final AdInstance instance, boolean used){
        if(instance == null)
            return;
        setUsed((int)instance.getTag(), used);
    }

    protected void setUsed(int index, boolean used){
        if(used){
            // Example: index 1 is bit value 2, so setting it on mask 1 gives 3, and clearing it
            // from 3 leaves 1.
            usedMask |= 1 << index;
        }
        else{
            usedMask = (usedMask & ~(1 << index));
        }
    }

    private boolean isInstanceUsed(final AdInstance instance){
        return instance == null ? false : isIndexUsed((int)instance.getTag());
    }

    private boolean isIndexUsed(int index){
        return (usedMask & (1 << index)) != 0;
    }

    private String describeInstance(final AdInstance instance){
        // Gives text like "ClassName[0]" for the logs. It needs a non-null instance with an
        // integer tag.
        return instance.getClassName() + "[" + ((int)instance.getTag() + "]");
    }

    /**
     * Subclasses return true to have an idle, reused instance destroyed and rebuilt on each
     * request.
     */
    protected boolean shouldRecreate(){
        return false;
    }

    @Override
    protected void onMonitorTimeout() {
        // The error is set before failing, so shouldRetry sees TimerOutNotRetry and stops
        // retrying. The slot is also freed, so late callbacks from this instance are ignored.
        propagateError(ErrorCode.TimerOutNotRetry);
        AdInstance currentInstance = this.getCurrentInstance();
        if(currentInstance != null){
            // 超时的instance, 不在可用列表了
            setInstanceUsed(currentInstance, false);
            super.failWith("MonitorTimeout");
        }
    }

    public void onAdLoaded(final AdInstance instance, String message) {
        // Callbacks from slots that were already freed, for example after a timeout, are logged as
        // invalid and ignored.
        boolean valid = isInstanceUsed(instance);
        AdLog.log(logPrefix + GetID() + ": " + describeInstance(instance) + " HandleOnAdLoaded" + (valid ? "" : "(无效的回调)"));
        if(!isInstanceUsed(instance)){
            return;
        }

        if (ADManager.isSampled()) {
            String platformStr = ADConfigUtils.GetADPlatformString(this.platform);
            Bundle bd = new Bundle();
            bd.putString("placement", this.config.getPlacement());
            bd.putString("platform", platformStr);
            bd.putString("unit_priority", unitPriority + "");
            bd.putString("fill_status", "success");
            bd.putString("configName", AdConfig.getConfigName());
            bd.putString("config_version", AdConfig.getConfigVersion() + "");
            // "retry" is "no" when the task is not retryable or no earlier failure is recorded.
            // Otherwise it names the kind of the previous failure.
            if (this.retryable && this.lastError != null) {
                if (this.lastError == ErrorCode.NotFill) {
                    bd.putString("retry", "no_fill");
                } else {
                    bd.putString("retry", "error");
                }
            } else {
                bd.putString("retry", "no");
            }
            ADManager.sendEvent("adsdk_fill", bd);
        }

        super.loaded();
    }

    public void onAdLoadFailed(final AdInstance instance, String errMessage, int errCode){
        boolean valid = isInstanceUsed(instance);
        AdLog.log(logPrefix + describeInstance(instance) + " HandleOnAdLoadFailed : " + errMessage + (valid ? "" : "(无效的回调)"));
        if(!isInstanceUsed(instance)){
            return;
        }

        // The slot is freed before failWith, but currentIndex is kept, so a retry through
        // requestLoad reuses this instance and marks it used again.
        setUsed((int)instance.getTag(), false);

        // 上报时使用上一次的错误, 同时记录本次的错误
        ErrorCode previousError = this.lastError;
        // This records the error stored on the instance through setError, not the errCode
        // argument.
        this.lastError = instance.errorCode;
        if (ADManager.isSampled()) {
            String platformStr = ADConfigUtils.GetADPlatformString(this.platform);
            Bundle bd = new Bundle();

            if (instance.errorCode == ErrorCode.NotFill) {
                bd.putString("fill_status", "no_fill");
            } else if (instance.errorCode == ErrorCode.TimerOutNotRetry) {
                bd.putString("fill_status", "timeout");
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("error_");
                sb.append(errCode);
                sb.append("_");
                sb.append(errMessage);
                // The status is capped at 100 characters. For example, a 120-character
                // "error_<code>_<message>" string keeps only its first 100 characters.
                if(sb.length() >= 100){
                    bd.putString("fill_status", sb.substring(0, 100));
                }
                else{
                    bd.putString("fill_status", sb.toString());
                }
            }
            bd.putString("placement", this.config.getPlacement());
            bd.putString("platform", platformStr);
            bd.putString("unit_priority", unitPriority + "");
            bd.putString("configName", AdConfig.getConfigName());
            bd.putString("config_version", AdConfig.getConfigVersion() + "");
            if (this.retryable && previousError != null) {
                if (previousError == ErrorCode.NotFill) {
                    bd.putString("retry", "no_fill");
                } else {
                    bd.putString("retry", "error");
                }
            } else {
                bd.putString("retry", "no");
            }

            ADManager.sendEvent("adsdk_fill", bd);
        }

        // Failing the base task is what may lead, through shouldRetry, to another requestLoad.
        super.failWith(errMessage, errCode);
    }

    public void onAdClicked(final AdInstance instance) {
        boolean valid = isInstanceUsed(instance);
        AdLog.log(logPrefix + describeInstance(instance) + " HandleOnAdClicked" + (valid ? "" : "(无效的回调)"));
        // Clicks are forwarded even from invalid instances, and adsdk_click is sent without the
        // sampling check.
        super.clicked();
        String platformStr = ADConfigUtils.GetADPlatformString(this.platform);
        Bundle bd = new Bundle();
        bd.putString("placement", this.config.getPlacement());
        bd.putString("platform", platformStr);
        bd.putString("unit_priority", unitPriority + "");
        bd.putString("configName", AdConfig.getConfigName());
        bd.putString("config_version", AdConfig.getConfigVersion() + "");
        ADManager.sendEvent("adsdk_click", bd);
    }

    public void onAdShown(final AdInstance instance) {
        boolean valid = isInstanceUsed(instance);
        AdLog.log(logPrefix + describeInstance(instance) + " HandleOnAdShow" + (valid ? "" : "(无效的回调)"));
        // The show is forwarded whatever the slot state. The sampled event also carries the price.
        super.shown();
        if (ADManager.isSampled()) {
            String platformStr = ADConfigUtils.GetADPlatformString(this.platform);
            Bundle bd = new Bundle();
            bd.putString("placement", this.config.getPlacement());
            bd.putString("platform", platformStr);
            bd.putString("price", this.price + "");
            bd.putString("unit_priority", unitPriority + "");
            bd.putString("configName", AdConfig.getConfigName());
            bd.putString("config_version", AdConfig.getConfigVersion() + "");
            ADManager.sendEvent("adsdk_show", bd);
        }
    }

    public void onAdTrueShown(final AdInstance instance) {
        // Only sends the sampled adsdk_true_show event; nothing is forwarded to the base task.
        if (ADManager.isSampled()) {
            String platformStr = ADConfigUtils.GetADPlatformString(this.platform);
            Bundle bd = new Bundle();
            bd.putString("placement", this.config.getPlacement());
            bd.putString("platform", platformStr);
            bd.putString("unit_priority", unitPriority + "");
            bd.putString("price", this.price + "");
            bd.putString("configName", AdConfig.getConfigName());
            bd.putString("config_version", AdConfig.getConfigVersion() + "");
            ADManager.sendEvent("adsdk_true_show", bd);
        }
    }

    public void onAdClosed(final AdInstance instance, String reason) {
        boolean valid = isInstanceUsed(instance);
        AdLog.log(logPrefix + describeInstance(instance) + " HandleOnAdClosed : " + reason + (valid ? "" : "(无效的回调)"));
        // The slot is freed in every case. A valid instance closes the task, while an instance
        // that was already freed is only destroyed.
        setInstanceUsed(instance, false);
        if(valid)
            super.closed();
        else if(instance != null)
            instance.destroy();
    }

    public void onAdLeavingApplication(final AdInstance instance, String reason) {
        boolean valid = isInstanceUsed(instance);
        AdLog.log(logPrefix + describeInstance(instance) + " HandleOnAdLeavingApplication : " + reason + (valid ? "" : "(无效的回调)"));
        // Forwarded even when the instance is no longer marked used.
        super.leavingApplication();
    }

    public void onRewarded(final AdInstance instance, final Object reward, final String type) {
        boolean valid = isInstanceUsed(instance);
        AdLog.log(describeInstance(instance) + " HandleOnRewarded : data type " + type + (valid ? "" : "(无效的回调)"));
        // The reward is forwarded even when the instance is no longer marked used.
        super.rewarded(reward, type);
    }

    @Override
    protected void showInActivity(Activity activity) {
      showInstance(activity, null);
    }

    @Override
    protected void showInGroup(ViewGroup group) {
      showInstance(null, group);
    }

    // 优先展示已加载成功的实例, 其次是已过期的实例
    private void showInstance(Activity activity, ViewGroup group) {
        int previousIndex = showViewIndex;
        int selectIndex = -1;
        int staleIndex = -1;
        for (int i = 0; i != instanceCount; i++) {
            final AdInstance instance = instances[i];
            if (instance == null)
                continue;
            IADTask.ADTask_State state = instance.getState();
            // The loop stops at the first S_OK slot and otherwise remembers the last Expire slot
            // seen. For example, slot 0 Expire and slot 1 S_OK picks slot 1, while slot 0 Expire
            // and slot 1 Dirty picks slot 0.
            if (state == IADTask.ADTask_State.S_OK || state == IADTask.ADTask_State.Expire) {
                if(state == IADTask.ADTask_State.S_OK){
                    selectIndex = i;
                    break;
                }
                staleIndex = i;
            }
        }
        if(selectIndex == -1){
            selectIndex = staleIndex;
        }
        // When no slot is loaded or expired, showViewIndex keeps its earlier value.
        if(selectIndex!= -1){
            showViewIndex = selectIndex;
        }
        // 销毁开始正在展示的那个, 换成新的有效的, 释放掉
        if (showViewIndex != previousIndex && previousIndex != -1) {
            AdInstance previousInstance = instances[previousIndex];
            if (previousInstance != null) {
                setUsed(previousIndex, false);
                previousInstance.onPrepare();
                previousInstance.destroy();
                instances[previousIndex] = null;
            }
        }
        // 显示当前选中显示的view
        if (showViewIndex != -1) {
            // Activity takes precedence. showInActivity and showInGroup each pass only one of the
            // two arguments.
            if (activity != null) {
                instances[showViewIndex].markShownInActivity(activity);
            } else if (group != null) {
                instances[showViewIndex].markShownInGroup(group);
            }
        } else {
            AdLog.log("doShow error! mShowViewIndex = -1");
        }
    }

    // 释放所有可用/未释放的view
    @Override
    protected void releaseInstances() {
        if (instances == null)
            return;
        for (int i = 0; i < instanceCount; ++i) {
            final AdInstance instance = instances[i];
            if (instance == null)
                continue;
            // Every existing instance is destroyed whether it is used or not.
            instance.destroy();
        }
        // All indices and the mask are reset, and the array is dropped, so the next
        // acquireInstance allocates a new one.
        showViewIndex = -1;
        currentIndex = -1;
        usedMask = 0;
        instances = null;
    }

    @Override
    public void releaseCurrent(){
        // Only the displayed slot is affected; currentIndex and the other slots stay as they are.
        if(showViewIndex != -1 && instances != null) {
            AdInstance current = instances[showViewIndex];
            // 无论是什么状态，不准备展示了， 都将其置为unused
            if(current != null) {
                setInstanceUsed(current, false);
                // 释放最开始展示的那个 mShowViewIndex
                current.setContainer(null);
                current.destroy();
                instances[showViewIndex] = null;
            }
        }
        // Reset even when nothing was shown.
        showViewIndex = -1;
    }
    /**
     * 工厂方法
     * @return 创建一个新的容器实例
     */
    protected abstract AdInstance newInstance();
}
