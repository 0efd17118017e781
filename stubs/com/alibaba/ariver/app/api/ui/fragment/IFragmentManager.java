// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the stack of page fragments of an app.
package com.alibaba.ariver.app.api.ui.fragment;

import com.alibaba.ariver.app.api.Page;

public interface IFragmentManager {
    RVFragment createFragment();

    void pushPage(Page page, RVFragment fragment, boolean pushWithTranslate);

    boolean exitPage(Page page, boolean popWithTranslate, boolean isBack);

    void release();
}
