package com.alibaba.alibcprotocol.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name; 0 when there is none.
 */
public class ResourceUtils {

    public static int getRLayout(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        // Looks the name up at run time in the app's own package. Resources.getIdentifier gives 0
        // when it is missing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
