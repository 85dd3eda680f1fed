/*
 * Hosts the daily jigsaw screen by copying the launching intent's extras into a bundle and putting
 * a DailyJigsawFragment built from it into the content container. While the activity lives it is
 * registered as the context of the shared InterstitialFlowManager. Activity results are forwarded
 * to that manager, and the registration is cleared in onDestroy before the superclass teardown.
 */
package com.minovex.business.daily.jgs;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.draw.InterstitialFlowManager;
import com.minovex.common.base.BaseActivity;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

public class DailyJigsawActivity extends BaseActivity {
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_daily_jigsaw);
        Intent intent = this.getIntent();
        if (intent == null) {
            // Without an intent there is nothing to show, so the screen closes at once.
            this.finish();
        } else {
            List<BusinessJgsBean> data = intent.getParcelableArrayListExtra("data");
            // A missing position arrives as -1 and is passed on unchanged.
            int pos = intent.getIntExtra("posi", -1);
            String topic = intent.getStringExtra("topic");
            String pack = intent.getStringExtra("pack");
            String name = intent.getStringExtra("name");
            boolean fromLink = intent.getBooleanExtra("fromLink", false);
            PbnAnalyze.CategoryScreenTracker.showCategory(topic);
            // The extras are handed on under the keys they were read from, so the fragment reads
            // "data", "posi", "topic", "pack", "name" and "fromLink" from its arguments.
            Bundle bundle = new Bundle(3);
            bundle.putInt("posi", pos);
            bundle.putParcelableArrayList("data", (ArrayList) data);
            bundle.putString("topic", topic);
            bundle.putString("pack", pack);
            bundle.putString("name", name);
            bundle.putBoolean("fromLink", fromLink);
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(com.minovex.purchase.R.id.content, DailyJigsawFragment.newInstance(bundle)).commit();
            InterstitialFlowManager.getInstance().setContextData(this);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager sees every result only after the base class has handled it.
        InterstitialFlowManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    protected void onDestroy() {
        InterstitialFlowManager.getInstance().setContextData(null);
        super.onDestroy();
    }
}
