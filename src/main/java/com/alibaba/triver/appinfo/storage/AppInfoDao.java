/*
 * Serializable record for one cached app row; its fields mirror the cached_app_info2 columns, with
 * appInfo holding the parsed AppModel.
 */
package com.alibaba.triver.appinfo.storage;

import com.alibaba.ariver.resource.api.models.AppModel;

import java.io.Serializable;

public class AppInfoDao implements Serializable {
    public String appId;

    public long lastUsedTimeStamp;

    public long lastRequestTimeStamp;

    public String version;

    public String type;

    public String extra;

    public AppModel appInfo;
}
