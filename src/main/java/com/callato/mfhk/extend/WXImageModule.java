package com.callato.mfhk.extend;

import android.Manifest;

import com.callato.mfhk.util.ActivityManager;
import com.callato.mfhk.util.SharedUtil;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

/**
 * Picks a picture from the gallery or takes one with the camera. The screen that registered
 * itself asks for the permission, starts the picker and answers the callback with the image Uri.
 */
public class WXImageModule extends WXModule {

    /**
     * Static: the registered screen stays the target for every module instance until another
     * registers.
     */
    private static WXEventModule.WXEventInterface mInterface;

    public static void setWXEventInterface(WXEventModule.WXEventInterface inter) {
        mInterface = inter;
    }

    @JSMethod
    public void choosePhoto(JSCallback callback) {
        // an empty "check" flag makes the storage grant open the gallery instead of the hot update
        SharedUtil.setFlag("check", "");
        request(callback, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);
    }

    @JSMethod
    public void takePhoto(JSCallback callback) {
        request(callback, Manifest.permission.CAMERA, 9);
    }

    /**
     * The callback is handed over before the permission request, so it is in place when the grant
     * arrives. Codes 10 and 9 tell gallery and camera apart in the permission result.
     */
    private void request(JSCallback callback, String permission, int requestCode) {
        if (mInterface != null) {
            mInterface.onChooseImageResult(callback);
        }
        ActivityManager.getManager().currentActivity().requestPermissions(new String[]{permission}, requestCode);
    }
}
