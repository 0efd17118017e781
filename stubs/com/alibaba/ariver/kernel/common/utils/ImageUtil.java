// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: image URL helpers.
package com.alibaba.ariver.kernel.common.utils;

public final class ImageUtil {
    private ImageUtil() {
    }

    /** True for a "data:image/...;base64," URL. */
    public static boolean isBase64Url(String url) {
        return url != null && url.startsWith("data:image") && url.contains(";base64,");
    }
}
