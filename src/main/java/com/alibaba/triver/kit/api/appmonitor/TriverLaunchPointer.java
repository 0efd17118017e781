/*
 * Collects the fields of one launch monitoring record for a mini app: identifiers, versions,
 * stage, page, status, error details, start params and a free-form extra map. Callers get a
 * Builder from build(), set values on it, then call create(). create() fills the app and template
 * fields from an App, given directly or taken from a Page. It also adds timing and stage entries
 * from the app's scene params and derives the page path, then copies everything into a new
 * TriverLaunchPointer whose public fields are read directly.
 */
package com.alibaba.triver.kit.api.appmonitor;

import android.os.Bundle;
import android.os.SystemClock;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;

import java.util.HashMap;
import java.util.Map;

public class TriverLaunchPointer {

    private static final String TAG = "TriverLaunchPointer";
    public String appId;
    public String version;
    public String developerVersion;
    public String templateId;
    public String templateVersion;
    public String stage;
    public String page;
    public String newStage;
    public Double status;
    public String errorCode;
    public String errorMsg;
    public Double isFirstPage;
    public Bundle startParams;
    /**
     * Holds the same map object as the builder's extra, not a copy, so putExtra calls made on that
     * builder after create() also show up in this pointer.
     */
    public HashMap extra;
    public String memInfo;

    @Override
    public String toString() {
        return "TriverLaunchPointer{" +
            "appId='" + appId + '\'' +
            ", version='" + version + '\'' +
            ", developerVersion='" + developerVersion + '\'' +
            ", templateId='" + templateId + '\'' +
            ", templateVersion='" + templateVersion + '\'' +
            ", stage='" + stage + '\'' +
            ", page='" + page + '\'' +
                ", newStage='" + newStage + '\'' +
            ", status=" + status +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", isFirstPage=" + isFirstPage +
            ", extra=" + extra +
            ", startParams=" + startParams +
            '}';
    }

    /**
     * Private, so instances come only from Builder.create(); copies the builder fields as they
     * stand at that moment, storing pagePath in page.
     */
    private TriverLaunchPointer(Builder builder) {
        appId = builder.appId;
        version = builder.version;
        developerVersion = builder.developerVersion;
        templateId = builder.templateId;
        templateVersion = builder.templateVersion;
        stage = builder.stage;
        page = builder.pagePath;
        status = builder.status;
        errorCode = builder.errorCode;
        errorMsg = builder.errorMsg;
        isFirstPage = builder.isFirstPage;
        extra = builder.extra;
        newStage = builder.newStage;
        startParams = builder.startParams;
        memInfo=builder.memInfo;
    }

    /**
     * Returns a fresh Builder, not a record; the record itself comes from Builder.create().
     */
    public static Builder build() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Read only in create(); when this is null, the App of page is used instead.
         */
        App app;
        Page page;
        Bundle startParams;
        String appId;
        String version;
        String developerVersion;
        String templateId;
        String templateVersion;
        String stage;
        String pagePath;
        Double status;
        String errorCode;
        String errorMsg;
        Double isFirstPage;
        public HashMap<String, Object> extra = new HashMap<>();
        String newStage;
        String memInfo;

        public Builder() {
        }

        public Builder setAppId(String val) {
            appId = val;
            return this;
        }

        public Builder setVersion(String val) {
            version = val;
            return this;
        }

        public Builder setNewStage(String val) {
            newStage = val;
            return this;
        }

        public Builder setDeveloperVersion(String val) {
            developerVersion = val;
            return this;
        }

        public Builder setTemplateId(String val) {
            templateId = val;
            return this;
        }

        public Builder setTemplateVersion(String val) {
            templateVersion = val;
            return this;
        }

        public Builder setStage(String val) {
            stage = val;
            return this;
        }

        public Builder setPagePath(String val) {
            pagePath = val;
            return this;
        }

        public Builder setStatus(Double val) {
            status = val;
            return this;
        }

        public Builder setErrorCode(String val) {
            errorCode = val;
            return this;
        }

        public Builder setErrorMsg(String val) {
            errorMsg = val;
            return this;
        }

        public Builder setIsFirstPage(Double val) {
            isFirstPage = val;
            return this;
        }

        public Builder setApp(App val) {
            app = val;
            return this;
        }

        public Builder setPage(Page val) {
            page = val;
            return this;
        }

        /**
         * Keeps a shallow clone, so later puts into the caller's Bundle do not reach this record;
         * null leaves any earlier value in place.
         */
        public Builder setStartParams(Bundle startParams) {
            if (startParams != null) {
                this.startParams = (Bundle)startParams.clone();
            }
            return this;
        }

        public Builder putExtra(String key, Object val) {
            extra.put(key, val);
            return this;
        }

        /**
         * Writes three entries into extra rather than into the memInfo field; null or empty input
         * is ignored, and any of the three keys absent from the map is stored with a null value.
         */
        public Builder setMemInfo(Map<String, String> memInfo) {
            if (memInfo != null && !memInfo.isEmpty()) {
                putExtra("abTestTag", memInfo.get("abTestTag"))
                    .putExtra("startMemory", memInfo.get("startMemory"))
                    .putExtra("highMemory", memInfo.get("highMemory"));
            }
            return this;
        }

        /**
         * Values from the App override earlier setter calls: appId only when the App's id is
         * non-null, version whenever an AppModel exists, and the template fields whenever a
         * template config exists.
         */
        public TriverLaunchPointer create() {
            App realApp = app;
            if (realApp == null && page != null) {
                realApp = page.getApp();
            }
            if (realApp != null) {
                if (realApp.getAppId() != null) {
                    setAppId(realApp.getAppId());
                }
                AppModel appModel = realApp.getData(AppModel.class);
                if (appModel != null) {
                    setVersion(appModel.getAppVersion());
                    if (appModel.getAppInfoModel() != null) {
                        setDeveloperVersion(appModel.getAppInfoModel().getDeveloperVersion());
                        TemplateConfigModel templateConfigModel = appModel.getAppInfoModel().getTemplateConfig();
                        if (templateConfigModel != null) {
                            setTemplateId(templateConfigModel.getTemplateId());
                            setTemplateVersion(templateConfigModel.getTemplateVersion());
                        }
                    }
                }
                if (realApp.getSceneParams() != null && realApp.getSceneParams().containsKey("jumpAppStartTimeStamp")) {
                    long jumpTime = realApp.getSceneParams().getLong("jumpAppStartTimeStamp");
                    // Elapsed time since the stored stamp, so the stamp must come from the same
                    // elapsedRealtime clock; for example, a stamp of 10000 with now at 10450 gives
                    // monitorTime 450.
                    long startTime = SystemClock.elapsedRealtime() - jumpTime;
                    putExtra("monitorTime", startTime);
                }
                if (realApp.getSceneParams() != null && realApp.getSceneParams().containsKey("currentStage")) {
                    putExtra("currentStage", realApp.getSceneParams().getString("currentStage"));
                }
            }
            // A failing URI parse is logged and leaves pagePath as it was set before, so a broken
            // page URI does not stop the record from being created.
            if (page != null) {
                try {
                    setPagePath(UrlUtils.getHash(page.getPageURI()));
                } catch (Exception e) {
                    RVLogger.e(TAG, e);
                }
            }
            return new TriverLaunchPointer(this);
        }
    }
}
