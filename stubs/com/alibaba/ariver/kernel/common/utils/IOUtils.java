// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: stream helpers.
package com.alibaba.ariver.kernel.common.utils;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class IOUtils {
    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
                // quietly
            }
        }
    }

    public static byte[] getBuf(int size) {
        return new byte[size];
    }

    public static void returnBuf(byte[] buf) {
        // buffers are not pooled
    }

    /** The whole stream as bytes, then closed; null on an error. */
    public static byte[] readToByte(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            RVLogger.w("AriverKernel:IOUtils", "read failed", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** The whole stream as UTF-8 text, then closed; null on an error. */
    public static String read(InputStream in) {
        byte[] bytes = readToByte(in);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The asset's text; null when it can't be read. */
    public static String readAsset(Resources resources, String name) {
        if (resources == null || name == null) {
            return null;
        }
        try {
            return read(resources.getAssets().open(name));
        } catch (IOException e) {
            RVLogger.w("AriverKernel:IOUtils", "no asset " + name);
            return null;
        }
    }
}
