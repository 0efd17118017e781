/*
 * Base64 helpers: decode uses the MIME decoder, which skips line breaks, and encode writes
 * standard Base64 without line breaks.
 */
package com.alibaba.baichuan.log.utils;

/**
 * Standard Base64 of the log package.
 */
public class Base64 {

    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }

    public static String encodeBytes(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
