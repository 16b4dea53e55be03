/*
 * Limits passwords to ASCII letters and digits: an InputFilter for typing and a full-match check.
 */
package com.jaltevel.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 密码输入：只允许字母和数字
 */
public class InputUtils {

    private static final String PASSWORD = "[0-9A-Za-z]*";

    public static InputFilter inputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                // Returning null keeps the input as typed; otherwise the other characters are
                // removed, so pasting ab-1 inserts ab1.
                return text.matches(PASSWORD) ? null : text.replaceAll("[^0-9A-Za-z]", "");
            }
        };
    }

    public static boolean isValid(String password) {
        // An empty string passes, because the pattern allows zero characters.
        return password.matches(PASSWORD);
    }
}
