/*
 * Maps digits to the characters of a key string and back; decode and encode undo each other only
 * when the key's first ten characters are all different.
 */
package com.app.lorrera.utils;

import android.text.TextUtils;

/**
 * Phone numbers travel with digits substituted: character i of password_stream stands for digit
 * i. Characters outside the mapping, and any text with an empty password_stream, pass unchanged.
 */
public class CharSubstitutionUtils {

    public static String decode(String text, String passwordStream) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(passwordStream)) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // indexOf finds the first match, so key characters past position 9 are left as they
            // are; with the key "abcdefghij", "bd" decodes to "13".
            int digit = passwordStream.indexOf(c);
            sb.append(digit >= 0 && digit <= 9 ? (char) ('0' + digit) : c);
        }
        return sb.toString();
    }

    public static String encode(String text, String passwordStream) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(passwordStream)) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            int digit = c - '0';
            // A digit beyond the key's length stays a digit, for example 7 with a five-character
            // key.
            sb.append(digit >= 0 && digit <= 9 && digit < passwordStream.length() ? passwordStream.charAt(digit) : c);
        }
        return sb.toString();
    }
}
