/*
 * Follow (favorite) operations for a TinyApp, together with a follow bar anchored to a View.
 * Results come back through IFollowListener rather than return values. The exceptions are
 * isFavored, which answers synchronously, and updateFavorStatus, which sets the status directly.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.view.View;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.widget.ITitleBar;

import java.util.HashMap;

@DefaultImpl("com.alibaba.triver.kit.impl.TriverFollowProxyImpl")
public interface IFollowProxy extends Proxiable {

    /**
     * The params map is passed through to the implementation as it is.
     */
    void showFollowBar(Context context, TinyApp tinyApp, View anchor, HashMap params, IFollowProxy.IFollowListener iFollowListener);

    void hideFollowBar(HashMap params, IFollowProxy.IFollowListener iFollowListener);

    /**
     * The title bar is passed so the implementation can reflect the new follow state on it.
     */
    void doFollow(TinyApp tinyApp, String source, ITitleBar titleBar, IFollowProxy.IFollowListener iFollowListener);

    void unFollow(TinyApp tinyApp, ITitleBar titleBar, IFollowProxy.IFollowListener iFollowListener);

    void checkFollowStatus(TinyApp tinyApp, IFollowProxy.IFollowListener iFollowListener);

    boolean isFavored(TinyApp tinyApp);

    void updateFavorStatus(TinyApp tinyApp, Boolean like);

    /**
     * Generic over the result type, while the methods above take it as a raw type.
     */
    public interface IFollowListener<T> {
        void onSuccess(T result);

        void onFailed(String code, String errMessage);
    }

}
