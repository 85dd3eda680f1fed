/*
 * Declares the operations of one ad placement: requesting, showing in an activity or a view group,
 * refreshing, closing and clearing, plus switches for auto display, auto request and auto retry.
 */
package com.minovex.adsdk.adsdk_lib.notify;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One ad placement: requests its ads, tells whether one can be shown and shows it.
 */
public interface IADGroupSet {
    void StartRequest();

    void SetNotify(IADGroupSetNotify notify);

    void ShowAD(Activity activity);

    void ShowAD(ViewGroup viewGroup);

    /**
     * These flags are boxed Booleans, so callers that unbox them need an implementation that never
     * returns null.
     */
    Boolean IsAutoDisplay();

    void SetAutoDisplay(Boolean autoDisplay);

    Boolean IsCanShowAD();

    Boolean IsRequestFinish();

    void SetAutoRequestWhenConsume(Boolean autoRequestWhenConsume);

    Boolean IsAutoRequestWhenConsume();

    void SetAutoRetryWhenFailed(Boolean autoRetryWhenFailed);

    Boolean IsAutoRetryWhenFailed();

    void RefreshAD();

    void CloseAD();

    void Clear();

    Boolean IsShowing();

    IADTask GetADTaskByTaskID(String taskID);

    void SetAllowUserCloseAD(boolean allow);
}
