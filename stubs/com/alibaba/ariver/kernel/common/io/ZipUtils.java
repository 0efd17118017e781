// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: unpacks a zip stream into a directory.
package com.alibaba.ariver.kernel.common.io;

import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Unpacks every entry under {@code outPath} and closes the stream; an entry that would land
     * outside it is refused. False on any error.
     */
    public static boolean unZip(InputStream in, String outPath) {
        if (in == null || outPath == null) {
            return false;
        }
        ZipInputStream zip = new ZipInputStream(in);
        try {
            File root = new File(outPath);
            if (!root.exists() && !root.mkdirs()) {
                return false;
            }
            String rootPath = root.getCanonicalPath() + File.separator;
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    RVLogger.e("AriverKernel:ZipUtils", "refused zip entry " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = zip.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    IOUtils.closeQuietly(out);
                }
            }
            return true;
        } catch (IOException e) {
            RVLogger.e("AriverKernel:ZipUtils", "unZip failed", e);
            return false;
        } finally {
            IOUtils.closeQuietly(zip);
        }
    }
}
