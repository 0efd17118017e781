// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: systrace sections.
package com.alibaba.ariver.kernel.common.utils;

import android.os.Trace;

public final class RVTraceUtils {
    private RVTraceUtils() {
    }

    public static void traceBeginSection(String name) {
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }

    public static void traceEndSection(String name) {
        Trace.endSection();
    }
}
