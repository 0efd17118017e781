// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the app info part of an AppModel (a fastjson bean).
package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class AppInfoModel implements Serializable {
    private String appId;
    private String appKey;
    private String origin;
    private String name;
    private String alias;
    private String desc;
    private String logo;
    private String version;
    private String developerVersion;
    private String packageUrl;
    private String packageSize;
    private String vhost;
    private String mainUrl;
    private List<PluginModel> plugins;
    private TemplateConfigModel templateConfig;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    /** Where the app comes from (its platform). */
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    @JSONField(name = "deployVersion")
    public String getVersion() { return version; }
    @JSONField(name = "deployVersion")
    public void setVersion(String version) { this.version = version; }
    public String getDeveloperVersion() { return developerVersion; }
    public void setDeveloperVersion(String developerVersion) { this.developerVersion = developerVersion; }
    public String getPackageUrl() { return packageUrl; }
    public void setPackageUrl(String packageUrl) { this.packageUrl = packageUrl; }
    public String getPackageSize() { return packageSize; }
    public void setPackageSize(String packageSize) { this.packageSize = packageSize; }
    public String getVhost() { return vhost; }
    public void setVhost(String vhost) { this.vhost = vhost; }
    public String getMainUrl() { return mainUrl; }
    public void setMainUrl(String mainUrl) { this.mainUrl = mainUrl; }
    public List<PluginModel> getPlugins() { return plugins; }
    public void setPlugins(List<PluginModel> plugins) { this.plugins = plugins; }
    public TemplateConfigModel getTemplateConfig() { return templateConfig; }
    public void setTemplateConfig(TemplateConfigModel templateConfig) { this.templateConfig = templateConfig; }
}
