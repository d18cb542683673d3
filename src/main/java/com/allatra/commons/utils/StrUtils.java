/*
 * String helpers for quoting, removing or repeating characters, hex encoding, capitalizing words,
 * trimming a chosen character, and an MD5 hash of a URL with its Timestamp and Auth parameters
 * removed. Every method is static and shares no state.
 */
package com.allatra.commons.utils;

import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class StrUtils {
    /**
     * They name the query parameters that getHash strips, though getHash writes them as literals
     * in its patterns.
     */
    public static final String AUTH = "Auth";
    public static final String TIMESTAMP = "Timestamp";

    public static String addQuotes(String toWrap) {
        return "\"" + toWrap + "\"";
    }

    /**
     * position is 1-based: removeAt("abc", 2) gives "ac". Null or empty input gives "". A position
     * below 1, or one past the length, returns the input unchanged.
     */
    public static String removeAt(String string, int position) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        if (position < 1 || position > string.length()) {
            return string;
        }

        return string.substring(0, position - 1) + string.substring(position);
    }

    /**
     * remove last character
     */
    public static String removeLast(String source) {
        // "abc" gives "ab"; null and "" both give "".
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        return source.substring(0, source.length() - 1);
    }

    /**
     * (3, "?") gives "???"; a count of zero or below gives "".
     */
    public static String createPlaceholder(int count, String placeholder) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            result.append(placeholder);
        }
        return result.toString();
    }

    public static String encodeHex(byte[] data) {
        char[] toDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        int l = data.length;

        char[] out = new char[l << 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // The mask is applied after the byte widens to int, which drops sign extension, so
            // byte -17 (0xEF) gives 'e' then 'f'.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }

        return String.valueOf(out);

    }

    public static String capitalizeEveryWord(String input) {
        // The whole string is lowercased first, so "hELLO wORLD" becomes "Hello World"; only
        // spaces separate words.
        input = input.toLowerCase();
        StringBuilder sb = new StringBuilder();

        String[] words = input.split(" ");
        for (String w : words) {
            sb.append(StringUtils.capitalize(w));
            sb.append(" ");
        }

        return sb.toString().trim();
    }

    /**
     * remove timestamp and auth to calculate hash
     */
    public static String getHash(String url) {
        // Only the first match of each pattern is removed, together with its leading ? or &:
        // "h/p?Timestamp=5&Auth=x1&id=2" becomes "h/p&Auth=x1&id=2" and then "h/p&id=2".
        url = url.replaceFirst("[&?]Timestamp=\\d+", "");
        url = url.replaceFirst("[&?]Auth=\\w+", "");

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(url.getBytes(StandardCharsets.UTF_8));
            // The digest is read as a positive BigInteger and zero-padded to 32 lowercase hex
            // digits.
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Strips leading, then trailing runs of the character: ("//a/b//", '/') gives "a/b". The
     * second loop stops at start, so a string made only of that character gives "", and the same
     * instance is returned when nothing is removed.
     */
    public static String trimChar(String str, char trimmed) {
        int length = str.length();

        int start = 0;
        int end = length;

        while (start < length) {
            if (str.charAt(start) == trimmed) {
                start++;
            } else {
                break;
            }
        }

        while (end > start) {
            if (str.charAt(end - 1) == trimmed) {
                end--;
            } else {
                break;
            }
        }

        return start > 0 || end < str.length() ? str.substring(start, end) : str;
    }
}
