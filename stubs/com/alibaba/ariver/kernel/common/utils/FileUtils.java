// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: file helpers.
package com.alibaba.ariver.kernel.common.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    /** Joins two path or URL parts with exactly one "/" between them. */
    public static String combinePath(String first, String second) {
        if (first == null || first.length() == 0) {
            return second;
        }
        if (second == null || second.length() == 0) {
            return first;
        }
        boolean endSlash = first.endsWith("/");
        boolean startSlash = second.startsWith("/");
        if (endSlash && startSlash) {
            return first + second.substring(1);
        }
        if (endSlash || startSlash) {
            return first + second;
        }
        return first + "/" + second;
    }

    /** Makes the file (and its parent directories) when absent; true when it exists afterwards. */
    public static boolean create(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            RVLogger.w("AriverKernel:FileUtils", "create " + path + " failed", e);
            return false;
        }
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /** Deletes the file, or the directory with its content. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** The file's UTF-8 text; null when it can't be read. */
    public static String read(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return IOUtils.read(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** The MIME type of the URL's extension; null when unknown. */
    public static String getMimeType(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type != null) {
            return type;
        }
        switch (ext) {
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "html":
            case "htm":
                return "text/html";
            case "json":
                return "application/json";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "svg":
                return "image/svg+xml";
            default:
                return null;
        }
    }
}
