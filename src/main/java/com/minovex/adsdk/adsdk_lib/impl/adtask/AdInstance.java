/*
 * Holds one ad instance's request state and error code, and forwards each load, click, show,
 * close, leave and reward callback to the MultiInstanceAdTask given through setContainer. The tag
 * carries the instance's slot index in that task and is cast back to int when logged. notifyLoaded
 * and notifyLoadFailed set the state before forwarding. With no container set, the callbacks only
 * change state or do nothing.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * 单个广告实例, 将各类回调转发给所属的MultiInstanceAdTask
 */
public class AdInstance{
    /**
     * Receives the forwarded callbacks. It is null until setContainer is called, and
     * releaseCurrent sets it back to null, so later callbacks from a released instance reach no
     * task.
     */
    protected MultiInstanceAdTask container = null;
    /**
     * MultiInstanceAdTask.showInstance reads this to pick an S_OK instance first and an Expire one
     * second.
     */
    protected IADTask.ADTask_State state = IADTask.ADTask_State.None;
    ErrorCode errorCode = ErrorCode.None;
    /**
     * Holds the slot index as an Integer, set by createInstanceAt; destroy and the task cast it
     * back to int.
     */
    Object tag = null;

    public String getClassName(){
        return this.getClass().getName();
    }
    public void setError(ErrorCode error){
        this.errorCode = error;
    }
    public ErrorCode getError(){
        return this.errorCode;
    }
    public IADTask.ADTask_State getState() {
        return state;
    }
    public void markRequesting(){
        state = IADTask.ADTask_State.Requesting;
        // Clears the error left by a previous attempt, so shouldRetry judges only this request.
        setError(ErrorCode.None);
    }
    public void markShownInActivity(Activity activity){
        // Dirty is neither S_OK nor Expire, so showInstance will not select this instance again.
        state = IADTask.ADTask_State.Dirty;
    }
    public void markShownInGroup(ViewGroup viewGroup){
        state = IADTask.ADTask_State.Dirty;
    }
    public void destroy(){
        AdLog.log(getClassName() + "[" + (int)getTag() + "] Destroy!");
    }
    public void notifyLoaded(String info){
        // The state is updated even when no container is set, so showInstance can still find this
        // instance as loaded.
        state = IADTask.ADTask_State.S_OK;
        if(container!= null)
            container.onAdLoaded(this, info);
    }
    public void notifyLoadFailed(String message, int errorCode){
        state = IADTask.ADTask_State.E_FAIL;
        if(container!= null)
            container.onAdLoadFailed(this, message, errorCode);
    }
    public void notifyClicked(){
        if(container!= null) {
            AdLog.log("ADContainer public void HandleOnAdClicked() {");
            container.onAdClicked(this);
        }
    }
    public void notifyShown(){
        if(container!= null)
            container.onAdShown(this);
    }
    public void notifyTrueShown(){
        if(container!= null)
            container.onAdTrueShown(this);
    }
    public void notifyClosed(String message){
        if(container!= null)
            container.onAdClosed(this, message);
    }
    public void notifyLeavingApplication(String message){
        if(container!= null)
            container.onAdLeavingApplication(this, message);
    }
    public void notifyRewarded(Object data, String type){
        if(container!= null)
            container.onRewarded(this, data, type);
    }
    public void setTag(Object tag){
        this.tag = tag;
    }
    public Object getTag(){
        return tag;
    }
    public void setContainer(final MultiInstanceAdTask container){
        this.container = container;
    }
    public void onPrepare(){ }
    public boolean needsPrepare(){ return false;}
}
