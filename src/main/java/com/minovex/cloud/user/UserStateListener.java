/*
 * Wraps a LocalBroadcastManager receiver around three cloud-user actions and passes each one on to
 * many empty protected hooks, so a subclass overrides only the ones it needs. It remembers the
 * user id seen at registration and compares it with the current one on every change broadcast, so
 * a broadcast with no real change calls nothing. All the lifecycle pairs map to the same register
 * and unregister. Both are guarded by a flag, so calling either twice neither registers twice nor
 * unregisters a receiver that is not registered.
 */
package com.minovex.cloud.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Listens to the cloud-user broadcasts of CloudUserHelper and hands them to the overridden
 * callbacks. A user change calls the change callbacks, then the login ones (a user is now set) or
 * the logout ones (none is); a finished sync calls the sync callbacks; an expired session calls
 * showForceLogoutDialog and onUserFailed. The String given to a login or change callback is the new
 * user id, to onLoggedIn and onUserLogout the previous one. Receives only between
 * register/start/attach/resume and unregister/stop/detach/pause.
 */
public abstract class UserStateListener {
    /**
     * The application context where one is available, so the registration is tied to it rather
     * than to the passed context.
     */
    private final Context context;
    /**
     * Id seen at the last registration or change; the baseline that tells a real user switch from
     * a repeated broadcast.
     */
    private String lastUserId;
    /**
     * Guards against registering the same receiver twice or unregistering one that is not
     * registered.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than these three are ignored; LocalBroadcastManager delivers them on
            // the main thread.
            String action = intent.getAction();
            if ("action_cloud_user_changed".equals(action)) {
                dispatchUserChanged();
            } else if ("action_cloud_user_sync_done".equals(action)) {
                dispatchSynced();
            } else if ("action_cloud_user_expired".equals(action)) {
                // The dialog hook runs before onUserFailed, and lastUserId is not touched here.
                showForceLogoutDialog();
                onUserFailed();
            }
        }
    };

    public UserStateListener(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void register() {
        register(false);
    }

    /**
     * With deliverNow the current state is handed over at once: onLogin/onLoggedIn... when a user
     * is logged in, onLogout/onLoggedOut... when none is.
     */
    public void register(boolean deliverNow) {
        if (!registered) {
            // The baseline is taken again after every unregister, so a user change while
            // unregistered produces no change callbacks on return.
            lastUserId = CloudUserHelper.getUserId();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_cloud_user_changed");
            filter.addAction("action_cloud_user_sync_done");
            filter.addAction("action_cloud_user_expired");
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            registered = true;
        }
        if (deliverNow) {
            // Passes null as the previous id, so a login delivered at once calls onLoggedIn(null).
            dispatchLoginState(null, CloudUserHelper.getUserId());
        }
    }

    public void unregister() {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void start() {
        register();
    }

    public void stop() {
        unregister();
    }

    public void attach() {
        register();
    }

    public void detach() {
        unregister();
    }

    public void resume() {
        register();
    }

    public void pause() {
        unregister();
    }

    private void dispatchUserChanged() {
        String oldId = lastUserId;
        String newId = CloudUserHelper.getUserId();
        // TextUtils.equals treats two nulls as equal, so a change broadcast while already logged
        // out calls nothing.
        if (TextUtils.equals(oldId, newId)) {
            return;
        }
        // Updated before the callbacks, so a callback that triggers another change broadcast is
        // compared against the new id.
        lastUserId = newId;
        onUserChanged();
        onUserChanged(newId);
        onUserIdChanged(newId);
        onSessionChanged(newId);
        onUserInfo(newId);
        onColorChanged(newId);
        onUserInfoChanged();
        // Login or logout hooks run after all the change hooks; for example, a switch from u1 to
        // u2 calls onLoggedIn(u1) and never the logout hooks.
        dispatchLoginState(oldId, newId);
    }

    private void dispatchLoginState(String oldId, String newId) {
        // Any non-null id counts as logged in.
        if (newId != null) {
            onLogin();
            onLogin(newId);
            onLoggedIn();
            onLoggedIn(oldId);
            onSignIn();
            onUserLogin();
            onUserReady();
        } else {
            onLogout();
            onLoggedOut();
            onSignOut();
            onUserCleared();
            onUserLogout(oldId);
        }
    }

    private void dispatchSynced() {
        // The sync hooks run in this fixed order on every sync broadcast, with no check of the
        // user.
        onSyncFinished();
        onDataSynced();
        onSync();
        onDataReload();
        onReload();
    }

    /**
     * The hooks below do nothing by default, so an override never needs to call super.
     */
    protected void onUserChanged() {
    }

    protected void onUserChanged(String userId) {
    }

    protected void onUserIdChanged(String userId) {
    }

    protected void onSessionChanged(String userId) {
    }

    protected void onUserInfo(String userId) {
    }

    protected void onColorChanged(String userId) {
    }

    protected void onUserInfoChanged() {
    }

    protected void onLogin() {
    }

    protected void onLogin(String userId) {
    }

    protected void onLoggedIn() {
    }

    protected void onLoggedIn(String previousUserId) {
    }

    protected void onSignIn() {
    }

    protected void onUserLogin() {
    }

    protected void onUserReady() {
    }

    protected void onLogout() {
    }

    protected void onLoggedOut() {
    }

    protected void onSignOut() {
    }

    protected void onUserCleared() {
    }

    protected void onUserLogout(String previousUserId) {
    }

    protected void onSyncFinished() {
    }

    protected void onDataSynced() {
    }

    protected void onSync() {
    }

    protected void onDataReload() {
    }

    protected void onReload() {
    }

    protected void showForceLogoutDialog() {
    }

    protected void onUserFailed() {
    }
}
