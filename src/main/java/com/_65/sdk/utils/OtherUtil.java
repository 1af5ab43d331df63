package com._65.sdk.utils;

public class OtherUtil {

    /**
     * True when the text holds a Chinese character; false for null.
     */
    public static boolean isChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Checks one char at a time. Han characters outside the Basic Multilingual Plane are
            // stored as surrogate pairs and do not match. An empty string returns false.
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }
}
