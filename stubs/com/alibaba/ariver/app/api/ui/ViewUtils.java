// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: view helpers.
package com.alibaba.ariver.app.api.ui;

import android.view.ViewGroup;

public class ViewUtils {
    /** A spec is a pixel size, or a ViewGroup.LayoutParams constant (MATCH_PARENT, WRAP_CONTENT). */
    public static int specToLayoutParam(int spec) {
        if (spec < 0 && spec != ViewGroup.LayoutParams.MATCH_PARENT && spec != ViewGroup.LayoutParams.WRAP_CONTENT) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return spec;
    }
}
