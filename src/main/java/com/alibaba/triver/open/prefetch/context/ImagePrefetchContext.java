/*
 * Prefetch context listing image URLs; toString prints a null params as {} and a null list as []
 * instead of null.
 */
package com.alibaba.triver.open.prefetch.context;

import java.io.Serializable;
import java.util.List;

public class ImagePrefetchContext extends PrefetchContext implements Serializable {
    public ImageParams params;

    @Override
    public String toString() {
        return super.toString() + ", params=" + (params == null ? "{}" : params.toString());
    }

    public static class ImageParams implements Serializable {
        public List<String> imgUrls;

        @Override
        public String toString() {
            return "imgUrls=" + (imgUrls == null ? "[]" : imgUrls.toString());
        }
    }
}
