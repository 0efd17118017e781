package com.callato.mfhk.push;

import com.callato.mfhk.util.ContextUtil;

import cn.jpush.android.api.JPushInterface;

public class JPushManager {
    private static JPushManager mInstance;
    /**
     * Each alias call gets a fresh sequence number, so its result can be matched to the call.
     */
    private int mSequence;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized JPushManager getInstance() {
        if (mInstance == null) {
            mInstance = new JPushManager();
        }
        return mInstance;
    }

    /**
     * Binds this device to the signed-in user, so pushes can be sent to the user id.
     */
    public void setAlias(String alias) {
        JPushInterface.setAlias(ContextUtil.getAppContext(), ++mSequence, alias);
    }

    /**
     * The registration id; empty until the device has registered with JPush.
     */
    public String getJPushId() {
        return JPushInterface.getRegistrationID(ContextUtil.getAppContext());
    }
}
