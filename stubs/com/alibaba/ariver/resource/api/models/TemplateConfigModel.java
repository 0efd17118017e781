// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the template part of an app info (a fastjson bean).
package com.alibaba.ariver.resource.api.models;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TemplateConfigModel implements Serializable {
    private String templateId;
    private String templateVersion;
    private String appKey;
    private TemplateExtModel extModel;

    public String getTemplateId() { return templateId; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public String getTemplateVersion() { return templateVersion; }
    public void setTemplateVersion(String templateVersion) { this.templateVersion = templateVersion; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public TemplateExtModel getExtModel() { return extModel; }
    public void setExtModel(TemplateExtModel extModel) { this.extModel = extModel; }

    /** A template config is valid when it names a template. */
    @JSONField(serialize = false, deserialize = false)
    public boolean isTemplateValid() {
        return !TextUtils.isEmpty(templateId);
    }
}
