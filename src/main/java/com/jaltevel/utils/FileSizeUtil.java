/*
 * Formats byte counts as short readable size strings using 1024-based units.
 */
package com.jaltevel.utils;

import java.text.DecimalFormat;

public class FileSizeUtil {
    private static String byteUnit = "B";
    private static String kbUnit = "KB";
    private static String mbUnit = "MB";
    private static String gbUnit = "G";

    public static String formatSize(long size) {
        if (size < 1024) {
            return String.valueOf(size) + byteUnit;
        }
        long kb = size / 1024;
        if (kb < 1024) {
            return String.valueOf(kb) + kbUnit;
        }
        // megabytes scaled by 100 to keep two decimals
        long hundredths = kb * 100 / 1024;
        // Integer arithmetic truncates: 1100 KB gives 110000 / 1024 = 107 hundredths, and the
        // inserted zero renders it as 1.07MB rather than 1.7MB. There is no larger unit here, so a
        // gigabyte or more stays in MB.
        return new StringBuilder().append(String.valueOf(hundredths / 100)).append(".").append(hundredths % 100 < 10 ? "0" : "").append(String.valueOf(hundredths % 100)).append(mbUnit).toString();
    }

    public static String formatToMb(long size) {
        return new DecimalFormat("0.00").format((size + 0.0d) / 1048576.0d);
    }

    public static String formatToKb(long size) {
        return new DecimalFormat("0.00").format((size + 0.0d) / 1024.0d);
    }

    public static String formatSizeAuto(long size) {
        // #0.00 always shows two decimals: 1536 bytes gives 1.50KB.
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return df.format((double) size) + byteUnit;
        }
        if (size < 1048576) {
            return df.format(size / 1024.0d) + kbUnit;
        }
        if (size < 1073741824) {
            return df.format(size / 1048576.0d) + mbUnit;
        }
        return df.format(size / 1.073741824E9d) + gbUnit;
    }
}
