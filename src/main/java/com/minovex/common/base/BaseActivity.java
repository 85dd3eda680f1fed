/*
 * Base for the app's screens that ties each activity's lifecycle to app-wide behaviour. onCreate
 * checks the launch path, applies immersive mode and builds a UserStateListener whose callback
 * opens the forced-logout dialog. onResume and onPause start and stop that listener and analytics.
 * onStart and onStop share the static App.instanceCount to detect foreground and background, and
 * one Handler re-applies immersive mode after resume.
 */
package com.minovex.common.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analyze.ActionAnalytics;
import com.minovex.analyze.AnalyzeSession;
import com.minovex.business.ads.AdsActivity;
import com.minovex.business.freeHint.FreeHintManager;
import com.minovex.business.self.login.LoginActivity;
import com.minovex.cloud.user.UserRightsManager;
import com.minovex.cloud.user.UserStateListener;
import com.minovex.common.analyze.AnalyticsSdk;
import com.minovex.common.share.ActivityInjector;
import com.minovex.common.share.SystemUiUtils;
import com.minovex.data.local.LocalDataManager;
import com.minovex.lifecycle.LifecycleRegistry;
import com.minovex.log.AppLog;
import com.minovex.ui.dialog.LoginExpiredDialog;

/**
 * base activity that handles application onAppForeground and exit.
 */
public abstract class BaseActivity extends AdsActivity {
    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    protected boolean resumed;
    private Handler handler;
    private UserStateListener sessionObserver;
    private LoginExpiredDialog forceLogoutDialog;
    protected boolean immersiveMode = true;

    public void setImmersiveMode(boolean isFull) {
        immersiveMode = isFull;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    /**
     * When the app reports isReady, only the splash or permission screen may go on, and it marks
     * the exit as started; any other class finishes itself and exits the app.
     */
    private void onLaunched() {
        App app = App.getInstance();

        if (app.isReady()) { //exit status
            // 如果App不是从SplashActivity或PermissionManageActivity启动，停止并退出
            if (!getClass().getSimpleName().equals("SplashActivity") &&
                !getClass().getSimpleName().equals("PermissionManageActivity")) {
                Logger.d("start App with Activity: " + getClass().getSimpleName() + ", not SplashActivity!");
                finish();
                app.exitApp();
            } else {
                app.markExitStarted();
            }
        }
    }

    /************************************ activity life-cycle callbacks **************************************/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so a rejected launch calls finish before any of the setup
        // below.
        onLaunched();

        if (isKitKat()) {
            AppLog.log("Activity: " + getClass().getName() + " onCreate!");
        }

        LifecycleRegistry.register(this);

        super.onCreate(savedInstanceState);
        ActivityInjector.inject(this);
        // Created here because onResume, onPause and onDestroy all use it without a null check.
        handler = new Handler();

        if (immersiveMode) {
            SystemUiUtils.setImmersiveMode(getWindow().getDecorView());
        }
        registerUiVisibilityListener(getWindow().getDecorView());
        sessionObserver = new UserStateListener(this) {
            @Override
            protected void showForceLogoutDialog() {
                BaseActivity.this.showForceLogoutDialog();
            }
        };

        LocalDataManager.getInstance().load();
    }

    /**
     * Builds the dialog once and reuses it; the isShowing check stops a second show when the
     * listener fires again.
     */
    protected void showForceLogoutDialog() {
        if(forceLogoutDialog == null) {
            forceLogoutDialog = new LoginExpiredDialog(this, new LoginExpiredDialog.LoginExpiredListener() {
                @Override
                public void onConfirm() {
                    UserRightsManager.INSTANCE.clearRights();
                }

                @Override
                public void onCancel() {
                    UserRightsManager.INSTANCE.clearRights();
                    // Both buttons clear user rights; cancel also opens the login screen, unless
                    // this activity already is that screen.
                    if(BaseActivity.this instanceof LoginActivity) {
                        return;
                    }
                    LoginActivity.start(BaseActivity.this, "forceout");
                }
            });
        }

        if(!forceLogoutDialog.isShowing()) {
            forceLogoutDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reaching zero means no activity of the app is started, which is reported as going to
        // background.
        App.instanceCount--;
        if (App.instanceCount == 0) {
            AnalyzeSession.getInstance().onAppBackground();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check comes before the increment, so only the first started activity calls
        // onAppForeground. When activity A opens B, B's onStart runs before A's onStop, so the
        // count goes 1, 2, 1 and never passes through zero.
        if (App.instanceCount == 0) {
            onAppForeground();
        }
        App.instanceCount++;
    }


    protected void onAppForeground() {
        // The splash screen is matched by its full class name; every other screen stops the free
        // hint plan when the app returns.
        if (!"com.minovex.business.splash.SplashActivity".equals(getComponentName().getClassName())) {
            FreeHintManager.getInstance(this).stopPlanA();
        }

        ActionAnalytics.foregroundEvent.send();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSdk.onResume(this);

        // re-apply immersive mode after one second
        handler.postDelayed(this::reapplyImmersiveMode, 1000);

        sessionObserver.resume();
        resumed = true;
    }

    private void reapplyImmersiveMode() {
        if (immersiveMode) {
            SystemUiUtils.setImmersiveMode(getWindow().getDecorView());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsSdk.onPause(this);
        // Drops the delayed immersive re-apply posted in onResume if the activity pauses within
        // that second.
        handler.removeCallbacksAndMessages(null);
        sessionObserver.pause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        if (isKitKat()) {
            AppLog.log("Activity: " + getClass().getName() + " onDestroy!");
        }

        super.onDestroy();
        // Clearing the disposables ends subscriptions that subclasses added, and a logout dialog
        // still showing is dismissed.
        sessionObserver.pause();
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        if(forceLogoutDialog != null && forceLogoutDialog.isShowing()) {
            forceLogoutDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            //back button
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /************************************ private methods ******************************************/
    private void registerUiVisibilityListener(final View decor) {
        if (decor == null) {
            return;
        }

        // Re-applies immersive mode whenever system UI visibility changes, such as bars revealed
        // by a swipe, while immersiveMode is true.
        decor.setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChanged);
    }

    private void onSystemUiVisibilityChanged(int visibility) {
        if (immersiveMode) {
            SystemUiUtils.setImmersiveMode(getWindow().getDecorView());
        }
    }
}
