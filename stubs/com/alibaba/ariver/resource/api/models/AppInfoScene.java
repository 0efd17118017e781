// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the scene an app runs in, read from the start param "nbsn".
package com.alibaba.ariver.resource.api.models;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

public enum AppInfoScene {
    ONLINE, TRIAL, REVIEW, DEBUG;

    /** The scene named by the "nbsn" start param (DEBUG, TRIAL, REVIEW, ONLINE); ONLINE otherwise. */
    public static AppInfoScene extractScene(Bundle startParams) {
        String name = startParams != null ? startParams.getString("nbsn") : null;
        if (!TextUtils.isEmpty(name)) {
            try {
                return valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return ONLINE;
    }
}
