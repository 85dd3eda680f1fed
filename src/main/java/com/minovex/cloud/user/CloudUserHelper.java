/*
 * Keeps the locally signed-in cloud user in Prefs (id, last sync time, name and avatar) and
 * announces user events as local broadcasts through LocalBroadcastManager on the App instance.
 * updateUser is the only method here that writes the id, name and avatar, and handleUserExpired
 * signs out by calling it. The remote expiry checks are handed to UserExpireChecker. A null user
 * id means no user is signed in, and several methods check it before they act.
 */
package com.minovex.cloud.user;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.library.base.Prefs;
import com.minovex.restful.bean.UserInfo;

// 当前本地数据登录的User
public class CloudUserHelper {

    /**
     * 获取 当前本地登录的 User Id
     */
    @Nullable
    public static String getUserId() {
        // Null when no user is stored; signing out through updateUser with a null info writes null
        // back here.
        return Prefs.getString("cloud_user_id", null);
    }

    /**
     * 获取本地数据最后一次同步的时间
     */
    public static long getLastSyncTime() {
        // 0 when nothing has been stored, and again after handleUserExpired signs the user out.
        return Prefs.getLong("cloud_user_last_sync", 0L);
    }

    /**
     * 当前登录的云端User的头像
     */
    @Nullable
    public static String getUserAvatar() {
        return Prefs.getString("cloud_user_info_avatar");
    }

    /**
     * 当前登录的云端User的名字
     */
    @Nullable
    public static String getUserName() {
        return Prefs.getString("cloud_user_info_name");
    }


    //游客的uuid
    public static String getGuestUserId() {
        return Prefs.getString("guest_user_id");
    }


    /**
     * Returns without writing or broadcasting when the new id equals the stored one, and
     * TextUtils.equals treats two nulls as equal. A repeat call for the same user therefore leaves
     * the last sync time unchanged; updateLastSyncTime is the way to change it.
     */
    public static void updateUser(long lastSyncTime, @Nullable UserInfo info) {
        String preId = CloudUserHelper.getUserId();
        String newId = info == null ? null : info.getId();

        if (TextUtils.equals(preId, newId)) {
            return;
        }

        Prefs.putString("cloud_user_id", newId);
        Prefs.putLong("cloud_user_last_sync", lastSyncTime);

        // On sign-out the name and avatar are nulled, so the getters stop returning the previous
        // user's values.
        if (info != null) {
            Prefs.putString("cloud_user_info_name", info.getName());
            Prefs.putString("cloud_user_info_avatar", info.getAvatar());
        } else {
            Prefs.putString("cloud_user_info_name", null);
            Prefs.putString("cloud_user_info_avatar", null);
        }

        Logger.info("ColorUserManager", "broadcast <UserChanged>");
        Intent intent = new Intent("action_cloud_user_changed");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(App.getInstance());
        localBroadcastManager.sendBroadcast(intent);

    }

    /**
     * The time is stored only while a user is signed in, so a sync that finishes after sign-out
     * leaves no time behind.
     */
    public static void updateLastSyncTime(long lastSyncTime) {
        if (CloudUserHelper.getUserId() != null) {
            Prefs.putLong("cloud_user_last_sync", lastSyncTime);
        }
    }

    public static void broadcastSyncDone() {
        Logger.info("ColorUserManager", "broadcast <DataSyncDone>");
        Intent intent = new Intent("action_cloud_user_sync_done");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(App.getInstance());
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void broadcastDataDeleted() {
        Logger.info("ColorUserManager", "broadcast <DataDelete>");
        Intent intent = new Intent("action_cloud_user_deleted");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(App.getInstance());
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void broadcastDataUploaded() {
        Logger.info("ColorUserManager", "broadcast <DataUploaded>");
        Intent intent = new Intent("action_cloud_user_uploaded");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(App.getInstance());
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void broadcastBlackListChanged() {
        Logger.info("ColorUserManager", "broadcast <blackListChange>");
        Intent intent = new Intent("action_user_black_change");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(App.getInstance());
        localBroadcastManager.sendBroadcast(intent);
    }

    // 当前User 已过期 广播通知各处 清理.
    public static void handleUserExpired() {
        Logger.info("ColorUserManager", "handleUserExpired");
        if (CloudUserHelper.getUserId() != null) {
            Logger.info("ColorUserManager", "broadcast <UserExpired>");
            // The expired broadcast goes out before the user is cleared, so receivers can still
            // read the old id; updateUser then also sends action_cloud_user_changed.
            Intent intent2 = new Intent("action_cloud_user_expired");
            LocalBroadcastManager localBroadcastManager2 = LocalBroadcastManager.getInstance(App.getInstance());
            localBroadcastManager2.sendBroadcast(intent2);

            // 退出当前 user 登录
            CloudUserHelper.updateUser(0, null);
        } else {
            Logger.warn("ColorUserManager", "none user login");
        }
    }

    // 异步检查, 当前user是否过期
    public static void checkExpiredRemotely() {
        if (getUserId() == null) {
            // 没有 云端数据, 不需要检查.
            return;
        }
        UserExpireChecker.check();
    }


    /**
     * 刷新 用户登录 的分析追踪
     */
    public static void refreshAnalyzeState() {
        // With no user, logged-out is reported at once. Otherwise the server is asked: success and
        // failure, including network errors, both report logged in, and only a 401 reports logged
        // out.
        if (getUserId() == null) {
            PbnAnalyze.UserStatusTracker.reportLogInState(false);
        } else {
            Runnable onSuccess = CloudUserHelper::enableAnalyze;
            Runnable onFail = CloudUserHelper::enableAnalyze;
            Runnable onExpired = CloudUserHelper::disableAnalyze;
            UserExpireChecker.checkForResult(onSuccess, onFail, onExpired);
        }
    }

    private static void enableAnalyze() {
        PbnAnalyze.UserStatusTracker.reportLogInState(true);
    }

    private static void disableAnalyze() {
        PbnAnalyze.UserStatusTracker.reportLogInState(false);
    }

}
