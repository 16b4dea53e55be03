/*
 * Reads and writes simple values in one private preferences file named config, and stores whole
 * Serializable objects as separate private files in the app's files directory. Each setter opens
 * its own editor and commits at once. saveObject and loadObject address the same file by name, so
 * both calls must use the same name.
 */
package com.draleria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draleria.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 存储的使用 方法
 */
public class PrefsUtil {

    public static SharedPreferences getPrefs() {
        return App.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void clearPrefs() {
        SharedPreferences.Editor e = getPrefs().edit();
        e.clear();
        // commit writes synchronously on the calling thread, so the cleared state is on disk when
        // this returns.
        e.commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor e = getPrefs().edit();
        e.putString(key, value);
        e.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor e = getPrefs().edit();
        e.putInt(key, value);
        e.commit();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, not null.
        return getPrefs().getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);

    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor e = getPrefs().edit();
        e.putBoolean(key, value);
        e.commit();
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return getPrefs().getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);

    }

    /**
     * 保存对象
     */
    public static void saveObject(Serializable ser, String fileName) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name, so each save overwrites the
            // previous object.
            fos = App.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取保存的对象
     */
    public static Object loadObject(String fileName) {
        Object obj = null;
        try {
            // 与 saveObject 写入的位置一致：应用私有文件目录
            File file = App.getAppContext().getFileStreamPath(fileName);
            // Checking first lets a missing file return null without an exception; any read or
            // class failure also ends in null, so callers must check the result before casting it.
            if (file.exists()) {
                FileInputStream fis = App.getAppContext().openFileInput(fileName);
                ObjectInputStream ois = new ObjectInputStream(fis);
                obj = ois.readObject();
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

}
