/*
 * Collects named launch timestamps and memory details for one launch, so they can be merged across
 * processes and serialized for reporting. addPoint stores epoch milliseconds as text in a
 * concurrent map, findLastStage picks the latest of them, and merge or mergeAppend fold another
 * instance in. Only the timestamp map and the two error fields travel through a Parcel.
 */
package com.alibaba.triver.kit.api.appmonitor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LaunchMonitorData implements Parcelable {

    private static final String TAG = "LaunchMonitorData";

    /**
     * Maps a point name to its timestamp as decimal text. Other code may also store non-numeric
     * values here, such as the JSON that mergeAppend writes.
     */
    private volatile Map<String, String> mData = new ConcurrentHashMap<>();

    /**
     * Holds memory and test-tag details. writeToParcel does not write this map, so a parceled copy
     * starts with it empty.
     */
    private volatile Map<String, String> memInfo = new ConcurrentHashMap<>();

    private String errorCode;
    private String errorMessage;

    private static final String KEY_START_MEM = "startMemory";
    private static final String KEY_HIGH_MEM = "highMemory";
    private static final String KEY_AB_WORKER_TEST = "abTestTag";

    public LaunchMonitorData() {

    }

    protected LaunchMonitorData(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them: map, then error code,
        // then error message.
        in.readMap(mData, getClass().getClassLoader());
        errorCode = in.readString();
        errorMessage = in.readString();
        if (mData == null) {
            mData = new ConcurrentHashMap<>();
        }
    }

    public void setStartMemory(String mem) {
        memInfo.put(KEY_START_MEM, mem);
    }

    public void setABTestTag(int abTestTag) {
        memInfo.put(KEY_AB_WORKER_TEST, Integer.toString(abTestTag));
    }

    public void updateHighMemory(String mem) {
        memInfo.put(KEY_HIGH_MEM, mem);
    }

    public Map<String, String> getMemDetail() {
        return memInfo;
    }

    public void addPoint(String point) {
        long curTime = System.currentTimeMillis();
        mData.put(point, curTime + "");
    }

    /**
     * Returns the key with the largest numeric timestamp, skipping exclude; for {a=100, b=250}
     * with exclude b it returns a. Times of zero or below never win because the maximum starts at
     * 0. A value that fails to parse ends the scan, and the best key found so far, or null, is
     * returned.
     */
    public String findLastStage(String exclude) {
        String maxPoint = null;
        try {
            Long maxTime = 0L;
            for (String key : mData.keySet()) {
                if (!TextUtils.isEmpty(exclude) && TextUtils.equals(key, exclude)) {
                    continue;
                }
                String timeStr = mData.get(key);
                if (timeStr != null) {
                    Long time = Long.valueOf(timeStr);
                    if (time > maxTime) {
                        maxPoint = key;
                        maxTime = time;
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
        return maxPoint;
    }

    /**
     * Keeps only positive times, so a zero or negative time adds nothing.
     */
    public void addPoint(String point, Long time) {
        if (time > 0) {
            mData.put(point, time + "");
        }
    }

    @Override
    public String toString() {
        return JSONObject.toJSONString(mData);
    }

    /**
     * Later values win: keys in other overwrite ours, and its error fields replace ours even when
     * they are null.
     */
    public void merge(LaunchMonitorData other) {
        if (other != null) {
            Map<String, String> otherData = other.getData();
            mData.putAll(otherData);
            memInfo.putAll(other.getMemDetail());
            this.setErrorCode(other.getErrorCode());
            this.setErrorMessage(other.getErrorMessage());
        }
    }

    /**
     * Instead of flattening, stores the other instance's points and memory details as JSON strings
     * under one key each.
     */
    public void mergeAppend(LaunchMonitorData other) {
        if (other != null) {
            Map<String, String> otherData = other.getData();
            mData.put("appStage", JSONObject.toJSONString(otherData));
            memInfo.put("appMemDetail", JSONObject.toJSONString(other.getMemDetail()));
        }
    }

    public Map<String, String> getData() {
        return mData;
    }

    public boolean containsKey(String key) {
        return mData.containsKey(key);
    }

    public String get(String key) {
        return mData.get(key);
    }

    public String remove(String key) {
        return mData.remove(key);
    }

    public static final Creator<LaunchMonitorData> CREATOR = new Creator<LaunchMonitorData>() {
        @Override
        public LaunchMonitorData createFromParcel(Parcel in) {
            return new LaunchMonitorData(in);
        }

        @Override
        public LaunchMonitorData[] newArray(int size) {
            return new LaunchMonitorData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a copy of the map taken at this moment, so points added while writing do not
        // reach the parcel.
        dest.writeMap(new ConcurrentHashMap<>(mData));
        dest.writeString(errorCode);
        dest.writeString(errorMessage);
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
