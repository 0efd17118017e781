/*
 * Plain holder pairing a WML package's root directory with its storage type string; toString
 * prints the directory path, or a placeholder when no directory is set.
 */
package android.taobao.windvane.config;

import java.io.File;

/**
 * 用来存储wml包的数据
 */
public class WMLWrapData {
    File rootDir;           //WML包的根目录
    String storage;         //WML包的存储类型

    public File getRootDir() {
        return rootDir;
    }

    public String getStorage() {
        return storage;
    }

    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public String toString() {
        return "file:" + (rootDir != null ? rootDir.getPath() : "error file, ") + "storage: " + storage;
    }
}
