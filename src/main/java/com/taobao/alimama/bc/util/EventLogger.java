/*
 * Writes one info-level line under tag BCAdSdk with the step, thread name, fixed version and
 * comma-joined arguments.
 */
package com.taobao.alimama.bc.util;

import android.text.TextUtils;

public final class EventLogger {
    public static void logStep(String step, String... optionals) {
        Logger.logInfo("BCAdSdk", String.format("[step=%s,th=%s,ver=%s] args: %s", step, Thread.currentThread().getName(), "1.0.0", TextUtils.join(",", optionals)));
    }
}
