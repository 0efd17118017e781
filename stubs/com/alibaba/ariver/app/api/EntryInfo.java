// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the entry (title, icon, slogan) shown while an app loads.
package com.alibaba.ariver.app.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public class EntryInfo implements Parcelable {
    public String title;
    public String iconUrl;
    public String slogan;
    public JSONObject extraInfo;

    public EntryInfo() {
    }

    protected EntryInfo(Parcel in) {
        title = in.readString();
        iconUrl = in.readString();
        slogan = in.readString();
        String extra = in.readString();
        extraInfo = extra == null ? null : JSONObject.parseObject(extra);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(iconUrl);
        dest.writeString(slogan);
        dest.writeString(extraInfo == null ? null : extraInfo.toJSONString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntryInfo> CREATOR = new Creator<EntryInfo>() {
        @Override
        public EntryInfo createFromParcel(Parcel in) {
            return new EntryInfo(in);
        }

        @Override
        public EntryInfo[] newArray(int size) {
            return new EntryInfo[size];
        }
    };
}
