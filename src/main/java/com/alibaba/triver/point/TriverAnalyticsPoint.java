/*
 * Extension point for app start analytics. Only the start hook returns a result, a boolean, while
 * the others receive a context, options or a node.
 */
package com.alibaba.triver.point;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.node.Node;

public interface TriverAnalyticsPoint extends Extension {
    boolean onStart(Context context, Bundle options);

    void onStartSuccess(Context context, Bundle options);

    void showPrefetchActivity(Context context, Node node);
}
