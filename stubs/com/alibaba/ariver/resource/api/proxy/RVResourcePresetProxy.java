// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the app infos and packages shipped with the app.
package com.alibaba.ariver.resource.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.io.InputStream;
import java.util.Map;

public interface RVResourcePresetProxy extends Proxiable {

    /** Opens a preset package's content when it is needed. */
    interface InputStreamGetter {
        InputStream onGetInputStream();
    }

    /** A package shipped with the app. */
    class PresetPackage {
        private final String appId;
        private final String version;
        private final InputStreamGetter inputStreamGetter;

        public PresetPackage(String appId, String version, InputStreamGetter inputStreamGetter) {
            this.appId = appId;
            this.version = version;
            this.inputStreamGetter = inputStreamGetter;
        }

        public String getAppId() { return appId; }
        public String getVersion() { return version; }

        public InputStream getInputStream() {
            return inputStreamGetter != null ? inputStreamGetter.onGetInputStream() : null;
        }
    }

    Map<String, AppModel> getPresetAppInfos();

    Map<String, PresetPackage> getPresetPackage();
}
