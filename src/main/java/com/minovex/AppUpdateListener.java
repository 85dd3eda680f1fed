/*
 * Receives the version check results that App.onCreate starts and decides how this launch is
 * treated. The two-argument onVersionResolved takes one of three paths (a new install, an older
 * install with no stored version, or an upgrade from a stored version), and each path sets the
 * static updateRunning flag. It then resets the first-fill hint after an upgrade and records
 * whether this run is the first on 2.9.0 or later. The one-argument overload only clears
 * updateRunning.
 */
package com.minovex;

import com.debug.log.Logger;
import com.minovex.analyze.ActionAnalytics;
import com.minovex.analyze.ScrollAnalytics;
import com.minovex.business.color.draw.FirstFillHintStore;
import com.minovex.business.update.AppVersionClientImp;
import com.minovex.library.base.Prefs;
import com.ober.updater.Version;
import com.ober.updater.VersionCallback;

import java.io.File;

public class AppUpdateListener implements VersionCallback {

    /**
     * Public and static, so other code reads it directly. It is true after onUpdateStart or
     * onFreshInstall, and false after applyLegacyUpdate or the one-argument onVersionResolved.
     */
    public static boolean updateRunning;

    /**
     * Comes from UserDateManager.isFirstLaunch in App and is consulted only when no old version is
     * stored.
     */
    private final boolean isFirstLaunch;

    AppUpdateListener(boolean isFirstLaunch) {
        this.isFirstLaunch = isFirstLaunch;
    }

    @Override
    public void onVersionResolved(Version oldVersion, Version newVersion) {
        // A null oldVersion means no stored previous version. isFirstLaunch true (a new install)
        // goes to onFreshInstall; false (an install from before versions were stored) goes to
        // applyLegacyUpdate.
        if (oldVersion == null) {
            if (isFirstLaunch) {
                onFreshInstall(newVersion);
            } else {
                applyLegacyUpdate(newVersion);
            }
        } else {

            onUpdateStart(oldVersion, newVersion);
        }

        // "gp".equals("cn") is always false, so the package file deletion below does not run.
        if ("gp".equals("cn")) {
            //删除更新的安装包
            String lastDownloadedFilePath =
                    AppVersionClientImp.create().getLastDownloadedFilePath();
            if (lastDownloadedFilePath != null) {
                File file = new File(lastDownloadedFilePath);
                Logger.debug("delete update apk file", file, file.delete());
            }
        }
        // reset first fill hint
        if (oldVersion != null) {
            // Runs only when a previous version was stored, that is, on the upgrade path.
            FirstFillHintStore.close();
        }

        // Runs on all three paths, with oldVersion possibly null.
        recordFirstUpdate290(oldVersion, newVersion);
    }

    @Override
    public void onVersionResolved(Version newVersion) {
        updateRunning = false;
    }

    protected void onUpdateStart(Version oldVersion, Version newVersion) {

        updateRunning = true;
    }

    protected void onFreshInstall(Version newVersion) {

        updateRunning = true;
    }

    protected void applyLegacyUpdate(Version newVersion) {
        updateRunning = false;
        // Versions 1.16.0 and later, such as 2.11.2, mark the four first-time events as already
        // sent; ScrollAnalytics is marked sent for any version.
        if (newVersion.compareTo(new Version(1, 16, 0)) >= 0) {
            ActionAnalytics.firstOpenEvent.setSent(true);
            ActionAnalytics.firstColorEvent.setSent(true);
            ActionAnalytics.firstFinishEvent.setSent(true);
            ActionAnalytics.firstShareEvent.setSent(true);
        }
        ScrollAnalytics.setSent(true);
    }

    private void recordFirstUpdate290(Version oldVersion, Version newVersion) {

        Version mark290 = new Version(2, 9, 0);

        // A missing old version counts as below 2.9.0.
        boolean checkOldVersion = oldVersion == null || oldVersion.compareTo(mark290) < 0;

        // Old null or 2.8.0 with new 2.9.0 or later writes 1; old 2.9.1, or new 2.8.0, writes
        // nothing.
        if (checkOldVersion && newVersion.compareTo(mark290) >= 0) {
            // 是第一次超过2.9.0 ，记录一下
            // 记录为升级第一天
            Prefs.putInt("FIRST_UPDATE_290_RUN_DAY", 1);
        }
    }
}
