/*
 * String helpers with no shared state: null-tolerant blank and equality checks, a map lookup with
 * a default, a system-property lookup by reflection, a SHA-1 hex digest, and two gzip-then-Base64
 * encoders. Each method is static and stands alone. The digest, property and compression helpers
 * catch their own failures and return a fallback value instead of throwing.
 */
package com.alipay.sdk.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class CommonUtils {
    /**
     * Writes the full stack trace, causes included, into a string. th must not be null.
     */
    public static String stackTraceToString(Throwable th) {
        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Returns defaultValue when the map is null and also when the key is absent or mapped to null,
     * so a stored null never reaches the caller.
     */
    public static String getMapValue(Map<String, String> map, String key, String defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        String value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Null, empty and all-whitespace strings count as blank. For example "  \t" is blank and " a "
     * is not.
     */
    public static boolean isBlank(String string) {
        if (string != null) {
            int length = string.length();
            if (length == 0) {
                return true;
            }
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(string.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isEqual(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        }
        return s1.equals(s2);
    }

    /**
     * Reads the hidden android.os.SystemProperties.get(String, String) by reflection. A missing
     * class or method, or any invocation error, returns def.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> sysPropClass = Class.forName("android.os.SystemProperties");
            Class<?> paramTypes[] = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method getMethod = sysPropClass.getMethod("get", paramTypes);
            return (String) getMethod.invoke(null, key, def);
        } catch (Exception ex) {
            return def;
        }
    }

    public static boolean isNotBlank(String string) {
        return !isBlank(string);
    }

    // Rejects control bytes 0-31 and bytes from 127 on; negative bytes pass
    public static boolean isPrintableAscii(String paramString) {
        byte[] arrayOfByte = paramString.getBytes();
        for (byte c : arrayOfByte) {
            if (c >= 0 && c <= 31 || c >= 127) {
                return false;
            }
        }
        return true;
    }

    public static String nullToEmpty(String paramString) {
        if (paramString == null) {
            return "";
        }
        return paramString;
    }

    /**
     * Returns null for blank input or any failure, otherwise 40 lowercase hex characters, two per
     * digest byte. %02x prints a negative byte as its unsigned value, so the byte 0xAB becomes
     * "ab".
     */
    public static String sha1Hex(String content) {
        try {
            if (isBlank(content)) {
                return null;
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(content.getBytes("UTF-8"));
            byte[] digestBytes = digest.digest();

            StringBuilder hexBuilder = new StringBuilder();
            for (int i = 0; i < digestBytes.length; i++) {
                hexBuilder.append(String.format("%02x", digestBytes[i]));
            }
            return hexBuilder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The output is the Base64 of a 4-byte little-endian prefix holding content.length(), followed
     * by the gzip stream. For "ab" the prefix bytes are 02 00 00 00. A null content throws inside
     * the try and yields "".
     */
    public static String compressWithLengthPrefix(String content) {
        try {
            byte[] length = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(content.length()).array();

            ByteArrayOutputStream baos = new ByteArrayOutputStream(content.length());
            GZIPOutputStream gzipOut = new GZIPOutputStream(baos);

            gzipOut.write(content.getBytes("UTF-8"));
            // Closing the gzip stream writes its trailer before the buffer is read; reading
            // earlier would give a truncated stream.
            gzipOut.close();
            baos.close();

            byte[] result = new byte[baos.toByteArray().length + 4];
            System.arraycopy(length, 0, result, 0, 4);
            System.arraycopy(baos.toByteArray(), 0, result, 4, baos.toByteArray().length);

            // URL_SAFE on its own keeps Base64's line breaks, unlike the NO_WRAP that
            // compressBase64 uses.
            return Base64.encodeToString(result, Base64.URL_SAFE);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Blank input and any failure both return "". Otherwise the UTF-8 bytes are gzipped in
     * 1024-byte chunks and Base64-encoded on a single line.
     */
    public static String compressBase64(String content) {
        String result = "";
        if (isBlank(content)) {
            return "";
        }
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content.getBytes("utf-8"));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            byte[] bArr = new byte[1024];
            while (true) {
                int count = byteArrayInputStream.read(bArr, 0, 1024);
                if (count == -1) {
                    break;
                }
                gZIPOutputStream.write(bArr, 0, count);
            }
            gZIPOutputStream.flush();
            // close finishes the gzip stream, so the buffer holds the complete output before
            // toByteArray reads it.
            gZIPOutputStream.close();
            byte[] bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            byteArrayInputStream.close();
            return new String(Base64.encode(bytes, Base64.NO_WRAP));
        } catch (Exception e) {
            return result;
        }
    }
}
