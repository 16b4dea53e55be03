/*
 * Resolves a file under the app's cache directory, creating the subdirectory first; the file
 * itself is not created.
 */
package com.jaltevel.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录下的文件
 */
public class FileUtil {

    /**
     * 缓存目录下 dirPath 子目录（不存在则创建）中名为 fileName 的文件
     */
    public static File getFile(Context context, String dirPath, String fileName) {
        File dir = new File(context.getCacheDir(), dirPath);
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
