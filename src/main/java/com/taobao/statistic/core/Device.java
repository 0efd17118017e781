/*
 * Plain holder for three device identifiers, written by setters and read by getters with no
 * validation.
 */
package com.taobao.statistic.core;

/**
 * 设备相关信息
 */
@Deprecated
public class Device {
    private String udid;
    private String imei;
    private String imsi;

    /**
     * Every field starts as an empty string, so getters return non-null until a setter stores
     * null.
     */
    public Device() {
        udid = "";
        imei = "";
        imsi = "";
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getUdid() {
        return udid;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

}
