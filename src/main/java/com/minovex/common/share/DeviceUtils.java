/*
 * Answers two device questions through the Android framework: whether a package is installed,
 * asked via PackageManager, and whether the screen size class counts as a tablet.
 */
package com.minovex.common.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

/**
 * 手机相关工具
 */
public class DeviceUtils {

    /**
     * 是否安装了指定包名的apk
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否安装的boolean
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // An empty or null name returns false without querying PackageManager, and an unknown
        // package raises NameNotFoundException, which is also reported as false.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (!TextUtils.isEmpty(info.packageName) && info.packageName.equals(packageName)) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTablet(Context context) {
        // Only the size bits of screenLayout are kept, so large and xlarge screens count as
        // tablets while small and normal ones do not.
        int sizeMask = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (sizeMask >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        return false;
    }
}
