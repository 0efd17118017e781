// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: reads a package (tar archive or directory) into resources keyed by URL.
package com.alibaba.ariver.resource.parser;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.resource.api.content.OfflineResource;
import com.alibaba.ariver.resource.parser.a.f;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class PackageParseUtils {
    private PackageParseUtils() {
    }

    /** The URL of a package entry: the context's online host joined with the entry name. */
    public static String resourceUrl(ParseContext context, String entryName) {
        String name = entryName;
        while (name.startsWith("./") || name.startsWith("/")) {
            name = name.startsWith("./") ? name.substring(2) : name.substring(1);
        }
        String host = context != null ? context.onlineHost : null;
        if (host == null || host.isEmpty()) {
            return name;
        }
        return host.endsWith("/") ? host + name : host + "/" + name;
    }

    /** Every file entry of the tar stream, as an OfflineResource under its URL. */
    public static void readTarStreamIntoMemory(Map<String, Resource> out, f tarIn, ParseContext context) throws IOException {
        f.Entry entry;
        byte[] buffer = new byte[8192];
        while ((entry = tarIn.getNextEntry()) != null) {
            if (entry.directory || entry.name.isEmpty()) {
                continue;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) Math.max(0, Math.min(entry.size, Integer.MAX_VALUE)));
            int n;
            while ((n = tarIn.read(buffer, 0, buffer.length)) > 0) {
                bytes.write(buffer, 0, n);
            }
            String url = resourceUrl(context, entry.name);
            out.put(url, new OfflineResource(url, bytes.toByteArray()));
        }
    }

    /** Reads the tar file at tarPath. */
    public static void fastReadTarIntoMemory(Map<String, Resource> out, String tarPath, ParseContext context) throws IOException {
        f tarIn = new f(new BufferedInputStream(new FileInputStream(tarPath)));
        try {
            readTarStreamIntoMemory(out, tarIn, context);
        } finally {
            tarIn.close();
        }
    }

    /** Every file under dir (not descending into tar files), under its path relative to dir. */
    public static void readDirectoryIntoMemory(Map<String, Resource> out, File dir, ParseContext context) throws IOException {
        readDirectory(out, dir, "", context);
    }

    private static void readDirectory(Map<String, Resource> out, File dir, String prefix, ParseContext context) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                readDirectory(out, file, name + "/", context);
            } else {
                String url = resourceUrl(context, name);
                out.put(url, new OfflineResource(url, readAll(file)));
            }
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
