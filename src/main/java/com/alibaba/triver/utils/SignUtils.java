package com.alibaba.triver.utils;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.proxy.ISecurityProxy;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Signs request and package contents: the lines are joined with "\n", digested with SHA-256 and
 * the hex digest is encrypted by the security module (ISecurityProxy, a static AES-128 key). No
 * signature (null) when the security module cannot encrypt.
 */
public class SignUtils {

    private static final String TAG = "SignUtils";

    /**
     * The keys in ascending order, nulls left out.
     */
    public static List<String> sortKeys(Collection<String> keys) {
        // Null input gives an empty list; duplicates are kept.
        List<String> sorted = new ArrayList<>();
        if (keys != null) {
            for (String key : keys) {
                if (key != null) {
                    sorted.add(key);
                }
            }
        }
        // Natural String order, so the signed lines come out the same whatever order the keys
        // arrive in.
        Collections.sort(sorted);
        return sorted;
    }

    public static String sign(List<String> contents) {
        if (contents == null) {
            return null;
        }
        try {
            // Example: ["a", "b"] is signed as "a\nb". An empty list is still signed, as empty
            // content.
            String content = TextUtils.join("\n", contents);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(content.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // The masking gives 0–255, two lowercase hex digits each; 32 digest bytes make 64
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            // A missing security proxy throws here and also ends in null.
            return RVProxy.get(ISecurityProxy.class).encryptString(hex.toString());
        } catch (Throwable e) {
            RVLogger.e(TAG, "sign error", e);
            return null;
        }
    }
}
