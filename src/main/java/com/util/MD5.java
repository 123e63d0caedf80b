package com.util;

import java.security.MessageDigest;

/**
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
public class MD5 {

    /**
     * @return 字符串(UTF-8)的 MD5，32 位小写十六进制
     */
    public static String getStringMD5String(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension, so byte -1 prints as "ff" and not a
                // longer negative value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked failures are rethrown unchecked, so callers get no null result.
            throw new IllegalStateException(e);
        }
    }
}
