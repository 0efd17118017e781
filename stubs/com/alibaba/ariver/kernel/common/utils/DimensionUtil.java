// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: screen dimensions.
package com.alibaba.ariver.kernel.common.utils;

import android.content.Context;

public final class DimensionUtil {
    private DimensionUtil() {
    }

    public static int getScreenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }
}
