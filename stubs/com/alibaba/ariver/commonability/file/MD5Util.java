// Stand-in for the mini-program kernel's MD5Util (com.alibaba.ariver.commonability.file): uppercase hex MD5, as
// com.alibaba.triver.utils.CommonUtils.MD5 does.
package com.alibaba.ariver.commonability.file;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMD5String(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
