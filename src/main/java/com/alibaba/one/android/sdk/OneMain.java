/*
 * Keeps a static context and forwards calls to native code. initialize must run first, because it
 * stores the context and calls initNative, and play returns null until that context is set.
 */
package com.alibaba.one.android.sdk;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

public class OneMain {

    public static Context mContext;

    public static void initialize(Context context) {
        mContext = context;
        initNative(context);
    }

    /**
     * A null result means either that the context is unset or that playNative threw, so callers
     * cannot tell these cases apart.
     */
    public static Object play(int tinyapp, int tiny, int arg0, Object arg1) {
        try {
            if (null == mContext) {
                return null;
            } else {
                return playNative(tinyapp, tiny, arg0, arg1);
            }
        } catch (Throwable th) {
            return null;
        }
    }

    private static native void initNative(Context context);

    public static void init(Application application, HashMap<String, Object> map) {
    }

    private static native Object playNative(int i, int i2, int i3, Object obj);

    public interface UpdateListener {
        void onUpdated(int i, int i2, String str);
    }
}
