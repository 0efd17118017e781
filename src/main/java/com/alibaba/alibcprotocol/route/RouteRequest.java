/*
 * Mutable request state shared by the routing handlers. A caller creates it with a raw URL plus
 * either one suite code or a map of codes. Each handler then reads what earlier handlers wrote and
 * rewrites its own fields: pageType from UrlTypeNode, bizType from BizPatternNode and the action
 * list from RouteNode.
 */
package com.alibaba.alibcprotocol.route;

import com.alibaba.alibcprotocol.route.model.ActionDO;

import java.util.List;
import java.util.Map;

public class RouteRequest {
    /**
     * Rewritten in place along the chain. SuiteNode can replace it with a configured base URL.
     * BizPatternNode appends id, shop_id and ttid parameters, or reassembles the URL for mini
     * apps.
     */
    private String rawUrl;
    private String regexUrl;
    private String suiteCode;
    private String pageType;
    private String bizType;
    /**
     * SuiteNode reads it under the keys "suite_type", "suiteCode" and "pageCode". It is null when
     * the suite-code constructor is used.
     */
    private Map<String, String> codes;

    private List<ActionDO> actionList;
    private Map<String,Object> extParams;
    /**
     * Defaults to true until setLaunchApp is called.
     */
    private boolean launchApp = true;

    /**
     * Leaves codes null, so SuiteNode skips its code lookup and only checks that rawUrl is
     * non-empty.
     */
    public RouteRequest(String rawUrl, String suiteCode) {
        this.rawUrl = rawUrl;
        this.suiteCode = suiteCode;
    }

    /**
     * Leaves suiteCode null; SuiteNode resolves the URL from the map instead.
     */
    public RouteRequest(String rawUrl, Map<String, String> codes) {
        this.rawUrl = rawUrl;
        this.codes = codes;
    }

    /**
     * Prints only rawUrl, suiteCode, pageType and bizType; SuiteNode puts this text into its
     * failure log.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("rawUrl=").append(rawUrl);
        builder.append(", suiteCode=").append(suiteCode);
        builder.append(", pageType=").append(pageType);
        builder.append(", bizType=").append(bizType);
        builder.append("]");
        return builder.toString();
    }

    public boolean isLaunchApp() {
        return launchApp;
    }

    public void setLaunchApp(boolean launchApp) {
        this.launchApp = launchApp;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public String getRegexUrl() {
        return regexUrl;
    }

    public void setRegexUrl(String regexUrl) {
        this.regexUrl = regexUrl;
    }

    public String getSuiteCode() {
        return suiteCode;
    }

    public void setSuiteCode(String suiteCode) {
        this.suiteCode = suiteCode;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public List<ActionDO> getActionList() {
        return actionList;
    }

    public void setActionList(List<ActionDO> actionList) {
        this.actionList = actionList;
    }

    public Map<String, String> getCodes() {
        return codes;
    }

    public void setCodes(Map<String, String> codes) {
        this.codes = codes;
    }

    public Map<String, Object> getExtParams() {
        return extParams;
    }

    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }
}
