package com.taobao.windmill.rt.file;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.windmill.global.GlobalContextHolder;

import java.io.File;

/**
 * The files a mini-app sees, by paths relative to the app's files folder (of the global context).
 */
public class WMLFileManager {

    /**
     * Created eagerly when the class loads, with one instance for the process.
     */
    private static final WMLFileManager INSTANCE = new WMLFileManager();

    public static WMLFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * The path under the files folder; "" for a path outside it or while no global context is set.
     */
    public String getRelativePath(String absolutePath) {
        Context context = GlobalContextHolder.getContext();
        if (context == null || TextUtils.isEmpty(absolutePath)) {
            return "";
        }
        // The trailing separator stops a sibling folder like files2/x from matching. It also makes
        // the folder itself give "". With root /d/files/, /d/files/a/b.txt gives a/b.txt.
        String root = context.getFilesDir().getAbsolutePath() + File.separator;
        return absolutePath.startsWith(root) ? absolutePath.substring(root.length()) : "";
    }
}
