// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the view that holds a page's render.
package com.alibaba.ariver.app.api.ui;

import android.view.View;

import com.alibaba.ariver.app.api.Page;

public interface PageContainer {
    void attachPage(Page page);

    void addRenderView(View renderView);

    View getView();
}
