/*
 * Hosts the settings screen: start launches it from any Context, and onCreate sets the
 * activity_setting layout and adds a new SettingFragment into its content container through
 * FragmentHelper.
 */
package com.minovex.business.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.minovex.common.base.BaseActivity;
import com.minovex.common.share.FragmentHelper;
import com.paintitfunny.colorbynumber.R;

public class SettingActivity extends BaseActivity {
    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SettingFragment fragment = new SettingFragment();
        // The container id comes from the purchase module's R class, so activity_setting must
        // contain a view with that id.
        FragmentHelper.addFragment(this,fragment, com.minovex.purchase.R.id.content);
    }
}
