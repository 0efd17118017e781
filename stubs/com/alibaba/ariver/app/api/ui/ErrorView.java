// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: shows and removes a page's error view.
package com.alibaba.ariver.app.api.ui;

import com.alibaba.ariver.app.api.Page;

public interface ErrorView {
    void showErrorView(Page page, String url, int errorCode, String errorMsg, String x5ErrorCode);

    void showErrorWithType(Page page, int errorType, String errorCode, String errorMsg, String errorTip, String buttonText);

    void removeErrorView(Page page);
}
