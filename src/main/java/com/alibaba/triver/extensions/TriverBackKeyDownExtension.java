/*
 * Intercepts the back key on an app's first page, unless the active page is an auth page, by
 * running a close routine that exits the whole app. It returns true when it consumes the key and
 * false otherwise, including for a null app.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.BackKeyDownPoint;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;
import com.alibaba.triver.app.ClosePerform;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

public class TriverBackKeyDownExtension implements BackKeyDownPoint {
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Boolean intercept(App app) {
        if (app == null) {
            return false;
        }
        // A null active page still counts as closable. On later pages, or on an auth page, back
        // falls through to normal navigation.
        if (app.isFirstPage() && (app.getActivePage() == null ||
                !TRiverUtils.isAuthPage(app.getActivePage().getPageURI()))) {
            ClosePerform onBackPressedListener = new ClosePerform(app) {
                @Override
                protected void performExit(GoBackCallback callback) {
                    if (callback != null) {
                        callback.afterProcess(true);
                    }
                    // The app exits after any callback has been told that the back press was
                    // handled.
                    app.exit();
                }
            };
            onBackPressedListener.onGoBack(null);
            return true;
        }
        return false;
    }
}
