// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the start bundle put in the container's intent under "ariverStartBundle".
package com.alibaba.ariver.app.api.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class StartClientBundle implements Parcelable {
    public String appId;
    public long startToken;
    public Bundle startParams;
    public Bundle sceneParams;

    public StartClientBundle() {
    }

    public StartClientBundle(String appId, long startToken, Bundle startParams, Bundle sceneParams) {
        this.appId = appId;
        this.startToken = startToken;
        this.startParams = startParams;
        this.sceneParams = sceneParams;
    }

    protected StartClientBundle(Parcel in) {
        appId = in.readString();
        startToken = in.readLong();
        startParams = in.readBundle(getClass().getClassLoader());
        sceneParams = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeLong(startToken);
        dest.writeBundle(startParams);
        dest.writeBundle(sceneParams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StartClientBundle> CREATOR = new Creator<StartClientBundle>() {
        @Override
        public StartClientBundle createFromParcel(Parcel in) {
            return new StartClientBundle(in);
        }

        @Override
        public StartClientBundle[] newArray(int size) {
            return new StartClientBundle[size];
        }
    };
}
