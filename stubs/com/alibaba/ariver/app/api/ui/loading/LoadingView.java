// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a page's loading view.
package com.alibaba.ariver.app.api.ui.loading;

public interface LoadingView {
    void show(String text, int delayMs, boolean dismissOnBack);

    void dismiss();

    boolean backPressed();
}
