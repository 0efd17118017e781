/*
 * Public create, getBinder and release methods call the inherited onCreate, onBind and onDestroy,
 * and log the creation and each bound intent.
 */
package com.taobao.uc.sandbox;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.uc.sandboxExport.SandboxedProcessService;

public class SandboxProcessService extends SandboxedProcessService {
    private static final String TAG = "sandbox";

    public void release() {
        super.onDestroy();
    }

    public void create() {
        super.onCreate();
        Log.i("sandbox", "use sandboxed process");
    }

    public IBinder getBinder(Intent intent) {
        // The intent is read before binding, so a null intent throws here and never reaches
        // onBind.
        Log.i("sandbox", intent.toString());
        return super.onBind(intent);
    }
}
