/*
 * Serializable settings block nested in ConfigDO, filled by fastjson. Most values are kept as
 * strings, including flags and counts, so readers must parse them themselves. Three fields start
 * with defaults: al is "1", st is 1 and backControl is "false". setMiniConf also parses its text
 * into a JSONObject that callers read through getMiniConfJson.
 */
package com.alibaba.alibcprotocol.route.model;

import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class MiscDO implements Serializable {
    private static final long serialVersionUID = -1810077063975122225L;

    /**
     * Stays "1" unless the JSON supplies al.
     */
    private String al = "1";

    /**
     * Stays 1 unless the JSON supplies st.
     */
    private int st = 1;

    private String em;

    /**
     * Stored as the string "false", not a boolean, so callers compare text.
     */
    private String backControl = "false";

    private String extConfigApi;

    private String componentDegrade;

    private String enableMultiProcess;

    private String guideAccount;

    private String launchExBrand;

    private String launchSwitch;

    private String launchTimes;

    private String miniConf;

    /**
     * Derived from miniConf and set only by setMiniConf, since it has no setter of its own.
     */
    private JSONObject miniConfJson;

    private String urlApi;

    private String failMode;

    private String isTUnionMtopDegrade;

    private String isvCode;

    private String isSyncForTaoke;

    private String loginDegarade;

    private String sampling;

    private String monitorSampling;

    private String isNeedAlipay;

    public String getIsNeedAlipay() {
        return isNeedAlipay;
    }

    public void setIsNeedAlipay(String isNeedAlipay) {
        this.isNeedAlipay = isNeedAlipay;
    }

    public String getSampling() {
        return sampling;
    }

    public void setSampling(String sampling) {
        this.sampling = sampling;
    }

    public String getMonitorSampling() {
        return monitorSampling;
    }

    public void setMonitorSampling(String monitorSampling) {
        this.monitorSampling = monitorSampling;
    }

    public String getLoginDegarade() {
        return loginDegarade;
    }

    public void setLoginDegarade(String loginDegarade) {
        this.loginDegarade = loginDegarade;
    }

    public String getIsSyncForTaoke() {
        return isSyncForTaoke;
    }

    public void setIsSyncForTaoke(String isSyncForTaoke) {
        this.isSyncForTaoke = isSyncForTaoke;
    }

    public String getIsvCode() {
        return isvCode;
    }

    public void setIsvCode(String isvCode) {
        this.isvCode = isvCode;
    }

    public String getIsTUnionMtopDegrade() {
        return isTUnionMtopDegrade;
    }

    public void setIsTUnionMtopDegrade(String isTUnionMtopDegrade) {
        this.isTUnionMtopDegrade = isTUnionMtopDegrade;
    }

    public String getFailMode() {
        return failMode;
    }

    public void setFailMode(String failMode) {
        this.failMode = failMode;
    }

    public String getUrlApi() {
        return urlApi;
    }

    public void setUrlApi(String urlApi) {
        this.urlApi = urlApi;
    }

    public String getMiniConf() {
        return miniConf;
    }

    public JSONObject getMiniConfJson() {
        return miniConfJson;
    }

    /**
     * Stores the raw text first, then tries to parse it.
     */
    public void setMiniConf(String miniConf) {
        this.miniConf = miniConf;
        // A null or empty value parses nothing, so miniConfJson keeps whatever it held before.
        if (!TextUtils.isEmpty(miniConf)) {
            // Text that is not a JSON object throws here. The error is logged under "miniConf" and
            // miniConfJson is left unchanged, while the raw text is still kept.
            try {
                miniConfJson = JSONObject.parseObject(miniConf);
            } catch (Exception e) {
                AlibcLogger.e("miniConf", e.getMessage());
            }
        }
    }

    public String getAl() {
        return al;
    }

    public void setAl(String al) {
        this.al = al;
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

    public String getBackControl() {
        return backControl;
    }

    public void setBackControl(String backControl) {
        this.backControl = backControl;
    }

    public String getExtConfigApi() {
        return extConfigApi;
    }

    public void setExtConfigApi(String extConfigApi) {
        this.extConfigApi = extConfigApi;
    }

    public String getComponentDegrade() {
        return componentDegrade;
    }

    public void setComponentDegrade(String componentDegrade) {
        this.componentDegrade = componentDegrade;
    }

    public String getEnableMultiProcess() {
        return enableMultiProcess;
    }

    public void setEnableMultiProcess(String enableMultiProcess) {
        this.enableMultiProcess = enableMultiProcess;
    }

    public String getGuideAccount() {
        return guideAccount;
    }

    public void setGuideAccount(String guideAccount) {
        this.guideAccount = guideAccount;
    }

    public String getLaunchExBrand() {
        return launchExBrand;
    }

    public void setLaunchExBrand(String launchExBrand) {
        this.launchExBrand = launchExBrand;
    }

    public String getLaunchSwitch() {
        return launchSwitch;
    }

    public void setLaunchSwitch(String launchSwitch) {
        this.launchSwitch = launchSwitch;
    }

    public String getLaunchTimes() {
        return launchTimes;
    }

    public void setLaunchTimes(String launchTimes) {
        this.launchTimes = launchTimes;
    }
}
