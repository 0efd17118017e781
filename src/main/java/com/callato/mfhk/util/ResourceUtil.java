/*
 * Looks up colors and strings by resource id through the application context, so callers need no
 * Context of their own.
 */
package com.callato.mfhk.util;

import androidx.core.content.ContextCompat;

public final class ResourceUtil {

    public static int getColor(int id) {
        return ContextCompat.getColor(ContextUtil.getAppContext(), id);
    }

    public static String getString(int id) {
        return ContextUtil.getAppContext().getString(id);
    }

}
