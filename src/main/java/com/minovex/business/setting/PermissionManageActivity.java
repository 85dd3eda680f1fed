/*
 * Activity that adds nothing to BaseActivity; start launches it from another activity with an
 * explicit intent and no extras.
 */
package com.minovex.business.setting;

import android.app.Activity;
import android.content.Intent;

import com.minovex.common.base.BaseActivity;

public class PermissionManageActivity extends BaseActivity {

    public static void start(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, PermissionManageActivity.class);
        context.startActivity(intent);
    }

}
