/*
 * A pass-through screen that reads a DeeplinkData extra and always finishes inside onCreate. When
 * the extra is missing, it closes without doing anything else. Otherwise it checks two ad groups.
 * For each group that is showing, it attaches a callback to an InterstitialAd2, and that callback
 * later opens MainActivity with the data from whatever activity is on top at that moment. When
 * neither group is showing, it opens MainActivity directly from itself.
 */
package com.minovex.business.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.minovex.App;
import com.minovex.business.ads.BaseAdListener;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.main.MainActivity;
import com.minovex.data.deeplink.DeeplinkData;

public class DeeplinkJumpActivity extends AppCompatActivity {

    /**
     * Static nested class, so it holds no reference to this activity, which has already finished
     * by the time an ad calls back. It looks up the top activity only when the callback runs.
     */
    private static class DeeplinkAdCallback implements BaseAdListener.Callback2 {

        final DeeplinkData deeplinkData;

        DeeplinkAdCallback(DeeplinkData deeplinkData) {
            this.deeplinkData = deeplinkData;
        }

        @Override
        public void action(Object data) {
            // The callback data must be a String, or the cast throws. The value is passed along
            // but not used when launching.
            openMainWithDeeplink((String) data);
        }

        public void openMainWithDeeplink(String adGroupKey) {
            Activity topActivity = App.getInstance().getLifecycleCallbacks().top();
            // If no activity is on top at callback time, nothing is launched.
            if (null != topActivity) {
                MainActivity.launch(topActivity, false, deeplinkData);
            }
        }
    }

    public static void start(Context context, DeeplinkData deeplinkData) {
        Intent intent = new Intent(context, DeeplinkJumpActivity.class);
        // The extra is read back with getParcelableExtra, so DeeplinkData has to be Parcelable.
        intent.putExtra("deeplinkData", deeplinkData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeeplinkData deeplinkData = null;
        Intent intent = this.getIntent();
        if (intent != null) {
            deeplinkData = intent.getParcelableExtra("deeplinkData");
        }

        // 不再走这个流程，直接销毁
        if (null == deeplinkData) {
            finish();
            return;
        }

        // if ad
        boolean adLoaded = false;
        // interstitial ad
        if (isAdLoaded("inter01")) {
            adLoaded = true;
            // The two groups are checked independently. When both are showing, two callbacks are
            // registered, and each one can launch MainActivity.
            showAdThenJump("inter01", deeplinkData);
        }
        // reward ad
        if (isAdLoaded("reward01")) {
            adLoaded = true;
            showAdThenJump("reward01", deeplinkData);
        }

        // 全都没有的话，回到首页
        if (!adLoaded) {
            jumpToMain(deeplinkData);
        }
        finish();
    }

    private boolean isAdLoaded(String adGroup) {
        // Reports whether BaseAdListener sees the group as currently showing.
        return BaseAdListener.isAdGroupShowing(adGroup);
    }

    private void showAdThenJump(String adGroup, DeeplinkData deeplinkData) {
        InterstitialAd2 ad = new InterstitialAd2(adGroup);
        // The callback is set before registerListener, so it is in place before the ad can call
        // back.
        ad.adCallback = new DeeplinkAdCallback(deeplinkData);
        ad.registerListener();
    }

    private void jumpToMain(DeeplinkData deeplinkData) {
        MainActivity.launch(this, false, deeplinkData);
    }

}
