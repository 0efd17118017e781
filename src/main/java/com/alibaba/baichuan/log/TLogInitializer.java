/*
 * Keeps the process-wide log setup in one shared instance. A builder's init derives the log folder
 * and the file name prefix, then marks the state ready with 2. Readers such as the log file search
 * get the folder through getInstance, so they see null until init has run.
 */
package com.alibaba.baichuan.log;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * Holds the log setup: the folder and name prefix of the log files, and the init state (2 = ready).
 */
public class TLogInitializer {

    private static final TLogInitializer INSTANCE = new TLogInitializer();

    /**
     * Volatile so that a state set by init on one thread is seen by readers on other threads. It
     * stays 0 if init never runs or gets a null context.
     */
    private volatile int initState = 0;
    private String fileDir;
    private String namePrefix;
    private String rsaPublishKey;

    public static TLogInitializer getInstance() {
        return INSTANCE;
    }

    public int getInitState() {
        return initState;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getNameprefix() {
        return namePrefix;
    }

    public void changeRsaPublishKey(String key) {
        rsaPublishKey = key;
    }

    public Builder builder(Context context, LogLevel level, String group, String packageName, String appKey, String appVersion) {
        return new Builder(context, group, packageName);
    }

    /**
     * An inner class, so init writes the fields of the instance that made the builder.
     */
    public class Builder {
        private final Context context;
        private final String group;
        private final String packageName;

        Builder(Context context, String group, String packageName) {
            this.context = context;
            this.group = group;
            this.packageName = packageName;
        }

        public Builder setApplication(Application application) {
            return this;
        }

        public Builder setSecurityKey(String securityKey) {
            return this;
        }

        public Builder setUtdid(String utdid) {
            return this;
        }

        public void init() {
            if (context == null) {
                return;
            }
            fileDir = new File(context.getFilesDir(), "tlog_" + group).getAbsolutePath();
            // For package com.example.app and group trade, the folder is tlog_trade inside the
            // app's files dir and the prefix is com.example.app_trade.
            namePrefix = packageName + "_" + group;
            // Set last, so a reader that sees state 2 also finds the folder and prefix filled in.
            initState = 2;
        }
    }
}
