/*
 * Login screen that starts Facebook or Google login through a LoginHelper presenter and, once the
 * presenter reports success, reconciles local and cloud user data before finishing. A button click
 * asks the presenter to start a login, and the progress dialog appears only if the login started.
 * Activity results are forwarded to the presenter, which answers through the LoginCallback
 * methods. When onLoginSuccessWithBadges receives a non-positive sync time it runs a full syncAll.
 * Otherwise it resumes sync and either chains a CloudSyncTask into a MergeUserDataTask or finishes
 * at once. Final success sets result 16 after a sync or merge and 17 otherwise. Final failure
 * shows a toast, stops sync and logs out, and onDestroy releases the presenter and cancels both
 * tasks.
 */
package com.minovex.business.self.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.databinding.DataBindingUtil;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.self.login.bean.ThirdPartyLogin;
import com.minovex.business.self.login.bean.ThirdPlatform;
import com.minovex.cloud.sync.CloudSync;
import com.minovex.cloud.data.error.CloudError;
import com.minovex.cloud.data.upload.task.merge.MergeUserDataTask;
import com.minovex.cloud.sync.CloudSyncTask;
import com.minovex.cloud.sync.SignInResult;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.cloud.user.UserRightsManager;
import com.minovex.common.base.BaseActivity;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.databinding.LoginActivityBinding;
import com.minovex.library.base.ToastUtils;
import com.minovex.restful.bean.LoginResponse;
import com.minovex.restful.bean.sync.SignInRequest;
import com.paintitfunny.colorbynumber.R;

public class LoginActivity extends BaseActivity implements LoginCallback {

    /**
     * The "from" extra becomes presenter.sourceTag, which the screen-show and login trackers
     * receive.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the layout and presenter first. The dialog is created right after, still inside
        // onCreate, so it exists before any click can call showLoginProgress.
        onLaunched();

        progressDialog = new ProgressDialog(this);
    }

    private MergeUserDataTask mergeTask;
    private CloudSyncTask signInTask;
    private ProgressDialog progressDialog;

    protected LoginHelper presenter;

    /**
     * Sets the layout through data binding, wires the close, Facebook and Google buttons, and
     * builds the presenter. sourceTag is assigned before it is passed to the tracker.
     */
    protected void onLaunched() {
        LoginActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        binding.closeButton.setOnClickListener(v -> LoginActivity.this.onCancelClick(v));
        binding.facebookButton.setOnClickListener(v -> LoginActivity.this.onFacebookLoginClick(v));
        binding.googleButton.setOnClickListener(v -> LoginActivity.this.onGoogleLoginClick(v));
        presenter = new LoginHelper(this, this);
        presenter.sourceTag = getIntent().getStringExtra("from");
        presenter.hideView(binding.hideableView);
        presenter.setLoginLabels(binding.facebookButton, binding.googleButton);
        PbnAnalyze.ScrLoginTracker.showLogin(presenter.sourceTag);
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onFacebookLoginClick(View v) {
        // The dialog is shown only when the presenter reports that the login actually started.
        boolean started = presenter.startFacebookLogin();
        if (started) {
            showLoginProgress();
        }
    }

    private void onGoogleLoginClick(View v) {
        boolean started = presenter.startGoogleLogin();
        if (started) {
            showLoginProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with cancel(true) stops AsyncTask from calling onPostExecute, so neither
        // sign-in nor merge can dismiss the dialog or finish an activity that is already
        // destroyed.
        presenter.release();
        if (signInTask != null) {
            signInTask.cancel(true);
        }
        if (mergeTask != null) {
            mergeTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the third-party login flows never receive their activity
        // results.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    protected void showLoginProgress() {
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.pbn_cloud_third_login_running));
    }

    private void onLoginFinalSuccess(boolean dataSynced) {
        Logger.info("LoginActivity", "onPbnLoginFinalSuccess");
        progressDialog.dismiss();
        if (dataSynced) {
            CloudUserHelper.broadcastSyncDone();
        }
        // 16 means data was synced or merged, and 17 means login completed without a sync.
        setResult(dataSynced ? 16 : 17);
        finish();
    }

    /**
     * Does not finish the activity, so the login screen stays open after the failure toast.
     */
    private void onLoginFinalFailed() {
        Logger.error("LoginActivity", "handleLoginFinalFailed");
        progressDialog.dismiss();
        ToastUtils.showToastRes(R.string.pbn_cloud_msg_pbn_login_fail);
        CloudSync.getInstance().stopSync();
        PbnLoginLogic.logout();
    }

    @SuppressLint("StaticFieldLeak")
    private void mergeUserData(SignInResult signInResult) {
        Logger.info("LoginActivity", "handlePbnUserDataMerged");
        // Sync is stopped and any earlier merge is cancelled, so only one merge task is alive and
        // it does not run beside an active sync.
        CloudSync.getInstance().stopSync();
        if (mergeTask != null) {
            mergeTask.cancel(true);
        }
        mergeTask = new MergeUserDataTask(signInResult) {
            @Override
            protected void onPostExecute(Integer result) {
                onMergeResult(result);
            }

            protected void onMergeResult(Integer result) {
                // Only 0 counts as success. Any other value is reported as CloudError(300) with
                // errorCode "ERR_" plus the value; for example 3 gives "ERR_3".
                if (result.intValue() == 0) {
                    // All set
                    PbnAnalyze.DataSyncTracker.loginSuccessUp();
                    onLoginFinalSuccess(true);
                } else {
                    CloudError ce = new CloudError(300);
                    ce.errorCode = "ERR_" + result;
                    PbnAnalyze.DataSyncTracker.reportUploadFail(ce);
                    onLoginFinalFailed();
                }
            }
        };
        // Runs on the thread pool rather than AsyncTask's default serial executor, so it does not
        // wait behind other queued tasks.
        mergeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @SuppressLint("StaticFieldLeak")
    private void startCloudSignIn(@NonNull SignInRequest request) {
        if (signInTask != null) {
            signInTask.cancel(true);
        }
        // Earlier sign-in is cancelled above, so only the newest request can start a merge.
        signInTask = new CloudSyncTask(request) {
            @Override
            protected void onPostExecute(SignInResult signInResult) {
                onSignInResult(signInResult);
            }

            protected void onSignInResult(SignInResult signInResult) {
                // Every sign-in result goes straight into the merge, which makes the chain
                // sign-in, then merge, then final success or failure.
                mergeUserData(signInResult);
            }
        };
        signInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onLoginSuccessWithBadges(@NonNull ThirdPartyLogin succAcc,
                                         @NonNull LoginResponse loginResponse,
                                         @Nullable SignInRequest loginRequest) {

        PbnAnalyze.DataSyncTracker.loginSuccessDown();
        progressDialog.setMessage(getString(R.string.pbn_cloud_msg_user_data_sync));
        // The dialog cannot be dismissed while user data is being synced.
        progressDialog.setCancelable(false);
        String previousUserId = CloudUserHelper.getUserId();
        // A null stored id counts as a user change, as does an id different from the one in the
        // response.
        boolean sameUser = previousUserId != null
                && previousUserId.equals(loginResponse.getData().getUser().getId());
        if (sameUser) {
            Logger.info("LoginActivity", "user not changed");
        } else {
            Logger.info("LoginActivity", "user changed");
            // For a new user, the stored user and sync time are replaced first, then sync is
            // stopped, notified and reset, and the rights are fetched again.
            CloudUserHelper.updateUser(loginResponse.getData().getSyncTime(), loginResponse.getData().getUser());
            CloudSync.getInstance().stopSync();
            CloudSync.getInstance().onUserChanged();
            CloudSync.getInstance().resetSyncState();
            UserRightsManager.INSTANCE.fetchRemoteRights();
        }
        // A sync time of zero or less takes the full-sync path. Once syncAll calls back, success
        // is reported with dataSynced true, provided the activity still exists.
        if (loginResponse.getData().getSyncTime() <= 0) {
            CloudSync.getInstance().resetSyncState();
            CloudSync.getInstance().syncAll(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean ok) {
                    onResult(ok);
                }

                public void onResult(Boolean ok) {
                    if (!isDestroyed()) {
                        // Posted to the UI thread because the dialog dismissal and finish in
                        // onLoginFinalSuccess must run there. It is skipped after the activity is
                        // destroyed.
                        runOnUiThread(() -> notifySuccess());
                    }
                }

                private void notifySuccess() {
                    onLoginFinalSuccess(true);
                }
            });
        } else {
            // For a changed user, achievements are reset. markUserChanged is called only when no
            // sign-in request is present, that is, when no merge will follow.
            if (!sameUser) {
                AchieveManager.getInstance().resetForNewUser();
                if (loginRequest == null) {
                    AchieveManager.getInstance().markUserChanged(true);
                }
            }
            CloudSync.getInstance().resumeSync();
            // With a request, the sign-in and merge chain decides the result. Without one, the
            // screen finishes at once with result 17.
            if (loginRequest != null) {
                startCloudSignIn(loginRequest);
            } else {
                onLoginFinalSuccess(false);
            }
        }
    }

    @Override
    public void onLoginSuccess(@NonNull ThirdPartyLogin succAcc, @NonNull LoginResponse loginResponse, ThirdPlatform platform) {
        // Only records analytics. The UI flow is driven by onLoginSuccessWithBadges.
        PbnAnalyze.LoginTracker.loginSuccess(platform.name());
    }

    @Override
    public void onLoginError(@NonNull TLoginException e, ThirdPlatform platform) {
        Logger.error("LoginActivity", "onPbnLoginFail");
        e.printStackTrace();
        progressDialog.dismiss();
        ToastUtils.showToastRes(R.string.pbn_cloud_msg_pbn_login_fail);
        // Codes from 500 upward, the R_PBN_SYNC group and beyond, still get the toast but are not
        // sent to the login trackers.
        if (e.code < 500) {
            PbnAnalyze.LoginTracker.loginFailed(platform.name());
            PbnAnalyze.LoginTracker.reportLoginException(e);
        }
    }

    @Override
    public void onLoginErrorDetail(TLoginException e, ThirdPlatform platform, boolean canceled) {
        Logger.error("LoginActivity", "onThirdLoginFail");
        e.printStackTrace();
        progressDialog.dismiss();
        if (canceled) {
            PbnAnalyze.LoginTracker.loginCancel(platform.name());
        } else {
            ToastUtils.showToastRes(R.string.pbn_cloud_msg_pbn_login_fail);
            PbnAnalyze.LoginTracker.loginFailed(platform.name());
        }
        PbnAnalyze.LoginTracker.reportLoginException(e);
    }

}
