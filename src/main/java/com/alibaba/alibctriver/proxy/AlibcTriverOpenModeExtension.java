/*
 * Overrides the default open-mode extension so each launch of any app id opens as a new instance.
 * The instance cap is left to the default extension, and getSingleMode returns null, so there is
 * no single-instance mode.
 */
package com.alibaba.alibctriver.proxy;

import android.net.Uri;

import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.triver.extensions.DefOpenModeExtension;
import com.alibaba.triver.point.TriverOpenModeProxy;

import java.util.List;

public class AlibcTriverOpenModeExtension extends DefOpenModeExtension {

    public AlibcTriverOpenModeExtension() {
    }

    @Override
    public TriverOpenModeProxy.OpenMode getOpenMode(String appId, Uri uri, List<RVAppRecord> launchAppRecordList) {
        return TriverOpenModeProxy.OpenMode.MULTI_INSTANCE;
    }

    @Override
    public int getMaxInstanceCount(String appId, Uri uri) {
        return super.getMaxInstanceCount(appId, uri);
    }

    @Override
    public TriverOpenModeProxy.SingleMode getSingleMode(String appId, Uri originalUri) {
        return null;
    }

}
