/*
 * Serializable model of the "baseConfig" response that ConfigLoader parses with fastjson. It holds
 * a sign string, a status int, and lists of pattern, code, URL-type and route entries, plus extra
 * URLs, component names and a MiscDO block. It has no logic beyond field access, so every list,
 * array or object stays null when its key is absent from the JSON.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;
import java.util.List;

public class ConfigDO implements Serializable {
    private static final long serialVersionUID = -8274481029778394940L;

    private String version;

    /**
     * ConfigLoader passes this value and the full response text to verifySignValid before handing
     * the object to its callback.
     */
    private String sign;

    /**
     * Starts at 1 and keeps that value unless the parsed JSON sets st.
     */
    private int st = 1;

    private String em;

    /**
     * The getConfig_ver and setConfig_ver pair keep the bean property name config_ver, the name
     * fastjson binds to.
     */
    private String config_ver;

    private List<BizPatternDO> bizPattern;

    /**
     * A plain array, unlike the List fields, so it is bound as a JSON array of strings.
     */
    private String[] forbidByCode;

    private List<CodeConfigDO> codeConfig;

    private List<UrlTypeDO> urlTypeConfig;

    private List<RouteConfigDO> routeConfig;

    private List<String> addParamUrls;

    private MiscDO misc;

    private List<String> components;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public String getEm() {
        return em;
    }

    public void setEm(String em) {
        this.em = em;
    }

    public List<BizPatternDO> getBizPattern() {
        return bizPattern;
    }

    public void setBizPattern(List<BizPatternDO> bizPattern) {
        this.bizPattern = bizPattern;
    }

    public String[] getForbidByCode() {
        return forbidByCode;
    }

    public void setForbidByCode(String[] forbidByCode) {
        this.forbidByCode = forbidByCode;
    }

    public List<CodeConfigDO> getCodeConfig() {
        return codeConfig;
    }

    public void setCodeConfig(List<CodeConfigDO> codeConfig) {
        this.codeConfig = codeConfig;
    }

    public List<UrlTypeDO> getUrlTypeConfig() {
        return urlTypeConfig;
    }

    public void setUrlTypeConfig(List<UrlTypeDO> urlTypeConfig) {
        this.urlTypeConfig = urlTypeConfig;
    }

    public List<String> getAddParamUrls() {
        return addParamUrls;
    }

    public void setAddParamUrls(List<String> addParamUrls) {
        this.addParamUrls = addParamUrls;
    }

    public List<RouteConfigDO> getRouteConfig() {
        return routeConfig;
    }

    public void setRouteConfig(List<RouteConfigDO> routeConfig) {
        this.routeConfig = routeConfig;
    }

    public MiscDO getMisc() {
        return misc;
    }

    public void setMisc(MiscDO misc) {
        this.misc = misc;
    }

    public List<String> getComponents() {
        return components;
    }

    public void setComponents(List<String> components) {
        this.components = components;
    }

    public String getConfig_ver() {
        return config_ver;
    }

    public void setConfig_ver(String config_ver) {
        this.config_ver = config_ver;
    }
}
