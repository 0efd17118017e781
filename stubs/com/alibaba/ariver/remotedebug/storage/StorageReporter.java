// Stand-in for the mini-program kernel's remote debugging (com.alibaba.ariver.remotedebug), not
// served: there is no debugging session, so the storage snapshot is only logged.
package com.alibaba.ariver.remotedebug.storage;

import android.util.Log;

import com.alibaba.ariver.app.api.Page;

import java.util.Map;

public class StorageReporter {

    public static void report(Page page, Map<String, ?> storage) {
        Log.d("StorageReporter", "storage of " + page + ": " + (storage == null ? 0 : storage.size()) + " entries");
    }
}
