package com.alipay.sdk.security;

import android.util.Base64;

/**
 * Decodes the Base64 strings CipherHelper keeps its class name and IV in (24 characters give the
 * 16-byte IV).
 */
public final class AppStarter {
    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
