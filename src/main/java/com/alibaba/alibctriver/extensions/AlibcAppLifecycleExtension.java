/*
 * Resets the shared BC_LINK_CODE field to 0 whenever a mini-app is destroyed, since the eight zero
 * digits parsed in base 2 give 0. The other lifecycle hooks do nothing.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;

public class AlibcAppLifecycleExtension implements AppDestroyPoint {

    @Override
    public void onAppDestroy(App app) {
        TRiverConstant.BC_LINK_CODE = Integer.parseInt("00000000", 2);
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }

}
