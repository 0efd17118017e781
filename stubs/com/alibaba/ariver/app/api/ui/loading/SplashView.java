// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the app's launch (splash) view.
package com.alibaba.ariver.app.api.ui.loading;

import com.alibaba.ariver.app.api.EntryInfo;

import java.util.Map;

public interface SplashView {
    void showLoading(EntryInfo entryInfo);

    void update(EntryInfo entryInfo);

    void showError(String errorCode, String errorMsg, Map<String, String> params);

    void exit(ExitListener exitListener);

    Status getStatus();

    boolean backPressed();

    enum Status {
        WAITING, LOADING, ERROR, EXIT
    }

    interface ExitListener {
        void onExit();
    }
}
