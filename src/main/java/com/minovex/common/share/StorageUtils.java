/*
 * Reports free storage space and resolves app directories, preferring external storage when it is
 * mounted and falling back to internal storage. The two path getters cache their first non-null
 * answer in static fields for the life of the process, and the getOrCreate helpers build their
 * directories on those paths.
 */
package com.minovex.common.share;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.minovex.App;

import java.io.File;

/**
 * 存储工具类
 */
public class StorageUtils {

    /**
     * 获取内存剩余空间
     */
    public static long getAvailableStorage() {
        // Uses the external files directory when mounted and the internal one otherwise; a
        // RuntimeException from the lookup or StatFs leaves the result at 0.
        com.debug.log.Logger.verbose("StorageUtils", "getAvailableStorage");
        long size = 0;
        if (isSdCardWritable()) {
            com.debug.log.Logger.verbose("StorageUtils", "isSdCardWriteAble=true");
            try {
                size = getAvailableBytes(App.getInstance().getExternalFilesDir(""));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            com.debug.log.Logger.verbose("StorageUtils", "isSdCardWriteAble=false");
            try {
                size = getAvailableBytes(App.getInstance().getFilesDir());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static long getAvailableBytes(File path) {
        // A null or missing path reports 0 rather than throwing.
        if (path != null && path.exists()) {
            StatFs statFs = new StatFs(path.getAbsolutePath());
            // From API 18 the long getters give free blocks times block size; older releases
            // return block size times total block count.
            if (Build.VERSION.SDK_INT >= 18) {
                return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            }
            return statFs.getBlockSize() * statFs.getBlockCount();
        }
        return 0L;
    }


    public static boolean isSdCardWritable() {
        boolean result = false;
        try {
            String sdStatus = Environment.getExternalStorageState();
            // Only MEDIA_MOUNTED counts, so a read-only mount or any exception from the query
            // reports false.
            if (Environment.MEDIA_MOUNTED.equals(sdStatus))
                result = true;
        } catch (Exception e) {
            com.debug.log.Logger.verbose("StorageUtils", "isSdCardWriteAble exception reason=" + e.getMessage());
        }
        return result;
    }

    public static File getOrCreateFilesDir(Context context, String directoryName) {
        File directory = new File(getFilesDirPath(context), directoryName);
        // The File is returned whether or not mkdirs succeeds, so callers that need it present
        // must check exists().
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public static File getOrCreateObbDir(Context context, String directoryName) {
        File directory = new File(getObbDirPath(context), directoryName);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    private static String obbPathCache;
    private static String filesPathCache;

    public static String getObbDirPath(Context context) {
        // A null result is stored but not treated as cached, so the lookup is retried on the next
        // call, for example once external storage has been mounted.
        if (obbPathCache != null) {
            return obbPathCache;
        }
        String obbDirPath = null;
        // The OBB path is resolved only when external storage is mounted; otherwise the result
        // stays null.
        if (isSdCardWritable()) {
            try {
                obbDirPath = context.getObbDir().getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        obbPathCache = obbDirPath;
        return obbDirPath;
    }

    public static String getFilesDirPath(Context context) {
        if (filesPathCache != null) {
            return filesPathCache;
        }
        String filesDirPath = null;
        if (isSdCardWritable()) {
            try {
                filesDirPath = context.getExternalFilesDir("").getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Falls back to the internal files directory when external storage is unmounted or its
        // lookup failed.
        if (filesDirPath == null && context != null && context.getFilesDir() != null) {
            filesDirPath= context.getFilesDir().getPath();
        }
        filesPathCache = filesDirPath;
        return filesDirPath;
    }

}
