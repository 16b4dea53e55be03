/*
 * Measures and clears the app's internal cache directory and, when external storage is mounted,
 * its external cache directory. getCacheSize sums file lengths recursively through getFileSize and
 * renders the total with formatSize, while clearCache removes both trees through deleteDir.
 * Failures are printed rather than thrown, so callers get an empty string or a partial total.
 */
package com.draleria.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtil {

    /** 获得缓存的大小 **/
    public static String getCacheSize(Context context) {
        String cacheSize = "";
        try {
            long fileSize = getFileSize(context.getCacheDir());

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                fileSize += getFileSize(context.getExternalCacheDir());
            }
            cacheSize = formatSize(fileSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /** 清理缓存 **/
    public static void clearCache(Context context) {
        deleteDir(context.getCacheDir());

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /** 递归删除目录 */
    private static boolean deleteDir(File dir) {
        // Deletes children depth first and then the directory itself, so clearCache removes the
        // cache directories themselves, not just their contents. The first child that cannot be
        // deleted stops the walk and returns false, leaving the remaining entries in place.
        boolean result = false;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                result = deleteDir(new File(dir, children[i]));
                if (!result)
                    return false;
            }
        }
        result = dir != null && dir.delete();
        return result;
    }

    /** 获得文件大小(字节单位) */
    public static long getFileSize(File dir) throws Exception {
        long size = 0;
        try {
            // A directory that cannot be listed yields null here; the exception that follows is
            // caught, and that directory adds nothing to the total.
            File flist[] = dir.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 at each step and stops at the first unit whose value stays at or above 1,
     * rounding half up to two places: 1536 bytes gives 1.5, printed as 1.50KB.
     */
    public static String formatSize(double size) {
        String suffixStr = "B";
        double sizeTemp = size;

        double tempKB = sizeTemp / 1024D;
        if (tempKB < 1) {
            // Below 1024 the raw double is printed without rounding, so 512 bytes reads 512.0B.
            return size + suffixStr;
        }
        sizeTemp = tempKB;

        double tempMB = sizeTemp / 1024D;
        if (tempMB < 1) {
            // KB
            return new BigDecimal(tempKB + "")
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        sizeTemp = tempMB;

        double tempGB = sizeTemp / 1024D;
        if (tempGB < 1) {
            // MB
            return new BigDecimal(tempMB + "")
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        sizeTemp = tempGB;

        double tempTB = sizeTemp / 1024D;
        if (tempTB < 1) {
            // GB
            return new BigDecimal(tempGB + "")
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        sizeTemp = tempTB;

        // TB
        return new BigDecimal(sizeTemp)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
    }

}
