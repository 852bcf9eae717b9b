/*
 * Computes the MD5 of a string's UTF-8 bytes as lowercase hex, 32 characters long.
 */
package com.galvivex.game.util;

import java.security.MessageDigest;

public class Security {

    /**
     * 小写十六进制 MD5（UTF-8 字节）
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask stops negative bytes from sign-extending, so -1 prints as ff and
                // every byte gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // 所有 Java/Android 平台都带 MD5
            throw new IllegalStateException(e);
        }
    }
}
