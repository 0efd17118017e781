/*
 * Returns the lowercase hex SHA-1 of a string's UTF-8 bytes, or null for blank input or any
 * failure.
 */
package com.alipay.sdk.security;

import com.alipay.sdk.util.CommonUtils;

import java.security.MessageDigest;

public final class Sha1Util {
    public static String sha1Hex(String content) {
        try {
            // Blank input gives null, not the digest of an empty string.
            if (CommonUtils.isBlank(content)) {
                return null;
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(content.getBytes("UTF-8"));
            byte[] digestBytes = digest.digest();

            StringBuilder hexBuilder = new StringBuilder();
            for (int i = 0; i < digestBytes.length; i++) {
                // %02x keeps leading zeros, so the 20-byte digest always becomes 40 characters.
                hexBuilder.append(String.format("%02x", digestBytes[i]));
            }
            return hexBuilder.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
