/*
 * Keeps one Weex JSCallback in a lazily created singleton, so one caller can store a callback and
 * another can fetch it later.
 */
package com.callato.mfhk.receiver;

import org.apache.weex.bridge.JSCallback;

public class CallBackUtil {

    private static CallBackUtil sManager;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static CallBackUtil getManager() {
        if (sManager == null) {
            synchronized (CallBackUtil.class) {
                if (sManager == null) {
                    sManager = new CallBackUtil();
                }
            }
        }
        return sManager;
    }

    public void setCallBack(JSCallback callBack) {
        mCallBack = callBack;
    }

    public JSCallback getCallBack() {
        return mCallBack;
    }

    /**
     * Static, so every instance reads and writes the same callback.
     */
    private static JSCallback mCallBack;

    private static JSCallback mResultCallBack;

}
