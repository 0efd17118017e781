/*
 * Page node that passes all construction and init straight to PageNode and changes only the page
 * id, which is fixed for every instance.
 */
package com.alibaba.triver.app;

import android.os.Bundle;
import android.os.Parcel;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.EmbedType;

public class TriverAuthPageNode extends PageNode {

    public TriverAuthPageNode(App app, String url, Bundle startParams, Bundle bundle) {
        super(app, url, startParams, bundle);
    }

    /**
     * Each instance returns the same constant id, so two of these nodes can't be told apart by
     * page id alone.
     */
    @Override
    public int generatePageId() {
        return 10000000;
    }

    @Override
    public void init(String url, Bundle startParams, Bundle bundle) {
        super.init(url, startParams, bundle);
    }

    public TriverAuthPageNode(App app, String url, Bundle startParams, Bundle bundle, boolean isAH) {
        super(app, url, startParams, bundle, isAH);
    }

    public  TriverAuthPageNode(App app, String url, Bundle startParams, Bundle bundle, EmbedType embedType) {
        super(app, url, startParams, bundle, embedType);
    }

    public TriverAuthPageNode(Parcel source) {
        super(source);
    }
}
