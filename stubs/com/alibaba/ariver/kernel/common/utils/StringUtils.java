// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: string helpers.
package com.alibaba.ariver.kernel.common.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** "[a, b, c]"; "null" for a null array. */
    public static String array2String(Object[] array) {
        return java.util.Arrays.toString(array);
    }
}
