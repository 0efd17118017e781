// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the app info bean (a fastjson bean; also Parcelable as its JSON text).
package com.alibaba.ariver.resource.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

/** Parcelable adds no JSON property (its stability is left out). */
@JSONType(ignores = {"stability"})
public class AppModel implements Parcelable, Serializable {

    @JSONField(name = "appInfo")
    private AppInfoModel appInfoModel;

    @JSONField(name = "extendInfo")
    private JSONObject extendInfos;

    @JSONField(name = "permission")
    private PermissionModel permissionModel;

    @JSONField(name = "containerInfo")
    private ContainerModel containerInfo;

    public AppModel() {
    }

    @JSONField(name = "appInfo")
    public AppInfoModel getAppInfoModel() {
        return appInfoModel;
    }

    @JSONField(name = "appInfo")
    public void setAppInfoModel(AppInfoModel appInfoModel) {
        this.appInfoModel = appInfoModel;
    }

    @JSONField(name = "extendInfo")
    public JSONObject getExtendInfos() {
        return extendInfos;
    }

    @JSONField(name = "extendInfo")
    public void setExtendInfos(JSONObject extendInfos) {
        this.extendInfos = extendInfos;
    }

    @JSONField(name = "permission")
    public PermissionModel getPermissionModel() {
        return permissionModel;
    }

    @JSONField(name = "permission")
    public void setPermissionModel(PermissionModel permissionModel) {
        this.permissionModel = permissionModel;
    }

    @JSONField(name = "containerInfo")
    public ContainerModel getContainerInfo() {
        return containerInfo;
    }

    @JSONField(name = "containerInfo")
    public void setContainerInfo(ContainerModel containerInfo) {
        this.containerInfo = containerInfo;
    }

    /** The app id and version are those of the app info. */
    @JSONField(serialize = false, deserialize = false)
    public String getAppId() {
        return appInfoModel != null ? appInfoModel.getAppId() : null;
    }

    @JSONField(serialize = false, deserialize = false)
    public String getAppVersion() {
        return appInfoModel != null ? appInfoModel.getVersion() : null;
    }

    @Override
    public String toString() {
        return "AppModel{appId=" + getAppId() + ", version=" + getAppVersion() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<AppModel> CREATOR = new Creator<AppModel>() {
        @Override
        public AppModel createFromParcel(Parcel in) {
            return JSON.parseObject(in.readString(), AppModel.class);
        }

        @Override
        public AppModel[] newArray(int size) {
            return new AppModel[size];
        }
    };
}
