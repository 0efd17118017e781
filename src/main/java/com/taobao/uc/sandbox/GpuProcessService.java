/*
 * Public create, getBinder and release methods call the inherited onCreate, onBind and onDestroy,
 * and create logs under the GPU_PROCESS tag afterwards.
 */
package com.taobao.uc.sandbox;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.uc.sandboxExport.SandboxedProcessService;

public class GpuProcessService extends SandboxedProcessService {
    public void release() {
        super.onDestroy();
    }

    public void create() {
        super.onCreate();
        Log.i("GPU_PROCESS", "start gpu process");
    }

    public IBinder getBinder(Intent intent) {
        return super.onBind(intent);
    }
}
