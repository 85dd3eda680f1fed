/*
 * Shows the update dialog for a server update response, keeping no more than one such dialog open
 * per instance, and records each showing with the version client.
 */
package com.minovex.business.update;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.minovex.business.update.v2.AppVersionClient;
import com.minovex.business.update.v2.UpdateUI;
import com.minovex.common.share.GooglePlayUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.restful.bean.UpdateResp;
import com.minovex.ui.dialog.UpdateDialog;
import com.paintitfunny.colorbynumber.R;

public class UpdateUIImp implements UpdateUI {

    private final Activity mActivity;

    private final AppVersionClient mVersionClient;

    private UpdateDialog mDialog;

    public static UpdateUIImp create(Activity activity, AppVersionClient client) {
        return new UpdateUIImp(activity, client);
    }


    private UpdateUIImp(Activity activity, AppVersionClient versionClient) {

        mActivity = activity;
        mVersionClient = versionClient;
    }

    @Override
    public void handleUpdateInfo(@NonNull UpdateResp.Data data) {
        //先dismiss老的
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // The action given to the dialog only shows an error toast when the Google Play check
        // reports unavailable.
        mDialog = new UpdateDialog(mActivity, data.getUpdateInfo(), () -> {
            //如果未检测到google存在
            if (!GooglePlayUtils.isAvailable(mActivity.getApplicationContext())) {
                ToastUtils.showToastRes(R.string.pbn_err_msg_google_play_not_available);
            }
        });
        mDialog.show();
        // This is called after show() on every handled response, repeated ones included.
        mVersionClient.setUpdateDialogShowed();
    }

    public void destroy() {
        // Dismisses the dialog but keeps the reference, so a later handleUpdateInfo dismisses it
        // again before replacing it.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
