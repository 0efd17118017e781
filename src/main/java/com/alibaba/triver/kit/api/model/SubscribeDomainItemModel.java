/*
 * Serializable bean for one subscription domain offered for authorisation: app identity, domain
 * name and permission text, an access token, a validity period, a status and the resource items
 * under it. Every field is private and has a plain getter and setter; nothing is checked or
 * derived here, so callers must handle null values.
 */
package com.alibaba.triver.kit.api.model;

import java.io.Serializable;
import java.util.List;

public class SubscribeDomainItemModel implements Serializable {
    private String domainKey;
    private String appLogo;
    private String appName;
    private String domainName;
    private String authPermission;
    private String authTitle;
    /**
     * The token is an ordinary non-transient field, so it is written out whenever the object is
     * serialised.
     */
    private String accessToken;
    /**
     * Both selection flags default to false until set.
     */
    private boolean keepSelection;//保持选择
    private boolean showKeepSelection;//是否显示“保持选择”按钮
    /**
     * The validity period is kept as text; nothing here parses it.
     */
    private String validTime; // 授权有效期
    /**
     * Status is free text in this class, with no values checked.
     */
    private String status;


    private String tipLabel;

    public String getTipLabel() {
        return tipLabel;
    }

    public void setTipLabel(String tipLabel) {
        this.tipLabel = tipLabel;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getAuthTitle() {
        return authTitle;
    }

    public void setAuthTitle(String authTitle) {
        this.authTitle = authTitle;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getAuthPermission() {
        return authPermission;
    }

    public void setAuthPermission(String authPermission) {
        this.authPermission = authPermission;
    }

    /**
     * The getter and setter pass the list itself, so changes made through the getter change this
     * model; the list stays null until set.
     */
    private List<SubscribeResouceItemModel> resourceItems;

    public List<SubscribeResouceItemModel> getResourceItems() {
        return resourceItems;
    }

    public void setResourceItems(List<SubscribeResouceItemModel> resourceItems) {
        this.resourceItems = resourceItems;
    }

    public String getDomainKey() {
        return domainKey;
    }

    public void setDomainKey(String domainKey) {
        this.domainKey = domainKey;
    }

    public boolean isKeepSelection() {
        return keepSelection;
    }

    public void setKeepSelection(boolean keepSelection) {
        this.keepSelection = keepSelection;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isShowKeepSelection() {
        return showKeepSelection;
    }

    public void setShowKeepSelection(boolean showKeepSelection) {
        this.showKeepSelection = showKeepSelection;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
